package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

public class Boolean1D extends DataComponent1D {
    public boolean[] data;

    /**
     * Constructor method
     *
     * @param ni
     *            Size of i component
     */
    public Boolean1D(int ni) {
        super(DataConstants.BOOLEAN, ni);

        this.data = new boolean[ni];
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
    public void setData(boolean[] values) {
        // Copies values and resets ni to its length, so later changes to the caller's array do not
        // reach this component.
        this.ni = values.length;
        data = new boolean[ni];
        System.arraycopy(values, 0, data, 0, ni);
    }

    /**
     * The result length is indexSet[0].length(), and every index the set yields must be below ni.
     * Indices 2,0 over {a,b,c} give {c,a}.
     */
    public DataComponent getSubset(IndexSet[] indexSet) {
        Boolean1D nc = new Boolean1D(indexSet[0].length());
        // Rewound first because the set may already have been iterated.
        indexSet[0].reset();
        int ti = 0;
        while (indexSet[0].hasNext())
            nc.data[ti++] = this.data[indexSet[0].next()];

        return nc;
    }


}
