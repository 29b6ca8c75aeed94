package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.IndexSet;

/**
 * Doubles.
 *
 */
public class Double2D extends DataComponent2D {
    /**
     * The data
     */
    public double[][] data;

    /**
     * Create a component
     * @param ni The length
     * @param nj the width
     */
    public Double2D(int ni, int nj) {
        // Type code 1 marks double data.
        super(DataConstants.DOUBLE, ni, nj);
        data = new double[ni][nj];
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
    public void setData(double[][] values) {
        ni = values.length;
        // All rows take the first row's length. An empty outer array throws, and a shorter row
        // makes arraycopy throw.
        nj = values[0].length;
        data = new double[ni][nj];

        for (int i = 0; i < ni; i++) {
            System.arraycopy(values[i], 0, data[i], 0, nj);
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
        Double2D nc = new Double2D(indexSet[0].length(), indexSet[1].length());

        indexSet[0].reset();
        int ti = 0;

        while (indexSet[0].hasNext()) {
            // The column set is reset for each row because the previous row exhausted it. For
            // example, rows {0, 2} with column {1} give a 2x1 result holding data[0][1] and
            // data[2][1].
            indexSet[1].reset();

            int i = indexSet[0].next();
            int tj = 0;

            while (indexSet[1].hasNext()) {
                nc.data[ti][tj] = data[i][indexSet[1].next()];
                tj++;
            }
            ti++;
        }

        return nc;
    }
}
