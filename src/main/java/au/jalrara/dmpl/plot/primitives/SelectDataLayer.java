package au.jalrara.dmpl.plot.primitives;

import java.awt.Graphics;

/**
 * A DragLayer for data selection that paints nothing
 *
 */
public class SelectDataLayer implements DragLayer {

	/**
	 * Paints nothing, so this drag layer leaves no visible trace.
	 */
	@Override
	public void paint(Graphics g) {
	}
}
