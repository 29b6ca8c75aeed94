package au.jalrara.dmpl.containers;

/**
 * The base class of all 1 dimensional data array classes
 */
public abstract class Data1D extends DataContainerAdaptor {

    /**
     * Copy constructor
     *
     * @param d
     *      Data to copy
     */
    public Data1D(Data1D d) {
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
     */
    protected Data1D(int dataType, int ni) {
        // Starts with zero components.
        this(dataType, ni, 0);
    }

    /**
     * Constructor method
     * @param dataType Data type code
     *
     * @param ni
     *            Size of first index
     */
    protected Data1D(int dataType, int ni, int ncomps) {
        // dims holds the single size, which toString and createComponent read.
        super(dataType, new int[] { ni }, ncomps);
    }

    public String toString() {
        // ni of 5 gives "Data1D(5)".
        return "Data1D(" + dims[0] + ")";
    }

    public DataComponent1D getDataComponent1D(int comp) {
        return (DataComponent1D) getComponent(comp);
    }

    /**
     * Uses the same type codes as Data0D.create, and an unknown code returns null. create(6, 10,
     * 2) gives a ByteData1D of length 10 with 2 components.
     */
    public static DataContainerAdaptor create(int dataType, int ni, int ncomps) {
        switch (dataType) {
            case DOUBLE:
                return new DoubleData1D(ni,ncomps);
            case FLOAT:
                return new FloatData1D(ni,ncomps);
            case SHORT:
                return new ShortData1D(ni,ncomps);
            case INTEGER:
                return new IntegerData1D(ni,ncomps);
            case LONG:
                return new LongData1D(ni,ncomps);
            case BYTE:
                return new ByteData1D(ni,ncomps);
            case BOOLEAN:
                return new BooleanData1D(ni,ncomps);
            default:
        }

        return null;
    }


    /**
     * Every new component is sized from dims[0], so all components share the container's length.
     * An unknown type code gives null.
     */
    protected DataComponent createComponent() {
        switch (dataType) {
        case DOUBLE:
            return new Double1D(dims[0]);
        case FLOAT:
            return new Float1D(dims[0]);
        case SHORT:
            return new Short1D(dims[0]);
        case INTEGER:
            return new Integer1D(dims[0]);
        case LONG:
            return new Long1D(dims[0]);
        case BYTE:
            return new Byte1D(dims[0]);
        case BOOLEAN:
            return new Boolean1D(dims[0]);
        default:
        }
        return null;
    }
}
