/*
 * Treats a column file of point records as a handler that gives times, heights, vertical extents
 * and one-point Z arrays, and treats every variable as a scalar. init builds an inner coordinate
 * handler on the same data accessor and variable list, then takes that handler's coordinate
 * convention for time and Z lookups, so init must run before the time, Z and extent methods.
 * Times, heights and the vertical extent are read once and kept in fields. The inner handler
 * passes geometry, data, projection and time requests back to the outer instance, so the two share
 * state.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.IndexSet;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.accessors.ColumnFileDataVariable;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.VariableAccessor;
import au.jalrara.dmpl.data.containers.DataContainer1D;
import au.jalrara.dmpl.data.conventions.ColumnFileCoordConvention;
import au.jalrara.dmpl.data.conventions.CoordConvention;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.proj.Geodetic;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;

import java.util.Arrays;

/**
 * <p>
 * PointColumnDataHandler class.
 * </p>
 *
 * 
 */
public class PointColumnDataHandler extends ColumnFileDataHandler {

	/**
	 * Constructor.
	 *
	 * @param da      a {@link au.jalrara.dmpl.data.accessors.DataAccessor} object.
	 */
	protected PointColumnDataHandler(DataAccessor da) {
		super(da);
	}
	
	/**
	 * Created by init and used by the time, Z and extent lookups; while it is null, getZArrays
	 * returns null.
	 */
	protected PointColumnCoordinateDataHandler coordinateDataHandler = null;

	/**
	 * Cached extent, returned for later variables unless the coordinate handler supplies a new one
	 * in getVerticalExtent.
	 */
	protected VerticalExtent vextent = null;

	public static final String  _INTERNALWAYPOINT = "_INTERNALWAYPOINT";

	@Override
	public void init() throws DataException {
		// The accessor is initialised before the coordinate handler is built on it and before its
		// variables are read.
		dataAccessor.init();
		coordinateDataHandler=  new PointColumnCoordinateDataHandler(dataAccessor);
		dataVariables = columnFileAccessor.getDataVariables();
		// The inner handler gets the same list object, so both see the same variables; it must be
		// set before the inner init, which hands the list to the new convention.
		coordinateDataHandler.dataVariables = dataVariables;
		coordinateDataHandler.init(dataAccessor.createVariableAccessor());
		// The convention is created inside the inner init, so it can only be taken after that
		// call.
		coordConvention=(ColumnFileCoordConvention) coordinateDataHandler.coordConvention;
	}

	/**
	 * Set once getTimes has returned; after that the cached array, even if null, comes back
	 * without being read or offset again.
	 */
	private boolean timeValuesSet = false;

	public double[] getTimes() throws DataException {
			if (timeValuesSet) {
				return times;
			}
			// Times are read only when not yet cached: the convention's time variable is tried
			// first, then a variable named "t"; if the convention names no time variable, null is
			// cached as the answer.
			if (times == null) {
				String timeVar = "time";
				timeVar = ((ColumnFileCoordConvention) getCoordinateDataHandler().getCoordConvention())
						.getTimeVariable();
				if (timeVar == null) {
					timeValuesSet = true;
					return null;
				}
				DataContainer1D dc = extractData(timeVar, null);
				if (dc == null) {
					dc = extractData("t", null);
				}
				if (dc != null) {
					times = dc.getDoubleData();
				}
			}
		// The offset is added to the array in place, and the timeValuesSet guard stops it being
		// added twice; e.g. times {0, 60} with timeOffset 3600 become {3600, 3660}, but only when
		// timeOffsetStartTime is non-zero.
		if (offsetInTime && times !=null && timeValuesSet == false) {
			if (timeOffsetStartTime!=0.0) {
				for (int i = 0; i < times.length; i++) {
					times[i] = times[i] + timeOffset;
				}
			}
			timeValuesSet = true;
		} else {
			timeValuesSet = false;
		}
		timeValuesSet = true;
		return times;

	}
	
	/* (non-Javadoc)
	 * @see au.jalrara.dmpl.data.handlers.FileDataHandler#getNumberRecords()
	 */
	@Override
	public int getNumberRecords() throws DataException {
		// When times exist, the record count is the number of time values; e.g. 250 times give 250
		// records whatever the superclass would report.
		if (this.getTimes() != null) {
			return this.getTimes().length;
		}
		return super.getNumberRecords();
	}

	/**
	 * <p>
	 * getData.
	 * </p>
	 *
	 * @param variable a {@link java.lang.String} object.
	 * @param record   a int.
	 * @return an array of {@link double} objects.
	 * @throws au.jalrara.dmpl.data.DataException if any.
	 */
	public double[] getData(String variable, int record) throws DataException {
		DataContainer1D dc = extractData(variable, null);
		double[] d = dc != null ? dc.getDoubleData() : null;
		if (d == null) {
			return null;
		}
		return d;
	}

