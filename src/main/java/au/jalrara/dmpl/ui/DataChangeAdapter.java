/*
 * Gives every DataChangeListener callback, and the inherited stateChanged, an empty body, so a
 * subclass overrides only the events it needs and the rest do nothing.
 */
package au.jalrara.dmpl.ui;

import javax.swing.event.ChangeEvent;

/**
 * @see DataChangeEvent
 */
public class DataChangeAdapter
  implements DataChangeListener {

  public void timeChanged(DataChangeEvent event) {
  }

  public void depthChanged(DataChangeEvent event) {
  }

  public void variableChanged(DataChangeEvent event) {
  }

  public void variableRemoved(DataChangeEvent event) {
  }

  public void setDataHandler(DataChangeEvent event) {
  }

  public void unsetDataHandler(DataChangeEvent event) {
  }

  public void settingsChanged(DataChangeEvent event) {
  }

  public void variableSelected(DataChangeEvent event) {
  }

  /**
   * Required by ChangeListener from javax.swing, which DataChangeListener extends.
   */
  public void stateChanged(ChangeEvent event) {
  }

  public void propertyChanged(DataChangeEvent event) {
  }

}
