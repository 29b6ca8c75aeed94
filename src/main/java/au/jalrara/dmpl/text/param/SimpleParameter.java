package au.jalrara.dmpl.text.param;

/** A class used to hold a simple parameter value. Derived from
 * Parameter, indicating that it cannot be construed as a
 * group (or list) parameter.
 */
public class SimpleParameter extends Parameter {

    /** The simple value of the parameter as a String.
     */
    protected String value;

    public SimpleParameter(ParameterTemplate pt, String value) {
	super(pt);
	this.value=value;
    }

    /** Return the value as a string.
     */
    public String getValue() {
	return value;
    }

    /** Set the value of the parameter.
     */
    public void setValue(String v) {
	value=v;
    }

    /** Return the double value for this parameter.
     */
    public double doubleValue() {
	// Parsed on every call. A malformed value such as "abc" throws.
	return new Double(value).doubleValue();
    }

    /** Return the int value for this parameter.
     */
    public int intValue() {
	// "3.0" is not accepted here and throws NumberFormatException.
	return new Integer(value).intValue();
    }

    /** Return the boolean value for this parameter.
     */
    public boolean booleanValue() {
	// Never throws. Only "true", in any case, gives true; any other value, null included, gives
	// false.
	return new Boolean(value).booleanValue();
    }
    
    /** Return a string representation of this object.
     */
    public String toString() {
	return new String("Simple: TAG = "+super.getTag()+
			  ", DESCRIPTION = "+super.getDescription()+
			  ", VALUE = "+value);
    }
}
