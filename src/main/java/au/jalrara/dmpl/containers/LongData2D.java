package au.jalrara.dmpl.containers;

/**
 * Data container for a 2-dimensional array of long data. The number of components for a tuple can be 
 * set using the constructor.
 */
public class LongData2D extends Data2D {

    /** Creates a clone of a LongData2D container.
          @param d LongData2D object to be cloned 
    */
    public LongData2D(LongData2D d) {
        super(d);
    }

    /**
     * Constructs a LongData2D container with
     * <I>ni x nj</I> tuples.
     * @param ni size of the first dimension of array
     * @param nj size of the second dimension of array
     */
    public LongData2D(int ni, int nj) {
        // The first argument 5 matches the other long containers; without ncomps the superclass
        // picks the component count.
        super(LONG, ni, nj);
    }

    /**
     * Constructs a LongData2D container with
     * <I>ni x nj</I> tuples and ncomps
     * components per tuple.
     * @param ni size of the first dimension of array
     * @param nj size of the second dimension of array
     * @param ncomps number of components per tuple
     */
    public LongData2D(int ni, int nj, int ncomps) {
        super(LONG, ni, nj, ncomps);
    }


    @Override
    public String toString() {
        // Prefixes whatever Data2D.toString returns, so the name follows the superclass.
        return "Long" + super.toString();
    }

    @Override
    public Object clone() {
        // Copies through the copy constructor; how deep the copy is depends on Data2D(Data2D).
        return new LongData2D(this);
    }
}
