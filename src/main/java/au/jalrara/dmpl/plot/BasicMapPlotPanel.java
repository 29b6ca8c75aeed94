/*
 * Adapts the X–Y plot panel for maps. Each constructor installs its own default plot region: a
 * geographic region built from a latitude/longitude and a scale factor, or a projection region
 * built from a projected origin. Autoscaling is turned on for both default axes. Coastline and
 * shape layers are added to and removed from that region. When a display projection is set, points
 * are inverse-projected to longitude/latitude and formatted as such.
 */
package au.jalrara.dmpl.plot;

import au.jalrara.dmpl.coast.CoastlineDataLayer;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.readers.ShapeDataLayer;
import au.jalrara.dmpl.plot.primitives.DataLayer;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;
import au.jalrara.dmpl.plot.primitives.DataLayerIterator;
import au.jalrara.dmpl.plot.primitives.GeogPlotRegion;
import au.jalrara.dmpl.plot.primitives.MapPlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.ProjectionPlotRegion;
import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjectable;
import au.jalrara.dmpl.proj.MapProjection;

import java.beans.PropertyVetoException;
import java.util.Vector;

public class BasicMapPlotPanel extends BasicXYPlotPanel implements MapProjectable {

  /**
   * Null after the no-argument and LatLong constructors unless set later; while null,
   * translatePoint and formatPoint fall back to the plain coordinates.
   */
  protected transient MapProjection projection = null;

  private transient MapProjection dataProjection = null;

  public BasicMapPlotPanel() {
    this(new LatLong(0, 0), 1.0, false);
  }

  public BasicMapPlotPanel(LatLong ll, double sf, boolean fullBorder) {
    super(false, false);
    defaultPR = new GeogPlotRegion(this, ll, sf, fullBorder);
    // A PropertyVetoException is swallowed, so a vetoed change leaves that axis with its previous
    // setting and construction still completes.
    try {
      getDefaultXPlotAxis().setAutoScaling(true);
      getDefaultYPlotAxis().setAutoScaling(true);
    } catch (PropertyVetoException e) {
      // no code
    }
  }

  public BasicMapPlotPanel(MapProjection projection, LatLong o, double sf, boolean showGeogInfo,
      boolean showProjInfo) {
    super(false, false);
    this.projection = projection;
    EastNorth en = new EastNorth();
    // The LatLong origin is projected to an EastNorth first because the projection region takes a
    // projected origin; the next constructor accepts that EastNorth directly.
    projection.forward(o, en);
    defaultPR = new ProjectionPlotRegion(this, projection, en, sf, showGeogInfo, showProjInfo);
    try {
      getDefaultXPlotAxis().setAutoScaling(true);
      getDefaultYPlotAxis().setAutoScaling(true);
    } catch (PropertyVetoException e) {
      // no code
    }
    // Only the projection constructors create mouse-event handling; the geographic constructor
    // leaves it to the superclass.
    plotPanelMouseEvents = new PlotPanelMouseEvents();
  }

  public BasicMapPlotPanel(MapProjection projection, EastNorth o, double sf, boolean showGeogInfo,
      boolean showProjInfo) {
    super(false, false);
    this.projection = projection;
    defaultPR = new ProjectionPlotRegion(this, projection, o, sf, showGeogInfo, showProjInfo);
    try {
      getDefaultXPlotAxis().setAutoScaling(true);
      getDefaultYPlotAxis().setAutoScaling(true);
    } catch (PropertyVetoException e) {
      // no code
    }
    plotPanelMouseEvents = new PlotPanelMouseEvents();
  }

  public MapProjection getDisplayProjection() {
    return projection;
  }

  public void setDisplayProjection(MapProjection proj) {
    projection = proj;
  }

  public MapProjection getDataProjection() {
    return dataProjection;
  }

  public void setDataProjection(MapProjection proj) {
    dataProjection = proj;
  }

  public MapPlotRegion getMapPlotRegion() {
    return (MapPlotRegion) defaultPR;
  }

  public void addCoastlineLayer(CoastlineDataLayer cdl) throws PlotException {
    addDataLayer(cdl, COASTLINE_LEVEL);
  }

  public void removeCoastlineLayer(CoastlineDataLayer cdl) throws PlotException {
    removeDataLayer(cdl);
  }

  public void removeCoastlineLayers() throws PlotException {
    // Matches are collected first and removed in a second pass, so the iterator is never advanced
    // while the region's layer list is changing.
    Vector toRemove = new Vector();
    DataLayerIterator it = defaultPR.getDataLayerIterator();
    while (it.hasNext()) {
      DataLayerInterface dl = it.nextDataLayer();
      if (dl instanceof CoastlineDataLayer) {
        toRemove.addElement(dl);
      }
    }

    for (int i = 0; i < toRemove.size(); i++) {
      removeDataLayer((DataLayerInterface) toRemove.elementAt(i));
    }

  }

  /**
   * Unlike coastlines, shape layers register this panel as a busy listener and go straight into
   * the default region at SHAPE_LEVEL.
   */
  public void addShapeLayer(ShapeDataLayer dl) throws PlotException {
    dl.addBusyListener(this);
    defaultPR.addDataLayer(dl, SHAPE_LEVEL);
  }

  public void removeShapeLayer(ShapeDataLayer dl) throws PlotException {
    removeDataLayer(dl);
  }

  public void removeShapeLayers() throws PlotException {
    Vector toRemove = new Vector();
    DataLayerIterator it = defaultPR.getDataLayerIterator();
    while (it.hasNext()) {
      DataLayerInterface dl = it.nextDataLayer();
      if (dl instanceof ShapeDataLayer) {
        toRemove.addElement(dl);
      }
    }

    for (int i = 0; i < toRemove.size(); i++) {
      removeDataLayer((DataLayer) toRemove.elementAt(i));
    }
  }

  @Override
  protected GeoPoint translatePoint(GeoPoint xy) {
    // Treats x and y as easting and northing, inverse-projects them, and returns a point with x =
    // longitude and y = latitude.
    if (projection != null) {
      EastNorth en = new EastNorth(xy.getX(), xy.getY());
      LatLong ll = new LatLong();
      projection.inverse(en, ll);
      return new GeoPoint(ll.getLongitude(), ll.getLatitude());
    } else {
      return xy;
    }
  }

  @Override
  protected String formatPoint(GeoPoint p) {
    // Builds a LatLong from the point's x and y and joins its longitude and latitude strings with
    // a tab.
    if (projection != null) {
      LatLong ll = new LatLong(p.getX(), p.getY());
      return "Longitude: " + ll.getLongString() + "\t Latitude: " + ll.getLatString();
    } else {
      return super.formatPoint(p);
    }
  }
}
