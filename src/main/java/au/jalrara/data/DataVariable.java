/*
 * Abstract base for a named data variable that holds its attribute list, its dimension list,
 * optional vector component names, and optional units and descriptive-name overrides. When no
 * override is set, units and the descriptive name are read from the "units" and "long_name"
 * attributes. Setting the attributes also scans them for component attributes to fill the
 * components array. The static createSimple factories build DataVariableImpl instances, with
 * preset attributes for recognised coordinate keys. DataVariableImpl is the concrete subclass; it
 * clones through the copy constructor and reports a zero modulo time shift.
 */
package au.jalrara.data;

import au.jalrara.app.Loggable;
import au.jalrara.app.text.StringSupport;
import au.jalrara.app.util.ParserUtils;

public abstract class DataVariable extends Loggable {

    /**
     * Attribute names that setAttributes checks in this order; the first one whose value splits
     * into at least two parts sets the components.
     */
    public static final String[] VECTORATTRIBUES = {"components", "vector_components"};

    /* Descriptive Name Store*/
    String descriptiveName = null;

    /* unit overide by netCDF attribute*/
    String units = null;

    /* data type of the variable */
    int dataType = DataConstants.DOUBLE;

    /* An attribute list associated with the variable.*/
    AttributeInfoList attributes = null;

    /* The absolute dimensions of the variable (not allowing for time modulo)*/
    DimensionInfoList dimensions = null;

    /*this might only be non null for velocity components
     * */
    String[] components = null;

    protected DimensionInfo timeDimension = null;

    protected DimensionInfo unlimitedDimension = null;

    protected DataVariable() {

    }

    /**
     * setName runs before setAttributes, and setAttributes may fill components; a null attribute
     * list is ignored, so the attributes field stays null.
     */
    public DataVariable(String name, AttributeInfoList attributes, DimensionInfoList dimensions) {
        this();
        setName(name);
        setAttributes(attributes);
        setDimensions(dimensions);
    }

    public DataVariable(String name) {
        this(name, new AttributeInfoList(), new DimensionInfoList());
    }

    /**
     * copy constructor
     *
     * @param copyfrom
     */
    protected DataVariable(DataVariable copyfrom) {
        // The attribute and dimension lists are cloned, so later edits to the copy's lists do not
        // reach the source's lists. setComponents then replaces the components parsed from the
        // cloned attributes with the source's own array reference.
        this(copyfrom.getName(), (AttributeInfoList) copyfrom.getAttributes().clone(), (DimensionInfoList) copyfrom.getDimensions().clone());

        //variable components
        if (copyfrom.getComponents() != null) {
            setComponents(copyfrom.getComponents());
        }

        // Only overrides that pass valid are carried over; otherwise the copy keeps falling back
        // to the cloned "units" and "long_name" attributes.
        if (valid(copyfrom.units)) {
            setUnits(copyfrom.units);
        }

        if (valid(copyfrom.descriptiveName)) {
            setDescriptiveName(copyfrom.descriptiveName);
        }

        setDataType(copyfrom.getDataType());

    }

    public void assignFromMap(DataVariableComponentMap map) {
        setDescriptiveName(map.getDescription());
        setComponents(map.getComponents());
    }

    /**
     * A null override falls back to the "long_name" attribute, or "" if that attribute is absent,
     * so calling setDescriptiveName(null) switches the fallback back on.
     */
    public String getDescriptiveName() {
        if (descriptiveName == null) {
            String descName = "";
            AttributeInfo ai = getAttribute("long_name");
            if (ai != null) {
                descName = ai.getStringValue();
            }
            return descName;
        } else {
            return descriptiveName;
        }
    }

