package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

/**
 * Floats.
 *
 */
public class Float0D extends DataComponent0D {
    /**
     * The data
     */
    public float data;

    /**
     * Create a component
     */
    public Float0D() {
        // Type code 2 marks float data, the same code castArray uses.
        super(DataConstants.FLOAT);
    }

    /**
     * Get the data
     * @return The data
     */
    public final Object getData() {
        // Returns a new boxed value on each call.
        return new Float(data);
    }

    /**
     * Set the data
     * @param value The data
     */
    public void setData(float value) {
        data = value;
    }

    /**
     * Clone the component
     * @return The copy
     */
    public Object clone() {
        Float0D c = new Float0D();
        c.data = data;
        return c;
    }

    /**
     * Get a subset of this component. A scalar has no dimensions,
     * so the index sets are ignored and a copy is returned.
     *
     * @param indexSet The indices to keep in each dimension
     * @return The subset.
     */
    public DataComponent getSubset(IndexSet[] indexSet) {
        // The index sets are never read, so null is accepted.
        Float0D c = new Float0D();
        c.data = data;

        return c;
    }
}
