package au.jalrara.app.ui.swing.wizard;

import java.util.Map;

import javax.swing.JComponent;

/**
 * Public interface for the Wizard Information
 * 
 *
 */
interface WizardImplementation {
    /**
     * The Next button on its own can be enabled for the forward navigation mode. 
     */
    static final int MODE_CAN_CONTINUE = 1;
    /**
     * The Finish button on its own can be enabled for the forward navigation mode. 
     */
    static final int MODE_CAN_FINISH = 2;
    /**
     * Both the Next and Finished buttons can be enabled for the forward navigation mode independently and singly, 
     * equivalent to doing {@link #MODE_CAN_CONTINUE} | {@link #MODE_CAN_FINISH}.
     */
    static final int MODE_CAN_CONTINUE_OR_FINISH = MODE_CAN_CONTINUE | MODE_CAN_FINISH;
    
    /**
     * Marker step name meaning no particular step, used by WizardException when none is given, so
     * no real step should share this name. The MODE_ values above are repeated in WizardController
     * and must stay equal, because the controller passes its int through unchanged.
     */
    static final String UNDETERMINED_STEP = "_#UndeterminedStep";

    /**
     * Returns the JComponent of the Wizard Step navigated to.
     * @param step    The name of the step to navigate to
     * @param settings  The set of settings (named values) to set to the wizard steps
     *          Each wizard screen is expected to retrieve their valued from this collection
     * @return The JComponent to show as the hosted wizard step, or null if
     *  there is no component for that step
     */
    JComponent navigatingTo (String step, Map settings);

    /**
     * Returns the name of the step focused on
     */
    String getCurrentStep ();

    /**
     * Returns the name of the step after the one focused on
     */
    String getNextStep ();

    /**
     * Returns the name of the step before the one focused on
     */
    String getPreviousStep ();

    /**
     * Get the problem that needs to be communicated to the user
     */
    String getProblem();

    /**
     * Returns the names of all of the steps in the wizard
     */
    String[] getAllSteps();

    /**
     * Returns the description for the given WizardStep to display in the Navigation panel.
     */
    String getStepDescription(String step);

    /**
     * Returns the longer description (if you need it) for this step to display over the whole wizard when this step is active
     */
    String getLongDescription(String step);

    /**
     * Adds a Wizard Observer.  Wizard Observers are notified of changes to the wizard.
     */
    void addWizardObserver(WizardObserver obs);

    /**
     * Removes a Wizard Observer.  Wizard Observers are notified of changes to the wizard.
     */
    void removeWizardObserver(WizardObserver obs);

    /**
     * Attempts to finish the wizard.  The action is dependent on the Wizard Step implementation
     * @return The resulting object to pass on
     */
    Object finish(Map properties) throws WizardException;
    
    
    /**
     * Title text for the wizard as a whole, as opposed to a single step's description.
     */
    String getTitle();

    /**
     * test whether the wizard is busy
     * @return  the busy state of the wizard.
     */
    boolean isBusy();
    
    /**
     * Returns the current forward navigation mode, one of the MODE_CAN_... values
     */
    int getForwardNavigationMode();

    /**
     * Receives the current settings so cancelling can act on the values entered so far.
     */
    boolean cancel(Map props);
}
