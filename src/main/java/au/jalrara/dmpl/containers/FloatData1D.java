package au.jalrara.dmpl.containers;

/**
 * Data container for a one dimensional array of float data. The number of components for a tuple
 * can be set using the constructor.
 */
public class FloatData1D extends Data1D {

    /**
     * Creates a clone of a FloatData1D container.
     *
     * @param d FloatData1D object to be cloned
     */
    public FloatData1D(FloatData1D d) {
        super(d);
    }

    /**
     * Constructs a FloatData1D container with ni tuples.
     *
     * @param ni size of the first dimension of array
     */
    public FloatData1D(int ni) {
        // The first argument 2 matches the other float containers; the second form adds ncomps.
        super(FLOAT, ni);
    }

    /**
     * Constructs a FloatData1D container with ni tuples and ncomps components per tuple.
     *
     * @param ni size of the first dimension of array
     * @param ncomps number of components per tuple
     */
    public FloatData1D(int ni, int ncomps) {
        super(FLOAT, ni, ncomps);
    }

    @Override
    public String toString() {
        // Prefixes whatever Data1D.toString returns, so the name follows the superclass.
        return "Float" + super.toString();
    }

    @Override
    public Object clone() {
        // Copies through the copy constructor; how deep the copy is depends on Data1D(Data1D).
        return new FloatData1D(this);
    }
}
