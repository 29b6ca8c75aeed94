package au.jalrara.app.exceptions;

/**
 * Thrown where a policy forbids an action; unchecked, so that it passes calls that
 * declare nothing.
 */
public class PolicyVetoException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public PolicyVetoException(String mess)
    {
        super(mess);
    }
}
