package au.jalrara.dmpl.data.accessors;

import java.util.Iterator;

/**
 * The object responsible for providing "internal" access to data stores. Either
 * a data cache or the objects that manages access to a file or remote resource.
 * 
 */
public interface DataIndexIterator extends Iterator {

	/**
	 * This extends the raw Iterator, so next() returns Object; the typed getters below return
	 * primitives.
	 */
	public double getDouble();

	public float getFloat();

	public short getShort();

	public int getInt();

	public long getLong();

	public boolean getBoolean();

	public byte getByte();

	public int relativeIndex(int[] indices);

	public int absoluteIndex(int[] indices);

	public long size();

	public void reset();

}
