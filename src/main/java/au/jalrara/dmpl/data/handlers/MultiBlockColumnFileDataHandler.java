/*
 * Abstract base for column files split into named blocks, where variables are addressed as
 * "block:var". init() loads the multi-block accessor and copies its variable list into the
 * inherited dataVariables, which the selection methods then filter. extractData resolves a block's
 * column and fills a typed one-dimensional container from the accessor. splitVarName breaks a
 * combined name into its block and variable parts for subclasses.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.dmpl.data.accessors.ColumnFileDataVariable;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.MultiBlockColumnFileAccessor;
import au.jalrara.dmpl.data.containers.DataContainer1D;
import au.jalrara.dmpl.data.containers.DataContainerFactory;

import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class MultiBlockColumnFileDataHandler extends ColumnFileDataHandler {
	
	protected MultiBlockColumnFileAccessor mbColumnFileAccessor = null;

	public MultiBlockColumnFileDataHandler(DataAccessor dataAccessor) {
		super(dataAccessor);
		// The cast throws ClassCastException at construction for any accessor that is not
		// multi-block, after the superclass has already stored it.
		mbColumnFileAccessor = (MultiBlockColumnFileAccessor)dataAccessor;
	}
	
    public DataVariable getDataVariable(String varName)
    {
        // A new variable wrapper is made for each call; it is not looked up in dataVariables.
        return new ColumnFileDataVariable(varName);
    }
	
	/**
	 * Any failure is rethrown as a DataException, and dataVariables is replaced only after the
	 * accessor's init succeeds.
	 */
	public void init() throws DataException {
		try {
			mbColumnFileAccessor.init();
			dataVariables = mbColumnFileAccessor.getDataVariables();
		} catch (Exception e) {
			throw new DataException(e);
		}
	}
	
	public String[] getBlockNames() {
		return mbColumnFileAccessor.getBlockNames();
	}	

	public String[] getSelectionVariables() {
		// The selection list uses variable descriptions, sorted ascending with String's
		// case-sensitive ordering.
		String[] variableNames = getSelectionDataVariables().extractDescriptions();
		Arrays.sort(variableNames);
		return variableNames;
	}
	
	/**
	 * Returns only the variable part of each selection name whose block matches, ignoring case.
	 * Example: "cast1:sal", "cast1:temp" and "cast2:temp" with blockName "CAST1" give {"sal",
	 * "temp"}. Names without a colon have a null block part and are skipped.
	 */
	public String[] getSelectionVariables(String blockName) {
		
		Vector v = new Vector();
		String[] names = null;
		String blockVariables[] = null;		
		
		String[] varNames = getSelectionVariables();   
		
		for (int i=0; i < varNames.length; i++) {
			names = splitVarName(varNames[i]);
			if (names[0] != null && names[0].equalsIgnoreCase(blockName)) {
				v.add(names[1]);
			}		
		}
		
		blockVariables = new String[v.size()];
		v.copyInto(blockVariables);
		return blockVariables;		
	}
	
    /**
     * Keeps variables that have at least one attribute and none named coordinate_type, ignoring
     * case; variables with no attributes are left out too.
     */
    @Override
    public DataVariableList getSelectionDataVariables()
    {
        DataVariable variable = null;
        DataVariableList variableList = new DataVariableList();

        for (int i = 0; i < dataVariables.size(); i++) {

            boolean allow = true;

            variable = dataVariables.dataVariableAt(i);
            AttributeInfoList attributes = variable.getAttributes();

            if (attributes.size() == 0) {
                allow = false;
            }
            for (int j = 0; j < attributes.size(); j++) {
                if (attributes.attributeAt(j).getName().equalsIgnoreCase("coordinate_type")) {
                    allow = false;
                    break;
                }
            }
            if (allow) {
                variableList.add(variable);
            }
        }
        return variableList;
    }
	
	
	/**
	 * Looks up "block:var" in that block by description first, then by name, and returns null when
	 * neither is found. The accessor is queried with the variable's own name. A type code not listed below
	 * leaves the factory's container without data set.
	 */
	protected DataContainer1D extractData(String blockName , String varName)
    {
        DataContainer1D dc = null;
        DataContainerFactory df = DataContainerFactory.getInstance();
        // Both lookups use the combined key, for example block "b1" and variable "time" give
        // "b1:time".
        ColumnFileDataVariable dv = (ColumnFileDataVariable) mbColumnFileAccessor.getVariableByDescName(blockName, blockName+":"+varName);
        if(dv== null){
            dv = (ColumnFileDataVariable) mbColumnFileAccessor.getVariableByName(blockName, blockName+":"+varName);
        }
        if (dv != null) {
            dc = df.getDataContainer1D(dv.getDataType());
            // data type codes: 1 double, 2 float, 3 short, 4 int, 5 long, 6 byte, 8 boolean
            switch(dv.getDataType()){
                case DOUBLE :
                    // The accessor's data is cast to the array type matching the declared type;
                    // data of any other runtime type throws ClassCastException.
                    dc.setDoubleData((double[])mbColumnFileAccessor.getVariableData(blockName, dv.getName()));
                    break;
                case FLOAT :
                    dc.setFloatData((float[])mbColumnFileAccessor.getVariableData(blockName, dv.getName()));
                    break;
                case BYTE :
                    dc.setByteData((byte[])mbColumnFileAccessor.getVariableData(blockName, dv.getName()));
                    break;
                case INTEGER :
                    dc.setIntegerData((int[])mbColumnFileAccessor.getVariableData(blockName, dv.getName()));
                    break;
                case LONG :
                    dc.setLongData((long[])mbColumnFileAccessor.getVariableData(blockName, dv.getName()));
                    break;
                case SHORT :
                    dc.setShortData((short[])mbColumnFileAccessor.getVariableData(blockName, dv.getName()));
                    break;
                case BOOLEAN :
                    dc.setBooleanData((boolean[])mbColumnFileAccessor.getVariableData(blockName, dv.getName()));
                    break;       
            }
        }
        return dc;
    }

    
	/**
	 * Reports true whatever the block count, so even a single-block file counts as multiple
	 * datasets.
	 */
	public boolean hasMultipleDatasets() {
		return true;
	}
	
	/**
	 * Always returns two elements; with no colon the block part stays null. Only the first two
	 * tokens are used, so "a:b:c" gives {"a", "b"}. Empty tokens are skipped, so ":x" counts as
	 * one token and gives {null, ":x"}.
	 */
	public static String[] splitVarName(String variable) {
		
		String[] names = new String[2];
		
		// in some cases, the variable name which is selected in the GUI contains the
		// block name e.g. rtdb28485_2008_07_17.ctd:con
		// if the variable contains a ':' then we assume that the block name is
		// prepended to the var name.
		StringTokenizer st = new StringTokenizer(variable,":");
		if ( st.countTokens() > 1 ) {
			String blockName = st.nextToken();
			String varName = st.nextToken();
			names[0] = blockName;
			names[1] = varName;
		}
		else {
			names[1] = variable;
		}
		
		return names;		
	}

}
