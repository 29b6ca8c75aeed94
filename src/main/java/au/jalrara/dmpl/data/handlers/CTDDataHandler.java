/*
 * Handles CTD profile column files. The "depth" column is read once as the vertical coordinate,
 * stored as depths and shared by every variable and record. isValidType recognises a file by its
 * convention string or by a ctd device attribute.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.accessors.ColumnFileAccessor;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.containers.DataContainer1D;
import au.jalrara.dmpl.geom.ZArray;

/**
 * Handles CTD profile data read from a column file
 */

public class CTDDataHandler extends PointColumnDataHandler {



	private boolean timeValuesSet = false;

	
	public CTDDataHandler(DataAccessor dataAccessor) {
		super(dataAccessor);
		
	}

	@Override
	public double[] getHeights() {
		return super.getHeights();
	}

	@Override
	public ZArray[][] getZArrays(String variableName, int record) throws DataException {
		// Depth is read only on the first call; later calls return the cached array whatever the
		// variable or record.
		if (zArray == null) {
			DataContainer1D dc = extractData("depth", null);
			heights = dc.getDoubleData();
			zArray = new ZArray(heights,true);
		}

		return new ZArray[][] { { zArray } };
	}

	

	public static boolean isValidType(DataAccessor dataAccessor) {
		boolean isValid = false;
		// The cast requires a column file accessor; any other accessor type throws instead of
		// returning false.
		ColumnFileAccessor columnAccessor = (ColumnFileAccessor) dataAccessor;
		String convention = columnAccessor.getValue("info", "convention");
		if (convention != null) {
			// The prefix is matched after trimming and lowercasing, so case and surrounding spaces
			// are ignored.
			if (convention.trim().toLowerCase().startsWith("cmr/columnfile/profile/ctd")) {
				isValid = true;
			}
			// An ac9 convention returns false at once, which also skips the device check below.
			if (convention.trim().toLowerCase().startsWith("cmr/remotesensing/ac9")) {
				isValid=false;
				return isValid;
			}
		}
		
		if (!isValid) {
			// Any non-null value for the ctd device key under attributes is enough to accept the
			// file.
			String attr = columnAccessor.getValue("attributes", "device", "ctd");
			if (attr != null) {
				isValid = true;
			}
		}
		return isValid;
	}
}
