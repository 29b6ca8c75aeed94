package au.jalrara.dmpl.containers;

/** Data container for a 3-dimensional array of short data. The number of
    components for a tuple can be set using the constructor.
*/
public class ShortData3D extends Data3D {

    /** Creates a clone of a ShortData3D container.
          @param d ShortData3D object to be cloned 
    */
    public ShortData3D(ShortData3D d) {
        super(d);
    }

    /**
     * Constructs a ShortData3D container with
     * <I>ni x nj x nk</I> tuples.
     * @param ni size of the first dimension of array
     * @param nj size of the second dimension of array
     * @param nk size of the third dimension of array
     */
    public ShortData3D(int ni, int nj, int nk) {
        // The first argument 3 matches the other short containers; without ncomps the superclass
        // picks the component count.
        super(SHORT, ni, nj, nk);
    }
    
    /**
     * Constructs a ShortData3D container with <I>ni x nj x nk</I> tuples and
     * ncomps components per tuple. 
     * @param ni size of the first dimension of array
     * @param nj size of the second dimension of array
     * @param nk size of the third dimension of array
     * @param ncomps number of components per tuple
     */
    public ShortData3D(int ni, int nj, int nk, int ncomps) {
        super(SHORT, ni, nj, nk, ncomps);
    }


    @Override
    public String toString() {
        // Prefixes whatever Data3D.toString returns, so the name follows the superclass.
        return "Short" + super.toString();
    }

    @Override
    public Object clone() {
        // Copies through the copy constructor rather than Object.clone; how deep the copy is
        // depends on Data3D(Data3D).
        return new ShortData3D(this);
    }
}
