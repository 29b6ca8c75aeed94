package au.jalrara.app.user;

import java.beans.VetoableChangeListener;

/**
 * A marker interface which allows for the composit event collection of
 * preference changes.
 * 
 */
public interface UserPreferenceChangeListener extends VetoableChangeListener {
}
