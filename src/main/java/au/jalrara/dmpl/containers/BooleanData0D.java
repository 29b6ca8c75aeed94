/*
 * Zero-dimensional container tagged BOOLEAN, so its Data0D parent builds Boolean0D components.
 * clone goes through the copy constructor.
 */
package au.jalrara.dmpl.containers;

public class BooleanData0D extends Data0D {

    /**
     * Copy constructor
     *
     * @param d
     *            Data to copy
     */
    public BooleanData0D(BooleanData0D d) {
        super(d);
    }

    /**
     * With no count, this container starts with zero components.
     */
    public BooleanData0D() {
        super(BOOLEAN);
    }

    public BooleanData0D(int ncomps) {
        super(BOOLEAN, ncomps);
    }

    public Object clone() {
        return new BooleanData0D(this);
    }

    public String toString() {
        return "BooleanData0D";
    }

}
