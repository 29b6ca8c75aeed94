package au.jalrara.app.ui;

/**
 * This exception is thrown if a problem occurs when editing properties.
 */
public class PropertyException extends Exception
{
    public PropertyException(String message)
    {
        super(message);
    }
}
