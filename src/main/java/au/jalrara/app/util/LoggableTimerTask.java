/*
 * Gives a TimerTask subclass the same family of logging helpers as the observable base, each
 * looking up the default logger through LogManager on every call. Level-named helpers pass this
 * task as origin, overloads with a method name pass it through, and those built on getClass()
 * report the class. The panic variants taking a Throwable or a single message log and then call
 * shutdown(true), and shutdown() calls shutdown(false). The remaining helpers forward to
 * ParserUtils or strip package names.
 */
package au.jalrara.app.util;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;

import java.util.TimerTask;

public abstract class LoggableTimerTask extends TimerTask implements Constants
{
	protected LoggableTimerTask()
	{
		super();
	}

	protected void warn(String message)
	{
		log(this, message, Constants.WARN, null);
	}

	protected void debug(String message)
	{
		log(this, message, Constants.DEBUG, null);
	}

	protected void trace(String message)
	{
		log(this, message, Constants.TRACE, null);
	}

	protected void info(String message)
	{
		log(this, message, Constants.INFO, null);
	}

	protected void log(String message, int level)
	{
		log(this, message, level, null);
	}

	protected void log(String origin, String message, int level)
	{
		log(origin, message, level, null);
	}

	protected void log(String message, Throwable exc, int level)
	{
		log(this, message, level, exc);
	}

	protected void log(Object clazz, String message, int level, Throwable ex)
	{
		logger().log(clazz, "", message, level, false, ex);
	}

	protected void log(Object clazz, String method, String message, int level)
	{
		log(clazz, method, message, level, null);
	}

	protected void log(Object clazz, String method, String message, int level, Throwable ex)
	{
		logger().log(clazz, method, message, level, false, ex);
	}

	/**
	 * Resolves to error(String, Exception, boolean), so the text becomes the method name with an
	 * empty message.
	 */
	protected void error(String message)
	{
		error(message, null, false);
	}

	protected void error(Exception e, int traceAtLevel)
	{
		error("", e, traceAtLevel);
	}

	/**
	 * Passes traceAtLevel through unchanged, with the task's class as origin and an empty method
	 * name.
	 */
	protected void error(String message, Exception e, int traceAtLevel)
	{
		logger().log(getClass(), "", message, Constants.ERROR, traceAtLevel, e);
	}

	protected void error(Throwable excpt)
	{
		log(this, "Exception: ", Constants.ERROR, excpt);
	}

	protected void error(Throwable excpt, boolean trace)
	{
		log("", "Exception: ", excpt, trace, Constants.ERROR);
	}

	/**
	 * Unlike the other panics, "Fatal Error: " goes in the method field with an empty message, and
	 * the stack is requested.
	 */
	protected void panic(Throwable excpt)
	{
		logger().log(this, "Fatal Error: ", "", Constants.PANIC, true, excpt);
		ApplicationManager.getInstance().shutdown(true);
	}

	/**
	 * Sends "Fatal Error: " as the method and msg as the message, without a trace, before shutting
	 * down.
	 */
	protected void panic(String msg)
	{
		log("Fatal Error: ", msg, null, false, Constants.PANIC);
		ApplicationManager.getInstance().shutdown(true);
	}

	protected void panic(String msg, Throwable excpt)
	{
		log("Fatal Error: ", msg, excpt, true, Constants.PANIC);
		ApplicationManager.getInstance().shutdown(true);
	}

	protected void log(String method, String message, Throwable ex, boolean trace, int level)
	{
		log(getClass(), method, message, ex, trace, level);
	}

	/**
	 * The delimiter is not passed on; the array goes to the logger's array overload as it is.
	 */
	protected void log(String method, String message[], String delimiter, int level)
	{
		logger().log(this, method, message, level, false, null);
	}

	protected void debug(String method, String message)
	{
		log(this, method, message, Constants.DEBUG);
	}

	protected void error(String method, String message)
	{
		log(this, method, message, Constants.ERROR);
	}

	/**
	 * Logs "ClassName: message"; e must not be null, since its class is read first.
	 */
	protected void error(String method, Throwable e)
	{
		log(this, method, new StringBuilder(e.getClass().getName()).append(": ").append(e.getMessage()).toString(), Constants.ERROR);
	}

	protected void error(String method, Exception e, boolean trace)
	{
		// A null exception gives an empty message; otherwise the message is the class name and ":
		// ", and the exception itself carries the detail.
		log(method, (e != null ? new StringBuilder(e.getClass().getName()).append(": ").toString() : ""), e, trace, Constants.ERROR);
	}

	protected void warn(String method, String message)
	{
		log(this, method, message, Constants.WARN);
	}

	protected void major(String method, String message)
	{
		log(this, method, message, Constants.MAJOR);
	}

	protected void info(String method, String message)
	{
		log(this, method, message, Constants.INFO);
	}

	/**
	 * This only logs at PANIC and does not shut down.
	 */
	protected void panic(String method, String message)
	{
		log(this, method, message, Constants.PANIC);
	}

	protected void metric(String method, String message)
	{
		log(this, method, message, Constants.METRIC);
	}

	protected void trace(String method, String message)
	{
		log(this, method, message, Constants.TRACE);
	}

	protected void shutdown()
	{
		ApplicationManager.getInstance().shutdown(false);
	}

	protected static LoggerInterface logger()
	{
		return LogManager.getInstance().getLogger();
	}

	protected boolean isTrue(String s)
	{
		return ParserUtils.isTrue(s);
	}

	protected static boolean valid(Object s)
	{
		return ParserUtils.valid(s);
	}

	protected boolean isValid(Object s)
	{
		return ParserUtils.valid(s);
	}

	public static boolean isTrue(long flag, long bit)
	{
		return ParserUtils.isTrue(flag, bit);
	}

	public static boolean isTrue(int flag, int bit)
	{
		return ParserUtils.isTrue(flag, bit);
	}

	protected String getCanonical(Object o)
	{
		// Values that ParserUtils.valid rejects come back as an empty string rather than their
		// String.valueOf text.
		return (valid(o) ? (String.valueOf(o)) : "");
	}

	/**
	 * Keeps the text after the last dot: "java.util.Timer" gives "Timer"; with no dot, or only a
	 * leading one, the input returns unchanged.
	 */
	public String getClassName(String cs)
	{
		int i = cs.lastIndexOf('.');
		if (i > 0)
			return cs.substring(i + 1);
		return cs;
	}

	public String getClassName(Class c)
	{
		return getClassName(c.getName());
	}

	protected boolean isLevelEnabled(int level)
	{
		return logger().isLevelEnabled(level);
	}

	protected static void log(Class origin, String method, String message, Throwable t, boolean trace, int level)
	{
		logger().log(origin, method, message, level, trace, t);
	}
}
