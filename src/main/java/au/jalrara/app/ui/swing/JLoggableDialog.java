/*
 * A dialog that keeps its own name and offers protected logging and parsing helpers to its
 * subclasses. Every logging helper ends in a six-argument call to logger(): origin object, method
 * name, message, level, trace flag and throwable. The logger is looked up from LogManager on each
 * call. The one-argument panic variants log first and then shut the application down with
 * shutdown(true), while shutdown() passes false. The validity and truth checks delegate to
 * ParserUtils.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;
import au.jalrara.app.ui.UIConstants;
import au.jalrara.app.util.LogManager;
import au.jalrara.app.util.LoggerInterface;
import au.jalrara.app.util.ParserUtils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

import javax.swing.JDialog;

public class JLoggableDialog extends JDialog implements UIConstants
{

	public static final long serialVersionUID = 12345678901248L;
	
	/**
	 * Holds the name that getName and setName use in place of the component's own name handling;
	 * it stays null until setName is called.
	 */
	private String m_name;

    public JLoggableDialog() throws HeadlessException
    {
        super();
    }

    public JLoggableDialog(Dialog owner) throws HeadlessException
    {
        super(owner);
    }

    public JLoggableDialog(Dialog owner, boolean modal) throws HeadlessException
    {
        super(owner, modal);
    }

    public JLoggableDialog(Dialog owner, String title) throws HeadlessException
    {
        super(owner, title);
    }

    public JLoggableDialog(Dialog owner, String title, boolean modal)
            throws HeadlessException
    {
        super(owner, title, modal);
    }

    public JLoggableDialog(Dialog owner, String title, boolean modal,
            GraphicsConfiguration gc) throws HeadlessException
    {
        super(owner, title, modal, gc);
    }

    public JLoggableDialog(Frame owner) throws HeadlessException
    {
        super(owner);
    }

    public JLoggableDialog(Frame owner, boolean modal) throws HeadlessException
    {
        super(owner, modal);
    }

    public JLoggableDialog(Frame owner, String title) throws HeadlessException
    {
        super(owner, title);
    }

    public JLoggableDialog(Frame owner, String title, boolean modal)
            throws HeadlessException
    {
        super(owner, title, modal);
    }

    public JLoggableDialog(Frame owner, String title, boolean modal,
            GraphicsConfiguration gc) throws HeadlessException
    {
        super(owner, title, modal, gc);
    }

    /**
     * Reads only m_name and does not call super, so a name set through Component's own field is
     * never returned here.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Writes only m_name; the superclass setter is not called, so nothing it would do on a name
     * change happens here.
     */
    public void setName(String n)
    {
        m_name = n;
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

    /**
     * The origin string is passed as the clazz argument, so the logger receives that string as the
     * origin instead of this dialog.
     */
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
        // Single-message calls reach the logger with an empty method name and the trace flag off.
        logger().log(clazz, "", message, level, false, ex);
    }

    protected void log(Object clazz, String method, String message, int level)
    {
        log(clazz, method, message, level, null);
    }

    protected void log(Object clazz, String method, String message, int level,
            Throwable ex)
    {
        logger().log(clazz, method, message, level, false, ex);
    }

    protected void error(String message)
    {
        log(this, message, Constants.ERROR, null);
    }

    /**
     * given exception will be logged
     * 
     * @param excpt
     */
    protected void error(Throwable excpt)
    {
        // The message is only the prefix "Exception: "; the exception's details reach the logger
        // through the throwable argument.
        log(this, "Exception: ", Constants.ERROR, excpt);
    }

    /**
     * Logs the exception as fatal, then shuts the application down
     * 
     * @param excpt
     */
    protected void panic(Throwable excpt)
    {
        // Logging comes before shutdown so the fatal entry is written before the application
        // stops.
        log(this, "Fatal Error: ", Constants.PANIC, excpt);
        ApplicationManager.getInstance().shutdown(true);
    }

    /**
     * Logs the message as fatal, then shuts the application down
     * 
     * @param msg
     */
    protected void panic(String msg)
    {
        log(this, "Fatal Error: " + msg, Constants.PANIC, null);
        ApplicationManager.getInstance().shutdown(true);
    }

    /**
     * This is the only overload that forwards a caller-chosen trace flag; every other path passes
     * false.
     */
    protected void log(String method, String message, Throwable ex,
            boolean trace, int level)
    {
        logger().log(this, method, message, level, trace, ex);
    }

    protected void log(String method, String[] message, String delimiter,
            int level)
    {
        // String.join throws NullPointerException if message or delimiter is null, and null
        // elements are joined as "null"; for example {"a", "b"} with ", " gives "a, b".
        logger().log(this, method, String.join(delimiter, message), level, false, null);
    }

    protected void debug(String method, String message)
    {
        log(this, method, message, Constants.DEBUG);
    }

    protected void error(String method, String message)
    {
        log(this, method, message, Constants.ERROR);
    }

    protected void error(String method, Throwable e)
    {
        // For an exception with no message the text ends in "null", for example
        // "java.lang.IllegalStateException: null"; a null e throws NullPointerException.
        log(this, method, e.getClass().getName() + ": " + e.getMessage(), Constants.ERROR);
    }

    /**
     * Logs the exception's class name at error level; trace is passed on to
     * the logger
     * 
     * @param method
     * @param e
     * @param trace
     */
    protected void error(String method, Exception e, boolean trace)
    {
        // Only the class name and ": " go into the message; the exception itself is passed on so
        // the logger can report its message and, if trace is set, its stack.
        log(method, e.getClass().getName() + ": ", e, trace, Constants.ERROR);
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

    protected void panic(String method, String message)
    {
        // Unlike the one-argument panic overloads, this one only logs at PANIC level and does not
        // shut the application down.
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
        // Passes false, where the panic overloads pass true after logging.
        ApplicationManager.getInstance().shutdown(false);
    }

    protected LoggerInterface logger()
    {
        // Nothing is cached, so each call uses whatever logger LogManager returns at that moment.
        return LogManager.getInstance().getLogger();
    }

    /**
     * Delegates to {@link ParserUtils#isTrue(String)}
     * 
     * @param s
     */
    protected boolean isTrue(String s)
    {
        return ParserUtils.isTrue(s);
    }

    /**
     * Delegates to {@link ParserUtils#valid(Object)}
     * 
     * @param s
     */
    protected boolean valid(Object s)
    {
        return ParserUtils.valid(s);
    }

    /**
     * Delegates to {@link ParserUtils#valid(Object)}
     * 
     * @param s
     */
    protected boolean isValid(Object s)
    {
        // Same result as valid; both names delegate to the same ParserUtils call.
        return ParserUtils.valid(s);
    }

    protected String getCanonical(Object o)
    {
        // Invalid input, as judged by ParserUtils.valid, yields an empty string rather than
        // "null".
        return valid(o) ? String.valueOf(o) : "";
    }

    /**
     * Helper method to first ask if a particular level is enabled
     * 
     * @param level
     */
    protected boolean isLevelEnabled(int level)
    {
        return logger().isLevelEnabled(level);
    }

}
