package au.jalrara.dmpl.data.containers;

import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.DataComponent;

/**
 * Up to 3D, ScalableDataComponent source data type is 3D double.
 * 
 *
 */
public class DataContainer3D extends DataComponentAdapter {
    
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
    public DataContainer3D(DataContainer dataContainer) {
        // The component type comes from the delegate, so dataContainer must not be null here.
        // DoubleDataContainer gives type 1.
        super(dataContainer.getDataType());
        this.dataContainer = dataContainer;
    }
    
    /**
     * Basic constructor
     * 
     * @param dataContainer
     * @param filter
     */
    public DataContainer3D(DataContainer dataContainer, Filter filter) {
        super(dataContainer.getDataType());
        this.dataContainer = dataContainer;
        this.filter = filter;
    }

    /**
     * Returns 3 fixed
     *
     * @return
     */
    public final int rank() {
        return 3;
    }
    
    /**
     * Reads the flat data of the underlying container into a 3D double[][][]
     * selected by the given index sets.
     * 
     * @return
     */
    public double[][][] getDoubleData(IndexSet[] dimSets) {
        int dlength = dimSets != null ? dimSets.length : 0;
        
        // Work out offset
        int recordOffset = 1;
        IndexSet recordSet = new RangeSet(0, 1);
        
        // Prepare indices
        int i0 = recordOffset;
        int i1 = recordOffset + 1;
        int i2 = recordOffset + 2;
        
        // Offsets
        int ros = 0;
        int i0os = 0;
        int i1os = 0;
        
        // Index set dimensions can be different from underlying dimensions
        int[] start = new int[dlength + recordOffset];
        int[] shape = new int[dlength + recordOffset];    
        int[] iscale = new int[dlength + recordOffset];  
        
        // Prepare record set as first dimension
        recordSet.reset();
        start[0] = recordSet.minimum();
        shape[0] =  recordSet.length();
        iscale[0] =  1;
        
        for (int i = 0; i < dlength; i++) {
            start[i+recordOffset] = dimSets[i].minimum();
            shape[i+recordOffset] = dimSets[i].length();
            iscale[i+recordOffset] = 1;
        }
        
        for (int i = iscale.length - 2; i >=0; i--) {
            // Strides follow C order. For example, dimSets of lengths 2, 3 and 4 give iscale {24,
            // 12, 4, 1}.
            iscale[i] *= shape[i+1]*iscale[i+1];
        }
        
        double[] data = dataContainer.getDoubleData();
        // At least three dimSets are needed. Indexing shape from 1 leaves the record dimension out
        // of the result.
        double[][][] d3 = new double[shape[i0]][shape[i1]][shape[i2]];
        
        // Iterate over the first dimension set
        dimSets[0].reset();
        int ii = 0;
        while(dimSets[0].hasNext()) {
            i0os = ros + (dimSets[0].next() - start[i0]) * iscale[i0];
            
            // Iterate over the remaining dimension sets
            dimSets[1].reset();
            int jj = 0;
            while(dimSets[1].hasNext()) {
                // Offsets build on the outer offset. For lengths 2, 3 and 4, element (a, b, c) is
                // read at (a-min0)*12 + (b-min1)*4 + (c-min2), so the flat data is laid out as
                // exactly the selected block.
                i1os = i0os + (dimSets[1].next() - start[i1]) * iscale[i1];
                dimSets[2].reset();
                int kk = 0;
                while(dimSets[2].hasNext()) {
                    d3[ii][jj][kk] = data[i1os+dimSets[2].next() - start[i2]];
                    kk++;
                }
                jj++;
            }
            ii++;
        }
        
        // Return filtered reference
        if (filter != null) {
            // The filter gets the new array, so the delegate's data is left unchanged.
            return FilterData.applyFilter(d3, filter);
        }
        return d3;
    }
    
    /**
     * Not implemented, returns null.
     * 
     * @param minValue
     * @param maxValue
     * @return
     */
    public double[][][] getSubset(double minValue, double maxValue) {
        return null;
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

    /**
     * Not supported, returns null.
     */
    @Override
    public DataComponent getSubset(IndexSet[] set) {
        return null;
    }
}
