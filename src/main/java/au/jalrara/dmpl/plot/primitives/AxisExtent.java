package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.text.StringSupport;

import java.io.Serializable;
import java.text.ParseException;

/**
 * Store the extent of an axis with the ability to define it coherently 
 * using a range interval.
 *
 */
public class AxisExtent implements Serializable {
    
    /**
     * The lower bound.
     */
    private double lower = Double.NEGATIVE_INFINITY;
    
    /**
     * The upper bound.
     */
    private double upper = Double.POSITIVE_INFINITY;

    /**
     * Construct and initialise a blank Axis extent.   This should be initialised
     * using the setUpper() and setLower() methods.
     */
    public AxisExtent() {} //  end constructor
    
    /**
     * Construct an initialise an AxisExtent copied from another.
     *
     * @param e The extent to copy.
     */
    public AxisExtent(AxisExtent e) {	this(e.lower,e.upper);	} //	end constructor

    /**
     * Construct an initialise an AxisExtent copied from another but expanded
     * by the fraction fr.
     *
     * @param e 	The extent to copy.
     * @param fr	The fractional range
     */
    public AxisExtent(AxisExtent e, double fr) {
    	// Expands about the midpoint and keeps the sign of the range, so a reversed extent stays
    	// reversed. For 0..10 with fr 1.2 the result is -1..11.
    	double range 	= e.upper - e.lower;
    	double mid		= e.lower + range / 2.0;
    	lower			= mid - (range * fr / 2.0);
    	upper			= mid + (range * fr / 2.0);
    } //	end constructor

    /**
     * Construct and initialise an AxisExtent by parsing the supplied string.   
     * This is the inverse of the toString() method.
     *
     * @param s	The string description.
     */
    public AxisExtent(String s) throws ParseException {
    	// The string is split on spaces or commas into at most two parts, matching the output of
    	// toString.
    	String ss[] = StringSupport.split(s," ,",2);
    	if (ss != null) {
    		if (ss.length != 2)	//	Too few coordinates
    			throw new ParseException("Expected paired AxisExtents.",0);
    		try {
    			// Any failure in converting either part, such as a malformed number, is rethrown
    			// as a ParseException at offset 0.
    			lower	= Double.valueOf(ss[0]).doubleValue();
    			upper	= Double.valueOf(ss[1]).doubleValue();
    		} //	end try
    		catch (Exception e) {
    			throw new ParseException(e.getMessage(),0);
    		} //	end catch
    	} //	end if 
    	else	//	Too many coordinates
    		throw new ParseException("Expected paired AxisExtents, too many.",0);
    } //	end	constructor

    /**
     * Construct an initialise an AxisExtent.
     *
     * @param l The lower bound.
     * @param u The upper bound.
     */
    public AxisExtent(double l, double u) {
        lower  = l;
        upper  = u;
    } //  end constructor
    
    /**
     * Return the lowest number on this axis.
     *
     * @return  The numeric coordinate.
     */
    final public double getLower() {
        return (lower);
    } //  end getLower
    
    /**
     * Set the lowest number on this axis.
     *
     * @param l The numeric coordinate.
     */
    final public void setLower(double l) {
        lower = l;
    } //  end setLower
    
    /**
     * Return the highest number on this axis.
     *
     * @return  The numeric coordinate.
     */
    final public double getUpper() {
        return (upper);
    } //  end getUpper
    
    /**
     * Set the highest number on this axis.
     *
     * @param u The numeric coordinate.
     */
    final public void setUpper(double u) {
        upper = u;
    } //  end setUpper
    
    /**
     * Get the range of the extent.  This is the difference between the upper
     * and lower extents...
     *
     * @return  The range.
     */
    final public double getRange() {
        // Always zero or positive, even for a reversed extent; zero when both bounds are equal.
        return (Math.abs(upper - lower));
    } //  end getRange

    /**
     * Scale the extent by the factor, from the centre
     * 
     * @param scaling	The zoom factor
     */
    final public void rescale(double scaling) {
    	// The signed range is used, so a reversed extent stays reversed: 10..0 rescaled by 2
    	// becomes 15..-5.
    	double newHalfExtent = (getUpper() - getLower())/2.0 * scaling;
    	double halfway = (getUpper() + getLower())/2.0;
    	setLower(halfway - newHalfExtent);
    	setUpper(halfway + newHalfExtent);
    } //	end	rescale
    
    /**
     * Return a string describing this AxisExtent.   This format can also be
     * passed as a parameter to the constructor (AxisExtent(String) to create
     * a instance.
     * 
     * @return	A string representation of this axis extent
     */
    public String toString() {
    	// The ", " separator is one the parsing constructor splits on, so the two round-trip.
    	return (Formatting.convert(lower) + ", " + Formatting.convert(upper));
    } //	end	toString
    
    /**
     * Compare for equality with another object
     * 
     * @param o		The object to compare for equality with
     * @return		true if this object is equal, false if not.
     */
    public boolean equals(Object o) {

    	//	Assume if they are not of the correct class then they are
    	//	not equal
    	if (!(o instanceof AxisExtent))
    		return (false);
    	
    	//	Cast to AxisExtent
    	AxisExtent ax = (AxisExtent)o;
    	
    	//	Check that the extents are the same
    	if ((getLower() == ax.getLower()) && (getUpper() == ax.getUpper()))
    		return (true);

    	//	They are different
    	return (false);
    } //	end	equals
    
} //  end class AxisExtent
