package au.jalrara.dmpl.containers;

/**
 * Data container for a 2-dimensional array of short data. The number of components for a tuple can be 
 * set using the constructor.
 */
public class ShortData2D extends Data2D {

    /** Creates a clone of a ShortData2D container.
          @param d ShortData2D object to be cloned 
    */
    public ShortData2D(ShortData2D d) {
        super(d);
    }

    /**
     * Constructs a ShortData2D container with
     * <I>ni x nj</I> tuples.
     * @param ni size of the first dimension of array
     * @param nj size of the second dimension of array
     */
    public ShortData2D(int ni, int nj) {
        // The first argument 3 matches the other short containers; without ncomps the superclass
        // picks the component count.
        super(SHORT, ni, nj);
    }

    /**
     * Constructs a ShortData2D container with
     * <I>ni x nj</I> tuples and ncomps
     * components per tuple.
     * @param ni size of the first dimension of array
     * @param nj size of the second dimension of array
     * @param ncomps number of components per tuple
     */
    public ShortData2D(int ni, int nj, int ncomps) {
        super(SHORT, ni, nj, ncomps);
    }


    @Override
    public String toString() {
        // Prefixes whatever Data2D.toString returns, so the name follows the superclass.
        return "Short" + super.toString();
    }

    @Override
    public Object clone() {
        // Copies through the copy constructor; how deep the copy is depends on Data2D(Data2D).
        return new ShortData2D(this);
    }
}
