/*
 * An abstract property sheet that is itself a PropertyChangeListener and passes change events on
 * to its own list of registered listeners. Listeners are kept in a Vector that is created only
 * when the first one is added, so a sheet with none registered holds no list. notifyListeners
 * forwards an event to each listener in registration order, and only while the inherited active
 * flag is set.
 */
package au.jalrara.app.ui;

import au.jalrara.app.util.containers.ParameterSet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * A propertysheet that notifies registered listeners if any change was made. 
 * 
 */
public abstract class ListeningPropertySheet extends PropertySheet
		implements PropertyChangeListener {
	private Vector listeners = null;
	protected ParameterSet psOrig = null;

	protected ListeningPropertySheet(String title) {
		super(title);
	}

	/**
	 * Empty, so applying settings does nothing unless a subclass overrides it.
	 */
	@Override
	public void applySettings() throws PropertyException {
	}

	// //////////////////////////////////////////////
	// Message notification
	// //////////////////////////////////////////////

	protected void notifyListeners(PropertyChangeEvent event) {
		if (!active)
			return;
		int l = getCountListeners();
		
		if (l > 0) {
			for (int i = 0; i < l; i++)
				getListenerAt(i).propertyChange(event);
		}
	}

	// //////////////////////////////////////////////
	// Listener services
	// //////////////////////////////////////////////
	
	
	public void addListener(PropertyChangeListener pcl) {
		// Null is ignored, and a listener already in the list is not added a second time.
		if (pcl == null)
			return;
		if (listeners == null)
			listeners = new Vector();
		if (!listeners.contains(pcl))
			listeners.add(pcl);
	}

	public void removeListener(PropertyChangeListener pcl) {
		if (pcl == null)
			return;
		if (listeners != null)
			listeners.remove(pcl);
	}

	protected PropertyChangeListener getListenerAt(int i) {
		if (listeners == null)
			return null;

		// i must lie between 0 and the listener count minus one, or the Vector throws.
		return (PropertyChangeListener) listeners.elementAt(i);
	}

	protected int getCountListeners() {
		if (listeners == null)
			return 0;

		return listeners.size();
	}
}
