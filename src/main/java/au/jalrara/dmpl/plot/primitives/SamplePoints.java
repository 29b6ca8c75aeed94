package au.jalrara.dmpl.plot.primitives;

import au.jalrara.dmpl.geom.GeoPoint;

import java.awt.Color;

/**
 * SamplePoints
 * 
 * Used to represent sample points e.g. in a scatter plot.
 * 
 */
public class SamplePoints {

	/**
	 * Points to plot
	 */
	GeoPoint[] points = null;

	/**
	 * Sample colors for points
	 */
	protected java.awt.Color[] sampleColors = null;

	/**
	 * @param p
	 *            The coordinates for points to plot
	 */
	public SamplePoints(GeoPoint[] p) {
		this(p, null);
	}

	/**
	 * @param p
	 *            The coordinates for points to plot
	 * @param c
	 *            The color of each point
	 */
	public SamplePoints(GeoPoint[] p, java.awt.Color[] c) {
		if (p != null) {
			// This is a shallow copy: the array is new but the GeoPoint objects are shared.
			points = p.clone();
		} else {
			points = null;
		}

		// The colour array is kept by reference, so later changes to c show through.
		sampleColors = c;
	}

	/**
	 * @return A Clone of this SamplePoints instance
	 */
	@Override
	public Object clone() {
		// The clone gets its own copy of the points array but shares the colour array.
		return new SamplePoints(points, sampleColors);
	}

	/**
	 * @return The points array
	 */
	public GeoPoint[] getPoints() {
		return points;
	}

	/**
	 * @return The ith point
	 */
	public GeoPoint getPoint(int i) {
		return points[i];
	}

	/**
	 * @return True if this SamplePoints instance has sampleColors; if i is
	 *          less than 0 then this is the only check
	 * @param i
	 *            The index of the point
	 */
	public boolean hasSampleColors(int i) {
		// Any negative i returns true whenever sampleColors is non-null, even if it is empty.
		if ((sampleColors != null) && (sampleColors.length > i)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return The ith sample color
	 * @param i
	 *            The index for the color to return; if hasSampleColors(i) != true
	 *            the returned color will be meaningless
	 */
	public java.awt.Color getSampleColor(int i) {
		// This throws if sampleColors is null or i is out of range.
		return sampleColors[i];
	}

	/**
	 * @return The sampleColors array
	 */
	public Color[] getSampleColors() {
		return sampleColors;
	}

	/**
	 * @return The number of elements in this SamplePoints instance
	 */
	public int elements() {

		// first check points
		if (points != null)
			return points.length;

		// now look at sampleColors
		if (sampleColors != null)
			return sampleColors.length;
		else
			return 0;
	}
}
