package au.jalrara.app.text.parser;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.containers.StateVector;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds values and lines for a specified chunk of parsed data. Provides methods
 * for topdown access to data.
 */
public class ParserChunk implements Serializable,Constants{
    public final static long serialVersionUID = 12345678901234L;
    
    /**
     * @uml.property  name="values"
     * @uml.associationEnd  qualifier="key:java.lang.String java.lang.Object"
     */
    private Map values;
    
    /**
     * @uml.property  name="chunks"
     * @uml.associationEnd  
     */
    private Collection chunks;
    
    /**
     * @uml.property  name="name"
     */
    private String name;
    
    /**
     * User defined int mark for this chunk - typically its position in list.
     * @uml.property  name="index"
     */
    private int index = -1;
    
    /**
     * Default CTOR - creates a new map for values; no collection for lines is created.
     */
    public ParserChunk(){
        // Leaves the line collection null, so every line query below checks getChunks() for null
        // before use.
        this(false);
    }
    
    /**
     * CTOR may create new map of values and if set true , then a new Vector is created to hold all lines of text in this chunk.
     * @param init
     */
    public ParserChunk(boolean init){
        // A Hashtable rejects null keys, so any key-based call with a null key throws
        // NullPointerException.
        values = new Hashtable();
        if (init)
            setChunks(new Vector());
    }
    
    /**
     * CTOR creates new map of values and assigns the lines of text in this chunk.
     * @param lines
     */
    public ParserChunk(Collection lines){
        // The given collection is kept by reference. Lines added through addChunk therefore also
        // appear in the caller's collection.
        this();
        setChunks(lines);
    }
    
    /**
     * Returns all lines of text of this chunk
     * @return
     * @uml.property  name="chunks"
     */
    public Collection getChunks() {return chunks;}
    
    public void addChunk(String line){getChunks().add(line);}
    
    /**
     * @param chunks
     * @uml.property  name="chunks"
     */
    public void setChunks(Collection chunks) {this.chunks = chunks;}
    
    
    protected Map getValues(){return values;}
    
    /**
     * Returns value as a String for the specified key.
     * @param key
     * @return
     */
    public String getStringValue(String key){
        ValueEntry l = getEntry(key);
        if (l==null) return null;
        return ParserUtils.canonical(l.getValue());
    }
    
    /**
     * Returns value as an Object for the specified key.
     * @param key
     * @return
     */
    public Object getValue(String key){
        ValueEntry l = getEntry(key);
        if (l==null) return null;
        return l.getValue();
    }
    
    /**
     * Returns comment assigned to a specified key if any of null otherwise
     * @param key
     * @return
     */
    public String getComment(String key){
        ValueEntry l = getEntry(key);
        if (l==null) return null;
        return l.getComment();
    }
    
    /**
     * If the entry for specified key exists, sets the comment and return success.
     * @param key
     * @param c
     * @return
     */
    public boolean setComment(String key, String c){
        ValueEntry l = getEntry(key);
        if (l==null) return false;
        l.setComment(c);
        return true;
    }
    
    
    /**
     * Returns true if there is an Object associated with a key specified.
     * @param key
     * @return
     */
    public boolean hasEntry(String key){
        return getValues().containsKey(key);
    }
    
    /**
     * Returns true when there are some Objects associated with keys present.
     * @return
     */
    public boolean hasValues(){
        if ((values==null)||values.isEmpty()) return false;
        return true;
    }
    
    /**
     * Returns iterator over keys.
     * @return
     */
    public Iterator getKeys(){return getValues().keySet().iterator();}
    
    /**
     * @return  all keys.
     * @uml.property  name="keyNames"
     */
    public String[] getKeyNames(){
        // The array length is fixed by size() at the time of the call. Key order follows Hashtable
        // iteration.
        Iterator it = getValues().keySet().iterator();
        String[] es = new String[getValues().size()];
        int j =0;
        while (it.hasNext()){
            es[j] = (String)it.next();
            j++;
        }
        return es;
    }
    
