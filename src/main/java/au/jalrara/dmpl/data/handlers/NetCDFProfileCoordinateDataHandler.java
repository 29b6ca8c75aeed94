/*
 * Profile coordinate handler that inherits all of its point coordinate behaviour; isValidType
 * initialises the accessor and reads its variable names, then returns false whether or not that
 * succeeds.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.dmpl.data.accessors.DataAccessor;

public class NetCDFProfileCoordinateDataHandler extends
		NetCDFPointCoordinateDataHandler {

	public NetCDFProfileCoordinateDataHandler(DataAccessor dataAccessor) {
		super(dataAccessor);
	}
		
	public static boolean isValidType(DataAccessor dataAccessor){
		boolean isValid = false;		
		try {
			dataAccessor.init();
			dataAccessor.getVariableNames();

		} catch (Exception e) {
			return isValid;			
		}
		return isValid;
	}
	
	
}
