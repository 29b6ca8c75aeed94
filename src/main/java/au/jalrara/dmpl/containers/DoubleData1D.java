package au.jalrara.dmpl.containers;

/**
 * DoubleData1D.
 *
 */
public class DoubleData1D extends Data1D {
    /**
     * Create a component
     * @param d The copy data container
     */
    public DoubleData1D(DoubleData1D d) {
        super(d);
    }

    /**
     * Create a component
     * @param ni The length
     */
    public DoubleData1D(int ni) {
        // Type code 1 marks double data.
        super(DOUBLE, ni);
    }

    /**
     * Create a component
     * @param ni The length
     * @param ncomps The number of components
     */
    public DoubleData1D(int ni, int ncomps) {
        super(DOUBLE, ni, ncomps);
    }

    /**
     * Get a description.
     * @return The description.
     *
     */
    public String toString() {
        // Prefixes "Double" to the Data1D description.
        return "Double" + super.toString();
    }

    /**
     * Clone the component
     * @return the clone
     */
    public Object clone() {
        return new DoubleData1D(this);
    }
}
