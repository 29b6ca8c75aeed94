package au.jalrara.dmpl.coast;

import au.jalrara.dmpl.geom.GeoPolyline;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A class that maintains a list of coordinates for a coastline polyline. This
 * subclasses the Polyline class and adds a level, a closed flag and the index
 * ranges of the coast segments.
 */

public class CoastPolyline extends GeoPolyline implements Serializable, Cloneable {

	protected transient int level;

	/**
	 * Each row is a {start, end} pair of point indices for one coast segment. When start >= end,
	 * the segment wraps past the last point when drawn.
	 */
	protected transient int[][] coastIndices;

	protected transient boolean closed;

	public CoastPolyline(int level) {
		this.level = level;
		closed = false;
	}

	public CoastPolyline(double[] xpoints, double[] ypoints, int npoints, int[][] coastIndices, int level) {
		super(xpoints, ypoints, npoints);
		this.coastIndices = coastIndices;
		this.level = level;
		closed = false;
	}

	public CoastPolyline(double[] xpoints, double[] ypoints, int npoints, int[][] coastIndices, int level, boolean closed) {
		super(xpoints, ypoints, npoints);
		this.coastIndices = coastIndices;
		this.level = level;
		this.closed = closed;
	}

	// the clone shares the x and y point arrays with this polyline.
	public Object clone() {
		return new CoastPolyline(xpoints, ypoints, npoints, coastIndices, level, closed);
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean value) {
		closed = value;
	}

	public int getLevel() {
		return level;
	}

	public int[][] getCoastIndices() {
		return coastIndices;
	}

	// -------- serialization
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(level);
		out.writeObject(coastIndices);
		out.writeBoolean(closed);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		level = in.readInt();
		coastIndices = (int[][]) in.readObject();
		closed = in.readBoolean();
	}
	// -------- end of serialization

}
