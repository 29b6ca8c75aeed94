package au.jalrara.app.ui.swing.wizard;

/**
 * WizardController object
 * 
 * Public interface for controlling the Wizard framework
 *
 */
public final class WizardController {
    /**
     * The Next button on its own can be enabled for the forward navigation mode. 
     */
    public static final int MODE_CAN_CONTINUE = 1;
    /**
     * The Finish button on its own can be enabled for the forward navigation mode. 
     */
    public static final int MODE_CAN_FINISH = 2;
    /**
     * Both the Next and Finished buttons can be enabled for the forward navigation mode independently and singly, 
     * equivalent to doing {@link #MODE_CAN_CONTINUE} | {@link #MODE_CAN_FINISH}.
     */
    public static final int MODE_CAN_CONTINUE_OR_FINISH = MODE_CAN_CONTINUE | MODE_CAN_FINISH;
    
    
    /**
     * Every call is passed straight to this implementation; the controller holds no state of its
     * own.
     */
    private final WizardControllerImplementation impl;
    
    
    /**
     * Package-private, so only the wizard framework can bind a controller to an implementation.
     */
    WizardController(WizardControllerImplementation impl) {
        this.impl = impl;
    }
    
    /**
     * Sets the given problem to be displayed in the wizard.   This text will 
     * show up immediately.
     *
     * This method must be called from the EDT
     * @param value a String to display
     */
    public void setProblem (String value) {
        impl.setProblem(value);
    }

    /**
     * Set Forward navigation mode.  This controls the enablement of the Next and Finish buttons.
     * Normally at least one of the MODE_CAN... values should be used.
     * At least one navigation button should be enabled so the user is not stranded with no
     * navigation option.
     *
     * The possible non-zero values are
     * MODE_CAN_CONTINUE, MODE_CAN_FINISH and MODE_CAN_CONTINUE_OR_FINISH.
     * This method must be called from the EDT
     * @param navigationMode  is one of the MODE_... values
     */
    public void setForwardNavigationMode (int navigationMode) {
        // The int goes through unchanged, so it must use the same bits as WizardImplementation's
        // MODE_ values: 1 Next, 2 Finish, 3 both.
        impl.setForwardNavigationMode(navigationMode);
    }
    
    
    /**
     * Set the busy state of the wizard
     * 
     * @param busy true if busy, false otherwise.
     */
    public void setBusy(boolean busy) {
        // Passed straight through; the effect of busy depends on the implementation.
        impl.setBusy(busy);
    }
    
    
    /**
     * Lets framework classes reach the implementation behind a controller.
     */
    WizardControllerImplementation getImpl() {
        return impl;
    }
}
