package au.jalrara.dmpl.plot.primitives;

import java.util.EventListener;

/**
 *  Listeners to PlotPanel's must implemet PlotPanelListener.
 *
 */
public interface PlotPanelListener extends EventListener {

	/**
	 *  Called when the PlotPanel's properties change.
	 *
	 *@param  ppe  detail of the event.
	 *@see         PlotPanelEvent
	 */
	public void plotPanelPropertyChanged( PlotPanelEvent ppe );

	/**
	 *  Called when a new PlotRegion is added.
	 *
	 *@param  ppe  detail of the event.
	 *@see         PlotPanelEvent
	 */
	public void plotRegionAdded( PlotPanelEvent ppe );

	/**
	 *  Called when a PlotRegion is removed.
	 *
	 *@param  ppe  detail of the event.
	 *@see         PlotPanelEvent
	 */
	public void plotRegionRemoved( PlotPanelEvent ppe );

	/**
	 *  Called when a PlotRegion is lowered.
	 *
	 *@param  ppe  detail of the event.
	 *@see         PlotPanelEvent
	 */
	public void plotRegionLowered( PlotPanelEvent ppe );

	/**
	 *  Called when a PlotRegion is raised.
	 *
	 *@param  ppe  detail of the event.
	 *@see         PlotPanelEvent
	 */
	public void plotRegionRaised( PlotPanelEvent ppe );

	/**
	 *  Called when a PlotRegionEvent is triggered.
	 *
	 *@param  ppe  detail of the event.
	 *@see         PlotRegionEvent
	 */
	public void plotRegionEvent( PlotPanelEvent ppe );

	/**
	 *  Called when a DataLayerEvent is triggered.
	 *
	 *@param  ppe  detail of the event.
	 *@see         DataLayerEvent
	 */
	public void dataLayerEvent( PlotPanelEvent ppe );

	/**
	 *  Called when the PlotPanel catches an exception within another component
	 *  of the PlotPanel.
	 *
	 *@param  ppe  details of the event.
	 *@see         PlotPanelEvent
	 */
	public void plotPanelNestedException( PlotPanelEvent ppe );
}
