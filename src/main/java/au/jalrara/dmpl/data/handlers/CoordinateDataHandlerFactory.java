/*
 * Picks the coordinate handler for an accessor by testing handler types in a fixed order, so an
 * accessor that matches several types gets the first match. ROMS, then sigma, then S coordinates
 * are checked only for CF-valid accessors, with plain CF as their fallback. An accessor no check
 * accepts gets a COARDS handler.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.accessors.DataAccessor;

public class CoordinateDataHandlerFactory {

	public static CoordinateDataHandler getCoordDataHandler(
			DataAccessor dataAccessor) throws DataException {

		CoordinateDataHandler coordDataHandler = null;

		if (MECOCoordinateDataHandler.isValidType(dataAccessor)) {
			coordDataHandler = new MECOCoordinateDataHandler(dataAccessor);
		} else if (CARSCoordinateDataHandler.isValidType(dataAccessor)) {
			coordDataHandler = new CARSCoordinateDataHandler(dataAccessor);
		} else if (CFCoordinateDataHandler.isValidType(dataAccessor)) {
			if (ROMSCoordinateDataHandler.isValidType(dataAccessor)) {
				coordDataHandler = new ROMSCoordinateDataHandler(dataAccessor);
			} else if (SigmaCoordinateDataHandler.isValidType(dataAccessor)) {
				coordDataHandler = new SigmaCoordinateDataHandler(dataAccessor);
			} else if (SCoordinateHandler.isValidType(dataAccessor)) {
				coordDataHandler = new SCoordinateHandler(dataAccessor);
			} else {
				coordDataHandler = new CFCoordinateDataHandler(dataAccessor);
			}
		} else if (BMCoordinateDataHandler.isValidType(dataAccessor)) {
			coordDataHandler = new BMCoordinateDataHandler(dataAccessor);
		} else if (COARDSCoordinateDataHandler.isValidType(dataAccessor)) {
			coordDataHandler = new COARDSCoordinateDataHandler(dataAccessor);
		} else if (CMRCoordinateDataHandler.isValidType(dataAccessor)) {
			coordDataHandler = new CMRCoordinateDataHandler(dataAccessor);
		} else
			coordDataHandler = new COARDSCoordinateDataHandler(dataAccessor);

		return coordDataHandler;
	}

}
