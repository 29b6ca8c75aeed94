package au.jalrara.dmpl.containers;

/**
 * Data container for a single tuple of float data. The number of components for a tuple can be set
 * using the constructor.
 */
public class FloatData0D extends Data0D {

    /**
     * Creates a clone of a FloatData0D container.
     *
     * @param d FloatData0D object to be cloned
     */
    public FloatData0D(FloatData0D d) {
        super(d);
    }

    /** Constructs a FloatData0D container. */
    public FloatData0D() {
        // The first argument 2 is the same one every float container here passes.
        super(FLOAT);
    }

    /**
     * Constructs a FloatData0D container with <I>ncomps</I> components per tuple.
     *
     * @param ncomps number of components per tuple.
     */
    public FloatData0D(int ncomps) {
        super(FLOAT, ncomps);
    }

    @Override
    public Object clone() {
        // Copies through the copy constructor, not Object.clone, so no CloneNotSupportedException
        // can arise.
        return new FloatData0D(this);
    }

    @Override
    public String toString() {
        return "FloatData0D";
    }
}
