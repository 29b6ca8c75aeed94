package au.jalrara.app.exceptions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

/**
 * A veto of a value. It blocks the value (the input stays marked invalid) but does not
 * hold the focus in the component.
 */
public class VetoException extends PropertyVetoException
{
    private static final long serialVersionUID = 1L;

    public VetoException(String mess)
    {
        this(null, mess);
    }

    public VetoException(Object source, String mess)
    {
        super(mess, new PropertyChangeEvent(source == null ? VetoException.class : source, null, null, null));
    }

    public boolean isBlocking()
    {
        return true;
    }

    public boolean isFocusBlocking()
    {
        return false;
    }
}
