package au.jalrara.app.text.parser;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Parser element which keeps the string value as it is
 *<br/>
 */
public class LineParserElement extends AbstractParserElement
{
	public LineParserElement()
	{
		format=new NoFormat();
	}
	
	@Override
	public Object parse(String value) throws java.text.ParseException
	{
		// Invalid text maps to null, so getValue() re-imports on each call.
		if (!valid(value))return null;
		return value;
	}
	
	private class NoFormat extends Format
	{
		@Override
		public Object parseObject(String source, ParsePosition pos)
		{
			if (pos!=null)
			{
				// Returns the remainder from the parse position and advances it to the end.
				String rest = source.substring(pos.getIndex());
				pos.setIndex(source.length());
				return rest;
			}else
			{
				return source;
			}
		}
		
		@Override
		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
		{
			// Appends to the caller's buffer.
			StringBuffer tmp = toAppendTo;
			tmp.append(String.valueOf(obj));
			return tmp;
		}
	}
}