	public double[] getHeights() {
		// Heights come from "depth", else from "z", and are cached; if neither exists the result
		// is null. When the chosen variable has positive="down" (any case), every value is
		// negated, e.g. depth 10 becomes -10.
		if (heights == null) {
			String heightVar = "depth";
			DataContainer1D dc = extractData(heightVar, null);
			if (dc == null) {
				heightVar = "z";
				dc = extractData(heightVar, null);
			}
			if (dc != null) {
				heights = dc.getDoubleData();
				DataVariable dv = getVariable(heightVar);
				AttributeInfo attr = dv != null ? dv.getAttribute("positive") : null;
				if (attr != null && attr.getStringValue().equalsIgnoreCase("down")) {
					for (int d = 0; d < heights.length; d++) {
						heights[d] *= -1;
					}
				}
			}
		}
		return heights;
	}

	@Override
	public ZArray[][] getZArrays(String variableName, int record) throws DataException {
		// Wraps the single ZArray in a 1x1 array; returns null when there is no coordinate handler
		// or the variable has no Z coordinate.
		if (coordinateDataHandler != null) {
			ZArray z = coordinateDataHandler.getZArray(variableName, record);
			if (z != null) {
				return new ZArray[][] { { z } };

			}
		}
		return null;
	}

	@Override
	public VerticalExtent getVerticalExtent(String var) {
		// For a valid name, an extent from the coordinate handler replaces the cached one; a
		// DataException is reported and gives null.
		if (valid(var)) {
			DataVariable dv;
			try {
				dv = getVariable(var);
					((ColumnFileCoordConvention) coordinateDataHandler.coordConvention).getZCoordinate(dv);
				if(getCoordinateDataHandler()!=null) {
					vextent =  getCoordinateDataHandler().getVerticalExtent(var);
				}
			} catch (DataException de) {
				error(de);
				return null;
			}
		}
		// Fallback: the extent spans the min and max of the heights, with the flag true when the
		// max is above zero; e.g. heights {-5, 12} give [-5, 12] with the flag set.
		if (vextent == null) {
			double[] minmax = DataHandlerUtilities.getExtent(getHeights());
			vextent = new VerticalExtent(minmax, (minmax[1] > 0));
		}
		return vextent;
	}

	/**
	 * Every variable counts as a plain scalar here: never vector and never composite.
	 */
	@Override
	public boolean isVector(String varName) {
		return false;
	}

	@Override
	public boolean isScalar(String varName) {
		return true;
	}

	@Override
	public boolean isComposite(String varName) {
		return false;
	}

	/**
	 * Sums great-circle distances between successive points. Any point with a NaN coordinate is
	 * skipped, so the points on either side of a gap are joined; e.g. A, (NaN, NaN), B adds only
	 * the A-B distance. Fewer than two valid points give 0.
	 */
	public double getPointsTotalDistance() {
		LatLong lastPoint = null;
		LatLong thisPoint = null;
		double accumDistance = 0;
		for (int i = 0; i < points.length; i++) {
			if (!Double.isNaN(points[i].x) && !Double.isNaN(points[i].y)) {
				if (lastPoint == null) {
					lastPoint = new LatLong(points[i].x, points[i].y);
				} else {
					thisPoint = new LatLong(points[i].x, points[i].y);
					double dist = Geodetic.gcDistance(thisPoint, lastPoint);
					accumDistance += dist;
					lastPoint = thisPoint;
				}
			}
		}
		return accumDistance;
	}

	@Override
	public CoordinateDataHandler getCoordinateDataHandler() {
		return this.coordinateDataHandler;
	}

	/**
	 * <p>PointColumnCoordinateDataHandler class.</p>
	 *
	 */
	protected class PointColumnCoordinateDataHandler extends CoordinateDataHandler {

		/**
		 * <p>Constructor for PointColumnCoordinateDataHandler.</p>
		 *
		 * @param accessor a {@link au.jalrara.dmpl.data.accessors.DataAccessor} object.
		 */
		public PointColumnCoordinateDataHandler(DataAccessor accessor) {
			super(accessor);
		}

		/* (non-Javadoc)
		 * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#createDataVariable(java.lang.String)
		 */
		@Override
		protected DataVariable createDataVariable(String name) {
			// Variables made by the coordinate handler are column-file variables.
			return new ColumnFileDataVariable(name);
		}
		
		/* (non-Javadoc)
		 * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#init(au.jalrara.dmpl.data.accessors.VariableAccessor)
		 */
		@Override
		public void init(VariableAccessor variableAccessor) throws DataException {
			// The variable list must already have been set by the outer init. Any failure while
			// building the convention or the vector mapping is wrapped in a DataException.
			this.variableAccessor = variableAccessor;
			try {
				coordConvention = createCoordConvention();
				coordConvention.setDataVariables(dataVariables);
				assignVectorVariables(this.dataVariables, this.vectorVarMapping);
			} catch (Exception e) {
				throw new DataException(e);
			}
		}
		/**
		 * Built on the first request and then kept, so later changes to dataVariables do not show
		 * up in it.
		 */
		DataVariableList selectionVariableList = null;

