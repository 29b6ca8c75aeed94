/*
 * A three-axis component with extents ni, nj and nk. Each typed getter converts the subclass's raw
 * nested array through castArray. The double getters call getDouble and then scale, filter, or do
 * both in place across all three nested loops. clone is a subset that spans every axis in full.
 */
package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.RangeSet;

public abstract class DataComponent3D extends DataComponent {
    /**
     * Extent of the first axis, used by getDimensions and as the upper bound of clone's first
     * range.
     */
    protected int ni = 0;
    protected int nj = 0;
    protected int nk = 0;

    public DataComponent3D(int dataType, int ni, int nj, int nk) {
        super(dataType);

        this.ni = ni;
        this.nj = nj;
        this.nk = nk;
    }

    public final int rank() {
        return 3;
    }

    public final int[] getDimensions() {
        return new int[]{ni, nj, nk};
    }

    public double[][][] getDouble() {
        return (double[][][]) DataContainerAdaptor.castArray(getData(), DataConstants.DOUBLE);
    }

    /**
     * The second and third loop bounds come from d[0] and d[0][0], so every row and plane is taken
     * to have the shape of the first. With an empty first axis, neither of those is read.
     */
    public double[][][] getDouble(double scale, double offset) {
        double[][][] d = getDouble();

        for (int i = 0; i < d.length; i++)
            for (int j = 0; j < d[0].length; j++)
                for (int k = 0; k < d[0][0].length; k++)
                    d[i][j][k] = d[i][j][k] * scale + offset;

        return d;
    }


    /**
     * Marks missing or out-of-range cells as NaN in the returned array. Every other cell keeps its
     * raw value.
     */
    public double[][][] getDouble(double lowerRange, double upperRange, double missing) {
        double[][][] d = getDouble();

        for (int i = 0; i < d.length; i++)
            for (int j = 0; j < d[0].length; j++)
                for (int k = 0; k < d[0][0].length; k++)
                    if ((d[i][j][k] == missing) || (d[i][j][k] < lowerRange) || (d[i][j][k] > upperRange))
                        d[i][j][k] = Double.NaN;

        return d;
    }


    /**
     * Each cell is tested in raw units, then scaled only if kept. With range 0..100, missing -999,
     * scale 0.1 and offset 273: a value of 50 becomes 278, and 120 becomes NaN.
     */
    public double[][][] getDouble(double scale, double offset, double lowerRange, double upperRange, double missing) {
        double[][][] d = getDouble();

        for (int i = 0; i < d.length; i++)
            for (int j = 0; j < d[0].length; j++)
                for (int k = 0; k < d[0][0].length; k++)
                    if ((d[i][j][k] == missing) || (d[i][j][k] < lowerRange) || (d[i][j][k] > upperRange))
                        d[i][j][k] = Double.NaN;
                    else
                        d[i][j][k] = d[i][j][k] * scale + offset;

        return d;
    }

    public float[][][] getFloat() {
        return (float[][][]) DataContainerAdaptor.castArray(getData(), DataConstants.FLOAT);
    }

    public short[][][] getShort() {
        return (short[][][]) DataContainerAdaptor.castArray(getData(), DataConstants.SHORT);
    }

    public int[][][] getInteger() {
        return (int[][][]) DataContainerAdaptor.castArray(getData(), DataConstants.INTEGER);
    }

    public long[][][] getLong() {
        return (long[][][]) DataContainerAdaptor.castArray(getData(), DataConstants.LONG);
    }

    public byte[][][] getByte() {
        return (byte[][][]) DataContainerAdaptor.castArray(getData(), DataConstants.BYTE);
    }

    public boolean[][][] getBoolean() {
        return (boolean[][][]) DataContainerAdaptor.castArray(getData(), DataConstants.BOOLEAN);
    }

    /**
     * The ranges 0..ni-1, 0..nj-1 and 0..nk-1 select the whole volume.
     */
    public Object clone() {
        return getSubset(new RangeSet[]{new RangeSet(0, ni - 1),
                new RangeSet(0, nj - 1), new RangeSet(0, nk - 1)});
    }
}
