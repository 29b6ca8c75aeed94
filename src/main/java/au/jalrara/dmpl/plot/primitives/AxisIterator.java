package au.jalrara.dmpl.plot.primitives;

import java.util.Iterator;

/**
 * An interface describing an object capable of iterating over a PlotAxis at
 * a resolution defined by that axis. 
 *
 */
public interface AxisIterator extends Iterator {
	
	/**
	 * Get the next value that this iterator traverses.
	 */
	public double nextValue();
	
	/**
	 * This iterator iterates over extents.   This returns the next
	 * extent that the iterator will return.  A trivial extent has
	 * a lower and upper AxisExtent that are equal.
	 */
	public AxisExtent nextAxisExtent();

	/**
	 * Get the distance along the axis from the start of the axis to
	 * the start of the next AxisExtent the iterator will generate
	 * 
	 * @return	The distance along in screen units.
	 */
	public float getDistanceAlong();
	
	/**
	 * Get the length of the current AxisExtent describing the axis
	 * extent the iterator is currently at. [From getDistanceAlong()
	 * to getDistanceAlong() + getAxisExtentLength()].
	 * 
	 * @return	The axis extent length
	 */
	public float getAxisExtentLength();
} //	end	interface AxisIterator
