package au.jalrara.dmpl.data.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;
import au.jalrara.dmpl.containers.DataComponent;

/**
 * 
 * An abstract class implementing {@link DataComponent}
 * 
 */
public abstract class DataComponentAdapter extends DataComponent implements DataContainer {

    /** Delegate data container */
    protected DataContainer dataContainer = null;

    /** Filter */
    protected Filter filter = null;

    /**
     * Without a type argument the component gets type DOUBLE, the same code DoubleDataContainer
     * reports from getDataType().
     */
    public DataComponentAdapter() {
        super(DataConstants.DOUBLE);
    }
    
    public DataComponentAdapter(int type) {
        super(type);
    }    

    /**
     * Not supported, returns null.
     */
    public Object clone() {
        return null;
    }

    public Object getData() {
        // Every delegating method needs dataContainer to have been set by a subclass constructor.
        // If it is still null, these calls throw NullPointerException.
        return dataContainer.getData();
    }

    public int[] getDimensions() {
        // This returns whatever the delegate gives. DoubleDataContainer returns a copy, or null
        // for a scalar.
        return dataContainer.getDimensions();
    }

    public void setDimensions(int[] dims) {
        dataContainer.setDimensions(dims);
    }

    /**
     * Not supported, returns null.
     * 
     * @param indexSet
     * @return
     */
    public DataComponent getSubset(IndexSet[] indexSet) {
        return null;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * Returns the delegated data container
     * @return
     */
    public DataContainer getDataContainer() {
        return dataContainer;
    }
    
    /**
     * Returns a Double representation of the backed data container.
     * 
     * @return
     */
    public double[] getDoubleData() {
        // This returns the delegate's array unfiltered. Subclasses override it where a filter is
        // applied.
        return dataContainer.getDoubleData();
    }
    
    /**
     * Read from delegate container
     */
    public float[] getFloatData() {
        return dataContainer.getFloatData();
    }    
    
    /**
     * Read from delegate container
     */
    public int[] getIntegerData() {
        return dataContainer.getIntegerData();
    }  

    /**
     * Read from delegate container
     */
    public short[] getShortData() {
        return dataContainer.getShortData();
    }      

    /**
     * Read from delegate container
     */
    public long[] getLongData() {
        return dataContainer.getLongData();
    }
    
    /**
     * Read from delegate container
     */
    public boolean[] getBooleanData() {
        return dataContainer.getBooleanData();
    }  

    /**
     * Read from delegate container
     */
    public byte[] getByteData() {
        return dataContainer.getByteData();
    }      

    /**
     * Read from delegate container
     */
    public Object[] getObjectData() {
        return dataContainer.getObjectData();
    }      

    /**
     * Saves a Double representation to the backed data container.
     * 
     * @param
     */
    public void setDoubleData(double[] data) {
        // A null array is ignored here, so the delegate keeps its previous data. The boolean, byte
        // and object setters below pass null on to the delegate.
        if (data != null) {
            dataContainer.setDoubleData(data);
        }
    }
    
    /**
     * Save to delegate container
     */
    public void setFloatData(float[] data) {
        if (data != null) {
            dataContainer.setFloatData(data);
        }
    }   
    
    /**
     * Save to delegate container
     */
    public void setIntegerData(int[] data) {
        if (data != null) {
            dataContainer.setIntegerData(data);
        }
    }   

    /**
     * Save to delegate container
     */
    public void setShortData(short[] data) {
        if (data != null) {
            dataContainer.setShortData(data);
        }
    }  

    /**
     * Save to delegate container
     */
    public void setLongData(long[] data) {
        if (data != null) {
            dataContainer.setLongData(data);
        }
    }   

    /**
     * Save to delegate container
     */
    public void setBooleanData(boolean[] data) {
        dataContainer.setBooleanData(data);
    }   

    /**
     * Save to delegate container
     */
    public void setByteData(byte[] data) {
        dataContainer.setByteData(data);
    }   

    /**
     * Save to delegate container
     */
    public void setObjectData(Object[] data) {
        dataContainer.setObjectData(data);
    }   
    
    public IndexSet[] createIndexSet() {
        return dataContainer.createIndexSet();
    }
    
}
