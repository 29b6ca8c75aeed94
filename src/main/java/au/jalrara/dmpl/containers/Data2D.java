package au.jalrara.dmpl.containers;

/**
 * The base class of all 2 dimensional data array classes
 */
public abstract class Data2D extends DataContainerAdaptor {

    /**
     * Copy constructor
     *
     * @param d
     *            Data to copy
     */
    public Data2D(Data2D d) {
        // The type must be set before d.copy(this) is asked to fill this instance from d.
        super(d.dataType);
        d.copy(this);
    }

    /**
     * Constructor method
     * @param dataType Data type code
     *
     * @param ni
     *            Size of first index
     * @param nj
     *            Size of second index
     */
    protected Data2D(int dataType, int ni, int nj) {
        // Starts with zero components.
        this(dataType, ni, nj, 0);
    }

    /**
     * Constructor method
     * @param dataType Data type code
     *
     * @param ni
     *            Size of first index
     * @param nj
     *            Size of second index
     */
    protected Data2D(int dataType, int ni, int nj, int ncomps) {
        // dims holds both sizes in i, j order, which toString and createComponent read.
        super(dataType, new int[] { ni, nj }, ncomps);
    }

    public String toString() {
        // ni of 3 and nj of 4 give "Data2D(3,4)".
        return "Data2D(" + dims[0] + "," + dims[1] + ")";
    }

    public DataComponent2D getDataComponent2D(int comp) {
        return (DataComponent2D) getComponent(comp);
    }

    /**
     * Uses the same type codes as Data0D.create, and an unknown code returns null. create(8, 3, 4,
     * 2) gives a BooleanData2D of 3 by 4 with 2 components.
     */
    public static DataContainerAdaptor create(int dataType, int ni, int nj, int ncomps) {
        switch (dataType) {
            case DOUBLE:
                return new DoubleData2D(ni,nj,ncomps);
            case FLOAT:
                return new FloatData2D(ni,nj,ncomps);
            case SHORT:
                return new ShortData2D(ni,nj,ncomps);
            case INTEGER:
                return new IntegerData2D(ni,nj,ncomps);
            case LONG:
                return new LongData2D(ni,nj,ncomps);
            case BYTE:
                return new ByteData2D(ni,nj,ncomps);
            case BOOLEAN:
                return new BooleanData2D(ni,nj,ncomps);
            default:
        }

        return null;
    }

    /**
     * Every new component is sized from dims[0] and dims[1], so all components share the
     * container's shape. An unknown type code gives null.
     */
    protected DataComponent createComponent() {
        switch (dataType) {
        case DOUBLE:
            return new Double2D(dims[0], dims[1]);
        case FLOAT:
            return new Float2D(dims[0], dims[1]);
        case SHORT:
            return new Short2D(dims[0], dims[1]);
        case INTEGER:
            return new Integer2D(dims[0], dims[1]);
        case LONG:
            return new Long2D(dims[0], dims[1]);
        case BYTE:
            return new Byte2D(dims[0], dims[1]);
        case BOOLEAN:
            return new Boolean2D(dims[0], dims[1]);
        default:
        }
        return null;
    }
}
