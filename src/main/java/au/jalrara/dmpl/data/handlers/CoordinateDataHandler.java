/*
 * Base for handlers that describe a data set's variables and coordinates on top of a DataAccessor.
 * The constructor runs the init() and createVectorVariables() hooks; init(VariableAccessor) then
 * builds the variable list from the accessor's names, creates the subclass's coordinate convention
 * and adds composite variables for mappings whose components all exist. Subclasses supply variable
 * creation, geometry, data, selection lists, projection, record counts and times. Vertical extents
 * are created on demand and cached per name.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableComponentMap;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.IndexSet;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.VariableAccessor;
import au.jalrara.dmpl.data.conventions.CoordConvention;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.views.ViewTypable;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.proj.MapProjection;

import java.util.Vector;

public abstract class CoordinateDataHandler extends Loggable {
	
	public static String ATTRIBUTE_CONVENTIONS = "Conventions";
	
	/**
	 * One shared static instance, returned by getPreferredExtent to every caller unless a subclass
	 * overrides it.
	 */
	protected static GeoExtent PREFERREDEXTENTS = new GeoExtent(-180.0,-90.0,360.0,180.0);

	protected DataAccessor dataAccessor;
	protected VariableAccessor variableAccessor;
	protected DataVariableList dataVariables;
	
	protected CoordConvention coordConvention;
	
	protected Vector<DataVariableComponentMap> vectorVarMapping = null; 
	protected IndexMap<String, VerticalExtent> vextents = null;
	
	/**
	 * Both hooks run before any subclass field initialiser or constructor body, so overrides
	 * cannot rely on subclass fields. vectorVarMapping must be set before init(VariableAccessor)
	 * runs, or no composite variables are added.
	 */
	public CoordinateDataHandler(DataAccessor dataAccessor) {
		this.dataAccessor = dataAccessor;
		this.init();
		this.createVectorVariables();
	}
	
	/**
	 * Replaces any previous variable list. Each variable is created by the subclass and
	 * initialised by the variable accessor before it is added. Any failure, including a runtime
	 * exception, is rethrown as DataException.
	 */
	public void init(VariableAccessor variableAccessor) throws DataException {
		this.variableAccessor = variableAccessor;

		try {
		
			String[] variableNames = dataAccessor.getVariableNames();
			
			dataVariables = new DataVariableList();

			for (int i = 0; i < variableNames.length; i++) {
				DataVariable dv = createDataVariable(variableNames[i]);
				variableAccessor.init(dv);
				this.dataVariables.add(dv);
			}
			
			coordConvention = createCoordConvention();
			coordConvention.setDataVariables(dataVariables);
			
			this.assignVectorVariables(this.dataVariables, this.vectorVarMapping);
			
		} catch(Exception e) {
			throw new DataException(e);
		}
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
	
	protected void init() {
		
	}

	public DataVariable getVariableByDescName(String descName) {
		return dataVariables.getDataVariableByDescription(descName);
	}
	

	/**
	 * Checks the descriptive name first and the plain name second, the reverse of isVector and
	 * isComposite.
	 */
	public DataVariable getVariable(String varName) {
		DataVariable dataVar = getVariableByDescName(varName);
		
		if (dataVar == null) {
			dataVar = getVariableByName(varName);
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
		DimensionInfoList dims = dataAccessor.getDimensions();
		return dims.getDimension(dimName, false);
	}
	
	public DimensionInfo getDimension(String[] dimNames) throws DataException {
		DimensionInfoList dims = dataAccessor.getDimensions();
		return dims.getFirst(dimNames);
	}

	/**
	 * Vector means exactly two components and composite means any non-empty component array, while
	 * scalar requires a null array. A variable with an empty array therefore counts as none of the
	 * three.
	 */
	public boolean isVector(String varName) {
		boolean vector=false;
		DataVariable dv = this.getVariableByName(varName);
		if (dv == null) {
			dv = getVariableByDescName(varName);
		}
		if (dv!=null && dv.getComponents()!=null && dv.getComponents().length==2) {
			vector=true;
		}
		return vector;
	}

	public boolean isScalar(String varName) {
		boolean scalar=false;
		DataVariable dv = this.getVariableByName(varName);
		if (dv != null) {
			if(dv.getComponents()==null){
				scalar=true;
			}
		}else {
			dv=getVariableByDescName(varName);
			if (dv!=null && dv.getComponents()==null) {
				scalar=true;
			}
		}
		return scalar;
	}
	public boolean isComposite(String varName) {
		boolean composite=false;
		DataVariable dv = this.getVariableByName(varName);
		if (dv == null) {
			dv = getVariableByDescName(varName);
		}
		if (dv!=null && dv.getComponents()!=null && dv.getComponents().length>0) {
			composite=true;
		}
		return composite;
	}
	
	protected abstract DataVariable createDataVariable(String varName);
	
	public abstract CoordConvention createCoordConvention() ;
	
	public abstract Geometry[] getGeometry(String varName, int record) throws DataException;
	
	public GeoExtent getPreferredExtent() {
		return PREFERREDEXTENTS;
	}


	public abstract DataRecordContainer getData(DataViewRequest dvRequest) throws DataException;

	public abstract String[] getSelectionVariables();

	public abstract DataVariableList getSelectionDataVariables();

	public DataVariableList getDataVariables() {
		return dataVariables;
	}
	

	public abstract MapProjection getProjection();

	public abstract boolean isGeographic();

	public boolean isTimeVaryingZ(String varName) {
		return false;
	}
	
	/**
	 * Only non-null extents from createVerticalExtent are cached, so a variable without one is
	 * recomputed on every call.
	 */
	public VerticalExtent getVerticalExtent(String var) {
		VerticalExtent vext = null;
		
		if(vextents != null && vextents.containsKey(var)) {
			return vextents.get(var);
		}
		
		vext = createVerticalExtent(var);
		
		if(vext != null) {
			if(vextents == null)
				vextents = new IndexMap<String, VerticalExtent>();
			vextents.add(var, vext);
		}
		
		return vext;
	}
	
	public VerticalExtent createVerticalExtent (String var) {
		return null;
	}
	

	public abstract int getNumberRecords() throws DataException;

	public abstract double[] getTimes(DataVariable dataVar,
			IndexSet indices) throws DataException;
	

	public int[] getViewTypes(ViewTypable component) {
		return null;
	}

	protected void createVectorVariables() {

	}

	/**
	 * For each mapping whose component names are all in list, adds a variable under the mapping's
	 * name unless that name already exists. The new variable copies the attributes and dimensions
	 * of the last listed component. Example: a mapping current over u and v yields current with
	 * v's attributes. Returns true if at least one variable was added.
	 */
	public boolean assignVectorVariables(DataVariableList list,
			Vector<DataVariableComponentMap> vectorVarMapping) {
		
		boolean added = false;
		
		if(list == null || vectorVarMapping == null)
			return false;
		
		DataVariable dd = null;
		
		for (int i = 0; i < vectorVarMapping.size(); i++) {
			DataVariableComponentMap map = vectorVarMapping.get(i);
			
			boolean found = true;
			
			for (int j = 0; j < map.getComponents().length; j++) {
				if(!list.contains(map.getComponents()[j])) {
					found = false;
					break;
				}
				else
					dd = list.getDataVariable(map.getComponents()[j]);
			}
			
			if(found) {
				if(!list.contains(map.getName())) {
					DataVariable d = dataAccessor.createVariable(map.getName());
					d.assignFromMap(map);
					d.setAttributes(dd.cloneAttributes());
					d.setDimensions(dd.cloneDimensions());
					list.add(d);
					added = true;
				}
			}
			
		}
		
		return added;
	}

	public String[] getOrientationVariables() {
		return null;
	}

	protected DataVariable extractActualGridVariable(String coordVar) {
		return null;
	}
	
	public CoordConvention getCoordConvention() {
		return this.coordConvention;
	}

	public boolean hasExternalGrid() {
		return false;
	}
}
