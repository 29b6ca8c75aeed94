/*
 * Adds a z value to GeoPoint, defaulting to NaN, and z takes part in cloning, text form, equality,
 * ordering and range tests. parsePoint reads three values and can place each parsed token into any
 * of the x, y and z slots through an order array. equals treats two NaN z values as equal.
 * compareTo and inRange use plain comparisons, in which NaN never satisfies < or >.
 */
package au.jalrara.dmpl.geom;

import au.jalrara.app.util.ParserUtils;

import java.awt.geom.Point2D;

public class GeoPoint3D extends GeoPoint {
	protected double   z = java.lang.Double.NaN;
	protected static final int[] DFUALT_ORDER = new int[] { 0, 1, 2 };
	
	public GeoPoint3D()
	{
		this(0.0,0.0,java.lang.Double.NaN);
	}
	
	/**
	 * Promotes a 2-D point with z set to 0.0, whereas the no-argument constructor leaves z as NaN.
	 */
	public GeoPoint3D(GeoPoint or)
	{
		super(or.x,or.y);
		this.z = 0.0;
	}
	public GeoPoint3D(GeoPoint3D or)
	{
		super(or.x,or.y);
		this.z = or.z;
	}
	public GeoPoint3D(GeoPoint or,double z)
	{
		super(or.x,or.y);
		this.z = z;
	}
	public GeoPoint3D(double x, double y, double z) {
		super(x, y);		
		this.z = z;
	}
	/**
	 * A z string that ParserUtils.isNaN accepts gives NaN. Any parse failure among the three
	 * strings becomes an IllegalArgumentException quoting them.
	 */
	public GeoPoint3D(String xs, String ys,String zs) {
		
		try
		{
			this.x = java.lang.Double.valueOf(xs);
			this.y = java.lang.Double.valueOf(ys);
			if(ParserUtils.isNaN(zs)) this.z = java.lang.Double.NaN;else
			this.z = java.lang.Double.valueOf(zs);
		}
		catch(Exception e)
		{
			throw new IllegalArgumentException("Parameters must be parsable to a number [" + xs +"," + ys +"," + zs +"]");
		}
	}
	@Override
	public Object clone() {
		return new GeoPoint3D(this.getX(), this.getY(),this.getZ());
	}
	public double getZ() {
		return this.z;
	}	
	public void setZ(double zz) {
		this.z = zz;
	}
	public void setLocation(double x,double y,double z) {
		super.setLocation(x,y);
		this.z = z;
	}
	public String toString() {
		return "GeoPoint3D" + stringValue();
	}

	public String stringValue() {
		return "[" + this.getX() +"," + this.getY() +"," + this.getZ() + "]";
	}
	public static Point2D.Double parsePoint(String stringvalue) {
		return parsePoint(stringvalue,DFUALT_ORDER);
	}
	/**
	 * Token i is stored at vals[order[i]], so with order {2, 0, 1} the string "[5,1,2]" gives x =
	 * 1, y = 2, z = 5. Splitting falls back to spaces when there are fewer than three
	 * comma-separated parts, and failures give null.
	 */
	public static Point2D.Double parsePoint(String stringvalue,int[] order) {
		GeoPoint3D p = null;
		if (stringvalue.length() < 3) {
			throw new IllegalArgumentException("Provided String does not seem to be of correct format, too short: " + stringvalue);
		}
		int n = 3;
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
		if (nv.length < n) {
			nv = values.split(" ");
		}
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
				if(ParserUtils.isNaN(vv)) {
					vals[order[i]] = java.lang.Double.NaN;
				}
				else {
					vals[order[i]] = java.lang.Double.valueOf(vv);
				}
			}
			p = new GeoPoint3D(vals[0], vals[1],vals[2]);
		} catch (Exception e) {
		}
		return p;
	}
	public boolean equals(Object o) {
		if(!(o instanceof GeoPoint3D)) {
			return false;
		}
		if(super.equals(o)) {
			if(java.lang.Double.isNaN(((GeoPoint3D)o).getZ()) && java.lang.Double.isNaN(this.getZ()))return true;
			if(((GeoPoint3D)o).getZ()==this.getZ())return true;
		}
		return false;
	}
	public boolean equals(String xs,String ys,String zs) {
		if(super.equals(xs,ys))
		{
			try {
				double zd = java.lang.Double.valueOf(zs);
				if(java.lang.Double.isNaN(zd) && java.lang.Double.isNaN(this.getZ()))return true;
				if (zd == this.getZ()){ 
					return true;
				}					
			} catch(Exception e) {}
		}		
		return false;
	}
	/**
	 * GeoPoint compares x and y first, so the argument must be a Point2D.Double. A non-GeoPoint3D
	 * argument then throws, even when x or y differ.
	 */
	public int compareTo(Object o) throws ClassCastException {
		int c = super.compareTo(o);
		if(!(o instanceof GeoPoint3D)) throw new ClassCastException("Object must be of type 'GeoPoint3D'");
		if(c!=0)return c;
			
		GeoPoint3D p = (GeoPoint3D) o;
		if (this.getZ() < p.getZ()) {
			c = -1;
		} else if (this.getZ() > p.getZ()) {
			c = 1;
		}
		return c;		
	}

	/**
	 * Runs the horizontal circle test from GeoPoint, then requires z to lie strictly within
	 * radius: this (0, 0, 10), p (1, 1, 12) and radius 3 pass, since 2 < 9 and 7 < 12 < 13.
	 */
	public boolean inRange(GeoPoint3D p, double radius) {		
		if(super.inRange(p,radius)) {
			if(((this.getZ()-radius)<(p.getZ())) && (this.getZ()+radius)>p.getZ()) {
				return true;
			}
			return false;
		}
		return false;
	}
}
