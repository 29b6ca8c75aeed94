package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.PropertySheetPanel;

/**
 * A panel for a property sheet.
 */

public abstract class TickPropertySheetPanel extends PropertySheetPanel {

  /**
   * True if automatic interval calculation should be used.
   */
  protected boolean autoInterval = false;

  /**
   * Set the auto interval flag
   * 
   * @param ai
   *          auto interval flag
   */
  public void setAutoInterval(boolean ai) {
    // Only records the flag; subclasses override this to enable or disable their step controls.
    autoInterval = ai;
  }

}
