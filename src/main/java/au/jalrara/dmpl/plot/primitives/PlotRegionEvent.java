/*
 * Describes a change in a plot region, which is the event source; getID returns one of the seven
 * identifiers below. Events may also carry the data layer concerned and that layer's own nested
 * event; each is null when a shorter constructor is used.
 */
package au.jalrara.dmpl.plot.primitives;

import java.io.Serializable;
import java.util.EventObject;

/**
 * <p>Title: PlotRegionEvent</p>
 */
public class PlotRegionEvent extends EventObject implements Serializable {
  /**
   * These seven identifiers match the seven methods of PlotRegionListener by name.
   */
  public static final int EXTENT_CHANGED = 1;
  public static final int DATA_LAYER_ADDED = 2;
  public static final int DATA_LAYER_REMOVED = 3;
  public static final int DATA_LAYER_LOWERED = 4;
  public static final int DATA_LAYER_RAISED = 5;
  public static final int DATA_LAYER_EVENT = 6;
  public static final int PLOT_REGION_EDITABLE = 7;

  protected DataLayerInterface dataLayer = null;
  protected DataLayerEvent dataLayerEvent = null;
  protected int ident;

  public PlotRegionEvent(PlotRegion pr, int id) {
    super(pr);
    ident = id;
  }

  public PlotRegionEvent(PlotRegion pr, int id, DataLayerInterface dl) {
    super(pr);
    ident = id;
    dataLayer = dl;
  }

  public PlotRegionEvent(PlotRegion pr, int id, DataLayerInterface dl, DataLayerEvent dlEvent) {
    super(pr);
    ident = id;
    dataLayer = dl;
    dataLayerEvent = dlEvent;
  }

  public PlotRegion getPlotRegion() {
    return (PlotRegion) getSource();
  }

  public DataLayerInterface getDataLayer() {
    return dataLayer;
  }

  public DataLayerEvent getDataLayerEvent() {
    return dataLayerEvent;
  }

  public int getID() {
    return ident;
  }

}
