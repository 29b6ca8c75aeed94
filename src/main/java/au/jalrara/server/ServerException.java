/*
 * Represents a server-side error built from an exception, a message or an ExceptionCollection.
 * Each constructor passes its arguments unchanged to the matching ApplicationException
 * constructor, so any display flag or severity level is handled there.
 */
package au.jalrara.server;

import au.jalrara.app.exceptions.ApplicationException;
import au.jalrara.app.exceptions.ExceptionCollection;

public class ServerException extends ApplicationException {
    
    public ServerException(java.lang.Exception exception) {        
        super(exception);
    }
    
    public ServerException(java.lang.Exception exception, boolean showError)
    {
        super(exception, showError);       
    }
    
    public ServerException(java.lang.Exception exception, int severityLevel)
    {
        super(exception, severityLevel);
    }
    
    public ServerException(java.lang.Exception exception, boolean showError, int severityLevel)
    {
        super(exception, showError, severityLevel);
    }
    
    public ServerException(String message)
    {
        super(message);
    }
    
    public ServerException(String mess, java.lang.Exception ex)
    {
        super(mess, ex);
    }    
    
    /**
     * Pairs a message with a collection of gathered exceptions.
     */
    public ServerException(String mess, ExceptionCollection col)
    {
        super(mess, col);
    }    
    
    public ServerException(ExceptionCollection col)
    {        
        super(col);
    }    

}
