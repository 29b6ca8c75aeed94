/*
 * Wraps the tile iterator of one tile reader and turns each index it yields into a MultiTileIndex
 * that carries that reader's number. The copy constructor used by clone keeps the tag, so cloned
 * iterators still route to the same reader.
 */
package au.jalrara.dmpl.coast;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MultiTileIterator extends TileIterator {

	private int tileReader;

	protected MultiTileIterator(MultiTileIterator tileIterator) {
		super(tileIterator);
		tileReader = tileIterator.tileReader;
	}

	protected MultiTileIterator(int tileReader, TileIterator tileIterator) {
		super(tileIterator);
		this.tileReader = tileReader;
	}

	public Object clone() {
		return new MultiTileIterator(this);
	}

	public TileIndex nextTileIndex() {
		return new MultiTileIndex(tileReader, super.nextTileIndex());
	}

	/**
	 * Plain next also returns tagged indexes, so generic iteration gets them too.
	 */
	public Object next() {
		return nextTileIndex();
	}

	/**
	 * Removal is accepted and does nothing.
	 */
	public void remove() {

	}

	// -------- serialization

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(tileReader);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		tileReader = in.readInt();
	}
	// -------- end of serialization

}
