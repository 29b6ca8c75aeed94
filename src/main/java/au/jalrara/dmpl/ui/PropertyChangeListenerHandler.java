/*
 * Panel base class that keeps a list of event listeners and forwards property changes to them
 * through the subclass. notifyPropertyChanged wraps the changed object, variable, handler and
 * properties into one DataChangeEvent with no time or height, then calls propertyChanged once per
 * listener that is a DataPropertyChangeListener.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.dmpl.data.handlers.DataHandler;

import java.util.EventListener;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Handles property change listeners
 * 
 */
public abstract class PropertyChangeListenerHandler extends JPanel
{
	/**
	 * Vector methods are synchronized; any EventListener type may be added, though only data
	 * property change listeners are notified.
	 */
	protected Vector<EventListener> propChangeListeners = null;
	
	public PropertyChangeListenerHandler()
	{
		propChangeListeners = new Vector<EventListener>();
	}
	
	public void addEventListener(EventListener listener)
	{
		propChangeListeners.add(listener);
	}

	public void removeEventListener(EventListener listener)
	{
		propChangeListeners.remove(listener);
	}
	
	public void notifyPropertyChanged(Object object, String variable, DataHandler dataHandler, UIProperties props)
	{
		if(propChangeListeners == null)
		{
			return;
		}
		
		DataChangeEvent changeEvent = new DataChangeEvent(
			this,
			variable,
			DataChangeEvent.NOTIME,
			DataChangeEvent.NOHEIGHT,
			dataHandler,
			props,
			object
		);
		
		// A listener added twice is notified twice, and removeEventListener removes only its first
		// occurrence.
		for(int i = 0; i < propChangeListeners.size(); i++)
		{
			EventListener l = propChangeListeners.elementAt(i);
			
			if(l instanceof DataPropertyChangeListener)
			{
				DataPropertyChangeListener listener = (DataPropertyChangeListener)l;
				propertyChanged(listener, changeEvent);
			}
		}
	}
	
	/**
	 * Called for each registered data property change listener when a property has changed
	 * @param observer - the observer object
	 * @param changeEvent - the data change definition
	 */
	public abstract void propertyChanged(DataPropertyChangeListener observer, DataChangeEvent changeEvent);
}
