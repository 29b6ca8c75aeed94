package au.jalrara.dmpl.maptiles;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.ParserUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator for traversing a set of keys for a map tile reader. This is
 * used to identify tiles that need to be read to satisfy a query.
 */
public class MapTileIterator extends Loggable implements Iterator<String>, Serializable {

	/**
	 * Transient because writeObject/readObject write only the keys, and reading back resets the
	 * position.
	 */
	private transient String[] tileKeys;
	private transient int nKeys;
	private transient int currentTile;

	/**
	 * Creates a tile iterator from another one.
	 * 
	 * @param tileIterator
	 */
	public MapTileIterator(MapTileIterator tileIterator) {
		// Copies the keys and starts from the first one, whatever position the source iterator has
		// reached.
		this(tileIterator.tileKeys, tileIterator.nKeys);
	}

	/**
	 * Creates a tile iterator from an array of string keys.
	 * 
	 * @param tileKeys The tile keys, an array of size n.
	 * @param n The number of keys in the tileKeys parameter. This could be zero.
	 */
	public MapTileIterator(String[] tileKeys, int n) {
		assert (tileKeys == null || tileKeys.length == n);
		nKeys = n;
		// With n of 0, tileKeys stays null. hasNext() is then false and toString() shows "null".
		if (nKeys > 0) {
			this.tileKeys = new String[n];
			System.arraycopy(tileKeys, 0, this.tileKeys, 0, n);
		}
		// Set to -1 so the first next() returns index 0.
		currentTile = -1;
	}

	public boolean hasNext() {
		if (currentTile + 1 < nKeys)
			return true;
		else
			return false;
	}

	public String next() {
		currentTile++;
		// currentTile stays advanced even when this throws.
		if (currentTile >= nKeys)
			throw new NoSuchElementException("No elements remain in iterator");
		return tileKeys[currentTile];
	}

	/**
	 * Does nothing. Keys cannot be removed.
	 */
	public void remove() {
	}
	
	/**
	 * Resets iterator to start of tiles.
	 */
	public void reset() {
		currentTile = -1;
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(nKeys);
		for (int i = 0; i < nKeys; i++) {
			out.writeObject(tileKeys[i]);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		nKeys = in.readInt();
		// A deserialized empty iterator gets a zero-length array, not null.
		tileKeys = new String[nKeys];
		for (int i = 0; i < nKeys; i++) {
			tileKeys[i] = (String)in.readObject();
		}
		currentTile = -1;
	}
	
	@Override
	public String toString() {
		return getClassName(getClass()) + (tileKeys != null ? ("["+ParserUtils.arrayToString(tileKeys, ",")+"]") : "null"); 
	}
}
