package au.jalrara.dmpl.geom;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * Represents a geospatial rectangular region. This version of the
 * class is intended to stretch its rectangluar extents to sufficiently
 * contain the specified planar representation of the geospatial shape.
 */
public class GeoExtent extends GeoRectangle implements Serializable
{		
	/**
	 * Constructs a new empty extent.
	 */
	public GeoExtent()
	{
		super();
	}
	
	/**
	 * Constructs a new instannce of a GeoExtent from the 
	 * specified string.
	 * @param stringvalue
	 */
	public GeoExtent(String stringvalue)
	{
		this(parseExtent(stringvalue));
	}

	/**
	 * Constructs a new instance of a GeoExtent from the 
	 * specified rectangle.
	 * @param rect
	 */
	public GeoExtent(Rectangle2D rect)
	{
		super(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
	}
	
	/**
	 * Scales about the centre by fr: width 10 centred on 5 with fr 2 becomes -5 to 15.
	 */
	public GeoExtent(GeoExtent e, double fr)
	{
		double range;
		double mid;
		double x0, y0, x1, y1;

		range = e.getWidth();
		mid = e.getCenterX();
		x0 = mid-range*fr/2.0;
		x1 = mid+range*fr/2.0;
		
		range = e.getHeight();
		mid = e.getCenterY();
		y0 = mid-range*fr/2.0;
		y1 = mid+range*fr/2.0;
		setRect(x0, y0, x1-x0, y1-y0);
	}
	
	/**
	 * At least one point is needed, since index 0 is read without a check.
	 */
	public GeoExtent(double [] xpoints, double [] ypoints, int npoints)
	{
		double x0 = xpoints[0];
		double x1 = xpoints[0];
		double y0 = ypoints[0];
		double y1 = ypoints[0];
		for (int i=1; i<npoints; i++)
		{
			if (xpoints[i] < x0) x0 = xpoints[i];
			if (xpoints[i] > x1) x1 = xpoints[i];
			if (ypoints[i] < y0) y0 = ypoints[i];
			if (ypoints[i] > y1) y1 = ypoints[i];
		}				
		
		// Stretch the size slightly so that the extent contains all the points
		setRect(x0, y0, (x1-x0)*1.00000001, (y1-y0)*1.00000001);
	}

	/**
	 * Constructs a new instance of a GeoExtent from the 
	 * specified parameters.
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public GeoExtent(double x, double y, double width, double height)
	{
		super(x, y, width, height);
	}
	
	public void setExtent(GeoPoint ll, GeoPoint ur)
	{
		// The corners may arrive in any order; they are normalised to the minimum and maximum.
		double x0 = ll.getX() < ur.getX()?ll.getX():ur.getX();
		double y0 = ll.getY() < ur.getY()?ll.getY():ur.getY();
		double x1 = ll.getX() > ur.getX()?ll.getX():ur.getX();
		double y1 = ll.getY() > ur.getY()?ll.getY():ur.getY();
		super.setRect(x0, y0, x1-x0, y1-y0);
	}
	
	public void setExtent(Rectangle2D rect)
	{
		setRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
	}
	
	public void union(GeoExtent extent)
	{
		// Rectangle2D.union writes the combined rectangle into its third argument, so this extent
		// grows in place.
		union(extent, this, this);
	}
	
	/**
	 * Returns an extent which best fits the specified string value,
	 * or null if the string cannot be parsed.
	 * @param stringvalue
	 */
	public static java.awt.geom.Rectangle2D parseExtent(String stringvalue)
	{
		GeoExtent rect = null;
		// An unparseable string gives null, which is passed through.
		java.awt.geom.Rectangle2D r = au.jalrara.dmpl.geom.GeoRectangle.parseExtent(stringvalue);
		if (r != null)
			rect = new GeoExtent(r);
		return rect;
	}
}
