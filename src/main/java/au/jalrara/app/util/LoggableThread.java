/*
 * Extends Thread with a cooperative stop flag and the same logging helpers as the other loggable
 * bases, writing through the default logger from LogManager. Most helpers put the thread id in
 * braces in the method field: thread 12 logging from "run" reports "{12}run", or just "{12}" where
 * no method is given. The overloads taking an explicit origin and method pass the method
 * untouched. run either hands off once to a supplied Runnable or, with none, calls whileRun
 * repeatedly until doStop sets the flag. panic and shutdown call doStop before asking the
 * application manager to shut down.
 */
package au.jalrara.app.util;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;

public class LoggableThread extends Thread implements Constants
{
	/**
	 * Kept so run can tell whether a Runnable was supplied; constructors without one leave it
	 * null, which selects the whileRun loop.
	 */
	protected Runnable target = null;
	/**
	 * Volatile so a doStop from another thread is seen by the run loop on its next check.
	 */
	protected volatile boolean stopped = false;

	public LoggableThread()
	{
		super();
	}

	public LoggableThread(Runnable target)
	{
		super(target);
		this.target = target;
	}

	public LoggableThread(ThreadGroup group, Runnable target)
	{
		super(group, target);
		this.target = target;
	}

	public LoggableThread(Runnable target, String name)
	{
		super(target, name);
		this.target = target;
	}

	public LoggableThread(String name)
	{
		super(name);
	}

	public LoggableThread(ThreadGroup group, String name)
	{
		super(group, name);
	}

	public LoggableThread(ThreadGroup group, Runnable target, String name)
	{
		super(group, target, name);
		this.target = target;
	}

	public LoggableThread(ThreadGroup group, Runnable target, String name, long stackSize)
	{
		super(group, target, name, stackSize);
		this.target = target;
	}

	protected boolean isStopped()
	{
		return stopped;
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

	/**
	 * Uses "{id}" as the method name, so every message-only helper above is tagged with this
	 * thread's id.
	 */
	protected void log(Object clazz, String message, int level, Throwable ex)
	{
		logger().log(clazz, new StringBuilder("{").append(this.getId()).append("}").toString(), message, level, false, ex);
	}

	protected void log(Object clazz, String message, int level, Throwable ex, int traceAtLevel)
	{
		logger().log(clazz, new StringBuilder("{").append(this.getId()).append("}").toString(), message, level, traceAtLevel, ex);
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
	 * Resolves to error(String, Exception, boolean), so the text travels as the method name with
	 * an empty message and no exception.
	 */
	protected void error(String message)
	{
		error(message, null, false);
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
	 * The stop comes first, so the whileRun loop ends on its next check whatever shutdown(true)
	 * then does.
	 */
	protected void panic(Throwable excpt)
	{
		log(this, "Fatal Error: ", Constants.PANIC, excpt);
		doStop();
		ApplicationManager.getInstance().shutdown(true);
	}

	protected void panic(String msg)
	{
		log(this, new StringBuilder("Fatal Error: ").append(msg).toString(), Constants.PANIC, null);
		doStop();
		ApplicationManager.getInstance().shutdown(true);
	}

	protected void log(String method, String message, Throwable ex, boolean trace, int level)
	{
		log(getClass(), new StringBuilder("{").append(this.getId()).append("}").append(method).toString(), message, ex, trace, level);
	}

	protected void log(String method, String message[], String delimiter, int level)
	{
		logger().log(this, new StringBuilder("{").append(this.getId()).append("}").append(method).toString(), message, level, false, null);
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
	 * Only the throwable's message is logged, without its class name, unlike the sibling bases.
	 */
	protected void error(String method, Throwable e)
	{
		log(this, method, e.getMessage(), Constants.ERROR);
	}

	protected void error(String method, Exception e, boolean trace)
	{
		log(method, "", e, trace, Constants.ERROR);
	}

	protected void error(Exception e, int traceAtLevel)
	{
		error("", e, traceAtLevel);
	}

	/**
	 * Tags the entry with "{id}" and reports the class, not the instance, as origin.
	 */
	protected void error(String message, Exception e, int traceAtLevel)
	{
		logger().log(getClass(), new StringBuilder("{").append(this.getId()).append("}").toString(), message, Constants.ERROR, traceAtLevel, e);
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
	 * This only logs at PANIC. It neither stops the thread nor shuts down.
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
		doStop();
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

	protected boolean valid(Object s)
	{
		return ParserUtils.valid(s);
	}

	protected boolean isValid(Object s)
	{
		return ParserUtils.valid(s);
	}

	protected String getCanonical(Object o)
	{
		return (valid(o) ? (String.valueOf(o)) : "");
	}

	protected boolean isLevelEnabled(int level)
	{
		return logger().isLevelEnabled(level);
	}

	protected static void log(Class origin, String method, String message, Throwable t, boolean trace, int level)
	{
		logger().log(origin, method, message, level, trace, t);
	}

	/**
	 * Interrupting as well as flagging wakes a thread blocked in sleep or wait so it can see the
	 * flag.
	 */
	public void doStop()
	{
		stopped = true;
		this.interrupt();
	}

	@Override
	public void run()
	{
		// With a target, runs it once and ends, ignoring the stop flag; without one, repeats
		// whileRun until stopped, checking the flag before each pass.
		if (target == null)
		{
			while (!isStopped())
				whileRun();
			return;
		}
		target.run();
	}

	/**
	 * Empty here, so a thread with no target and no override loops on the flag alone until doStop.
	 */
	protected void whileRun()
	{
	}
}
