/*
 * A JXTitledPanel whose add methods place components in the content container instead of the
 * panel, plus logging, shutdown and ParserUtils helpers. Every logging overload ends in
 * logger().log with a source, a method name, a message, a level, a trace flag and an optional
 * throwable. The method name is empty when none is given, and the trace flag is false unless
 * passed in. The logger is looked up from the LogManager singleton on each call rather than held
 * in a field. The one-argument panic methods log at PANIC level and then call ApplicationManager
 * shutdown with true, while shutdown passes false.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;
import au.jalrara.app.util.LogManager;
import au.jalrara.app.util.LoggerInterface;
import au.jalrara.app.util.ParserUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import org.jdesktop.swingx.JXTitledPanel;

public class JTitledPanel extends JXTitledPanel implements Constants {

    /**
     * Still false while JXTitledPanel's constructor runs, since a field initialiser runs after it.
     */
    private boolean built = true;

    public JTitledPanel() {

    }

    /**
     * The implicit super() has already created the content container, so the layout is set on it
     * rather than on the titled panel.
     */
    public JTitledPanel(LayoutManager layout) {
        getContentContainer().setLayout(layout);
    }

    public JTitledPanel(String title) {
        super(title);
    }

    public JTitledPanel(String title, Container content) {
        super(title, content);
    }
    
    /**
     * Unlike add(Component, Object), this overload and the indexed ones always target the content
     * container, with no exception made for the title bar.
     */
    public Component add(Component c) {
        return getContentContainer().add(c);
    }

    /**
     * JXTitledPanel adds its title bar and content container through this method: they go to the
     * panel itself, as does a new content container, which setContentContainer adds once it has
     * taken the old one out.
     */
    public void add(Component c, Object o) {
        // A component reaches the content container only when all three conditions hold; otherwise
        // it goes to the titled panel itself.
        if (built && c != getUI().getTitleBar() && getContentContainer().getParent() == this) {
            getContentContainer().add(c, o);
        } else {
            super.add(c, o);
        }
    }

    public Component add(Component c, int i) {
        return getContentContainer().add(c, i);
    }

    public void add(Component c, Object o, int i) {
        getContentContainer().add(c, o, i);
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
     * The origin string takes the place of the object that the other overloads pass, so the logger
     * receives a String as the source.
     */
    protected void log(String origin, String message, int level) {
        log(origin, message, level, null);
    }
    
    protected void log(String message, Throwable exc, int level) {
        log(this, message, level, exc);
    }
    
    /**
     * Hub for the overloads that take no method name: the method argument is the empty string and
     * the trace flag is false.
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
    
    /**
     * The only overload here that passes a caller-chosen trace flag to the logger.
     */
    protected void log(String method, String message, Throwable ex, boolean trace, int level) {
        logger().log(this, method, message, level, trace, ex);
    }
    
    /**
     * Joins the parts before logging; for example, {"a", "b"} with ", " logs "a, b".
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
     * Only the class name and message reach the log text; the throwable itself is not passed, so
     * no stack trace is attached.
     */
    protected void error(String method, Throwable e) {
        log(this, method, e.getClass().getName() + ": " + e.getMessage(), Constants.ERROR);
    }
    
    /**
     * Passes the exception and the trace flag along, with the exception's class name as the
     * message prefix.
     */
    protected void error(String method, Exception e, boolean trace) {
        log(method, e.getClass().getName() + ": ", e, trace, Constants.ERROR);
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
    
    /**
     * Same check as valid.
     */
    protected boolean isValid(Object s) {
        return ParserUtils.valid(s);
    }

    /**
     * Returns the empty string for anything valid rejects, and otherwise String.valueOf of the
     * object.
     */
    protected String getCanonical(Object o) {
        return valid(o) ? String.valueOf(o) : ""; 
    }
    
    protected boolean isLevelEnabled(int level) {
        return logger().isLevelEnabled(level);
   }

}
