/*
 * One-dimensional container tagged BOOLEAN. Its Data1D parent fills it with Boolean1D components
 * of length ni, with zero components unless ncomps is given.
 */
package au.jalrara.dmpl.containers;

public class BooleanData1D extends Data1D {
    /**
     * Copy constructor
     *
     * @param d
     *            Data to copy
     */
    public BooleanData1D(BooleanData1D d) {
        super(d);
    }

    public BooleanData1D(int ni) {
        super(BOOLEAN, ni);
    }

    public BooleanData1D(int ni, int ncomps) {
        super(BOOLEAN, ni, ncomps);
    }

    /**
     * With ni 5 this gives "BooleanData1D(5)".
     */
    public String toString() {
        return "Boolean" + super.toString();
    }

    public Object clone() {
        return new BooleanData1D(this);
    }

}
