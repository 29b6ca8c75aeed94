/*
 * Plots sets of polylines as one data layer. Parallel per-set arrays of polyline sets, labels,
 * colours and symbols are indexed by set number. drawData paints each set's lines in its colour,
 * and the axis-extent methods scan every finite vertex. A symbol key is built from the labels, and
 * mouse moves and clicks on the plot region's drawing component become selection events naming the
 * nearest line. Each mutator that changes key content calls updateKey before notifying layer
 * listeners. Hit tests convert pixel radii into native units and return index arrays ([set, line]
 * or [set, line, vertex]) in the form getPolylineByIndex and getPointByIndex accept, and they
 * return null while the layer has no plot region.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.util.Assert;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.GeoPolylineSet;
import au.jalrara.dmpl.util.Screen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Represents sets of polylines.
 */
public class PolylineDataLayer extends DataLayer implements
    ComputableExtents, MouseListener, MouseMotionListener {
  /**
   * One entry per set; when labels is also non-null it must have the same length (asserted), while
   * colours and symbols may have any length because their getters wrap the index.
   */
  protected GeoPolylineSet [] polylines;
  protected String [] labels;
  protected Color [] colours;
  protected Symbol [] symbols;
  /**
   * Used both as the drawn symbol size and as the pixel radius for hover and click hit tests.
   */
  protected float symSize = 8.0f;
  /**
   * Created lazily by getPlotKey; until then updateKey does nothing.
   */
  protected SymbolPlotKey plotKey = null;
  
  public PolylineDataLayer() { 
    this(null, null, null, null);
  }
  
  public PolylineDataLayer(GeoPolylineSet[] polylines, Color[] colours,
      String[] labels, Symbol[] symbols) {
    // Only labels are length-checked, and only when both arrays are given; colours and symbols are
    // cycled by index, so their lengths need not match.
    if(polylines != null && labels != null) {
      Assert.that(polylines.length == labels.length);
    }
    this.polylines = polylines;
    this.colours = colours;
    this.labels = labels;
    this.symbols = symbols;
  }
  
  public int numberSets() { 
    return polylines != null? polylines.length: 0;
  }
  
  public int getNumberSets() {
    return polylines != null? polylines.length: 0;

  }
  
  /**
   * Gets a polyline set by index.
   * @param setIndex the set index
   * @return the polyline set whose index is setIndex - asserts that the index is in range.
   */
  public final GeoPolylineSet getPolylineSet(int setIndex) {
    Assert.that(polylines != null);
    Assert.that(setIndex >= 0 && setIndex < polylines.length);
    return polylines[setIndex];
  }
  
  /**
   * Mutator for polyline set.
   * @param setIndex index into polyline set array
   * @param polyline the new polyline set
   */
  public void setPolylineSet(int setIndex, GeoPolylineSet polyline) {
    Assert.that(polylines != null);
    Assert.that(setIndex >= 0 && setIndex < polylines.length);
    // The key is not rebuilt, since updateKey's rows depend only on labels, colours, symbols and
    // symbol size, none of which change here.
    polylines[setIndex] = polyline;
    notifyDataLayerListeners(StateEvent.CHANGED);
}

  public GeoPolylineSet [] getPolylineSets() {
    return polylines;
  }
  
  public void setPolylineSets(GeoPolylineSet [] polylines) {
    this.polylines = polylines;
    // Labels are dropped so the labels/sets length rule cannot be broken by a new set count;
    // updateKey then hides the key because labels is null.
    this.labels = null;
    updateKey();
    notifyDataLayerListeners(StateEvent.CHANGED);
  }
  
  public Color getColour(int lineIndex) {
    if(colours == null) {
      // Without explicit colours the shared sequence is cycled: with a five-colour sequence, set 7
      // gets c[2].
      Color [] c = PlotUtilities.getColourSequence();
      return c[lineIndex % c.length];
    }
    return colours[lineIndex % colours.length];
  }
  
  public Color[] getColours() {
    return colours;
  }

  public void setColours(Color[] colours) {
    this.colours = colours;
    updateKey();
    notifyDataLayerListeners(StateEvent.CHANGED);
  }

  public String [] getLabels() {
    return labels;
  }
  
  public void setLabels(String [] labels) {
    if(this.polylines != null && labels != null) {
      Assert.that(labels.length == polylines.length);
    }
    this.labels = labels;
    updateKey();
    notifyDataLayerListeners(StateEvent.CHANGED);
  }

  public Symbol getSymbol(int lineIndex) {
    if(symbols == null) {
      return null;
    }
    return symbols[lineIndex % symbols.length];
  }
  
  public Symbol[] getSymbols() {
    return symbols;
  }
  
  public void setSymbols(Symbol[] symbols) {
    this.symbols = symbols;
    updateKey();
    notifyDataLayerListeners(StateEvent.CHANGED);
  }
  
  public float getSymbolSize() {
    return symSize;
  }
  
  public void setSymbolSize(float symSize) {
    this.symSize = symSize;
    updateKey();
    notifyDataLayerListeners(StateEvent.CHANGED);
  }
 
  /**
   * Gets the vertex at a specified index. 
   * @param index - polyline set index, polyline index, vertex index
   * @return the vertex, or null if index is null
   */
  public GeoPoint getPointByIndex(int [] index) {
    if(index == null) {
      return null;
    }
    GeoPolyline pl = getPolylineByIndex(index);
    // index[2] is the vertex within the polyline chosen by index[0] and index[1]; out-of-range
    // values throw rather than return null.
    return new GeoPoint(pl.xpoints[index[2]], pl.ypoints[index[2]]);
  }
  
  /**
   * Gets a polyline by index
   * @param index polyline set index, polyline index
   * @return the polyline, or null if index is null
   */
  public GeoPolyline getPolylineByIndex(int [] index) {
    if(index == null) {
      return null;
    }
    // No range check here, unlike getPolylineSet, so a stale or wrong index throws an array index
    // exception.
    return polylines[index[0]].toArray()[index[1]];
  }
  
  
  @Override
  public PlotKey getPlotKey() {
    if(plotKey == null) {
      // updateKey runs straight after creation so the new key already holds rows for the current
      // labels.
      plotKey = new SymbolPlotKey(this, RIGHT, TOP, false);
      updateKey();
    }
    return plotKey;
  }
 
  protected void updateKey() {
    if(plotKey != null) {
      // The key is shown only when labels exist, and its rows are cleared and rebuilt from scratch
      // on every update.
      plotKey.setVisible(labels != null);
      plotKey.clearRows();
      for(int i = 0; labels != null && i < labels.length; i++) {
        // A null label skips its row, but i still selects that set's colour and symbol, so the
        // remaining rows keep matching the drawn lines.
        if(labels[i] == null) {
          continue;
        }
        Symbol sym = getSymbol(i);
        // Sets with no symbol get a null symbol array rather than an array holding null.
        Symbol [] symArray = sym != null? new Symbol [] {sym}: null;
        plotKey.addKeyRow(labels[i], 
                          symArray, 
                          new float [] {symSize}, 
                          new Color [] {getColour(i)}, 
                          20,
                          getColour(i));
      }      
    }
  }
  
  public AxisExtent computeXAxisExtent() {    
    if(polylines == null) { 
      return null;
    }
    // These defaults are replaced by the first finite value; if none is found the method returns
    // null, so they never reach the result.
    double l = - 0.5;
    double u = 0.5;
    // Stays true when there are no vertices at all, or only NaN and infinite ones; e.g. x values
    // NaN, 3, -1, Infinity give l = -1, u = 3 before roundExtent.
    boolean allNaN = true;
    boolean first = true;
    for(int i = 0 ; i < polylines.length; i++) {
      GeoPolyline[] pls = polylines[i].toArray();
      for (int j = 0; j < pls.length; j++) {
        double [] c = pls[j].xpoints;
        // Bounded by npoints, not by the array length, so coordinate arrays may hold unused
        // trailing slots.
        for (int k = 0; k < pls[j].npoints; k++) {
          if(!Double.isNaN(c[k]) && !Double.isInfinite(c[k])) {
            if(first) {
              l = c[k];
              u = c[k];
              first = false;
            } else {
              if(c[k] < l) { l = c[k]; }
              if(c[k] > u) { u = c[k]; }
            }
            allNaN = false;
          }
        }
      }
    }
    
    if(allNaN) {
      return null;
    }

    return PlotUtilities.roundExtent(new AxisExtent(l, u));
  }
  

  /**
   * Same scan as computeXAxisExtent, but over ypoints.
   */
  public AxisExtent computeYAxisExtent() {
    if(polylines == null) { 
      return null;
    }
    double l = - 0.5;
    double u = 0.5;
    boolean allNaN = true;
    boolean first = true;
    for(int i = 0 ; i < polylines.length; i++) {
      GeoPolyline[] pls = polylines[i].toArray();
      for (int j = 0; j < pls.length; j++) {
        double [] c = pls[j].ypoints;
        for (int k = 0; k < pls[j].npoints; k++) {
          if(!Double.isNaN(c[k]) && !Double.isInfinite(c[k])) {
            if(first) {
              l = c[k];
              u = c[k];
              first = false;
            } else {
              if(c[k] < l) { l = c[k]; }
              if(c[k] > u) { u = c[k]; }
            }
            allNaN = false;
          }
        }
      }
    }
    
    if(allNaN) {
      return null;
    }

    return PlotUtilities.roundExtent(new AxisExtent(l, u));
  }

  @Override
  public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
    if(polylines == null) {
      return;
    }
    for (int i = 0; i < polylines.length; i++) {      
      // The colour is set once per set, so every line in a set shares it; symbols are drawn after
      // each line so they sit on top of it.
      g.setColor(getColour(i));
      Symbol s = getSymbol(i);
      GeoPolyline[] pls = polylines[i].toArray();
      for (int j = 0; j < pls.length; j++) {
        prg.drawPolyline(g, pls[j].xpoints, pls[j].ypoints, pls[j].npoints);
        if(s != null) {
          prg.drawSymbols(g, pls[j].xpoints, pls[j].ypoints, pls[j].npoints, s, this.symSize);
        }
      }
    }
  }
  
  /**
   * Overrides base method to add mouse motion and mouse listeners
   */
  @Override
  public void added(PlotRegion pr) {
    // Registering on the drawing component lets hover and click reach this layer; removed
    // unregisters both listeners before the base removal.
    pr.getDrawingComponent().addMouseMotionListener(this);
    pr.getDrawingComponent().addMouseListener(this);
    super.added(pr);
  }
  
  @Override
  public void removed(PlotRegion pr) {
    pr.getDrawingComponent().removeMouseMotionListener(this);
    pr.getDrawingComponent().removeMouseListener(this);
    super.removed(pr);
  }

  /**
   * Finds the point in a line that is nearest to a screen point.
   * @param indices - polyline set index, polyline index
   * @param point Point on screen.
   * @param radius maximum radius to consider in screen pixels.
   * @param constraint 0 compares both coordinates, 1 only the x-coordinate,
   * 2 only the y-coordinate.
   * @return point indices relative to this polyline set. Set index and polyline index will be same as those in input params.   
   */
  public int [] findNearestPoint(int [] indices, Point point, float radius, int constraint) {
    PlotRegion pr = getPlotRegion();
    if(pr == null || polylines == null) {
      return null;
    }
    int pointIndex = -1;
    // The pixel radius is converted to native units and squared so it can be compared with squared
    // distances without a square root; e.g. extent width 100 over 500 px with radius 8 gives 1.6,
    // compared as 2.56.
    double lastDist = nativeDistance(pr, radius);
    lastDist *= lastDist;
    GeoPoint p2d = screenToNative(pr, Screen.toLogical(point));
    // Only the one polyline named by indices is searched, and indices is dereferenced without a
    // null check.
    GeoPolyline pl = polylines[indices[0]].toArray()[indices[1]];
    for (int k = 0; k < pl.npoints; k++) {
      double xdiff = 0.0, ydiff = 0.0;
      // FIND_IN_X leaves ydiff at zero, so only horizontal distance counts (and likewise for y);
      // any other constraint value leaves both at zero, which makes the first vertex match
      // whenever the radius is positive.
      switch(constraint) {
        case FIND_IN_XY:
           xdiff = pl.xpoints[k] - p2d.getX();
           ydiff = pl.ypoints[k] - p2d.getY();          
          break;
        case FIND_IN_X:
          xdiff = pl.xpoints[k] - p2d.getX();
          break;
        case FIND_IN_Y:
          ydiff = pl.ypoints[k] - p2d.getY();
          break;
      }
      
      double d = xdiff * xdiff + ydiff * ydiff;
      // A strict comparison keeps the earliest vertex on ties.
      if (d < lastDist) {
        lastDist = d;
        pointIndex = k;
      }
    }  
    if (pointIndex < 0) {
      return null;
    } else {
      return new int[] { indices[0], indices[1], pointIndex };
    }
  }
  
  /**
   * @param point
   *          Point on screen.
   * @return Index of nearest point that is within the given radius.
   */
  public int [] findNearestPoint(Point point, float radius, int constraint) {
    PlotRegion pr = getPlotRegion();
    if(pr == null || polylines == null) {
      return null;
    }
    int setIndex = -1;
    int lineIndex = -1;
    int pointIndex = -1;
    double lastDist = nativeDistance(pr, radius);
    lastDist *= lastDist;
    GeoPoint p2d = screenToNative(pr, Screen.toLogical(point));
    // Every vertex of every line in every set is scanned, and the first strict minimum within the
    // radius wins.
    for (int i = 0; i < polylines.length; i++) {
      GeoPolyline[] pls = polylines [ i ].toArray();
      for (int j = 0; j < pls.length; j++) {
        GeoPolyline pl = pls[j];
        for (int k = 0; k < pl.npoints; k++) {
          double xdiff = 0.0, ydiff = 0.0;
          switch(constraint) {
            case FIND_IN_XY:
               xdiff = pl.xpoints[k] - p2d.getX();
               ydiff = pl.ypoints[k] - p2d.getY();
              
              break;
            case FIND_IN_X:
              xdiff = pl.xpoints[k] - p2d.getX();
              break;
            case FIND_IN_Y:
              ydiff = pl.ypoints[k] - p2d.getY();
              break;
          }
          double d = xdiff * xdiff + ydiff * ydiff;
          if (d < lastDist) {
            lastDist = d;
            setIndex = i;
            lineIndex = j;
            pointIndex = k;
          }
        }
      }
    }
    
    if(setIndex < 0 || lineIndex < 0 || pointIndex < 0) {
      return null;
    }
    else {  
      return new int[] { setIndex, lineIndex, pointIndex };
    }
  }
  
  /**
   * Finds the nearest line on the screen to a given point. 
   * @param point the point on screen to test
   * @param offtrack the maximum distance, measured in screen pixels. 
   * @return as vector of size 2 containing the polyline set index and polyline index.
   */
  public int [] findNearestLine(Point point, float offtrack) {
    PlotRegion pr = getPlotRegion();
    if(pr == null || polylines == null) {
      return null;
    }
    int setIndex = -1;
    int lineIndex = -1;
    // NaN marks "no candidate yet"; unlike the point searches, the threshold is not squared, so it
    // is compared directly with distanceFromLine's value.
    double lastDist = Double.NaN;
    double ot = nativeDistance(pr, offtrack);
    GeoPoint p2d = screenToNative(pr, Screen.toLogical(point));
    for (int i = 0; i < polylines.length; i++) {
      GeoPolyline[] pls = polylines [ i ].toArray();
      for (int j = 0; j < pls.length; j++) {
        double d = pls[j].distanceFromLine(p2d);
        // Lines for which distanceFromLine gives NaN are never selected.
        if(!Double.isNaN(d)) {
          if(d < ot) {
            if(Double.isNaN(lastDist) || d < lastDist) {
              lastDist = d;
              setIndex = i;
              lineIndex = j;
            }
          }
        }
      }
    }

    if(setIndex < 0 || lineIndex < 0) {
      return null;
    }
    else {
      return new int[] { setIndex, lineIndex };
    }
  }
  
  protected double nativeDistance(PlotRegion pr, float offtrack) {
    GeoExtent e = pr.getExtent();
    Dimension sz = pr.getSize();
    // Only the horizontal scale is used (native width per pixel times the pixel count), so when
    // the region's x and y scales differ, the radius is exact only along x.
    return offtrack * (e.getWidth() / sz.width);
  }
  
  protected GeoPoint screenToNative(PlotRegion pr, GeoPoint p) {
    return pr.fromScreen(p);
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    // Hover sends an event with the flag true and clicks send it with false; nothing is sent when
    // no line lies within symSize pixels.
    int [] index = findNearestLine(e.getPoint(), symSize);
    if(index != null) {
      notifyDataSelectionListeners(new IndexSelectionEvent(this, e, true, new int[][] { index }));
    }    
  }

  @Override
  public void mouseDragged(MouseEvent e) {
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    int [] index = findNearestLine(e.getPoint(), symSize);
    if(index != null) {
      notifyDataSelectionListeners(new IndexSelectionEvent(this, e, false, new int[][] { index }));
    }    
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    
  }

  @Override
  public void mouseExited(MouseEvent e) {
    
  }

  @Override
  public void mousePressed(MouseEvent e) {
    
  }
  
}
