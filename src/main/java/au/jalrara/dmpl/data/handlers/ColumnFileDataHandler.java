/*
 * Serves column-oriented track data read through a ColumnFileAccessor to the plotting layer as a
 * geographic handler. init must run first: it sets up the accessor, then the parent, then caches
 * the accessor's variable list, which every lookup and selection method reads. Positions come from
 * the latitude/lat and longitude/lon columns via extractData and are cached lazily as arrays,
 * points and one polyline. getData wraps extractData's per-type copy in a one-record container.
 * The time-offset fields record the gap between a chosen start time and the first stored time.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.AttributeInfo;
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
import au.jalrara.dmpl.data.accessors.ColumnFileAccessor;
import au.jalrara.dmpl.data.accessors.ColumnFileDataVariable;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.containers.DataContainer1D;
import au.jalrara.dmpl.data.containers.DataContainerFactory;
import au.jalrara.dmpl.data.conventions.ColumnFileCoordConvention;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.views.ViewTypable;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.proj.MapProjection;

import java.util.Arrays;
import java.util.Vector;

public abstract class ColumnFileDataHandler extends DataHandlerAdaptor {
	
	/**
	 * Same object as the inherited dataAccessor, cast in the constructor; an accessor of another
	 * type throws ClassCastException there.
	 */
	protected ColumnFileAccessor columnFileAccessor = null;

	protected DataVariableList dataVariables;
	
	/**
	 * Cached values where null means not built yet. The geometry, latitude, longitude and point
	 * caches are filled on first use by their getters below and are not cleared here, while times
	 * is reloaded by setTimeOffset.
	 */
	protected double[] heights = null;
	protected double[] times = null;
	protected double[] data = null;
	protected Geometry geometry = null;
	protected double[] latitudes = null;
	protected double[] longitudes = null;
	protected GeoPoint[] points = null;
	protected ZArray zArray = null;
	
	/*
	 *  Place holders for time offset, to offset the selected time range of the data by arbitrary value. E.g. Start time corresponding to 0 Now starts at 20
	 */
	protected boolean offsetInTime = false;
	/**
	 * Last start time passed to setTimeOffset while offsetting is on, or 0 once offsetting is
	 * switched off.
	 */
	protected double timeOffsetStartTime = 0;
	/**
	 * Start time minus times[0], computed once; timeOffsetSet keeps later start values from
	 * changing it until a reset clears the flag.
	 */
	protected double timeOffset = 0;
	private boolean timeOffsetSet = false;
	
	protected ColumnFileCoordConvention coordConvention = null;
	
	public ColumnFileDataHandler(DataAccessor dataAccessor) {
		super(dataAccessor);
		this.columnFileAccessor = (ColumnFileAccessor) dataAccessor;
		this.coordConvention = new ColumnFileCoordConvention();
	}

	/**
	 * The inherited initialised flag makes repeated calls no-ops. The accessor is initialised
	 * before super.init() and before its variable list is read, so the list comes from a loaded
	 * accessor.
	 */
	public void init() throws DataException {
		
		if(initialised == true)
			return;
		
		dataAccessor.init();
		
		super.init();
		
		dataVariables = columnFileAccessor.getDataVariables();

		initialised = true;
	}
	
	@Override
	public Object getSymbolData(Object object) {
		return null;
	}

	public Geometry getGeometry() {
		return getTrackGeometry(-1);
	}

	/**
	 * Builds one polyline through every longitude/latitude pair on the first call and caches it in
	 * geometry. The record argument does not pick a sub-track, which is why getGeometry can pass
	 * -1. Both coordinate columns must exist, or getLatitudes().length throws
	 * NullPointerException.
	 */
	public GeoPolyline getTrackGeometry(int record) {
		if(geometry == null)
			geometry = new GeoPolyline(this.getLongitudes(), this.getLatitudes(), getLatitudes().length);
		return (GeoPolyline) geometry;
	}

	/**
	 * An invalid name falls back to an extent over the heights array, or null if heights was never
	 * set. A valid name is delegated to the coordinate handler; since getCoordinateDataHandler
	 * returns null in this class, that path yields null unless a subclass supplies one.
	 */
	public VerticalExtent getVerticalExtent(String var) {
		
		if(!valid(var)) {
			if(heights != null)
				return new VerticalExtent(heights);
			else
				return null;
		} else {			
			if(getCoordinateDataHandler() != null)
				return getCoordinateDataHandler().getVerticalExtent(var);
		}
		
		return null;
	}


	/**
	 * Pairs index i of both arrays into one GeoPoint per longitude and caches the array. The
	 * latitude column must be at least as long as the longitude column.
	 */
	public GeoPoint[] getPoints() {

		if(points == null) {
			final double[] latitudes = getLatitudes();
			final double[] longitudes = getLongitudes();

			final int nPoints = longitudes.length;

			points = new GeoPoint[nPoints];

			for (int i = 0; i < nPoints; i++) {
				final GeoPoint gp = new GeoPoint(longitudes[i], latitudes[i]);

				points[i] = gp;
			}
		}

		return points;
	}
	

	/**
	 * Returns a fresh one-element array for the given row index and does not touch the cached
	 * points.
	 */
	public GeoPoint[] getPoints(int record) {
		return new GeoPoint[] {new GeoPoint(getLongitudes()[record], getLatitudes()[record])};
	}
	
	/**
	 * varName is passed on, but getLatitude and getLongitude both read row 0, so every name yields
	 * the first position of the track.
	 */
	public GeoPoint getPoint(String varName) {
		double latitude = getLatitude(varName);
		double longitude = getLongitude(varName);
		return new GeoPoint(longitude, latitude);
	}

	public GeoExtent getGeoExtent() {
		return new GeoExtent(getLongitudes(), getLatitudes(),
				getLatitudes().length);
	}


	/**
	 * Tries the name latitude, then lat; extractData looks each up by descriptive name first and
	 * plain name second. If neither exists the field stays null, and the lookup runs again on the
	 * next call.
	 */
	protected double[] getLatitudes() {
		if(latitudes == null) {
			DataContainer1D dc = extractData("latitude", (IndexSet[])null);
			
			if(dc == null) {
				dc = extractData("lat", (IndexSet[])null);
			}
			
			if(dc != null)
				latitudes = dc.getDoubleData();
		}
		return latitudes;
	}
	
	/**
	 * Same lookup order as getLatitudes, using the names longitude and then lon.
	 */
	protected double[] getLongitudes() {
		if(longitudes == null) {
			DataContainer1D dc = extractData("longitude", (IndexSet[])null);
			
			if(dc == null) {
				dc = extractData("lon", (IndexSet[])null);
			}
			
			if(dc != null)
				longitudes = dc.getDoubleData();
		}						
		return longitudes;
	}
	

	protected double getLatitude(String varName) {
		// return only the latitude of the first point
		return this.getLatitudes()[0];
	}
	
	protected double getLongitude(String varName) {
		// return only the longitude of the first point
		return this.getLongitudes()[0];
	}

	public String[] getVariableNames() {
		return dataVariables.extractNames();
	}

	public String[] getVariableDescNames() {
		return dataVariables.extractDescriptions();
	}
	

	public DataVariable getVariableByName(String varName) {
		return dataVariables.getDataVariable(varName);
	}

	public DataVariable getVariableByDescName(String descName) {
		return dataVariables.getDataVariableByDescription(descName);
	}
	

	/**
	 * The descriptive name wins: if one variable's description equals another variable's name, the
	 * described one is returned.
	 */
	public DataVariable getVariable(String varName) {
		DataVariable dataVar = dataVariables.getDataVariableByDescription(varName);
		
		if (dataVar == null) {
			dataVar = dataVariables.getDataVariable(varName);
		}
		return dataVar;
	}


	public AttributeInfoList getGlobalAttributes() throws DataException {
		return dataAccessor.getGlobalAttributes();
	}


	public DimensionInfoList getDimensions() throws DataException {
		return dataAccessor.getDimensions();
	}


	public DimensionInfo getDimension(String dimName) throws DataException {
		return null;
	}
	

	@Override
	public CoordinateDataHandler getCoordinateDataHandler() {
		return null;
	}

	/**
	 * With no coordinate handler, keeps the descriptive name of each variable that has at least
	 * one attribute, none named coordinate_type in any case, and no data_type attribute equal to
	 * string. Variables with no attributes are left out, and the names come back sorted. Example:
	 * lat with coordinate_type, temp with data_type float and id with data_type string yield only
	 * temp's description.
	 */
	public String[] getSelectionVariables() {

		if(getCoordinateDataHandler() != null)
			return getCoordinateDataHandler().getSelectionVariables();
		
		String[] variableNames = null;
		DataVariable var;
		Vector variableList = new Vector();

		for (int i = 0; i < dataVariables.size(); i++) {
			boolean allow = true;

			var = dataVariables.dataVariableAt(i);
			AttributeInfoList attributes = var.getAttributes();

			if (attributes.size() != 0) {

				for (int j = 0; j < attributes.size(); j++) {
					AttributeInfo info = attributes.attributeAt(j);

					if (info.getName().equalsIgnoreCase("coordinate_type")) {
						allow = false;
						break;
					}

					if (info.getName().equalsIgnoreCase("data_type")
							&& info.getStringValue().equalsIgnoreCase("string")) {
						allow = false;
						break;
					}
				}

				if (allow) {
					variableList.add(var.getDescriptiveName());
				}
			}
		}

		variableNames = new String[variableList.size()];

		for (int k = 0; k < variableList.size(); k++) {
			variableNames[k] = (String) variableList.elementAt(k);
		}

		Arrays.sort(variableNames);
		return variableNames;
	}

	/**
	 * Uses the same filter as getSelectionVariables except that string-typed variables are kept.
	 * It returns the variables themselves in file order rather than sorted names.
	 */
	public DataVariableList getSelectionDataVariables() {
		
		if(getCoordinateDataHandler() != null)
			return getCoordinateDataHandler().getSelectionDataVariables();

		DataVariable variable = null;
		DataVariableList variableList = new DataVariableList();

		for (int i = 0; i < dataVariables.size(); i++) {
			boolean allow = true;

			variable = dataVariables.dataVariableAt(i);
			AttributeInfoList attributes = variable.getAttributes();

			if (attributes.size() != 0) {
				for (int j = 0; j < attributes.size(); j++) {
					if (attributes.attributeAt(j).getName().equalsIgnoreCase(
							"coordinate_type")) {
						allow = false;
						break;
					}
				}
				if (allow) {
					variableList.add(variable);
				}
			}
		}

		return variableList;
	}

	/**
	 * Finds the variable by descriptive name, then by name, and asks the factory for a container
	 * of its type. It then copies the accessor's column into that container. When sets holds any
	 * index set, only the first is used; its indices pick values in iteration order, and the copy
	 * stops early if the set runs out, leaving the rest at zero. Returns null for an unknown name
	 * or a double column with no data, which lets the coordinate getters try their fallback names.
	 */
	protected DataContainer1D extractData(String varName, IndexSet[] sets) {
		DataContainer1D dc = null;
		IndexSet indices = null;
		DataContainerFactory df = DataContainerFactory.getInstance();

		ColumnFileDataVariable dv = (ColumnFileDataVariable) getVariableByDescName(varName);
		
		if(dv == null)
			dv = (ColumnFileDataVariable) getVariableByName(varName);

		if (dv != null) {
			dc = df.getDataContainer1D(dv.getDataType());

			if (sets != null && sets.length > 0)
				indices = sets[0];
			
			switch (dv.getDataType()) {
			
			case FLOAT: { // float
				float[] fd = (float[]) columnFileAccessor.getVariableData(varName);
				if (indices != null) {
					float[] fd2 = new float[indices.length()];

					// Example: a set yielding 4, 1, 7 over a float column gives fd2 = {fd[4],
					// fd[1], fd[7]}.
					for (int i = 0; i < fd2.length && indices.hasNext(); i++) {
						fd2[i] = fd[indices.next()];
					}

					dc.setFloatData(fd2);

				} else
					dc.setFloatData(fd);
				break;
			}
			case DOUBLE: { // double
				double[] dd = (double[]) columnFileAccessor.getVariableData(varName);

				if (indices != null) {
					double[] dd2 = new double[indices.length()];

					for (int i = 0; i < dd2.length && indices.hasNext(); i++) {
						dd2[i] = dd[indices.next()];
					}

					dc.setDoubleData(dd2);

				} else
					dc.setDoubleData(dd);
				
				// Only the double branch turns missing data into a null result; the other types
				// return their container even if the accessor returned no array.
				if (dc.getDoubleData() == null) {
					dc = null;
				}
				break;
			}
			case INTEGER: { // int
				int[] id = (int[]) columnFileAccessor.getVariableData(varName);
				
				if (indices != null) {
					int[] id2 = new int[indices.length()];

					for (int i = 0; i < id2.length && indices.hasNext(); i++) {
						id2[i] = id[indices.next()];
					}

					dc.setIntegerData(id2);

				} else
					dc.setIntegerData(id);
				
				break;
			}
			case BYTE: { // byte
				byte[] byd = (byte[]) columnFileAccessor.getVariableData(varName);
				
				if (indices != null) {
					byte[] byd2 = new byte[indices.length()];

					for (int i = 0; i < byd2.length && indices.hasNext(); i++) {
						byd2[i] = byd[indices.next()];
					}

					dc.setByteData(byd2);

				} else
					dc.setByteData(byd);
				
				break;
			}
			case BOOLEAN: { // boolean
				boolean[] bbd = (boolean[]) columnFileAccessor.getVariableData(varName);
				
				if (indices != null) {
					boolean[] bbd2 = new boolean[indices.length()];

					for (int i = 0; i < bbd2.length && indices.hasNext(); i++) {
						bbd2[i] = bbd[indices.next()];
					}

					dc.setBooleanData(bbd2);

				} else
					dc.setBooleanData(bbd);
				
				break;
			}
			case SHORT: { // short
				short[] sd = (short[]) columnFileAccessor.getVariableData(varName);
				
				if (indices != null) {
					short[] sd2 = new short[indices.length()];

					for (int i = 0; i < sd2.length && indices.hasNext(); i++) {
						sd2[i] = sd[indices.next()];
					}

					dc.setShortData(sd2);

				} else
					dc.setShortData(sd);
				
				break;
			}
			
			case LONG: { // long
				long[] ld = (long[]) columnFileAccessor.getVariableData(varName);
				
				if (indices != null) {
					long[] ld2 = new long[indices.length()];

					for (int i = 0; i < ld2.length && indices.hasNext(); i++) {
						ld2[i] = ld[indices.next()];
					}

					dc.setLongData(ld2);

				} else
					dc.setLongData(ld);
				
				break;
			}
			}
		}

		return dc;
	}

	public MapProjection getProjection() {
		return null;
	}

	@Override
	public boolean isGeographic() {
		return true;
	}

	public ZArray[][] getZArrays(String variableName, int record) throws DataException {
		
		ZArray[][] zArrays =  null;
		
		return zArrays;
	}
	

	/**
	 * A coordinate handler, when present, supplies the count; otherwise the accessor's record
	 * count is used.
	 */
	@Override
	public int getNumberRecords() throws DataException {
		
		if(getCoordinateDataHandler() != null)
			return getCoordinateDataHandler().getNumberRecords();
		else
			return dataAccessor.getRecords();
	}

	public Geometry getMapProjectedGeometry(String variableName, int record,
			PlotRegion plotRegion) throws DataException {
		return null;
	}
	
	public Geometry getMapProjectedGeometry()
	{
		return null;
	}
	

	/**
	 * Builds a one-record container shaped by the lengths of the request's dimension sets, or with
	 * a null shape when there are none; its record coordinate is the record count. The placeholder
	 * component made by create is then swapped for the column extracted with the same sets, so the
	 * returned data has the selected length.
	 */
	@Override
	public DataRecordContainer getData(DataViewRequest dvRequest) throws DataException {
		DataVariable dv = getVariable(dvRequest.getVariableName());
		DataContainer[] dcs = new DataContainer[1];
		int[] dimLengths=null;
		if (dvRequest.getDimSets()!=null && dvRequest.getDimSets().length>0){
			dimLengths = new int[dvRequest.getDimSets().length];
			
			for(int i=0;i<dvRequest.getDimSets().length;i++){
				dimLengths[i] = dvRequest.getDimSets()[i].length();
			}
		}

		dcs[0] = DataContainerAdaptor.create(dimLengths, dv.getDataType(), 1);
		DataRecordContainer drc = new DataRecordContainer(new double[] {getNumberRecords()}, dcs, null);
		DataContainer1D d1d = extractData(dvRequest.getVariableName(), dvRequest.getDimSets());
		drc.getDataContainer(0).removeComponent(0);
		drc.getDataContainer(0).addComponent(d1d);
		return drc;
	}	
	
	
	/*
	 * Used to offset the selected time range of the data by arbitrary value. E.g. Start time corresponding to 0 Now starts at 20
	 */
	public void setTimeOffset(double timeOffsetStartTime) {
		// When offsetting is on and times is loaded, a non-zero start fixes timeOffset once as
		// start minus times[0]. For example, times[0] of 5 and a start of 20 give 15, and a later
		// call with 30 still leaves 15. A start of 0, or offsetting switched off, reloads times
		// through getTimes and lets the offset be computed again. A DataException from getTimes is
		// printed and swallowed, leaving times null.
		try {
			
			if(offsetInTime) {
				
				this.timeOffsetStartTime = timeOffsetStartTime;
				
				if(times != null) {
			
					if(timeOffsetStartTime != 0) {
						
						if(!timeOffsetSet) {
						
							timeOffset = timeOffsetStartTime - times[0];	// Set once and reuse 
							
							timeOffsetSet = true;
						}
						
					} else {
						times = null;
						times = getTimes();		// just reset to original
						timeOffsetSet = false;
					}
				}
				
			} else {
				this.timeOffsetStartTime = 0;
				times = null;
				times = getTimes();				// reset to original
				timeOffsetSet = false;
				
			}
			
		} catch (DataException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isOffsetInTime() {
		
		return offsetInTime;
	}

	public void setOffsetInTime(boolean offsetInTime) {
		this.offsetInTime = offsetInTime;
	}


	public boolean hasMultipleDatasets() {
		return false;
	}
	
	public boolean hasDataVariables() {
		return true;
	}
	
	@Override
	public void defineViewType(ViewTypable component) {
	}
}
