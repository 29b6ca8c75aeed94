/*
 * Reads gridded NetCDF data that follows the COARDS convention and builds grid geometry for a
 * chosen variable. createCoordConvention picks an atmos, plain COARDS or geographic convention
 * from the variables present. getGeometry and createZGrid ask that convention for the x, y and z
 * coordinate variables, then cache the horizontal grid and vertical arrays in fields that later
 * calls reuse until the dimension sizes change. When date and time are separate variables,
 * getTimes joins them into seconds since the epoch. The static isValidType accepts a file either
 * by its global conventions attribute or by one variable whose dimensions all have one-dimensional
 * coordinate variables.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.app.text.DateTime;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableComponentMap;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.DataContainer;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.VariableAccessor;
import au.jalrara.dmpl.data.conventions.AtmosCOARDSCoordConvention;
import au.jalrara.dmpl.data.conventions.COARDSCoordConvention;
import au.jalrara.dmpl.data.conventions.CoordConvention;
import au.jalrara.dmpl.data.conventions.GeoCoordinateConvention;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.views.ViewTypable;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoGrid3D;
import au.jalrara.dmpl.geom.GeoNumericalGrid;
import au.jalrara.dmpl.geom.GeoNumericalRectangularGrid;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.ui.UIConstants;

import java.text.SimpleDateFormat;
import java.util.Vector;

public class COARDSCoordinateDataHandler extends NetCDFCoordinateDataHandler {

	/**
	 * isValidType compares this, ignoring case, with the global conventions attribute.
	 */
	public static String CONVENTION = "COARDS";

	/**
	 * Cached horizontal grid, shared by all variables until getGeometry finds a size mismatch and
	 * rebuilds it.
	 */
	private GeoGrid xyGrid = null;
	/**
	 * Cached vertical arrays, always 1x1 when built by createZGrid; reset when the layer count no
	 * longer matches.
	 */
	protected ZArray[][] zGrid = null;

	public COARDSCoordinateDataHandler(DataAccessor dataAccessor) {
		super(dataAccessor);
	}

	@Override
	protected void createVectorVariables() {
		// Each entry maps a pair of component variable names to one vector. Three entries share
		// the name "wind", so files that use any of these three naming pairs get a wind vector.
		vectorVarMapping = new Vector<DataVariableComponentMap>();
		vectorVarMapping.add(new DataVariableComponentMap("current", "Current", "u,v"));
		vectorVarMapping.add(new DataVariableComponentMap("wind", "Wind", "u_avg,v_avg"));
		vectorVarMapping.add(new DataVariableComponentMap("wind", "Wind", "ueavg,veavg"));
		vectorVarMapping.add(new DataVariableComponentMap("wind", "Wind", "zonal_wnd,merid_wnd"));

	}
	@Override
	public CoordConvention createCoordConvention() {
		CoordConvention c = null;
		boolean coards = false;
		boolean atmos = false;

		DataVariable date = null;
		DataVariable time = null;

//		If there is a date and a time variable we will create an atmos COARDS coordconvention for
//		them, if there is only a time variable a COARDS one, otherwise a plain geographic one.
		
		for (int i = 0; i < dataVariables.size(); i++) {
			DataVariable dv = dataVariables.dataVariableAt(i);
			// Only the first variable named "time" or "t" is taken. A later match falls to the
			// else branch, which records only "date", and if several variables are named "date"
			// the last one wins.
			if (time == null && (dv.getName().equalsIgnoreCase("time") || dv.getName().equalsIgnoreCase("t"))) {
				coards = true;
				time = dv;
			} else if (dv.getName().equalsIgnoreCase("date")) {
				date = dv;
			}

		}
		// The atmos convention needs both variables; a lone date variable leads to the geographic
		// convention.
		atmos = date != null && time != null;
		if (atmos) {
			c = new AtmosCOARDSCoordConvention(date, time);
		} else if (coards) {
			c = new COARDSCoordConvention();
		} else {
			c = new GeoCoordinateConvention();
		} 
		return c;
	}
	

	public static boolean isValidType(DataAccessor dataAccessor) {
		boolean isValid = false;
		try {
			// Any failure here or below, including in init, is swallowed and the type is reported
			// as invalid.
			dataAccessor.init();
			AttributeInfoList ai = dataAccessor.getGlobalAttributes();
			AttributeInfo af = ai.getAttribute(ATTRIBUTE_CONVENTIONS, true);
			if ((af != null) && af.isString() && CONVENTION.equalsIgnoreCase(af.getStringValue())) {
				isValid = true;
			}
			// Without the attribute, one variable with full coordinate variables is enough to
			// accept the file.
			if (!isValid) {
				String[] varNames = dataAccessor.getVariableNames();
				for (int i = 0; (varNames != null) && (i < varNames.length); i++) {
					if (isCOARDSDataVariable(dataAccessor, varNames[i])) {
						isValid = true;
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		return isValid;
	}
	

	//--------------------------------------------------------------------
	///   Initialisation
	//--------------------------------------------------------------------

	@Override
	public void init(VariableAccessor variableAccessor) throws DataException {
		super.init(variableAccessor);
	}


	@Override
	public double[] getTimes(DataVariable var, IndexSet recordSet) throws DataException{
		// Only the atmos convention stores dates and times separately; other conventions use the
		// inherited conversion.
		if(!(coordConvention instanceof AtmosCOARDSCoordConvention))
			return super.getTimes(var, recordSet);
		else{
			// need to convert time and date to timestamp format
			DataVariable dv=null;
			double[] days=null;
			double[] times=null;
			double[] dates=null;
			
			AtmosCOARDSCoordConvention atmoscoordConvention=(AtmosCOARDSCoordConvention) coordConvention;
			// Returns null for variables that neither vary in time nor are the date or time
			// variable themselves.
			if(!coordConvention.isTimeVarying(var)&&
					atmoscoordConvention.getDateDataVariable()!=var&&
					atmoscoordConvention.getTimeDataVariable()!=var)
				return null;
			
			int[] start = new int[1];
			int[] count = new int[1];
			
						start[0] = recordSet.minimum();
						count[0] = recordSet.length();
						try {
							// Despite its name, days holds the time-variable values, which are
							// formatted second in each string.
							days = getNetCDFVariableAccessor().readData(atmoscoordConvention.getTimeDataVariable(), start, count);
							dates = getNetCDFVariableAccessor().readData(atmoscoordConvention.getDateDataVariable(), start, count);
							
							// The pattern is the date units, a space, then the time units,
							// matching the layout valueFormat produces.
							String timeUnits=atmoscoordConvention.getDateDataVariable().getUnits()+" "+atmoscoordConvention.getTimeDataVariable().getUnits();
							// remove the timezone parameter, so that SimpleDateFormat will convert into a date in the default timezone
							timeUnits = DateTime.removeTimeZone(timeUnits);
							
							SimpleDateFormat dateParse = new SimpleDateFormat(timeUnits);
							times=new double[dates.length];
							// Each value is written at the width of its own pattern, so 600 for
							// "HHmm" is read as 0600.
							String valueFormat = "%0" + DateTime.removeTimeZone(atmoscoordConvention.getDateDataVariable().getUnits()).length() + "d %0"
									+ DateTime.removeTimeZone(atmoscoordConvention.getTimeDataVariable().getUnits()).length() + "d";
							for(int i=0;i<dates.length;i++){
								// Values are cast to int before formatting. getTime gives
								// milliseconds, and integer division by 1000 drops the fraction to
								// give whole seconds.
								times[i]=dateParse.parse(String.format(valueFormat, (int)dates[i], (int)days[i])).getTime()/1000;
							}
							return times;
						} catch (Exception ex) {
							// Read, pattern and parse failures all surface as DataException.
							throw new DataException(ex);
						}
					
			
		}
	}
	
	@Override
	public boolean isGeographic() {
		return coordConvention.isGeographic();
	}

	@Override
	public String[] getSelectionVariables() {
		return dataVariables.getNamesByDimension(2);
	}

	@Override
	public DataVariableList getSelectionDataVariables() {
		return dataVariables.getByDimension(2);
	}

	@Override
	public Geometry[] getGeometry(String variableName, int record) throws DataException {
		DataVariable dv = null;
		// Coordinates are read for this single record only.
		IndexSet recordSet = new RangeSet(record);
		IndexSet[] xdimSets = null;
		IndexSet[] ydimSets = null;
		try {
			dv = getVariable(variableName);
			if (dv == null) {
				return null;
			}
			int nd = dv.getDimensions() != null ? dv.getDimensions().size() : 0;
			if (nd < 2) {
				return null;
			}

			if (xyGrid != null) {
				// A 3-D variable is taken to have the vertical dimension first, so x and y are
				// dimensions 2 and 1. E1 is checked against x and E2 against y; in 2-D they are
				// dimensions 1 and 0.
				int offset = nd == 3 ? 1 : 0;
				if (xyGrid.getE1() != dv.getDimensions().dimensionAt(offset + 1).getSize() || xyGrid.getE2() != dv.getDimensions().dimensionAt(offset).getSize()) {
					xyGrid = null;
				}
			}
			if (xyGrid == null) {
				DataVariable xDataVar =  getCOARDSCoordConvention().getXCoordinate(dv);
				DataVariable yDataVar =  getCOARDSCoordConvention().getYCoordinate(dv);

				if (xDataVar == null || yDataVar == null) {
					return null;
				}
				
				String xName = xDataVar.getName();
				String yName = yDataVar.getName();

				if (xName == null || yName == null) {
					return null;
				}

				xdimSets = DimensionInfo.getIndexSets(xDataVar.getDimensions());
				ydimSets = DimensionInfo.getIndexSets(yDataVar.getDimensions());

				DataContainer x = extractData(xName, recordSet, xdimSets).getDataContainer(0);
				DataContainer y = extractData(yName, recordSet, ydimSets).getDataContainer(0);
				// When both coordinates are 1-D axes, a rectangular grid is built; otherwise they
				// are treated as 2-D coordinate arrays for a curvilinear grid.
				if (x.rank() == 1 && y.rank() == 1) {
					xyGrid = new GeoNumericalRectangularGrid(x.getDouble1D(0), y.getDouble1D(0));
				} else {
					xyGrid = new GeoNumericalGrid(x.getDouble2D(0), y.getDouble2D(0));
				}
			}

			if (nd > 2) {
				// The cached z grid is kept only while its layer count equals the size of the
				// first dimension.
				if (zGrid != null && zGrid.length > 0 && zGrid[0][0].numberLayers() != dv.getDimensions().dimensionAt(0).getSize()) {
					zGrid = null;
				}
				if (zGrid == null) {
					zGrid =  createZGrid(dv, recordSet);
					if (zGrid == null) {
						// With no z coordinate, a 3-D variable falls back to a plain 2-D geometry.
						nd = 2;
					}
				}
			}

			// Variables with more than three dimensions match no case and fall through to return
			// null.
			switch (nd) {
			case 2:
				return new Geometry[] { xyGrid };
			case 3:
				return new Geometry[] { new GeoGrid3D(xyGrid, zGrid) };
			}

		} catch (Exception e) {
			// Any failure, including the cast to COARDSCoordConvention, is wrapped as
			// DataException.
			throw new DataException(e);
		}

		return null;
	}


	/**
	 * Returns null when the convention has no named z coordinate. Otherwise it wraps the z
	 * coordinate's 1-D values for the record in a single ZArray, marked as depths when the
	 * "positive" attribute is exactly "down".
	 */
	protected ZArray[][] createZGrid(DataVariable dv, IndexSet recordSet) throws DataException{
		IndexSet[] zdimSets =null;
		
		DataVariable zDataVar =  getCOARDSCoordConvention().getZCoordinate(dv);
		if(zDataVar==null)
			return null;

		String zName = zDataVar.getName();

		if(zName==null)
			return null;
		
		zdimSets = DimensionInfo.getIndexSets(zDataVar.getDimensions());
		DataContainer z = extractData(zName, recordSet, zdimSets).getDataContainer(0);
		AttributeInfo directionAtt=zDataVar.getAttribute("positive");
		boolean storedAsDepths=false;
		// The comparison is case-sensitive, and without the attribute the values are treated as
		// heights.
		if(directionAtt!=null)
			storedAsDepths = (directionAtt.getStringValue().equals("down"));
		
		ZArray[][] zg = new ZArray[1][1];
		zg[0][0] = new ZArray(z.getDouble1D(0),storedAsDepths);

		return zg;

	}

	@Override
	public DataRecordContainer getData(DataViewRequest dvRequest) throws DataException {
		DataRecordContainer drc = null;
		try {
			// The request's variable, record set and dimension sets pass straight through with no
			// coordinate handling.
			drc = extractData(dvRequest.getVariableName(), dvRequest.getRecordSet(), dvRequest.getDimSets());
			return drc;
		} catch (Exception e) {
			throw new DataException(e);
		}
	}

	public COARDSCoordConvention getCOARDSCoordConvention(){
		return (COARDSCoordConvention) coordConvention;
	}


	@Override
	public int getNumberRecords() throws DataException {
		int numRecords = 1;
		// With a time variable, the count is the size of its time dimension; otherwise the
		// accessor's own record count is used.
		String timeVar = coordConvention.getTimeVariable();
		if (timeVar != null) {
			DataVariable dv = getVariable(timeVar);
			numRecords = dv.getTimeDimension().getSize();
		} else {
			numRecords = dataAccessor.getRecords();
		}
		return numRecords;
	}

	/**
	 * Returns true only when the variable has at least two dimensions and each dimension has a
	 * same-named variable with exactly one dimension.
	 */
	protected static boolean isCOARDSDataVariable(DataAccessor dataAccessor, String varName) throws DataException {
		DataVariable dv = dataAccessor.getVariableByName(varName);
		int nd = dv.getDimensions() != null ? dv.getDimensions().size() : 0;
		if (nd < 2) {
			return false;
		}

		for (int i = 0; i < nd; i++) {
			DataVariable dimdv = dataAccessor.getVariableByName(dv.getDimensions().dimensionAt(i).getName());
			if (dimdv == null) {
				return false;
			}
			if (dimdv.getDimensions().size() != 1) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public int[] getViewTypes(ViewTypable component) {
//		 Atmos COARDS data offers only the view type 4
		if(coordConvention instanceof AtmosCOARDSCoordConvention){
			// Restricts the component to this single view type and selects it, then returns that
			// one-element list.
			component.setAvailableViewTypes(new int[] { UIConstants.ATMOS_MODEL_VIEW });
			component.setViewType(UIConstants.ATMOS_MODEL_VIEW);
			return component.getAvailableViewTypes();
		}
		else return super.getViewTypes(component);
	}

}