    /**
     * A key is included only if the whole key matches, not just part of it. One Matcher is reused
     * for every key through reset.
     */
    public Collection getKeys(Pattern p){
        if (getValues()==null) return null;
        Matcher m = p.matcher("");
        Vector list = new Vector();
        String s;
        for (Iterator it = getValues().keySet().iterator(); it.hasNext();){
            s = it.next().toString();
            m.reset(s);
            if (m.matches()) list.add(s);
        }
        return list;
    }
    
    /**
     * Sets value for a key. If an entry with that key already exists,
     * replaces the value. Comment is not set for a new entry
     * @param key
     * @param value
     */
    public void setValue(String key, String value){
        // Replacing a value keeps the entry's existing comment.
        ValueEntry l = getEntry(key);
        if (l==null){
            l = new ValueEntry(key,value,null);
            getValues().put(key,l);
        }else{
            l.setValue(value);
        }
    }
    
    /**
     * Sets value for a key. If an entry with that key already exists,
     * replaces the value. Comment is not set for a new entry
     * @param key
     * @param value
     */
    public void setValue(String key, Object value){
        setValue(key,value,null);
    }
    
    /**
     * Sets value and comment for a key. If an entry with that key already exists,
     * replaces the value. The comment is set only if it is valid.
     * @param key
     * @param value
     * @param comment
     */
    public void setValue(String key, Object value, String comment){
        // The new entry starts without a comment. A comment that fails ParserUtils.valid leaves
        // any existing comment unchanged.
        ValueEntry l = getEntry(key);
        if (l==null){
            l = new ValueEntry(key,value,null);
            getValues().put(key,l);
        }else{
            l.setValue(value);
        }
        
        if (!ParserUtils.valid(comment)) return;
        l.setComment(comment);
    }
    
    /**
     * Sets value and comment for a key. If an entry with that key already exists,
     * and if this entry already holds complex value, new value is set. Comment is not set for a new entry
     * @param key
     * @param value
     * @param comment
     * @param type
     */
    public void setValue(String key, Object value, String comment, String type){
        // A new entry ignores the comment; the comment is applied only when the entry already
        // exists. For a ComplexValue, type selects the element to overwrite instead of replacing
        // the whole value.
        ValueEntry l = getEntry(key);
        if (l==null){
            l = new ValueEntry(key,value,null);
            getValues().put(key,l);
        }else{
            if (l.getValue() instanceof ComplexValue){
                ((ComplexValue)l.getValue()).setValue(value,type);
            }else{
                l.setValue(value);
            }
            if (!ParserUtils.valid(comment)) return;
            l.setComment(comment);
        }
    }
    
    

    /**
     * Sets value and comment for a key.If an entry with that key already exists,
     * replaces the value.
     * @param key
     * @param value
     * @param comment
     */
    public void setValue(String key, String value, String comment){
        // Unlike the Object variant, this overwrites the comment unconditionally, so passing null
        // clears it.
        ValueEntry l = getEntry(key);
        if (l==null){
            l = new ValueEntry(key,value,comment);
            getValues().put(key,l);
        }else{
            l.setValue(value);
            l.setComment(comment);
        }
        
    }
    
    /**
     * Only the values are cleared; the lines, name and index are kept.
     */
    public void reset(){values.clear();}
    
    /**
     * @return  Returns the name.
     * @uml.property  name="name"
     */
    public String getName() {
        return name;
    }
    /**
     * @param name  The name to set.
     * @uml.property  name="name"
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Both the line and the prefix are trimmed before comparing. An empty prefix matches the first
     * line, and a null prefix is compared as "null". The match is returned as its string form, not
     * as the stored element.
     */
    public Object getChunkStartsWith(Object s){
        String startswith = String.valueOf(s);
        Object o = null;
        if ((getChunks()==null)||(getChunks().isEmpty())) return null;
        for (Iterator it = getChunks().iterator(); it.hasNext();){
            o = it.next().toString();
            if (o.toString().trim().startsWith(startswith.trim())) return o;
        }
        return null;
    }
    