    public void setDescriptiveName(String descName) {
        descriptiveName = descName;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Same fallback as getDescriptiveName, but for the "units" attribute: null override gives the
     * attribute's string value, or "" when it is missing.
     */
    public String getUnits() {

        if (units == null) {
            String unitsAtt = "";
            AttributeInfo ai = getAttribute("units");
            if (ai != null) {
                unitsAtt = ai.getStringValue();
            }
            return unitsAtt;
        } else {
            return units;
        }
    }

    public AttributeInfoList getAttributes() {
        return attributes;
    }

    public AttributeInfoList cloneAttributes() {

        return AttributeInfoList.copy(attributes);
    }

    public AttributeInfo getAttribute(String name) {
        return attributes.getAttribute(name, true);
    }

    /**
     * Returns false rather than touching a null attribute list.
     */
    public boolean hasAttribute(String name) {

        if (attributes != null) {
            if (attributes.hasAttribute(name)) {
                return true;
            }
        }

        return false;
    }


    public DimensionInfoList getDimensions() {
        return dimensions;
    }

    /**
     * Being final, this always returns the stored list, even in a subclass that overrides
     * getDimensions.
     */
    public final DimensionInfoList getAbsoluteDimensions() {
        return dimensions;
    }

    public final int getAbsoluteDimensionsSize() {
        return dimensions != null ? dimensions.size() : 0;
    }

    public DimensionInfoList cloneDimensions() {
        return (DimensionInfoList) dimensions.clone();
    }


    public String[] getComponents() {
        return components;
    }

    public void setDimensions(DimensionInfoList dimensions) {
        this.dimensions = dimensions;
    }

    /**
     * With a null argument, both the attribute list and the components are left unchanged. For
     * each vector attribute present, its string value is split by StringSupport.split and stored
     * in components. The loop stops at the first result with two or more parts. If no result
     * reaches two parts, components keeps the last split result. If neither attribute is present,
     * components is left unchanged.
     */
    public void setAttributes(AttributeInfoList attributes) {

        if (attributes != null) {
            this.attributes = attributes;

            for (int i = 0; i < VECTORATTRIBUES.length; i++) {

                if (attributes.hasAttribute(VECTORATTRIBUES[i])) {

                    AttributeInfo info = attributes.getAttribute(VECTORATTRIBUES[i]);

                    components = StringSupport.split(info.getStringValue(), " ,:\t", 2);

                    if (components != null) {
                        if (components.length >= 2) {
                            break;
                        }
                    }

                }
            }
        }
    }

    public void setComponents(String[] components) {
        this.components = components;

    }

    /**
     * Produces ClassName[name, ,dims,  ,attrs,comp1:comp2], with "no dims" when the dimension list
     * is null and the attribute and component parts omitted when null.
     */
    public String toString() {
        return (new StringBuilder()).append(ParserUtils.getClassName(getClass().getName())).append("[").append(getName()).append(", ").append(((dimensions != null) ? new StringBuilder(",").append(dimensions.toString()).toString() : "no dims")).append(",  ").append((attributes != null) ? new StringBuilder(",").append(attributes.toString()).toString() : "").append((components != null) ? new StringBuilder(",").append(ParserUtils.arrayToString(components, ":")).toString() : "").append("]").toString();
    }


    public abstract DimensionInfo getTimeDimension() throws DataException;

    /**
     * @return the modulation time shift for the time dimension.
     */
    protected abstract double moduloTime() throws DataException;

    public abstract Object clone();

    public DimensionInfo getUnlimitedDimension() {
        return unlimitedDimension;
    }

    public void setUnlimitedDimension(DimensionInfo unlimitedDimension) {
        this.unlimitedDimension = unlimitedDimension;
    }

    /**
     * Compares the name exactly and requires both dimension lists to be null or equal. Units are
     * compared only when this variable's units pass valid. Descriptive name, attributes,
     * components and data type are not compared.
     */
    public boolean equalsDeep(DataVariable dv) {
        boolean theSame = false;
        if (dv == null) {
            return false;
        }
        theSame = getName().equals(dv.getName());

        if (theSame) {
            theSame = ((getAbsoluteDimensions() == null) == (dv.getAbsoluteDimensions() == null));
        }

        if (theSame) {
            if (getAbsoluteDimensions() != null) {
            	theSame = getAbsoluteDimensions().equals(dv.getAbsoluteDimensions());
            }
        }

        if (theSame) {
            if (valid(getUnits())) {
                theSame = getUnits().equals(dv.getUnits());
            }
        }


        return theSame;
    }

    public static DataVariable createSimple(String key) {
        return createSimple(key, null, null);
    }

    public static DataVariable createSimple(String key, String unit, String desc) {
        return createSimple(key, unit, desc, false);
    }

    public static DataVariable createSimple(String key, boolean force) {
        return createSimple(key, null, null, force);
    }

    /**
     * @param key
     * @param unit
     * @param desc
     * @param force true if the variable is to be created however simple
     * @return
     */
    public static DataVariable createSimple(String key, String unit, String desc, boolean force) {
        if (!valid(key)) {
            return null;
        }
        if (key.equalsIgnoreCase("lon") || key.equalsIgnoreCase("longitude")) {
            return new DataVariableImpl(key, //name
                    "degrees_E", //unit
                    "Longitude", //description
                    new String[][]{{"coordinate_type", "longitude"},
                        {"units", "degrees_E"},
                        {"long_name", "Longitude"},
                        {"axis", "X"}});
        } else if (key.equalsIgnoreCase("lat") || key.equalsIgnoreCase("latitude")) {

            return new DataVariableImpl(key,
                    "degrees_N",
                    "Latitude",
                    new String[][]{{"coordinate_type", "latitude"},
                        {"units", "degrees_N"},
                        {"long_name", "Latitude"},
                        {"axis", "Y"}});

        } else if (key.equalsIgnoreCase("t") || key.equalsIgnoreCase("time")) {
            return new DataVariableImpl(key,
                    "days since 1990-01-01 00:00 UTC",
                    "Time",
                    new String[][]{{"coordinate_type", "time"},
                        {"units", "days since 1990-01-01 00:00 UTC"},
                        {"long_name", "Time"},
                        {"time_unit", "days"}});

        } else if (key.equalsIgnoreCase("dir") || key.equalsIgnoreCase("direction")) {
            // No attribute pairs are added here, so direction carries only the units and
            // descriptive-name overrides, with an empty attribute list.
            return new DataVariableImpl(key,
                    "degrees",
                    "Direction");
        } else if (key.equalsIgnoreCase("depth") || key.equalsIgnoreCase("d") || key.equalsIgnoreCase("depths")) {
            return new DataVariableImpl(key,
                    "metres",
                    "Depth",
                    new String[][]{{"positive", "down"}});
        } else if (key.equalsIgnoreCase("height") || key.equalsIgnoreCase("h")) {
            return new DataVariableImpl(key,
                    "metres",
                    "Height",
                    new String[][]{{"positive", "up"}});
        }
        if (force || valid(unit) || valid(desc)) {
            return new DataVariableImpl(key, unit, desc);
        }

        return null;
    }

    /**
     * a simple implmentation of data variable
     */
    public static class DataVariableImpl extends DataVariable {

        public DataVariableImpl(String name, AttributeInfoList attributes, DimensionInfoList dimensions) {
            super(name, attributes, dimensions);
        }

        public DataVariableImpl(String name) {
            super(name);
        }

        /**
         * Each row of attr must have at least two entries, name then value. The overrides are set
         * first via the three-argument constructor, so getUnits and getDescriptiveName return them
         * rather than the attributes.
         */
        public DataVariableImpl(String name, String unit, String longname, String[][] attr) {
            this(name, unit, longname);
            for (int i = 0; i < attr.length; i++) {
                attributes.addAttribute(attr[i][0], attr[i][1]);
            }
            if (valid(longname)) {
                attributes.addAttribute("long_name", longname);
            }
            if (valid(unit)) {
                attributes.addAttribute("units", unit);
            }

        }

        public DataVariableImpl(String name, String unit, String longname) {
            super(name);
            setUnits(unit);
            setDescriptiveName(longname);
        }

        public DataVariableImpl(DataVariable copyfrom) {
            super(copyfrom);
        }


        /**
         * Goes through the copy constructor, so the clone gets cloned attribute and dimension
         * lists but shares the components array.
         */
        public Object clone() {
            return new DataVariableImpl(this);
        }

        public DimensionInfo getTimeDimension() throws DataException {
            return timeDimension;
        }

        /**
         * No time shift is applied for this implementation.
         */
        protected double moduloTime() throws DataException {
            return 0;
        }
    }


}
