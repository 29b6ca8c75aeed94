/*
 * Panel that listens for property changes and leaves restoring and applying settings, which may
 * throw PropertyException, to subclasses.
 */
package au.jalrara.app.ui;

import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

public abstract class PropertySheetPanel extends JPanel implements  PropertyChangeListener{
	
	public abstract void restoreSettings();
	
	public abstract void applySettings() throws PropertyException;
}
