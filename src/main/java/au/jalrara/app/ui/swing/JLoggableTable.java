/*
 * A table with the same protected logging and parsing helpers as the dialog, plus veto handling
 * for cell edits. When an edit stops, the cell's old value and the editor's new value are fired as
 * a vetoable change named "row:column". The value is written to the model only if no listener
 * vetoes it; a veto is shown to the user as a warning. Adding a plain vetoable listener also
 * registers it a second time inside a proxy named "table" plus the current millisecond clock.
 * Removing a plain listener takes that proxy out again.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;
import au.jalrara.app.ui.SwingWindowHandler;
import au.jalrara.app.ui.UIConstants;
import au.jalrara.app.util.LogManager;
import au.jalrara.app.util.LoggerInterface;
import au.jalrara.app.util.ParserUtils;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeListenerProxy;
import java.util.Date;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;

public class JLoggableTable extends JXTable implements UIConstants
{

    public JLoggableTable()
    {
        super();
    }

    public JLoggableTable(TableModel dm)
    {
        super(dm);
    }

    public JLoggableTable(TableModel dm, TableColumnModel cm)
    {
        super(dm, cm);
    }

    public JLoggableTable(TableModel dm, TableColumnModel cm,
            ListSelectionModel sm)
    {
        super(dm, cm, sm);
    }

    public JLoggableTable(int numRows, int numColumns)
    {
        // The int and Vector constructors wrap their arguments in a DefaultTableModel and go
        // through the model constructor.
        this(new DefaultTableModel(numRows, numColumns));
    }

    public JLoggableTable(Vector rowData, Vector columnNames)
    {
        this(new DefaultTableModel(rowData, columnNames));
    }

    public JLoggableTable(Object[][] rowData, Object[] columnNames)
    {
        super(rowData, columnNames);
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
        // The message is only a prefix; the exception's details travel as the throwable argument.
        log(this, "Exception: ", Constants.ERROR, excpt);
    }

    /**
     * Logs the exception as fatal, then shuts the application down
     * 
     * @param excpt
     */
    protected void panic(Throwable excpt)
    {
        // Logs before shutting down so the fatal entry is written first; shutdown(true) here
        // contrasts with shutdown(false) in shutdown().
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

    protected void log(String method, String message, Throwable ex,
            boolean trace, int level)
    {
        // This is the only overload that forwards a caller-chosen trace flag.
        logger().log(this, method, message, level, trace, ex);
    }

    protected void log(String method, String[] message, String delimiter,
            int level)
    {
        // String.join throws NullPointerException on a null array or delimiter; for example {"x",
        // "y"} with "|" gives "x|y".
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
        // An exception without a message produces text ending in "null"; a null e throws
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
        // Only logs at PANIC level; unlike the one-argument panic overloads it does not shut down.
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
        // Invalid input, as judged by ParserUtils.valid, becomes an empty string.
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

    /**
     * Replaces the table's handling of a finished edit: the value reaches the model only after
     * vetoable listeners accept it, and the editor is removed here in either case.
     */
    public void editingStopped(ChangeEvent e)
    {
        TableCellEditor editor = getCellEditor();
        // Without an active editor there is no value to commit, so nothing happens.
        if (editor != null)
        {
            // The old value is read before setValueAt so listeners see the value from before the
            // edit. editingRow and editingColumn are the view indices of the cell being edited.
            Object oldValue = getValueAt(editingRow, editingColumn);
            Object value = editor.getCellEditorValue();
            try
            {
                // A null old value becomes "" before firing. The java.beans support skips
                // listeners when old and new values are equal and both non-null, so an empty cell
                // left empty is not reported, yet setValueAt still runs.
                if (oldValue == null)
                    oldValue = "";

                // listeners may veto the edit, keyed by "row:column"
                fireVetoableChange(editingRow + ":" + editingColumn, oldValue,
                        value);
                // This is reached only if no listener threw, so a vetoed value never reaches the
                // model.
                setValueAt(value, editingRow, editingColumn);
            }
            catch (PropertyVetoException pve)
            {
                // The veto's message is shown as a warning with this table as the parent, and the
                // model keeps the old value.
                SwingWindowHandler.showWarn(pve.getMessage(), this);
            }
            // Runs after both commit and veto, so the edit always ends and the cell goes back to
            // rendering the model value.
            removeEditor();
        }
    }

    /**
     * Registers a plain listener twice: once for all properties and once wrapped in a proxy whose
     * name is "table" followed by the current millisecond time. A listener that is already a proxy
     * is registered once. The method is synchronized with removal so a registration and its proxy
     * are not interleaved with a concurrent removal.
     */
    @Override
    public synchronized void addVetoableChangeListener(
            VetoableChangeListener listener)
    {
        super.addVetoableChangeListener(listener);
        // The check stops a proxy from being wrapped again inside a second proxy.
        if (!(listener instanceof VetoableChangeListenerProxy))
        {
            super.addVetoableChangeListener(new VetoableChangeListenerProxy(
                    "table" + new Date().getTime(), listener));
        }
    }

    /**
     * Removes the listener and, for a plain listener, one of the "table" proxies that wraps it.
     */
    @Override
    public synchronized void removeVetoableChangeListener(
            VetoableChangeListener listener)
    {
        super.removeVetoableChangeListener(listener);
        if (!(listener instanceof VetoableChangeListenerProxy))
        {
            // Scans the registered listeners for the first proxy that wraps this same instance,
            // compared by identity, with a name starting with "table". Only one proxy is removed
            // per call, matching the one proxy added per add call.
            for (VetoableChangeListener l : getVetoableChangeListeners())
            {
                if (l instanceof VetoableChangeListenerProxy
                        && ((VetoableChangeListenerProxy) l).getListener() == listener
                        && ((VetoableChangeListenerProxy) l).getPropertyName()
                                .startsWith("table"))
                {
                    super.removeVetoableChangeListener(l);
                    break;
                }
            }
        }
    }

}
