package au.jalrara.dmpl.containers;

/**
 * Data container for a 3-dimensional array of integer data. The number of components for a tuple can be 
 * set using the constructor.
 */
public class IntegerData3D extends Data3D {

    /** Creates a clone of a IntegerData3D container.
          @param d IntegerData3D object to be cloned 
    */
    public IntegerData3D(IntegerData3D d) {
        super(d);
    }

    /**
     * Constructs a IntegerData3D container with
     * <I>ni x nj x nk</I> tuples.
     * @param ni size of the first dimension of array
     * @param nj size of the second dimension of array
     * @param nk size of the third dimension of array
     */
    public IntegerData3D(int ni, int nj, int nk) {
        // The first argument 4 matches the other integer containers; without ncomps the superclass
        // picks the component count.
        super(INTEGER, ni, nj, nk);
    }
    
    /**
     * Constructs a IntegerData3D container with <I>ni x nj x nk</I> tuples and 
     * ncomps components per tuple.
     * @param ni size of the first dimension of array
     * @param nj size of the second dimension of array
     * @param nk size of the third dimension of array
     * @param ncomps number of components per tuple
     */
    public IntegerData3D(int ni, int nj, int nk, int ncomps) {
        super(INTEGER, ni, nj, nk, ncomps);
    }


    @Override
    public String toString() {
        // Prefixes whatever Data3D.toString returns, so the name follows the superclass.
        return "Integer" + super.toString();
    }

    @Override
    public Object clone() {
        // Copies through the copy constructor rather than Object.clone; how deep the copy is
        // depends on Data3D(Data3D).
        return new IntegerData3D(this);
    }
}
