package au.jalrara.dmpl.plot;

import java.util.EventListener;

/**
 * Listener of PlotPanelGroupEvents
 */
public interface PlotPanelGroupListener extends EventListener {
	/**
	 * A PlotPanel has been added to the group
	 */
	public void plotPanelAdded(PlotPanelGroupEvent ev);

	/**
	 * A PlotPanel has been removed from the group
	 */
	public void plotPanelRemoved(PlotPanelGroupEvent ev);

	/**
	 * An PlotPanelEvent occured in a PlotPanel
	 */
	public void plotPanelEvent(PlotPanelGroupEvent ev);

	/**
	 * An PlotRegionEvent occured in a PlotRegion
	 */
	public void plotRegionEvent(PlotPanelGroupEvent ev);

	/**
	 * An DataLayerEvent occured in a DataLayer
	 */
	public void dataLayerEvent(PlotPanelGroupEvent ev);

	/**
	 * An NestedException occured in a PlotPanel
	 */
	public void plotPanelNestedException(PlotPanelGroupEvent ev);
}
