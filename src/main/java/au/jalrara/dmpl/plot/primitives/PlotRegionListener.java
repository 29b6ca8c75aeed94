/*
 * Callback interface for plot region changes, one method per PlotRegionEvent identifier, from
 * extent changes through data layer changes to the region becoming editable.
 */
package au.jalrara.dmpl.plot.primitives;

import java.util.EventListener;

/**
 * <p>Title: PlotRegionListener</p>
 */
public interface PlotRegionListener extends EventListener {
  public void extentChanged(PlotRegionEvent e);
  public void dataLayerAdded(PlotRegionEvent e);
  public void dataLayerRemoved(PlotRegionEvent e);
  public void dataLayerLowered(PlotRegionEvent e);
  public void dataLayerRaised(PlotRegionEvent e);
  public void dataLayerEvent(PlotRegionEvent e);
  public void plotRegionEditable(PlotRegionEvent e);
}
