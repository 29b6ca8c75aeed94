/*
 * Listener contract for data property change events, extending ChangeListener.
 */
package au.jalrara.dmpl.ui;

import javax.swing.event.ChangeListener;

public interface DataPropertyChangeListener extends ChangeListener {
	public void propertyChanged(DataChangeEvent e);
}
