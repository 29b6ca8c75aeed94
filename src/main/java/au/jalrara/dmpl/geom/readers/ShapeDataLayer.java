/*
 * Draws the shape groups held by a ShapeManager onto a plot region and reports which shapes the
 * mouse cursor moves onto or off. drawData walks the fixed shapeOrder list backwards and calls
 * draw once per type code; draw sends each group to a point, polyline, graph or grid painter by
 * the group's geometry class. On a map plot with a geographic reader, native coordinates are
 * inverse-projected to longitude and latitude before drawing, and the cached axis extent is
 * reprojected the same way. added registers the layer for mouse motion, and mouseMoved hit-tests
 * each type through overShape, compares the hits with the previous move's set and notifies the
 * tracking listeners.
 */
package au.jalrara.dmpl.geom.readers;

import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.UIComponent;
import au.jalrara.app.ui.symbols.CompositeSymbol;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoGraph;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPointSet;
import au.jalrara.dmpl.geom.GeoPolygon;
import au.jalrara.dmpl.geom.GeoPolygon3D;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.GeometryUtilities;
import au.jalrara.dmpl.geom.GridOutOfBoundsException;
import au.jalrara.dmpl.geom.GridUtilities;
import au.jalrara.dmpl.graph.Edge;
import au.jalrara.dmpl.graph.EdgeIterator;
import au.jalrara.dmpl.graph.VertexIterator;
import au.jalrara.dmpl.graph.VertexPoint;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ComputableExtents;
import au.jalrara.dmpl.plot.primitives.DataLayer;
import au.jalrara.dmpl.plot.primitives.DataLayerEvent;
import au.jalrara.dmpl.plot.primitives.MapPlotRegion;
import au.jalrara.dmpl.plot.primitives.MapPlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotKey;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.util.Screen;

import java.awt.AlphaComposite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * DataLayer for the spatially referenced presentation of the shapes held
 * by a ShapeManager. Points drawn with composite symbols are scaled
 * according to the tallies of their value entries.
 */
