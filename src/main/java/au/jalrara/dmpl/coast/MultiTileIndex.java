/*
 * A tile index tagged with the position of the tile reader that made it, so
 * MultiTileCoastlineReader can route polyline requests back to that reader. Tiles at the same
 * place and level from different readers stay distinct, because equals also compares the tag.
 */
package au.jalrara.dmpl.coast;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MultiTileIndex extends TileIndex implements Serializable {

	protected int tileReader;

	protected MultiTileIndex(int tileReader, int latIndex, int lonIndex, boolean allowWrap, int level, double res) {
		super(latIndex, lonIndex, allowWrap, level, res);
		this.tileReader = tileReader;
	}

	protected MultiTileIndex(int tileReader, TileIndex tileIndex) {
		super(tileIndex);
		this.tileReader = tileReader;
	}

	public int getTileReader() {
		return tileReader;
	}

	public boolean equals(Object object) {
		if (object instanceof MultiTileIndex) {
			MultiTileIndex mti = (MultiTileIndex) object;
			if (super.equals(object) && (mti.tileReader == tileReader)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public int hashCode() {
		int hash = super.hashCode();
		// The hash shifts the parent hash left by 4 bits and puts the low 4 bits of the tag below
		// it. For example, hash 5 with reader 2 gives 82. Readers 1 and 17 get the same low bits,
		// and equals still tells them apart.
		return (hash << 4) | (tileReader & 0xF);
	}

	public String toString() {
		return "reader=" + tileReader + "," + super.toString();
	}

	// -------- serialization

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Only the tag is written here.
		out.writeInt(tileReader);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		tileReader = in.readInt();
	}
	// -------- end of serialization

}
