package au.jalrara.dmpl.containers;

/**
 * Data container for a 2-dimensional array of float data. The number of components for a tuple can
 * be set using the constructor.
 */
public class FloatData2D extends Data2D {

    /**
     * Creates a clone of a FloatData2D container.
     *
     * @param d FloatData2D object to be cloned
     */
    public FloatData2D(FloatData2D d) {
        super(d);
    }

    /**
     * Constructs a FloatData2D container with <I>ni x nj</I> tuples.
     *
     * @param ni size of the first dimension of array
     * @param nj size of the second dimension of array
     */
    public FloatData2D(int ni, int nj) {
        // The first argument 2 matches the other float containers; without ncomps the superclass
        // picks the component count.
        super(FLOAT, ni, nj);
    }

    /**
     * Constructs a FloatData2D container with <I>ni x nj</I> tuples and ncomps components per tuple.
     *
     * @param ni size of the first dimension of array
     * @param nj size of the second dimension of array
     * @param ncomps number of components per tuple
     */
    public FloatData2D(int ni, int nj, int ncomps) {
        super(FLOAT, ni, nj, ncomps);
    }

    @Override
    public String toString() {
        // Prefixes whatever Data2D.toString returns, so the name follows the superclass.
        return "Float" + super.toString();
    }

    @Override
    public Object clone() {
        // Copies through the copy constructor; how deep the copy is depends on Data2D(Data2D).
        return new FloatData2D(this);
    }
}
