package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.math.MoreMath;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.NoSuchElementException;

/**
 * A log axis view.
 */
public class LogAxisView extends StandardAxisView implements VetoableChangeListener {
	
	/**
	 * Default constructor, only for Bean support.
	 */
	public LogAxisView() {}
	
	/**
	 * Construct a log axis view.
	 * @param pp The plot panel.
	 * @param plotAxis The plot axis.
	 * @param orient The orientation of the axis.
	 * @param just The location of this axis in the containing plot panel.
	 */
	public LogAxisView(PlotPanel pp, PlotAxis plotAxis, int orient, int just) {
		super(pp, plotAxis,orient, just);
	}
	
	/**
	 * Construct a log axis view with custom renderer.
	 * @param pp The plot panel.
	 * @param plotAxis The plot axis.
	 * @param renderer The renderer for this axis.
	 * @param just The location of this axis in the containing plot panel.
	 */
	public LogAxisView(PlotPanel pp, PlotAxis plotAxis,
			StandardAxisViewRenderer renderer, int just) {
		super(pp, plotAxis, renderer, just);
	}
	
	/**
	 * Set the plot axis model for this axis view.
	 * @param plotAxis The underlying plot axis.
	 */
	public synchronized void setPlotAxis(PlotAxis plotAxis) {
		// Detaches from the old axis before it is replaced, so the old axis stops sending this
		// view its extent changes for vetoing.
		if(axis != null)
			axis.removeVetoableChangeListener(this);
		super.setPlotAxis(plotAxis);
		if(plotAxis != null) {
			plotAxis.addVetoableChangeListener(this);
			plotAxis.setAutoScaleMargin(1);
		}
	}
	
	/**
	 * Get an axis iterator for the log axis.
	 * @return Axis iterator, or null if no major steps were computed.
	 */
	public AxisIterator getMajorAxisIterator() {
		// An axis length of 1 makes getDistanceAlong return a fraction of the axis.
		AxisExtent e = getAxisExtent();
		if(useMajorStep)
			return new LogAxisIterator(e,1,majorStep);
		else if(majorBins > 0)
			return new LogAxisIterator(e,1,majorBins);
		return null;
	}
	
	/**
	 * Get the axis iterator for this log axis. 
	 * @param e The axis extent over which to generate bins.
	 * @return An axis iterator.
	 */
	public AxisIterator getMinorAxisIterator(AxisExtent e) {
		if(minorBins > 0)
			return new LogAxisIterator(e,1,minorBins);
		return null;
	}
	
	/**
	 * Implementation-specific method to compute the step size between
	 * major axis labels. The step is computed to ensure labels are not
	 * spaced closer than the overall maximum width of major labels.
	 * @param length Length of axis (excluding pad space) in pixels.
	 */
	protected void computeMajorStep(float length) {
		// Range in decades. For 1 to 1000 the logs differ by 3.
		double range = MoreMath.getCeiling(MoreMath.log10(
				getAxisExtent().getUpper()) 
				- MoreMath.log10(getAxisExtent().getLower()));
		double step = 0;
		float minSep = getMaximumMajorLabelLength() 
				+ 2*majorLabelSeparationGap;
		int numIntervals = (int)(length/minSep);
		if(numIntervals > 0) {
			// Start from the whole range and divide the step by 10 while ticks would sit more than
			// 2*minSep pixels apart. With length 300, range 3 and minSep 50: a step of 3 gives 300
			// pixels, so the step becomes 0.3, giving 30. If no label fits, the step stays 0.
			step = range;
			while(length/(range/step) > 2*minSep) step  /= 10.0;
		}
		majorStep = step;
	}
	
	/**
	 * Implementation specific method to compute the number of bins
	 * for minor labels.
	 * @param length The length of the axis (excluding pad space) in pixels.
	 */
	protected void computeMinorBins(float length) {
		// Always ten minor bins, whatever the length.
		minorBins = 10;
	}
	
