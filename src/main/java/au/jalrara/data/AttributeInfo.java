/*
 * Named value holder whose data may be a String, a Number, an array or any other object, plus an
 * optional integer data type. The typed getters inspect the runtime class of data: strings are
 * returned as they are or joined from an array, and numbers come from the value or from the first
 * array element. Construction and clone both pass data through DataUtilities.cloneObject, whereas
 * setData stores the reference it is given.
 */
package au.jalrara.data;

import java.io.Serializable;
import java.lang.reflect.Array;

public class AttributeInfo implements Cloneable,Serializable{

    public String name;
    protected Object data;
    /**
     * -1 means no type has been set; isExternalData becomes true once any value of 0 or more is
     * stored.
     */
    protected int dataType=-1;

    public AttributeInfo(){}

    public AttributeInfo(String name,Object data){
        this.name=name;
        this.data=DataUtilities.cloneObject(data);
    }

    @Override
    public String toString(){
        return new StringBuilder("AttributeInfo[").append(valueString()).append("]").toString();
    }

    public String valueString(){
        return new StringBuilder(String.valueOf(name)).append(":").append(data).toString();
    }

    @Override
    public Object clone(){
        AttributeInfo copy=new AttributeInfo(name,data);
        copy.dataType=dataType;
        return copy;
    }

    public String getStringValue(){
        if(!isString()){
            // Non-string data, including null, yields an empty string instead of a failed cast.
            return "";
        }

        return(String)data;
    }

    /**
     * Each array element is cast to String and followed by del, then the final del is cut off:
     * ["a","b"] with "," builds "a,b," and returns "a,b".
     */
    public String getStringValue(String del){
        if(isArray()){
            int length=Array.getLength(data);
            StringBuffer buffer=new StringBuffer();
            for(int i=0;i<length;i++){
                buffer.append(new StringBuilder(String.valueOf((String)Array.get(data,i))).append(del).toString());
            }

            String ss=buffer.toString();
            return ss.substring(0,ss.length()-del.length());
        }

        if(!isString()){
            return "";
        }

        return(String)data;
    }

    public Number getNumericValue(){
        // For an array only element 0 is used; any other value is cast straight to Number.
        if(isArray()){
            return getNumericValue(0);
        }

        return(Number)data;
    }

    public Number getNumericValue(int index){
        return(Number)java.lang.reflect.Array.get(data,index);
    }

    public boolean isString(){
        if(data==null){
            return false;
        }

        return data instanceof String;
    }

    public boolean isArray(){
        if(data==null){
            return false;
        }

        Class dataClass=data.getClass();
        return dataClass.isArray();
    }

    /**
     * True only for an array whose component type is primitive, such as int[]; a plain Integer or
     * an Object[] gives false.
     */
    public boolean isPrimitive(){
        if(data==null){
            return false;
        }

        if(isArray()){
            Class dataClass=data.getClass();
            return dataClass.getComponentType().isPrimitive();
        }
        else{
            return false;
        }
    }

    public boolean isNumber(){
        return data instanceof Number;
    }

    public boolean isExternalData(){
        if(dataType>-1){
            return true;
        }
        else{
            return false;
        }
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name=name;
    }

    public Object getValue(){
        return data;
    }

    /**
     * Name lookup that ignores case and returns the first match, or null when the array is null or
     * no name matches.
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

    public static boolean isValid(AttributeInfo info){
        if(info==null||info.data==null){
            return false;
        }

        return true;
    }

    public Object getData(){
        return getValue();
    }

    public void setData(Object data){
        this.data=data;
    }

    public int getDataType(){
        return dataType;
    }

    public void setDataType(int type){
        dataType=type;
    }
}
