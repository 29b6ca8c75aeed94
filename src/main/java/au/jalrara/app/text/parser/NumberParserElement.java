package au.jalrara.app.text.parser;

import au.jalrara.app.text.StringSupport;
import au.jalrara.data.Range;

import java.text.DecimalFormat;

/**
 * Single element parser parsing number and its value.
 * 
 * <p>
 * Class implementing a single element management of expected elements in
 * descriptin/xml files, such as name of variable etc.
 * </p>
 */
public class NumberParserElement extends AbstractParserElement {
    /**
     * Range that the number value can be in
     */
    Range limits = null;
    /**
     * Unit descriptor
     */
    String unit = null;
    /**
     * Unit conversion factor
     */
    double unitConversion = 1;
    /**
     * Optional class for value restriction + checking
     */
    Class clazz;

    /**
     * Constructor using pattern to create the parser.
     * 
     * @param pattern
     *        the pattern used in the DecimalFormat parser.
     */
    public NumberParserElement(String pattern) {
	super();
	format = new DecimalFormat(pattern);

    }

    /**
     * Constructor using pattern to create the parser.
     * 
     * @param pattern the pattern used in the DecimalFormat parser.
     * @param r the valid range within which the value must be
     * @param clazz
     *        the specific class that can be assigned to
     * 
     */
    public NumberParserElement(String pattern, Range r, Class clazz) {
	super();
	format = new DecimalFormat(pattern);
	limits = r;
	this.clazz = clazz;
    }

    public NumberParserElement(DecimalFormat numberFormat) {
	super();
	format = numberFormat;

    }

    /**
     * @see au.jalrara.app.text.parser.AbstractParserElement#parse(java.lang.String)
     */
    public Object parse(String val) throws java.text.ParseException {
	// parseAsNumber gives the length of the leading part to parse. Only that prefix is handed to
	// the DecimalFormat.
	int length=StringSupport.parseAsNumber(val);
	
	if(length<val.length()){
	    return ((DecimalFormat) format).parse(val.substring(0,length));	
	}else
	return ((DecimalFormat) format).parse(val);
    }

    /**
     * Value returning an object of class {@link Number}.
     * 
     * @see au.jalrara.app.text.parser.AbstractParserElement#getValue()
     */
    public Object getValue() {
	// The value is parsed and checked once, then cached. The limits and class checks do not run
	// again on later calls.
	if (value == null) {
	    Number nvalue=null;
	    try {
		String s = getStringValue();
		int index = StringSupport.parseAsNumber(s);
		if(index<s.length()){
		    nvalue = (Number) parse(s.substring(0, index));
		    // The unit is whatever follows the numeric prefix, without surrounding spaces.
		    unit=s.substring(index).trim();
		}else{
		    nvalue = ((DecimalFormat) format).parse(s);	
		}
	

		if (limits != null && !limits.inRange(nvalue))
		    throw new IllegalStateException(
			    "Assigned value to parse results in out of range Number: "
				    + nvalue.doubleValue() + " [not in:"
				    + limits.toString() + "]");
		// DecimalFormat.parse returns a Long or a Double, so clazz must accept that type. For
		// example, Integer.class is always rejected.
		if (clazz != null && !clazz.isAssignableFrom(nvalue.getClass()))
		    throw new IllegalArgumentException(
			    "Assigned Value Type does not match prescribed type! ["
				    + clazz.getName() + "]");
		value = nvalue;
	    } catch (java.text.ParseException pe) {
		// Parse failures are rethrown unchecked.
		throw new IllegalArgumentException(pe);
	    }
	}

	return value;
    }

    public Number getNumberValue() {
	// The factor is applied only when it is not 1, and the result is then always a Double.
	// Example: a value of 5 with a factor of 1000 gives 5000.0.
	if (unitConversion != 1) {// convert
	    return new Double(((Number) getValue()).doubleValue()
		    * unitConversion);
	}
	return (Number) getValue();
    }

    public Number getNumberValue(String v) throws java.text.ParseException {
	if (unitConversion != 1) {// convert
	    return new Double(((Number) parse(v)).doubleValue() * unitConversion);
	}
	return (Number) parse(v);
    }

    public Range getLimits() {
	return limits;
    }

    public String format() throws java.text.ParseException {
	String n;
	// An unset value formats as "NaN" with no unit.
	if (!valid(value)) {
	    return Double.toString(Double.NaN);
	} else
	    n = format.format(getValue());
	return n + ((valid(unit)) ? " " + unit : "");
    }

    public void setLimits(Range limits) {
	this.limits = limits;
    }

    public String getUnit() {
	return unit;
    }

    public void setUnit(String unit) {
	this.unit = unit;
    }

    public double getUnitConversion() {
	return unitConversion;
    }

    public void setUnitConversion(double unitConversion) {
	this.unitConversion = unitConversion;
    }

}
