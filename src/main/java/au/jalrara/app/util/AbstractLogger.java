/*
 * Holds the on/off flags for a logger's levels and answers whether a single level or a bitmask of
 * levels may be logged. Levels change by number through enableLevel, disableLevel and toggleLevel,
 * or by name through switchLevel, which is the only path that tells registered StateListeners.
 * construct builds the text of a log line. The constructor sets default flags and then calls the
 * subclass's initialise(); the timestamp formatter and the listener list are both created on first
 * use.
 */
package au.jalrara.app.util;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

public abstract class AbstractLogger implements LoggerInterface {
    /**
     * Created on first call to timestamp_formatter(); construct takes its time from now(), not
     * from this formatter.
     */
    protected DateFormat m_timestamp_formatter;
    private boolean m_warn;
    private boolean m_error;
    private boolean m_info;
    private boolean m_major;
    private boolean m_debug;
    private boolean m_trace;
    private boolean m_metric;

    private boolean m_gui;
    private boolean m_sql;
    private boolean m_user;
    private Vector m_listeners;
    

    /**
     * Defaults: warn, error, info and major are on; debug, trace, metric, gui, sql and user are
     * off. initialise() runs last, so a subclass can override these, but its own field
     * initialisers and constructor body have not run yet.
     */
    public AbstractLogger()
    {
        this.m_warn = true;
        this.m_error = true;
        this.m_info = true;
        this.m_major = true;
        this.m_debug = false;
        this.m_trace = false;
        this.m_metric = false;
        
        this.m_gui          = false;
        this.m_sql          = false;
        this.m_user          = false;
        this.m_listeners = null;
        initialise();
    }
   
    
    protected abstract void initialise();

