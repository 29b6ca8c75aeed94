package au.jalrara.app.event;

import java.beans.VetoableChangeListener;

/**
 * A source of vetoable changes: its registered listeners may reject a change.
 */
public interface VetoHandler {

  public void addVetoListener(VetoableChangeListener l);

  public void removeVetoListener(VetoableChangeListener l);
}
