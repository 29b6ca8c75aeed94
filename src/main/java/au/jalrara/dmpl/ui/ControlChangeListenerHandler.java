package au.jalrara.dmpl.ui;

import au.jalrara.app.ui.JLoggablePanel;
import au.jalrara.dmpl.data.handlers.DataHandler;

import java.util.EventListener;
import java.util.Vector;

/**
 * Fires a change event if time of display or depth has been changed
 *
 */
public abstract class ControlChangeListenerHandler extends JLoggablePanel {
    
    /** Vector of <code>ControlChangeListener</code> instances which are interested in this change */
    protected Vector controlChangeListeners = null;
    
    /**
     * Creates a new instance of ControlChangeListenerHandler
     */
    public ControlChangeListenerHandler() {
        controlChangeListeners = new Vector();
    }
    
    /**
     * Adds a new <code>ControlChangeListener</code> to 
     * <code>controlChangeListeners</code> vector  
     */
    public void addControlChangeListener(EventListener listener) {
        // Accepts any EventListener, but only ControlChangeListener entries are notified.
        // Duplicates are notified once per entry.
        controlChangeListeners.add(listener);
    }
    
    /**
     * Removes a <code>ControlChangeListener</code> from 
     * <code>controlChangeListeners</code> vector  
     */
    public void removeVariableChangeListener(EventListener listener) {
        // Removes only the first matching entry from controlChangeListeners.
        controlChangeListeners.remove(listener);
    }
    
    /**
     * Notifies all <code>ControlChangeListener</code> interested in this change
     * 
     * @param varName The variable whose time index has been changed
     * @param time The time index for the variable
     * @param dataHandler The specific dataset instance of which the variable belongs to 
     * @param props The specific UI properties for this variable
     * @param object An optional object about the chane
     */
    public void notifyTimeChanged(String varName, double time, DataHandler dataHandler, UIProperties props, Object object) {
        if (controlChangeListeners == null) return;
        
        // Time events carry depth 0.0. One event instance goes to every listener.
        DataChangeEvent changeEvent = new DataChangeEvent(this, varName, time, 0.0, dataHandler, props, object);
        Vector current = new Vector(controlChangeListeners);
        for (int i = 0; i < current.size(); i++) {
            // The raw Vector can hold any type, so each entry is checked before the cast.
            if (current.get(i) instanceof ControlChangeListener) {
                ControlChangeListener listener = (ControlChangeListener) current.elementAt(i);
                timeChanged(listener, changeEvent);
            }
        }
    }
    
    /**
     * Notifies all <code>ControlChangeListener</code> interested in this change
     * 
     * @param varName The variable whose depth index has been changed
     * @param depth The depth index for the variable
     * @param dataHandler The specific dataset instance of which the variable belongs to 
     * @param props The specific UI properties for this variable
     * @param object An optional object about the chane
     */
    public void notifyDepthChanged(String varName, double depth, DataHandler dataHandler, UIProperties props, Object object) {
        if (controlChangeListeners == null) return;
        
        // Depth events carry the NOTIME marker in place of a time.
        DataChangeEvent changeEvent = new DataChangeEvent(this, varName, DataChangeEvent.NOTIME, depth, dataHandler, props, object);
        Vector current = new Vector(controlChangeListeners);
        for (int i = 0; i < current.size(); i++) {
            if (current.get(i) instanceof ControlChangeListener) {
                ControlChangeListener listener = (ControlChangeListener) current.elementAt(i);
                depthChanged(listener, changeEvent);
            }
        }
    }
    
    /**
     * React to time change.
     */
    abstract public void timeChanged(ControlChangeListener listener, DataChangeEvent changeEvent);
    
    /**
     * React to depth change.
     */
    abstract public void depthChanged(ControlChangeListener listener, DataChangeEvent changeEvent);
}