	/**
	 * Verify that proposed changes to axis extent preserve positive range.
	 * @param evt Proposed change event.
	 */
	public void vetoableChange(PropertyChangeEvent evt)
	throws PropertyVetoException {
		Object o = evt.getNewValue();
		if(o instanceof AxisExtent) {
			AxisExtent rev = (AxisExtent)o;
			// Log scaling needs both bounds above zero. New values that are not AxisExtent are
			// never vetoed.
			if(rev.getLower() <= 0 || rev.getUpper() <= 0)
				throw new PropertyVetoException(
						"Log axis must have positive non-zero range.",evt);
		}
	}
	
	/**
	 * An iterator over a log axis. Each iteration step is a logarithmic
	 * step. Start and end values may be fractional (though they must be
	 * positive) and are rounded to powers of ten.
	 */
	public class LogAxisIterator implements AxisIterator {
		private AxisExtent logExtent;
		private AxisExtent full;
		private float length = 0;
		private float extentLength = 0;
		private double step;
		
		/*
		 * The base 10 logarithm of the current value.
		 */
		protected double logValue;
		
		/*
		 * The current value.
		 */
		protected double value;
		
		/*
		 * Do we use bins (alternative is step size).
		 */
		protected boolean usingBins = false;
		
		/**
		 * Has a value been returned and are more values available?
		 */
		protected boolean next = false;
		
		/**
		 * The step is in decades. Starting one step below log10(lower) makes the first nextValue
		 * return lower itself.
		 */
		public LogAxisIterator(AxisExtent e, float axisLength, double stepSize) {
			double lower = e.getLower();
			double upper = e.getUpper();
			double lower10 = MoreMath.log10(lower);
			double upper10 = MoreMath.log10(upper);
			// With a non-positive lower bound, next stays false and the iterator yields nothing.
			if(lower > 0) {
				length = axisLength;
				logExtent = new AxisExtent(lower10,upper10);
				step = stepSize;
				full = new AxisExtent(MoreMath.getFloor(lower10),
						MoreMath.getCeiling(upper10));
				logValue = lower10 - step;
				value = Math.pow(10,logValue);
				next = true;
			}
		}
		
		/**
		 * The step is linear, upper/binCount. For lower 1, upper 10 and 10 bins, the step is 1 and
		 * the values run 1, 2 and so on up to 9, stopping at log10(upper - step).
		 */
		public LogAxisIterator(AxisExtent e, float axisLength, int binCount) {
			double lower = e.getLower();
			double upper = e.getUpper();
			double lower10 = MoreMath.log10(lower);
			double upper10 = MoreMath.log10(upper);
			if(lower > 0) {
				length = axisLength;
				step = upper/(binCount);
				logExtent = new AxisExtent(lower10,upper10);
				full = new AxisExtent(lower10,MoreMath.log10(upper - step));
				value = lower - step;
				logValue = MoreMath.log10(value);
				next = true;
				usingBins = true;
			}
		}
		
		public boolean hasNext() { return next; }
		
		public Object next() { return new Double(nextValue()); }
		
		public void remove() {}
		
		public double nextValue() {
			if(!next)
				throw new NoSuchElementException();
			value = computeValue();
			// Decided after the value is computed, so the value that reaches the upper bound is
			// still returned.
			next = !(logValue >= full.getUpper());
			return value;
		}
		
		public float getDistanceAlong() {
			double lower = logExtent.getLower();
			double range = logExtent.getRange();
			// Position of the current value as a share of the log extent, scaled by length.
			return (float)((logValue - lower)/range*length);
		}
		
		public AxisExtent nextAxisExtent() {
			// Advances the iterator. The extent runs from the value before the call to the value
			// after it.
			double ovalue = value;
			float odist = getDistanceAlong();
			double nvalue = nextValue();
			extentLength = getDistanceAlong() - odist;
			return new AxisExtent(ovalue,nvalue);
		}
		
		public float getAxisExtentLength() {
			return extentLength;
		}
		
		public double computeValue() {
			if(usingBins)
				logValue = MoreMath.log10(value+step);
			else logValue += step;
			return Math.pow(10,logValue);
		}
	}
}
