package au.jalrara.app.event;

import java.beans.PropertyChangeEvent;

/**
 * A change of its source as a whole, sent to veto listeners before the change is kept. It names
 * no property and carries no old or new value; listeners read the state from the source.
 */
public class VetoableEvent extends PropertyChangeEvent {

  private static final long serialVersionUID = 1L;

  public VetoableEvent(Object source) {
    super(source, null, null, null);
  }
}
