package au.jalrara.dmpl.containers;

/**
 * DoubleData3D.
 *
 */
public class DoubleData3D extends Data3D {
    /**
     * Create a component
     * @param d The copy data container
     */
    public DoubleData3D(DoubleData3D d) {
        super(d);
    }

    /**
     * Create a component
     * @param ni The length
     * @param nj The width
     * @param nk The depth
     */
    public DoubleData3D(int ni, int nj, int nk) {
        // Type code 1 marks double data.
        super(DOUBLE, ni, nj, nk);
    }

    /**
     * Create a component
     * @param ni The length
     * @param nj The width
     * @param nk The depth
     * @param ncomp The number of components
     */
    public DoubleData3D(int ni, int nj, int nk, int ncomp) {
        super(DOUBLE, ni, nj, nk, ncomp);
    }

    /**
     * Get a description.
     * @return The description.
     *
     */
    public String toString() {
        // Prefixes "Double" to the Data3D description.
        return "Double" + super.toString();
    }

    /**
     * Clone the component
     * @return the clone
     */
    public Object clone() {
        return new DoubleData3D(this);
    }
}
