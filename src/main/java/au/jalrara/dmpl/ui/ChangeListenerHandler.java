package au.jalrara.dmpl.ui;

import au.jalrara.dmpl.data.handlers.DataHandler;

import java.util.EventListener;
import java.util.Vector;

import org.jdesktop.swingx.JXTaskPane;

/**
 * Provide a consistent interface for classes wanting to react to change events.
 * 
 * <p> In this App, change event can be of three types:<br>
 * 1) The user has singled clicked on the name of a variable (i.e. variable has
 * been selected). This change would be normally associated with a visible
 * change in the UI, e.g. the plot type for that variable would be displayed
 * <br>
 * 2) The state of a variable has changed. Examples of such changes are: the
 * time index of the variable has changed, the height index of the variable has
 * changed, or a palette or style type has been changed. <br>
 * 3) A dataset has either been added or removed
 *  <p>
 * <code>ChangeListenerHandler</code> together with the classes contained in
 * this package follow the Java Event/Listener approach for handling changes in
 * different types of widgets. In this case there is two types of widgets that
 * we are interested in:
 * <code>VariableChangeListener</code> and
 * <code>DatasetChangeListener</code>. An ogject can listed to one or more of
 * these events and needs to override the relevant methods.
 * 
 *
 */
public abstract class ChangeListenerHandler extends JXTaskPane {

    /** Listeners that react to changes in a variable */
    protected Vector<EventListener> varChangeListeners = null;

    /** Listeners that react to changes in a dataset */
    protected Vector<DatasetChangeListener> dsChangeListeners = null;

    /**
     * Constructor for <code>ChangeListenerHandler</code>
     */
    public ChangeListenerHandler() {
	// Both lists are created here, so the null checks in the notify methods matter only if a
	// subclass resets these protected fields.
	varChangeListeners = new Vector<EventListener>();
	dsChangeListeners = new Vector<DatasetChangeListener>();
    }

    /**
     * Add an instance of <code>VariableChangeListener</code> to
     * <code>varChangeListeners</code>
     */
    public void addVariableChangeListener(EventListener listener) {
	// Any EventListener is stored, but only VariableChangeListener entries are notified. Adding
	// one twice notifies it twice, and each remove drops only the first match.
	this.varChangeListeners.add(listener);
    }

    /**
     * Remove an instance of <code>VariableChangeListener</code> to
     * <code>varChangeListeners</code>
     */
    public void removeVariableChangeListener(EventListener listener) {
	this.varChangeListeners.remove(listener);
    }

    /**
     * Add an instance of <code>DatasetChangeListener</code> to
     * <code>dsChangeListeners</code>
     */
    public void addDatasetChangeListener(DatasetChangeListener listener) {
	dsChangeListeners.add(listener);
    }

    /**
     * Remove an instance of <code>DatasetChangeListener</code> to
     * <code>dsChangeListeners</code>
     */
    public void removeDatasetChangeListener(DatasetChangeListener listener) {
	dsChangeListeners.remove(listener);
    }

    /**
     * Notify all listners of the addition of a dataset
     * 
     * @param dataHandler
     *            The new dataset
     * @param props
     *            <code>UIProperties</code> instance relating to this variable
     */
    public void notifyDatasetAdded(DataHandler dataHandler, UIProperties props) {
	if (dsChangeListeners == null)
	    return;

	// One event instance is shared by every listener in the loop.
	DataChangeEvent changeEvent = new DataChangeEvent(this, dataHandler, props);
	// The loop walks a copy taken before dispatch, so listeners added or removed during dispatch
	// do not change who receives this event.
	Vector<DatasetChangeListener> current = new Vector<DatasetChangeListener>(dsChangeListeners);
	for (int i = 0; i < current.size(); i++) {
	    DatasetChangeListener listener = current.elementAt(i);
	    datasetAdded(listener, changeEvent);
	}
    }

    /**
     * Notify all listners of the removal of a dataset
     * 
     * @param dataHandler
     *            Dataset to be removed
     */
    public void notifyDatasetRemoved(DataHandler dataHandler) {
	if (dsChangeListeners == null)
	    return;

	DataChangeEvent changeEvent = new DataChangeEvent(this, dataHandler);
	Vector<DatasetChangeListener> current = new Vector<DatasetChangeListener>(dsChangeListeners);
	for (int i = 0; i < current.size(); i++) {
	    // The Vector is typed, so this test only excludes null entries.
	    if (current.get(i) instanceof DatasetChangeListener) {
		DatasetChangeListener listener = current.elementAt(i);
		datasetRemoved(listener, changeEvent);
	    }
	}
    }

    /**
     * Notify listeners of addition of a variable
     * 
     * @param varName
     *            The variable being added
     * @param depth
     *            The depth setting for the variable
     * @param time
     *            The time setting for the variable
     * @param dataHandler
     *            The dataset instance this variable belongs to
     * @param props
     *            <code>UIProperties</code> instance relating to this variable
     */
    public void notifyVariableAdded(String varName, double time, double depth, DataHandler dataHandler, UIProperties props) {
	if (varChangeListeners == null)
	    return;

	// The event takes time before depth, in the order of this method's parameters.
	DataChangeEvent changeEvent = new DataChangeEvent(this, varName, time, depth, dataHandler, props);
	Vector<EventListener> current = new Vector<EventListener>(varChangeListeners);
	for (int i = 0; i < current.size(); i++) {
	    // varChangeListeners holds any EventListener, so entries are filtered by type before the
	    // hook is called.
	    EventListener l = current.get(i);
	    if (l instanceof VariableChangeListener) {
		VariableChangeListener listener = (VariableChangeListener) l;
		variableAdded(listener, changeEvent);
	    }
	}
    }