		@Override
		public CoordConvention createCoordConvention() {
			return new ColumnFileCoordConvention();
		}
		
		/* (non-Javadoc)
		 * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#getGeometry(java.lang.String, int)
		 */
		@Override
		public Geometry[] getGeometry(String variableName, int record) throws DataException {
				// Every variable gets the same result: one track geometry for the record, taken
				// from the outer handler.
				return new Geometry[] { PointColumnDataHandler.this.getTrackGeometry(record) };
		}

		@Override
		public DataRecordContainer getData(DataViewRequest dvRequest) throws DataException {
			return PointColumnDataHandler.this.getData(dvRequest);
		}

		/* (non-Javadoc)
		 * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#getSelectionVariables()
		 */
		@Override
		public String[] getSelectionVariables() {
			// The descriptions of the selection variables, sorted alphabetically.
			String[] variableNames = getSelectionDataVariables().extractDescriptions();
			Arrays.sort(variableNames);
			return variableNames;
		}

		/* (non-Javadoc)
		 * @see au.jalrara.dmpl.data.handlers.CoordinateDataHandler#getSelectionDataVariables()
		 */
		@Override
		public DataVariableList getSelectionDataVariables() {
			// A variable is added only when it has at least one attribute and none of its
			// attributes is named coordinate_type (any case); variables with no attributes are
			// left out.
			if (selectionVariableList == null) {
				selectionVariableList = new DataVariableList();
				DataVariable variable = null;
				for (int i = 0; i < this.dataVariables.size(); i++) {
					variable = this.dataVariables.dataVariableAt(i);
					AttributeInfoList attributes = variable.getAttributes();
					boolean allow = true; //default to allowing it in 
					if (attributes.size() != 0) { //we only 'allow' variables that aren't a coordinate - i.e. they don't have a coordinate_type attribute
						for (int j = 0; j < attributes.size(); j++) {
							AttributeInfo info = attributes.attributeAt(j);
							if (info.getName().equalsIgnoreCase("coordinate_type")) {
								allow = false; //don't allow coordinate variables
								break;
							}
						}
						if (allow)
							selectionVariableList.add(variable);
					}
				}
			}
			return selectionVariableList;
		}

		@Override
		public double[] getTimes(DataVariable var, IndexSet recordSet) throws DataException {
			// Null when the file has no times or when the convention says the variable does not
			// vary in time.
			double[] ti = PointColumnDataHandler.this.getTimes();
			if (ti == null) {
				return null;
			}
			if (!(((ColumnFileCoordConvention) this.coordConvention).isTimeVarying(var))) {
				return null;
			}
			if (recordSet == null) {
				return ti;
			}
			// The set is rewound before use. A set as long as the time array is taken to cover
			// every record, and the array is returned as is. Otherwise times are picked by index,
			// e.g. indices {2, 5} of {0,10,20,30,40,50} give {20, 50}; if the set runs out early,
			// the rest stay 0.
			recordSet.reset();
			if (recordSet.length() == ti.length) {
				return ti;
			}
			double[] subti = new double[recordSet.length()];
			for (int i = 0; i < subti.length; i++) {
				if (!recordSet.hasNext()) {
					break;
				}
				subti[i] = ti[recordSet.next()];
			}
			return subti;
		}


		@Override
		public MapProjection getProjection() {
			return PointColumnDataHandler.this.getProjection();
		}

		@Override
		public boolean isGeographic() {
			return PointColumnDataHandler.this.isGeographic();
		}
		
		/**
		 * Returns a one-element ZArray holding the height of the record, with a negative record
		 * read as 0. The flag is true when the Z variable's positive attribute is exactly "down"
		 * (case-sensitive) or when it has no positive attribute. Returns null when the variable or
		 * its Z coordinate is missing.
		 */
		public ZArray getZArray(String variableName, int record) throws DataException {
				DataVariable dv = getVariable(variableName);
				DataVariable zdv = null;
				if (record < 0){
					record = 0; // assumes that all data occupy the same Z-coords
				}
				if (dv != null) {
					zdv = ((ColumnFileCoordConvention) this.coordConvention).getZCoordinate(dv);
				}
				if (zdv != null) {
					if (zdv.getAttributes().hasAttribute("positive")) {
						return new ZArray(new double[] { PointColumnDataHandler.this.getHeights()[record] },
								zdv.getAttribute("positive").getStringValue().equals("down"));
					} else {
						return new ZArray(new double[] { PointColumnDataHandler.this.getHeights()[record] }, true);
					}
				} else {
					return null;
				}
		}

		@Override
		public int getNumberRecords() throws DataException {
			// Takes the count from the accessor directly, unlike the outer class, which prefers
			// the number of times.
			return dataAccessor.getRecords();
		}

	}

}
