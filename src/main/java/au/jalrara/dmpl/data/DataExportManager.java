package au.jalrara.dmpl.data;

import au.jalrara.app.util.Manager;
import au.jalrara.app.util.containers.IndexedProperties;

/**
 * This class contains common functions for exporting data.
 */
public class DataExportManager extends Manager<Object, DataExportInterface>
{
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DataExportManager _THIS = null;

    /**
     * Constructor restricted so that only this class instantiates an object
     * of this type.
     */
    private DataExportManager()
    {
        super();
    }

    /**
     * Get a self instantiated singleton instance of Manager.
     */
    public static DataExportManager getInstance()
    {
        if (_THIS == null)
            _THIS = new DataExportManager();
        return (_THIS);
    }
	
		/**
     * Return descriptions for available export types. 
     * The key is the interface and tool name separated by a ":" token 
     * (i.e. "NetCDF:CF 3.0") and the value is the type description.
		 *
     * @return descriptions for available export types. 
		 */
    public IndexedProperties getExportTypeDescriptions()
    {
        // Walks every registered exporter and each of its tools in index order. Keys join the two
        // names with ":", for example "NetCDF" and "CF 3.0" give "NetCDF:CF 3.0".
        IndexedProperties typeKeys = new IndexedProperties();

        for (int i = 0; i < this.size(); i++)
        {
            DataExportInterface exporter
                    = this.elements().valueAt(i);

            for (int j = 0; j < exporter.getNumberTools(); j++)
            {
                DataExportTool tool = exporter.getToolAt(j);

                typeKeys
                        .add(exporter.getName() + ":" + tool.getName(), tool
                                .getTypeDescription());
            }
        }

        return (typeKeys);
    }
}
