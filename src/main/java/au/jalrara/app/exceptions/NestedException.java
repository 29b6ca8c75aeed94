/*
 * Wraps failures in a checked exception holding either one nested exception, which is also the
 * standard cause, or an ExceptionCollection. The collection constructors set no cause, so callers
 * read getExceptionCollection there.
 */
package au.jalrara.app.exceptions;

/**
 * A checked exception that carries either one nested exception or a collection of them.
 */
public class NestedException extends Exception
{
    private static final long serialVersionUID = 1L;

    private Exception nested = null;

    private ExceptionCollection collection = null;

    public NestedException(String mess)
    {
        super(mess);
    }

    public NestedException(Exception ex)
    {
        // A null ex gives a null message and nested stays null, instead of failing on getMessage.
        super(ex == null ? null : ex.getMessage(), ex);
        nested = ex;
    }

    public NestedException(String mess, Exception ex)
    {
        super(mess, ex);
        nested = ex;
    }

    public NestedException(ExceptionCollection col)
    {
        this(null, col);
    }

    public NestedException(String mess, ExceptionCollection col)
    {
        super(mess);
        collection = col;
    }

    public boolean hasExceptionCollection()
    {
        return collection != null;
    }

    public ExceptionCollection getExceptionCollection()
    {
        return collection;
    }

    public Exception getNestedException()
    {
        return nested;
    }
}
