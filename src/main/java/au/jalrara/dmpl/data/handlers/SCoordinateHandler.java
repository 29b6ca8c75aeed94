/*
 * Recognises data on ocean s-coordinates: a file qualifies when any variable has a standard_name
 * attribute equal to "ocean_s_coordinate". isValidType initialises the accessor and checks the
 * variable names in turn, stopping at the first match; any exception during the check gives false.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.data.accessors.DataAccessor;

public class SCoordinateHandler extends SigmaCoordinateDataHandler {

	public SCoordinateHandler (DataAccessor dataAccessor) {
		super(dataAccessor);
	}
	
	public static boolean isValidType(DataAccessor dataAccessor) {
		boolean isValid = false;
		try {
			dataAccessor.init();
			isValid=false;
			String[] varNames = dataAccessor.getVariableNames();
			for (int i=0; varNames!=null && i<varNames.length; i++) {
				if (isSDataVariable(dataAccessor,varNames[i])!=null) {
					return true;
				}
			}
		} catch (Exception e) {
		}		
		return isValid;
	}
	
	protected static DataVariable isSDataVariable(DataAccessor dataAccessor, String varName) throws DataException {
		// Looks up the variable by name on the accessor, then checks its attributes.
		return isSDataVariable(dataAccessor, dataAccessor.getVariableByName(varName));
	}

	
	/**
	 * Returns the variable itself on a match, else null; both the attribute name and the value
	 * must match exactly, case included.
	 */
	protected static DataVariable isSDataVariable(DataAccessor dataAccessor, DataVariable dv) throws DataException {
		AttributeInfoList alist = dv.getAttributes();
		for (int i=0; i<alist.size(); i++) {
			AttributeInfo info = alist.attributeAt(i);
			if ("standard_name".equals(info.getName()) && "ocean_s_coordinate".equals(info.getStringValue())) {
				return dv;
			}
		}
		return null;
		
	}

	
}
