package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

/**
 * Floats.
 *
 */
public class Float1D extends DataComponent1D {
    /**
     * The data
     */
    public float[] data;

    /**
     * Create a component
     * @param ni The length of the component
     */
    public Float1D(int ni) {
        // Type code 2 marks float data.
        super(DataConstants.FLOAT, ni);
        data = new float[ni];
    }

    /**
     * Get the data
     * @return The data
     */
    public final Object getData() {
        // Returns the internal array, so edits through it change this component.
        return data;
    }

    /**
     * Set the data
     * @param values The values
     */
    public void setData(float[] values) {
        // Copies the values so the caller's array stays independent, and ni is updated to the new
        // length.
        ni = values.length;
        data = new float[ni];
        System.arraycopy(values, 0, data, 0, ni);
    }

    /**
     * Get a subset of this component.
     *
     * @param indexSet Define which indices in each dimension to keep. The size of the array
     *        should be equal to the DataContainer dimensionality.
     * @return The subset.
     */
    public DataComponent getSubset(IndexSet[] indexSet) {
        // The result length comes from the index set. Every index must lie in 0 to ni-1.
        Float1D nc = new Float1D(indexSet[0].length());

        // Resets the set so iteration starts from its first index.
        indexSet[0].reset();
        int ti = 0;

        while (indexSet[0].hasNext()) {
            nc.data[ti] = data[indexSet[0].next()];
            ti++;
        }

        return nc;
    }
}
