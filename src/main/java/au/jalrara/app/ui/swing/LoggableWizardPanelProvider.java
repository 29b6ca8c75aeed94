/*
 * Base for wizard panel providers that adds the same logging, shutdown and ParserUtils helpers as
 * JTitledPanel, plus a few more error overloads. Most logging overloads end in logger().log with a
 * source object, a method name (empty if none), a message, a level, a trace flag and an optional
 * throwable. The error overloads that take traceAtLevel pass an int in place of the trace flag and
 * use the runtime class rather than the instance as the source. The logger is fetched from the
 * LogManager singleton on every call. The one-argument panic methods log and then call
 * ApplicationManager shutdown(true), while shutdown passes false.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;
import au.jalrara.app.ui.swing.wizard.WizardPanelProvider;
import au.jalrara.app.util.LogManager;
import au.jalrara.app.util.LoggerInterface;
import au.jalrara.app.util.ParserUtils;

public abstract class LoggableWizardPanelProvider extends WizardPanelProvider implements Constants {

    /**
     * The three arguments go unchanged to WizardPanelProvider.
     */
    public LoggableWizardPanelProvider(String title, String[] ids, String[] desc) {
        super(title, ids, desc);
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
     * The origin string stands in for the source object that the other overloads pass.
     */
    protected void log(String origin, String message, int level) {
        log(origin, message, level, null);
    }
    
    protected void log(String message, Throwable exc, int level) {
        log(this, message, level, exc);
    }
    
    /**
     * The method name is always the empty string here, and the trace flag is false.
     */
    protected void log(Object clazz, String message, int level, Throwable ex) {
        logger().log(clazz, "", message, level, false, ex);
    }
    
    protected void log(Object clazz, String method, String message, int level) {
        log(clazz, method, message, level, null);
    }
    
    protected void log(Object clazz, String method, String message, int level, Throwable ex) {
        logger().log(clazz, method, message, level, false, ex);
    }
    
    protected void error(String message) {
        log(this, message, Constants.ERROR, null);
    }

    protected void error(String message, Exception e, int traceAtLevel) {
        // Passes getClass() rather than this, and an int trace level in place of the boolean flag
        // used elsewhere.
        logger().log(this.getClass(), "", message, Constants.ERROR, traceAtLevel, e);
    }

    protected void error(Exception e, int traceAtLevel) {
        // Logs with an empty message; the exception is passed along for the logger to report.
        error("", e, traceAtLevel);
    }
    
    protected void error(Throwable excpt) {
        log(this, "Exception: ", Constants.ERROR, excpt);
    }

    protected void panic(Throwable excpt) {
        log(this, "Fatal Error: ", Constants.PANIC, excpt);
        ApplicationManager.getInstance().shutdown(true);
    }

    protected void panic(String msg) {
        log(this, "Fatal Error: " + msg, Constants.PANIC, null);
        ApplicationManager.getInstance().shutdown(true);
    }
    
    protected void log(String method, String message, Throwable ex, boolean trace, int level) {
        logger().log(this, method, message, level, trace, ex);
    }
    
    /**
     * Example: {"a", "b"} joined with " | " is logged as "a | b".
     */
    protected void log(String method, String[] message, String delimiter, int level) {
        logger().log(this, method, String.join(delimiter, message), level, false, null);
    }
    
    protected void debug(String method, String message) {
        log(this, method, message, Constants.DEBUG);
    }
    
    protected void error(String method, String message) {
        log(this, method, message, Constants.ERROR);
    }
    
    /**
     * Only the class name and message are logged; the throwable itself is not passed on.
     */
    protected void error(String method, Throwable e) {
        log(this, method, e.getClass().getName() + ": " + e.getMessage(), Constants.ERROR);
    }
    
    /**
     * Unlike the two-argument form, the throwable and the trace flag both reach the logger.
     */
    protected void error(String method, Throwable e, boolean trace) {
        log(method, e.getClass().getName() + ": ", e, trace, Constants.ERROR);
    }
    
    protected void error(Throwable e, boolean trace) {
        // Uses an empty method name.
        error("", e, trace);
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
    
    /**
     * Unlike the one-argument panic methods, this only logs at PANIC level and does not shut down.
     */
    protected void panic(String method, String message) {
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
    
    protected boolean isValid(Object s) {
        return ParserUtils.valid(s);
    }

    /**
     * Returns the empty string for values that valid rejects, and otherwise String.valueOf of the
     * object.
     */
    protected String getCanonical(Object o) {
        return valid(o) ? String.valueOf(o) : ""; 
    }
    
    protected boolean isLevelEnabled(int level) {
        return logger().isLevelEnabled(level);
   }

}
