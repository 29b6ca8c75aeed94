/*
 * Represents a 2-D point on Point2D.Double that also acts as a GeoShape of rank 1, with a
 * zero-size extent at its own location. Points can be built from coordinates, another point, an
 * AWT Point, or text read by parsePoint; text that parsePoint cannot read leaves the point at (0,
 * 0). Serialization writes only the two coordinates, and ordering compares x first and then y.
 */
package au.jalrara.dmpl.geom;

import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class GeoPoint extends Point2D.Double implements GeoShape, Serializable, Comparable {
	public GeoPoint() {
	}

	public GeoPoint(String stringValue) {
		super();
		Point2D.Double pp = GeoPoint.parsePoint(stringValue);
		if (pp != null) {
			this.setLocation(pp);
		}
	}

	public GeoPoint(GeoPoint p) {
		super();
		if (p != null) {
			this.setLocation(p);
		}
	}

	public GeoPoint(double x, double y) {
		super(x, y);
	}
	
	public GeoPoint(Point p) {
		super(p.x,p.y);
	}

	public Object clone() {
		return new GeoPoint(this.getX(), this.getY());
	}

	public String toString() {
		return "GeoPoint" + stringValue(this.getX(), this.getY());
	}

	public static String stringValue(double x, double y) {
		return "[" + x + "," + y + "]";
	}

	public GeoExtent getExtent() {
		return new GeoExtent(this.getX(), this.getY(), 0.0, 0.0);
	}

	public GeoPolygon getBoundary() {
		return new GeoExtent().getBoundary();
	}

	public double calculateArea() {
		return 0.0;
	}

	public int rank() {
		return 1;
	}

	public DimensionInfo[] getDimensions() {
		return new DimensionInfo[] { new DimensionInfo("npoints", 1) };
	}

	/**
	 * Parses both strings and compares exactly; unparsable or null input returns false instead of
	 * throwing.
	 */
	public boolean equals(String xs, String ys) {
		try {
			double xd = java.lang.Double.valueOf(xs);
			double yd = java.lang.Double.valueOf(ys);
			if (xd == this.getX() && yd == this.getY()) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Writes x then y. readObject reads them back in the same order, because Java evaluates the
	 * arguments of setLocation left to right.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeDouble(this.getX());
		out.writeDouble(this.getY());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		this.setLocation(in.readDouble(), in.readDouble());
	}

	/**
	 * Accepts forms such as "[1.5,2]", "x=1.5,y=2" or "x:1.5, y:2": brackets are dropped, the text
	 * is split on commas, and each part keeps what follows '=' or ':'. Strings shorter than three
	 * characters throw; any later failure gives null.
	 */
	public static Point2D.Double parsePoint(String stringvalue) {
		GeoPoint p = null;
		if (stringvalue.length() < 3) {
			throw new IllegalArgumentException("Provided String does not seem to be of correct format, too short: " + stringvalue);
		}
		int n = 2;
		int trims = 0;
		int trime = 0;
		if (stringvalue.trim().startsWith("[")) {
			trims++;
		}
		if (stringvalue.trim().endsWith("]")) {
			trime++;
		}
		String values = stringvalue.trim().substring(trims, stringvalue.trim().length() - trime);
		String[] nv = values.split(",");
		try {
			double[] vals = new double[n];
			for (int i = 0; i < n; i++) {
				String[] v = nv[i].split("=");
				String vv = null;
				if (v.length == 1) {
					v = nv[i].split(":");
					if (v.length == 1) {
						vv = v[0];
					}
				}
				if (v.length > 1) {
					vv = v[1];
				}
				vals[i] = java.lang.Double.valueOf(vv);
			}
			p = new GeoPoint(vals[0], vals[1]);
		} catch (Exception e) {
		}
		return p;
	}

	/**
	 * Orders by x, then y. A NaN coordinate is neither less nor greater, so it counts as equal on
	 * that axis.
	 */
	public int compareTo(Object o) throws ClassCastException {
		Point2D.Double p = (Point2D.Double) o;
		int r = 0;
		if (this.getX() < p.getX()) {
			r = -1;
		} else if (this.getX() > p.getX()) {
			r = 1;
		}
		if (r == 0) {
			if (this.getY() < p.getY()) {
				r = -1;
			} else if (this.getY() > p.getY()) {
				r = 1;
			}
		}
		return r;
	}

	public boolean inRange(GeoPoint p, double radius) {
		return inRange(this.getX(),this.getY(),p,radius);
	}
	
	/**
	 * Tests squared distance with a strict <: origin (0, 0), point (3, 4) and radius 5 give 25 <
	 * 25, so a point exactly on the circle is out of range.
	 */
	public static boolean inRange(double xorigin, double yorigin, GeoPoint p, double radius) {
		double dist = radius * radius;
		double dx = p.getX() - xorigin, dy = p.getY() - yorigin;
		double d = ((dx * dx) + (dy * dy));
		if (d < dist) {
			return true;
		}
		return false;
	}

	public static boolean valid(GeoPoint p) {
		if (p != null && !java.lang.Double.isNaN(p.x) && !java.lang.Double.isNaN(p.y) && !java.lang.Double.isInfinite(p.x) && !java.lang.Double.isInfinite(p.y)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a copy when the extent contains the point, and null otherwise.
	 */
	public GeoShape createIntersection(GeoExtent limits) {
		if (limits.contains(this)) {
			return (GeoPoint) this.clone();
		} else {
			return null;
		}
	}

	public IndexSet[] extractInidces(GeoShape subset) {
		return null;
	}

}
