/*
 * Base for containers with no array dimensions. Each component is a single value, so no dims are
 * passed to the adaptor. create maps a type code to the matching typed container, and
 * createComponent maps the same code to a scalar component. Both return null for an unknown code,
 * so callers must check for it.
 */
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
        // Builds an empty shell with d's type first, then hands it to d.copy to take d's contents.
        super(d.dataType);
        d.copy(this);
    }

    /**
     * Constructor method
     */
    protected Data0D(int dataType) {
        // Null dims mark the zero-dimensional case, and no count means zero components.
        super(dataType, null, 0);
    }

    protected Data0D(int dataType, int ncomps) {
        super(dataType, null, ncomps);
    }

    /**
     * A component that is not a DataComponent0D ends in ClassCastException.
     */
    public DataComponent0D getDataComponent0D(int comp) {
        return (DataComponent0D) getComponent(comp);
    }

    public String toString() {
        return "Data0D";
    }

    /**
     * Factory keyed on type code. For example, BYTE with ncomps 2 gives a ByteData0D with two
     * components, and an unknown code gives null.
     */
    public static DataContainerAdaptor create(int dataType, int ncomps) {
        switch (dataType) {
        case DOUBLE:
            return new DoubleData0D(ncomps);
        case FLOAT:
            return new FloatData0D(ncomps);
        case SHORT:
            return new ShortData0D(ncomps);
        case INTEGER:
            return new IntegerData0D(ncomps);
        case LONG:
            return new LongData0D(ncomps);
        case BYTE:
            return new ByteData0D(ncomps);
        case BOOLEAN:
            return new BooleanData0D(ncomps);
        default:
        }

        return null;
    }

    /**
     * Needs no sizes, because each scalar component holds exactly one value of this container's
     * type.
     */
    protected DataComponent createComponent() {
        switch (dataType) {
        case DOUBLE:
            return new Double0D();
        case FLOAT:
            return new Float0D();
        case SHORT:
            return new Short0D();
        case INTEGER:
            return new Integer0D();
        case LONG:
            return new Long0D();
        case BYTE:
            return new Byte0D();
        case BOOLEAN:
            return new Boolean0D();
        default:
        }
        return null;
    }
}
