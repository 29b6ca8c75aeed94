package au.jalrara.app.ui.swing.wizard;

public interface WizardObserver {
    /**
     * This is sent when a step enters or exits the wizard
     */
    public void stepsChanged(Wizard wiz);
    
    /**
     * This is sent when a step's navigability changes i.e. forward or successful finish
     */
    public void navigabilityChanged(Wizard wiz);
    
    /**
     * Sent when the selected step changes.
     */
    public void selectionChanged(Wizard w);
}
