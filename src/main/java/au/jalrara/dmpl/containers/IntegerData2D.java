package au.jalrara.dmpl.containers;

/**
 * Data container for a 2-dimensional array of integer data. The number of components for a tuple can be 
 * set using the constructor.
 */
public class IntegerData2D extends Data2D {

    /** Creates a clone of a IntegerData2D container.
          @param d IntegerData2D object to be cloned 
    */
    public IntegerData2D(IntegerData2D d) {
        super(d);
    }

    /**
     * Constructs a IntegerData2D container with
     * <I>ni x nj</I> tuples.
     * @param ni size of the first dimension of array
     * @param nj size of the second dimension of array
     */
    public IntegerData2D(int ni, int nj) {
        // The first argument 4 matches the other integer containers; without ncomps the superclass
        // picks the component count.
        super(INTEGER, ni, nj);
    }

    /**
     * Constructs a IntegerData2D container with
     * <I>ni x nj</I> tuples and ncomps
     * components per tuple.
     * @param ni size of the first dimension of array
     * @param nj size of the second dimension of array
     * @param ncomps number of components per tuple
     */
    public IntegerData2D(int ni, int nj, int ncomps) {
        super(INTEGER, ni, nj, ncomps);
    }


    @Override
    public String toString() {
        // Prefixes whatever Data2D.toString returns, so the name follows the superclass.
        return "Integer" + super.toString();
    }

    @Override
    public Object clone() {
        // Copies through the copy constructor; how deep the copy is depends on Data2D(Data2D).
        return new IntegerData2D(this);
    }
}
