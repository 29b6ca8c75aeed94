package au.jalrara.dmpl.containers;

/** Data container for a one dimensional array of short data. The number of
    components for a tuple can be set using the constructor.
*/
public class ShortData1D extends Data1D {

    /** Creates a clone of a ShortData1D container.
          @param d ShortData1D object to be cloned 
    */
    public ShortData1D(ShortData1D d) {
        super(d);
    }

    /**
     * Constructs a ShortData1D container with
     * <I>ni</I> tuples.
     * @param ni size of the first dimension of array
     */
    public ShortData1D(int ni) {
        // The first argument 3 matches the other short containers; the second form adds ncomps.
        super(SHORT, ni);
    }

    /**
     * Constructs a ShortData1D container with
     * <I>ni</I> tuples and <I>ncomps</I>
     * components per tuple.
     * @param ni size of the first dimension of array
     * @param ncomps number of components per tuple
     */
    public ShortData1D(int ni, int ncomps) {
        super(SHORT, ni, ncomps);
    }


    @Override
    public String toString() {
        // Prefixes whatever Data1D.toString returns, so the name follows the superclass.
        return "Short" + super.toString();
    }

    @Override
    public Object clone() {
        // Copies through the copy constructor; how deep the copy is depends on Data1D(Data1D).
        return new ShortData1D(this);
    }
}
