package au.jalrara.app.ui.swing.wizard;

import java.util.Map;

import javax.swing.JComponent;

/**
 * A wizard as seen by a displayer and by observers. It wraps the WizardImplementation that holds
 * the steps, their panels and the navigation state; a displayer only ever talks to this class.
 * Made by WizardPanelProvider.createWizard and WizardBranchController.createWizard.
 */
public final class Wizard {

    private final WizardImplementation impl;

    private WizardController controller;

    Wizard(WizardImplementation impl) {
        this.impl = impl;
    }

    WizardImplementation getImpl() {
        return impl;
    }

    /**
     * The names of all steps known now; a branching wizard adds the steps of its branch once the
     * branch is known.
     */
    public String[] getAllSteps() {
        return impl.getAllSteps();
    }

    public String getStepDescription(String step) {
        return impl.getStepDescription(step);
    }

    public String getLongDescription(String step) {
        return impl.getLongDescription(step);
    }

    public String getCurrentStep() {
        return impl.getCurrentStep();
    }

    /**
     * The step that Next leads to, or null when there is none.
     */
    public String getNextStep() {
        return impl.getNextStep();
    }

    /**
     * The step that Back leads to, or null on the first step.
     */
    public String getPreviousStep() {
        return impl.getPreviousStep();
    }

    /**
     * The text set by the pages through WizardController.setProblem; while it is set, Next and
     * Finish stay blocked.
     */
    public String getProblem() {
        return impl.getProblem();
    }

    public String getTitle() {
        return impl.getTitle();
    }

    public boolean isBusy() {
        return impl.isBusy();
    }

    /**
     * One of the WizardController.MODE_CAN_... values, as last set for the current step.
     */
    public int getForwardNavigationMode() {
        return impl.getForwardNavigationMode();
    }

    /**
     * Makes the given step the current one and returns its panel: created by the provider on the
     * first visit, recycled on later ones. The settings map is shared by all steps.
     */
    public JComponent navigatingTo(String step, Map settings) {
        return impl.navigatingTo(step, settings);
    }

    /**
     * Hands the settings to the provider of the current step; the result may be a
     * DeferredWizardResult that still has to run.
     */
    public Object finish(Map settings) throws WizardException {
        return impl.finish(settings);
    }

    /**
     * Hands the settings to the provider of the current step; true when the wizard may close.
     */
    public boolean cancel(Map settings) {
        return impl.cancel(settings);
    }

    /**
     * A controller acting on the current step of this wizard, for code outside the pages (the
     * displayer hands it to a description presenter).
     */
    public synchronized WizardController getController() {
        if (controller == null) {
            controller = new WizardController((WizardControllerImplementation)impl);
        }
        return controller;
    }

    public void addWizardObserver(WizardObserver obs) {
        impl.addWizardObserver(obs);
    }

    public void removeWizardObserver(WizardObserver obs) {
        impl.removeWizardObserver(obs);
    }
}
