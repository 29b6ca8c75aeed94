package au.jalrara.dmpl.plot.layers;

import au.jalrara.dmpl.geom.GeoPoint;

/**
 * Layers that implement this provide data values that can/should be displayed 
 * in a context menu.
 * The HotspotListener will trigger events for context menu actions that will list
 * the DataLayers that implement this method, that have data at the requested point.
 */
public interface HotspotDataLayer {
  public String getName();
  /**
   * This decides whether the layer is listed in the context menu for the point.
   */
  public boolean hasDataAt(GeoPoint geoPoint);
  public Object getDataAt(GeoPoint geoPoint);
}
