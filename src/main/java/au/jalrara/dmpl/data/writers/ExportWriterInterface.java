/*
 * Contract for writers that build an output file: set the target file, declare attributes,
 * variables and dimensions, add data arrays, then close to finish; export fills a writer straight
 * from a DataHandler, and description, file type and suffix identify the format.
 */
package au.jalrara.dmpl.data.writers;

import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.dmpl.data.handlers.DataHandler;

public interface ExportWriterInterface {

	public void createFile(String filename);

	public void addGlobalAttribute(String name, String value);

	public void addVariable(DataVariable dv);

	public DimensionInfo addUnlimitedDimension(String dimensionName);

	public void addDimension(String dimensionName, int length);

	public void addData(String variableName, int index[], Object array)
			throws Exception;

	public void close();

	public String getDescription();

        public String getFileType();

        public String getFileSuffix();

	public void export(DataHandler dh, Object limiter, boolean appendIfExist);

	public int getNumberOfRecords();

}
