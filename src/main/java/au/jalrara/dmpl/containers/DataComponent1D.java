/*
 * A single-axis component of length ni. Every typed getter asks the adaptor's castArray to convert
 * the subclass's raw array to the requested element type. The other double getters call getDouble
 * and then rewrite that array in place, applying scaling, a missing/range filter, or both. clone
 * is expressed as a subset that spans the whole axis.
 */
package au.jalrara.dmpl.containers;

import au.jalrara.data.DataConstants;
import au.jalrara.data.RangeSet;

public abstract class DataComponent1D extends DataComponent {
    protected int ni = 0;

    public DataComponent1D(int dataType, int ni) {
        super(dataType);

        this.ni = ni;
    }

    public final int rank() {
        return 1;
    }

    /**
     * Builds a new array on each call, so changing it does not alter ni.
     */
    public final int[] getDimensions() {
        return new int[]{ni};
    }

    public double[] getDouble() {
        return (double[]) DataContainerAdaptor.castArray(getData(), DataConstants.DOUBLE);
    }

    /**
     * Each element becomes value*scale+offset: 3 with scale 0.5 and offset 10 becomes 11.5.
     */
    public double[] getDouble(double scale, double offset) {
        double[] d = getDouble();

        for (int i = 0; i < d.length; i++)
            d[i] = d[i] * scale + offset;

        return d;
    }

    public double[] getDouble(double lowerRange, double upperRange, double missing) {
        double[] d = getDouble();

        for (int i = 0; i < d.length; i++)
            if ((d[i] == missing) || (d[i] < lowerRange) || (d[i] > upperRange))
                d[i] = Double.NaN;

        return d;
    }

    /**
     * Each element is tested in raw units before scaling. A rejected element becomes NaN and is
     * not scaled.
     */
    public double[] getDouble(double scale, double offset, double lowerRange, double upperRange, double missing) {
        double[] d = getDouble();

        for (int i = 0; i < d.length; i++)
            if ((d[i] == missing) || (d[i] < lowerRange) || (d[i] > upperRange))
                d[i] = Double.NaN;
            else
                d[i] = d[i] * scale + offset;

        return d;
    }

    public float[] getFloat() {
        return (float[]) DataContainerAdaptor.castArray(getData(), DataConstants.FLOAT);
    }

    public short[] getShort() {
        return (short[]) DataContainerAdaptor.castArray(getData(), DataConstants.SHORT);
    }

    public int[] getInteger() {
        return (int[]) DataContainerAdaptor.castArray(getData(), DataConstants.INTEGER);
    }

    public long[] getLong() {
        return (long[]) DataContainerAdaptor.castArray(getData(), DataConstants.LONG);
    }

    public byte[] getByte() {
        return (byte[]) DataContainerAdaptor.castArray(getData(), DataConstants.BYTE);
    }

    public boolean[] getBoolean() {
        return (boolean[]) DataContainerAdaptor.castArray(getData(), DataConstants.BOOLEAN);
    }

    /**
     * The inclusive range 0..ni-1 selects every element.
     */
    public Object clone() {
        return getSubset(new RangeSet[]{new RangeSet(0, ni - 1)});
    }
}
