/*
 * Point-column handler for mooring column files whose info convention starts with
 * "cmr/columnfile/mooring". It pairs the inherited latitude and longitude arrays index by index
 * into GeoPoints and builds an extent from the same arrays.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.dmpl.data.accessors.ColumnFileAccessor;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;

public class MooringDataHandler extends PointColumnDataHandler {
    
	private boolean timeValuesSet = false;
	
	public MooringDataHandler(DataAccessor dataAccessor) {
		super(dataAccessor);
	}
	
	@Override
	public GeoPoint[] getPoints() {
		// Each call refreshes the inherited latitudes, longitudes and points fields and builds a
		// new array; the point count comes from longitudes, so latitudes must have at least as
		// many entries.
		latitudes = getLatitudes();
		longitudes = getLongitudes();
		int nPoints = longitudes.length;
		points = new GeoPoint[nPoints];
		for (int i=0; i<nPoints; i++) {
			// GeoPoint takes longitude first, then latitude.
			GeoPoint gp = new GeoPoint(longitudes[i], latitudes[i]);
			points[i] = gp;
		}
		return points;
	}
	
	@Override
	public GeoPoint getPoint(String varName) {
		double latitude = getLatitude(varName);
		double longitude = getLongitude(varName);
		return new GeoPoint(longitude, latitude);
	}
	
	public GeoExtent getGeogExtent() {
		return new GeoExtent(getLongitudes(), getLatitudes(), getLatitudes().length);
	}	
		
	/**
	 * The cast throws ClassCastException for any accessor that is not a ColumnFileAccessor. The
	 * convention is trimmed and lowercased before the prefix test, so " CMR/ColumnFile/Mooring "
	 * is accepted.
	 */
	public static boolean isValidType(DataAccessor dataAccessor) {
		boolean isValid = false;
		ColumnFileAccessor da = (ColumnFileAccessor)dataAccessor;
		String convention = da.getValue("info", "convention");
		if (convention != null && convention.trim().toLowerCase().startsWith("cmr/columnfile/mooring"))
			isValid = true;		
		return isValid;
	}	   
	 	
}
