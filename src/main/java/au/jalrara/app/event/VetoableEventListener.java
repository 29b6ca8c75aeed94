package au.jalrara.app.event;

import java.beans.VetoableChangeListener;

/**
 * Hears vetoable changes, including the VetoableEvents of a VetoHandler.
 */
public interface VetoableEventListener extends VetoableChangeListener {
}
