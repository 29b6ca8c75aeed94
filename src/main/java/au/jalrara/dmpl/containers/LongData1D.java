package au.jalrara.dmpl.containers;

/**
 * Data container for a one dimensional array of long data. The number of components for a tuple can be 
 * set using the constructor.
 */
public class LongData1D extends Data1D {

    /** Creates a clone of a LongData1D container.
          @param d LongData1D object to be cloned 
    */
    public LongData1D(LongData1D d) {
        super(d);
    }

    /**
     * Constructs a LongData1D container with
     * <I>ni</I> tuples.
     * @param ni size of the first dimension of array
     */
    public LongData1D(int ni) {
        // The first argument 5 matches the other long containers; the second form adds ncomps.
        super(LONG, ni);
    }

    /**
     * Constructs a LongData1D container with
     * <I>ni</I> tuples and <I>ncomps</I>
     * components per tuple.
     * @param ni size of the first dimension of array
     * @param ncomps number of components per tuple
     */
    public LongData1D(int ni, int ncomps) {
        super(LONG, ni, ncomps);
    }


    @Override
    public String toString() {
        // Prefixes whatever Data1D.toString returns, so the name follows the superclass.
        return "Long" + super.toString();
    }

    @Override
    public Object clone() {
        // Copies through the copy constructor; how deep the copy is depends on Data1D(Data1D).
        return new LongData1D(this);
    }
}
