/*
 * A JDialog base class that gives subclasses short helpers for logging, shutdown, panic handling
 * and string checks. Every logging helper ends in the logger returned by LogManager's shared
 * instance, which logger() fetches again on each call, with an empty method name. Panic is handed
 * to SwingWindowHandler together with this dialog, and shutdown asks the ApplicationManager
 * singleton to stop with its error flag false. Showing or hiding the dialog goes through
 * setVisisble, which may first register the dialog for media export, depending on an application
 * policy.
 */
package au.jalrara.app.ui;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;
import au.jalrara.app.util.LogManager;
import au.jalrara.app.util.LoggerInterface;
import au.jalrara.app.util.ParserUtils;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

public class JLoggableDialog extends JDialog implements Constants {

	public static final long serialVersionUID = 12345678901248l;

	/**
	 * When exitOnClose is true the close operation becomes DISPOSE_ON_CLOSE; when false the
	 * JDialog default close operation stays in place.
	 */
	public JLoggableDialog(Dialog parent, String title, boolean exitOnClose) {
		super(parent);
		setTitle(title);
		if (exitOnClose)
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	public JLoggableDialog(Frame parent, String title, boolean exitOnClose) {
		super(parent);
		setTitle(title);
		if (exitOnClose)
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * Chains through the title-only constructor, so a dialog built this way has no owner window.
	 */
	public JLoggableDialog(String title, boolean exitOnClose) {
		this(title);
		if (exitOnClose)
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	public JLoggableDialog(String title) {
		this();
		setTitle(title);
	}

	public JLoggableDialog() {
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
		logger().log(this, "", message, Constants.ERROR, false, excpt);
	}

	protected void error(Throwable excpt) {
		error(excpt, false);
	}

	/**
	 * Logs the fixed text "Exception: " at ERROR level with the throwable attached, and passes
	 * trace to the logger unchanged.
	 */
	protected void error(Throwable excpt, boolean trace) {
		logger().log(this, "", "Exception: ",
				Constants.ERROR, trace, excpt);
	}

	/**
	 * Same as the boolean form, but uses the logger's overload that takes trace as an int.
	 */
	protected void error(Throwable excpt, int trace) {
		logger().log(this, "", "Exception: ",
				Constants.ERROR, trace, excpt);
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
	 * Lets the caller name any object as the log source; warn, debug, trace and info all come here
	 * with this dialog as the source.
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
	 * Returns String.valueOf(o) when ParserUtils.valid accepts o, otherwise the empty string.
	 */
	protected String getCanonical(Object o) {
		return valid(o) ? String.valueOf(o) : "";
	}

	/**
	 * Checks the allow_visual-component-export policy on every call, for hiding as well as
	 * showing. When the policy allows it, the dialog is registered with SwingWindowHandler before
	 * JDialog's own setVisible runs.
	 */
	public void setVisisble(boolean b) {
		if (ApplicationManager.getInstance().testPolicy(
				"allow_visual-component-export"))
			SwingWindowHandler.addMediaExport(this);

		super.setVisible(b);
	}

	@Override
	public void setVisible(boolean b) {
		// Routes the standard Swing entry point through setVisisble, so either name gets the same
		// policy check.
		setVisisble(b);
	}

}
