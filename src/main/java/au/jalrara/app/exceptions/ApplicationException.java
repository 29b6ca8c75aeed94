package au.jalrara.app.exceptions;

/**
 * The application's checked exception: a NestedException with a severity level and a
 * flag telling whether the error is to be shown to the user.
 */
public class ApplicationException extends NestedException
{
    private static final long serialVersionUID = 1L;

    private int severity = 0;

    private boolean show = false;

    public ApplicationException(String mess)
    {
        super(mess);
    }

    public ApplicationException(Exception ex)
    {
        super(ex);
    }

    public ApplicationException(String mess, Exception ex)
    {
        super(mess, ex);
    }

    public ApplicationException(Exception ex, int severity)
    {
        this(ex, false, severity);
    }

    public ApplicationException(Exception ex, boolean show)
    {
        this(ex, show, 0);
    }

    public ApplicationException(Exception ex, boolean show, int severity)
    {
        super(ex);
        this.show = show;
        this.severity = severity;
    }

    public ApplicationException(ExceptionCollection col)
    {
        super(col);
    }

    public ApplicationException(String mess, ExceptionCollection col)
    {
        super(mess, col);
    }
}
