package au.jalrara.dmpl.containers;

/** Data container for a single tuple of short data. The number of
    components for a tuple can be set using the constructor.
*/
public class ShortData0D extends Data0D {

    /** Creates a clone of a ShortData0D container.
          @param d ShortData0D object to be cloned 
    */
    public ShortData0D(ShortData0D d) {
        super(d);
    }

    /**
     * Constructs a ShortData0D container.
     */
    public ShortData0D() {
        // The first argument 3 is the same one every short container here passes.
        super(SHORT);
    }

    /**
     * Constructs a ShortData0D container with
     * <I>ncomps</I> components per tuple.
     * @param ncomps number of components per tuple.
     */
    public ShortData0D(int ncomps) {
        super(SHORT, ncomps);
    }

    @Override
    public Object clone() {
        // Copies through the copy constructor, not Object.clone, so no CloneNotSupportedException
        // can arise.
        return new ShortData0D(this);
    }

    @Override
    public String toString() {
        return "ShortData0D";
    }
}
