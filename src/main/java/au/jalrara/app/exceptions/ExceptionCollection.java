package au.jalrara.app.exceptions;

import java.util.Vector;

/**
 * Gathers the exceptions of a run of work so that they can be thrown together, wrapped
 * in a NestedException or an ApplicationException.
 */
public class ExceptionCollection
{
    private final Vector<Exception> exceptions = new Vector<Exception>();

    public ExceptionCollection()
    {
    }

    public void addException(Exception ex)
    {
        exceptions.add(ex);
    }

    public int numberExceptions()
    {
        return exceptions.size();
    }

    public Exception[] getExceptions()
    {
        return exceptions.toArray(new Exception[exceptions.size()]);
    }
}
