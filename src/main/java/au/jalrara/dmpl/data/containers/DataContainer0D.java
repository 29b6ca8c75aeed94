package au.jalrara.dmpl.data.containers;

/**
 * 
 * Up to 0D, ScalableDataComponent source data type is 0D double, i.e. a scalar.
 * 
 */
public class DataContainer0D extends DataComponentAdapter {

  /**
   * This field, not the inherited one, is what applyFilter reads. Only the two-argument
   * constructor sets it.
   */
  private Filter filter = null;
  
  /**
   * Basic constructor
   * 
   * @param dataContainer
   */
  public DataContainer0D(DataContainer dataContainer) {
      super();
      this.dataContainer = dataContainer;
  }
  
  /**
   * Basic constructor
   * 
   * @param dataContainer
   * @param filter
   */
  public DataContainer0D(DataContainer dataContainer, Filter filter) {
      super();
      this.dataContainer = dataContainer;
      this.filter = filter;
  }
  
  /**
   * Returns 0 fixed
   *
   * @return
   */
  public final int rank() {
      return 0;
  }
  
  /**
   * Returns underlying data container dimensions.
   * 
   * @return
   */
  public final int[] getDimensions() {
      return dataContainer.getDimensions();
  }

  /**
   * Internal storage of ua DataComponent may be of any type.
   * All data components must be able to return their data as a Double, however.
   * 
   * @return
   */
  public double[] getDoubleData() {
      double[] data = new double[1];
      // Only element 0 of the delegate's data is read, so a null or empty array throws here. The
      // result is a new one-element array, and writing to it does not reach the delegate.
      data[0] = applyFilter(dataContainer.getDoubleData()[0]);
      return data;
  }
  
  /**
   * @param data
   * @return
   */
  private double applyFilter(double data) {
    // Without a filter the value is returned unchanged
    if (filter == null) {
      return data;
    }
    BasicFilter bf = (BasicFilter) filter;
    // The missing-value and range tests see the raw value, before scale and offset are applied.
    // For example, with upperRange 10 and scale 2, a raw 6 passes and becomes 12.
    if (bf.getMissingValue() != -1 && data == bf.getMissingValue()) {
      data = Double.NaN;
    }
    if (bf.getLowerRange() != -1 && data < bf.getLowerRange()) {
      data = Double.NaN;
    }
    if (bf.getUpperRange() != -1 && data > bf.getUpperRange()) {
      data = Double.NaN;
    }
    if (data != Double.NaN) {
      if (bf.getScale() != -1) {
        data *= bf.getScale();
      }
      if (bf.getOffset() != -1) {
        data += bf.getOffset();
      }
    }
    return data;
  }
}
