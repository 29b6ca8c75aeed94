/*
 * Returns a single-line string value unchanged, returns null for input that fails valid, and
 * otherwise throws ParseException when a line break is found.
 */
package au.jalrara.app.text.parser;

import au.jalrara.app.text.StringSupport;

import java.text.ParseException;

/**
 * Enforces single line string values
 *
 */
public class SingleLineParserElement extends LineParserElement{

    public Object parse(String value) throws ParseException {
        if (!valid(value)) return null;
        String []el = StringSupport.split(value, "\n\r",10);
            
        if (el.length>1) throw new ParseException("Value contains line break - not alowed",1);
              
            // This second check gives the position of the first '\n' as the error offset, unlike
            // the split check above, which always reports offset 1.
            int e = value.indexOf('\n');
            if (e>-1) throw new ParseException("Value contains line break - not alowed",e);
        return value;
    }
}
