package au.jalrara.app.util.containers;

import au.jalrara.app.text.ISODateFormat;
import au.jalrara.app.text.StringSupport;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/***********************************************************/
/**
	A container for a set of parameter names and values.
	The name of a parameter is always a String.

	<p>
	The value of all these parameters are converted into string form.
	However, a number of methods are provided to access and modify parameter as
	a specific form such as integers or dates. It is the responsibility
	of the user to ensure that this string form is comprehended when recalling
	the parameters.
*/

public class ParameterSet extends TypedProperties{

    /*
	Constructors
	*/

    /*******************************************************/
    /**
        Construct an empty library of parameters.	*/

    public ParameterSet()  {
	super();
    }
    /***
     * Copy constructor that takes a TypedProperties object
     */
    public ParameterSet( TypedProperties ps )  {
        // Name and description are copied only when valid. Otherwise they keep their defaults.
        super();
        if(ps!=null){
        	copyFrom(ps);
        	if(valid(ps.getName()))
        		setName(ps.getName());
        	if(valid(ps.getDescription()))
        		setDescription(ps.getDescription());
        }
    }



    /*******************************************************/
    /**
        Construct a library of parameters setting all the defaults.
        Copies all the values in the existing set of parameters in @c ps
        into this one.
        This acts as a copy constructor.

        @param ps the set of parameter values to be copied.  */

    public ParameterSet( ParameterSet ps )  {
        // A ParameterSet argument selects this more specific constructor, so name and description
        // are not copied here.
        super();
        if(ps!=null) copyFrom(ps);
    }
    public ParameterSet( Map  ps )  {
        super();
        if(ps!=null) this.putAll(ps);
    }



    /*******************************************************/
    /**
        Determine the names of all the parameters in the set.
        @return the parameter names.  */

    public String[] getParameterSetKeys()  {
    	String[] keys;
    	// An empty set gives null, not an empty array, so callers must check for it.
    	if(size()==0) return null;
    	keys = new String[size()];
    	
    	Iterator it = this.keySet().iterator(); 
    	String name;
    	// Bounded by both the array length and the iterator. Order follows keySet iteration.
    	for( int i=0; i<keys.length && it.hasNext(); i++)  {
    		name = (String)it.next(); 
            keys[i] = name;
    	}
    	return( keys );
    }



    /*******************************************************/
    /**
        Define (or redefine) the value for a parameter.
        This will add the parameter to the value set (and its name to the
        set of parameter names) or alter the value of an existing parameter.

        @param name the name of the parameter.
        @param value the value of the parameter as a string.
    */

    public final void setParameter( String name, String value )  {
        // A null value is stored as the text "null", because String.valueOf(Object) maps null that
        // way. It does not remove the parameter.
        setProperty( name, String.valueOf(value) );
    }



    /*******************************************************/
    /**
        Determine the value for a named parameter and return it in string form.

        @param name the name of the parameter.
        @return the value of the parameter as a string OR NULL
        if the parameter is not define.
    */

    public final String getParameter( String name )  {
        return( getProperty(name) );
    }
    public void removeParameter(String name){
    	remove(name);
    }

    /*******************************************************/
    /**
        Update the current library of parameters using the values
        contained within a second library.
        Any new parameters que added to the library.

        @param library the library of parameters used as updates.  */

    public void update( ParameterSet library )  {
        copyFrom(library);
    }



    /*******************************************************/
    /**
        Determine the value for a named parameter and return it in real form.

        @param name the name of the parameter.
        @return the value of the parameter as a real.

        @throw IllegalArgumentException if the value is not a number
        or the parameter is not defined.  */

    public final double getParameterAsDouble( String tag )
	throws IllegalArgumentException  {
    	
        // A missing parameter throws from getParameterAsString. Unparsable text becomes
        // IllegalArgumentException.
        try  { return( new Double(
			getParameterAsString(tag)) ); }

        catch( NumberFormatException ex )  {
        	throw new IllegalArgumentException
            ("Expected the parameter name '" + tag + "' to be a double.");
        }
    }



    /*******************************************************/
    /**
        Define (or redefine) the value for a parameter in real form.
        This will add the parameter to the value set (and its name to the
        set of parameter names) or alter the value of an existing parameter.

        @param name the name of the parameter.
        @param value the value of the parameter
    */

