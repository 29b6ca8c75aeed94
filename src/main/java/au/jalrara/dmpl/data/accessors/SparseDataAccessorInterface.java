/*
 * Declares the operations of an accessor for sparse data: a track geometry, a variable's value for
 * one record, a geographic extent, and points for one record or for all records.
 */
package au.jalrara.dmpl.data.accessors;

import au.jalrara.data.DataException;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolyline;

public interface SparseDataAccessorInterface extends DataAccessor {
	
	public GeoPolyline getTrackGeometry();
	
	public Object getData(String variableName, int record) throws DataException;
	
	public GeoExtent getGeoExtent();
	
	public GeoPoint[] getPoints(int record);
	
	public GeoPoint[] getPoints();

}
