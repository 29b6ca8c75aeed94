/*
 * Two-dimensional container tagged BOOLEAN. Its Data2D parent makes Boolean2D components sized ni
 * by nj, and clone copies through the copy constructor.
 */
package au.jalrara.dmpl.containers;

public class BooleanData2D extends Data2D {
    /**
     * Copy constructor
     *
     * @param d
     *            Data to copy
     */
    public BooleanData2D(BooleanData2D d) {
        super(d);
    }

    public BooleanData2D(int ni, int nj) {
        super(BOOLEAN, ni, nj);
    }

    public BooleanData2D(int ni, int nj, int ncomps) {
        super(BOOLEAN, ni, nj, ncomps);
    }

    public String toString() {
        // With ni 3 and nj 4 this gives "BooleanData2D(3,4)".
        return "Boolean" + super.toString();
    }

    public Object clone() {
        return new BooleanData2D(this);
    }

}
