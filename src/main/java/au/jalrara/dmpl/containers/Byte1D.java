package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

public class Byte1D extends DataComponent1D {
    public byte[] data;

    /**
     * Constructor method
     *
     * @param ni
     *            Size of i component
     */
    public Byte1D(int ni) {
        super(DataConstants.BYTE, ni);
        this.data = new byte[ni];
    }

    /**
     * Gets the data values
     *
     * @return Object representing the data
     */
    public final Object getData() {
        // Returns the backing array itself; writes through it change this component.
        return data;
    }

    /**
     * Sets the data values
     *
     * @param values
     *            Range of values to apply to this data set
     */
    public void setData(byte[] values) {
        // Copies values and resets ni to its length, so the caller's array stays independent.
        this.ni = values.length;
        data = new byte[ni];
        System.arraycopy(values, 0, data, 0, ni);
    }

    /**
     * The result length is indexSet[0].length(), and every index must be below ni. Indices 2,0
     * over {a,b,c} give {c,a}.
     */
    public DataComponent getSubset(IndexSet[] indexSet) {
        Byte1D nc = new Byte1D(indexSet[0].length());
        // Rewound first because the set may already have been iterated.
        indexSet[0].reset();
        int ti = 0;
        while (indexSet[0].hasNext())
            nc.data[ti++] = this.data[indexSet[0].next()];

        return nc;
    }
}