    /**
     * Returns null when there are no lines; otherwise it returns a possibly empty Vector. The
     * whole line must match the pattern.
     */
    public Collection getChunksMatches(Pattern p){
        if ((getChunks()==null)||(getChunks().isEmpty())) return null;
        Iterator it = getChunks().iterator();
        Vector values = new Vector();
        String s;
        while (it.hasNext()){
            s = it.next().toString();
            if (p.matcher(s).matches())
                values.add(s);
        }
        return values;
    }
    
    
    /**
     * Matching keys are collected first and removed afterwards. Removing them while the Hashtable
     * key iterator is still running would make that iterator fail.
     */
    public boolean removeValues(Pattern p){
        Collection value = getKeys(p);
        if (!value.isEmpty()){
            Iterator it = value.iterator();
            while (it.hasNext())
                getValues().remove(it.next());
            return true;
        }
        return false;
    }
    
    /**
     * Replaces a line in this chunk list. For a StateVector the replacement is delegated to it.
     * Other collections are searched for the first element equal to the given line and
     * are then replaced by a StateVector holding the same elements.
     * @param lineOrPosition
     * @param newline
     * @return true if replaced or false if no replacement was made
     */
    public boolean replaceLine(Object lineOrPosition, Object newline){
        // For any collection other than a StateVector, the lines are always swapped for a new
        // StateVector, even when nothing matched. Later calls then go through replaceElement.
        boolean success = false;
        if ((getChunks()==null)||(getChunks().isEmpty())) return success;
        if (!(getChunks() instanceof StateVector)){
            Object[] list = getChunks().toArray();
            // Only the first element equal to lineOrPosition is replaced.
            for (int i=0; i<list.length; i++){
                if (list[i].equals(lineOrPosition)){
                    list[i] = newline;
                    success = true;
                    break;
                }
            }
            StateVector vec = new StateVector();
            vec.append(list);
            setChunks(vec);
            return success;
        }
        
        
        success = ((StateVector)getChunks()).replaceElement(lineOrPosition,newline);
       
        return success;
    }
    
    
    protected ValueEntry getEntry(String name){
        return (ValueEntry)getValues().get(name);
    }

// _______methods for ParserChunkList
    
    public static Object getValue(ParserChunkList list, String name){
        ParserChunk chunk;
        Object value = null;
        for (int i=0; i<list.size(); i++){
            chunk = list.chunkAt(i);
            value = chunk.getValue(name);
            if (value!=null) break;
        }
        return value;
    }
    
    /**
     * Updates every chunk that already holds the key, not just the first one. Chunks without the
     * key are left alone. The comment is overwritten even when it is null.
     */
    public static void setValue(ParserChunkList list, String name, String value, String comment){
        ParserChunk chunk;
        Object v = null;
        for (int i=0; i<list.size(); i++){
            chunk = list.chunkAt(i);
            v = chunk.getValue(name);
            if (v!=null) chunk.setValue(name,value,comment);
        }
    }
    
    
    public static Collection getChunkValues(ParserChunkList list, Pattern p){
        ParserChunk chunk;
        Collection value = null;
        Collection chunks = new Vector();
        for (int i=0; i<list.size(); i++){
            chunk = list.chunkAt(i);
            value = chunk.getKeys(p);
            if (!value.isEmpty())
                chunks.add(chunk);
        }
        return chunks;
    }
    
    public static ParserChunk getChunkValue(ParserChunkList list, String name){
        ParserChunk chunk;
        Object value = null;
        for (int i=0; i<list.size(); i++){
            chunk = list.chunkAt(i);
            value = chunk.getValue(name);
            if (value!=null) return chunk;
        }
        return null;
    }
    
    /**
     * Returns true only when every chunk removed at least one key. An empty list returns true.
     */
    public static boolean removeValues(ParserChunkList list, Pattern p){
        boolean b = true;
        for (int i=0; i<list.size(); i++){
            ParserChunk chunk = list.chunkAt(i);
            // The removal is placed before && so that it runs on every chunk, even after b has
            // become false.
            b = chunk.removeValues(p)&&b;
        }
        return b;
    }
    
    /**
     * Chunks whose name fails ParserUtils.valid are skipped.
     */
    public static ParserChunk getChunk(ParserChunkList list, String name){
        ParserChunk chunk;
        for (int i=0; i<list.size(); i++){
            chunk = list.chunkAt(i);
            if ((ParserUtils.valid(chunk.getName()))&&(chunk.getName().equals(name))) return chunk;
        }
        return null;
    }
    
