package au.jalrara.dmpl.data.accessors;

import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;

/**
 * Reads a variable's values either as an iterator over index subsets or as a single value for one
 * record.
 */
public interface VariableAccessor {

	public void init(DataVariable dv) throws DataException;

	/**
	 * Retrieves the data represented by this object for the given temporal and
	 * spatial bounds.
	 * 
	 * @param dim
	 *            IndexSet of the records (time dimension)
	 * @param dims
	 *            IndexSets of the spatial dimensions (one for each dimension
	 *            defined for dv)
	 * @return an iterator over the extracted data
	 */
	public abstract DataIndexIterator extractData(IndexSet dim,
			IndexSet[] dims, DataVariable dv, DimensionInfo time)
			throws DataException;

	public abstract Object extractConstant(DataVariable dv, int record)
			throws DataException;

}
