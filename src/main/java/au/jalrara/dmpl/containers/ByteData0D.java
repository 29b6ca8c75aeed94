/*
 * Zero-dimensional container tagged BYTE, so its Data0D parent makes Byte0D components. clone
 * copies through the copy constructor.
 */
package au.jalrara.dmpl.containers;

public class ByteData0D extends Data0D {

    /**
     * Copy constructor
     *
     * @param d
     *            Data to copy
     */
    public ByteData0D(ByteData0D d) {
        super(d);
    }

    /**
     * With no count, this container starts with zero components.
     */
    public ByteData0D() {
        super(BYTE);
    }

    public ByteData0D(int ncomps) {
        super(BYTE, ncomps);
    }


    public Object clone() {
        return new ByteData0D(this);
    }
    public String toString() {
        return "ByteData0D";
    }

}
