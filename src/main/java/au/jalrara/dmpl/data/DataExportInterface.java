package au.jalrara.dmpl.data;

import au.jalrara.dmpl.DMPLConstants;

import java.util.Map;

/**
 * Interface implemented by the represented data exporter.
 */
public interface DataExportInterface extends DMPLConstants
{
    /**
     * Used by DataExportManager as the prefix of "interface:tool" description keys, so it must not
     * contain ":" if those keys are to split cleanly.
     */
    public String getName( );
    /**
     * Return a Map that describes the types of export available to this interface.
     * e.g.
     *
     * NetCDF 2.x
     * NetCDF 3.x
     */
    public Map<String, Object> getExportTypes( );

	/**
	 * Return the maximum export dimensionality supported by this interface. 
     * Should the dimensionality be unlimited then we return a very large 
     * integer for this value. It is left to the data handler 
     * to decide the dimensionality to be exported.
     * 
     * @return an integer defining the maximum export order that this exporter
     * will support.
	 */
    public int getMaxExportRank( );
		 
	/**
	 * Return the minimum export dimensionality supported by this interface. 
     * It is left to the data handler to decide the dimensionality to be
     * exported.
     * 
     * @return an integer defining the minimum export order that this exporter
     * will support.
	 */
    public int getMinExportRank( );
    
    /**
     * Return true if tool type is supported by this interface.
     * @param tool tool type to test for compatibility.
     * @return true if tool is supported by interface.
     */
    public boolean hasCompatible( DataExportTool tool );

	/**
	 * Valid tool indexes run from 0 to getNumberTools() - 1. DataExportManager walks exactly that
	 * range.
	 */
	public int getNumberTools( );
	
	public DataExportTool getToolAt( int index );
	
    /**
     * Get the name of the export tool at the specified index.
     */
	public String getToolNameAt( int index );
    
    /**
     * Return the tool that matches the supplied name.
     * @param type type of tool to return
     * @return tool object if tool type is supported.
     */
	public DataExportTool getTool( String type );
}
