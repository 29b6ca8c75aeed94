package au.jalrara.app.ui;

/**
 * An interface to be implemented by an UI component
 * that provides an export action
 */
public interface ExportableUI
{

	/**
	 * Returns the action that performs this component's export.
	 */
	public ButtonModelAction exportAction();
}
