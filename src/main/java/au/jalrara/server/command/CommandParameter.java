package au.jalrara.server.command;

import au.jalrara.app.text.ISODateFormat;

import java.text.ParseException;
import java.util.Date;

/**
 * Data class for holding a Command Parameter
 */
public class CommandParameter {
    /**
     * The name passed in at construction; no setter changes it afterwards.
     */
    private String name;

    private String strValue;

    /**
     * Set by the owning command and passed to every CommandDecodeException, so decode errors can
     * name the command.
     */
    private Command parent = null;

    private boolean marked = false;

    /**
     * Construct an empty parameter
     */
    public CommandParameter() {

    }

    /**
     * Construct an parameter
     * 
     * @param name The parameter name
     * @param strValue The parameter string value
     */
    public CommandParameter(String name, String strValue) {
        this.name = name;
        this.strValue = strValue;
    }

    /**
     * Construct an parameter with a boolean value
     * 
     * @param name The parameter name
     * @param value The parameter value
     */
    public CommandParameter(String name, boolean value) {
        this.name = name;
        // Stored as "true" or "false", which getBoolean reads back.
        this.strValue = new Boolean(value).toString();
    }

    /**
     * Construct an parameter with an integer value
     * 
     * @param name The parameter name
     * @param value The parameter value
     */
    public CommandParameter(String name, int value) {
        this.name = name;
        this.strValue = new Integer(value).toString();
    }

    /**
     * Construct an parameter with an floating point value
     * 
     * @param name The parameter name
     * @param value The parameter value
     */
    public CommandParameter(String name, double value) {
        this.name = name;
        // Stored in Double.toString form, e.g. "1.5" or "NaN", which getDouble and getNumber both
        // accept.
        this.strValue = new Double(value).toString();
    }

    /**
     * Construct an parameter with an floating point value
     * 
     * @param name The parameter name
     * @param value The parameter value
     */
    public CommandParameter(String name, Number value) {
        this.name = name;
        // Unlike the Date constructor, a null value throws NullPointerException here.
        this.strValue = value.toString();
    }

    /**
     * Construct an parameter with a date value
     * 
     * @param name The parameter name
     * @param value The parameter value
     */
    public CommandParameter(String name, Date value) {
        this.name = name;
        // Formatted with ISODateFormat so that getDate can parse it back. A null date is stored as
        // a null value.
        if (value != null) this.strValue = (new ISODateFormat()).format(value);
        else this.strValue = null;
    }

    /**
     * Set the parent command
     * 
     * @param parent The parent command
     */
    public void setParent(Command parent) {
        this.parent = parent;
    }

    /**
     * Returns the parent command
     * 
     * @return The parent command
     */
    public Command getParent() {
        return parent;
    }

    /**
     * Get the parameter name
     * 
     * @return The parameter name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the parameter value/data
     * 
     * @return The parameter value/data
     */
    public String getStringValue() {
        return strValue;
    }

    /**
     * Get the parameter value/data as a date using ISO format
     * 
     * @return The date
     * @throws CommandDecodeException Thrown if the value is not a date
     */
    public Date getDate() throws CommandDecodeException {
        // A null value gives a null date rather than an exception.
        if (strValue == null) return null;
        try {
            return (new ISODateFormat()).parse(strValue);
        }
        catch (ParseException ex) {
            throw new CommandDecodeException(parent, "'" + name + "' is not an ISO date/time parameter.[" + strValue
            + "]");
        }
    }

    /**
     * Get the parameter value/data as a boolean
     * 
     * @return The boolean value
     * @throws CommandDecodeException Thrown if the parameter if not a number
     */
    public boolean getBoolean() throws CommandDecodeException {
        try {
            // Boolean.valueOf gives true for "true" in any case, and false for anything else,
            // including null.
            return Boolean.valueOf(strValue).booleanValue();
        }
        catch (NumberFormatException ex) {
            throw new CommandDecodeException(parent, "'" + name + "' is not an boolean parameter.[" + strValue + "]");
        }
    }

    /**
     * Get the parameter value/data as an integer
     * 
     * @return The integer value
     * @throws CommandDecodeException Thrown if the parameter if not a number
     */
    public int getInteger() throws CommandDecodeException {
        try {
            // A null value, a non-integer, or a number outside int range such as "3000000000"
            // raises NumberFormatException and is reported as a decode error.
            return Integer.valueOf(strValue).intValue();
        }
        catch (NumberFormatException ex) {
            throw new CommandDecodeException(parent, "'" + name + "' is not an integer parameter. [" + strValue + "]");
        }
    }

    /**
     * Get the parameter value/data as an long
     * 
     * @return The long value
     * @throws CommandDecodeException Thrown if the parameter if not a number
     */
    public long getLong() throws CommandDecodeException {
        try {
            // A null value or a non-integer is reported as a decode error, as in getInteger.
            return Long.valueOf(strValue).longValue();
        }
        catch (NumberFormatException ex) {
            throw new CommandDecodeException(parent, "'" + name + "' is not an long parameter. [" + strValue + "]");
        }
    }

    /**
     * Get the parameter value/data as a double
     * 
     * @return The double value
     * @throws CommandDecodeException Thrown if the parameter if not a number
     */
    public double getDouble() throws CommandDecodeException {
        try {
            if (strValue == null) throw new NumberFormatException();
            // Double.valueOf accepts only "NaN" exactly, so this check also admits "nan" and
            // "NAN".
            if (strValue.equalsIgnoreCase("nan")) return Double.NaN;
            else return Double.valueOf(strValue).doubleValue();
        }
        catch (NumberFormatException ex) {
            throw new CommandDecodeException(parent, "'" + name + "' is not a numeric parameter.[" + strValue + "]");
        }
    }

    /**
     * Get the parameter value/data as a double
     * 
     * @return The double value
     * @throws CommandDecodeException Thrown if the parameter if not a number
     */
    public Number getNumber() throws CommandDecodeException {
        try {
            if (strValue == null) throw new NumberFormatException();
            if (strValue.equalsIgnoreCase("nan")) return new Double(Double.NaN);
            else return Double.valueOf(strValue);
        }
        catch (NumberFormatException ex) {
            throw new CommandDecodeException(parent, "'" + name + "' is not a numeric parameter.[" + strValue + "]");
        }
    }

    /**
     * return true is the parameter value is double
     * 
     * @return true is the parameter value is double
     */
    public boolean isNumber() {
        try {
            // Uses the same NaN rule as getDouble. Any exception, including one caused by a null
            // value, gives false.
            if (strValue.equalsIgnoreCase("nan")) return true;
            Double.valueOf(strValue).doubleValue();
            return true;
        }
        catch (Exception e) {
            return false;
        }

    }

    /**
     * Get the parameter value as a string
     * 
     * @return The parameter value
     */
    public String getText() {
        // Returns the same value as getStringValue.
        return strValue;
    }

    /**
     * Clear the internal marker
     */
    protected void clearMark() {
        marked = false;
    }

    /**
     * Sets the internal marker to true
     */
    protected void mark() {
        marked = true;
    }

    /**
     * Returns the internal marker
     * 
     * @return The internal marker
     */
    protected boolean isMarked() {
        return marked;
    }

}
