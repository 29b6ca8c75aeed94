/*
 * Exposes the currently selected variable's name, UIProperties and DataHandler to callers.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.dmpl.data.handlers.DataHandler;

public interface VariablePropertiesProvider {
	
	public UIProperties getSelectedUIProperties();

	public DataHandler getSelectedDataHandler();
	
	// get selected variable
	public String getSelectedVariable();

}
