package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

/**
 * Doubles.
 *
 */
public class Double0D extends DataComponent0D {
    /**
     * The data
     */
    public double data;

    /**
     * Create a component
     */
    public Double0D() {
        // Type code 1 marks double data, the same code castArray uses.
        super(DataConstants.DOUBLE);
    }

    /**
     * Get the data
     * @return The data
     */
    public final Object getData() {
        // Returns a new boxed value on each call.
        return new Double(data);
    }

    /**
     * Set the data
     * @param value The data
     */
    public void setData(double value) {
        data = value;
    }

    /**
     * Clone the component
     * @return The copy
     */
    public Object clone() {
        Double0D c = new Double0D();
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
        Double0D c = new Double0D();
        c.data = data;

        return c;
    }
}
