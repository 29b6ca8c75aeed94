package au.jalrara.dmpl.data.containers;

import au.jalrara.data.IndexSet;

import java.io.Serializable;

/**
 * 
 * DataContainer interface, a container can have any size and shape
 * data takes this shape in a C style fashion, i.e. the last dimension
 * iterates fastest.
 * 
 */
public interface DataContainer extends Serializable {
    
    /**
     * Returns the rank of the container.
     * 
     * TODO : this should really be universal so it can be applied to all data holder classes.
     * 
     * @return
     */
    public int rank();
    
    /**
     * Returns the dimensions of this DataContainer, or null for a scalar
     * 
     * @return
     */
    public int[] getDimensions();
    
    /**
     * Returns the datatype of this {@link DataContainer}'s underlying data as a constant value based on the {@link DataComponent} datatype 
     * values.
     * 
     * @see {@link DataComponent#DATATYPE_NUMBER}, 
     *      {@link DataComponent#DATATYPE_BOOLEAN},
     *      {@link DataComponent#DATATYPE_TEXT},
     *      {@link DataComponent#DATATYPE_BLOB},
     *      {@link DataComponent#DATATYPE_UNKNOWN},
     *      {@link DataComponent#DATATYPE_FLOAT},
     *      {@link DataComponent#DATATYPE_SHORT},
     *      {@link DataComponent#DATATYPE_INT},
     *      {@link DataComponent#DATATYPE_LONG},
     *      {@link DataComponent#DATATYPE_BYTE}
     * 
     * @return the datatype as a constant value based on the {@link DataComponent} datatype values.
     */
    public int getDataType();
    
    /**
     * Set the dimensions hopefully appropriate for the underlying data
     * NB CALL THIS JUST ONCE!, THERE MIGHT BE ONE OR MORE IndexSet
     * for the underlying data.
     * 
     * @param dims
     */
    public void setDimensions(int[] dims);
    
    /**
     * Set a Double representation to the backed data container.
     * 
     * @param
     */
    public void setDoubleData(double[] data);
    
    /**
     * Save to delegate container
     */
    public void setFloatData(float[] data);    
    
    /**
     * Save to delegate container
     */
    public void setIntegerData(int[] data);   

    /**
     * Save to delegate container
     */
    public void setShortData(short[] data);   

    /**
     * Save to delegate container
     */
    public void setLongData(long[] data);   

    /**
     * Save to delegate container
     */
    public void setBooleanData(boolean[] data);   

    /**
     * Save to delegate container
     */
    public void setByteData(byte[] data);
    
    /**
     * Save to delegate container
     */
    public void setObjectData(Object[] data);   

    /**
     * Returns a Double representation of the backed data container.
     * 
     * @return
     */
    public double[] getDoubleData();
    
    /**
     * Read from delegate container
     */
    public float[] getFloatData();    
    
    /**
     * Read from delegate container
     */
    public int[] getIntegerData();   

    /**
     * Read from delegate container
     */
    public short[] getShortData();   

    /**
     * Read from delegate container
     */
    public long[] getLongData();   

    /**
     * Read from delegate container
     */
    public boolean[] getBooleanData();   

    /**
     * Read from delegate container
     */
    public byte[] getByteData();
    
    /**
     * Read from delegate container
     */
    public Object[] getObjectData();   
    
    /**
     * Returns a Object reference to the underlying data
     * 
     * @return
     */
    public Object getData();
    
    /**
     * Default convenience method that creates an {@link IndexSet} for each dimension of this {@link DataContainer} representing all members of the dimension.
     * 
     * @return
     */
    public IndexSet[] createIndexSet();
    
}
