/*
 * Adapts a double-precision AWT rectangle into a geographic shape that reports its extent, a
 * four-corner boundary polygon and its area. It replaces the containment and intersection tests
 * with versions that also accept rectangles whose height is negative. It also writes itself as
 * text in the form "[x=..,y=..,w=..,h=..]", which parseExtent reads back. Serialization stores
 * just the four coordinates in a fixed order.
 */
package au.jalrara.dmpl.geom;

import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class GeoRectangle extends Rectangle2D.Double implements GeoShape, Serializable {
	
	public GeoRectangle() {
		super();
	}
	
	public GeoRectangle(double x, double y, double width, double height) {
		super(x, y, width, height);
	}
	

	public GeoExtent getExtent() {
		return new GeoExtent(getX(), getY(), getWidth(), getHeight());
	}
	
	/**
	 * Corners go counter-clockwise from (x, y) when width and height are positive: (x, y), (x+w,
	 * y), (x+w, y+h), (x, y+h).
	 */
	public GeoPolygon getBoundary() {
		double[] xpoints = new double[4];
		double[] ypoints = new double[4];
		
		xpoints[0] = getX();
		xpoints[1] = getX() + getWidth();
		xpoints[2] = getX() + getWidth();
		xpoints[3] = getX();

		ypoints[0] = getY();
		ypoints[1] = getY();
		ypoints[2] = getY() + getHeight();
		ypoints[3] = getY() + getHeight();
		
		return new GeoPolygon(xpoints, ypoints, 4);
	}

	/**
	 * Uses the raw fields, so a negative width or height gives a negative area.
	 */
	public double calculateArea() {
		return width * height;
	}

	@Override
	public int rank() {
		return 1;
	}

	@Override
	public DimensionInfo[] getDimensions() {
		return new DimensionInfo[] { new DimensionInfo("vertices", 1) };
	}

	
	/**
	 * The x test assumes positive widths. On the y axis, this rectangle's span is taken as
	 * [y0+height, y0] when its height is negative, and the query's span is flipped when h is
	 * negative. The result is true only when the spans overlap strictly on both axes, so
	 * rectangles that just touch do not intersect.
	 */
	public boolean intersects(double x, double y, double w, double h) {
	    double x0 = getX();
	    double y0 = getY();
	    boolean ox, oy, dx, dy;
	    ox = x+w > x0; dx = x < x0+getWidth();
	    if (y0 > y0+getHeight()) {
		if (y < y+h) {
			oy = y < y0;
			dy = y+h > y0+getHeight();
		} else {
			oy = y+h < y0;
			dy = y > y0+getHeight();
	    }
	    } else {
		if (y < y+h) {
			oy = y < y0+getHeight();
			dy = y+h > y0;
		} else {
			oy = y > y0;
			dy = y+h < y0+getHeight();
	    }
	}
	    if ( ox && oy && dx && dy) return (true);
	    else return (false);
	    }
	
	@Override
	public boolean contains(double x, double y, double w, double h) {
		double x0 = getX();
	    double y0 = getY();
	    boolean ox, oy, dx, dy;
	    ox = x >= x0; dx = x+w <= x0+getWidth();
	    if (y0 > y0+getHeight()) {
		if (y < y+h) {
			dy = y >= y0+getHeight() && y < y0;
			oy = y+h <= y0;
		} else {
			dy = y+h >= y0+getHeight();
			oy = y <= y0;
	    }
	    } else {
		if (y < y+h) {
			dy = y >= y0;
			oy = y+h <= y0+getHeight();
		} else {
			dy = y+h >= y0;
			oy = y <= y0+getHeight();
	    }
	}
	    if ( ox && oy && dx && dy) return (true);
	    else return (false);
	    }
	
	@Override
	public boolean contains(double x, double y) {
		double x0 = getX();
	    double y0 = getY();
	    if (x0 > x && getWidth() < 0) {
			if (y0 > y && getHeight() < 0) {
				if (x> x0+getWidth() && y> y0+getHeight()) return (true);
				else return (false);
			} else {
			if ( x> x0+getWidth() && y<y0+getHeight() && y >= y0) return (true);
			else return (false);
			}
	    } else {
	    	if (y0 > y && getHeight() < 0) {
			if (x<=x0+getWidth() && y> y0+getHeight() && x >= x0) return (true);
			else return (false);
			} else {
			if (x<=x0+getWidth() && y<y0+getHeight() && y >= y0 && x >= x0 && y >= y0) return (true);
			else return (false);
			}
	    }
    }


	/**
	 * Writes only the four coordinates; readObject must read them back in this same x, y, width,
	 * height order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeDouble(x);
		out.writeDouble(y);
		out.writeDouble(width);
		out.writeDouble(height);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		x = in.readDouble();
		y = in.readDouble();
		width = in.readDouble();
		height = in.readDouble();
	}
	
	public static void main(String[] args) {
		GeoRectangle rect = new GeoRectangle(100, 10, 2 , 2);
		GeoRectangle rect2 = new GeoRectangle(100, 10, 2 , 2);

		
		System.out.println("rect1 contains 2: " +rect.contains(rect2));
		rect2.height = 1.0;
		rect2.y = 10.5;
		System.out.println("rect1 contains 2: " +rect.contains(rect2));
		rect.height = 1.0;
		System.out.println("rect1 contains 2: " +rect.contains(rect2));
		rect.y = -31;
		System.out.println("rect1 contains 2: " +rect.contains(rect2));
		rect2.y = -31;
		rect.height = 2.0;
		System.out.println("rect1 contains 2: " +rect.contains(rect2));
		rect.height = -2.0;
		System.out.println("rect1 contains 2: " +rect.contains(rect2));
		rect2.height = -1.0;
		System.out.println("rect1 contains 2: " +rect.contains(rect2));
		
		 rect = new GeoRectangle(100, -50, 65, 5);
		 rect = (GeoRectangle) GeoExtent.parseExtent("[x=100,y=-50,w=65,h=50]");
		 rect2 = new GeoRectangle(114.92,-33.77,0.8951190475309261,0.5886271482292145);
		System.out.println("rect1 contains 2: " +rect.contains(rect2));


	}
	/**
	 * The output has the layout parseExtent expects, so the two can round-trip a rectangle.
	 */
	public String stringValue() {
		StringBuilder str = new StringBuilder();
		str.append("[");

		str.append("x=").append(x);
		str.append(",y=").append(y);
		str.append(",w=").append(width);
		str.append(",h=").append(height);
		
		str.append("]");

		return str.toString();

	}
	
	/**
	 * Values are taken by position as x, y, w, h, whatever their names, and pairs beyond the
	 * fourth are ignored. Each pair is split on "=", or on ":" if there is no "=". Input shorter
	 * than 17 characters throws, and "[x=1,y=2,w=3,h=4]" is exactly 17. Any other parse failure
	 * returns null.
	 */
	public static Rectangle2D parseExtent(String stringvalue) {
		GeoRectangle rect = null;
		
		if (stringvalue.length() < 17) {
			throw new IllegalArgumentException(
					"Provided String does not seem to be of correct format, too short: " + stringvalue);
		}

		int trims = 0;
		int trime = 0;

		if (stringvalue.trim().startsWith("[")) {
			trims++;
		}
		if (stringvalue.trim().endsWith("]")) {
			trime++;
		}
		
		String values = stringvalue.trim().substring(trims, stringvalue.trim().length() - trime);
		String[] nv = values.split(","); // four name value pairs (x, y, w, h)
		
		try {
			double[] vals = new double[4];
			
			for (int i=0; i<4; i++) {
				// x=?
				String[] v = nv[i].split("=");
				if( v.length == 1 ) {
					v = nv[i].split(":");
				}
				vals[i] = java.lang.Double.valueOf(v[1]);
			}

			rect = new GeoRectangle(vals[0],vals[1],vals[2],vals[3]);
			return rect;

		} catch (Exception e) {
		}
		return rect;
	}

	@Override
	public GeoShape createIntersection(GeoExtent limits) {
		try {
			// Makes the result with the runtime class's no-argument constructor and lets
			// Rectangle2D.intersect fill it. When there is no overlap, the result still comes back
			// but has a non-positive width or height; null is returned only if instantiation
			// fails.
			GeoRectangle union =  (GeoRectangle) this.getClass().newInstance();
			Rectangle2D.Double.intersect(this, limits, union);
			return union;			
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public IndexSet[] extractInidces(GeoShape subset) {
		return null;
	}

}
