package au.jalrara.dmpl.data.containers;

import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.proj.LatLong;

import java.io.Serializable;

/**
 * The <code>UnderwayData</code> class holds time series values associated with some geometry. UnderwayData is designed for
 * 1-to-1 correspondence between points in geometry and times in the time series.
 */
public class UnderwayData implements Serializable {

	/**
	 * Holds the name of the variable.
	 */
	protected transient String variable;

	/**
	 * Holds an array of times uniquely matched to an associated geometry.
	 */
	protected transient double[] times;

	/**
	 * Holds geometry over a series of times in which underway data is collected.
	 */
	protected transient Geometry geometry;

	/**
	 * Holds locations uniquely matched to an associated set of times.
	 */
	protected transient GeoPoint[] points;

	/**
	 * Holds data values uniquely matched to an associated geometry.
	 */
	protected transient double[] variableData;

	/** constructor */
	public UnderwayData() {
	}

	/**
	 * Creates an (underway) data set for a sequence of array of times.
	 * 
	 * @param varname
	 *          name of variable (or dimension) being represented as underway data
	 * @param geometry
	 *          geometry over which times are distributed
	 * @param variableData
	 *          values representing magnitudes of variable (or dimension) represented as underway data
	 * @param times
	 *          sequence of times uniquely matched to geometry and values
	 */
	public UnderwayData(String varname, Geometry geometry, double[] variableData, double[] times) {
		// Every field is transient, so serialization carries none of them and a deserialized
		// instance has them all null. This form sets geometry and leaves points null.
		this();
		this.variable = varname;
		this.geometry = geometry;
		this.variableData = variableData;
		this.times = times;
	}

	/**
	 * Creates an (underway) data set for a sequence of array of times.
	 * 
	 * @param varname
	 *          name of variable (or dimension) being represented as underway data
	 * @param points
	 *          geometry over which times are distributed
	 * @param variableData
	 *          values representing magnitudes of variable (or dimension) represented as underway data
	 * @param times
	 *          sequence of times uniquely matched to geometry and values
	 */
	public UnderwayData(String varname, GeoPoint[] points, double[] variableData, double[] times) {
		// This form sets points and leaves geometry null.
		this();
		this.variable = varname;
		this.points = points;
		this.variableData = variableData;
		this.times = times;
	}

	/**
	 * Returns the name of the variable for this underway data.
	 * 
	 * @return name of variable being represented as underway data
	 */
	public String getVariable() {
		return variable;
	}

	/**
	 * Returns the geometry associated with this published data.
	 * 
	 * @return geometry over which times are distributed
	 */
	public Geometry getGeometry() {
		return geometry;
	}

	/**
	 * Returns the geo-points associated with this published data.
	 * 
	 * @return geo-points over which times are distributed.
	 */
	public GeoPoint[] getPoints() {
		return points;
	}

	/**
	 * Returns the data for this published data.
	 * 
	 * @return values representing magnitudes of variable (or dimension) represented as underway data
	 */
	public double[] getData() {
		return variableData;
	}

	/**
	 * Returns the times associated with this published data.
	 * 
	 * @return sequence of times uniquely matched to geometry and values
	 */
	public double[] getTimes() {
		return times;
	}

	/**
	 * Returns the time extent of the supplied data.
	 * 
	 * @param upd
	 *          underway data
	 * @return a 2 element array containing start and end time
	 */
	public final static double[] getTimeExtent(UnderwayData upd) {
		// With no times, the result is {Double.MAX_VALUE, -Double.MAX_VALUE}, with lower above
		// upper. NaN times are skipped, since every comparison with NaN is false.
		double lower = Double.MAX_VALUE;
		double upper = -Double.MAX_VALUE;
		double[] t = upd.times;
		for (int i = 0; i < t.length; i++) {
			if (t[i] < lower)
				lower = t[i];
			if (t[i] > upper)
				upper = t[i];
		}
		return new double[] { lower, upper };
	}

	/**
	 * The geometry must be a GeoPolyline. Distance is planar in longitude and latitude and is
	 * compared squared against tol squared, so tol 0.1 requires a squared distance under 0.01.
	 * Returns -1 when no point is strictly within tol. Ties keep the earliest index.
	 */
	public static int findTrackPoint(UnderwayData ud, LatLong p, double tol) {
		int ti = -1;
		if (ud != null) {
			// Locks on the instance, so this scan excludes other code synchronized on the same
			// object.
			synchronized (ud) {
				double lon = p.getLongitude();
				double lat = p.getLatitude();
				double d, dx, dy;
				double lastDist = tol;
				lastDist *= lastDist;
				GeoPolyline pl = (GeoPolyline) ud.getGeometry();
				for (int i = 0; i < pl.npoints; i++) {
					dx = (pl.xpoints[i] - lon);
					dy = (pl.ypoints[i] - lat);
					d = dx * dx + dy * dy;
					if (d < lastDist) {
						lastDist = d;
						ti = i;
					}
				}
				return ti;
			}
		}
		return ti;
	}

	/**
	 * Returns the index of the time nearest to the given time, strictly within tol, or -1. For
	 * example, times 0, 10 and 20 with time 12 and tol 5 give 1. Ties keep the earliest index.
	 */
	public static int findTrackPoint(UnderwayData ud, double time, double tol) {
		int ti = -1;
		if (ud != null) {
			synchronized (ud) {
				double lastDiff = tol;
				double[] t = ud.times;
				for (int i = 0; i < t.length; i++) {
					double d = Math.abs(t[i] - time);
					if (d < lastDiff) {
						lastDiff = d;
						ti = i;
					}
				}
				return ti;
			}
		}
		return ti;
	}
}
