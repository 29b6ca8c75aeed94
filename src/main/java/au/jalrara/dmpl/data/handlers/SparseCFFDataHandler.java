package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.containers.DataContainer1D;
import au.jalrara.dmpl.proj.LatLong;

/**
 * A data type 'front-end' for sparse column file data.
 */
public class SparseCFFDataHandler extends ColumnFileDataHandler implements SparseDataHandler {

	/**
	 * Constructor
	 * 
	 * @param dataAccessor
	 *            accessor to allow the Handler to access the data variables.
	 */
	public SparseCFFDataHandler(DataAccessor dataAccessor) {
		super(dataAccessor);
	}

	/**
	 * Returns null, so callers must handle a missing time axis.
	 */
	public double[] getTimes() throws DataException {
		System.out.println("called SparseCFFDataHandler.getTimes");
		return null;
	}

	/**
	 * The record argument is ignored, and the whole variable is extracted each call.
	 */
	public double[] getData(String varName, int record) {
		DataContainer1D dc = extractData(varName, null);
		return dc != null ? dc.getDoubleData() : null;
	}

	@Override
	public VerticalExtent getVerticalExtent(String var) {
		return null;
	}

	/**
	 * Always null, meaning no track point is ever found.
	 */
	public int[] findTrackPoint(LatLong ll, double tol, int record) {
		return null;
	}

}
