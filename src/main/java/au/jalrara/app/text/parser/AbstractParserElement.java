package au.jalrara.app.text.parser;

import au.jalrara.app.Loggable;

import java.text.Format;

/**
 * This class provides a simple interface to implement to customize parsing functionality
 * for a standard element of any parser.
 * <br/>
 */
public abstract class AbstractParserElement extends Loggable
{
	Format format=null;
	String stringValue = null;
	Object value=null;

	protected AbstractParserElement()
	{
	}
		
	/**
	 * returns any value type required
	 * @param value
	 * @return is dependant on type of data imported
	 */
	public abstract Object parse(String value) throws java.text.ParseException;
	
	/**
	 * Parsing happens only here; the raw string is not kept, so only setStringValue keeps both in
	 * step.
	 */
	public void importValue(String v) throws java.text.ParseException
	{
		this.value=parse(v);
	}
	public String format()  throws java.text.ParseException
	{
		// Tests the stored value rather than getValue(), so formatting never triggers the lazy
		// import.
		if (!valid(value))return"";
		return format.format(this.getValue()); 
	}
	
	protected Format getFormat()
	{
		return format;
	}

	
	public void setStringValue(String v) throws java.text.ParseException
	{
		stringValue=v;
		importValue(stringValue);
	}
	public String getStringValue()
	{
		return stringValue;
	}
	
	public Object getValue()
	{	
		// Lazily imports the string value; a parse that yields null is repeated on every call.
		if (value==null)
		{
			try
			{
				importValue(stringValue);
			}catch(java.text.ParseException pe)
			{
				// Wraps the checked failure, so callers of getValue() get an unchecked
				// IllegalArgumentException.
				throw new IllegalArgumentException(pe);
			}
		}
		return value;
	}
	
}
