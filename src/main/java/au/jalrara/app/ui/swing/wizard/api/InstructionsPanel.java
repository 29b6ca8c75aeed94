package au.jalrara.app.ui.swing.wizard.api;

import java.awt.Container;

/**
 * Supplies the instructions component and is told when the summary page is entered or left.
 */
public interface InstructionsPanel {
    /**
     * Returns the component for this instruction panel
     */
    public  Container getComponent();

    /**
     * Receive notification that the final destination page is about to be loaded
     */
    public  void setInSummaryPage(boolean b);
}
