package au.jalrara.dmpl.ui;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

/**
 * The display properties of a data layer. Setters fire their changes through changeSupport;
 * the models held in listeners are linked models that a change is pushed on to.
 */
public abstract class PropertyModel implements Cloneable {

	protected PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	protected Vector<PropertyModel> listeners = new Vector<PropertyModel>();

	public PropertyChangeSupport getChangeSupport() {
		return changeSupport;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Takes the settings of the given property panel.
	 */
	public abstract void update(PropertyUpdateListener propPanel);

	public abstract Object clone();

	/**
	 * Takes the settings of the given model.
	 */
	public abstract void copy(PropertyModel propertyModel);
}
