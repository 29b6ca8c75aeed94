/*
 * Keeps one process-wide set of named loggers. getInstance creates the set lazily, and its
 * construction runs initialise, which registers a default logger under DEFAULT_LOGGER. Static
 * entry points such as log, error and panic first make sure the singleton exists and then write
 * through the default logger. flush, the level switches and release walk every registered logger
 * by index from 0 to size()-1. release tears the set down and drops the singleton, so the next
 * getInstance starts over with a fresh default logger.
 */
package au.jalrara.app.util;

import au.jalrara.app.ApplicationManager;

public class LogManager extends Manager<String, LoggerInterface>
{
	private static LogManager _THIS = null;

	public static String DEFAULT_LOGGER = "DEFAULT";
	public static String DEFAULT_CLASS = "au.jalrara.app.util.Logger";

	private LogManager()
	{
	}

	/**
	 * Creates the manager on the first call; later calls return the same instance until release
	 * clears it.
	 */
	public static LogManager getInstance()
	{
		if (_THIS == null)
			_THIS = new LogManager();

		return _THIS;
	}

	/**
	 * Order matters: pending output is flushed before each logger is released, then the map is
	 * emptied and the reference nulled, so a later call builds a new manager rather than reusing
	 * released loggers.
	 */
	public static void release()
	{
		if (_THIS != null)
		{
			_THIS.flush();
			for (int i = 0; i < _THIS.size(); i++)
				_THIS.getLogger(i).release();
			_THIS.clear();
		}
		_THIS = null;
		System.gc();
	}

	public void flush()
	{
		for (int i = 0; i < size(); i++)
			getLogger(i).flush();
	}

	public LoggerInterface getLogger()
	{
		return getLogger(DEFAULT_LOGGER);
	}

	public LoggerInterface getLogger(String name)
	{
		return (LoggerInterface) element(name);
	}

	@Override
	public void add(String name, LoggerInterface logger)
	{
		super.add(name, logger);
	}

	public void add(String name, String logger)
	{
		try
		{
			// A class that cannot be loaded or made a logger (missing class, wrong type, no usable
			// constructor) gives a SystemLogger holding the failure, as createLogger does.
			LoggerInterface l = (LoggerInterface) ApplicationManager.getClassLoader().loadClass(logger).newInstance();
			super.add(name, l);
		}
		catch (Exception e)
		{
			super.add(name, new SystemLogger(e));
		}
	}

	/**
	 * Unknown names are ignored; a found logger is released before it leaves the map.
	 */
	public void release(String name)
	{
		if (elements().containsKey(name))
		{
			LoggerInterface l = getLogger(name);
			l.release();
			elements().remove(name);
		}
	}

	protected LoggerInterface getLogger(int i)
	{
		return (LoggerInterface) elementAt(i);
	}

	@Override
	protected void initialise()
	{
		super.initialise();

		// Runs from the Manager constructor, so the default logger is in place before getInstance
		// returns.
		add(DEFAULT_LOGGER, createDefaultLogger());
	}

	protected LoggerInterface createLogger(String classname)
	{
		try
		{
			return (Logger) ParserUtils.createInstance(classname);
		}
		catch (Exception e)
		{
			return new SystemLogger(e);
		}
	}

	protected LoggerInterface createDefaultLogger()
	{
		try
		{
			return (Logger) ParserUtils.createInstance(DEFAULT_CLASS);
		}
		catch (Exception e)
		{
			return new SystemLogger(e);
		}
	}

	/**
	 * Names are split on commas without trimming, so "debug,trace" switches two levels while
	 * "debug, trace" passes " trace" with its leading space.
	 */
	public void switchLogLevel(String levels)
	{
		switchLogLevel(levels.split(","));
	}

	public void switchLogLevel(String[] levels)
	{
		for (int i = 0; i < levels.length; i++)
		{
			// Each switch is announced at DEBUG on the default logger before every logger
			// applies it.
			logger().log(this, "switchLogLevel", new StringBuilder("Switching log level: ").append(levels[i]).toString(), DEBUG, false, null);
			for (int j = 0; j < size(); j++)
				getLogger(j).switchLevel(levels[i]);
		}
	}

	public void enableLogLevel(int level)
	{
		for (int j = 0; j < size(); j++)
			getLogger(j).enableLevel(level);
	}

	public void disableLogLevel(int level)
	{
		for (int j = 0; j < size(); j++)
			getLogger(j).disableLevel(level);
	}

	/**
	 * A name with no match in convertLevel reaches every logger as -1.
	 */
	public void enableLogLevel(String level)
	{
		enableLogLevel(convertLevel(level));
	}

	public void disableLogLevel(String level)
	{
		disableLogLevel(convertLevel(level));
	}

	@Override
	protected void log(Object clazz, String message, int level, Throwable ex)
	{
	}

	/**
	 * Writes with an empty method name, no trace and no exception.
	 */
	public static void log(Object origin, String message, int level)
	{
		getInstance();
		logger().log(origin, "", message, level, false, null);
	}

	public static void error(Object origin, String message)
	{
		error(origin, message, null);
	}

	public static void error(Object origin, String message, Throwable excpt)
	{
		getInstance();
		logger().error(origin, message, ERROR, excpt, true);
	}

	public static void error(Object origin, String message, Throwable excpt, boolean trace)
	{
		getInstance();
		logger().error(origin, message, ERROR, excpt, trace);
	}

	public static void error(Object origin, Throwable excpt)
	{
		getInstance();
		logger().error(origin, "Exception: ", ERROR, excpt, true);
	}

	/**
	 * Logs with the trace flag set and the exception, then calls shutdown(true) on the application
	 * manager.
	 */
	public static void panic(Object origin, Throwable excpt)
	{
		getInstance();
		logger().log(origin, "", "Fatal Error: ", PANIC, true, excpt);
		ApplicationManager.getInstance().shutdown(true);
	}

	/**
	 * Matches when the argument is a prefix of a level name, tried in this order. So "" gives FATAL,
	 * "m" gives METRIC (metric is tried before major) and "ma" gives MAJOR. Matching is
	 * case-sensitive, and no match gives -1.
	 */
	public static int convertLevel(String level)
	{
		if ("fatal".startsWith(level))
			return FATAL;
		if ("error".startsWith(level))
			return ERROR;
		if ("warn".startsWith(level))
			return WARN;
		if ("debug".startsWith(level))
			return DEBUG;
		if ("trace".startsWith(level))
			return TRACE;
		if ("metric".startsWith(level))
			return METRIC;
		if ("major".startsWith(level))
			return MAJOR;
		if ("info".startsWith(level))
			return INFO;
		if ("sql".startsWith(level))
			return SQL;
		if ("panic".startsWith(level))
			return PANIC;

		return -1;
	}

	/**
	 * Reverses the string form for known levels; any other value yields "unknown-" plus the
	 * number, so 99 gives "unknown-99".
	 */
	public static String convertLevel(int level)
	{
		switch (level)
		{
		case DEBUG:
			return "debug";
		case INFO:
			return "info";
		case WARN:
			return "warn";
		case ERROR:
			return "error";
		case MAJOR:
			return "major";
		case FATAL:
			return "fatal";
		case PANIC:
			return "panic";
		case METRIC:
			return "metric";
		case TRACE:
			return "trace";
			
		case SQL:
			return "sql";
		}
		return "unknown-"+level;
	}
}
