package au.jalrara.dmpl.ui;

import javax.swing.event.ChangeListener;

/**
 * General interface to receive events for variable(s) in time and depth
 *
 */
public interface DataChangeListener
    extends ChangeListener {

  /**
   * Called whenever the time changes.
   *
   * @param event data change event observed.
   */
  public void timeChanged(DataChangeEvent event);

  /**
   * Called whenever the depth changes.
   *
   * @param event data change event observed.
   */
  public void depthChanged(DataChangeEvent event);

  /**
   * Called whenever the variable name changes.
   *
   * @param event data change event observed.
   */
  public void variableChanged(DataChangeEvent event);

  /**
   * Called whenever a variable is removed.
   *
   * @param event data change event observed.
   */
  public void variableRemoved(DataChangeEvent event);

  /**
   * Called whenever the DataHandler is set.
   *
   * @param event data change event observed.
   */
  public void setDataHandler(DataChangeEvent event);

  /**
   * Called whenever the DataHandler is unset.
   *
   * @param event data change event observed.
   */
  public void unsetDataHandler(DataChangeEvent event);

  /**
   * Called whenever the settings change without affecting the variable.
   *
   * @param event data change event observed.
   */
  public void settingsChanged(DataChangeEvent event);

  /**
   * Called whenever a valid variable is selected.
   * @param event data change event observed. getObject may return null.
   */
  public void variableSelected(DataChangeEvent event);

  /**
   * Called whenever a property changed.
   *
   * @param event data change event observed.
   */
  public void propertyChanged(DataChangeEvent event);
}
