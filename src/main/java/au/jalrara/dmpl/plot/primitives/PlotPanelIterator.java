package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.util.containers.VectorIterator;

import java.util.Vector;

/**
 *  Iterates over PlotPanel's in a Vector.
 *
 */
public class PlotPanelIterator extends VectorIterator<PlotPanel> {

	/**
	 *  Constructor for the PlotPanelIterator object
	 *
	 *@param  v  the vector of PlotPanel's to iterate over
	 */
	public PlotPanelIterator( Vector v ) {
		// The raw Vector is not checked. A non-PlotPanel element throws ClassCastException in
		// nextPlotPanel.
		super( v );
	}

	/**
	 * Gets the next PlotPanel.
	 *
	 *@return    The next value
	 */
	public PlotPanel nextPlotPanel() {
		return next();
	}
}
