/*
 * Coordinate handler for data whose conventions global attribute starts with "CMR/Timeseries",
 * ignoring case. isValidType tests an accessor for that convention. getData reads a view request
 * through the inherited extractData. orietationVariables names the two cell-face rotation
 * variables.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.views.DataViewRequest;

public class MECOCoordinateDataHandler extends CMRCoordinateDataHandler {
	
	public static String CONVENTION = "CMR/Timeseries";
	
	public static String CELLFACE_ROTATION_VAR_LEFT = "thetau1";
	public static String CELLFACE_ROTATION_VAR_BACK = "thetau2";
	/**
	 * The two rotation variable names, left face first; orietationVariables returns this same
	 * array, so it is shared by every instance and caller.
	 */
	public static String CELLFACE_ROTATION_VAR[] = {CELLFACE_ROTATION_VAR_LEFT,CELLFACE_ROTATION_VAR_BACK};
	
	public MECOCoordinateDataHandler(DataAccessor dataAccessor) {
		super(dataAccessor);
	}

	/**
	 * Initialises the accessor as a side effect, and any exception along the way is swallowed and
	 * gives false. The test is a case-insensitive prefix match, so "cmr/TIMESERIES extra" is
	 * accepted while a non-string attribute is not.
	 */
	public static boolean isValidType(DataAccessor dataAccessor) {
		boolean isValid = false;
		try {
			dataAccessor.init();
			AttributeInfoList ai = dataAccessor.getGlobalAttributes();
			AttributeInfo af = ai.getAttribute(CMRCoordinateDataHandler.ATTRIBUTE_CONVENTIONS, true);
			if (af != null && af.isString() && af.getStringValue().toLowerCase().startsWith(CONVENTION.toLowerCase()))
				isValid = true;			
		} catch (Exception e) {
		}		
		
		return isValid;
	
	}	

	public DataRecordContainer getData(DataViewRequest dvRequest) throws DataException {
		
		DataRecordContainer drc = null;
		try {
			drc = extractData(dvRequest.getVariableName(), dvRequest.getRecordSet(), dvRequest.getDimSets());	        		
		} catch (Exception e) {
			// Checked and runtime failures alike reach the caller as a DataException wrapping the
			// cause.
			throw new DataException(e);
		}
		return drc;
		
	}
	
	
	/** Orientation of each cell face: a list of rotations to apply to geometry coordinates **/
	public String[] orietationVariables() {
		return CELLFACE_ROTATION_VAR;
	}	

}
