package au.jalrara.dmpl.ui;

import javax.swing.event.ChangeListener;

/**
 * ChangeListener that is also told of variable, data handler and settings changes as
 * DataChangeEvents.
 */
public interface DataSelectionListener extends ChangeListener {
	
	/**
	 * Indicates that the Variable has changed in the GUI.
	 */
	public void variableChanged(DataChangeEvent e);

	/**
	 * Indicates that the Variable has been removed.
	 */
	public void variableRemoved(DataChangeEvent e);

	/**
	 * Indicates that the DataHandler has been removed.
	 */
	public void unsetDataHandler(DataChangeEvent e);

	/**
	 * Indicates that the settings for a particular variable have changed 
	 */
	public void settingsChanged(DataChangeEvent e);
}
