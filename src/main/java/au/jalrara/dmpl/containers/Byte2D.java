package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

public class Byte2D extends DataComponent2D {
    public byte[][] data;

    /**
     * Constructor method
     *
     * @param ni
     *            Size of i component
     * @param nj
     *            Size of j component
     */
    public Byte2D(int ni, int nj) {
        super(DataConstants.BYTE, ni, nj);

        this.data = new byte[ni][nj];
    }

    /**
     * Gets the data values
     *
     * @return Object representing the data
     */
    public final Object getData() {
        return data;
    }

    /**
     * Sets the data values
     *
     * @param values
     *            Range of values to apply to this data set
     */
    public void setData(byte[][] values) {
        // values needs at least one row. nj comes from values[0], so every row must be at least
        // that long, and longer rows are cut.
        this.ni = values.length;
        this.nj = values[0].length;
        data = new byte[ni][nj];
        for (int i = 0; i < ni; i++)
            System.arraycopy(values[i], 0, data[i], 0, nj);
    }

    /**
     * Rows are picked by indexSet[0] and columns by indexSet[1]. Rows {1} and columns {0,2} give a
     * 1x2 array holding data[1][0] and data[1][2].
     */
    public DataComponent getSubset(IndexSet[] indexSet) {
        Byte2D nc = new Byte2D(indexSet[0].length(), indexSet[1]
                .length());
        indexSet[0].reset();
        int ti = 0;
        while (indexSet[0].hasNext()) {
            // Each row consumes the column set, so it is rewound before every row.
            indexSet[1].reset();
            int i = indexSet[0].next();
            int tj = 0;
            while (indexSet[1].hasNext())
                nc.data[ti][tj++] = this.data[i][indexSet[1].next()];
            ti++;
        }

        return nc;
    }

}
