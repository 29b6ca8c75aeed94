/*
 * Iterates a Vector of PlotPanelComponent elements, skipping any that are not PlotAxisView and
 * returning the next one that is.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.util.containers.VectorIterator;

import java.util.Vector;

public class PlotAxisViewIterator extends VectorIterator
{
	public PlotAxisViewIterator(Vector v)
	{
		super(v);
	}
	
	public PlotAxisView nextPlotAxisView()
	{
		PlotPanelComponent c = null;
		do {
			c = (PlotPanelComponent) next();
		} while (!(c instanceof PlotAxisView));
		return (PlotAxisView) c;
	}
}
