package au.jalrara.app.ui.swing.wizard.api;

import java.util.Map;

/**
 * WizardResultReceiver is an interface required to be implemented
 * IF the wizard is receiving back the result 
 * The result is returned through a "finished" call
 */
public interface WizardResultReceiver {
    public  void finished (Object result);
    /**
     * Receives the settings as they stood when the wizard was cancelled.
     */
    public  void cancelled(Map settings);
}
