/*
 * Two-dimensional container tagged BYTE. Its Data2D parent makes Byte2D components sized ni by nj,
 * and clone copies through the copy constructor.
 */
package au.jalrara.dmpl.containers;

public class ByteData2D extends Data2D {

    /**
     * Copy constructor
     *
     * @param d
     *            Data to copy
     */
    public ByteData2D(ByteData2D d) {
        super(d);
    }

    public ByteData2D(int ni, int nj) {
        super(BYTE, ni, nj);
    }

    public ByteData2D(int ni, int nj, int ncomps) {
        super(BYTE, ni, nj, ncomps);
    }

    /**
     * With ni 2 and nj 6 this gives "ByteData2D(2,6)".
     */
    public String toString() {
        return "Byte" + super.toString();
    }

    public Object clone() {
        return new ByteData2D(this);
    }

}
