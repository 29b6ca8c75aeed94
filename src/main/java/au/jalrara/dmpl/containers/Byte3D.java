package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

public class Byte3D extends DataComponent3D {
    public byte[][][] data;

    /**
     * Constructor method
     *
     * @param ni
     *            Size of i component
     * @param nj
     *            Size of j component
     * @param nk
     *            Size of k component
     */
    public Byte3D(int ni, int nj, int nk) {
        super(DataConstants.BYTE, ni, nj, nk);
        this.data = new byte[ni][nj][nk];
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
    public void setData(byte[][][] values) {
        // values needs at least one element. nj and nk come from its first row and first cell, so
        // every row and cell must be at least that large.
        this.ni = values.length;
        this.nj = values[0].length;
        // With an empty first row, nk keeps its previous value and the copied rows hold no
        // elements.
        if (nj > 0)
            this.nk = values[0][0].length;
        data = new byte[ni][nj][nk];
        for (int i = 0; i < ni; i++)
            for (int j = 0; j < nj; j++)
                System.arraycopy(values[i][j], 0, data[i][j], 0, nk);
    }

    /**
     * Each axis is selected by its own index set, and the result shape is the three set lengths.
     * For example, sets of 2, 1 and 3 indices give a 2x1x3 array.
     */
    public DataComponent getSubset(IndexSet[] indexSet) {
        Byte3D nc = new Byte3D(indexSet[0].length(), indexSet[1]
                .length(), indexSet[2].length());
        indexSet[0].reset();
        int ti = 0;
        while (indexSet[0].hasNext()) {
            // Each inner set is rewound whenever its enclosing loop advances, because every pass
            // consumes it.
            indexSet[1].reset();
            int i = indexSet[0].next();
            int tj = 0;
            while (indexSet[1].hasNext()) {
                indexSet[2].reset();
                int j = indexSet[1].next();
                int tk = 0;
                while (indexSet[2].hasNext())
                    nc.data[ti][tj][tk++] = this.data[i][j][indexSet[2].next()];
                tj++;
            }
            ti++;
        }

        return nc;
    }
}
