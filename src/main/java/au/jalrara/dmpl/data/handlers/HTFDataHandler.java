/*
 * Presents a track-file accessor (HTFFileAccessor) as a data handler for variable lookup,
 * selection lists, track geometry and points. init() must run before any lookup method, because it
 * builds the shared variable list dvl from the accessor's variable names and dvl stays null until
 * then. A non-static inner coordinate handler shares dvl and the accessor with the outer handler.
 * It packs extracted data into record containers for view requests and always reports geographic
 * coordinates. Geometry, extent, points and raw data come straight from the accessor.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.IndexSet;
import au.jalrara.dmpl.containers.DataContainer;
import au.jalrara.dmpl.containers.DataContainerAdaptor;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.HTFFileAccessor;
import au.jalrara.dmpl.data.containers.DataContainer1D;
import au.jalrara.dmpl.data.conventions.CoordConvention;
import au.jalrara.dmpl.data.conventions.GeoCoordinateConvention;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;

/**
 * Handles one or more track files.
 * 
 */

public class HTFDataHandler extends DataHandlerAdaptor implements
		SparseDataHandler
{

	/**
	 * Filled by init() with one DataVariable per accessor variable name, in the accessor's order;
	 * every name and description lookup below reads it, so they need init() first.
	 */
	DataVariableList dvl = null;

	/**
	 * Created only by the one-argument constructor; after the no-argument constructor this stays
	 * null and getCoordinateDataHandler returns null.
	 */
	HTFCoordinateHandler coordinateDataHAndler;
	
	public HTFDataHandler()
	{
		super();
	}

	public HTFDataHandler(DataAccessor dAccessor)
	{
		super(dAccessor);
		// The superclass has already stored the accessor when this check runs; rejecting other
		// accessor types here is what lets getHTFAccessor cast without a further check.
		if(!(dAccessor instanceof HTFFileAccessor))
		{
			throw new IllegalArgumentException("DataAccessor must be of instance HTFFileAccessor");
		}
		coordinateDataHAndler = new HTFCoordinateHandler((HTFFileAccessor)dAccessor);
	}

	/**
	 * @see au.jalrara.dmpl.data.handlers.DataHandler#getDimension(java.lang.String)
	 */
	public DimensionInfo getDimension(String dimName) throws DataException
	{
		return dataAccessor.getDimensions().getDimension(dimName);
	}

	/**
	 * @see au.jalrara.dmpl.data.handlers.DataHandler#getDimensions()
	 */
	public DimensionInfoList getDimensions() throws DataException
	{
		return dataAccessor.getDimensions();
	}

	/**
	 * @see au.jalrara.dmpl.data.handlers.DataHandler#getGlobalAttributes()
	 */
	public AttributeInfoList getGlobalAttributes() throws DataException
	{
		return dataAccessor.getGlobalAttributes();
	}
	
	/**
	 * The cast holds for handlers built with the checked constructor; an accessor set any other
	 * way must also be an HTFFileAccessor.
	 */
	protected HTFFileAccessor getHTFAccessor()
	{
		return (HTFFileAccessor)dataAccessor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see au.jalrara.dmpl.data.handlers.MapProjectedDataHandler#getMapProjectedGeometry(java.lang.String,
	 *      int, au.jalrara.dmpl.plot.primitives.PlotRegion)
	 */

	public Geometry getMapProjectedGeometry(String variableName, int record,
			PlotRegion plotRegion) throws DataException
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see au.jalrara.dmpl.data.handlers.MapProjectedDataHandler#getMapProjectedGeometry()
	 */

	public Geometry getMapProjectedGeometry()
	{
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see au.jalrara.dmpl.data.handlers.MapProjectedDataHandler#getProjection()
	 */

	public MapProjection getProjection()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see au.jalrara.dmpl.data.handlers.MapProjectedDataHandler#getSelectionDataVariables()
	 */

	public DataVariableList getSelectionDataVariables()
	{
		// Selection variables are dvl filtered on the coordinate_type and axis attribute names, so
		// this throws NullPointerException until init() has filled dvl.
		return dvl.filterByAttribute(new String[]{"coordinate_type" , "axis"}  , true);
	}
	
	public String[] getSelectionVariables()
	{
		return getSelectionDataVariables().extractNames();
	}
	
	public double[] getTimes() throws DataException
	{
		return null;
	}

	public CoordinateDataHandler getCoordinateDataHandler()
	{
		return coordinateDataHAndler;
	}
	
	public DataVariable getVariable(String varName)
	{
		// Name lookup comes first; only when it finds nothing is the same string tried as a
		// description, so a variable whose name equals another's description wins.
		DataVariable dv = getVariableByName(varName);
		if (dv == null)
			dv = getVariableByDescName(varName);
		return dv;
	}

	public DataVariable getVariableByDescName(String descName)
	{
		return dvl.getDataVariableByDescription(descName);
	}

	public DataVariable getVariableByName(String varName)
	{
		return dvl.getDataVariable(varName);
	}

	public String[] getVariableDescNames()
	{
		return dvl.extractDescriptions();
	}

	public String[] getVariableNames()
	{
		return dvl.extractNames();
	}

	public VerticalExtent getVerticalExtent(String var)
	{
		return null;
	}

	public ZArray[][] getZArrays(String variableName, int record)
			throws DataException
	{
		return null;
	}

	public boolean hasDataVariables()
	{
		// A null or empty name array gives false, and so does any exception from the accessor, so
		// this never throws.
		try {
			String[] vars = getHTFAccessor().getVariableNames();
			if(vars != null && vars.length > 0){
				return true;
			}
			else {
				return false;
			}
		}
		catch (Exception e) {
			return false;
		}
	}

	public boolean hasMultipleDatasets()
	{
		// Multiple datasets means more than one block in the accessor; zero or one block gives
		// false.
		if (getHTFAccessor().getNumberOfBlocks() > 1) {
			return true;
		}
		else {
			return false;
		}
	}

	public void init() throws DataException
	{
		// Repeated calls return at once, so the accessor and the superclass are initialised only
		// once per handler.
		if(initialised){
			return;
		}
		
		// The accessor is initialised before super.init() and before its variable names are read,
		// since the names come from the initialised accessor.
		dataAccessor.init();
		super.init();
		String[] dvlist = getHTFAccessor().getVariableNames();
		dvl = new DataVariableList();
		for ( int i = 0 ; i <  dvlist.length ; i++){
			dvl.add(getHTFAccessor().getVariableByName(dvlist[i]));
		}
		// The flag is set only after dvl is complete, so if any step above throws, a later call
		// starts the whole sequence again.
		initialised=true;
	}

	public void setOffsetInTime(boolean offsetInTime)
	{
	}

	public void setTimeOffset(double timeOffset)
	{
	}



	/**
	 * Non-static so it can read the outer handler's dvl and getHTFAccessor(); its name and
	 * description lookups and selection lists therefore match the outer handler's exactly.
	 */
	public class HTFCoordinateHandler extends CoordinateDataHandler 
	{


		protected HTFCoordinateHandler(HTFFileAccessor dAccessor)
		{
			super(dAccessor);
		}

		/**
		 * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#createCoordConvention()
		 */
		@Override public CoordConvention createCoordConvention()
		{
			return new GeoCoordinateConvention();
		}

		/**
		 * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#createDataVariable(java.lang.String)
		 */
		@Override protected DataVariable createDataVariable(String name)
		{
			return dataAccessor.createVariable(name);
		}

		/**
		 * Dimension lengths come from the request's dim sets, for example sets of length 10 and 3
		 * give {10, 3}, or stay null when there are none. A one-component container of that shape
		 * and the variable's type is wrapped in a record container sized by getNumberRecords(),
		 * and then its content is replaced with the accessor's extraction.
		 */
		public DataRecordContainer getData(DataViewRequest dvRequest)
				throws DataException
		{
			
			DataVariable dv = getVariable(dvRequest.getVariableName());
			DataContainer[] dcs = new DataContainer[1];
			int[] dimLengths = null;
			
			if(dvRequest.getDimSets() != null && dvRequest.getDimSets().length > 0){
				dimLengths = new int[dvRequest.getDimSets().length];
				for(int i=0; i < dvRequest.getDimSets().length ; i++){
					dimLengths[i] = dvRequest.getDimSets()[i].length();
				}
			}
			
			dcs[0] = DataContainerAdaptor.create(dimLengths,dv.getDataType(), 1);
			DataRecordContainer drc = new DataRecordContainer(new double[]{getNumberRecords()} , dcs , null );
			DataContainer1D d1d = getHTFAccessor().extractData(dv, dvRequest.getDimSets());
			// The component made by DataContainerAdaptor.create is dropped and the accessor's
			// extracted container takes its place, so component 0 holds the file's values rather
			// than an empty placeholder.
			drc.getDataContainer(0).removeComponent(0);
			drc.getDataContainer(0).addComponent(d1d);
			return drc;
		}

		public DataVariable getVariableByDescName(String descName)
		{
			return dvl.getDataVariableByDescription(descName);
		}

		public DataVariable getVariableByName(String varName)
		{
			return dvl.getDataVariable(varName);
		}

		/**
		 * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#getGeometry(java.lang.String, int)
		 */
		@Override
		public Geometry[] getGeometry(String variableName, int record)
				throws DataException
		{
			// The accessor holds one geometry for the file, which is wrapped in a one-element
			// array.
			return new Geometry[]{getHTFAccessor().getGeometry()};
		}

		/**
		 * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#getNumberRecords()
		 */
		@Override
		public int getNumberRecords() throws DataException
		{
			// The record count is the accessor's current record count, which also sizes the
			// container built in getData.
			return getHTFAccessor().getCurrentRecords();
		}

		/**
		 * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#getProjection()
		 */
		@Override
		public MapProjection getProjection()
		{
			return null;
		}

		/**
		 * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#getSelectionDataVariables()
		 */
		@Override
		public DataVariableList getSelectionDataVariables()
		{
			// Delegates to the outer handler so both handlers give the same selection list from
			// the same dvl.
			return HTFDataHandler.this.getSelectionDataVariables();
		}

		/**
		 * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#getSelectionVariables()
		 */
		@Override
		public String[] getSelectionVariables()
		{
			return HTFDataHandler.this.getSelectionVariables();
		}

		/**
		 * @throws DataException 
		 * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#getTimes(DataVariable, IndexSet)
		 */
		@Override
		public double[] getTimes(DataVariable var, IndexSet recordSet) throws DataException
		{
			return null;
		}

		/**
		 * @return Always true: geometries are in geographic coordinates.
		 */
		@Override public boolean isGeographic()
		{
			return true;
		}

	}
	
	/**
	 * Returns a one-element array with the index of the nearest track vertex, or null when no
	 * vertex lies strictly within tol. Distances are squared planar differences in longitude and
	 * latitude, compared against tol squared so no square root is needed. Example: with tol 0.5
	 * the limit is 0.25; a vertex 0.3 and 0.2 away gives 0.09 + 0.04 = 0.13, so it is taken and
	 * 0.13 becomes the new limit. The test is strict, so on equal distances the earlier index is
	 * kept.
	 */
	public int[] findTrackPoint(LatLong ll, double tol, int record) {
		int[] ti = null;
		double lon = ll.getLongitude();
		double lat = ll.getLatitude();
		double lastDist = tol;
		lastDist*=lastDist;
		GeoPolyline pl = getTrackGeometry(-1);
		for (int j=0; j < pl.npoints; j++) {
			double dx = pl.xpoints[j] - lon;
			double dy = pl.ypoints[j] - lat;
			double d = dx*dx+dy*dy;
			if (d < lastDist) {
				lastDist = d;
				ti = new int[]{j};
			}
		}
		return ti;
	}
	
	/**
	 * The track polyline comes from the accessor for the whole file.
	 */
	public GeoPolyline getTrackGeometry(int record) {
		return getHTFAccessor().getTrackGeometry();
	}
	
	/**
	 * This and the methods below hand the call straight to the accessor and return its result
	 * unchanged.
	 */
	public Object getData(String var, int record) throws DataException{
		return  getHTFAccessor().getData(var ,record);
	}

	public GeoExtent getGeoExtent() {
		return getHTFAccessor().getGeoExtent();
	}

	public GeoPoint[] getPoints(int record) {
		return  getHTFAccessor().getPoints(record);
	}

	public GeoPoint[] getPoints() {
		return  getHTFAccessor().getPoints();
	}

}
