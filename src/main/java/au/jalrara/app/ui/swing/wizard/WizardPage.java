package au.jalrara.app.ui.swing.wizard;

import java.util.Map;

import javax.swing.JPanel;

/**
 * A page that is its own panel, for wizards built from an array of pages
 * (WizardBranchController(WizardPage[])). Its step id and description name it in the steps list.
 */
public class WizardPage extends JPanel {

    private final String stepId;
    private final String stepDescription;

    public WizardPage(String stepId, String stepDescription) {
        this.stepId = stepId;
        this.stepDescription = stepDescription;
    }

    String getStepId() {
        return stepId;
    }

    String getStepDescription() {
        return stepDescription;
    }

    /**
     * Computes the result of a wizard when Finish is pressed, or handles its cancellation.
     */
    public interface WizardResultProducer {
        /**
         * The wizard's result, possibly a DeferredWizardResult still to be run.
         */
        public Object finish(Map wizardData) throws WizardException;

        /**
         * Returns true when the wizard may close.
         */
        public boolean cancel(Map settings);
    }
}
