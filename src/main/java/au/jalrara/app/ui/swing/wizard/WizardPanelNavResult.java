package au.jalrara.app.ui.swing.wizard;

/**
 * The answer of a WizardPanel asked whether the user may leave its page: PROCEED lets the move
 * happen, REMAIN_ON_PAGE keeps the page.
 */
public final class WizardPanelNavResult {

    public static final WizardPanelNavResult PROCEED = new WizardPanelNavResult();

    public static final WizardPanelNavResult REMAIN_ON_PAGE = new WizardPanelNavResult();

    private WizardPanelNavResult() {
    }
}
