package au.jalrara.dmpl.containers;

/**
 * Data container for a 3-dimensional array of float data. The number of components for a tuple can be 
 * set using the constructor.
 */
public class FloatData3D extends Data3D {

    /** Creates a clone of a FloatData3D container.
          @param d FloatData3D object to be cloned 
    */
    public FloatData3D(FloatData3D d) {
        super(d);
    }

    /**
     * Constructs a FloatData3D container with <I>ni x nj x nk</I> tuples.
     * @param ni size of the first dimension of array
     * @param nj size of the second dimension of array
     * @param nk size of the third dimension of array
     */
    public FloatData3D(int ni, int nj, int nk) {
        // The first argument 2 matches the other float containers; without ncomps the superclass
        // picks the component count.
        super(FLOAT, ni, nj, nk);
    }
    
    /**
     * Constructs a FloatData3D container with <I>ni x nj x nk</I> tuples
     * and ncomps components per tuple.
     * @param ni size of the first dimension of array
     * @param nj size of the second dimension of array
     * @param nk size of the third dimension of array
     * @param ncomps number of components per tuple
     */
    public FloatData3D(int ni, int nj, int nk, int ncomps) {
        super(FLOAT, ni, nj, nk, ncomps);
    }


    @Override
    public String toString() {
        // Prefixes whatever Data3D.toString returns, so the name follows the superclass.
        return "Float" + super.toString();
    }

    @Override
    public Object clone() {
        // Copies through the copy constructor rather than Object.clone; how deep the copy is
        // depends on Data3D(Data3D).
        return new FloatData3D(this);
    }
}
