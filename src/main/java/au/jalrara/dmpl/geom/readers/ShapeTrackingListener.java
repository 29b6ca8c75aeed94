package au.jalrara.dmpl.geom.readers;

import java.awt.Point;
import java.util.Collection;

/**
 * Implementers must implement this for mouse tracking events for shape entries.
 */
public interface ShapeTrackingListener {
	
	/**
	 * Callback for when a shape is entered.
	 * @param entries The shapes entered.
	 */
	void shapeEnter(Collection<ShapeEntry> entries, Point point);
	
	/**
	 * Callback for when a shape is exited.
	 * @param entries The shapes exited
	 */
	void shapeExit(Collection<ShapeEntry> entries, Point point);
}
