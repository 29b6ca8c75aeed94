package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.DataException;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.proj.LatLong;

/**
 * Adds to DataHandler the queries that sparse point or track data needs: nearest track point to a
 * position within a tolerance, track geometry, data and points per record, and the overall extent.
 */
public interface SparseDataHandler extends DataHandler {

	public int[] findTrackPoint(LatLong ll, double tol, int record);

	public GeoPolyline getTrackGeometry(int record);
	
	public Object getData(String varName, int record) throws DataException;
	
	public GeoExtent getGeoExtent();

	public GeoPoint[] getPoints(int record);

	public GeoPoint[] getPoints();
}