    public static ParserChunk getChunkStartsWith(ParserChunkList list, String s){
        Object o = null;
        ParserChunk chunk;
        for (int i=0; i<list.size(); i++){
            chunk = list.chunkAt(i);
            o = chunk.getChunkStartsWith(s);
            if (o!=null) return chunk;
        }
        return null;
    }
    
    public static void write(Writer output, ParserChunk chunk, String delimiter, String prefix)
    throws IOException{
        write(output, chunk, delimiter, prefix, null, " ",false);
    }
    
    
    public static void write(Writer output, ParserChunk chunk, String delimiter, String prefix, String commentseparator, String pad)
    throws IOException{
        write(output, chunk, delimiter, prefix, commentseparator, pad, false);
    }
    
    /**
     * Writes the content of a chunk into the output so that it can be later parsed by ConfigParser
     * @param output
     * @param chunk
     * @param delimiter
     * @param prefix
     * @param commentseparator
     * @param pad
     * @param indexprefix
     * @throws IOException
     */
    public static void write(Writer output, ParserChunk chunk, String delimiter, String prefix, String commentseparator, String pad, boolean indexprefix)
    throws IOException{
        BufferedWriter writer;
        if (output instanceof BufferedWriter) writer = (BufferedWriter)output;
        else writer = new BufferedWriter(output);
        if (prefix==null) prefix ="";
        // A blank line is written before every chunk, which separates consecutive chunks.
        writer.newLine();
        // Lines written under the DEBUG level start with '#'.
        if (ApplicationManager.getInstance().isLevelEnabled(DEBUG)){
            writer.write(new StringBuilder("#starting maps - ").append(chunk.getName()).toString());
            writer.newLine();
        }
        ValueEntry entry;
        // Entries come out in Hashtable iteration order, not in the order they were set.
        Iterator it = chunk.getValues().keySet().iterator();
        int index = 0;
        // Each entry line starts with the prefix and then a running count. With prefix "p", the
        // first entry above becomes "p0a = 1 ".
        if (indexprefix){
            while (it.hasNext()){
                entry = chunk.getEntry((String)it.next());
                writer.write(new StringBuilder(prefix).append(index
                        ).append(entry.concatEntry(delimiter, commentseparator, pad)).toString());
                writer.newLine();
                index++;
            }
        }else{
            while (it.hasNext()){
                entry = chunk.getEntry((String)it.next());
                writer.write(new StringBuilder(prefix).append(entry.concatEntry(delimiter, commentseparator, pad)).toString());
                writer.newLine();
            }
        }
        if (ApplicationManager.getInstance().isLevelEnabled(DEBUG)){
            writer.newLine();
            writer.write("#starting leftover" );
            writer.newLine();
        }
        // Raw lines follow all entries. Each line is written through String.valueOf, so a null
        // line is written as "null".
        if (chunk.getChunks()!=null){
            it = chunk.getChunks().iterator();
            while (it.hasNext()){
                writer.write(String.valueOf(it.next()));
                writer.newLine();
            }
        }
        if (ApplicationManager.getInstance().isLevelEnabled(DEBUG)){
          writer.write(new StringBuilder("#finished -").append(chunk.getName()).toString());
          writer.newLine();
        }
        writer.flush();
    }
    
    
    

    /**
     * Every chunk has a possibility to hold a value to represent a "position" of this chunk. This implementation 
     * does not assign this value - it should be set externally, but facility to hold value is provided.
     * @return
     */
	public int getIndex() {
		return index;
	}

	/**
	 * Sets the index for this chunk.
	 * @param index
	 */
	public void setIndex(int index) {
		this.index = index;
	}

    
    /**
     * Holds comment and basic value
     *
     */
    protected class ValueEntry implements Serializable{
        private String name;
        private Value value;
        private String comment = null;
        
        public ValueEntry(){}
        
        protected ValueEntry(String name, String v, String comment){
            this.name = name;
            this.value = new Value(v);
            this.comment = comment;
        }
        
        protected ValueEntry(String name, Value value, String comment){
            this.name = name;
            this.value = value;
            this.comment = comment;
        }
        
