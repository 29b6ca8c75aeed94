package au.jalrara.app.text.parser;

import au.jalrara.app.Constants;
import au.jalrara.app.util.ParserUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * List of chunks. Provides methods for querying lists of chunks independantly from each other, or producing
 * mixed search results.
 * @see ParserChunk
 *
 */
public class ParserChunkList extends Vector implements Constants{
	
	/**
	 * @uml.property  name="serialVersionUID"
	 */
	public final static long serialVersionUID = 12345678901259L;
	
	/**
	 * Creates a new list with default initialCapacity.
	 *
	 */
	public ParserChunkList(){
		super();
	}

	/**
	 * Creates a new list with specified initialCapacity.
	 * @param initialCapacity
	 */
	public ParserChunkList(int initialCapacity){
		super(initialCapacity);
	}

	/**
	 * @param elements
	 */
	public ParserChunkList(Collection elements){
		// Vector's copy constructor does not go through add, so these elements are not
		// type-checked.
		super(elements);
	}

	/**
	 * @param initialCapacity
	 * @param capacityIncrement
	 */
	public ParserChunkList(int initialCapacity, int capacityIncrement){
		super(initialCapacity, capacityIncrement);
	}
	
	/**
	 * Creates new instance for a specified pre-built array of chunks. The array
	 * is <b>not</b> checked for consistency
	 * @param chunks
	 */
	public ParserChunkList(ParserChunk[] chunks){
		// Elements go through add, so null entries in the array are skipped.
		for (int i=0; i< chunks.length; i++)
			add(chunks[i]);
	}
	
	/**
	 * A null element is ignored and false is returned. Any non-chunk element is rejected, which is
	 * what lets chunkAt cast without checking.
	 */
	public boolean add(Object o){
	    if (o==null) return false;
		if (!(o instanceof ParserChunk))
			throw new IllegalArgumentException("parametermust be of type ParserChunk: "+o.getClass().getName());
		return super.add(o);
	}
	
	public void addElement(Object o){add(o);}
	
	/**
	 * Returns the chunk with name specified
	 * @param name
	 * @return
	 */
	public ParserChunk getChunk(String name){return ParserChunk.getChunk(this,name);}
	
	/**
	 * Chunks start with index -1, so an argument of -1 finds the first chunk that was never given
	 * an index.
	 */
	public ParserChunk getChunkForIndex(int index){
		ParserChunk info=null;
		for (int i=0; i<size(); i++){
			info=chunkAt(i);
			if (info.getIndex()==index)
				return info;
		}
		return null;
	}

	/**
	 * Returns the value for the key specified by 'name'.
	 * @param name
	 * @return
	 */
	public Object getValue(String name){
		ParserChunk chunk;
		Object value=null;
		for (int i=0; i<size(); i++){
			chunk=chunkAt(i);
			value=chunk.getValue(name);
			if (value!=null)
				return value;
		}
		return null;
	}
	
	public ParserChunk getChunkValue(String name){
		ParserChunk chunk;
		for (int i=0; i<size(); i++){
			chunk=chunkAt(i);
			if ((ParserUtils.valid(chunk.getName()))&&(chunk.getName().equals(name)))
				return chunk; 
		}
		return null;
		
	}
	
	/**
	 * Returns the chunk by containing map with Key
	 * @param name
	 * @return
	 */
	public ParserChunk getChunkByKey(String name){
		ParserChunk chunk;
		for (int i=0; i<size(); i++){
			chunk=chunkAt(i);
			if (chunk.hasEntry(name))
				return chunk; 
		}
		return null;
	}
	
	/**
	 * Returns the first chunk that matches particular 'prefix'.
	 * @param prefix
	 * @return
	 */
	public ParserChunk getChunkStartsWith(String prefix){
		return ParserChunk.getChunkStartsWith(this,prefix);
	}
	
	/**
	 * Returns the ParserChunk at particular position
	 * @param i
	 * @return
	 */
	public ParserChunk chunkAt(int i){return (ParserChunk)super.elementAt(i);}
	
	/**
	 * On an empty list, elementAt(-1) throws ArrayIndexOutOfBoundsException.
	 */
	public ParserChunk lastChunk(){return (ParserChunk)super.elementAt(super.size()-1);}
	
	/**
	 * indexOf uses equals, which ParserChunk does not override here, so the lookup is by identity.
	 */
	public ParserChunk previousChunk(ParserChunk c){
		int i=super.indexOf(c);
		if (i<1) return null;
		return (ParserChunk)super.elementAt(i-1);
	}
	
	public ParserChunk nextChunk(ParserChunk c){
		int i=super.indexOf(c);
		if ((i<0)||(i==(size()-1))) return null;
		return (ParserChunk)super.elementAt(i+1);
	}
	
	
	/**
	 * Returns the first chunk whose name equals one of the names given
	 * @param names
	 * @return first chunk or null if no chunk in this list has one of the names
	 */
	public ParserChunk getChunk(String[] names){
		// Earlier names take priority, even if a chunk with a later name comes earlier in the
		// list.
		ParserChunk info=null;
		for (int i=0; i<names.length; i++){
			info=ParserChunk.getChunk(this,names[i]);
			if (info!=null)
				break;
		}
		return info;
	}
	
	public boolean removeValues(Pattern p){
		return ParserChunk.removeValues(this,p);
	}

	
	public void write(BufferedWriter output, String delimiter, String prefix)
	throws IOException{
		write(output,delimiter,prefix,"#"," ",false);
	}

	
	public void write(BufferedWriter output, String delimiter, String prefix,String separator,String pad,boolean indexing)
	throws IOException{
			for (int i=0; i<size(); i++){
				ParserChunk.write(output,chunkAt(i),delimiter,prefix,separator,pad,indexing);
		    	// Flushes after every chunk, so each finished chunk reaches the underlying writer.
		    	output.flush();	
			}
	}
	
	/**
	 * Example: one chunk holding a=1 gives "{{a=1}}". Pairs within a chunk have no separator
	 * between them.
	 */
	public String valuesToString(){
		StringBuffer buffer=new StringBuffer();
		String [] names;
		ParserChunk chunk;
		buffer.append("{");
		for (int i=0; i<size(); i++){
			buffer.append("{");
			chunk=chunkAt(i);
			names=chunk.getKeyNames();
			for (int j=0; j<names.length; j++)
				buffer.append(names[j]+"="+chunk.getStringValue(names[j]).trim());
			buffer.append("}");
		}
		buffer.append("}");
		return buffer.toString();
	}
	
}
