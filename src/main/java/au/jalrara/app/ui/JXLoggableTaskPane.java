/*
 * A SwingX JXTaskPane base class with the same set of logging overloads as the panel base, built
 * only through the default constructor. Short forms fill in this pane as the source, an empty
 * method name, trace false and no throwable. They then reach one of two core methods that call the
 * logger from LogManager's shared instance. The one-argument panic forms log at PANIC level and
 * then request an error shutdown from ApplicationManager, whereas shutdown() requests a normal
 * one. ParserUtils backs the parsing helpers, and isLevelEnabled asks the logger whether a level
 * would be written.
 */
package au.jalrara.app.ui;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;
import au.jalrara.app.util.LogManager;
import au.jalrara.app.util.LoggerInterface;
import au.jalrara.app.util.ParserUtils;

import org.jdesktop.swingx.JXTaskPane;

public class JXLoggableTaskPane extends JXTaskPane implements Constants {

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

	/**
	 * The origin string itself is passed as the source object.
	 */
	protected void log(String origin, String message, int level) {
		log(origin, message, level, null);
	}

	/**
	 * Here the throwable comes before the level, the reverse of the four-argument core method's
	 * order.
	 */
	protected void log(String message, Throwable exc, int level) {
		log(this, message, level, exc);
	}

	/**
	 * Core target for calls without a method name; it never requests a stack trace.
	 */
	protected void log(Object clazz, String message, int level, Throwable ex) {
		logger().log(clazz, "", message, level, false, ex);
	}

	protected void log(Object clazz, String method, String message, int level) {
		log(clazz, method, message, level, null);
	}

	/**
	 * Core target for method-named calls; trace is fixed at false.
	 */
	protected void log(Object clazz, String method, String message,
			int level, Throwable ex) {
		logger().log(clazz, method, message, level, false, ex);
	}

	protected void error(String message) {
		log(this, message, Constants.ERROR, null); // no stack dump by default
	}

	protected void error(Throwable excpt) {
		log(this, "Exception: ", Constants.ERROR, excpt);
	}

	/**
	 * Logging comes before shutdown, so the fatal record is written before the application is
	 * asked to stop.
	 */
	protected void panic(Throwable excpt) {
		log(this, "Fatal Error: ", Constants.PANIC, excpt);
		ApplicationManager.getInstance().shutdown(true);
	}

	protected void panic(String msg) {
		log(this, "Fatal Error: " + msg, Constants.PANIC, null);
		ApplicationManager.getInstance().shutdown(true);
	}

	/**
	 * The one form that takes a trace flag; error(String, Throwable, boolean) uses it.
	 */
	protected void log(String method, String message, Throwable ex,
			boolean trace, int level) {
		logger().log(this, method, message, level, trace, ex);
	}

	protected void log(String method, String[] message, String delimiter,
			int level) {
		logger().log(this, method, message, level, false, null);
	}

	protected void debug(String method, String message) {
		log(this, method, message, Constants.DEBUG);
	}

	protected void error(String method, String message) {
		log(this, method, message, Constants.ERROR);
	}

	/**
	 * The text is the class name plus the message, for example "java.lang.IllegalStateException:
	 * closed"; e must be non-null.
	 */
	protected void error(String method, Throwable e) {
		log(this, method, e.getClass().getName() + ": " + e.getMessage(),
				Constants.ERROR);
	}

	protected void error(String method, Throwable e, boolean trace) {
		log(method, e.getClass().getName() + ": ", e, trace, Constants.ERROR);
	}

	/**
	 * Routes with an empty method name and the caller's trace flag.
	 */
	protected void error(Throwable excpt, boolean trace) {
		error("", excpt, trace);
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

	protected void panic(String method, String message) {
		// Unlike the one-argument panic methods, this only logs at PANIC level and does not shut down.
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

	protected LoggerInterface logger() {
		return LogManager.getInstance().getLogger();
	}

	protected boolean isTrue(String s) {
		return ParserUtils.isTrue(s);
	}

	protected boolean valid(Object s) {
		return ParserUtils.valid(s);
	}

	/**
	 * Alias of valid.
	 */
	protected boolean isValid(Object s) {
		return ParserUtils.valid(s);
	}

	protected String getCanonical(Object o) {
		return valid(o) ? String.valueOf(o) : "";
	}

	protected boolean isLevelEnabled(int level) {
		return logger().isLevelEnabled(level);
	}
}
