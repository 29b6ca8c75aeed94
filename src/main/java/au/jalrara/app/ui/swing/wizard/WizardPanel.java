package au.jalrara.app.ui.swing.wizard;

import java.util.Map;

/**
 * This is available for the contents of wizard panels so they can 
 * decide whether navigation should be allowed or stopped
 *
 */
public interface WizardPanel {
    /**
     * Can you go forward?
     * @return the result telling whether you can
     *
     * If you can't we show a reason
     */
    public WizardPanelNavResult allowNext(String step, Map settings, Wizard wizard);
    /**
     * Can you go back?
     * @return the result telling whether you can
     *
     * this could do validation - i.e. we have the user given information
     * on each step, which can be validated.
     * If you can't we show a reason
     */
    public WizardPanelNavResult allowBack(String step, Map settings, Wizard wizard);
    /**
     * Can you get to the end?
     * @return the result telling whether you can
     *
     * this could do validation - i.e. we have the user given information
     * on each step, which can be validated.
     * If you can't we show a reason
     */
    public WizardPanelNavResult allowFinish(String step, Map settings, Wizard wizard);
}
