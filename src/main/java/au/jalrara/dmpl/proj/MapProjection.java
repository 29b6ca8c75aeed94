package au.jalrara.dmpl.proj;

import au.jalrara.app.Constants;
import au.jalrara.app.text.StringSupport;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Hashtable;

/**
 * Base for projections. In the single-point methods, GeoPoint x carries longitude or easting and y
 * carries latitude or northing.
 */
public abstract class MapProjection
	implements Serializable, Constants {
	
	public static final double WEST_LIMIT = 180.0;
	public static final double EAST_LIMIT = -180.0;
	public static final double NORTH_LIMIT = 90.0;
	public static final double SOUTH_LIMIT = -90.0;
	
	/** false easting/northing */
	protected EastNorth fcoords;
	
	/** reference ellipsoid */
	protected Ellipsoid ellip;

	// temp storage
	private double[] convLat = new double[1];
	/**
	 * Scratch arrays reused by every single-point forward and inverse call on this instance; each
	 * call overwrites slot 0.
	 */
	private double[] convLon = new double[1];
	private double convX[] = new double[1];
	private double convY[] = new double[1];
	
	private GeoExtent validExtent = new GeoExtent(-180.0, -90.0, 360.0, 180.0); 
	
	protected MapProjection() {
		// Runs before any subclass constructor body, so ellip is already wgs84 when subclasses
		// compute their constants.
		init();
	}
	
	public void init() {
		fcoords = new EastNorth(0.0,0.0);
		// Assigns the field directly rather than through setEllipsoid, so subclass overrides that
		// recompute constants are not triggered before their own fields are set.
		ellip = Ellipsoids.find("wgs84");
	}
	
	/**
	 * Get the Ellipsoid for this projection.
	 * @return ellipsoid object
	 */
	public Ellipsoid getEllipsoid() {return ellip;}
	/**
	 * Set the Ellipsoid for this projection.
	 * @param el ellipsoid object
	 */
	public void setEllipsoid(Ellipsoid el) {ellip = el;}
	
	/**
	 * Get the coordinate shift for this projection.
	 * @return coordinate shift values in easting/northing format
	 */
	public EastNorth getFalseCoords() {return fcoords;}
	/**
	 * Set the coordinate shift for this projection.
	 * @param en coordinate shift values in easting/northing format
	 */
	public void setFalseCoords(EastNorth en) {fcoords = en;}
	
  /**
   * Reproject (forward) a single Longitude/Latitude point to an
   * Easting/Northing point.
   *
   * @param ll the Geographic coordinate information.
   * @param en target in suitable projection which describes an easting/northing.
   */
	public void forward(GeoPoint ll, GeoPoint en) {
		convLat[0] = ll.getY();
		convLon[0] = ll.getX();
		forward(convLon, convLat, 1, convX, convY);
		// The input is read before en is written, so the same GeoPoint may be passed as both
		// arguments.
		en.setLocation(convX[0], convY[0]);
	}

  /**
   * Reproject (inverse) a single Easting/Northing point to a
   * Longitude/Latitude point.
   *
   * @param en source in suitable projection which describes an easting/northing.
   * @param ll target for the Geographic coordinate information.
   */
	public void inverse(GeoPoint en, GeoPoint ll) {
		convX[0] = en.getX();
		convY[0] = en.getY();
		inverse(convX, convY, 1, convLon, convLat);
		ll.setLocation(convLon[0], convLat[0]);
	}

	/**
	 * Get a valid limit of the areas of the map projection, expressed
	 * in coordinates of this object (geographic).
	 */
	public GeoExtent getValidExtent() {
		return validExtent;
	}
	
	/**
	 * Set a valid limit of the areas of the map projection, expressed
	 * in coordinates of this object (geographic).
	 */
	public void setValidExtent(GeoExtent valid) {
		validExtent = valid;
	}

  /**
   * Reproject (forward) a list of Longitude/Latitude pair to a list
   * of Easting/Northing pairs.
   * @param lons longitude vector
   * @param lats latitude vector
   * @param npts number of points to transform
   * @param startsource start index at source
   * @param easts easting vector
   * @param norths northing vector 
	 */
	public abstract void forward(double[] lons, double[] lats, int npts, int startsource, double[] easts, double[] norths);

  /**
   * Reproject (inverse) a list of Easting/Northing pair to a list
   * of Longitude/Latitude pairs.  The transformation uses only
   * single-valued coordinates, and not Coordinate objects.
   * @param easts easting vector
   * @param norths northing vector 
   * @param npts number of points to transform
   * @param startsource start index at source
   * @param lons longitude vector
   * @param lats latitude vector
  */
	public abstract void inverse(double[] easts, double[] norths, int npts, int startsource, double[] lons, double[] lats);

  /**
   * Reproject (forward) a list of Longitude/Latitude pair to a list
   * of Easting/Northing pairs.  The transformation uses only
   * single-valued coordinates, and not Coordinate objects.
   * @param lons longitude vector
   * @param lats latitude vector
   * @param npts number of points to transform
   * @param startsource start index at source
   * @param startTarget offset to easting/northing
   * @param easts easting vector
   * @param norths northing vector 
	 */
	public abstract void forward(double[] lons, double[] lats, int npts, int startsource, int startTarget, double[] easts, double[] norths);

  /**
   * Reproject (inverse) a list of Easting/Northing pair to a list
   * of Longitude/Latitude pairs.  The transformation uses only
   * single-valued coordinates, and not Coordinate objects.
   * @param easts easting vector
   * @param norths northing vector 
   * @param npts number of points to transform
   * @param startsource start index at source
   * @param startTarget offset to longitude/latitude
   * @param lons longitude vector
   * @param lats latitude vector
  */
	public abstract void inverse(double[] easts, double[] norths, int npts, int startsource, int startTarget, double[] lons, double[] lats);

	/**
	 * Reproject (forward) a list of Longitude/Latitude pair to a list
	 * of Easting/Northing pairs.  The transformation uses only
	 * single-valued coordinates, and not Coordinate objects.
	 * @param lons longitude vector
	 * @param lats latitude vector
	 * @param npts number of points to transform
	 * @param easts easting vector
	 * @param norths northing vector 
	*/
  public abstract void forward(double[] lons, double[] lats, int npts, double[] easts, double[] norths);

	/**
	 * Reproject (inverse) a list of Easting/Northing pair to a list
	 * of Longitude/Latitude pairs.  The transformation uses only
	 * single-valued coordinates, and not Coordinate objects.
   * @param easts easting vector
   * @param norths northing vector 
   * @param npts number of points to transform
   * @param lons longitude vector
   * @param lats latitude vector
	*/
  public abstract void inverse(double[] easts, double[] norths, int npts, double[] lons, double[] lats);

  /**
   * put longitude into valid range (-180 -> 180)
   * @param ll longitude value in degrees
   * @return normalized longitude value in degrees
   */
	public static double adjustLongitude(double ll) {
		while (ll < -180.0) ll += 360.0;
		while (ll > 180.0) ll -= 360.0;
		// Values exactly at -180 or 180 are kept. For example, 540 becomes 180 and -190 becomes
		// 170.
		return ll;
	} 

  /**
   * Parse a Projection from the standard map projection string format.
   * @param projStr proj string to decode
   * @see #toString
   * @return MapProjector object
   * @exception ParseException
   */
	public static final MapProjection getProjection(String projStr) throws ParseException {
    return MapProjectionFactory.getInstance().parseProjection(projStr);
  }

  /**
   * Worker function for MapProjectionFactory 
   */
	protected static final MapProjection doParseProjection(String projStr) throws ParseException {
		// Names are matched case-insensitively. A missing proj tag or an unknown name raises
		// ParseException, so null is never returned.
		MapProjection mapProj = null;
		// 'geographic' is accepted only as the whole string, as an alias for proj=latlon.
		if ("geographic".equals(projStr)) projStr = "proj=latlon";
		ProjHashtable ht = decode(projStr);
		if (!ht.containsKey("proj")) throw new ParseException("No projection specified.", 0);
		String proj = ht.getString("proj");
		if (proj.equalsIgnoreCase("latlon")) {
			mapProj = new Geographic();
		} else if (proj.equalsIgnoreCase("amg")) {
			mapProj = new AMG(ht.getInt("zone"));
		} else if (proj.equalsIgnoreCase("mga")) {
			mapProj = new MGA(ht.getInt("zone"));
		} else if (proj.equalsIgnoreCase("utm")) {
			// Only the presence of south matters; its value is ignored.
			boolean isSouth = ht.containsKey("south");
			mapProj = new UTM(ht.getInt("zone"), isSouth);
		} else if (proj.equalsIgnoreCase("tcc")) {
			mapProj = new TransMerc(ht.getDouble("lon_0"), ht.getDouble("k_0"));
		} else if (proj.equalsIgnoreCase("lcc")) {
			// Without lat_2, lat_0 and lat_1 are passed as the two standard parallels. With lat_2,
			// a present lat_0 fixes the origin and an absent one lets it be computed.
			if (!ht.containsKey("lat_2")) {
				mapProj = new LambertConformal(ht.getDouble("lon_0"), ht.getDouble("lat_0"), ht.getDouble("lat_1"));
			} else if (ht.containsKey("lat_0")) {
				mapProj = new LambertConformal(ht.getDouble("lon_0"), 
                                       ht.getDouble("lat_0"), 
                                       ht.getDouble("lat_1"), 
                                       ht.getDouble("lat_2"));
			} else {
				mapProj = new LambertConformal(ht.getDouble("lon_0"), ht.getDouble("lat_1"), ht.getDouble("lat_2"));
			}
		} else if (proj.equalsIgnoreCase("alb") || proj.equalsIgnoreCase("aea")) {
			// aea is an alias of alb; the constructor chosen depends on which of lat_0 and lat_2
			// are present.
			if (!ht.containsKey("lat_0")) {
				mapProj = new AlbersEqualAreaConic(ht.getDouble("lon_0"), ht.getDouble("lat_1"), ht.getDouble("lat_2"));
			} else if (!ht.containsKey("lat_2")) {
				mapProj = new AlbersEqualAreaConic(ht.getDouble("lon_0"), ht.getDouble("lat_0"), ht.getDouble("lat_1"));
			} else {
				mapProj = new AlbersEqualAreaConic(ht.getDouble("lon_0"), ht.getDouble("lat_0"), ht.getDouble("lat_1"), ht.getDouble("lat_2"));
			}
		} else if (proj.equalsIgnoreCase("serov")) {
			mapProj = new Serov();
		} else if (proj.equalsIgnoreCase("merc")) {
		  mapProj = new Mercator(ht.getDouble("lon_0")); 
		} else if (proj.equalsIgnoreCase("stere")) {
			if (ht.containsKey("k_0")) 
				mapProj = new Stereographic(
					ht.getDouble("lon_0"), 
					ht.getDouble("lat_0"),
					ht.getDouble("k_0"));
			else
				mapProj = new Stereographic(
					ht.getDouble("lon_0"), 
					ht.getDouble("lat_0"));
		} else {
			throw new ParseException("The projection <"+proj+"> is not supported", 0);
		}
		if (mapProj != null) {
			Ellipsoid e = null;
			// A named ellipsoid must be known. Otherwise, a together with one of b, rf or es
			// builds an ellipsoid from the whole string. Setting it before the false coordinates
			// lets projections such as LambertConformal recompute their constants.
			if (ht.containsKey("ellps")) {
				String estr = ht.getString("ellps");
				e = Ellipsoids.find(estr);
				if (e == null) throw new ParseException("'"+estr+"' ellipsoid is unknown", 0);
			} else if (ht.containsKey("a") && (ht.containsKey("b") || ht.containsKey("rf") || ht.containsKey("es"))) {
				e = new Ellipsoid("unknown", projStr);
			}
			if (e != null) mapProj.setEllipsoid(e); 
			// x_0 and y_0 write into the existing false-coordinate object rather than replacing
			// it.
			if (ht.containsKey("x_0")) mapProj.fcoords.x = ht.getDouble("x_0");
			if (ht.containsKey("y_0")) mapProj.fcoords.y = ht.getDouble("y_0");
		}
		return mapProj;
	}


	/**
	 * Null gives an empty table. The string is split into tokens on ':', ',', space, tab, CR or
	 * LF, and each token splits on '=' or '|' into key and value.
	 */
	protected static final ProjHashtable decode(String str) 
    throws ParseException {
		ProjHashtable ht = new ProjHashtable();
		if( str==null ) return ht;
		String[] args = StringSupport.split(str, ":, \t\r\n", 20);
		if (args != null) {
			for (int i=0;i<args.length;i++) {
				String[] values = StringSupport.split(args[i], "=|", 2);
				// A bare token such as south is stored with itself as value, so containsKey finds
				// it. Repeated keys keep the last value.
				if (values.length == 2)
					ht.put(values[0], values[1]);
				else if (values.length == 1)
					ht.put(values[0], values[0]);
				else 
					throw new ParseException("Projection information incorrectly formatted.", 0);
			}
		}
		return ht;
	}

	/**
	 * Simple hashtable extension to handle projection data elements.
	 */
	protected static class ProjHashtable extends Hashtable {
		/**
		 * Missing tags raise ParseException naming the tag, and numeric parse errors are rethrown
		 * as ParseException. getInt rejects values with a decimal point.
		 */
		public String getString(String v) throws ParseException {
			if (!containsKey(v)) throw new ParseException("Projection tag "+v+" is unknown.", 0);
			return get(v).toString();
		}
		public double getDouble(String v) throws ParseException {
			try {
				return new Double(getString(v)).doubleValue();
			} catch (NumberFormatException ex) {
				throw new ParseException(ex.getMessage(), 0);
			}
		}
		public int getInt(String v) throws ParseException {
			try {
				return new Integer(getString(v)).intValue();
			} catch (NumberFormatException ex) {
				throw new ParseException(ex.getMessage(), 0);
			}
		}
	}
}
