package au.jalrara.dmpl.containers;

/**
 * Data container for a one dimensional array of integer data. The number of components for a tuple can be 
 * set using the constructor.
 */
public class IntegerData1D extends Data1D {

    /** Creates a clone of a IntegerData1D container.
          @param d IntegerData1D object to be cloned 
    */
    public IntegerData1D(IntegerData1D d) {
        super(d);
    }

    /**
     * Constructs a IntegerData1D container with
     * <I>ni</I> tuples.
     * @param ni size of the first dimension of array
     */
    public IntegerData1D(int ni) {
        // The first argument 4 matches the other integer containers; the second form adds ncomps.
        super(INTEGER, ni);
    }

    /**
     * Constructs a IntegerData1D container with
     * <I>ni</I> tuples and <I>ncomps</I>
     * components per tuple.
     * @param ni size of the first dimension of array
     * @param ncomps number of components per tuple
     */
    public IntegerData1D(int ni, int ncomps) {
        super(INTEGER, ni, ncomps);
    }


    @Override
    public String toString() {
        // Prefixes whatever Data1D.toString returns, so the name follows the superclass.
        return "Integer" + super.toString();
    }

    @Override
    public Object clone() {
        // Copies through the copy constructor; how deep the copy is depends on Data1D(Data1D).
        return new IntegerData1D(this);
    }
}
