/*
 * Defines the three-dimensional base of the typed container family, passing the three grid extents
 * to the parent as its dims array. The static create method maps a type code to a concrete typed
 * 3D container, and createComponent uses the same mapping to build one grid component sized from
 * dims. Both return null for a code they do not list. Components are read back through
 * getComponent and cast to the 3D component type.
 */
package au.jalrara.dmpl.containers;

public abstract class Data3D extends DataContainerAdaptor {
    /**
     * The parent is set up with only the source's type code. The source's copy method is then
     * given this instance as its target, so the rest of the new object's state comes from that
     * call.
     */
    public Data3D(Data3D d) {
        super(d.dataType);
        d.copy(this);
    }

    /**
     * Starts the container with zero components.
     */
    protected Data3D(int dataType, int ni, int nj, int nk) {
        this(dataType, ni, nj, nk, 0);
    }

    protected Data3D(int dataType, int ni, int nj, int nk, int ncomps) {
        super(dataType, new int[]{ni, nj, nk}, ncomps);
    }

    public String toString() {
        return new StringBuilder("Data3D(").append(dims[0]).append(",")
                .append(dims[1]).append(",").append(dims[2]).append(")")
                .toString();
    }

    /**
     * Throws ClassCastException if the component at that index is not a DataComponent3D.
     */
    public DataComponent3D getDataComponent3D(int comp) {
        return (DataComponent3D) getComponent(comp);
    }

    // type codes: 1 double, 2 float, 3 short, 4 integer, 5 long, 6 byte, 8 boolean
    public static DataContainerAdaptor create(int dataType, int ni, int nj,
                                              int nk, int ncomps) {
        switch (dataType) {
            case DOUBLE:
                return new DoubleData3D(ni, nj, nk, ncomps);

            case FLOAT:
                return new FloatData3D(ni, nj, nk, ncomps);

            case SHORT:
                return new ShortData3D(ni, nj, nk, ncomps);

            case INTEGER:
                return new IntegerData3D(ni, nj, nk, ncomps);

            case LONG:
                return new LongData3D(ni, nj, nk, ncomps);

            case BYTE:
                return new ByteData3D(ni, nj, nk, ncomps);

            case BOOLEAN:
                return new BooleanData3D(ni, nj, nk, ncomps);

            default:
                return null;
        }
    }

    /**
     * Each component has the container's own extents: dims {4,5,6} with DOUBLE gives
     * Double3D(4,5,6).
     */
    protected DataComponent createComponent() {
        switch (dataType) {
            case DOUBLE:
                return new Double3D(dims[0], dims[1], dims[2]);

            case FLOAT:
                return new Float3D(dims[0], dims[1], dims[2]);

            case SHORT:
                return new Short3D(dims[0], dims[1], dims[2]);

            case INTEGER:
                return new Integer3D(dims[0], dims[1], dims[2]);

            case LONG:
                return new Long3D(dims[0], dims[1], dims[2]);

            case BYTE:
                return new Byte3D(dims[0], dims[1], dims[2]);

            case BOOLEAN:
                return new Boolean3D(dims[0], dims[1], dims[2]);

            default:
                return null;
        }
    }
}
