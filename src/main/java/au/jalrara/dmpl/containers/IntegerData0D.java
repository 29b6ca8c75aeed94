package au.jalrara.dmpl.containers;

/**
 * Data container for a single tuple of integer data. The number of components for a tuple can be 
 * set using the constructor.
 */
public class IntegerData0D extends Data0D {

    /** Creates a clone of a IntegerData0D container.
          @param d IntegerData0D object to be cloned 
    */
    public IntegerData0D(IntegerData0D d) {
        super(d);
    }

    /**
     * Constructs a IntegerData0D container.
     */
   public IntegerData0D() {
        // The first argument 4 is the same one every integer container here passes.
        super(INTEGER);
    }

    /**
     * Constructs a IntegerData0D container with
     * <I>ncomps</I> components per tuple.
     * @param ncomps number of components per tuple.
     */
    public IntegerData0D(int ncomps) {
        super(INTEGER, ncomps);
    }

    @Override
    public Object clone() {
        // Copies through the copy constructor, not Object.clone, so no CloneNotSupportedException
        // can arise.
        return new IntegerData0D(this);
    }

    @Override
    public String toString() {
        return "IntegerData0D";
    }
}