public class ShapeDataLayer extends DataLayer
    implements MouseMotionListener, Serializable, ComputableExtents {

  class LabelPoint {
    public GeoPoint location;

    public String label;
  }

  /**
   * Supplies the shape ids, groups, styles, attribute sets and projection used everywhere below;
   * while it is null, drawing, extent computation and mouse tracking do nothing.
   */
  protected ShapeManager reader;

  /**
   * ShapeTrackingListener instances told about enter and exit changes; adding, removing and the
   * notification loop all synchronize on this list.
   */
  protected ArrayList shapeListeners;
  
  /**
   * Cached union of all group extents, reprojected for map plots; it is computed once and only
   * reset by setShapeReader.
   */
  private GeoExtent extent = null;

  // set of shapes the cursor currently intersects
  protected Collection<ShapeEntry> hoverShapes = null;

  /**
   * Entries the cursor was over at the previous mouseMoved. It starts empty, so everything hit on
   * the first move counts as entered.
   */
  protected Collection<ShapeEntry> lastShapes = new Vector<>();

  /**
   * Entries hit now but not on the previous move; rebuilt on every mouseMoved.
   */
  protected Collection<ShapeEntry> enteredShapes = null;

  /**
   * Entries hit on the previous move but not now; rebuilt on every mouseMoved.
   */
  protected Collection<ShapeEntry> departedShapes = null;

  /**
   * Entries hit on both the previous and the current move; rebuilt on every mouseMoved but never
   * passed to listeners.
   */
  protected Collection<ShapeEntry> persistentShapes = null;

  /**
   * drawData runs this list from last to first, so point values and grids are painted first and
   * plain points last, on top. mouseMoved runs it from first to last, so hovered points are listed
   * before lines, polygons and grids.
   */
  protected static final int[] shapeOrder = {
      ShapeManager.POINTS,
      ShapeManager.POINTS3D,
      ShapeManager.GRAPH,
      ShapeManager.POLYLINE,
      ShapeManager.POLYGON,
      ShapeManager.GRID, ShapeManager.POINTVALUES
  };

  /**
   * Built lazily by getPlotKey from the current reader and cleared when the reader is replaced.
   */
  private PlotKey plotKey;

  /**
   * Leaves the reader null, so setShapeReader must be called before this layer draws or tracks
   * anything.
   */
  public ShapeDataLayer() {
    super();
    shapeListeners = new ArrayList<>();
    reader = null;
  }

  public ShapeDataLayer(ShapeManager reader) {
    super();

    shapeListeners = new ArrayList<>();
    this.reader = reader;
  }

  /**
   * Clearing the cached extent and plot key makes the next axis or key request rebuild them from
   * the new reader. The CHANGED event then tells the layer's listeners that the data differs.
   */
  public void setShapeReader(ShapeManager reader) {
    this.reader = reader;
    this.extent = null;
    this.plotKey = null;
    notifyDataLayerListeners(DataLayerEvent.CHANGED);
  }

  /**
   * Returns the horizontal span x to x + width of the cached extent, or null when there is no
   * reader.
   */
  public AxisExtent computeXAxisExtent() {
    GeoExtent e = computeAxisExtent();
    if (e != null){
      return new AxisExtent(e.getX(), e.getX() + e.getWidth());
    }
    return null;
  }

  /**
   * Returns the vertical span y to y + height of the cached extent, or null when there is no
   * reader.
   */
  public AxisExtent computeYAxisExtent() {
    GeoExtent e = computeAxisExtent();
    if (e != null){
      return new AxisExtent(e.getY(), e.getY() + e.getHeight());
    }
    return null;
  }
  
  /**
   * Computes the bounding box of all shape groups by keeping a running minimum and maximum, then
   * caches it in extent. Example: groups (x 0, y 0, w 10, h 5) and (x -2, y 3, w 4, h 8) give x0
   * -2, x1 10, y0 0, y1 11, so GeoExtent(-2, 0, 12, 11). With no shapes, all four bounds stay NaN
   * and that NaN extent is the one cached.
   */
  private GeoExtent computeAxisExtent() {

    if (reader == null) {
      return null;
    }
    
    if (extent != null){
      return extent;
    }

    // NaN marks that no group has been seen yet; the first group seeds all four bounds.
    double x0 = Double.NaN;
    double x1 = Double.NaN;
    double y0 = Double.NaN;
    double y1 = Double.NaN;

    ShapeIterator si = reader.iterator();
    while (si.hasNext()) {
      int shapeId = si.nextShape();
      // get the shape related to this id
      GeoExtent shapeExtent = reader.getShapeGroup(shapeId).getExtent();

      double sx0 = shapeExtent.getX();
      double sx1 = shapeExtent.getX() + shapeExtent.getWidth();
      double sy0 = shapeExtent.getY();
      double sy1 = shapeExtent.getY() + shapeExtent.getHeight();

      if (Double.isNaN(x0)) {
        x0 = sx0;
        x1 = sx1;
        y0 = sy0;
        y1 = sy1;
      }
      else {
        x0 = (sx0 < x0) ? sx0 : x0;
        x1 = (sx1 > x1) ? sx1 : x1;
        y0 = (sy0 < y0) ? sy0 : y0;
        y1 = (sy1 > y1) ? sy1 : y1;
      }
    }
    
    // Width and height are the maximum minus the minimum on each axis.
    GeoExtent srcProjExtent = new GeoExtent(x0, y0, x1-x0, y1-y0);
    
    // If the plot region is a map plot then
    // convert the extent to the map plot region projection
    if (getPlotRegion() instanceof MapPlotRegionGraphics && (reader.isGeographic())){
      MapPlotRegionGraphics mprg = (MapPlotRegionGraphics)getPlotRegion();
      GeoExtent geogExtent = GeometryUtilities.getGeogExtent(srcProjExtent, reader.getProjection());
      extent = GeometryUtilities.getProjExtent(geogExtent, mprg.getProjection());
    } else {
      extent = srcProjExtent;
    }

    return extent;
  }

  @Override
  public PlotKey getPlotKey() {
    // Built on first request from the reader.
    if (this.plotKey == null) {
      this.plotKey = StyleKey.createPlotKey(reader);
    }
    return plotKey;
  }

  @Override
  public synchronized void drawData(final Graphics g,
                                    final PlotRegionGraphics prg)
      throws PlotException {

    // Without a reader, only the superclass drawing runs.
    if (reader != null) {
      // allow shapes to be drawn in a particular order (lowest order first)
      if (g instanceof Graphics2D && isAlphaSet()) {
        AlphaComposite alphaComp;
        // The composite is set on a copy of the Graphics, so the caller's g keeps its own
        // composite; the copy is disposed once all types are drawn.
        Graphics2D g2 = (Graphics2D) ((Graphics2D) g).create();
        alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                               getAlpha());
        g2.setComposite(alphaComp);
        // Runs from the last type code to the first, so earlier codes in shapeOrder end up painted
        // over later ones.
        for (int i = shapeOrder.length - 1; i >= 0; i--) {
          draw(g2, prg, shapeOrder[i]);
        }
        g2.dispose();
      }
      else {
        for (int i = shapeOrder.length - 1; i >= 0; i--) {
          draw(g, prg, shapeOrder[i]);
        }
      }
    }
    // Runs after the shapes whether or not a reader is set.
    super.drawData(g, prg);
  }

  public void addShapeTrackingListener(final ShapeTrackingListener stl) {
    synchronized (shapeListeners) {
      shapeListeners.add(stl);
    }
  }

  public void removeShapeTrackingListener(final ShapeTrackingListener stl) {
    synchronized (shapeListeners) {
      shapeListeners.remove(stl);
    }
  }

  /**
   * Draws every shape of one type code. The painter is chosen by the geometry class of each group
   * rather than by the type code. Polygons and 3D polygons share the polyline painter, which fills
   * them, and groups of any other class are skipped.
   */
  protected void draw(final Graphics g, 
                      final PlotRegionGraphics prg,
                      final int type) {
    ShapeIterator si = reader.iterator(type);

    while (si.hasNext()) {
      int shapeId = si.nextShape();
      ShapeGroup shapeGroup = reader.getShapeGroup(shapeId);
      ShapeStyle style = reader.getStyle(shapeId);
      ShapeAttributeSet sas = reader.getAttributeSet(shapeId);
      // A group with no style is not displayed; overShape skips such groups too, so they can never
      // be hovered.
      if (style == null) {
        System.out.println("No style defined for shape " + sas.getLabel() + " " + shapeId + " " + shapeGroup.shapeInfo);
        continue;
      }
      if (shapeGroup.isGeoShapeType(GeoPoint.class)) {
        drawPoints(g, prg, shapeGroup, style, sas);
      }
      else {
        if (shapeGroup.isGeoShapeType(GeoPolyline.class)) {
          drawPolyline(g, prg, shapeGroup, style, sas);
        }
        else {
          if (shapeGroup.isGeoShapeType(GeoPolygon.class)
              || shapeGroup.isGeoShapeType(GeoPolygon3D.class)) {
            drawPolyline(g, prg, shapeGroup, style, sas);
          }
          else {
            if (shapeGroup.isGeoShapeType(GeoGraph.class)) {
              drawGraph(g, prg, shapeGroup, style, sas);
            }
            else if (shapeGroup.isGeoShapeType(GeoGrid.class)) {
              drawGrid(g, prg, shapeGroup, style, sas);
            }
          }
        }
      }

    }
  }

  /**
   * Converts each entry's point to screen coordinates, draws the style's point symbol there, then
   * adds the label. A composite symbol draws its own scale and label; any other symbol gets
   * rotated, offset text.
   */
  protected void drawPoints(final Graphics g, 
                            final PlotRegionGraphics prg,
                            final ShapeGroup shapeGroup, 
                            final ShapeStyle style,
                            final ShapeAttributeSet sas) {
    // The offsets are reused for every labelled entry. maxTally and scaling only matter for
    // composite symbols.
    double yoffset = 0;
    double xoffset = 0;
    double maxTally = 0;
    double scaling = 1;
    int scaleLimit = shapeGroup.getScaleLimit();
    
    // An empty group returns before the label font is set on g.
    if (shapeGroup.entries.size() == 0) {
      return;
    }

    // The label font is set once for the whole group.
    FontMetrics fm = g.getFontMetrics(style.getLabelFont());
    g.setFont(fm.getFont());

    GeoPoint p = null;
    ShapeEntry se = null;

    for (int i = 0; i < shapeGroup.entries.size(); i++) {
      se = shapeGroup.getShapeEntry(i);
      String label = se.label;

      GeoPoint p2d = (GeoPoint) se.shape;
      
      // if this is a geographic site then set the lat lon 
      // to be the native lat lon format and then convert
      // back to logical
      if ((prg instanceof MapPlotRegionGraphics) &&
          reader.isGeographic()) {
        MapProjection proj = reader.getProjection();
        GeoPoint ll = new GeoPoint(p2d.getX(), p2d.getY());
        if (proj != null){
          proj.inverse(p2d, ll);
        }
        p = ((MapPlotRegionGraphics) prg).geogToScreen(ll);        
      } else {
        // Otherwise the plot region maps native coordinates to screen directly.
        p = prg.toScreen(p2d);
      }
      
      float pointSize = style.getPointSymbolSize();
      g.setColor(style.getPointColour());

      // composite symbols take their data, colours and scaling from the value entries
      if (style.getPointSymbol() instanceof CompositeSymbol && (se instanceof ShapeValueEntry)) {
        ((CompositeSymbol) style.getPointSymbol()).setData(((ShapeValueEntry) se).getData());
        ((CompositeSymbol) style.getPointSymbol()).setTopLevelComposite(true);
        ((CompositeSymbol) style.getPointSymbol()).setColorTable(style.getColorTable());
        // sort out shape scaling
        for (int j = 0; j < shapeGroup.entries.size(); j++) {
          se = shapeGroup.getShapeEntry(j);
          if (se instanceof ShapeValueEntry) {
            double tally = ((ShapeValueEntry) se).getMaximumTally();
            if (tally > maxTally) {
              maxTally = tally;
            }
          }
        }
        // Symbols are only ever shrunk, never enlarged: with scaleLimit 50 and a largest tally of
        // 200, scaling is 50 / 200 = 0.25; with a largest tally of 40 it stays 1.
        if (maxTally > scaleLimit) {
          scaling = (double) scaleLimit / maxTally;
        }
        ((CompositeSymbol) style.getPointSymbol()).setCompositeScaling(scaling);
      }

      Draw.symbol(g, style.getPointSymbol(), p.getX(), p.getY(), pointSize);
      if (style.getPointSymbol() instanceof CompositeSymbol) {
        CompositeSymbol compSymbol = (CompositeSymbol) (style.getPointSymbol());
        // Treats the composite symbol as a UIComponent and skips its scale and label while it
        // draws in XOR mode.
        if (!((UIComponent) (style.getPointSymbol())).isXOR()) {
          compSymbol.drawCompositeScaleAndLabel(g, p.x, p.y, label, style.getLabelColour());
        }
      }
      else {
        if (label != null && (!label.equals(""))) {
          g.setColor(style.getLabelColour());
          // The label offset is pointSize × (1 − 2h), where h is the horizontal justification. h =
          // 0 puts the text one symbol size to the right, h = 0.5 centres it, and h = 1 puts it
          // one size to the left.
          double dx = pointSize
                      * (1.0 - 2.0 * style.getLabelHorizJustification());
          double dy = 0;
          // The offset is rotated by the label rotation, converted from degrees to radians.
          // Example: pointSize 6, h 0 and rotation 90 give xoffset ≈ 0 and yoffset 6.
          double angle = style.getLabelRotation() * Math.PI / 180.0;
          xoffset = dx * Math.cos(angle) - dy * Math.sin(angle);
          yoffset = dx * Math.sin(angle) + dy * Math.cos(angle);
          if (style.getPointSymbol() instanceof UIComponent) {
            // labels are not drawn for symbols in XOR mode
            if (!((UIComponent) (style.getPointSymbol())).isXOR()) {
              Draw.string(g, label, p.getX() + xoffset,
                          p.getY() + yoffset,
                          style.getLabelHorizJustification(),
                          style.getLabelVertJustification(),
                          angle);
            }
          }
          else {
            Draw.string(g, label, p.getX() + xoffset,
                        p.getY() + yoffset,
                        style.getLabelHorizJustification(),
                        style.getLabelVertJustification(),
                        angle);
          }
          // Returns g to overwrite paint mode, so later drawing does not inherit an XOR mode.
          g.setPaintMode();
          }
      }
    }
  }

  /**
   * Draws each entry as a polyline on the screen. Polygons with a fill colour are filled before
   * the outline, then the vertex symbols and the attribute set's label symbol and text are added
   * on top.
   */
  protected void drawPolyline(final Graphics g, 
                              final PlotRegionGraphics prg,
                              final ShapeGroup shapeGroup, 
                              final ShapeStyle style,
                              final ShapeAttributeSet sas) {
    if (shapeGroup.entries.size() == 0) {
      return;
    }

    ShapeEntry se = null;
    GeoPoint labelPoint = null;

    FontMetrics fm = g.getFontMetrics(style.getLabelFont());
    g.setFont(fm.getFont());

    Draw.setStroke(g, style.getLineThickness(), style.getLineStyle());
    GeoPolyline pl = null;
    for (int i = 0; i < shapeGroup.entries.size(); i++) {

      se = shapeGroup.getShapeEntry(i);
      pl = (GeoPolyline) se.shape;
      // A null shape ends drawing for the rest of the group, not just this entry.
      if (pl == null) {
        return;
      }
      
      int npoints = pl.npoints;
      double[] x = pl.xpoints;
      double[] y = pl.ypoints;

      // if this is a geographic site then convert
      // the points back to geog coords
      if ((prg instanceof MapPlotRegionGraphics) &&
          reader.isGeographic()) {
        MapProjection proj = reader.getProjection();
        MapPlotRegionGraphics mprg = (MapPlotRegionGraphics) prg;
        if (proj != null){
          double [] lon = new double[npoints];
          double [] lat = new double[npoints];
          proj.inverse(x, y, npoints, lon, lat);
          x = lon;
          y = lat;
        }
        
        // check if the poly line represents a polygon and fill with colour
        if (pl instanceof GeoPolygon && style.getFillColour() != null) {
          g.setColor(style.getFillColour());
          Draw.setPaintTexture(g, style.getFillStyle(), style.getFillColour());
          mprg.drawGeogPolygon(g, x, y, npoints, true);
          Draw.setPaintTexture(g, Draw.PT_SOLID, style.getFillColour());
        }
        g.setColor(style.getLineColour());
        mprg.drawGeogPolyline(g, x, y, npoints);
        if (style.getPointSymbol() != null) {
          g.setColor(style.getPointColour());
          mprg.drawGeogSymbols(g,
                               x,
                               y,
                               npoints,
                               style.getPointSymbol(),
                               style.getPointSymbolSize());
        }
        // The label location is in native coordinates and gets the same inverse projection as the
        // points.
        if (sas != null) {
          GeoPoint titleLocation = sas.getLabelLocation();
          if (sas.getLabel() != null && titleLocation != null) {

           
            GeoPoint ll = new GeoPoint(titleLocation.getX(),titleLocation.getY());
            if (proj != null){
              proj.inverse(titleLocation, ll);
            }
            labelPoint = mprg.geogToScreen(ll);
           
          }
        }
      } else {
        // check if the poly line represents a polygon and fill with colour
        if (pl instanceof GeoPolygon && style.getFillColour() != null) {
          g.setColor(style.getFillColour());
          prg.drawPolygon(g, x, y, npoints, true);
        }
        g.setColor(style.getLineColour());
        prg.drawPolyline(g, x, y, npoints);
        if (style.getPointSymbol() != null) {
          g.setColor(style.getPointColour());
          prg.drawSymbols(g,
                          x,
                          y,
                          npoints,
                          style.getPointSymbol(),
                          style.getPointSymbolSize());
        }
        if (sas != null) {
          GeoPoint titleLocation = sas.getLabelLocation();
          if (sas.getLabel() != null && titleLocation != null) {
            labelPoint = prg.toScreen(titleLocation);
          }
        }
      }

      // Uses the same offset formula as drawPoints, but with the label symbol size in place of the
      // point symbol size.
      if (labelPoint != null) {
        g.setColor(style.getPointColour());
        Draw.symbol(g, style.getLabelSymbol(), labelPoint.getX(),
                    labelPoint.getY(), style.getLabelSymbolSize());
        g.setColor(style.getLabelColour());
        double dx = style.getLabelSymbolSize()
                    * (1.0 - 2.0 * style.getLabelHorizJustification());
        double dy = 0;
        double angle = style.getLabelRotation() * Math.PI / 180.0;
        double xoffset = dx * Math.cos(angle) - dy * Math.sin(angle);
        double yoffset = dx * Math.sin(angle) + dy * Math.cos(angle);

        Draw.string(g, sas.getLabel(), labelPoint.getX() + xoffset,
                    labelPoint.getY() + yoffset, style.getLabelHorizJustification(),
                    style.getLabelVertJustification(), angle);
      }

      // Resets g to a solid stroke of width 1 after each entry.
      Draw.setStroke(g, 1, Draw.LS_SOLID);
    }
  }

  /**
   * Copies the graph's vertex positions into arrays, reprojecting them for a map plot, then draws
   * each edge as a two-point line between the indexed vertices. Vertex symbols are drawn last, on
   * top of the edges.
   */
  protected void drawGraph(final Graphics g, 
                           final PlotRegionGraphics prg,
                           final ShapeGroup shapeGroup, 
                           final ShapeStyle style,
                           final ShapeAttributeSet sas) {

    if (shapeGroup.entries.size() == 0) {
      return;
    }

    ShapeEntry se = null;
    GeoGraph graph = null;
    for (int i = 0; i < shapeGroup.entries.size(); i++) {

      se = shapeGroup.getShapeEntry(i);
      graph = (GeoGraph) se.shape;
      
      MapPlotRegionGraphics mprg = null;

      // get the graph vertices
      int npoints = graph.size();
      
      // The arrays are sized by graph.size() and filled in vertex-iterator order. getIndexByVertex
      // below has to return indexes in that same order for the edges to find their end points.
      double[] x = new double[npoints];
      double[] y = new double[npoints];

      int j = 0;
      VertexIterator vit = graph.getVertexIterator();
      while (vit.hasNext()) {
        VertexPoint  vp = (VertexPoint) vit.nextVertex();
        x[j] = vp.getX();
        y[j++] = vp.getY();
      } 
      
      // if this is a geographic site then convert
      // the points back to geog coords
      if ((prg instanceof MapPlotRegionGraphics) &&
          reader.isGeographic()) {
        MapProjection proj = reader.getProjection();
        mprg = (MapPlotRegionGraphics) prg;
        if (proj != null){
          double [] lon = new double[npoints];
          double [] lat = new double[npoints];
          proj.inverse(x, y, npoints, lon, lat);
          x = lon;
          y = lat;
        }
      }

      
      g.setColor(style.getLineColour());
      Draw.setStroke(g, style.getLineThickness(), style.getLineStyle());
      
      // Two-element buffers are reused for every edge to avoid allocating a pair of arrays per
      // edge.
      double[] edgex = new double[2];
      double[] edgey = new double[2];
      
      
      EdgeIterator ei  = graph.getEdges();
      
      while (ei.hasNext()){

        Edge e = ei.nextEdge();
        int vp0 = graph.getIndexByVertex(e.v0);
        int vp1 = graph.getIndexByVertex(e.v1);
        edgex[0] = x[vp0];
        edgex[1] = x[vp1];
        edgey[0] = y[vp0];
        edgey[1] = y[vp1];
        // mprg is set only on the map plus geographic path, even when the projection is null, and
        // it selects the geographic drawing calls.
        if (mprg != null) {
          mprg.drawGeogPolyline(g, edgex, edgey, 2);
        }
        else {
          prg.drawPolyline(g, edgex, edgey, 2);
        }
      }

      if (style.getPointSymbol() != null) {
        g.setColor(style.getPointColour());
        if (mprg != null) {
          mprg.drawGeogSymbols(g,
                               x,
                               y,
                               npoints,
                               style.getPointSymbol(),
                               style.getPointSymbolSize());
        }
        else {
          prg.drawSymbols(g,
                          x,
                          y,
                          npoints,
                          style.getPointSymbol(),
                          style.getPointSymbolSize());
        }
      }


      Draw.setStroke(g, 1, Draw.LS_SOLID);
    }
  }

  /**
   * Draws each grid entry's lines through GridUtilities, passing the reader's projection and the
   * grid's coordinate arrays. The plot region type and the attribute set play no part here.
   */
  protected void drawGrid(final Graphics g, 
                          final PlotRegionGraphics prg,
                          final ShapeGroup shapeGroup, 
                          final ShapeStyle style,
                          final ShapeAttributeSet sas) {

    if (shapeGroup.entries.size() == 0) {
      return;
    }

    ShapeEntry se = null;
    GeoGrid grid = null;
    for (int i = 0; i < shapeGroup.entries.size(); i++) {
      se = shapeGroup.getShapeEntry(i);
      grid = (GeoGrid) se.shape;
      g.setColor(style.getLineColour());
      Draw.setStroke(g, style.getLineThickness(), style.getLineStyle());
      GridUtilities.drawGrid(g,
                             prg,
                             reader.getProjection(),
                             grid.getXCoords(),
                             grid.getYCoords());
      Draw.setStroke(g, 1, Draw.LS_SOLID);
    }
  }

  /**
   * Registering on the drawing component is what lets mouseMoved receive cursor movement; removed
   * undoes it. Both then defer to the superclass.
   */
  public void added(final PlotRegion pr) {
    pr.getDrawingComponent().addMouseMotionListener(this);
    super.added(pr);
  }

  public void removed(final PlotRegion pr) {
    pr.getDrawingComponent().removeMouseMotionListener(this);
    super.removed(pr);
  }

  /**
   * Get a screen point corresponding to the given native
   * reference point on the plot.
   */
  protected GeoPoint nativeToScreen(final GeoPoint p2d) {
    return getPlotRegion().toScreen(p2d);
  }


  /**
   * Hit-tests every displayed shape of one type code at p within squared distance dist2. It adds
   * at most one entry per group, chosen by the group's geometry class.
   */
  public Collection<ShapeEntry> overShape(final GeoPoint p,
                             final double dist2,
                             final int type) {

    ShapeIterator si = reader.iterator(type);
    Vector<ShapeEntry> shapeIDS = new Vector<>();
    int subid = -1;

    while (si.hasNext()) {
      subid = -1;
      int shapeId = si.nextShape();
      ShapeGroup shpGroup = reader.getShapeGroup(shapeId);
      ShapeStyle style = reader.getStyle(shapeId);
      
      //if shape is not set to display continue
      if (style == null){
        continue;
      }
      
      ShapeEntry e = null;
      if (shpGroup.isGeoShapeType(GeoPoint.class)) {
        if ((e = overPoint(shpGroup, p, dist2)) != null)
          shapeIDS.add(e);
      }
      else {
        if (shpGroup.isGeoShapeType(GeoPolyline.class)) {
          if ((e = overPolyline(shpGroup, p, dist2)) != null)
            shapeIDS.add(e);
        }
        else {
          if (shpGroup.isGeoShapeType(GeoGraph.class)) {
            if ((e = overGraph(shpGroup, p, dist2)) != null)
              shapeIDS.add(e);
          }
          else {
            if (shpGroup.isGeoShapeType(GeoGrid.class)) {
              if ((e = overGrid(shpGroup, p, dist2)) != null)
                shapeIDS.add(e);
            }
          }
        }
      }
    }
    return shapeIDS;
  }

  /**
   * Returns the first entry, in group order, whose point lies within the radius. Squared distances
   * are compared, so no square root is taken: with dist2 16, an offset of (3, 4) gives 25 and
   * misses.
   */
  protected ShapeEntry overPoint(final ShapeGroup group,
                             final GeoPoint queryPoint,
                             final double dist2) {
    for (int i = 0; i < group.size(); i++) {

      GeoPoint entryPoint = (GeoPoint) group.getShapeEntry(i).getGeoShape();

      double dx = entryPoint.getX() - queryPoint.getX();
      double dy = entryPoint.getY() - queryPoint.getY();

      double d2 = dx * dx + dy * dy;

      if (d2 <= dist2) {
        return group.getShapeEntry(i);
      }
    }
    return null;
  }

  /**
   * Same squared-distance test over a point set, returning only whether any point is close enough.
   */
  protected boolean overPoint(final GeoPointSet ps,
                             final GeoPoint queryPoint,
                             final double dist2) {
    for (int i = 0; i < ps.numberPoints(); i++) {

      GeoPoint entryPoint = ps.getPoint(i);
      double dx = entryPoint.getX() - queryPoint.getX();
      double dy = entryPoint.getY() - queryPoint.getY();

      double d2 = dx * dx + dy * dy;

      if (d2 <= dist2) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tests only the group's first entry and returns that entry on a hit.
   */
  protected ShapeEntry overPolyline(final ShapeGroup group,
                             final GeoPoint queryPoint,
                             final double dist2) {

    return overPolyline((GeoPolyline)group.getShapeEntry(0).getGeoShape(), queryPoint, dist2)
      ? group.getShapeEntry(0) : null;  
  }

  
  /**
   * Tests only the group's first entry and returns that entry on a hit.
   */
  protected ShapeEntry overGrid(final ShapeGroup group,
                             final GeoPoint queryPoint,
                             final double dist2) {
    
    
    return overGrid((GeoGrid)group.getShapeEntry(0).getGeoShape(), queryPoint, dist2)
      ? group.getShapeEntry(0) : null;  
  }

  /**
   * Tests only the group's first entry and returns that entry on a hit.
   */
  protected ShapeEntry overGraph(final ShapeGroup group,
                           final GeoPoint queryPoint,
                           final double dist2) {
    
    return overGraph((GeoGraph)group.getShapeEntry(0).getGeoShape(), queryPoint, dist2)
    ? group.getShapeEntry(0) : null; 
  }
  
  /**
   * A closed polyline is hit when it contains the point, so the tolerance does not apply. An open
   * one is hit when the squared distance to the line is within dist2.
   */
  protected boolean overPolyline(final GeoPolyline pl,
                             final GeoPoint queryPoint,
                             final double dist2) {
    
    boolean over = false;
    
    if (pl.isClosed()){
      over = pl.contains(queryPoint); 
    } else {
      
      double dist = pl.distanceFromLine(queryPoint);
      over = (dist*dist <= dist2);
    }
    return over;
  }

  /**
   * Checks the vertices first with a squared-distance test, then each edge using
   * GeometryUtilities.distanceOffline between the edge's end points and the query point.
   */
  protected boolean overGraph(final GeoGraph g,
                             final GeoPoint queryPoint,
                             final double dist2) {
      
      
      // check if any nodes are near the point
      VertexIterator vi = g.getVertexIterator();
      double dx,dy,d;
      while (vi.hasNext()){
        VertexPoint vp = (VertexPoint) vi.nextVertex();
        GeoPoint location = vp.getLocation();
        dx = (location.getX() - queryPoint.getX());
        dy = (location.getY() - queryPoint.getY());
        d = (dx*dx + dy*dy);
        if (d <= dist2){
          return true;
        }
      }
      
      // then check if any edges are near the point
      EdgeIterator ei = g.getEdges();
      while (ei.hasNext()){
        Edge e = ei.nextEdge();
        GeoPoint start = ((VertexPoint) g.getVertex(e.v0)).getLocation();
        GeoPoint end = ((VertexPoint) g.getVertex(e.v1)).getLocation();
        double dist = GeometryUtilities.distanceOffline(start.getX(), start.getY(), end.getX(), end.getY(), queryPoint.getX(), queryPoint.getY());
        if (dist*dist <= dist2){
          return true;
        }
      }
      return false;
    }

  
  /**
   * The hit depends only on whether discreteXYtoIJ maps the point into the grid without throwing
   * GridOutOfBoundsException, so the tolerance does not apply.
   */
  protected boolean overGrid(final GeoGrid g,
                             final GeoPoint queryPoint,
                             final double dist2) {
    
    try {
      g.discreteXYtoIJ(queryPoint);
      return true;
    } catch (GridOutOfBoundsException ex){
      return false;
    }

  }

  /**
   * Get a native reference point on the plot corresponding to the
   * given screen point.
   */
  protected GeoPoint screenToNative(final GeoPoint p2d) {
    if (getPlotRegion() instanceof MapPlotRegion) {
      MapPlotRegion mpr = (MapPlotRegion) getPlotRegion();
      GeoPoint p = mpr.geogFromScreen(p2d);
      if (reader.getProjection() != null) {
        // The copy is needed because forward writes its result into p.
        GeoPoint ll = new GeoPoint(p);
        reader.getProjection().forward(ll, p);
      }
      return p;
    }
    else {
      return getPlotRegion().fromScreen(p2d);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
   */
  public void mouseMoved(final MouseEvent e) {

    if (shapeListeners.size() == 0) {
      return;
    }

    if (reader == null) {
      return;
    }

    if (!getPlotRegion().isEditable()) {
      return;
    }

    // The tolerance is an offset of 8 logical units on each axis, converted to native units. dist2
    // is the squared native length of that diagonal: at 2 logical units per native unit, dx = dy =
    // 4, so dist2 is 32.
    float tol = 8;
    GeoPoint ps1 = Screen.toLogical(e.getPoint());
    GeoPoint ps2 = new GeoPoint(ps1.getX() + tol, ps1.getY() + tol);

    GeoPoint pn1 = screenToNative(ps1);
    GeoPoint pn2 = screenToNative(ps2);

    double dx = pn2.getX() - pn1.getX();
    double dy = pn2.getY() - pn1.getY();
    double dist2 = dx * dx + dy * dy;

    // New collections are made on each call, so this method never changes a collection it has
    // already passed to a listener.
    hoverShapes = new Vector<>();
    enteredShapes = new Vector<>();
    departedShapes = new Vector<>();
    persistentShapes = new Vector<>();

    // Gathers hits in shapeOrder order, so point entries come before lines, polygons and grids.
    for (int i = 0; i < shapeOrder.length; i++) {
      Collection<ShapeEntry> cursorShapes = overShape(pn1, dist2, shapeOrder[i]);
      if (cursorShapes.size() > 0) {
        Iterator it = cursorShapes.iterator();
        while (it.hasNext()) {
          ShapeEntry se = (ShapeEntry) it.next();
          hoverShapes.add(se);
        }
      }
    }
    
    // Sorts each current hit by membership in lastShapes, which relies on ShapeEntry's equals.
    Iterator it = hoverShapes.iterator();
    while (it.hasNext()){
      ShapeEntry se = (ShapeEntry)it.next();
      if (lastShapes.contains(se)){
        persistentShapes.add(se);
      } else {
        enteredShapes.add(se);
      }    
    }
    
    // Any entry hit last time but absent now has been left.
    it = lastShapes.iterator();
    while (it.hasNext()){
      ShapeEntry se = (ShapeEntry)it.next();
      if (! hoverShapes.contains(se)){
        departedShapes.add(se);
      }    
    }
    
    // lastShapes is refilled with copies of the entries rather than made to share hoverShapes,
    // which is replaced on the next call.
    lastShapes.clear();
    it = hoverShapes.iterator();
    while (it.hasNext()){
      lastShapes.add((ShapeEntry)it.next());
    }

    // Each listener is told of entries before exits, and only when that set is non-empty;
    // persistent entries are never reported.
    synchronized (shapeListeners) {

      for (int i = 0; i < shapeListeners.size(); i++) {
        ShapeTrackingListener sl = (ShapeTrackingListener) shapeListeners.get(i);
        if (! enteredShapes.isEmpty()){
          sl.shapeEnter(enteredShapes, e.getPoint());
        }
        if (! departedShapes.isEmpty()){
          sl.shapeExit(departedShapes, e.getPoint());
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
   */
  public void mouseDragged(final MouseEvent e) {};
  
  /**
   * Shows the reader's description when there is one.
   */
  public String toString(){
    return (reader == null) ? super.toString() : reader.toString();   
  }

}
