package au.jalrara.dmpl.plot.primitives;

import java.util.NoSuchElementException;

/**
 * StandardAxisIterator is used for automatic iteration of Axis divisions
 */
public class StandardAxisIterator implements AxisIterator {

	private AxisExtent extent;
	private AxisExtent full;
	private float extentLength;
	private double step;
	protected double value;
	protected boolean extend;
	/** count of total items */
	protected int count = 0;
	protected boolean next = true;
	protected boolean inverted;
	protected TransformFunction function = TransformFunction.NO_TRANSFORM;

	/**
	 * Construct a new StandardAxisIterator
	 * 
	 * @param e
	 *            extent AxisExtent used to calculate distance along
	 * @param step
	 *            step step
	 * @param extend
	 *            extend function
	 * @param inverted
	 *            inverted
	 * @param function
	 *            A TransformFunction to apply to axis values as they are indexed forward and reverse
	 */
	public StandardAxisIterator(AxisExtent e, double step, boolean extend, boolean inverted, TransformFunction function) {
		extent = new AxisExtent(e);
		this.step = step;
		this.inverted = inverted;
		this.function = function ;

		// With extend, full snaps outward to multiples of step plus one extra step: lower 3, upper
		// 17, step 5 gives 0 to 25.
		full = new AxisExtent(extent);
		if (extend) {
			full.setLower(Math.floor(extent.getLower() / step) * step);
			full.setUpper((Math.ceil(extent.getUpper() / step) + 1) * step);
		}
		// nextValue recomputes from count, so this start value only matters to getDistanceAlong
		// and nextAxisExtent before the first nextValue call.
		value = full.getLower() - step;
		extentLength = 0.0f;
	}

	/**
	 * Construct a new StandardAxisIterator
	 * 
	 * @param e
	 *            extent AxisExtent used to calculate distance along
	 * @param step
	 *            step step
	 * @param extend
	 *            extend function
	 * @param inverted
	 *            inverted
	 */
	public StandardAxisIterator(AxisExtent e, double step, boolean extend,
			boolean inverted) {
		this(e, step, extend, inverted, TransformFunction.NO_TRANSFORM);
	}

	/**
	 * @param tf the function to set
	 */
	public void setTransformFunction(TransformFunction tf) {
		function = tf;
	}
	
	/**
	 * @see au.jalrara.dmpl.plot.primitives.AxisIterator#hasNext()
	 */
	public boolean hasNext() {
		return next;
	}

	/**
	 * @see au.jalrara.dmpl.plot.primitives.AxisIterator#next()
	 */
	public Object next() {
		return new Double(nextValue());
	}

	/**
	 * @see au.jalrara.dmpl.plot.primitives.AxisIterator#remove()
	 */
	public void remove() {
	}

	/**
	 * @see au.jalrara.dmpl.plot.primitives.AxisIterator#nextValue()
	 */
	public double nextValue() {
		if (!next) {
			throw new NoSuchElementException();
		}

		// Determine next calculation
		value = full.getLower() + (count++) * step;
		// hasNext turns false once one more step would pass full's upper bound; 0 to 25 in steps
		// of 5 yields 0, 5, 10, 15, 20, 25.
		next = !((value + this.step) > full.getUpper());
		
		// inverse transform the value for use i.e. get result in original raw
		// series scale
		return function.inverse(value); 
	}

	/**
	 * @see au.jalrara.dmpl.plot.primitives.AxisIterator#getDistanceAlong()
	 */
	public synchronized float getDistanceAlong() {
		// Measured against the unextended extent, so values in the extended margin fall below 0 or
		// above 1. Inverted axes flip this so 0 is at the upper end.
		float l = (float) ((value - extent.getLower()) / extent.getRange());
		return (inverted) ? (1.0f - l) : l;
	}

	/**
	 * @see au.jalrara.dmpl.plot.primitives.AxisIterator#nextAxisExtent()
	 */
	public AxisExtent nextAxisExtent() {

		// Set values
		value = full.getLower() + (count - 1) * step;
		double ovalue = function.inverse(value);
		float odist = getDistanceAlong();
		double nvalue = nextValue();

		// Fraction of the axis covered by this extent; it is negative on an inverted axis.
		extentLength = getDistanceAlong() - odist;
		return new AxisExtent(ovalue, nvalue);
	}

	/**
	 * Length of axis extent
	 */
	public float getAxisExtentLength() {
		return extentLength;
	}

}
