/*
 * A two-axis component with extents ni by nj. Its typed getters convert the subclass's raw nested
 * array through castArray. The double getters call getDouble and then scale or filter the result
 * in place, one row and column at a time. clone asks getSubset for the full inclusive range on
 * both axes.
 */
package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.RangeSet;

public abstract class DataComponent2D extends DataComponent {
    /**
     * Extent of the first axis. getDimensions reports it and clone uses it.
     */
    protected int ni = 0;
    protected int nj = 0;

    public DataComponent2D(int dataType, int ni, int nj) {
        super(dataType);

        this.ni = ni;
        this.nj = nj;
    }

    public final int rank() {
        return 2;
    }

    public final int[] getDimensions() {
        return new int[]{ni, nj};
    }

    public double[][] getDouble() {
        return (double[][]) DataContainerAdaptor.castArray(getData(), DataConstants.DOUBLE);
    }

    /**
     * Every row is walked up to row 0's length, so the array is taken to be rectangular. If there
     * are no rows, the inner loop never runs and d[0] is never read.
     */
    public double[][] getDouble(double scale, double offset) {
        double[][] d = getDouble();

        for (int i = 0; i < d.length; i++)
            for (int j = 0; j < d[0].length; j++)
                d[i][j] = d[i][j] * scale + offset;

        return d;
    }

    /**
     * A value equal to missing, below lowerRange or above upperRange becomes NaN. All other values
     * stay unchanged.
     */
    public double[][] getDouble(double lowerRange, double upperRange, double missing) {
        double[][] d = getDouble();

        for (int i = 0; i < d.length; i++)
            for (int j = 0; j < d[0].length; j++)
                if ((d[i][j] == missing) || (d[i][j] < lowerRange) || (d[i][j] > upperRange))
                    d[i][j] = Double.NaN;

        return d;
    }

    /**
     * Values are filtered in raw units and only kept ones are scaled. With range 0..10, missing
     * -1, scale 10 and offset 0: a value of 5 becomes 50, while -1 and 11 become NaN.
     */
    public double[][] getDouble(double scale, double offset, double lowerRange, double upperRange, double missing) {
        double[][] d = getDouble();

        for (int i = 0; i < d.length; i++)
            for (int j = 0; j < d[0].length; j++)
                if ((d[i][j] == missing) || (d[i][j] < lowerRange) || (d[i][j] > upperRange))
                    d[i][j] = Double.NaN;
                else
                    d[i][j] = d[i][j] * scale + offset;

        return d;
    }

    public float[][] getFloat() {
        return (float[][]) DataContainerAdaptor.castArray(getData(), DataConstants.FLOAT);
    }

    public short[][] getShort() {
        return (short[][]) DataContainerAdaptor.castArray(getData(), DataConstants.SHORT);
    }

    public int[][] getInteger() {
        return (int[][]) DataContainerAdaptor.castArray(getData(), DataConstants.INTEGER);
    }

    public long[][] getLong() {
        return (long[][]) DataContainerAdaptor.castArray(getData(), DataConstants.LONG);
    }

    public byte[][] getByte() {
        return (byte[][]) DataContainerAdaptor.castArray(getData(), DataConstants.BYTE);
    }

    public boolean[][] getBoolean() {
        return (boolean[][]) DataContainerAdaptor.castArray(getData(), DataConstants.BOOLEAN);
    }

    /**
     * One inclusive range per axis, 0..ni-1 and 0..nj-1, covers the whole grid.
     */
    public Object clone() {
        return getSubset(new RangeSet[]{new RangeSet(0, ni - 1),
                new RangeSet(0, nj - 1)});
    }
}
