/*
 * A ChangeListener that also takes a no-argument callback for vector component changes.
 */
package au.jalrara.dmpl.plot.event;

import javax.swing.event.ChangeListener;

public interface VectorComponentChangeListener extends ChangeListener {
	public void vectorComponentChanged();
}
