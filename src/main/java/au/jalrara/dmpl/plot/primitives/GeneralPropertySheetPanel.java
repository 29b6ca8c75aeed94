/*
 * Property sheet base holding an auto-scaling flag that subclasses can read.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.PropertySheetPanel;

public abstract class GeneralPropertySheetPanel extends PropertySheetPanel {

	protected boolean autoScaling = false;

	public void setAutoScaling(boolean as) {
		autoScaling = as;
	}
}
