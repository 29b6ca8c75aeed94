/*
 * Three-dimensional container tagged BOOLEAN over ni by nj by nk. clone copies through the copy
 * constructor, and toString puts "Boolean" before the Data3D text.
 */
package au.jalrara.dmpl.containers;

public class BooleanData3D extends Data3D {
    /**
     * Copy constructor
     *
     * @param d
     *            Data to copy
     */
    public BooleanData3D(BooleanData3D d) {
        super(d);
    }

    /**
     * Leaves the component count to the Data3D constructor for these sizes.
     */
    public BooleanData3D(int ni, int nj, int nk) {
        super(BOOLEAN, ni, nj, nk);
    }

    public BooleanData3D(int ni, int nj, int nk, int ncomps) {
        super(BOOLEAN, ni, nj, nk, ncomps);
    }

    public String toString() {
        return "Boolean" + super.toString();
    }

    public Object clone() {
        return new BooleanData3D(this);
    }

}
