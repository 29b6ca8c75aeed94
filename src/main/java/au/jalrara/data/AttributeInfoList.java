/*
 * List that accepts only AttributeInfo entries and looks them up by name. The array constructor,
 * addElement and addAttribute all go through add, which drops nulls and rejects other types.
 * Lookups walk the list in order and return the first entry whose name matches, ignoring case
 * unless told otherwise; removal by name and hasAttribute use that same case-insensitive lookup.
 * The static copy methods build a new list from another list, from a Properties table or from an
 * IndexedProperties collection.
 */
package au.jalrara.data;

import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.app.util.containers.LoggableVector;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

public class AttributeInfoList extends au.jalrara.app.util.containers.LoggableVector implements Cloneable{

    public static final long serialVersionUID=12345678901237L;

    public AttributeInfoList(){}

    public AttributeInfoList(int initialCapacity){
        super(initialCapacity);
    }

    public AttributeInfoList(int initialCapacity,int capacityIncrement){
        super(initialCapacity,capacityIncrement);
    }

    public AttributeInfoList(Collection c){
        super(c);
    }

    public AttributeInfoList(AttributeInfo[] atts){
        for(int i=0;i<atts.length;i++){
            add(atts[i]);
        }
    }

    /**
     * Copies each entry with AttributeInfo.clone, so the new list holds separate AttributeInfo
     * objects; the result is always a plain AttributeInfoList, even when clone is called on a
     * subclass.
     */
    public Object clone(){
        AttributeInfoList l=new AttributeInfoList();
        for(int i=0;i<size();i++){
            l.add(attributeAt(i).clone());
        }

        return l;
    }

    /**
     * A null argument is ignored and returns false; any other non-AttributeInfo argument throws
     * IllegalArgumentException.
     */
    public boolean add(Object c){
        if(c==null){
            return false;
        }

        if(!(c instanceof AttributeInfo)){
            throw new IllegalArgumentException("parameter must be of type AttributeInfo: "
                            +c.getClass().getName());
        }

        return super.add(c);
    }

    public void addElement(Object obj){
        add(obj);
    }

    public void addAttribute(String name,String value){
        add(new AttributeInfo(name,value));
    }

    /**
     * A String argument removes the first entry whose name matches ignoring case; an argument of
     * any other type returns false and changes nothing.
     */
    public boolean removeElement(Object obj){
        if(obj instanceof AttributeInfo){
            return super.removeElement(obj);
        }

        if(obj instanceof String){
            AttributeInfo info=getAttribute((String)obj);
            if(info!=null){
                return super.removeElement(info);
            }
            else{
                return false;
            }
        }

        return false;
    }

    public AttributeInfo attributeAt(int i){
        return(AttributeInfo)super.elementAt(i);
    }

    /**
     * Tries the names in array order and returns the entry for the first one present, so earlier
     * names take priority; an empty array gives null.
     */
    public AttributeInfo getAttribute(String[] atts){
        AttributeInfo info=null;
        for(int i=0;i<atts.length;i++){
            info=getAttribute(atts[i]);
            if(info!=null){
                break;
            }
        }// end for i

        return info;
    }

    /**
     * Same lookup as the static one in AttributeInfo, for callers that hold a plain array.
     */
    public static final AttributeInfo getAttribute(AttributeInfo[] atts,String name){
        if(atts!=null){
            for(int i=0;i<atts.length;i++){
                if(atts[i].name.equalsIgnoreCase(name)){
                    return atts[i];
                }
            }

            return null;
        }

        return null;
    }

    /**
     * Returns the first match in list order, so when two entries share a name the earlier one
     * hides the later one.
     */
    public AttributeInfo getAttribute(String name,boolean ignorecase){
        AttributeInfo info=null;
        Iterator it=iterator();
        if(ignorecase){
            while(it.hasNext()){
                info=(AttributeInfo)it.next();
                if(info.getName().equalsIgnoreCase(name)){
                    return info;
                }
            }// end while it.hasNext
        }
        else{
            while(it.hasNext()){
                info=(AttributeInfo)it.next();
                if(info.getName().equals(name)){
                    return info;
                }
            }// end while it.hasNext
        }

        return null;
    }

    public boolean hasAttribute(String name){
        if(getAttribute(name)!=null){
            return true;
        }

        return false;
    }

    public AttributeInfo getAttribute(String name){
        return getAttribute(name,true);
    }

    public static AttributeInfoList copy(AttributeInfoList atts){
        return(AttributeInfoList)atts.clone();
    }

    /**
     * Reads only keys held directly in the table, not its defaults; the order follows the table's
     * key set and is undefined, and getProperty returns null for any value that is not a String.
     */
    public static AttributeInfoList copy(Properties prop){
        AttributeInfoList list=new AttributeInfoList();
        Iterator it=prop.keySet().iterator();
        String name;
        while(it.hasNext()){
            name=it.next().toString();
            list.add(new AttributeInfo(name,prop.getProperty(name)));
        }// end while it
        return list;
    }

    /**
     * Keeps the collection's index order, pairing name i with value i.
     */
    public static AttributeInfoList copy(IndexedProperties coll){
        AttributeInfoList list=new AttributeInfoList();
        for(int i=0;i<coll.size();i++){
            list.add(new AttributeInfo(coll.getName(i),coll.getValue(i)));
        }
        return list;
    }

    /**
     * Each entry adds name:value followed by a semicolon, so two entries a=1 and b=2 build
     * X[a:1;b:2;] before the trim, where X is what ParserUtils.getClassName returns.
     */
    public String toString(){
        StringBuffer buffer=new StringBuffer();
        buffer.append(ParserUtils.getClassName(this.getClass().getName()));
        buffer.append("[");
        for(int i=0;i<size();i++){
            buffer.append(new StringBuilder(String.valueOf(attributeAt(i).valueString())).append(";").toString());
        }// end for i

        buffer.append("]");

        // An empty list must return early as X[], because cutting two characters from that string
        // would remove both brackets and leave X].
        if(isEmpty()){
            return buffer.toString();
        }

        // drop the trailing ";]" and close the bracket again
        return new StringBuilder(String.valueOf(buffer.substring(0,
                        buffer.length()-2))).append("]").toString();
    }
}
