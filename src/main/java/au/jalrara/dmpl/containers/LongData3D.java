package au.jalrara.dmpl.containers;

/**
 * Data container for a 3-dimensional array of long data. The number of components for a tuple can be 
 * set using the constructor.
 */
public class LongData3D extends Data3D {

    /** Creates a clone of a LongData3D container.
          @param d LongData3D object to be cloned 
    */
    public LongData3D(LongData3D d) {
        super(d);
    }

    /**
     * Constructs a LongData3D container with
     * <I>ni x nj x nk</I> tuples.
     * @param ni size of the first dimension of array
     * @param nj size of the second dimension of array
     * @param nk size of the third dimension of array
     */
    public LongData3D(int ni, int nj, int nk) {
        // The first argument 5 matches the other long containers; without ncomps the superclass
        // picks the component count.
        super(LONG, ni, nj, nk);
    }
    
    /**
     * Constructs a LongData3D container with
     * <I>ni x nj x nk</I> tuples and ncomps
     * components per tuple.
     * @param ni size of the first dimension of array
     * @param nj size of the second dimension of array
     * @param nk size of the third dimension of array
     * @param ncomps number of components per tuple
     */
    public LongData3D(int ni, int nj, int nk, int ncomps) {
        super(LONG, ni, nj, nk, ncomps);
    }


    @Override
    public String toString() {
        // Prefixes whatever Data3D.toString returns, so the name follows the superclass.
        return "Long" + super.toString();
    }

    @Override
    public Object clone() {
        // Copies through the copy constructor rather than Object.clone; how deep the copy is
        // depends on Data3D(Data3D).
        return new LongData3D(this);
    }
}
