package au.jalrara.app.ui;

import au.jalrara.app.Constants;

import java.awt.Component;
import java.util.Collection;

/**
 * Interface for Component Dependency Managers.
 * CDMs give the user ability to link ui components together such
 * that if a key property of on component is set then other components
 * can come on line.
 */
public interface ComponentDependencyManager extends Constants {
  
  /**
   * Each mode is a separate bit, so a polarity flag and a combination flag can be OR-ed into one
   * value for setMode.
   */
  int MODE_POSITIVE = 0x0001;
  int MODE_NEGATIVE = 0x0002;
  
  int MODE_ANY = 0x0040;
  int MODE_ALL = 0x0080;
  int MODE_ALL_EXCLUSIVE = 0x0100;
  
  void setMode(int mode);
  
  void addReceipients(Collection<Component> r);
  void addReceipient(Component c);
  void removeReceipient(Component c);
  
  void addActors(Collection<Component> r);
  void addActor(Component c);
  void removeActor(Component c);
}
