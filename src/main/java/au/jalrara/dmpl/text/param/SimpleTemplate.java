package au.jalrara.dmpl.text.param;

import au.jalrara.app.util.containers.TypedProperties;

import java.text.ParseException;

/** A class used to define the formatting for simple (single value)
 * parameters.
 */
public class SimpleTemplate extends ParameterTemplate {
    
    /** The datatype of the values held in this simple parameter (Int, double, etc).
     */
    protected int dataType;

    public SimpleTemplate(TypedProperties prop) throws ParseException {
	super(prop);

	String type=prop.getString("DATATYPE");
	// DATATYPE must be one of the names parseType accepts, or construction fails with a
	// ParseException.
	dataType=super.parseType(type);
    }

    public int getDataType() {
	return dataType;
    }
}