    protected DateFormat timestamp_formatter()
    {
        return (this.m_timestamp_formatter == null ? (this.m_timestamp_formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.S")) : this.m_timestamp_formatter);
    }

    protected String now()
    {
        return Formatting.timestamp();
    }
    
    // Levels are single bit values; anything from USER upwards counts as a user level.
    protected boolean doLevel(int level)
    {
        // FATAL and PANIC always report enabled; a value that matches no case and is below USER
        // reports false.
        switch (level)
        {
        case ERROR:
            return this.isError();
        case WARN:
            return this.isWarn();
        case DEBUG:
            return this.isDebug();
        case INFO:
            return this.isInfo();
        case MAJOR:
            return this.isMajor();
        case TRACE:
            return this.isTrace();
        case METRIC:
            return this.isMetric();
        case FATAL:
            return true;

        case PANIC:
            return true;

        case GUI:
            return this.isGUI();
            
        case SQL:
            return this.isSql();
            
        default:
            if(level >= USER)
            {
                return (this.isUser() ? true : false);
            }
            return false; 
        }
    }
    
    /**
     * Bits are checked in a fixed order and the first set bit decides. WARN|DEBUG returns isWarn() and
     * never looks at debug. Bits ERROR, FATAL, PANIC and SQL count as enabled whatever their flags hold,
     * and a mask with only user bits returns false.
     */
    protected boolean testLevel(int bitmask)
    {
        if(ParserUtils.isTrue(bitmask, WARN)) return isWarn();
        if(ParserUtils.isTrue(bitmask, DEBUG)) return isDebug();
        if(ParserUtils.isTrue(bitmask, INFO)) return isInfo();
        if(ParserUtils.isTrue(bitmask, MAJOR)) return isMajor();
        if(ParserUtils.isTrue(bitmask, TRACE)) return isTrace();
        if(ParserUtils.isTrue(bitmask, METRIC)) return isMetric();
        if(ParserUtils.isTrue(bitmask, GUI)) return isGUI();
        if(ParserUtils.isTrue(bitmask, ERROR)) return true;
        if(ParserUtils.isTrue(bitmask, FATAL)) return true;
        if(ParserUtils.isTrue(bitmask, PANIC)) return true;
        if(ParserUtils.isTrue(bitmask, SQL)) return true;
        
        return false;
    }

    /**
     * Uses the bitmask rule in testLevel, not doLevel, so a mask of only user bits reports false
     * even when the user flag is on.
     */
    public boolean isLevelEnabled(int l)
    {
        return testLevel(l);
    }

    /**
     * Flips the current state. For FATAL or PANIC, doLevel gives true, so this asks for false, and
     * toggleLevel ignores it.
     */
    protected void toggleLevel(int level)
    {
        this.toggleLevel(level, !this.doLevel(level));
    }

    /**
     * PANIC, FATAL and user levels have no case here and are silently ignored; the user flag
     * changes only through setUser.
     */
    protected void toggleLevel(int level, boolean toggle)
    {
        switch (level)
        {
        case ERROR:
            this.setError(toggle);
            break;
        case WARN:
            this.setWarn(toggle);
            break;
        case DEBUG:
            this.setDebug(toggle);
            break;
        case INFO:
            this.setInfo(toggle);
            break;
        case MAJOR:
            this.setMajor(toggle);
            break;
        case TRACE:
            this.setTrace(toggle);
            break;
        case METRIC:
            this.setMetric(toggle);
            break;
        case GUI:
            this.setGUI(toggle);
            break;    
        case SQL:
            this.setSql(toggle);
            break;   
        }
    }

    /**
     * "-debug" disables, and "+debug" or plain "debug" enables. The event always carries the sign
     * and the stripped name, so "debug" fires "+debug". The event fires even when the flag was
     * already in that state or the level has no toggle case. A null argument throws
     * NullPointerException.
     */
    public void switchLevel(String level)
    {
        if (level.startsWith("-"))
        {
            level = level.substring(1);
            this.toggleLevel(LogManager.convertLevel(level), false);
            this.fireStateChangeEvent("-" + level);
            return;
        }
        if (level.startsWith("+")) level = level.substring(1);
        this.toggleLevel(LogManager.convertLevel(level), true);
        this.fireStateChangeEvent("+" + level);
    }

    /**
     * Changes the flag without firing a state event; only switchLevel notifies listeners.
     */
    public void enableLevel(int level)
    {
        if (!this.doLevel(level)) this.toggleLevel(level, true);
    }

    public void disableLevel(int level)
    {
        if (this.doLevel(level)) this.toggleLevel(level, false);
    }

    public void enableLevel(String level)
    {
        this.enableLevel(LogManager.convertLevel(level));
    }

    public void disableLevel(String level)
    {
        this.disableLevel(LogManager.convertLevel(level));
    }

    protected boolean isWarn(int level)
    {
        // Matches by equality, not numeric order: true only for FATAL, PANIC, ERROR or WARN.
        return ((level == FATAL) || (level == PANIC) || (level == ERROR) || (level == WARN)) ? true : false;
    }

    protected boolean isError(int level)
    {
        // Same as isWarn(int) but without WARN.
        return ((level == FATAL) || (level == PANIC) || (level == ERROR)) ? true : false;
    }

    public boolean isMajor()
    {
        return m_major;
    }

    public void setMajor(boolean b)
    {
        m_major = b;
    }

    public boolean isWarn()
    {
        return m_warn;
    }

    public void setWarn(boolean b)
    {
        this.m_warn = b;
    }

    public boolean isDebug()
    {
        return m_debug;
    }

    public void setDebug(boolean b)
    {
        m_debug = b;
    }

    public boolean isInfo()
    {
        return m_info;
    }

    public void setInfo(boolean b)
    {
        m_info = b;
    }

    public boolean isTrace()
    {
        return m_trace;
    }

    public boolean isSql()
    { return this.m_sql; }
    
    public void setSql(boolean s)
    { this.m_sql = s; }
    
    public void setTrace(boolean b)
    {
        m_trace = b;
    }

    public boolean isMetric()
    {
        return m_metric;
    }

    public void setMetric(boolean b)
    {
        m_metric = b;
    }

    public boolean isGUI()
    { return this.m_gui; }
    
    public void setGUI(boolean b)
    { this.m_gui = b; }
    
    public boolean isError()
    {
        return m_error;
    }

    public void setError(boolean b)
    {
        m_error = b;
    }
    
    public boolean isUser()
    {
        return m_user;
    }

    public void setUser(boolean b)
    {
        m_user = b;
    }
    
    protected String construct(Object origin, String context, String message, int level, Throwable exception)
    {
        // Produces "[<now> - <level name>] <class>[.<context>]: <message>[ <exception message>]".
        // A String origin is used as the class name; any other origin goes through
        // ParserUtils.className first. The context and the exception message are added only when
        // valid and non-null.
        return "[" + now() + " - " + LogManager.convertLevel(level) + "] " + ParserUtils.getClassName( origin instanceof String ? (String) origin : ParserUtils.className(origin))
                + (ParserUtils.valid(context) ? "." + context : "") + ": " + message + ((exception != null) ? " " + exception.getMessage() : "");
    }

    protected void fireStateChangeEvent(Object c)
    {
        // Skips the work when the list was never created. The loop reads size() on every pass, so
        // a listener added during dispatch is also called.
        if (this.hasListeners())
        {
            StateEvent event = new StateEvent(StateEvent.CHANGED, c);
            for (int i = 0; i < listeners().size(); i++)
                this.listener(i).stateChanged(event);
        }
    }

    protected Vector listeners()
    {
        return (this.m_listeners == null ? this.m_listeners = new Vector() : this.m_listeners);
    }

    protected StateListener listener(int i)
    {
        return (StateListener) this.listeners().get(i);
    }

    public boolean hasListeners()
    {
        // True once the list has been created by any call to listeners(), even if it is now empty.
        return (this.m_listeners != null);
    }

    public void addStateListener(StateListener listener)
    {
        this.listeners().add(listener);
    }

    public void removeStateListener(StateListener listener)
    {
        // Removes one occurrence only; addStateListener does not reject duplicates, so a listener
        // added twice stays registered once.
        if (this.hasListeners() && this.listeners().contains(listener)) this.listeners().remove(listener);
    }

    public static String getClassName(Class c)
    {
        // Takes the full name from Class.getName(); c must not be null.
        return ParserUtils.getClassName(c.getName());
    }
    
}
