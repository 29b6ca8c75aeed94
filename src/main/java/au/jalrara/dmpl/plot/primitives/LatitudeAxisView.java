package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.math.MoreMath;

import java.awt.FontMetrics;
import java.text.DecimalFormat;

/**
 * Geographic latitude axis view.
 * 
 */
public class LatitudeAxisView extends StandardAxisView {
	
	/**
	 * Formats the whole-number parts of labels; "#0" keeps at least one digit, so zero prints as
	 * "0".
	 */
	protected DecimalFormat df = new DecimalFormat();
	
	/*
	 * Label format bit flags: DEGREES, MINUTES, SECONDS,
	 * HUNDTHSEC (fractional seconds).
	 */
	protected int majorLabelFormat = DEGREES;
	protected int minorLabelFormat = MINUTES;
	
	public LatitudeAxisView(PlotPanel pp, PlotAxis plotAxis, int just) {
		super(pp, plotAxis, VERTICAL, just);
		df.setMaximumIntegerDigits( 20 );
		df.setDecimalSeparatorAlwaysShown( true );
		df.applyPattern("#0");
		title = "";
		units = "";
		setToolTipText("Latitude");
	}
	
	/**
	 * Get the axis extent in geographic coordinates.
	 * @return Geographic extent.
	 */
	public synchronized AxisExtent getGeogAxisExtent() {
		return getAxisExtent();
	}
	
	/**
	 * Get the maximum label width for an axis label.
	 * @return The maximum label width in pixels.
	 */
	protected int getMaximumLabelWidth() {
		// Width of the widest label layout, with degrees, minutes, seconds and hundredths all
		// shown.
		return getFontMetrics(getMajorFont()).stringWidth("000°00''00.00");
	}
	
	/**
	 * Compute the step size for major labels.
	 * @param length The length of the axis (minus pad space) in pixels.
	 */
	protected void computeMajorStep(float length) {
		double step = .1;
		AxisExtent e = getGeogAxisExtent();
		double range = e.getRange();
		double scale = 1, nstep;
		// A zero range leaves majorStep and majorLabelFormat unchanged and avoids dividing by the
		// range below.
		if(range == 0)
			return;
		// Each time the range is under one unit, switch to the next finer unit: minutes (x60),
		// seconds (x60), then hundredths of a second (x100). For a range of 0.01 degrees, 0.6
		// minutes is still under one, so scale becomes 3600 and the format is 1|2|4 = 7.
		majorLabelFormat = DEGREES;
		if(range < 1) {
			scale *= 60.0;
			majorLabelFormat |= MINUTES;
			if(range*scale < 1) {
				scale *= 60.0;
				majorLabelFormat |= SECONDS;
				if(range*scale < 1) {
					scale *= 100.0;
					majorLabelFormat |= HUNDTHSEC;
				}
			}
		}
		FontMetrics fm = getFontMetrics(getMajorFont());
		float minSep = fm.stringWidth(getMajorAxisLabel(e.getUpper(), 1))
				+ 2*majorLabelSeparationGap;
		range *= scale;
		// Number of labels of width minSep that fit along the axis; zero falls through to a step
		// of one scaled unit.
		int numIntervals = (int)(length/minSep);
		if(numIntervals > 0) {
			step = MoreMath.getCeiling(range/numIntervals);
			while(range/step > numIntervals) step *= 10.0;
			while(step < scale) step *= 2.0;
			// Halve the step, truncated to a whole number and at least 1, while labels would sit
			// more than twice minSep apart. This keeps the step a whole count of the scaled unit.
			while(step > 1 && step*length/range > 2*minSep) {
				nstep = (int)(step/2.0);
				step = (nstep != 0 ? nstep : 1.0);
			}
		} else step = 1;
		// Convert the step from scaled units back to degrees.
		majorStep = step/scale;
	}
	
