package au.jalrara.app.ui.swing.wizard;

/**
 * Back end for WizardController, which forwards each public method here one to one. A signature
 * change here must be matched there.
 */
interface WizardControllerImplementation {

    /**
     * Sets the given problem to be displayed in the wizard.   This text will 
     * show up immediately.
     *
     * This method must be called from the EDT
     * @param value a String to display
     */
    void setProblem (String value);

    /**
     * Set forward navigation mode.  This controls the enablement of the Next and Finish buttons.
     * Normally at least one of the MODE_CAN... values should be used.
     * At least one navigation button should be enabled so the user is not stranded with no
     * navigation option.
     *
     * The possible non-zero values are
     * MODE_CAN_CONTINUE, MODE_CAN_FINISH and MODE_CAN_CONTINUE_OR_FINISH.
     * This method must be called from the EDT
     * @param navigationMode  is one of the MODE_... values
     */
    void setForwardNavigationMode (int navigationMode);

    /**
     * Set the busy state of the wizard
     * 
     * @param busy true if busy, false otherwise.
     */
    void setBusy(boolean busy);
}
