/*
 * A scalar component whose subclass supplies its value through getData as a boxed object. Each
 * getter converts that value to one primitive through Number, or through Boolean for getBoolean.
 * The double getters add optional linear scaling and a validity filter that turns missing or
 * out-of-range values into NaN.
 */
package au.jalrara.dmpl.containers;

import au.jalrara.app.util.Assert;

public abstract class DataComponent0D extends DataComponent {
    protected DataComponent0D(int dataType) {
        super(dataType);
    }

    public final int rank() {
        return 0;
    }

    /**
     * A scalar has no extent, so this returns null rather than an empty array.
     */
    public final int[] getDimensions() {
        return null;
    }

    public double getDouble() {
        Object d = getData();
        Assert.that(d instanceof Number);

        return ((Number) d).doubleValue();
    }

    public double getDouble(double scale, double offset) {
        return getDouble() * scale + offset;
    }

    /**
     * Example: with range 0..100 and missing -999, the values -999 and 150 give NaN and 42 gives
     * 42. A NaN value fails every comparison and comes back as NaN.
     */
    public double getDouble(double lowerRange, double upperRange, double missing) {
        double d = getDouble();
        if (d == missing || (d < lowerRange) || (d > upperRange))
            return Double.NaN;
        else
            return d;
    }

    /**
     * The filter tests the raw value before scaling, so the limits and missing value are in stored
     * units. With scale 2 and offset 1, a value of 10 gives 21.
     */
    public double getDouble(double scale, double offset, double lowerRange, double upperRange, double missing) {
        double d = getDouble();
        if (d == missing || (d < lowerRange) || (d > upperRange))
            return Double.NaN;
        else
            return d * scale + offset;
    }

    public float getFloat() {
        Object d = getData();
        Assert.that(d instanceof Number);

        return ((Number) d).floatValue();
    }

    public short getShort() {
        Object d = getData();
        Assert.that(d instanceof Number);

        return ((Number) d).shortValue();
    }

    public int getInteger() {
        Object d = getData();
        Assert.that(d instanceof Number);

        return ((Number) d).intValue();
    }

    public long getLong() {
        Object d = getData();
        Assert.that(d instanceof Number);

        return ((Number) d).longValue();
    }

    public byte getByte() {
        Object d = getData();
        Assert.that(d instanceof Number);

        return ((Number) d).byteValue();
    }

    public boolean getBoolean() {
        Object d = getData();
        Assert.that(d instanceof Boolean);

        return ((Boolean) d).booleanValue();
    }
}
