package au.jalrara.dmpl.containers;

/**
 * DoubleData2D.
 *
 */
public class DoubleData2D extends Data2D {
    /**
     * Create a component
     * @param d The copy data container
     */
    public DoubleData2D(DoubleData2D d) {
        super(d);
    }

    /**
     * Create a component
     * @param ni The length
     * @param nj The width
     */
    public DoubleData2D(int ni, int nj) {
        // Type code 1 marks double data.
        super(DOUBLE, ni, nj);
    }

    /**
     * Create a component
     * @param ni The length
     * @param nj The width
     * @param ncomps The number of components
     */
    public DoubleData2D(int ni, int nj, int ncomps) {
        super(DOUBLE, ni, nj, ncomps);
    }

    /**
     * Get a description.
     * @return The description.
     *
     */
    public String toString() {
        // Prefixes "Double" to the Data2D description.
        return "Double" + super.toString();
    }

    /**
     * Clone the component
     * @return the clone
     */
    public Object clone() {
        return new DoubleData2D(this);
    }
}
