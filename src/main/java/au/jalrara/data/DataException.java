/*
 * Data-layer exception type that adds no state of its own: each constructor passes its message,
 * cause, severity or exception collection straight to ApplicationException.
 */
package au.jalrara.data;

import au.jalrara.app.exceptions.ApplicationException;
import au.jalrara.app.exceptions.ExceptionCollection;

public class DataException extends au.jalrara.app.exceptions.ApplicationException{

    public DataException(String mess){
        super(mess);
    }

    public DataException(String mess,Exception ex){
        super(mess,ex);
    }

    public DataException(Exception ex){
        super(ex);
    }

    public DataException(Exception ex,int severity){
        super(ex,severity);
    }

    public DataException(String mess,ExceptionCollection col){
        super(mess,col);
    }

    public DataException(ExceptionCollection col){
        super(col);
    }
}
