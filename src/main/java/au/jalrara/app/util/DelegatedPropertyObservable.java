package au.jalrara.app.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * DelegatedPropertyObservable is a DelegatedActionObservable that listens for
 * property changes and keeps the new value of the named property as its data.
 * When no property name is given, the new value of any changed property is
 * kept.
 */
public class DelegatedPropertyObservable extends DelegatedActionObservable
        implements PropertyChangeListener {

    private String propertyCommand = null;

    /**
     * Creates the observable.
     *
     * @param exec the name of the exec property
     * @param abort the name of the delegate abort property
     * @param propertyName the name of the property to use as a command
     */
    public DelegatedPropertyObservable(String exec, String abort,
            String propertyName) {
        super(exec, abort);
        propertyCommand = propertyName;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // With a property name that passes valid(), only events with exactly that name replace
        // data; otherwise every event's new value does, so the latest event wins.
        if (valid(propertyCommand)) {
            if (propertyCommand.equals(evt.getPropertyName())) {
                data = evt.getNewValue();
            }
        } else {
            data = evt.getNewValue();
        }
    }
}
