package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

/**
 * Scalar byte component. Type code 6 matches the byte case in Data0D.
 */
public class Byte0D extends DataComponent0D {
    public byte data;

    /**
     * Constructor method
     */
    public Byte0D() {
        super(DataConstants.BYTE);
    }

    /**
     * Gets the data value
     *
     * @return Object representing the data
     */
    public final Object getData() {
        // Boxes a fresh wrapper on each call, so changing the result never alters data.
        return new Byte(data);
    }

    /**
     * Sets the data value
     *
     * @param value
     *            Value to apply to this data set
     */
    public void setData(byte value) {
        data = value;
    }

    public Object clone() {
        Byte0D c = new Byte0D();
        c.data = this.data;
        return c;
    }

    /**
     * A scalar has no index, so indexSet is ignored and a copy is returned.
     */
    public DataComponent getSubset(IndexSet[] indexSet) {
        Byte0D c = new Byte0D();
        c.data = this.data;
        return c;
    }

}
