/*
 * Carries a message meant for the user plus the name of the wizard step to return to; the
 * exception's own message is always the fixed text "wizardException", and without a step
 * WizardImplementation.UNDETERMINED_STEP is used.
 */
package au.jalrara.app.ui.swing.wizard;

/**
 * Exception thrown by wizard actions.
 * 
 */


public final class WizardException extends Exception {

    private final String localizedMessage;
    private final String step;
    
    public WizardException(String localizedMessage, String stepToReturnTo) {
        super("wizardException");
        this.localizedMessage = localizedMessage;
        this.step = stepToReturnTo;
    }
    
    public WizardException(String localizedMessage) {
        this(localizedMessage, WizardImplementation.UNDETERMINED_STEP);
    }
    
    
    /**
     * Returns the caller's text instead of the fixed super message.
     */
    @Override
    public String getLocalizedMessage() {
        return localizedMessage;
    }
    
    
    public String getStepToReturnTo() {
        return step;
    }
}
