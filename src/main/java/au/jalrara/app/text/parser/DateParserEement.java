/*
 * Parses date strings with a SimpleDateFormat kept in the inherited format field, so getValue and
 * getDateValue return a Date and format() renders it with that same pattern.
 */
package au.jalrara.app.text.parser;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parser element for date values, parsed with a SimpleDateFormat
 *<br/>
 */
public class DateParserEement extends AbstractParserElement
{
	public DateParserEement(String format)
	{
		this.format=new SimpleDateFormat(format);
	}
	
	public DateParserEement(SimpleDateFormat format)
	{
		this.format = format;
	}
	
	@Override
	public Object parse(String value) throws java.text.ParseException
	{
		// The cast holds because both constructors store a SimpleDateFormat in format.
		return ((SimpleDateFormat)format).parse(value);
	}
	public Date getDateValue()
	{
		return ((Date)getValue());
	}
}
