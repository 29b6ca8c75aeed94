package au.jalrara.dmpl.plot.primitives;

import au.jalrara.dmpl.geom.GeoPoint;

/**
 * A piece of a section path: the grid cell (i, j) it crosses, held as the point's x and y,
 * and the length of the path inside that cell. A segment off the grid has i and j of -1.
 * The index ties the segment to its column in the data extracted along the path.
 */
public class GeoSegment extends GeoPoint {

	private double length;

	private int index = -1;

	/**
	 * A segment of the given length that lies off the grid.
	 */
	public GeoSegment(double length) {
		this(-1, -1, length);
	}

	public GeoSegment(double i, double j, double length) {
		super(i, j);
		this.length = length;
	}

	public double getLength() {
		return length;
	}

	/**
	 * Whether the segment lies in a grid cell.
	 */
	public boolean validIJ() {
		return getX() >= 0 && getY() >= 0;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
