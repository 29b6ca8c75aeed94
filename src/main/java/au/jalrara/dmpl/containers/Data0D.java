package au.jalrara.dmpl.containers;

/**
 * The base class of all 0 dimensional data array classes
 */
public abstract class Data0D extends DataContainerAdaptor {
    /**
     * Copy constructor
     *
     * @param d
     *            Data to copy
     */
    public Data0D(Data0D d) {
        // The type must be set before d.copy(this) is asked to fill this instance from d.
        super(d.dataType);
        d.copy(this);
    }

    /**
     * Constructor method
     */
    protected Data0D(int dataType) {
        // A scalar has no dimensions, hence null dims. The container starts with zero components.
        super(dataType, null, 0);
    }

    protected Data0D(int dataType, int ncomps) {
        super(dataType, null, ncomps);
    }

    public DataComponent0D getDataComponent0D(int comp) {
        return (DataComponent0D) getComponent(comp);
    }

    public String toString() {
        return "Data0D";
    }

    /**
     * Type codes are 1 double, 2 float, 3 short, 4 int, 5 long, 6 byte and 8 boolean. Any other
     * code, including 7, returns null.
     */
    public static DataContainerAdaptor create(int dataType, int ncomps) {
        switch (dataType) {
        case 1:
            return new DoubleData0D(ncomps);
        case 2:
            return new FloatData0D(ncomps);
        case 3:
            return new ShortData0D(ncomps);
        case 4:
            return new IntegerData0D(ncomps);
        case 5:
            return new LongData0D(ncomps);
        case 6:
            return new ByteData0D(ncomps);
        case 8:
            return new BooleanData0D(ncomps);
        default:
        }

        return null;
    }

    /**
     * Uses the same type codes as create, and an unknown code gives null.
     */
    protected DataComponent createComponent() {
        switch (dataType) {
        case 1:
            return new Double0D();
        case 2:
            return new Float0D();
        case 3:
            return new Short0D();
        case 4:
            return new Integer0D();
        case 5:
            return new Long0D();
        case 6:
            return new Byte0D();
        case 8:
            return new Boolean0D();
        default:
        }
        return null;
    }
}