	/**
	 * Compute the number of bins for minor labels.
	 * @param length The length of the axis (excluding pad space) in pixels.
	 */
	protected void computeMinorBins(float length) {
		AxisExtent e = getGeogAxisExtent();
		// Pixel length of one major step, into which the minor bins must fit.
		float l = (float)(length*majorStep/e.getRange());
		double range = majorStep;
		double scale = 1;
		float minSep = 2*minorLabelSeparationGap;
		if(minorLabelVisible) {
			FontMetrics fm = getFontMetrics(getMinorFont());
			// Measured with the minorLabelFormat left by the previous call, because the format is
			// only reset below.
			minSep += fm.stringWidth(getMinorAxisLabel(e.getUpper(), scale));
		}
		int numIntervals = 10;
		minorLabelFormat = NONE;
		// Major steps of one degree or less split into 60 minutes, or into 60 seconds when majors
		// show minutes. They are not split at all when majors show seconds. Larger steps split
		// into 10.
		if(range <= 1) {
			numIntervals = 60;
			minorLabelFormat = MINUTES;
			if((majorLabelFormat&MINUTES) != 0) {
				numIntervals = 60;
				minorLabelFormat = SECONDS;
			}
			if((majorLabelFormat&SECONDS) != 0) {
				numIntervals = 0;
				minorLabelFormat = HUNDTHSEC;
			}
		}
		else minorLabelFormat = DEGREES;
		minSep *= 2;
		// Counts divisible by 6 fall back through 30, 12 and 4, each of which divides 60. A count
		// of 10 falls back to 5. A count that ends at 0 means no minor bins.
		if(numIntervals%6 == 0) {
			if(l < minSep*numIntervals) numIntervals = 30;
			if(l < minSep*numIntervals) numIntervals = 12;
			if(l < minSep*numIntervals) numIntervals = 4;
			if(l < minSep*numIntervals) numIntervals = 0;
		}
		else {
			if(l < minSep*numIntervals) numIntervals = 5;
			if(l < minSep*numIntervals) numIntervals = 0;
		}
		minorBins = numIntervals;
	}
	
	/**
	 * Get the minor axis label at given value.
	 * @param value The axis value to be labelled.
	 * @param scale The label scale.
	 */
	protected String getMinorAxisLabel(double value, double scale) {
		// Wraps the value into a 180-degree window around zero with a modulo of 180. For example,
		// 45 stays 45 and 100 becomes -80.
		value = MoreMath.mod(value + 450,180) - 90;
		return getAxisLabel(minorLabelFormat, value, scale);
	}
	
	/**
	 * Get the major axis label at given value.
	 * @param value The axis value to be labelled.
	 * @param scale The label scale.
	 */
	protected String getMajorAxisLabel(double value, double scale) {
		value = (value == 90) ? 90 : MoreMath.mod(value + 450, 180) - 90;
		String label = getAxisLabel(majorLabelFormat, value, scale);
		// The hemisphere goes in the suffix because getAxisLabel drops the sign; zero is labelled
		// N.
		if(value < 0) label += "S";
		else label += "N";
		return label;
	}
	
	private String getAxisLabel(int format, double value, double scale) {
		double deg = Math.abs(value);
		int i_deg = (int)Math.floor(deg);
		double min = ((deg - Math.floor(deg)))*60.0;
		int i_min = (int)Math.floor(min);
		double sec = (min - Math.floor(min))*60.0;
		int i_sec = (int)Math.floor(sec);
		// Rounding the hundredths can reach 100. For example, 59.996 seconds carries into the
		// minutes, so a label never shows 60 seconds or 60 minutes.
		int i_frac = (int)((sec - i_sec)*100.0 + .5);
		if(i_frac >= 100) {
			i_frac = 0;
			if(++i_sec >= 60) {
				i_sec = 0;
				if(++i_min >= 60) {
					i_min = 0;
					i_deg++;
				}
			}
		}
		String label = "";
		if((format&DEGREES) != 0)
			label += df.format(i_deg) + "°";
		if((format&MINUTES) != 0)
			label += df.format(i_min) + "'";
		if((format&SECONDS) != 0) {
			label += df.format(i_sec);
			// When hundredths follow, the seconds mark is left off and the hundredths come after
			// the point.
			if((format&HUNDTHSEC) == 0) label += "''";
		}
		if((format&HUNDTHSEC) != 0)
			label += "." + df.format(i_frac);
		return label;
	}
}
