/*
 * One-dimensional container tagged BYTE. Its Data1D parent builds Byte1D components of length ni,
 * with zero components unless ncomps is given.
 */
package au.jalrara.dmpl.containers;

public class ByteData1D extends Data1D {
    /**
     * Copy constructor
     *
     * @param d
     *            Data to copy
     */
    public ByteData1D(ByteData1D d) {
        super(d);
    }

    public ByteData1D(int ni) {
        super(BYTE, ni);
    }

    public ByteData1D(int ni, int ncomps) {
        super(BYTE, ni, ncomps);
    }

    /**
     * With ni 8 this gives "ByteData1D(8)".
     */
    public String toString() {
        return "Byte" + super.toString();
    }

    public Object clone() {
        return new ByteData1D(this);
    }

}