    public final void setParameterAsDouble( String tag, double v )  {
        setProperty( tag, new Double(v).toString() );
    }



    /*******************************************************/
    /**
        Determine the value for a named parameter and return it in integer form.

        @param name the name of the parameter.
        @return the value of the parameter as an integer.

        @throw IllegalArgumentException if the value is not an integer
        or the parameter is not defined.  */

    public final int getParameterAsInt( String tag )
	throws IllegalArgumentException  {
        // Decimal integers only, so "3.0" or "1e3" fail and end up as IllegalArgumentException.
        try  { return( new Integer(
			getParameterAsString(tag)) ); }

        catch( NumberFormatException ex )  {
        	throw new IllegalArgumentException
            ("Expected the parameter name '" + tag + "' to be an integer.");
        }
    }



    /*******************************************************/
    /**
        Define (or redefine) the value for a parameter in integer form.
        This will add the parameter to the value set (and its name to the
        set of parameter names) or alter the value of an existing parameter.

        @param name the name of the parameter.
        @param value the value of the parameter
    */

    public final void setParameterAsInt( String tag, int v )  {
        setProperty( tag, new Integer(v).toString() );
    }



    /*******************************************************/
    /**
        Determine the value for a named parameter and return it in boolean form.

        @param name the name of the parameter.
        @return the value of the parameter as an boolean.

        @throw IllegalArgumentException if the parameter is not defined.  */

    public final boolean getParameterAsBoolean( String tag )
	throws IllegalArgumentException  {
        // new Boolean(String) never throws. "true" in any case gives true, and any other text
        // gives false. Only a missing parameter raises an exception.
        try  { return( new Boolean(
			getParameterAsString(tag)) ); }

        catch( NumberFormatException ex )  {
        	throw new IllegalArgumentException
            ("Expected the parameter name '" + tag + "' to be a boolean.");
        }
    }



    /*******************************************************/
    /**
        Define (or redefine) the value for a parameter in boolean form.
        This will add the parameter to the value set (and its name to the
        set of parameter names) or alter the value of an existing parameter.

        @param name the name of the parameter.
        @param value the value of the parameter
    */

    public final void setParameterAsBoolean( String tag, boolean v )  {
        setProperty( tag, new Boolean(v).toString() );
    }



    /*******************************************************/
    /**
        Determine the value for a named parameter and return it in Date form.

        @param name the name of the parameter.
        @return the value of the parameter as a date.

        @throw IllegalArgumentException if the value is not a valid date
        or the parameter is not defined.  */

    public final Date getParameterAsDate( String tag )
	throws IllegalArgumentException  {
    	return  convertToDate(getParameterAsString(tag));	    
    }



    /*******************************************************/
    /**
        Define (or redefine) the value for a parameter in Date form.
        This will add the parameter to the value set (and its name to the
        set of parameter names) or alter the value of an existing parameter.

        @param name the name of the parameter.
        @param value the value of the parameter
    */

    public final void setParameterAsDate( String tag, Date v )  {
    	// Read back through convertToDate, which parses with ISODateFormat.DEFAULT_FORMAT rather
    	// than this instance.
    	ISODateFormat df = new ISODateFormat();
        setProperty( tag, df.format(v));
    }


    /*******************************************************/
    /**
        Determine the value for a named parameter,
		which should encode a relative time interval,
        and return it as a number of seconds.

        @param name the name of the parameter.
        @return the time interval as a number of seconds.

        @throw IllegalArgumentException if the time interval is not
		correctly understood or the parameter is not defined.  */

    public final double getParameterAsRelativeTime( String tag )
	throws IllegalArgumentException  {
	    return( ParameterSet.convertToRelativeTime(getParameterAsString(tag)) );
    }

    /*******************************************************/
    /**
     * Defines (or redefines) the value for a relative time. The value is represented in seconds.
     * This will add the parameter to the value set (and its name to the
     * set of parameter names) or alter the value of an existing parameter.
     *
     * @param name the name of the parameter.
     * @param value the value of the parameter in seconds.
     */
    public final void setParameterAsRelativeTime( String tag, double v ) {
        if (v > 86400) {
            setProperty(tag, (v / 86400) + " days");
        } else if (v > 3600) {
            setProperty(tag, (v / 3600) + " hours");
        } else if (v > 60) {
            setProperty(tag, (v / 60) + " minutes");
        } else {
            setProperty(tag, v + " seconds");
        }
    }


