/*
 * Collects variables, their double arrays and global properties, then on close writes them to a
 * text file: a timestamped comment, a header group per variable, and rows of values with one
 * column per variable. export pulls every coordinate variable from a DataHandler as a time series
 * and feeds it through addVariable and addData, so the usual order is construct with a filename,
 * add or export, then close. write is split into overridable steps, writeHeader, writeGlobal,
 * prepareVariablePrefix, writeVariableValue and preWriteData, which subclasses replace to change
 * the layout.
 */
package au.jalrara.dmpl.data.writers;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.DataHandlerFactory;
import au.jalrara.dmpl.data.views.DataViewRequest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DataSeriesFileWriter extends AbstractExportWriter {

	public static final String[] FILETYPE = { "ascii/cmar-timeseries",
			"cmar-timeseries", "ascii/ts", "ts" };

	/**
	 * With these defaults and every part accepted by valid, variable 1 gets the prefix ## COLUMN1.
	 * and a name line such as ## COLUMN1.name depth.
	 */
	protected String headerPrefix = "## ";
	protected String idName = "COLUMN";
	protected String idNumber = "COLUMNS";
	protected String idSeparator = ".";
	protected String delimiter = " ";
	protected String dataDelimiter = " ";
	protected String commentPrefix = "#";

	/**
	 * When true, the variable's position as passed by write, starting at 1, is appended after
	 * idName.
	 */
	protected boolean useIndex = true;
	protected int indexOffset = 1;

	/**
	 * write looks each variable's array up by its name, so addData must use the same name as the
	 * added DataVariable.
	 */
	protected DataVariableList dvlist = new DataVariableList();
	protected IndexMap<String, double[]> values = new IndexMap<String, double[]>();
	protected IndexedProperties gparams = new IndexedProperties();

	public DataSeriesFileWriter() {
		setDescription("Time series");
	}

	public DataSeriesFileWriter(String filename) {
		this();
		createFile(filename);
	}

	/**
	 * Only double[] is accepted; origin is not used.
	 */
	public void addData(String variableName, int[] origin, Object array)
			throws Exception {
		if (array instanceof double[]) {
			values.add(variableName, (double[]) array);
		} else {
			throw new IllegalArgumentException(
					"variable data must be of type double[]");
		}
	}

	/**
	 * NOT USED
	 */
	public void addDimension(String dimensionName, int dimensionLength) {
	}

	public void addGlobalAttribute(String name, String value) {
		gparams.setProperty(name, value);
	}

	public DimensionInfo addUnlimitedDimension(String dimensionName) {
		return null;
	}

	/**
	 * Variables are written in the order they are added.
	 */
	public void addVariable(DataVariable dv) {
		dvlist.add(dv);
	}

	public void close() {
		BufferedWriter w = null;
		try {
			w = new BufferedWriter(new FileWriter(filename));
			writeHeader(w);
			write(w);
		} catch (Exception e) {
			error(e, true);
		} finally {
			// The stream is closed here even when writing failed, and a failed close is also
			// passed to error.
			if (w != null) {
				try {
					w.close();
				} catch (IOException e) {
					error(e, true);
				}
			}
		}
	}

	protected void write(BufferedWriter w) throws IOException {
		writeGlobal(w);

		w.flush();

		w.write(getCommentPrefix());
		w.newLine();

		// Optional count line of prefix, idNumber, delimiter and number of variables, such as ##
		// COLUMNS 3, followed by a line holding only the prefix.
		if (valid(getIdNumber())) {
			w
					.write((valid(getHeaderPrefix()) ? getHeaderPrefix() : "")
							+ getIdNumber());
			w.write(getDelimiter() + dvlist.size());
			w.newLine();

			w.write((valid(getHeaderPrefix()) ? getHeaderPrefix() : ""));
			w.newLine();
		}

		w.flush();

		DataVariable dv = null;
		double[] v = null;

		// rows are written up to the length of the shortest variable
		double[][] tempvals = new double[dvlist.size()][];
		int j = 0;
		for (int i = 0; i < dvlist.size(); i++) {
			dv = dvlist.get(i);
			v = values.get(dv.getName());
			// A variable without values aborts the whole file: the stream is closed, the partial
			// file deleted and the exception reaches the caller.
			if (v == null) {
				error("No values found for: " + dv.getName());
				w.close();
				new File(filename).delete();
				throw new IllegalArgumentException("No data found for: "
						+ dv.getName());
			}
			tempvals[i] = v;
			// Lengths 5, 3 and 4 leave j at 3.
			if (i == 0) {
				j = v.length;
			} else {
				if (j > v.length) {
					j = v.length;
				}
			}

			// Positions passed to the prefix builder start at 1.
			writeVariable(w, i + 1, dv);
		}

		w.flush();

		w.write((valid(getHeaderPrefix()) ? getHeaderPrefix() : ""));
		w.newLine();

		w.flush();

		preWriteData(w);

		// Row jj holds element jj of each variable in dvlist order, and every value including the
		// last is followed by dataDelimiter; arrays {1,2} and {3,4} give 1.0 3.0 and 2.0 4.0, each
		// with a trailing space.
		for (int jj = 0; jj < j; jj++) {
			for (int i = 0; i < tempvals.length; i++) {
				w.write(tempvals[i][jj] + getDataDelimiter());
			}
			w.newLine();
		}

		w.flush();

	}

	protected void writeHeader(BufferedWriter w) throws IOException {
		w.write(getCommentPrefix() + " TimeSeriesFileWriter: "
				+ "at " + Formatting.timestamp());
		w.newLine();
	}

	/**
	 * Writes nothing here; ColumnFileWriter overrides it to print the global properties.
	 */
	protected void writeGlobal(BufferedWriter w) throws IOException {
		if (gparams.isEmpty()) {
			return;
		}
	}


	/**
	 * Hook run just before the rows; empty here, while ColumnFileWriter writes its data line and
	 * column names.
	 */
	protected void preWriteData(BufferedWriter w) throws IOException {
	}


	/**
	 * Joins header prefix, idName, the index if useIndex, and separator, taking each string part
	 * only if valid accepts it.
	 */
	protected String prepareVariablePrefix(DataVariable dv, int index)
			throws IOException {
		StringBuffer sb = new StringBuffer();

		if (valid(getHeaderPrefix())) {
			sb.append(getHeaderPrefix());
		}
		if (valid(getIdName())) {
			sb.append(getIdName());
		}
		if (isUseIndex()) {
			sb.append(index);
		}
		if (valid(getIdSeparator())) {
			sb.append(getIdSeparator());
		}

		return sb.toString();
	}

	protected void writeVariableValue(BufferedWriter w, String headerPrefix,
			String property, String value) throws IOException {
		w.write(headerPrefix + property + getDelimiter());
		w.write(value);
		w.newLine();
	}

	/**
	 * Writes name, delimiter and string value for each attribute other than long_name and unit
	 * whose value passes valid.
	 */
	protected void writeVariableAttributes(BufferedWriter w,
			String headerPrefix, AttributeInfoList attlist) throws IOException {
		AttributeInfo att;
		for (int i = 0; i < attlist.size(); i++) {
			att = attlist.attributeAt(i);
			if ("long_name".equals(att.getName())
					|| "unit".equals(att.getName())) {
				continue;
			}
			if (!valid(att.getValue())) {
				continue;
			}
			w.write(headerPrefix + att.getName() + getDelimiter());
			w.write(att.getStringValue());
			w.newLine();
		}
	}

	/**
	 * Writes three property lines, name, long_name from getDescriptiveName and units, then a line
	 * holding only the header prefix.
	 */
	protected void writeVariable(BufferedWriter w, int i, DataVariable dv)
			throws IOException {
		String headerPrefix = prepareVariablePrefix(dv, i);

		writeVariableValue(w, headerPrefix, "name", dv.getName());
		writeVariableValue(w, headerPrefix, "long_name", dv
				.getDescriptiveName());
		writeVariableValue(w, headerPrefix, "units", dv.getUnits());

		w.write((valid(getHeaderPrefix()) ? getHeaderPrefix() : ""));
		w.newLine();
	}

	/**
	 * @return the idName
	 */
	public String getIdName() {
		return idName;
	}

	/**
	 * @param idName
	 *            the idName to set
	 */
	public void setIdName(String idName) {
		this.idName = idName;
	}

	/**
	 * @return the delimiter
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * @param delimiter
	 *            the delimiter to set
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * @return the idSeparator
	 */
	public String getIdSeparator() {
		return idSeparator;
	}

	/**
	 * @param idSeparator
	 *            the idSeparator to set
	 */
	public void setIdSeparator(String idSeparator) {
		this.idSeparator = idSeparator;
	}

	/**
	 * @return the headerPrefix
	 */
	public String getHeaderPrefix() {
		return headerPrefix;
	}

	/**
	 * @param headerPrefix
	 *            the headerPrefix to set
	 */
	public void setHeaderPrefix(String headerPrefix) {
		this.headerPrefix = headerPrefix;
	}

	/**
	 * @return the idNumber
	 */
	public String getIdNumber() {
		return idNumber;
	}

	protected AbstractExportWriter createInstance(String filename) {
		return new DataSeriesFileWriter(filename);
	}

	/**
	 * @param idNumber
	 *            the idNumber to set
	 */
	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	/**
	 * Manual driver: opens a data file through the handler factory, exports all its records into a
	 * time-series file and closes it.
	 */
	public static void main(String[] args) {

		try {

			DataHandler dh = DataHandlerFactory
					.getDataHandler("/home/user/data/dmf/operational/riverlevel/tahune/level_20090602.cff");
			if (dh != null) {
				dh.init();
			}

			dh.getTimes();
			dh.getNumberRecords();
			dh.getCoordinateDataHandler().getDataVariables();

			DataSeriesFileWriter tfi = new DataSeriesFileWriter(
					"/home/user/tmp/tahune_20090602.ts");
			tfi.export(dh, null);
			tfi.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getIndexOffset() {
		return indexOffset;
	}

	public void setIndexOffset(int indexOffset) {
		this.indexOffset = indexOffset;
	}

	public boolean isUseIndex() {
		return useIndex;
	}

	public void setUseIndex(boolean useIndex) {
		this.useIndex = useIndex;
	}

	public String getCommentPrefix() {
		return commentPrefix;
	}

	public void setCommentPrefix(String commentPrefix) {
		this.commentPrefix = commentPrefix;
	}

	/**
	 * @return the dataDelimiter
	 */
	public String getDataDelimiter() {
		return dataDelimiter;
	}

	/**
	 * @param dataDelimiter
	 *            the dataDelimiter to set
	 */
	public void setDataDelimiter(String dataDelimiter) {
		this.dataDelimiter = dataDelimiter;
	}

	@Override
	public String getFileType(){
		return FILETYPE[0];
	}

	@Override
	public String getFileSuffix(){
		return "ts";
	}

	/**
	 * Without a limiter every record is requested, and appending is off.
	 */
	public void export(DataHandler dh, Object limiter) {
		export(dh, limiter, false);
	}

	@Override
	public void export(DataHandler dh, Object limiter, boolean appendIfExist) {
		int rec;
		DataVariableList dvl;
		try {
			if (dh != null) {
				dh.init();
			}
			rec = dh.getNumberRecords() - 1;
			dvl = dh.getCoordinateDataHandler().getDataVariables();
			// Anything other than a Number or null raises an exception that the catch passes to
			// error, so callers see no exception.
			if (limiter != null) {
				if (limiter instanceof Number) {
					rec = ((Number) limiter).intValue();
				} else {
					throw new IllegalArgumentException(
							"Limits must identify a record number or be null!");
				}
			}

			DataRecordContainer drc;
			DataVariable dv = null;

			// Variables are registered and filled in handler order, so the file's columns follow
			// that order.
			for (int jj = 0; jj < dvl.size(); jj++) {
				dv = dvl.dataVariableAt(jj);
				addVariable(dv);
				drc = dh.getCoordinateDataHandler().getData(
						new DataViewRequest(dv.getName(), new RangeSet(0, 0),
								new IndexSet[] {
										new RangeSet(0, rec)}
								, DataViewRequest.TIMESERIES_VIEW, dh, 0.0));
				addData(dv.getName(), null,
						drc.getDataContainer(0).getComponent(0).getData());
			}

		} catch (Exception e) {
			error(e);
		}
	}

	/**
	 * @return the records
	 */
	public int getNumberOfRecords() {
		// An empty or null value map counts as 0 records.
		if (values == null || values.isEmpty()) {
			return 0;
		}
		// The count is the first stored array's length, which can exceed the rows written when
		// arrays differ in length.
		return values.valueAt(0).length;
	}

}
