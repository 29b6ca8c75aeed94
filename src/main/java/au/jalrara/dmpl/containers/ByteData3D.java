/*
 * Three-dimensional container tagged BYTE over ni by nj by nk. clone copies through the copy
 * constructor, and toString puts "Byte" before the Data3D text.
 */
package au.jalrara.dmpl.containers;

public class ByteData3D extends Data3D {
    /**
     * Copy constructor
     *
     * @param d
     *            Data to copy
     */
    public ByteData3D(ByteData3D d) {
        super(d);
    }

    public ByteData3D(int ni, int nj, int nk) {
        super(BYTE, ni, nj, nk);
    }

    public ByteData3D(int ni, int nj, int nk, int ncomps) {
        super(BYTE, ni, nj, nk, ncomps);
    }

    public String toString() {
        return "Byte" + super.toString();
    }

    public Object clone() {
        return new ByteData3D(this);
    }

}
