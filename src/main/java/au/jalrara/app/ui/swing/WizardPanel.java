package au.jalrara.app.ui.swing;

import au.jalrara.app.ui.JLoggablePanel;
import au.jalrara.app.ui.UIConstants;

/** Represents a component panel to be embedded in the wizard.
 */
public abstract class WizardPanel extends JLoggablePanel implements UIConstants {

  /** If true this panel will be skipped when navigating forwards.
   * @return true if should be skipped, false otherwise.
   */
  public boolean shouldSkip() {
    // By default a panel is never skipped.
    return false;
  }


  /** Gets the description for the title
   * @return String description
   */
  public abstract String getDescription();

  /** UIComponent target id, used for setting/getting values for the ui component.
   * @return String component id
   */
  public abstract String getId();

  /** Refresh may be used to reset the panel state, or obtain any necessary replacement data
   * for the panel.
   */
  public void refresh() {

  }
}
