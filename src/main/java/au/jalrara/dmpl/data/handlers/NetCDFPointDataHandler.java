/*
 * Abstract base for point NetCDF handlers that passes most queries to a
 * NetCDFPointCoordinateDataHandler built in the constructor. These queries cover variables,
 * dimensions, global attributes, record count and the vector, scalar or composite type. init must
 * run before the passed-on queries return data. It initialises the superclass first, then the
 * coordinate handler with the variable accessor, and then takes over that handler's dataVariables
 * list. Most of the remaining SparseDataHandler methods here return null or false or do nothing.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;

public abstract class NetCDFPointDataHandler extends NetCDFDataHandler implements SparseDataHandler{
    
	/**
	 * Protected so subclasses can reach it; if it is null, init skips the coordinate setup.
	 */
	protected NetCDFCoordinateDataHandler coordDataHandler = null;
	
	public NetCDFPointDataHandler(DataAccessor dataAccessor){
		super(dataAccessor);		
		// variableAccessor is set here because init later passes it to the coordinate handler.
		this.variableAccessor = getVariableAccessor(dataAccessor);
		coordDataHandler = new NetCDFPointCoordinateDataHandler(dataAccessor);
	}
	
	@Override
	public void init() throws DataException {
	    try {
			super.init();
			if(coordDataHandler != null){
				coordDataHandler.init(this.variableAccessor);
				// After this line both handlers refer to the same variable list object.
				dataVariables = coordDataHandler.dataVariables;
			}
        }
        catch (Exception e) {
            // Reports IDLE to the accessor's busy listener before rethrowing, so a failed init
            // does not leave the listener in a busy state.
            dataAccessor.getBusyListener().busyStatus(new BusyEvent(this, BusyEvent.IDLE));
            throw new DataException(e);
        }
	}
	
    @Override
	public boolean isGeographic() {
		return coordDataHandler.isGeographic();
	}
     
    @Override
	public boolean isVector(String varName) {
    	return coordDataHandler.isVector(varName);
	}

    @Override
	public boolean isScalar(String varName) {
    	return coordDataHandler.isScalar(varName);
    }
  
    @Override
	public boolean isComposite(String varName) {
    	return coordDataHandler.isComposite(varName);
	}
   
	@Override
	public CoordinateDataHandler getCoordinateDataHandler(){
		return coordDataHandler;
	}
	
	@Override
	public int getNumberRecords() throws DataException {
		// For the point coordinate handler, this is the accessor's own record count.
		return coordDataHandler.getNumberRecords();
	}
	
	public DimensionInfo getDimension(String dimName) throws DataException {
		return coordDataHandler.getDimension(dimName);
	}
	
	public AttributeInfoList getGlobalAttributes() throws DataException {
		return coordDataHandler.getGlobalAttributes();
	}
	
	public DimensionInfoList getDimensions() throws DataException {
		
		return coordDataHandler.getDimensions();
	}
	
	/**
	 * Returns null; callers must be ready for no projected geometry.
	 */
	public Geometry getMapProjectedGeometry(String variableName,int record,PlotRegion plotRegion) throws DataException {
		return null;
	}	
	
	public Geometry getMapProjectedGeometry(){
		return null;
	}
	
	public MapProjection getProjection(){
	    return null;
	}

	public DataVariableList getSelectionDataVariables() {
		return coordDataHandler.getSelectionDataVariables();
	}
	
	public String[] getSelectionVariables() {
		return coordDataHandler.getSelectionVariables();
	}
	
	public double[] getTimes() throws DataException {
	    return null;
	}
	
	public DataVariable getVariable(String varName) {
		return coordDataHandler.getVariable(varName);
	}
	
	public DataVariable getVariableByDescName(String descName){
		return coordDataHandler.getVariableByDescName(descName);
	}
	
	public DataVariable getVariableByName(String varName) {
		return coordDataHandler.getVariableByName(varName);
	}
	
	public String[] getVariableDescNames() {
		return coordDataHandler.getVariableDescNames();
	}
	
	public String[] getVariableNames() {
		return coordDataHandler.getVariableNames();
	}
	
	public VerticalExtent getVerticalExtent(String var) {
	    return null;
	}
	
	public ZArray[][] getZArrays(String variableName,int record) throws DataException {
	    return null;
	}

	public boolean hasDataVariables() {
	    // Reports that data variables exist without checking the list.
	    return true;
	}

	public boolean hasMultipleDatasets() {
	    return false;

	}

	/**
	 * No-op, so time offset settings have no effect in this class.
	 */
	public void setOffsetInTime(boolean offsetInTime) {
	    
	}

	public void setTimeOffset(double timeOffset) {
	    
	}
	
	
    /**
     * Returns null; no track-point lookup is done here.
     */
    public int[] findTrackPoint(LatLong ll, double tol, int record){
    	return null;
    }
    
	public GeoPolyline getTrackGeometry(int record){
    	return null;
	}

	public Object getData(String var, int record) throws DataException {
    	return null;
	}
    
	public GeoExtent getGeoExtent() {
	    return null;
	}
	
	public GeoPoint[] getPoints(int record){
	    return null;
	}
	
	public GeoPoint[] getPoints(){
	    return null;
	}

}
