/*
 * Spreadsheet export writer whose definition and data calls all do nothing: dimensions,
 * attributes, variables and data are dropped, export writes nothing, close does nothing, and only
 * the description, file type and suffix carry values.
 */
package au.jalrara.dmpl.data.writers;

import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.dmpl.data.handlers.DataHandler;

public class SpreadSheetWriter extends AbstractExportWriter
{
	/**
	 * Only index 0 is returned by getFileType; the other entries are not read in this class.
	 */
	public static final String FILETYPE[] =
	{ "spreadsheet", "spreadsheet/xls", "spreadsheet/xlm", "spreadsheet/csv" };

	public SpreadSheetWriter()
	{
		setDescription("Spreadsheet");
	}

	public SpreadSheetWriter(String name)
	{
		this();
		setDescription("Spreadsheet");
		createFile(name);
	}

	/**
	 * createFile runs before setDescription, so desc replaces the default set by this().
	 */
	public SpreadSheetWriter(String name, String desc)
	{
		this();
		createFile(name);
		setDescription(desc);
	}

	public void addDimension(String dimName, int length)
	{
	}

	public void addGlobalAttribute(String name, String value)
	{
	}

	/**
	 * Returns null rather than a DimensionInfo, so callers must check before use.
	 */
	public DimensionInfo addUnlimitedDimension(String dimName)
	{
		return null;
	}

	public void addVariable(DataVariable dv)
	{
	}

	public void addData(String variable, int[] origin, Object d) throws Exception
	{
	}

	public void close()
	{
	}

	public int getNumberOfRecords()
	{
		return 0;
	}

	public String getFileType()
	{
		return FILETYPE[0];
	}

	public String getFileSuffix()
	{
		return "xls";
	}

	@Override
	protected AbstractExportWriter createInstance(String f)
	{
		return new SpreadSheetWriter(f);
	}

	public void export(DataHandler dh, Object limits, boolean append)
	{
	}

}
