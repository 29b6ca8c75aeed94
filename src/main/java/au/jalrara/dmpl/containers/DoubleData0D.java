package au.jalrara.dmpl.containers;

/**
 * Doubles.
 *
 */
public class DoubleData0D extends Data0D {
    /**
     * Create a component
     * @param d The copy data container
     */
    public DoubleData0D(DoubleData0D d) {
        super(d);
    }

    /**
     * Create a component
     */
    public DoubleData0D() {
        // Type code 1 marks double data.
        super(DOUBLE);
    }

    /**
     * Create a component
     * @param ncomps The number of components
     */
    public DoubleData0D(int ncomps) {
        super(DOUBLE, ncomps);
    }

    /**
     * Clone the component
     * @return the clone
     */
    public Object clone() {
        // Copying is delegated to the copy constructor.
        return new DoubleData0D(this);
    }

    /**
     * Get a description.
     * @return The description.
     *
     */
    public String toString() {
        // A fixed name, independent of dimensions or component count.
        return "DoubleData0D";
    }
}
