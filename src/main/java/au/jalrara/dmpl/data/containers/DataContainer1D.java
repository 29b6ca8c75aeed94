package au.jalrara.dmpl.data.containers;

/**
 * Up to 1D, ScalableDataComponent source data type is 1D double.
 * 
 *
 */
public class DataContainer1D extends DataComponentAdapter {
  
  /**
   * This field, not the inherited one, decides filtering here. Only the two-argument constructor
   * sets it.
   */
  private Filter filter = null;
  
  /**
   * Basic constructor
   * 
   * @param dataContainer
   */
  public DataContainer1D(DataContainer dataContainer) {
      super();
      this.dataContainer = dataContainer;
  }
  
  /**
   * Basic constructor
   * 
   * @param dataContainer
   * @param filter
   */
  public DataContainer1D(DataContainer dataContainer, Filter filter) {
      super();
      this.dataContainer = dataContainer;
      this.filter = filter;
  }

  /**
   * Returns 1 fixed
   *
   * @return
   */
  public final int rank() {
      return 1;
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
   * TODO: support other return types than Double; evaluate whether we should 
   * move implementations to ScalableDataContainer interface.
   * 
   * @return
   */
  public double[] getDoubleData() {
      double[] data = null;
      if (filter != null) {
          // Without a filter, the delegate's own array is returned, so writing to it changes the
          // stored data.
          data = FilterData.applyFilter(dataContainer.getDoubleData(), filter);
      }
      else {
          data = dataContainer.getDoubleData();
      }
      return data;
  }
  
  /**
   * Only double and float reads are filtered in this class. Every other typed getter returns the
   * delegate's data unfiltered.
   */
  public float[] getFloatData() {
      float[] data = null;
      if (filter != null) {
          data = FilterData.applyFilter(dataContainer.getFloatData(), filter);
      }
      else {
          data = dataContainer.getFloatData();
      }
      return data;
  }
}
