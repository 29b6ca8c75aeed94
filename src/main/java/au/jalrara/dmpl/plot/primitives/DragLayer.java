/*
 * A layer that paints itself onto a given Graphics context.
 */
package au.jalrara.dmpl.plot.primitives;

import java.awt.Graphics;

public interface DragLayer {


	public void paint(Graphics g);
}
