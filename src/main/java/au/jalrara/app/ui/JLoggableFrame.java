/*
 * A JFrame base class giving subclasses logging, shutdown, panic and parsing helpers that all go
 * through application-wide singletons. Logging calls fetch LogManager's current logger on every
 * call and pass this frame as the source. The method name is empty unless one of the debug, trace
 * or metric overloads supplies it. Shutdown requests go to ApplicationManager, whose boolean
 * argument marks an error exit, and panic is delegated to SwingWindowHandler together with the
 * frame. Every setVisible call first checks the export policy and may register the frame for media
 * export.
 */
package au.jalrara.app.ui;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;
import au.jalrara.app.util.LogManager;
import au.jalrara.app.util.LoggerInterface;
import au.jalrara.app.util.ParserUtils;

import javax.swing.JFrame;

/**
 * A specialisation of JFrame with logging support.
 * 
 * 
 */

public class JLoggableFrame extends JFrame implements Constants {

	public static final long serialVersionUID = 12345678901247l;

	// /////////////////////////////
	// constructor
	// /////////////////////////////
	public JLoggableFrame(String title, boolean exitOnClose) {
		// Only a true exitOnClose changes the close operation, to EXIT_ON_CLOSE; otherwise
		// JFrame's default stays.
		super(title);
		if (exitOnClose)
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public JLoggableFrame(String title) {
		this(title, false);
	}

	public JLoggableFrame() {
		super();
	}

	protected void shutdown() {
		shutdown(false);
	}

	protected void shutdown(boolean error) {
		ApplicationManager.getInstance().shutdown(error);
	}

	/**
	 * Any positive code counts as an error: shutdown(3) logs "Shutdown with error code: 3" and
	 * requests an error shutdown, while 0 or a negative code shuts down normally and logs nothing.
	 */
	protected void shutdown(int code) {
		if (code > 0) {
			error("Shutdown with error code: " + code);
			ApplicationManager.getInstance().shutdown(true);
		} else {
			ApplicationManager.getInstance().shutdown(false);
		}
	}

	protected void log(String message, int level) {
		logger().log(this, "", message, level, false,
				null);
	}

	protected void error(String message) {
		error(message, null);
	}

	protected void error(String message, Throwable excpt) {
		logger().log(this, "", message, Constants.ERROR, false, excpt);
	}

	protected void error(String message, Throwable excpt, boolean trace) {
		logger().log(this, "", message, Constants.ERROR, trace, excpt);
	}

	protected void error(String message, Throwable excpt, int trace) {
		logger().log(this, "", message, Constants.ERROR, trace, excpt);
	}

	/**
	 * Uses the throwable's own message as the log text, so excpt must be non-null; a throwable
	 * without a message passes null as the text.
	 */
	protected void error(Throwable excpt, int trace) {
		logger().log(this, "", excpt.getMessage(), Constants.ERROR, trace, excpt);
	}

	protected void error(Throwable excpt) {
		error(excpt, false);
	}

	/**
	 * Logs the fixed text "Exception: "; error(Throwable) reaches this method with trace false.
	 */
	protected void error(Throwable excpt, boolean trace) {
		logger().log(this, "", "Exception: ", Constants.ERROR, trace, excpt);
	}

	protected void debug(String method, String message) {
		logger().log(this, method, message, Constants.DEBUG, false, null);
	}

	protected void trace(String method, String message) {
		logger().log(this, method, message, Constants.TRACE, false, null);
	}

	protected void metric(String method, String message) {
		logger().log(this, method, message, Constants.METRIC, false, null);
	}

	/**
	 * Debug-level entry for a throwable: the message is empty and trace is always true.
	 */
	protected void debug(String method, Throwable e) {
		logger().log(this, method, "", Constants.DEBUG, true, e);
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
	 * Gives the empty string for anything ParserUtils.valid rejects, otherwise String.valueOf(o).
	 */
	protected String getCanonical(Object o) {
		return valid(o) ? String.valueOf(o) : "";
	}

	// ////////////////////////////////////////
	// Visibility override.
	// ////////////////////////////////////////

	@Override
	public void setVisible(boolean b) {
		// The policy check and any export registration run before the frame is shown or hidden, on
		// each call.
		if (ApplicationManager.getInstance().testPolicy(
				"allow_visual-component-export"))
			SwingWindowHandler.addMediaExport(this);

		super.setVisible(b);
	}

}
