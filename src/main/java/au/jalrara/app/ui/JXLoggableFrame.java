/*
 * A SwingX JXFrame base class with the same logging, shutdown, panic and parsing helpers as the
 * plain frame and dialog bases. Each log call fetches the logger from LogManager's shared instance
 * and reports this frame as the source with an empty method name. shutdown always requests a
 * normal exit from ApplicationManager, and panic passes the frame to SwingWindowHandler. The class
 * does not implement Constants, so the level values are written as Constants fields.
 */
package au.jalrara.app.ui;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;
import au.jalrara.app.util.LogManager;
import au.jalrara.app.util.LoggerInterface;
import au.jalrara.app.util.ParserUtils;

import org.jdesktop.swingx.JXFrame;

/**
 * A specialisation of JXFrame with logging support.
 * 
 */

public class JXLoggableFrame extends JXFrame {

	public static final long serialVersionUID = 12345678901267l;

	// /////////////////////////////
	// constructor
	// /////////////////////////////
	public JXLoggableFrame(String title, boolean exitOnClose) {
		// exitOnClose is handed to JXFrame's own constructor rather than handled here.
		super(title, exitOnClose);
	}

	public JXLoggableFrame(String title) {
		// The title-only form never exits on close.
		this(title, false);
	}

	public JXLoggableFrame() {
		super();
	}

	protected void shutdown() {
		ApplicationManager.getInstance().shutdown(false);
	}

	protected void log(String message, int level) {
		logger().log(this, "", message, level, false,
				null);
	}

	protected void error(String message) {
		error(message, null);
	}

	protected void error(String message, Throwable excpt) {
		// This method and error(Throwable) log at ERROR level, as do the variants that
		// take a trace argument.
		logger().log(this, "", message, Constants.ERROR, false, excpt);
	}

	/**
	 * Logs the fixed text "Exception: " with the throwable attached; trace is passed on unchanged.
	 */
	protected void error(Throwable excpt, boolean trace) {
		logger().log(this, "", "Exception: ", Constants.ERROR, trace, excpt);
	}

	/**
	 * Same as the boolean form, but uses the logger's overload that takes trace as an int.
	 */
	protected void error(Throwable excpt, int trace) {
		logger().log(this, "", "Exception: ", Constants.ERROR, trace, excpt);
	}

	protected void error(Throwable excpt) {
		logger().log(this, "", "Exception: ", Constants.ERROR, false, excpt);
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

	/**
	 * Common target of warn, debug, trace and info; any object may be named as the source.
	 */
	protected void log(Object clazz, String message, int level, Throwable ex) {
		logger().log(clazz, "", message, level, false, ex);
	}

	protected void panic(Throwable excpt) {
		SwingWindowHandler.doPanic(excpt, this);
	}

	protected void panic(String messg) {
		SwingWindowHandler.doPanic(messg, this);
	}

	protected LoggerInterface logger() {
		return LogManager.getInstance().getLogger();
	}

	// ////////////////////////////////////////
	// Parsing utilities.
	// ////////////////////////////////////////

	protected boolean isTrue(String s) {
		return ParserUtils.isTrue(s);
	}

	protected boolean valid(Object s) {
		return ParserUtils.valid(s);
	}

	/**
	 * Returns the empty string for anything ParserUtils.valid rejects, otherwise
	 * String.valueOf(o).
	 */
	protected String getCanonical(Object o) {
		return valid(o) ? String.valueOf(o) : "";
	}
}