    /**
     * Notify listeners of the removal of a variable
     * 
     * @param varName
     *            Variable to be removed.
     * @param dataHandler
     *            The dataset instance this variable belongs to
     * @param props
     *            <code>UIProperties</code> instance relating to this variable
     */
    public void notifyVariableRemoved(String varName, DataHandler dataHandler, UIProperties props) {
	double depth = 0.0;
	double time = 0.0;
	if (varChangeListeners == null)
	    return;

	// Removal events carry the NOTIME and NOHEIGHT markers instead of a time or height.
	DataChangeEvent changeEvent = new DataChangeEvent(this, varName, DataChangeEvent.NOTIME, DataChangeEvent.NOHEIGHT, dataHandler, props);
	Vector<EventListener> current = new Vector<EventListener>(varChangeListeners);
	for (int i = 0; i < current.size(); i++) {
	    EventListener l = current.get(i);
	    if (l instanceof VariableChangeListener) {
		VariableChangeListener listener = (VariableChangeListener) l;
		variableRemoved(listener, changeEvent);
	    }
	}
    }

    /**
     * Notify listeners of changes to a variable's state.
     * 
     * @param varName
     *            Variable being edited
     * @param dataHandler
     *            The dataset instance this variable belongs to
     * @param props
     *            <code>UIProperties</code> instance relating to this variable.
     */
    public void notifyVariableEdited(String varName, DataHandler dataHandler, UIProperties props, UIProperties newProps) {
	double depth = 0.0;
	double time = 0.0;
	if (varChangeListeners == null)
	    return;

	// Edit events carry time and depth 0.0, plus both the old and the new UIProperties.
	DataChangeEvent changeEvent = new DataChangeEvent(this, varName, time, depth, dataHandler, props, newProps);
	Vector<EventListener> current = new Vector<EventListener>(varChangeListeners);
	for (int i = 0; i < current.size(); i++) {
	    EventListener l = current.get(i);
	    if (l instanceof VariableChangeListener) {
		VariableChangeListener listener = (VariableChangeListener) l;
		variableEdited(listener, changeEvent);
	    }
	}
    }
    
    /**
     * Notify listeners of a change in the depth order.
     * 
     * @param object
     *            An object passed along with the change event
     */
    public void notifyChangeInDepthOrder(Object object, String varName, DataHandler dataHandler, UIProperties props) {
	double depth = 0.0;
	double time = 0.0;
	if (varChangeListeners == null)
	    return;

	// Depth-order events carry time and depth 0.0, plus the caller's object.
	DataChangeEvent changeEvent = new DataChangeEvent(this, varName, time, depth, dataHandler, props, object);
	Vector<EventListener> current = new Vector<EventListener>(varChangeListeners);
	for (int i = 0; i < current.size(); i++) {
	    EventListener l = current.get(i);
	    if (l instanceof VariableChangeListener) {
		VariableChangeListener listener = (VariableChangeListener) l;
		depthOrderChanged(listener, changeEvent);
	    }
	}
    }

    /**
     * Reacts to the addition of a variable.
     *
     * @param listener
     *            A listener interested in this variable
     * @param changeEvent
     *            <code>DataChangeEvent</code> encapsulating this change
     */
    abstract public void variableAdded(VariableChangeListener listener, 
	    DataChangeEvent changeEvent);

    /**
     * Reacts to the removal of a variable.
     *
     * @param listener
     *            A listener interested in the removal of this variable
     * @param changeEvent
     *            <code>DataChangeEvent</code> encapsulating this change
     */
    abstract public void variableRemoved(VariableChangeListener listener, 
	    DataChangeEvent changeEvent);

    /**
     * Reacts to a state change of a variable.
     *
     * @param listener
     *            A listener interested in state changes to this variable
     * @param changeEvent
     *            <code>DataChangeEvent</code> encapsulating this change
     */
    abstract public void variableEdited(VariableChangeListener listener, 
	    DataChangeEvent changeEvent);

    /**
     * Reacts to a variable being selected.
     *
     * @param listener
     *            A listener interested in the selection of this variable
     * @param changeEvent
     *            <code>DataChangeEvent</code> encapsulating this change
     */
    abstract public void variableSelected(VariableChangeListener listener, 
	    DataChangeEvent changeEvent);
    
    /**
     * Reacts to a change in the depth order
     *
     * @param listener
     *            A listener interested in this variable
     * @param changeEvent
     *            <code>DataChangeEvent</code> encapsulating this change
     */
    abstract public void depthOrderChanged(VariableChangeListener listener, 
	    DataChangeEvent changeEvent);

    /**
     * Reacts to the addition of a dataset.
     *
     * @param listener
     *            A listener interested in this dataset
     * @param changeEvent
     *            <code>DataChangeEvent</code> encapsulating this change
     */
    abstract public void datasetAdded(DatasetChangeListener listener, 
	    DataChangeEvent changeEvent);

    /**
     * Reacts to the removal of a dataset.
     *
     * @param listener
     *            A listener interested in the removal of this dataset
     * @param changeEvent
     *            <code>DataChangeEvent</code> encapsulating this change
     */
    abstract public void datasetRemoved(DatasetChangeListener listener, 
	    DataChangeEvent changeEvent);
}
