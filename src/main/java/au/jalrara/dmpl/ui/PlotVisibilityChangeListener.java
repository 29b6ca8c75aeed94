package au.jalrara.dmpl.ui;

import javax.swing.event.ChangeListener;

/**
 * A change listener extended to better support plot visibility changes
 * 
 */
public interface PlotVisibilityChangeListener extends ChangeListener
{
  /**
   * Receives the UI properties of the plot whose visibility changed.
   */
  public void plotVisibilityChanged(UIProperties props);
}
