/*
 * Picks a DataAccessor for a file by asking each accessor class's isValidType in a fixed order,
 * building the first match and initialising it before returning. When nothing matches it returns
 * null without calling init.
 */
package au.jalrara.dmpl.data.accessors;

import au.jalrara.app.ApplicationManager;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.DMPLConstants;

import java.io.IOException;

public class DataAccessorFactory implements DMPLConstants {

	// see if the DataAccessor has a check for valid files

	public static DataAccessor getDataAccessor(String fileName)
			throws DataException, IOException {

		DataAccessor dataAccessor = null;

		// Order matters because the first accepting check wins; BMDataAccessor's check opens the
		// file as NetCDF and looks for nominal_dz, so it runs before the general NetCDFAccessor.
		if (SparseCFFDataAccessor.isValidType(fileName))
			dataAccessor = new SparseCFFDataAccessor(fileName);
		else if (ColumnFileAccessor.isValidType(fileName))
			dataAccessor = new ColumnFileAccessor(fileName);
		else if (MultiBlockColumnFileAccessor.isValidType(fileName))
			dataAccessor = new MultiBlockColumnFileAccessor(fileName);
		else if (BMDataAccessor.isValidType(fileName)) {

			// A null template entry leaves the accessor's bm.tpl default in place.
			dataAccessor = new BMDataAccessor(fileName,
					ApplicationManager.getInstance().getConfigurationEntry(
							BMDataAccessor.TEMPLATE));
		} else if (NetCDFAccessor.isValidType(fileName))
			dataAccessor = new NetCDFAccessor(fileName);
		else if (XYZDataAccessor.isValidType(fileName))
			dataAccessor = new XYZDataAccessor(fileName);
		else if (MultiFileNetCDFAccessor.isValidType(fileName))
			dataAccessor = new MultiFileNetCDFAccessor(fileName);
		else if (HTFFileAccessor.isValidType(fileName))
			dataAccessor = new HTFFileAccessor(fileName);

		if (dataAccessor != null) {
			dataAccessor.init();
		}

		return dataAccessor;

	}
}
