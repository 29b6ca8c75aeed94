/*
 * Represents a horizontal point that carries a ZArray of vertical values instead of one height,
 * and every constructor sets the inherited z to NaN. A profile comes from coordinates with a
 * ZArray, a plain array, one value stored as {0, z}, or text read by parseProfile, whose first two
 * numbers become x and y and whose rest become the ZArray. Each ZArray accessor returns the same
 * single array whatever position is asked for. Equality and ordering use x, y and then the ZArray.
 */
package au.jalrara.dmpl.geom;

import au.jalrara.dmpl.data.VerticalExtent;

public class GeoPointProfile extends GeoPoint3D implements Geometry3D {
	protected ZArray  zarray = null;
	protected VerticalExtent vextent;

	public GeoPointProfile()
	{
		this(0.0,0.0);
	}
	/**
	 * Parsing "[1,2,(3,4)]" yields {1, 2, 3, 4}, so x = 1, y = 2 and the ZArray holds {3, 4}.
	 */
	public GeoPointProfile(String stringValue)
	{
		super();
		double[] f = parseProfile(stringValue);
		this.x = f[0];
		this.y = f[1];
		double[] l = new double[f.length - 2];		
		for(int i=0;i<(l.length);i++) {
			l[i] = f[2+i];
		}
		this.zarray = new ZArray(l);
	}
	public GeoPointProfile(GeoPoint3D p)
	{
		super(p.x,p.y,java.lang.Double.NaN);
		this.zarray = new ZArray(new double[] {0,p.z});
	}
	public GeoPointProfile(double x, double y) {
		super(x, y,java.lang.Double.NaN);		
	}
	public GeoPointProfile(double x, double y,double z) {
		super(x, y,java.lang.Double.NaN);
		this.zarray = new ZArray(new double[]{0,z});
	}
	public GeoPointProfile(double x, double y,double[] z) {
		super(x, y,java.lang.Double.NaN);
		this.zarray = new ZArray(z);
	}
	public GeoPointProfile(double x, double y,ZArray zar) {
		super(x, y,java.lang.Double.NaN);
		this.zarray = zar;
	}
	public double  getHeight(int i, int j) {return 0.0;}
	public VerticalExtent getVerticalExtent() {
		VerticalExtent extent;
		// built lazily from the z array and cached
		if(this.vextent == null && this.zarray!=null) {
			this.vextent = extent = new VerticalExtent(this.zarray);
		}
		else extent = this.vextent;
		return extent;
	}
	public ZArray  getZArray(int i, int j) {return this.zarray;}
	public ZArray[][]  getZArrays() {return new ZArray[][] {{this.zarray}};}
	public ZArray  getZArray(double x, double y) {return this.zarray;}
	public String toString() {
		return "GeoPointProfile" + stringValue();
	}

	public String stringValue() {
		return "[" + this.getX() +"," + this.getY() +",(" + (this.zarray!=null?this.zarray.toString():"") +")]";
	}
	/**
	 * The slot count comes from the raw string split on commas, or on spaces when that gives fewer
	 * than three parts. Brackets and parentheses therefore stay on the tokens here and matter only
	 * for the count.
	 */
	public static double[] parseProfile(String stringvalue) {
		String[] s = stringvalue.split(",");
		if (s.length < 3) {
			s = stringvalue.trim().split(" ");
		}
		int[] o = new int[s.length];
		// Identity order, with one slot for each separated token.
		for(int i=0;i<o.length;i++) {o[i]=i;} //start at 0
		return parseProfile(stringvalue,o);
	}
	/**
	 * Each token drops any '=' or ':' prefix and all parentheses before being parsed into
	 * vals[order[i]]. On failure, the array filled so far is returned, with the unparsed slots
	 * left at 0.
	 */
	public static double[] parseProfile(String stringvalue,int[] order) {
		if (stringvalue.length() < 3) {
			throw new IllegalArgumentException("Provided String does not seem to be of correct format, too short: " + stringvalue);
		}
		double[] vals = null;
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
		if (nv.length < 3) {
			nv = values.split(" ");
		}
		try {
			vals = new double[ order.length ];
			for (int i = 0; i < order.length; i++) {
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
				vv = vv.replaceAll("\\(", "");
				vv = vv.replaceAll("\\)", "");
				vals[order[i]] = java.lang.Double.valueOf(vv);
			}
			return vals;
		} catch (Exception e) {
		}
		return vals;
	}
	/**
	 * After an exact x and y match, both ZArrays must be null, or both present and equal under
	 * ZArray.equals.
	 */
	public boolean equals(Object o) {
		if(!(o instanceof GeoPointProfile)) {
			return false;
		}
		GeoPointProfile p = (GeoPointProfile)o;
		if(p.x==this.x && p.y==this.y) {
			if(p.getZArray(0,0) == null && this.zarray!=null)return false;
			if(p.zarray != null && this.zarray==null)return false;
			if(this.zarray != null && !this.zarray.equals(p.zarray))return false;
			return true;
		}
		return false;
	}
	/**
	 * Uses Double.compare on x, then y. A profile with a ZArray sorts before one without, and
	 * unequal ZArrays are ordered by their toString text.
	 */
	public int compareTo(Object o) throws ClassCastException {
		if(!(o instanceof GeoPointProfile)) throw new ClassCastException("Object must be of type 'GeoPointProfile'");
		GeoPointProfile p = (GeoPointProfile) o;
		if(this.x != p.x) return java.lang.Double.compare(this.x, p.x);
		if(this.y != p.y) return java.lang.Double.compare(this.y, p.y);
		if(p.getZArray(0,0) == null && this.zarray!=null)return -1;
		if(p.zarray != null && this.zarray==null)return 1;
		if(this.zarray != null && !this.zarray.equals(p.zarray))return this.zarray.toString().compareTo(p.zarray.toString());
			
		return 0;
	}	
	/**
	 * Delegates to GeoPoint3D.inRange, then repeats its z check. With z left at NaN as the
	 * constructors set it, the result is false unless z was set through setZ or setLocation.
	 */
	public boolean inRange(GeoPointProfile p, double radius) {		
		if(super.inRange(p,radius)) {
			if(((this.getZ()-radius)<(p.getZ())) && (this.getZ()+radius)>p.getZ()) {
				return true;
			}
			return false;
		}
		return false;
	}
}
