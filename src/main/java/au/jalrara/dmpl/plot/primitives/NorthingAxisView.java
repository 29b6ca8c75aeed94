/*
 * Vertical axis view that labels ticks as whole metres, optionally suffixed with mN or mS
 * depending on the sign. The constructor fixes the vertical orientation and blanks the title and
 * units, and both label methods share one formatter.
 */
package au.jalrara.dmpl.plot.primitives;

import java.awt.Dimension;
import java.text.DecimalFormat;

public class  NorthingAxisView 
	extends StandardAxisView
{
	private DecimalFormat df = new DecimalFormat();
	private boolean showLabelExtension = false;
	
	public NorthingAxisView(PlotPanel pp, PlotAxis a, 
							int just)
	{
		super(pp, a, VERTICAL, just);
		df.setMaximumIntegerDigits(20);
		df.setDecimalSeparatorAlwaysShown(true);
		// The pattern "#0" renders values with at least one digit and no fraction digits, which is
		// why each caller floors first.
		df.applyPattern("#0");
		this.title = "";
		this.units = "";
		setToolTipText("Northings (metres)");
	}
	
	public Dimension getPreferredSize()
	{
	    Dimension d = super.getPreferredSize();
	    // Adds 10 pixels to the inherited preferred width and leaves the height unchanged.
	    return new Dimension(d.width + 10, d.height);
	}
	
	public void setLabelExtensions(boolean show)
	{
		showLabelExtension = show;
	}
	
	public  boolean getLabelExtensions()
	{
		return showLabelExtension;
	}
	
	protected String getMinorAxisLabel(double value, double scale)
	{ 
		// Minor labels always use the magnitude, so -1234.6 shows as 1234, or as 1234mS with
		// extensions on.
		double v = Math.abs(value);
		String label = df.format(Math.floor(v));
		if (showLabelExtension) {
			if (value < 0.0) {
				label = label + "mS";
			} else {
				label = label + "mN";
			}
		}
		
		return label;
	}
	
	protected String getMajorAxisLabel(double value, double scale)
	{
		String label = "";
		if (showLabelExtension) {
			double v = Math.abs(value);
			label = df.format(Math.floor(v));
			if (value < 0.0) {
				label = label + "mS";
			} else {
				label = label + "mN";
			}
		} else {
			// Without extensions the sign is kept and floor rounds downward, so -1234.6 becomes
			// -1235, whereas with extensions it becomes 1234mS.
			label = df.format(Math.floor(value));
		}
		return label;
	}
}