        protected ValueEntry(String name, Object v, String comment){
            this.name = name;
            this.comment = comment;
            setValue(v);
        }
        
        public String getComment() {return comment;}
        
        public void setComment(String comment) {this.comment = comment;}
        
        public Object getValue() {return value;}
        
        public String getStringValue() {return value.toString();}
        
        public void setValue(String v){this.value = new Value(v);}
        
        /**
         * Picks the wrapper from the runtime type. A Value is kept as is, an array becomes an
         * ArrayValue, and a Collection becomes a ComplexValue that writes element 0 on the key
         * line. Anything else becomes its string form. A null becomes an empty Value, so an entry
         * never holds a null value.
         */
        public void setValue(Object v){
            if (v!=null){
                if (v instanceof Value) value = (Value)v;
                else if (v.getClass().isArray())
                    value = new ArrayValue(v);
                else if (v instanceof Collection)
                    value = new ComplexValue((Collection)v, new CollectionHandler());
                else
                    value = new Value(String.valueOf(v));
            }else 
                value = new Value("");    
        }
        
        public void setValue(Value value) {this.value = value;}
        
        public String getName() {return name;}
        
        public String concatEntry(String delimiter, String commentseparator){
            return concatEntry(delimiter, commentseparator, "");
        }
        
        /**
         * Worked example: name "a", delimiter "=", pad " ", value "1" and no comment give "a = 1
         * ", with the trailing pad included.
         */
        public String concatEntry(String delimiter, String commentseparator, String pad){
            return value.toString(
                    new StringBuilder(String.valueOf(name)).append(pad).append(delimiter).append(pad).toString(),
                    new StringBuilder(String.valueOf(pad)).append((comment!=null)?new StringBuilder(String.valueOf(ParserUtils.canonical(commentseparator))).append(pad).append(comment).toString():"").toString()
                    );
        }
        
        
    }

    public static class Value implements Serializable{
        String value;
        
        /**
         * Subclasses reach this through their implicit super(). They keep their own value field,
         * so the inherited string stays null.
         */
        private Value(){}
        
        public Value(String v){
            this.value = v;
        }
        
        public String getValue() {return toString();}
        
        public void setValue(String value) {this.value = value;}
        
        public String toString(){
            return value;
        }
        
        public String toString(String prefix, String postfix){
            return prefix + toString() + postfix;
        }
    }

    public static class ComplexValue extends Value{
        IValueHandler handler;
        Collection value;
        
        
        public ComplexValue(Collection v){
            this(v, new CollectionHandler());
        }
        
        /**
         * The collection is kept by reference, so later handler writes change the caller's
         * collection.
         */
        public ComplexValue(Collection v, IValueHandler handler){
            if ((v==null)||(handler==null))
                throw new IllegalArgumentException("Assigned value and handler must be valid!"+v+"  "+handler);
            this.value = v;
            this.handler = handler;
        }
        
        
        
        public String toString(){
            return handler.toString(value);
        }
        
        public String toString(String prefix, String postfix){
            return handler.toString(prefix, postfix, value);
        }
        
        public Object getValue(String type){
            return handler.getValue(value, type);
        }
        
        public Collection getCollectionValue(){
            return value;
        }
        
        public void setValue(Object v, String type){
            handler.setValue(value, v, type);
        }
        
        public void setValue(Collection v){
            handler.setValue(value, v);
        }
        
        /**
         * Overrides the plain replacement, so the string is written into position "0" of the
         * collection instead of replacing the collection.
         */
        public void setValue(String v){
            handler.setValue(value, v, "0");
        }
    }
    
    
    public static class ArrayValue extends Value{
        Object value;
        
        public ArrayValue(Object v){
            if ((v!=null)&&(v.getClass().isArray()))
                this.value = v;
            else throw new IllegalArgumentException("Assigned value must be valid and of type Array!"+v);
                
        }
        
        public void setValue(Object value){
            if ((value!=null)&&(value.getClass().isArray()))
                this.value = value;
            else throw new IllegalArgumentException("Assigned value must be valid and of type Array!"+value);
        }
        
