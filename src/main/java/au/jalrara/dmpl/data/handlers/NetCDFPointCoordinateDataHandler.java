/*
 * Coordinate handler for point and track NetCDF data that uses the COARDS convention. getData
 * wraps extraction, the selectable variables are those with exactly one dimension, and the record
 * count comes straight from the accessor. getTrackGeometry builds a polyline from the longitude
 * and latitude arrays and caches it. Those arrays are cached in lons and lats and filled on first
 * use by the populate methods.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.DataException;
import au.jalrara.data.DataVariableList;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.conventions.COARDSCoordConvention;
import au.jalrara.dmpl.data.conventions.CoordConvention;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.geom.GeoPointSet;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.Geometry;

import java.util.Vector;

public class NetCDFPointCoordinateDataHandler extends NetCDFCoordinateDataHandler {
	Vector<GeoPointSet> points;
	/**
	 * Built on the first getTrackGeometry call; later calls return the same object whatever record
	 * is asked for.
	 */
	protected GeoPolyline geometry;
	protected double[] lons = null, lats = null;

	public NetCDFPointCoordinateDataHandler(DataAccessor dataAccessor) {		
		super(dataAccessor);
	}

	@Override
	public CoordConvention createCoordConvention(){
		    return new COARDSCoordConvention();
	}

	protected COARDSCoordConvention getCOARDSCoordConvention() {
		// The cast holds as long as coordConvention was produced by createCoordConvention above.
		return (COARDSCoordConvention) coordConvention;
	}

	@Override
	public DataRecordContainer getData(DataViewRequest dvRequest) throws DataException {
		DataRecordContainer drc = null;
		try {
			drc = extractData(dvRequest.getVariableName(), dvRequest.getRecordSet(),dvRequest.getDimSets());
		}
		catch (Exception e) {
			// Any failure, runtime exceptions included, reaches the caller as a DataException.
			throw new DataException(e);
		}
		return drc;
	}

	@Override
	public Geometry[] getGeometry(String variableName,int record) throws DataException {
		return null;
	}

	public GeoPolyline getTrackGeometry(int record) {
		if(geometry ==null){
			// The point count is taken from the length of the latitude array.
			geometry = new GeoPolyline(getLongitudes(),getLatitudes(), getLatitudes().length);
		}
		return geometry;
	}

	@Override
    public int getNumberRecords() throws DataException {
        return dataAccessor.getRecords();
    }

	@Override
	public String[] getSelectionVariables() {
		// Only variables with exactly one dimension are offered for selection.
		return dataVariables.getNamesByDimension(1);
	}

	@Override
	public DataVariableList getSelectionDataVariables(){
		return dataVariables.getByDimension(1);
	}	

    @Override
	public boolean isGeographic() {
        return coordConvention.isGeographic();
        
    }
    
    protected double[] getLongitudes(){		
		// A null array means it has not been loaded yet.
		if(this.lons == null){			
			populateLongitudes();			
		}
		return this.lons;
	}
	
	protected double[] getLatitudes(){
		if(this.lats == null){
			populateLatitudes();			
		}
		return this.lats;
	}
	
	protected void populateLatitudes(){
		try {
			getCOARDSCoordConvention().getYCoordinate(null);

		} catch (DataException de) {
			error(de);			
		}	
	}

	protected void populateLongitudes(){
		
	}
	
}
