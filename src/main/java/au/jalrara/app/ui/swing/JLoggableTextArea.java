/*
 * A text area with the same protected logging and parsing helpers as the dialog and table. It adds
 * a constructor that sets line and word wrapping. Its array-logging overload checks for a null
 * array or delimiter before joining. As in the other classes, each logging path ends in one call
 * to the logger fetched from LogManager, and the one-argument panic variants shut the application
 * down after logging.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;
import au.jalrara.app.ui.UIConstants;
import au.jalrara.app.util.LogManager;
import au.jalrara.app.util.LoggerInterface;
import au.jalrara.app.util.ParserUtils;

import javax.swing.JTextArea;
import javax.swing.text.Document;

public class JLoggableTextArea extends JTextArea implements UIConstants
{

    public JLoggableTextArea()
    {
        super();
    }

    public JLoggableTextArea(String text)
    {
        super(text);
    }

    public JLoggableTextArea(Document doc)
    {
        super(doc);
    }

    public JLoggableTextArea(int rows, int columns)
    {
        super(rows, columns);
    }

    public JLoggableTextArea(String text, int rows, int columns)
    {
        super(text, rows, columns);
    }

    public JLoggableTextArea(Document doc, String text, int rows, int columns)
    {
        super(doc, text, rows, columns);
    }
    
    /**
     * linewrap turns wrapping on; in JTextArea, wordwrap chooses wrapping at word boundaries
     * rather than characters and has an effect only while line wrapping is on.
     */
    public JLoggableTextArea(boolean linewrap, boolean wordwrap)
    {
        super();
        setLineWrap(linewrap);
        setWrapStyleWord(wordwrap);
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
        // Reaches the logger with an empty method name and the trace flag off.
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
        log(this, "Exception: ", Constants.ERROR, excpt);
    }

    /**
     * Logs the exception as fatal, then shuts the application down
     * 
     * @param excpt
     */
    protected void panic(Throwable excpt)
    {
        log(this, "Fatal Error: ", Constants.PANIC, excpt);
        // The entry is logged before shutdown(true) so it is written before the application stops.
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

    protected void log(String method, String message, Throwable ex,
            boolean trace, int level)
    {
        // The only overload here that forwards a caller-chosen trace flag.
        logger().log(this, method, message, level, trace, ex);
    }

    protected void log(String method, String[] message, String delimiter,
            int level)
    {
        // With a null array or delimiter, the array itself is handed to the logger unjoined, so
        // String.join never sees a null argument.
        if (message == null || delimiter == null)
        {
            logger().log(this, method, message, level, false, null);
            return;
        }
        // Both arguments are non-null here; for example {"a", "b"} with "," gives "a,b".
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
        // An exception with no message gives text ending in "null"; a null e throws
        // NullPointerException.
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
        // Only logs at PANIC level and does not shut the application down.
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
        // Passes false, where the panic overloads pass true.
        ApplicationManager.getInstance().shutdown(false);
    }

    protected LoggerInterface logger()
    {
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
        return ParserUtils.valid(s);
    }

    protected String getCanonical(Object o)
    {
        // Input that ParserUtils.valid rejects yields an empty string instead of "null".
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
