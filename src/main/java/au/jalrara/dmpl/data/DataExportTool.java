package au.jalrara.dmpl.data;

import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.dmpl.DMPLConstants;

import java.net.URL;

/**
 * A tool that exports dimensions, attributes, variables and data.
 */
public interface DataExportTool extends DMPLConstants
{
    /**
     * Return true if tool specified is compatible with this export tool.
     * @param tool tool to compare to this tool.
     * @return true if the tools supplied is consistent with this tool's task.
     */
    public boolean isCompatible(DataExportTool tool);

    /**
     * Forms the part after ":" in DataExportManager description keys.
     */
    public String getName();

    /**
     * Becomes the value stored under that key.
     */
    public String getTypeDescription();

    public boolean testURL(URL url) throws DataException;

    public void addDimension(DimensionInfo dimension) throws DataException;

    public void addAttribute(AttributeInfo attribute) throws DataException;

    public void addDataVariable(DataVariable variable)
            throws DataException;

    public void addData(DataVariable variable, Object data,
            DimensionInfo dimension) throws DataException;
}
