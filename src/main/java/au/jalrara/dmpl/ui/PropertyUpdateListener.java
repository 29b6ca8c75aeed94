package au.jalrara.dmpl.ui;

import java.beans.PropertyChangeEvent;

/**
 * An interface for communicating property or state updates
 * 
 */
public interface PropertyUpdateListener
{
  /**
   * Receives a property or state update as a PropertyChangeEvent.
   */
  void update(PropertyChangeEvent evt);
}
