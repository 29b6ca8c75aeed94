package au.jalrara.dmpl.text.param;

import au.jalrara.app.util.containers.TypedProperties;

import java.text.ParseException;

/** A class used to define the formatting for parameters. Other
 * derived classes include TableTemplate and StructureTemplate.
 */
public class ParameterTemplate {

    /** Data type codes for parameter values.
     */
    public static final int DOUBLE=0;

    /**
     * These codes are what parseType returns and what getType maps back to names.
     */
    public static final int INTEGER=1;

    public static final int STRING=2;

    public static final int BOOLEAN=3;

    /** The parameter name.
     */
    protected String tag;
    
    /** True if this parameter is mandatory, false if optional.
     */
    protected boolean mandatory=false;
    
    /** The parameter description, for user information.
     */
    protected String description=null;

    /** The parent of this parameter in the parameter file hierarchy,
     * if any.
     */
    protected ParameterTemplate parent;
    
    /**
     * Only MANDATORY equal to "TRUE", in any case, makes the parameter mandatory. Any other value
     * leaves it optional.
     */
    public ParameterTemplate(TypedProperties prop) {
	tag=prop.getString("TAG");
	description=prop.getString("DESCRIPTION");
	String man=prop.getString("MANDATORY");
	if (man.equalsIgnoreCase("TRUE")) {
	    mandatory=true;
	}

	// Starts with no parent. findParents sets the parent later for templates that name a PARENT.
	parent=null;
    }

    /** Return the parameter name.
     */
    public String getTag() {
	return tag;
    }

    /** Return a boolean indicating whether this parameter is required
     * in the parameter file (true) or optional (false).
     */
    public boolean isMandatory() {
	return mandatory;
    }

    /** Return the parameter description.
     */
    public String getDescription() {
	return description;
    }

    /** If this parameter is involved in a hierarchy (ie. it is a
     * child of a structure template) then return the parent template.
     * If there is no parent, return null.
     */
    public ParameterTemplate getParentTemplate() {
	return parent;
    }
    
    /** Set the parent template for this template.
     */
    public void setParentTemplate(ParameterTemplate pt) {
	parent=pt;
    }

    /** Parse a string and return the relevant type.
     */
    protected int parseType(String type) throws ParseException {
	// Accepts full names and short aliases in any case, such as "d", "Int", "text" or "B".
	// Anything else fails the parse.
	if (type.equalsIgnoreCase("DOUBLE") ||
	    type.equalsIgnoreCase("D")) {
	    return DOUBLE;
	}
	else if (type.equalsIgnoreCase("INTEGER") ||
		 type.equalsIgnoreCase("I") ||
		 type.equalsIgnoreCase("INT")) {
	    return INTEGER;
	}
	else if (type.equalsIgnoreCase("STRING") ||
		 type.equalsIgnoreCase("TEXT")) {
	    return STRING;
	}
	else if (type.equalsIgnoreCase("BOOLEAN") ||
		 type.equalsIgnoreCase("B")) {
	    return BOOLEAN;
	}
	else {
	    throw new ParseException("Error parsing type "+type+".",0);
	}

    }

    /**
     * Reverse of parseType, giving the full names. Any code not matched, DOUBLE included, maps to
     * "DOUBLE".
     */
    protected String getType(int type) {
	if (type == INTEGER) {
	    return "INTEGER";
	}
	else if (type == STRING) {
	    return "STRING";
	}
	else if (type == BOOLEAN) {
	    return "BOOLEAN";
	}
        return "DOUBLE";
    }
}
