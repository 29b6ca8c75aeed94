package au.jalrara.dmpl.ui;

import au.jalrara.app.Loggable;

import java.beans.PropertyVetoException;
import java.util.Vector;

/**
 *  <b>VariableChangeListenerDistributor</b> is a distributor for
 * <code>VariableChangeEvents</code> to a collection 
 * of VariableChangeListeners.
 *   
 */
public class VariableChangeListenerDistributor extends Loggable implements
		VariableChangeListener {

	/**
	 *  Collection of change listeners 
	 */
	Vector<VariableChangeListener> listeners = new Vector<VariableChangeListener>();


	/**
	 * @param event
	 */
	public void datasetSelected(DataChangeEvent event) {
		// The event's source listener is skipped (compared by identity), so whoever raised the
		// change is not notified of it. The loop walks a copy of the Vector taken before dispatch,
		// so listeners added or removed during dispatch do not change who receives this event.
		VariableChangeListener l;
		Vector<VariableChangeListener> current = new Vector<VariableChangeListener>(listeners);
		for (int i = 0; i < current.size(); i++) {
			l = current.elementAt(i);
			if (l != event.getSource()) {
				l.datasetSelected(event);
			}
		}
	}
	
	
	/**
	 * @param event
	 */
	public void depthOrderChanged(DataChangeEvent event) {
		VariableChangeListener l;
		Vector<VariableChangeListener> current = new Vector<VariableChangeListener>(listeners);
		for (int i = 0; i < current.size(); i++) {
			l = current.elementAt(i);
			if (l != event.getSource()) {
				l.depthOrderChanged(event);
			}
		}
	}

 

	/**
	 * @param event
	 */
	public void variableAdded(DataChangeEvent event) throws PropertyVetoException {

		// If a listener throws PropertyVetoException, the listeners after it are not notified.
		VariableChangeListener l;
		Vector<VariableChangeListener> current = new Vector<VariableChangeListener>(listeners);
		for (int i = 0; i < current.size(); i++) {
			l = current.elementAt(i);
			if (l != event.getSource()) {
				l.variableAdded(event);
			}
		}
	}

	/**
	 * @param event
	 */
	public void variableEdited(DataChangeEvent event) {
		VariableChangeListener l;
		Vector<VariableChangeListener> current = new Vector<VariableChangeListener>(listeners);
		for (int i = 0; i < current.size(); i++) {
			l = current.elementAt(i);
			if (l != event.getSource()) {
				l.variableEdited(event);
			}
		}

	}

	/**
	 * @param event
	 */
	public void variableRemoved(DataChangeEvent event) {
		VariableChangeListener l;
		Vector<VariableChangeListener> current = new Vector<VariableChangeListener>(listeners);
		for (int i = 0; i < current.size(); i++) {
			l = current.elementAt(i);
			if (l != event.getSource()) {
				l.variableRemoved(event);
			}
		}
	}

	/**
	 * @param event
	 */
	public void variableSelected(DataChangeEvent event) {
		VariableChangeListener l;
		Vector<VariableChangeListener> current = new Vector<VariableChangeListener>(listeners);
		for (int i = 0; i < current.size(); i++) {
			l = current.elementAt(i);
			if (l != event.getSource()) {
				l.variableSelected(event);
			}
		}
	}
	

	/**
	 * Add a VariableChangeListener to the collection that 
	 * which to receive event notifications
	 * @param l
	 */
	public void addVariableChangeListener(VariableChangeListener l) {
		// Duplicates are allowed, so a listener added twice receives each event twice.
		listeners.add(l);
	}
	
	/**
	 * Remove a VariableChangeListener from the collection
	 * @param l
	 */
	public void removeVariableChangeListener(VariableChangeListener l) {
		// Vector.remove(Object) removes only the first occurrence.
		listeners.remove(l);
	}
}
