package au.jalrara.dmpl.data.accessors;

import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.app.util.event.BusyListener;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.IndexSet;
import au.jalrara.dmpl.data.containers.ContainerDataIndexIterator;
import au.jalrara.dmpl.data.containers.DataContainer1D;
import au.jalrara.dmpl.data.containers.DataContainerFactory;
import au.jalrara.dmpl.data.readers.ColumnFileBlock;
import au.jalrara.dmpl.data.readers.ColumnFileReader;

import java.io.IOException;
import java.util.Vector;

/**
 * A DataAccessor for ColumnFile objects (ASCII files with multiple column data)
 * 
 */
public class ColumnFileAccessor extends DataAccessorAdaptor {

	/**
	 * All lookups use the block named by blockName. That name is set only by init, to the first
	 * block.
	 */
	protected ColumnFileReader columnFileReader;
	protected String[] blockNames;
	private String blockName;
	private boolean initialised = false;

	public ColumnFileAccessor(String fileName) {

		super(fileName);
		columnFileReader = new ColumnFileReader(fileName);
	}

	public ColumnFileAccessor(String fileName, BusyListener b) {
		super(fileName, b);
		columnFileReader = new ColumnFileReader(fileName, b);
	}

	public void init() throws DataException {

		if (initialised)
			return;

		// A failing reader init leaves initialised false. The code below needs at least one block
		// name.
		columnFileReader.init();
		initialised = true;

		blockNames = columnFileReader.getColumnFileBlockNames();
		blockName = blockNames[0];

	}

	public Vector getColumnFileBlocks() {
		return columnFileReader.getColumnFileBlocks();
	}

	public String getValue(String tag, String name) {

		String value = null;

		// The "info" and "attributes" tags read from the current block, even when the value is
		// null. They fall through to the reader-wide lookup only when the block is not found.
		if ("info".equals(tag)) {
			ColumnFileBlock b = columnFileReader
					.getColumnFileBlock(blockName);
			if (b != null) {
				return b.getInfoValue(name);
			}
		} else if ("attributes".equals(tag)) {
			ColumnFileBlock b = columnFileReader
					.getColumnFileBlock(blockName);
			if (b != null)
				return b.getAttributes().getProperty(name);
		}

		value = columnFileReader.getValue(tag, name);

		return value;
	}

	// returns the value only if it matches the given one
	public String getValue(String tag, String keytag, String name) {

		if ("info".equals(tag)) {

			String s = getValue(tag, keytag);
			if (valid(s) && s.equals(name)) {
				return s;
			} else {
				return null;
			}
		} else if ("attributes".equals(tag)) {

			String s = getValue(tag, keytag);

			if (valid(s) && s.equals(name)) {
				return s;
			} else {
				return null;
			}
		}

		return columnFileReader.getValue(tag, keytag, name);

	}

	public DataVariable getVariableByName(String varName) {
		return columnFileReader.getColumnFileBlock(blockName)
				.getVariableByName(varName);
	}

	public DataVariable getVariableByDescName(String descName) {
		return columnFileReader.getColumnFileBlock(blockName)
				.getVariableByDescName(descName);
	}

	public Object getVariableData(String varName) {

		return columnFileReader.getColumnFileBlock(blockName).getData(
				varName);

	}

	public String[] getVariableNames() throws DataException {

		String varNames[] = null;

		ColumnFileBlock block = columnFileReader
				.getColumnFileBlock(blockName);

		varNames = block.getDataVariables().extractNames();

		return varNames;

	}

	public DataVariableList getDataVariables() {
		ColumnFileBlock block = columnFileReader
				.getColumnFileBlock(blockName);

		return block.getDataVariables();
	}

	public AttributeInfoList getGlobalAttributes() throws DataException {

		ColumnFileBlock block = columnFileReader
				.getColumnFileBlock(blockName);

		IndexedProperties coll = block.getAttributes();

		AttributeInfoList attributes = new AttributeInfoList();
		for (int i = 0; i < coll.size(); i++) {
			attributes.add(new AttributeInfo(coll.getName(i),
					coll.getValue(i)));
		}

		return attributes;
	}

	/**
	 * Column files expose no dimensions and always exactly one record.
	 */
	public DimensionInfoList getDimensions() throws DataException {
		return null;
	}

	public int getRecords() {
		return 1;
	}

	public VariableAccessor createVariableAccessor() {

		return new ColumnVariableAccessor();
	}

	// see DataAccessor
	public DataVariable createVariable(String name) {
		// Variables cannot be created here.
		return null;
	}

	protected class ColumnVariableAccessor implements VariableAccessor {

		public void init(DataVariable dataVariable) throws DataException {

		}

		/**
		 * Extract a slab of data for this variable
		 * 
		 * @param recordSet
		 *            the record to subset from
		 * @param dimSets
		 *            subset ranges for each dimension
		 * @param dv
		 *            the variable to extract
		 * @param timeDim
		 *            add the time stride to this variable
		 * @return a data iterator, null if there is no variable
		 * @throws DataException
		 */
		public DataIndexIterator extractData(IndexSet recordSet,
				IndexSet[] dimSets, DataVariable dv, DimensionInfo timeDim)
				throws DataException {

			DataContainer1D dc = null;
			DataContainerFactory df = DataContainerFactory.getInstance();

			// anything to extract?
			if (dv == null)
				return null;

			if (dv != null) {

				// extract from the current block
				String varName = dv.getName();
				dc = df.getDataContainer1D(dv.getDataType());

				// data type codes: 1 double, 2 float, 3 short, 4 int,
				// 5 long, 6 byte, 8 boolean
				switch (dv.getDataType()) {
				case DOUBLE:
					dc.setDoubleData((double[]) getVariableData(varName));
					if (dc.getDoubleData() == null)
						dc = null;
					break;

				case FLOAT:
					dc.setFloatData((float[]) getVariableData(varName));
					break;
				case SHORT:
					dc.setShortData((short[]) getVariableData(varName));
					break;
				case INTEGER:
					dc.setIntegerData((int[]) getVariableData(varName));
					break;
				case LONG:
					dc.setLongData((long[]) getVariableData(varName));
					break;
				case BYTE:
					dc.setByteData((byte[]) getVariableData(varName));
					break;
				case BOOLEAN:
					dc.setBooleanData((boolean[]) getVariableData(varName));
					break;
				default:
				}

			}

			return new ContainerDataIndexIterator(dc);

		}

		/**
		 * Extract the scalar value for this variable
		 * 
		 * @param var
		 *            the variable
		 * @param dataType
		 *            the data type of the value
		 * @return always null for column files
		 * @throws DataException
		 */
		public Object extractConstant(DataVariable var, int dataType)
				throws DataException {

			// Column files hold no scalar constants.
			return null;
		}

	}

	public static boolean isValidType(String fileName) throws IOException {
		return ColumnFileReader.isValidColumnFile(fileName);
	}

}
