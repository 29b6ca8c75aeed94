package au.jalrara.dmpl.data.containers;

import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;

/**
 * 
 * Up to 2D, ScalableDataComponent source data type is 2D double.
 * 
 *
 */
public class DataContainer2D extends DataComponentAdapter {
  
  private Filter filter = null;
  
  /**
   * Basic constructor
   * 
   * @param dataContainer
   */
  public DataContainer2D(DataContainer dataContainer) {
      super();
      this.dataContainer = dataContainer;
  }
  
  /**
   * Basic constructor
   * 
   * @param dataContainer
   * @param filter
   */
  public DataContainer2D(DataContainer dataContainer, Filter filter) {
      super();
      this.dataContainer = dataContainer;
      this.filter = filter;
  }
  
  /**
   * Returns 2 fixed
   *
   * @return
   */
  public final int rank() {
      return 2;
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
   * 
   * @param dimSets
   * @return
   */
  public double[][] getDoubleData(IndexSet[] dimSets) {
  
    // Determine dimensionality
    int dlength = dimSets != null ? dimSets.length : 0;
    
    // Create an extra first dimension for simulation index
    int recordOffset = 1;
    IndexSet recordSet = new RangeSet(0, 1);
    
    // Work out indices (interator counters or positions)
    int i0 = recordOffset;
    int i1 = recordOffset + 1;
    int i2 = recordOffset + 2;
    
    // Work out offsets in underlying original data (not iterator based)
    int ros = 0;
    // ros stays 0, so offsets count from the first element of the flat array.
    int i0os = 0;
    int i1os = 0;
    int i2os = 0;
    
    // Index set dimensions can be different from underlying dimensions
    int[] start = new int[dlength + recordOffset];
    int[] shape = new int[dlength + recordOffset];    
    int[] iscale = new int[dlength + recordOffset];  
    
    // Prepare record set as first dimension
    recordSet.reset();
    start[0] = recordSet.minimum();
    shape[0] =  recordSet.length();
    iscale[0] =  1;
    
    // Prepare dimension sets as other dimensions
    for (int i = 0; i < dlength; i++) {
      start[i+recordOffset] = dimSets[i].minimum();
      shape[i+recordOffset] = dimSets[i].length();
      iscale[i+recordOffset] = 1;
    }
    
    // Scale is as in numerical python, just the Cumulative Product of the data
    for (int i = iscale.length - 2; i >=0; i--) {
      // Strides build up from the last dimension in C order. For example, shapes {r, 3, 4} give
      // iscale {12, 4, 1}.
      iscale[i] *= shape[i+1]*iscale[i+1];
    }
        
    double[] data = dataContainer.getDoubleData();
    // i0 and i1 are 1 and 2, which skips the record dimension, so the result is sized by
    // dimSets[0] and dimSets[1]. dimSets must hold at least two sets, otherwise this line throws.
    double[][] d2 = new double[shape[i0]][shape[i1]];
    
    // Iterate over dimensions specified in IndexSet[]
    dimSets[0].reset();
    int ii = 0;
    while(dimSets[0].hasNext()) {
      // Offsets are taken relative to each set's minimum, so the flat data is read as just the
      // selected block. For example, rows {5,6} and columns {2,3} read data[0] to data[3].
      i0os = ros + (dimSets[0].next() - start[i0]) * iscale[i0];
      dimSets[1].reset();
      int jj = 0;
      while(dimSets[1].hasNext()) {
        d2[ii][jj] = data[i0os + dimSets[1].next() - start[i1]];
        jj++;
      }
      ii++;
    }
    
    // Return filtered reference
    if (filter != null) {
        // The filter gets the new array, so the delegate's data is left unchanged.
        return FilterData.applyFilter(d2, filter);
    }
    return d2;
  }
  
  /**
   * Not implemented, returns null.
   * 
   * @param indexSet
   * @return
   */
  public DataContainer getDataIndexedByTime(IndexSet[] indexSet) {
      return null;
  }
}
