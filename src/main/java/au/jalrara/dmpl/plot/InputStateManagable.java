/*
 * Declares the input lifecycle a plot component must offer: start input with an integer id, then
 * stop, cancel or reset it, and register property change and state listeners to observe it.
 */
package au.jalrara.dmpl.plot;

import au.jalrara.app.util.event.StateListener;

import java.beans.PropertyChangeListener;

public interface InputStateManagable {

  /**
   * Start the input
   */
  public abstract void startInput(int id);

  /**
   * Stop the input
   */
  public abstract void stopInput();

  /**
   * Cancel the input
   */
  public abstract void cancelInput();

  /**
   * Reset the input
   */
  public abstract void resetInputMode();

  public void addPropertyChangeListener(PropertyChangeListener pcl);

  public void removePropertyChangeListener(PropertyChangeListener pcl);

  public void addStateListener(StateListener sl);

  public void removeStateListener(StateListener sl);

}
