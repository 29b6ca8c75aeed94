package au.jalrara.dmpl.data.containers;

import au.jalrara.data.DataConstants;

/**
 * A placeholder for an n-Dimensional block of {@link Double} data.
 *
 */
public class DoubleDataContainer extends DataContainerAdapter {
  
    private double[] data;
    private int[]  dimensions = null;
    
    /**
     * Basic copy
     * @param newdc
     */
    protected void copy(DataContainer newdc) {
        // Only the dimensions are copied to newdc. The data array is not.
        newdc.setDimensions(dimensions != null ? dimensions.clone() : null);
    }

    /**
     * {@inheritDoc}
     */
    public int rank() {
        return dimensions != null ? dimensions.length : 0;
    }
    
    /**
     * If the dimensions array is non-null, we are sure that the length of this array is the number of dimensions. If
     * it is null, it means that there is no dimensional information (a scalar).
     */
    public int[] getDimensions() {
        // A copy is returned so callers cannot alter the stored shape. setDimensions, however,
        // keeps the caller's own array.
        return dimensions != null ? dimensions.clone() : null;
    }

    /**
     * Defines current data dimensions
     */
    public void setDimensions(int[] dimensions) {
        this.dimensions = dimensions;
    }

    public int getDataType() {
        return DataConstants.DOUBLE;
    }

    /**
     * Sets a Double representation to the backed data array.
     * 
     * @param
     */
    public void setDoubleData(double[] values) {
        // values must not be null. The array is copied in, so later changes by the caller do not
        // reach the container. getDoubleData and getData hand out the stored array itself.
        int size = values.length;
        this.data = new double[size];
        System.arraycopy(values, 0, data, 0, size);
    }
    
    /**
     * Returns a Double representation of the backed data array.
     * 
     * @return
     */
    public double[] getDoubleData() {
        return data;
    }
    
    /**
     * Returns a reference to the backed data array.
     * 
     * @return
     */
    public Object getData() {
        return data;
    }

}
