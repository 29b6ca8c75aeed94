/*
 * A JPanel base class whose subclasses log through a family of overloads that all end in the
 * logger returned by LogManager's shared instance. The overloads funnel down to a few core log
 * methods that take a source object, a method name, a message, a level, a trace flag and an
 * optional throwable. Most shorter forms fill in this panel as the source, an empty method name,
 * trace false and no throwable. The one-argument panic methods log at PANIC level and then ask
 * ApplicationManager for an error shutdown. Parsing helpers delegate to ParserUtils, and
 * isLevelEnabled asks the logger whether a level is enabled.
 */
package au.jalrara.app.ui;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;
import au.jalrara.app.util.LogManager;
import au.jalrara.app.util.LoggerInterface;
import au.jalrara.app.util.ParserUtils;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Provides logging helpers for classes extending JPanel.
 * 
 */

public class JLoggablePanel extends JPanel implements Constants {

	public JLoggablePanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

	public JLoggablePanel(LayoutManager layout) {
		super(layout);

	}

	public JLoggablePanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);

	}

	public JLoggablePanel() {
		super();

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

	/**
	 * The origin string itself is passed as the source object, so the entry names that string
	 * rather than this panel.
	 */
	protected void log(String origin, String message, int level) {
		log(origin, message, level, null);
	}

	protected void log(String message, Throwable exc, int level) {
		log(this, message, level, exc);
	}

	/**
	 * Core target of the short forms; it always logs with an empty method name and trace false.
	 */
	protected void log(Object clazz, String message, int level, Throwable ex) {
		logger().log(clazz, "", message, level, false, ex);
	}

	protected void log(Object clazz, String method, String message, int level) {
		log(clazz, method, message, level, null);
	}

	/**
	 * Core target of the method-named forms; the trace flag is fixed at false here.
	 */
	protected void log(Object clazz, String method, String message, int level,
			Throwable ex) {
		logger().log(clazz, method, message, level, false, ex);
	}

	protected void error(String message) {
		log(this, message, Constants.ERROR, null);
	}

	protected void error(Throwable excpt) {
		log(this, "Exception: ", Constants.ERROR, excpt);
	}

	/**
	 * Logs "Fatal Error: " with the throwable at PANIC level before requesting an error shutdown,
	 * so the record is written before the application is asked to stop.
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
	 * The only overload here that lets the caller set the trace flag; error(String, Throwable,
	 * boolean) routes through it.
	 */
	protected void log(String method, String message, Throwable ex,
			boolean trace, int level) {
		logger().log(this, method, message, level, trace, ex);
	}

	/**
	 * Hands the message array straight to the logger's array overload.
	 */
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
	 * Builds the text from the class name and the message: an IOException with the message "disk
	 * full" logs "java.io.IOException: disk full". e must be non-null.
	 */
	protected void error(String method, Throwable e) {
		log(this, method, e.getClass().getName() + ": " + e.getMessage(), Constants.ERROR);
	}

	/**
	 * The text holds only the class name and separator; the throwable itself is attached with the
	 * caller's trace flag.
	 */
	protected void error(String method, Throwable e, boolean trace) {
		log(method, e.getClass().getName() + ": ", e, trace, Constants.ERROR);
	}

	/**
	 * Reports the panel's Class object, not the panel instance, as the source, and uses the
	 * logger's overload that takes trace as an int.
	 */
	protected void error(String method, Throwable e, int trace) {
		logger().log(getClass(), method, e.getClass().getName() + ": ", Constants.ERROR,
				trace, e);
	}

	protected void error(Throwable e, int trace) {
		logger().log(getClass(), "", e.getClass().getName() + ": ",
				Constants.ERROR, trace, e);
	}

	/**
	 * Delegates with an empty method name.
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
	 * Same check as valid, under a second name.
	 */
	protected boolean isValid(Object s) {
		return ParserUtils.valid(s);
	}

	protected String getCanonical(Object o) {
		return valid(o) ? String.valueOf(o) : "";
	}

	/**
	 * Asks the current logger whether the given level is enabled.
	 */
	protected boolean isLevelEnabled(int level) {
		return logger().isLevelEnabled(level);
	}

}
