package au.jalrara.dmpl.data.accessors;

import au.jalrara.app.util.ParserUtils;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;

/**
 * A DataVariable to support ColumnFiles.
 * 
 */
public class ColumnFileDataVariable extends DataVariable {

	// the column index to extract from
	int columnFileIndex = -1;

	/**
	 * Create a new ColumnFileDataVariable with the given name
	 * 
	 * @param name
	 *            the name of the variable
	 */
	public ColumnFileDataVariable(String name) {
		super(name);
	}

	protected ColumnFileDataVariable(ColumnFileDataVariable copyfrom) {
		super(copyfrom);
		// Copies keep the column index; clone relies on this.
		this.columnFileIndex = copyfrom.getColumnFileIndex();
	}
	
	/**
	 * @return the columnFileIndex
	 */
	public int getColumnFileIndex() {
		return columnFileIndex;
	}

	/**
	 * @param columnFileIndex
	 *            the columnFileIndex to set
	 */
	public void setColumnFileIndex(int columnFileIndex) {
		// The index stays -1 until this is called.
		this.columnFileIndex = columnFileIndex;
	}

	public DimensionInfo getTimeDimension() throws DataException {

		DimensionInfo di = null;

		// look for the time dimension
		if (ParserUtils.isElementOf(getName(), NetCDFAccessor.RECORDVARS)) {
			di = new DimensionInfo(getName(), -1);
		}
		return di;
	}

	protected double moduloTime() throws DataException {
		return 0; // no time modulo for this dataset
	}
	
	@Override
	public Object clone(){
		return new ColumnFileDataVariable(this);
	}

}
