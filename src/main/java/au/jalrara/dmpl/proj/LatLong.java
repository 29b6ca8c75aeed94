package au.jalrara.dmpl.proj;

import au.jalrara.app.math.MoreMath;
import au.jalrara.app.text.StringSupport;
import au.jalrara.dmpl.geom.GeoPoint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * This class provides a useful means of reasoning with latitude and
 * longitude parameters.
 */
public class LatLong extends GeoPoint implements Serializable {
	DecimalFormat df = new DecimalFormat("0.000000");
	
	/**
	 * Construct a latitude/longitude object at the origin.
	 */
	public LatLong() {}
	
	/**
	 * Constructor
	 * @param lon longitude value in decimal degrees
	 * @param lat latitideu value in decimal degrees
	 */
	public LatLong(double lon, double lat) {
		super(lon, lat);
	}
	
  /**
   * Constructor
   * @param p GeoPoint
   */
  public LatLong(GeoPoint p) {
    super(p.getX(), p.getY());
  }
  
	/**
	 * Constructor
   * @param s latitude longitude pair in representation DD°MM.mmm[N|S] DDD°MM.mmm[E|W]
	 * @exception ParseException
	 */
	public LatLong(String s) throws ParseException {
		// Latitude comes first, then longitude; each setter keeps the other coordinate as it
		// currently is.
		String ss[] = StringSupport.split(s, 2);
		if (ss!=null) {
			if (ss.length == 2) {
				setLatString(ss[0]);
				setLongString(ss[1]);
			} else {
				throw new ParseException("Expected paired latitude/longitude.", 0);
			}
		} else {
			throw new ParseException("Expected paired latitude/longitude, too many.", 0);
		}
	}
	
  /**
   * get latitude
   * @return latitude value in decimal degrees
   */
	public double getLatitude() {return y;}
	
  /**
   * Set latitude
   * @param l latitude value in decimal degrees
   */
	public void setLatitude(double l) {setLocation(getLongitude(), l);}
	
	/**
	 * Set latitude with radian value.
	 * @param l latitude in radians
	 */
	public void setLatitudeAsRadians(double l) {setLocation(getLongitude(), l*180.0/Math.PI);}
	
	/**
	 * Get latitude as radian value.
	 * @return latitude in radians
	 */
	public double getLatitudeAsRadians() {return y*Math.PI/180.0;}    
	
	/**
	 * Get longitude.
	 * @return longitude value in degrees
	 */
	public double getLongitude() {return x;}
	
	/**
	 * Set longitude.
	 * @param l longitude value in degrees
	 */
	public void setLongitude(double l) {setLocation(l, getLatitude());}

	/**
	 * Set longitude with radian value.
	 * @param l longitude in radians
	 */
	public void setLongitudeAsRadians(double l) {setLocation(l*180.0/Math.PI, getLatitude());}
	
	/**
	 * Get longitude as radian value.
	 * @return longitude in radians
	 */
	public double getLongitudeAsRadians() {return x*Math.PI/180.0;}
		
	/**
	 * Returns string in representation DD°MM.mmm[N|S] DDD°MM.mmm[E|W]
	 */
	public String toString() {
		return getLatString() + ' ' + getLongString();
	}
	
	/**
	 * Get a string value of the latitude in degrees and minutes.
	 * @return format DD°MM.mmm[N|S]
	 */
	public String getLatString() {
		// Adding 450 (90 plus 360) keeps the modulo argument positive. For example, -33.5 gives
		// 416.5, mod 180 is 56.5, less 90 is -33.5.
		double value = (y == 90.0) ? 90.0 : MoreMath.mod(y + 450.0, 180.0) - 90.0;
		char ns_sign = value < 0.0 ? 'S':'N';
		double deg = Math.abs(value);
		int i_deg = (int)Math.floor(deg);
		double min = (deg - i_deg)*60.0;
		int i_min = (int)Math.floor(min);
		// Thousandths of a minute, rounded. A rounding up to 1000 carries: 59.9996' gives 1000, so
		// minutes roll to 60, then to 0 with one more degree.
		int i_fsec = (int)((min - i_min)*1000.0 + 0.5);
		if (i_fsec >= 1000) {
			i_fsec = 0;
			if (++i_min >= 60) {
				i_min = 0;
				i_deg++;
			}
		}
		return new String(lzeros(Integer.toString(i_deg), 2)+'\u00b0'+
			lzeros(Integer.toString(i_min), 2)+'.'+
			lzeros(Integer.toString(i_fsec), 3)+ns_sign);
	}
	
