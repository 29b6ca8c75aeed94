/*
 * Base class giving subclasses a name, a description and short logging methods that all reach the
 * logger fetched from LogManager at the time of each call, so a logger swapped in later is used
 * without rebuilding any object. Depending on the overload, the origin handed to the logger is
 * either the instance itself or its Class. panic(Throwable), panic(String) and panic(String,
 * Throwable) log at PANIC and then call ApplicationManager shutdown(true), while shutdown() passes
 * false. The isTrue and valid checks forward to ParserUtils.
 */
package au.jalrara.app;

import au.jalrara.app.util.LogManager;
import au.jalrara.app.util.LoggerInterface;
import au.jalrara.app.util.ParserUtils;

/**
 * A quasi abstract class designed to enforce a namespace
 * <br> to all calling component when executing code, and ensures 
 * <br> a common logging and tracing system is maintained
 * 
 * @see LoggerInterface
 * @see LogManager
 */

public class Loggable implements Constants {

	private String m_name;
	private String description;
	
	protected Loggable (){};
	
	protected Loggable(String name) {
		this();
		setName(name);
	}
	
	protected Loggable(String name, String desc) {
		this();
		setName(name);
		setDescription(desc);
	}
	
	public String getName() {
		return m_name;
	}

	public void setName(String n) {
		m_name = n;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
    protected void warn(String message) {
   		log(this, message, Constants.WARN, null);
    }

    protected void debug(String message) {
    	log(this, message, Constants.DEBUG, null);
    }

    protected void trace(String message) {
    	log(this, message, Constants.TRACE, null);
    }

    protected void info(String message) {
    	log(this, message, Constants.INFO, null);
    }

    protected void log(String message, int level) {
    	log(this, message, level, null);
    }
    
    protected void log(String origin, String message, int level) {
    	log(origin, message, level, null);
    }
    
    protected void log(String message, Throwable exc, int level) {
    	log(this, message, level, exc);
    }

    protected void log(Object clazz, String message, int level, Throwable ex) {

    	logger().log(clazz, "", message, level, false, ex);
    }

    protected void log(Object clazz, String method, String message, int level) {
    	log(clazz, method, message, level, null);
    }
    protected void log(Object clazz, String method, String message, int level, Throwable ex) {

    	logger().log(clazz, method, message, level, false, ex);
    }

    protected void error(String message) {
    	// This call resolves to error(String, Exception, boolean), so the text travels in the
    	// method slot with an empty message, logged at ERROR under getClass().
    	error(message, null, false);
    }
    
    protected void error(Exception e, int traceAtLevel) {
    	error("", e, traceAtLevel);
    }

    protected void error(String message, Exception e, int traceAtLevel) {
    	// This passes traceAtLevel as an int where the other calls pass a boolean trace flag, so
    	// it reaches a different logger overload; the origin is getClass().
    	logger().log(getClass(), "", message, Constants.ERROR, traceAtLevel, e);
    }
    
    protected void error(Throwable excpt) {
    	log(this, "Exception: ", Constants.ERROR, excpt);
    }

    protected void error(Throwable excpt, boolean trace) {
    	// The method slot is empty and the text "Exception: " is the message; the origin is
    	// getClass() rather than the instance.
    	log("", "Exception: ", excpt, trace, Constants.ERROR);
    }
    
    protected void panic(Throwable excpt) {
    	// Logging comes before shutdown so the failure is handed to the logger before shutdown
    	// starts.
    	logger().log(this, "Fatal Error: ", "", Constants.PANIC, true, excpt);
  	  	ApplicationManager.getInstance().shutdown(true);
    }
    
    protected void panic(String msg) {
    	log ("Fatal Error: ", msg, null, false, Constants.PANIC);
  	  	ApplicationManager.getInstance().shutdown(true);
    }
    
    protected void panic(String msg, Throwable excpt) {
    	log ("Fatal Error: ", msg, excpt, true, Constants.PANIC);
  	  	ApplicationManager.getInstance().shutdown(true);
    }
      
    protected void log(String method, String  message, Throwable ex, boolean trace, int level) {
    	log (getClass(), method, message, ex, trace, level);
    }
    
    protected void log(String method, String[]  message, String delimiter, int level) {
    	logger().log(this, method, message, level, false, null);
    }

    protected void debug(String method, String message) {
    	log(this, method, message, Constants.DEBUG);
    }
    
    protected void error(String method, String message) {
    	log(this, method, message, Constants.ERROR);
    }
    protected void error(String method, Throwable e) {
    	// e must not be null, because e.getClass() is called directly. error(String, Exception,
    	// boolean) below instead substitutes an empty message when e is null.
    	log(this, method, e.getClass().getName() + ": " + e.getMessage(), Constants.ERROR);
    }

    protected void error(String method, Exception e, boolean trace) {
    	log(method, (e != null)? (e.getClass().getName() + ": "): "",  e, trace, Constants.ERROR);
    }
    
    protected void warn(String method, String message) {
    	log(this, method, message, Constants.WARN);
    }
    
    protected void major(String method, String message) {
    	log(this, method, message, Constants.MAJOR);
    }
    
    protected void info(String method, String message) {
    	log(this, method, message, Constants.INFO);
    }
    
    /**
     * Unlike the other panic overloads, this one only logs at PANIC and does not call shutdown.
     */
    protected void panic(String method, String message) {
    	log(this, method, message, Constants.PANIC);
    }
    
    protected void metric(String method, String message) {
    	log(this, method, message, Constants.METRIC);
    }
    
    protected void trace(String method, String message) {
    	log(this, method, message, Constants.TRACE);
    }
    
    protected void shutdown() {
    	ApplicationManager.getInstance().shutdown(false);
    }
    
    protected static LoggerInterface logger() {
		// This is static so that the static log method at the end of the class can use it too.
		return LogManager.getInstance().getLogger();
	}

    protected boolean isTrue (String s) {
		return ParserUtils.isTrue(s);
	}

    protected static boolean valid (Object s) {
    	return ParserUtils.valid(s);
	}

    protected boolean isValid (Object s) {
    	return ParserUtils.valid(s);
	}

	public static boolean isTrue(long flag, long bit) {
	   	return ParserUtils.isTrue(flag, bit);
	}

	public static boolean isTrue(int flag, int bit) {
	   	return ParserUtils.isTrue(flag, bit);
	}
	
    protected String getCanonical(Object o) {
  		return valid(o) ? String.valueOf(o) : "";
  	}
    
	/**
	 * Strips the package part: "au.jalrara.app.Loggable" gives "Loggable". A name with no dot, or
	 * whose last dot is at index 0, is returned unchanged. cs must not be null.
	 */
	public String getClassName(String cs) {
    	int i = cs.lastIndexOf('.');
    	
    	if (i > 0)
    		return cs.substring(i + 1);
    	else
    		return cs;
    }
    
	public String getClassName(Class c) {
		// This works on Class.getName, so a nested class a.B$C gives B$C, and the object array
		// class [Ljava.lang.String; gives String; with its trailing semicolon.
		return getClassName(c.getName());
	}
	
	protected boolean isLevelEnabled(int level) {
    	return logger().isLevelEnabled(level);
	}
	
	protected static void log(Class origin, String method, String message, Throwable t, boolean trace, int level) {
    	logger().log(origin, method, message, level, trace, t);
	 }

}
