package au.jalrara.data;

/**
 * A class which holds a range of values
 */
public class Range {
    /**
     * The minimum range value
     */
    private double lower = 0.0;

    /**
     * The maximum range value
     */
    private double upper = 0.0;

    /**
     * Creates a Range object.
     */
    public Range() {
        super();
    }

    public Range(double l, double u) {
        super();
        setUpper(u);
        setLower(l);
    }

    public Range(Number l, Number u) {
        super();
        setUpper(u.doubleValue());
        setLower(l.doubleValue());
    }

    /**
     * @return the lower
     */
    public double getLower() {
        return lower;
    }

    /**
     * @param lower
     *            the lower to set
     */
    public void setLower(double lower) {
        this.lower = lower;
    }

    /**
     * @return Returns the upper.
     */
    public double getUpper() {
        return upper;
    }

    /**
     * @param upper
     *            The upper to set.
     */
    public void setUpper(double upper) {
        this.upper = upper;
    }

    /**
     * Tests whether the given double is in range.
     *
     * @param val
     *            the value to test for.
     * @return true if the value is in range false otherwise.
     */
    public boolean inRange(double val) {
        // Both ends are inclusive. With lower above upper nothing is in range, and NaN is never in
        // range.
        if (val >= getLower() && val <= getUpper()) {
            return true;
        }
        return false;
    }

    /**
     * Tests whether the given number is in range.
     *
     * @param val
     *            the value to test for.
     * @return true if the value is in range false otherwise.
     */
    public boolean inRange(Number val) {
        if (val.doubleValue() >= getLower() && val.doubleValue() <= getUpper()) {
            return true;
        }
        return false;
    }

    /**
     * The ints are widened to double.
     */
    public static Range create(int l, int u) {
        return new Range(l, u);
    }

    /**
     * {lower, upper}, the pair form accepted by LimitsContainer.setDisplayLimit(double[]).
     */
    public double[] export() {
        double[] e = { getLower(), getUpper() };
        return e;
    }

    public String toString() {
        return "Range[" + lower + ":" + upper + "]";
    }

}