	/**
	 * Set the latitude from a string value in degrees and minutes.
	 * This is the inverse of getLatString();
	 * @see #getLatString
	 * @param s latitude string (format: DD°MM.mmm[N|S])
	 * @exception ParseException
	 */
	public void setLatString(String s) throws ParseException {
		try {
			double direction = 1.0;
			// N means positive and S negative; with neither letter the value is positive and the
			// whole string is parsed.
			int idx = s.indexOf("N");	
			if (idx < 0) {
				idx = s.indexOf("S");
				direction = idx < 0 ? 1:-1;
			}
			String ns = idx < 0 ? s : s.substring(0, idx);
			// '.' is a separator, so a third field is fractional minutes, and plain decimal
			// degrees such as 33.5 read as 33 degrees 5 minutes. For example, 33°30.500S gives 33
			// + 30/60 + 500/1000/60 = 33.508333, then negated.
			String[] ss = StringSupport.split(ns, "°:,.", 10);
			double v = java.lang.Double.valueOf(ss[0]).doubleValue();
			if (ss.length > 1) {
				v += java.lang.Double.valueOf(ss[1]).doubleValue()/60.0;
				if (ss.length > 2) {
					// fractional minutes
					v += java.lang.Double.valueOf(ss[2]).doubleValue()/Math.pow(10.0, (double)ss[2].length())/60.0;
				}
			}
			setLocation(getLongitude(), v*direction);
		} catch (NumberFormatException e) {
			throw new ParseException(e.getMessage(), 0);
		}
	}
	
	/**
	 * Get a string value of the longitude in degrees and minutes.
	 * @return format DDD°MM.mmm[E|W]
	 */
	public String getLongString() {
		// normalize value
		double value = MoreMath.mod(x + 900.0, 360.0) - 180.0;
		// Adding 900 (180 plus 720) wraps x into -180..180; both 180 and -180 print as
		// 180°00.000W.
		char ew_sign = value < 0.0 ? 'W':'E';
		double deg = Math.abs(value);
		int i_deg = (int)Math.floor(deg);
		double min = (deg - i_deg)*60.0;
		int i_min = (int)Math.floor(min);
		int i_fsec = (int)((min - i_min)*1000.0 + 0.5);
		if (i_fsec >= 1000) {
			i_fsec = 0;
			if (++i_min >= 60) {
				i_min = 0;
				i_deg++;
			}
		}
		// Degrees are padded to three digits here, two for latitude.
		return new String(lzeros(Integer.toString(i_deg), 3)+'\u00b0'+
			lzeros(Integer.toString(i_min), 2)+'.'+
			lzeros(Integer.toString(i_fsec), 3)+ew_sign);
	}
	
	/**
	 * Set the longitude from a string value in degrees and minutes.
	 * This is the inverse of getLongString();
	 * @param s longitude string (format: DDD°MM.mmm[E|W])
	 * @exception ParseException
   * @see #getLongString
	 */
	public void setLongString(String s) throws ParseException {
		try {
			double direction = 1.0;
			// E means positive and W negative; parsing otherwise matches setLatString.
			int idx = s.indexOf("E");	
			if (idx < 0) {
				idx = s.indexOf("W");
				direction = idx < 0 ? 1:-1;
			}
			String ns = idx < 0 ? s : s.substring(0, idx);
			String[] ss = StringSupport.split(ns, "°:,.", 10);
			double v = java.lang.Double.valueOf(ss[0]).doubleValue();
			if (ss.length > 1) {
				v += java.lang.Double.valueOf(ss[1]).doubleValue()/60.0;
				if (ss.length > 2) {
					// fractional minutes
					v += java.lang.Double.valueOf(ss[2]).doubleValue()/Math.pow(10.0, (double)ss[2].length())/60.0;
				}
			}
			setLocation(v*direction, getLatitude());
		} catch (NumberFormatException e) {
			throw new ParseException(e.getMessage(), 0);
		}
	}

	/**
	 * Utility function to add leading zeros.
	 */
	private String lzeros(String s, int width) {
		// Strings already at or beyond width are returned unchanged.
		if (s.length() < width) {
			int n = width - s.length();
			for (int i=0;i<n;i++) s = '0'+s;
			return s;
		} else {
			return s;
		}
	}
	
	/**
	 * Only x then y are written. readObject reads them in the same order because Java evaluates
	 * the two readDouble arguments left to right.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeDouble(getX());
		out.writeDouble(getY());
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		setLocation(in.readDouble(), in.readDouble());
	}
	
}
