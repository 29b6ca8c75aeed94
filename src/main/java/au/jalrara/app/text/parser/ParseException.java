/*
 * Signals a parsing failure by wrapping a message, a causing exception or an ExceptionCollection,
 * each passed unchanged to the matching NestedException constructor.
 */
package au.jalrara.app.text.parser;

import au.jalrara.app.exceptions.ExceptionCollection;
import au.jalrara.app.exceptions.NestedException;

public class ParseException extends NestedException
{
    /**
     * Fixed serialization version, so changing it makes previously serialized instances
     * unreadable.
     */
    public final static long serialVersionUID = 12345678901243l;

    public ParseException(String mess)
    {
        super(mess);
    }

    public ParseException(String mess, Exception ex)
    {
        super(mess, ex);
    }

    public ParseException(Exception ex)
    {
        super(ex);
    }

    public ParseException(String mess, ExceptionCollection col)
    {
        super(mess, col);
    }

    public ParseException(ExceptionCollection col)
    {
        super(col);
    }
}