        /**
         * An index out of range gives null instead of an exception. Primitive array elements are
         * boxed by Array.get before conversion.
         */
        public String getValueAt(int i){
            return (i>=0)&&(i<Array.getLength(value))?String.valueOf(Array.get(value,i)):null;
        }
        
        public String toString(){
            return ParserUtils.stringValueOf(value, " ");
        }
        
        public void setValue(String value){
            setValue(ParserUtils.split(value, " "));
        }
    }

    public static class CollectionHandler implements IValueHandler, Serializable{

        int pos=0;
        /**
         * Creates the handler with position 0 as default. To create handler with a 
         * specified position, use CollectionHandler(int pos) CTOR.
         */
        public CollectionHandler(){this(0);}
        
        public CollectionHandler(int pos){this.pos = pos;}
        
        /**
         * Returns every element of the collection on its own line.
         */
        public String toString(Object value) {
            // Every element is followed by a separator, so the text ends with one. An empty
            // collection gives "".
            if (value instanceof Collection){
                Iterator it = ((Collection)value).iterator();
                Object o = null;
                StringBuffer buffer = new StringBuffer();
                int j=0;
                while (it.hasNext()){
                    buffer.append(ParserUtils.stringValueOf(it.next(), " ")).append(ApplicationManager.LINE_SEPARATOR);
                    j++;
                }
                return buffer.toString();
            }else return String.valueOf(value);
        }
        
        /**
         * Returns the element at the handler's position framed by prefix and postfix,
         * followed by all other elements, each on its own line.
         */
        public String toString(String prefix, String postfix, Object value) {
            // Example: [a, b, c] with pos 1, prefix "k = " and postfix " " gives "k = b " followed
            // by a and c, each on its own line. If pos is at or beyond the size, the first element
            // follows the prefix directly and the postfix is never written.
            if (value instanceof Collection){
                Iterator it = ((Collection)value).iterator();
                Object o = null;
                StringBuffer buffer = new StringBuffer();
                buffer.append(prefix);
                int j=0;
                while (it.hasNext()){
                    Object oo = it.next();
                    if (j==pos){
                        buffer.append(ParserUtils.stringValueOf(oo, " ")).append(postfix).append(ApplicationManager.LINE_SEPARATOR);
                        break;
                    }
                    j++;
                }   
                int j1=0;
                it = ((Collection)value).iterator();
                while (it.hasNext()){
                    Object oo = it.next();
                    if (j1!=pos){
                       buffer.append(ParserUtils.stringValueOf(oo, " ")).append(ApplicationManager.LINE_SEPARATOR);
                    }
                    j1++;
                }   
                
                return buffer.toString();
            }else return prefix+String.valueOf(value)+postfix;
        }
        
        /**
         * Returns the value. The "type" parameter <b>must</b> carry an integer value packed as a String.
         */
        public Object getValue(Object value, String type) {
            // For i from getIndex, this returns element i-1. For example, "1" gives the first
            // element and "0" or less gives null. An i beyond the size gives the last element.
            if (value instanceof Collection){
                int i = ParserUtils.getIndex(type);
                Iterator it = ((Collection)value).iterator();
                Object o = null;
                for (int j=0; (j<i)&&it.hasNext(); j++) o=it.next();
                return o;
            }else{
                return value;
            }
        }

        /**
         * Has no effect: only the local parameter is reassigned.
         */
        public void setValue(Object v, Object newvalue) {
            v = newvalue;
        }
        
        /**
         * Sets the value. The "type" parameter <b>must</b> carry an integer value packed as a String.
         * Only a collection that is a List is changed in place.
         */
        public void setValue(Object v, Object newvalue, String type) {
            // Here i is a zero-based position. setElementAt throws ArrayIndexOutOfBoundsException
            // unless 0 <= i < size.
            int i = ParserUtils.getIndex(type);
            if (v instanceof Collection){
                Vector vv;
                if (v instanceof Vector){
                    vv = (Vector)v;
                }else if (v instanceof List){
                    ((List)v).set(i,newvalue);
                    return;
                }else{
                    vv = new Vector((Collection)v);
                }
                vv.setElementAt(newvalue,i);
                v = vv;
            }else
                v = newvalue;
        }
   
        
    }

}