    /*******************************************************/
    /**
        Determine the value for a named parameter and return it in string form.

        @param name the name of the parameter.
        @return the value of the parameter as a string.

        @throw IllegalArgumentException if the parameter is not defined.  */

    public final String getParameterAsString( String tag )
	throws IllegalArgumentException  {
        // null from getProperty is the only sign of an undefined parameter.
        String v = getProperty( tag );
	    if( v == null )
            throw new IllegalArgumentException("Unknown parameter name '" + tag + "'");
	    return( v );
    }



    /*******************************************************/
    /**
        Determine the value for a named parameter and return it in URI form.

        @param name the name of the parameter.
        @return the value of the parameter as a URI.

        @throw IllegalArgumentException if the parameter is not defined
        or is not a valid URI.  */

    public final URI getParameterAsURI( String tag )
	throws IllegalArgumentException  {
        String v = getProperty( tag );

        if( v == null )
            throw new IllegalArgumentException("Unknown parameter name '" + tag + "'");

        // Only syntax is checked, and relative URIs are accepted.
        try  	{ return( new URI(v) ); }
        catch( URISyntaxException ex )  {
	        throw new IllegalArgumentException
            ("Invalid URI syntax for mode specification parameter '" + tag + "'");
        }
    }



    /*******************************************************/
    /**
        Generate a string which shows the content of the library.
        The library contains the names of all parameters with their values.
    */

    public String toString()  {
	    // Output shape: {{a=1}{b=2}}. An empty set gives {}.
	    StringBuffer buffer = new StringBuffer();

        buffer.append( "{" );

    	Iterator it = this.keySet().iterator(); 
    	String name;
    	while(it.hasNext()){
    		name = (String)it.next();
            buffer.append( "{" + name );
            buffer.append( "=" + getProperty(name) + "}" );
    	}

	    buffer.append( "}" );

        return( buffer.toString() );
    }
    /**
     * A ParameterSet is returned as the same instance, not copied, so later changes reach the
     * caller's map. Any other map is copied.
     */
    public static IndexedProperties create(Map map){
    	if(map instanceof ParameterSet){
    		return (ParameterSet)map;
    	}
    	ParameterSet sp = new ParameterSet();
    	sp.putAll(map);
    	return sp;
    }
    /**
     * The first part must parse as a double. The second part scales it by its first letter, which
     * is case-sensitive. For example, 2 with "hours" gives 7200, and 1.5 with "d" gives 129600. An
     * unmatched unit such as "Weeks", or no unit at all, leaves the number as seconds. "m" covers
     * anything starting with m.
     */
    public static final double convertToRelativeTime(String tagVal){

		double value = 0.0d;

		boolean failed = false;
		String[] strings = StringSupport.split( tagVal, 2);
	    if(strings.length > 0){	    	
    		try{
    			// A parse failure is recorded rather than thrown at once, so one message covers
    			// every failure.
    			value = new Double(strings[0]);
    		}catch( NumberFormatException ex){
    			failed = true;
    		}
	    	if(!failed){
		    	if(strings.length > 1){
		    		String units = strings[1];
		            if( units.startsWith("s")){
		            	value = value*1.0d;
		            }else if( units.startsWith("m")){
		            	value = value*60.0d;
		            }else if( units.startsWith("h")){
		            	value = value*3600.0d;
		            }else if( units.startsWith("d")){
		            	value = value*3600.0d*24.0d;
		            }
		    	}
	    	}
	    }else{
	    	// Text that splits into no parts is treated as a failure.
	    	failed = true;
	    }

        // Catch formal errors which can occur with bad text.
        if( failed )
            throw new IllegalArgumentException
            ("Expected the value '" + tagVal + "' to be a relative time.");
		return value;
    }
    
    public static final Date convertToDate(String dateString){
    	try{
    		// ParseException is turned into IllegalArgumentException so callers handle one
    		// exception type.
    		return ISODateFormat.DEFAULT_FORMAT.parse(dateString);
    	}catch( ParseException ex )  {
        throw new IllegalArgumentException
            ("Expected the value '" + dateString + "' to be a date/time.");
        }	    	
    }
}
