/*
 * An empty panel type that adds nothing to JLoggablePanel.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.ui.JLoggablePanel;

public class JDataPanelContainer
	extends JLoggablePanel {
	
}
