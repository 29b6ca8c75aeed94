package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

/**
 * Scalar boolean component. Type code 8 matches the boolean case in Data0D.
 */
public class Boolean0D extends DataComponent0D {
    public boolean data;

    /**
     * Constructor method
     */
    public Boolean0D() {
        super(DataConstants.BOOLEAN);
    }

    /**
     * Gets the data value
     *
     * @return Object representing the data
     */
    public final Object getData() {
        // Boxes a fresh wrapper on each call, so changing the result never alters data.
        return new Boolean(data);
    }

    /**
     * Sets the data value
     *
     * @param value
     *            Value to apply to this data set
     */
    public void setData(boolean value) {
        data = value;
    }

    public Object clone() {
        Boolean0D c = new Boolean0D();
        c.data = this.data;
        return c;
    }

    /**
     * A scalar has no index, so indexSet is ignored and a copy is returned.
     */
    public DataComponent getSubset(IndexSet[] indexSet) {
        Boolean0D c = new Boolean0D();
        c.data = this.data;
        return c;
    }

}
