package au.jalrara.dmpl.data.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.dmpl.containers.DataComponent;

/**
 * 
 * Factory Class for DataComponent and DataContainer implementations.
 * At present, basic support for 0-3D Double ScalableDataContainers and their DataContainers
 * should be used as one size fits all, i.e. data field of DataContainers is always set to (Object) data.
 * Data is always held by decorated dataComponent, which is really a DoubleDataHolder.
 *
 */
public class DataContainerFactory {
    
    //Singleton
    private static DataContainerFactory factory = null;

    private DataContainerFactory() {
    
    }
    
    /**
     * Returns singleton instance reference.
     * 
     * @return
     */
    public static DataContainerFactory getInstance() {
        // The factory holds no state, so extra instances made by concurrent first calls behave the
        // same.
        if (factory == null) {
            factory = new DataContainerFactory();
        }
        return factory;
    }
    
    /**
     * Create a 0D double DataComponent for the specified data type,
     * or null if the type is not supported.
     * 
     * @param dataType
     * @return
     */
    public DataContainer0D getDataContainer0D(int dataType) {
        DataContainer0D dc = null;
        // Only type 1, backed by a new DoubleDataContainer, is built. Any other type gives null
        // rather than an exception.
        switch(dataType) {
        //TODO: 0D DataHolder factory here
            case DataConstants.DOUBLE :
                dc = new DataContainer0D(new DoubleDataContainer());
                break;
            default:
                break;
        }
        return dc;
    }
    
    /**
     * Create a 1D double DataComponent for the specified data type,
     * or null if the type is not supported.
     * 
     * @param dataType
     * @return
     */
    public DataContainer1D getDataContainer1D(int dataType) {
        DataContainer1D dc = null;
        switch(dataType) {
        //TODO: 1D DataHolder factory here
            case DataConstants.DOUBLE :
                // This is the unfiltered constructor, so the resulting container never applies a
                // filter.
                dc = new DataContainer1D(new DoubleDataContainer());
            break;
            default:
                break;
        }
        
        return dc;
    }
    
    /**
     * Create a filtered 1D double DataComponent for the specified data type,
     * or null if the type is not supported.
     * 
     * @param dataType
     * @param filter
     * @return
     */
    public DataContainer1D getDataContainer1D(int dataType, Filter filter) {
        DataContainer1D dc = null;
        switch(dataType) {
        //TODO: 1D DataHolder factory here
            case DataConstants.DOUBLE :
                dc = new DataContainer1D(new DoubleDataContainer(), filter);
            break;
            default:
                break;
        }
        
        return dc;
    }
    
    /**
     * Create a filtered 2D double DataComponent for the specified data type,
     * or null if the type is not supported.
     * 
     * @param dataType
     * @param filter
     * @return
     */
    public DataContainer2D getDataContainer2D(int dataType, Filter filter) {
        DataContainer2D dc = null;
        switch(dataType) {
        //TODO: 2D DataHolder factory here
            case DataConstants.DOUBLE :
                dc = new DataContainer2D(new DoubleDataContainer(), filter);
            break;
            default:
                break;
        }
        return dc;
    }
    
    /**
     * Create a filtered 3D double DataComponent for the specified data type,
     * or null if the type is not supported.
     * 
     * @param dataType
     * @param filter
     * @return
     */
    public DataContainer3D getDataContainer3D(int dataType, Filter filter) {
        DataContainer3D dc = null;
        switch(dataType) {
        //TODO: 3D DataHolder factory here
            case DataConstants.DOUBLE :
                // DataContainer3D takes its component type from this container's getDataType(),
                // which is 1.
                dc = new DataContainer3D(new DoubleDataContainer(), filter);
            break;
            default:
                break;
        }
        return dc;
    }  
    
    /**
     * Builder
     * @param dims
     * @param type
     * @param f
     * @return
     */
    public DataComponent create(int dims, int type, Filter f) {
        // For dims 0, f is not used. Dims 1 (when f is non-null), 2 and 3 pass it on. An unknown type still
        // returns null, and only a dims value outside 0 to 3, including a negative one, throws.
        switch(dims) {
            case 0:
                return getDataContainer0D(type);
            case 1:
                return f == null ? getDataContainer1D(type) : getDataContainer1D(type, f);
            case 2:
                return getDataContainer2D(type, f);
            case 3:
                return getDataContainer3D(type, f);
            default : throw new IllegalArgumentException("Error creating DataComponent, too many dimensions: " + dims);
        }
    }
}
