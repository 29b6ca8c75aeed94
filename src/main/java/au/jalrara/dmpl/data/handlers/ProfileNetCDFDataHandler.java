/*
 * Marks profile NetCDF data as a separate NDimDataHandler type, and its constructor just passes
 * the accessor on. A private helper gets the factory's coordinate handler and returns null after
 * reporting a DataException.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.accessors.DataAccessor;

//A class that discriminates Profile data from other NetCDF handler profiles

public class ProfileNetCDFDataHandler extends NDimDataHandler {

	public ProfileNetCDFDataHandler(DataAccessor dataAccessor) {
		super(dataAccessor);
	}
	
	private NetCDFProfileCoordinateDataHandler getCoordDataHandler(DataAccessor dataAccessor) {
		NetCDFProfileCoordinateDataHandler coordDH=null;
		try {
			coordDH= (NetCDFProfileCoordinateDataHandler)CoordinateDataHandlerFactory.getCoordDataHandler(dataAccessor);
		} catch (DataException de) {
			error(de);
		}
		return coordDH;
	}
}
