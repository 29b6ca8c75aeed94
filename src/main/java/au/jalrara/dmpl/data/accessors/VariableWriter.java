package au.jalrara.dmpl.data.accessors;

import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;

/**
 * Extends VariableAccessor with writing, taking the same record and spatial IndexSets that reading
 * uses.
 */
public interface VariableWriter extends VariableAccessor {

	/**
	 * Writes data for the given records and spatial subsets.
	 * @param recordSet the records (time dimension) to write
	 * @param dimSets the spatial subsets to write
	 * @param variable the variable to write to
	 * @param timeDim the time dimension
	 * @param data the data to write
	 * @return if the write operation was successful
	 * @throws DataException
	 */
	public boolean writeData(IndexSet recordSet, IndexSet[] dimSets,
			DataVariable variable, DimensionInfo timeDim, Object data)
			throws DataException;

}
