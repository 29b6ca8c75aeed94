package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

/**
 * Doubles.
 *
 */
public class Double3D extends DataComponent3D {
    /**
     * The data
     */
    public double[][][] data;

    /**
     * Create a component
     * @param ni The length
     * @param nj The width
     * @param nk The depth
     */
    public Double3D(int ni, int nj, int nk) {
        // Type code 1 marks double data.
        super(DataConstants.DOUBLE, ni, nj, nk);
        data = new double[ni][nj][nk];
    }

    /**
     * Get the data
     * @return The data
     */
    public final Object getData() {
        return data;
    }

    /**
     * Set the data
     * @param values The values
     */
    public void setData(double[][][] values) {
        ni = values.length;
        nj = values[0].length;
        // values[0][0] is read only when the second level is non-empty. Otherwise nk keeps its
        // previous value.
        if (nj > 0) {
            nk = values[0][0].length;
        }
        data = new double[ni][nj][nk];

        for (int i = 0; i < ni; i++) {
            for (int j = 0; j < nj; j++) {
                System.arraycopy(values[i][j], 0, data[i][j], 0, nk);
            }
        }
    }

    /**
     * Get a subset of this component.
     *
     * @param indexSet Define which indices in each dimension to keep. The size of the array
     *        should be equal to the DataContainer dimensionality.
     * @return The subset.
     */
    public DataComponent getSubset(IndexSet[] indexSet) {
        Double3D nc = new Double3D(indexSet[0].length(), indexSet[1].length(),
                indexSet[2].length());

        // The inner sets are reset for each outer index because each pass exhausts them. The
        // result has one entry per combination of selected indices.
        indexSet[0].reset();
        int ti = 0;

        while (indexSet[0].hasNext()) {
            indexSet[1].reset();

            int i = indexSet[0].next();
            int tj = 0;

            while (indexSet[1].hasNext()) {
                indexSet[2].reset();

                int j = indexSet[1].next();
                int tk = 0;

                while (indexSet[2].hasNext()) {
                    nc.data[ti][tj][tk] = data[i][j][indexSet[2].next()];
                    tk++;
                }
                tj++;
            }
            ti++;
        }

        return nc;
    }
}
