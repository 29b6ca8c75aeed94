package au.jalrara.dmpl.containers;

/**
 * Data container for a single tuple of long data. The number of components for a tuple can be 
 * set using the constructor.
 */
public class LongData0D extends Data0D {

    /** Creates a clone of a LongData0D container.
          @param d LongData0D object to be cloned 
    */
    public LongData0D(LongData0D d) {
        super(d);
    }

    /**
     * Constructs a LongData0D container.
     */
    public LongData0D() {
        // The first argument 5 is the same one every long container here passes.
        super(LONG);
    }

    /**
     * Constructs a LongData0D container with
     * <I>ncomps</I> components per tuple.
     * @param ncomps number of components per tuple.
     */
    public LongData0D(int ncomps) {
        super(LONG, ncomps);
    }

    @Override
    public Object clone() {
        // Copies through the copy constructor, not Object.clone, so no CloneNotSupportedException
        // can arise.
        return new LongData0D(this);
    }

    @Override
    public String toString() {
        return "LongData0D";
    }
}
