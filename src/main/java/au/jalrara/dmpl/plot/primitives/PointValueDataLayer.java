/*
 * Plots one variable of a sparse track as symbols on a map, each coloured by that variable's value
 * through a colour axis. prepareData loads the track geometry for the current record once, then
 * readData fetches the value array; the first successful read turns on auto-scaling, which fits
 * the colour range to the finite values. drawData either draws every point or, for a positive
 * record, the current point, a fading tail and optionally the older track, then the child waypoint
 * layer. setRecord, setLayer and setVariable only set requiresRead, so new values arrive on the
 * next readData. Changes from the property model are routed to setters and end in markAsDirty.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.ColourTable;
import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.SparseDataHandler;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPointSet;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.readers.ShapeTrackingListener;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.event.VectorComponentChangeListener;
import au.jalrara.dmpl.plot.layers.ColourPropertyModel;
import au.jalrara.dmpl.plot.layers.HotspotDataLayer;
import au.jalrara.dmpl.plot.layers.ManagableDataLayer;
import au.jalrara.dmpl.plot.layers.MapDataLayerInterface;
import au.jalrara.dmpl.plot.layers.PointsPropertyModel;
import au.jalrara.dmpl.plot.layers.WayPointDataLayer;
import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.event.ChangeEvent;

public class PointValueDataLayer extends GeogPointDataLayer implements MapDataLayerInterface, ManagableDataLayer,
    PropertyChangeListener, HotspotDataLayer {

  /**
   * Values for the current record, indexed like the points of each point set, since
   * getColour(index) reads data[index]. It stays null until readData succeeds, and getValues
   * returns null while it is null.
   */
  private transient double[] data = null;
  protected DataVariable dv;
  protected transient SparseDataHandler dataHandler = null;
  protected SamplePoints samplePoints;
  protected Color plotColour;
  protected AxisExtent axisExtent = null;
  protected PropertyModel propertyModel = null;
  protected VectorComponentChangeListener listener = null;
  protected MapProjection displayProjection;
  /**
   * Starts at -1. drawData treats any record of 0 or below as "draw every point". A positive
   * record is the index of the current point and is also passed to the handler's reads.
   */
  protected int record = -1;
  protected int layer = -1;
  protected PlotLineStyleProvider plotLineStyleProvider = null;
  protected String varName = null;
  protected UIProperties uiproperties;
  /**
   * setRecord, setLayer and setVariable set this to true, and readData clears it after a fetch, so
   * repeated reads for an unchanged state do nothing.
   */
  protected boolean requiresRead = true;
  protected IndexedProperties attributes = null;
  /* Holds the geographic extent of the data */
  private GeoExtent geoExtent;
  private transient ColourAxis colourAxis = null;
  private transient ColourBarKey colourBar;
  private transient boolean autoScale;
  /**
   * Stays -1 until setPropertyModel derives it from the number of values; drawData uses it for the
   * tail length and the alpha step.
   */
  protected int tailLength = -1;
  protected boolean keepTrack = true;
  protected boolean showWaypoints = true;
  /**
   * Holds the negated height, with NaN meaning not yet computed. For example, setHeight(50) stores
   * -50 and getHeight returns 50.
   */
  protected double height = Double.NaN;

  public PointValueDataLayer(final DataHandler dataHandler, final String varName, final UIProperties properties)
      throws PlotException, DataException {
    this(dataHandler, varName, properties, null);
  }

  /**
   * Rejects any handler that is not a SparseDataHandler with IllegalArgumentException. The colour
   * axis may be null, in which case getColour and getPlotKey return null.
   */
  public PointValueDataLayer(final DataHandler dataHandler, final String varName, final UIProperties properties,
      final ColourAxis caxis) throws PlotException, DataException {
    super();
    if (!(dataHandler instanceof SparseDataHandler)) {
      throw new IllegalArgumentException("Argument DataHandler must be of instance 'SparseDataHandler'");
    }
    this.dataHandler = (SparseDataHandler) dataHandler;
    this.varName = varName;
    uiproperties = properties;
    dv = dataHandler.getVariable(varName);
    colourAxis = caxis;
  }

  @Override
  public void addShapeTrackingListener(final ShapeTrackingListener stl) {
    return;
  }

  @Override
  public boolean doShow() {
    return isVisible();
  }

  @Override
  public boolean doesRequireRead() {
    return requiresRead;
  }

  @Override
  public double getHeight() throws DataException {

    if (Double.isNaN(height)) {
      // The handler's height for the current layer, variable and record is cached negated,
      // matching setHeight, so the negation on return gives back the handler's value.
      height = DataHandlerUtilities.getHeight(dataHandler, layer, dv != null ? dv.getName() : null, record) * -1d;
    }

    return height * -1d;
  }

  @Override
  public double getTime() throws DataException {
    return DataHandlerUtilities.getTime(dataHandler, record);

  }

  @Override
  public String[] getValueNames() {
    if (dv != null) {
      return new String[] { dv.getName() };
    }
    return null;
  }

  @Override
  public String[] getValueUnits() {
    return new String[] { dv != null ? dv.getUnits() : "" };
  }

  /**
   * Asks the handler for the track points within radius 1.0 of ij on the current record. Each
   * index above -1 picks its value and -1 gives NaN, so {3, -1} yields {data[3], NaN}. Returns
   * null if nothing was found or no data is loaded.
   */
  @Override
  public double[] getValues(final GeoPoint ij) {
    if (data != null) {

      final int[] point = dataHandler.findTrackPoint(new LatLong(ij), 1.0, record);
      if ((point != null) && (point.length > 0)) {
        final double[] d = new double[point.length];
        boolean found = false;
        for (int i = 0; i < point.length; i++) {
          if (point[i] > -1) {
            found = true;
            d[i] = data[point[i]];
          } else {
            d[i] = Double.NaN;
          }
        }
        if (found) {
          return d;
        }
      }
    }
    return null;
  }

  @Override
  public boolean hasShapeTracking() {
    return false;
  }

  @Override
  public void init() {
    if (symbols == null) {
      symbols = new Symbol[2];
      symbols[0] = Symbols.getStandardSymbol(Symbols.FILLED_CIRCLE);
      symbols[1] = Symbols.getStandardSymbol(Symbols.OPEN_CIRCLE);
    }

  }

  @Override
  public boolean isVariable(final String var) {
    return false;
  }

  @Override
  public void removeShapeTrackingListener(final ShapeTrackingListener l) {
    return;
  }

  @Override
  public void drawData(final Graphics g, final PlotRegionGraphics prg) throws PlotException {
    if (points == null) {
      return;
    }
    Symbol s = getSymbol(0);
    final double[] x = new double[1];
    final double[] y = new double[1];
    final double[] lon = new double[1];
    final double[] lat = new double[1];
    for (int i = 0; i < points.size(); i++) {
      final GeoPointSet pointset = points.elementAt(i);
      final int n = pointset.numberPoints();
      // With no positive record every point is drawn in full, coloured by its own value.
      if (record <= 0) {
        // we are plotting all the points, each coloured by its value
        for (int j = 0; j < n; j++) {
          final GeoPoint ps = pointset.getPoint(j);
          g.setColor(getColour(j));
          if (displayProjection != null) {
            lon[0] = ps.getX();
            lat[0] = ps.getY();
            displayProjection.forward(lon, lat, 1, x, y);
          } else {
            x[0] = ps.getX();
            y[0] = ps.getY();
          }
          prg.drawSymbols(g, x, y, 1, s, this.symSize);

        }

      } else {
        // The same record index is used in every point set, so each set must hold at least record
        // + 1 points.
        final GeoPoint ps = pointset.getPoint(record);
        // get point value here and determine the colour
        g.setColor(getColour(record));
        // if displaying projection

        if (displayProjection != null) {
          lon[0] = ps.getX();
          lat[0] = ps.getY();
          displayProjection.forward(lon, lat, 1, x, y);
        } else {
          x[0] = ps.getX();
          y[0] = ps.getY();
        }
        prg.drawSymbols(g, x, y, 1, s, this.symSize);
        // For example, with tailLength 5 and record 10 the step is 0.18, and points 9, 8, 7 and 6
        // get alphas 0.82, 0.64, 0.46 and 0.28; the loop stops when it reaches 5. With record 1
        // only the current point is drawn.
        if (record > 1) {
          s = getSymbol(1);
          int it = 1;
          final float alphaStep = 0.9f / getTailLength();
          while ((record - it > 0) && (it < getTailLength())) {
            final GeoPoint psb = pointset.getPoint(record - it);
            g.setColor(getColour(record - it));
            if (displayProjection != null) {
              lon[0] = psb.getX();
              lat[0] = psb.getY();
              displayProjection.forward(lon, lat, 1, x, y);
            } else {
              x[0] = psb.getX();
              y[0] = psb.getY();
            }
            // The alpha is set on the shared symbol object, so every later draw with it keeps the
            // reduced alpha until it is set again.
            s.setAlpha(1f - (alphaStep * it));
            prg.drawSymbols(g, x, y, 1, s, this.symSize);
            it++;
          }

          if (isKeepTrack()) {
            // Continuing the example, it is 5, so points 5 down to 0 are drawn at the alpha of
            // symbols[0]. Point 0 is reachable only here, because the tail loop stops before index
            // 0.
            if (record - it > 0) {

              int ik = record - it;
              s = symbols[0];

              while (ik > -1) {
                final GeoPoint psb = pointset.getPoint(ik);
                g.setColor(getColour(ik));
                if (displayProjection != null) {
                  lon[0] = psb.getX();
                  lat[0] = psb.getY();
                  displayProjection.forward(lon, lat, 1, x, y);
                } else {
                  x[0] = psb.getX();
                  y[0] = psb.getY();
                }
                prg.drawSymbols(g, x, y, 1, s, this.symSize);
                ik--;
              }

            }

          }

          // Restores full opacity on whichever symbol s last referred to before the next paint.
          s.setAlpha(1f);
        }

      }

    }
    // plot the waypoint track if there is a child

    if (hasChild() && isShowWaypoints()) {
      getChild().drawData(g, prg);
    }

  }

  @Override
  public Geometry getGeometry() {
    // Only the first point set counts as this layer's geometry.
    return (points != null) && (points.size() > 0) ? points.elementAt(0) : null;
  }

  /**
   * Only slot 0 is written, so another call replaces the geometry instead of adding to it. A
   * polyline becomes a point set of its vertices; other geometry types leave the points unchanged.
   */
  @Override
  public void setGeometry(final Geometry g) {
    if (points == null) {
      points = new Vector<>();
    }
    if (g instanceof GeoPointSet) {
      if (points.isEmpty()) {
        points.add((GeoPointSet) g);
      } else {
        points.setElementAt((GeoPointSet) g, 0);
      }
    } else if (g instanceof GeoPolyline) {
      final GeoPolyline pl = (GeoPolyline) g;
      if (points.isEmpty()) {
        points.add(new GeoPointSet(pl.toArray()));
      } else {
        points.setElementAt(new GeoPointSet<>(pl.toArray()), 0);
      }
    }
  }

  @Override
  public UIProperties getUIProperties() {
    return uiproperties;
  }

  @Override
  public void prepareData() throws DataException {
    // The geometry is fetched only while no points are held, so a later record change reuses the
    // track loaded for the first record.
    if ((points == null) || points.isEmpty()) {
      setGeometry(dataHandler.getTrackGeometry(record));
    }
    readData(); // read in the data

  }

  @Override
  public void readData() throws DataException {
    if (dv == null) {
      return;
    }
    if (!requiresRead) {
      return;
    }
    // Auto-scaling is switched on only after the first fetch. Later fetches keep the current
    // colour extent unless auto-scaling is toggled again.
    final boolean firstread = data == null;
    data = (double[]) dataHandler.getData(dv.getName(), record);

    // The extent feeding computeXAxisExtent and computeYAxisExtent is taken once, from the first
    // successful read.
    if (geoExtent == null) {
      geoExtent = dataHandler.getGeoExtent();
    }
    requiresRead = false;
    if (firstread) {
      setAutoScaling(true);
    }

  }

  @Override
  public IndexedProperties getAttributes() {
    return this.attributes;
  }

  @Override
  public void setAttributes(final IndexedProperties a) {
    this.attributes = a;
  }

  @Override
  public void setHeight(final double height) throws PlotException, DataException {
    this.height = height * -1d;
    // The handler maps the height, not the stored negated value, to a layer index for the current
    // variable. setLayer then skips work if that index is unchanged.
    setLayer(DataHandlerUtilities.getLayer(dataHandler, height, getVariable()));
  }

  @Override
  public void setLayer(final int layer) throws PlotException, DataException {
    // Repeating the current layer neither forces a read nor notifies listeners.
    if (this.layer == layer) {
      return;
    }
    this.layer = layer;
    requiresRead = true;
    // call data layer listener to update the plot.
    notifyDataLayerListeners(StateEvent.CHANGED);
  }

  /**
   * Expects readData to have loaded data and a colour axis to be present, since both are used at
   * once. The tail is a twentieth of the points, at least 1: 250 points give 12, and 10 points
   * give 0, raised to 1.
   */
  @Override
  public void setPropertyModel(final PropertyModel pModel) {
    if (pModel instanceof PointsPropertyModel) {
      // The old model stops notifying this layer, so only the newest model drives it.
      if (propertyModel != null) {
        propertyModel.removePropertyChangeListener(this);
      }
      propertyModel = pModel;
      final PointsPropertyModel ppModel = (PointsPropertyModel) propertyModel;
      // The axis extent goes into the model and is read back through getColourAxis. If the axis
      // vetoes that value, the error is logged and the axis keeps its range.
      ppModel.setColourExtent(colourAxis.getAxisExtent());
      ppModel.setTotalPoints(data.length);
      this.tailLength = data.length / 20;
      if (tailLength < 1) {
        tailLength = 1;
      }
      ppModel.setTailLength(tailLength);
      ppModel.setKeepTrack(keepTrack);
      ppModel.setShowWaypoints(showWaypoints);
      try {
        colourAxis.setAxisExtent(ppModel.getColourAxis());
      } catch (final PropertyVetoException e) {
        error(e);
      }
      colourAxis.setColourTable(new ColourTable(ppModel.getColourTableName()));
      colourAxis.setInverted(ppModel.isInvertColour());
      propertyModel.addPropertyChangeListener(this);
    } else {
      // Any other model type is left unattached and the previous model stays in place.
      trace("not implemented");
    }
  }

  @Override
  public PropertyModel getPropertyModel() {
    return propertyModel;
  }

  @Override
  public SamplePoints getSamplePoints() {
    return samplePoints;
  }

  public void setSamplePoints(final SamplePoints samplePoints) {
    this.samplePoints = samplePoints;
  }

  @Override
  public void setDisplayProjection(final MapProjection proj) {
    displayProjection = proj;
  }

  @Override
  public MapProjection getDisplayProjection() {
    return displayProjection;
  }

  @Override
  public void setRecord(final int rec) {
    // Same rule as setLayer: an unchanged record causes no reread and no notification.
    if (record == rec) {
      return;
    }
    record = rec;
    requiresRead = true;
    notifyDataLayerListeners(StateEvent.CHANGED);
  }


  @Override
  public int getRecord() {
    return record;
  }

  @Override
  public int getLayer() {
    return layer;
  }

  public PlotLineStyleProvider getPlotLineStyleProvider() {
    return plotLineStyleProvider;
  }

  public PlotLineStyle getDefaultLineStyle() {
    return new PlotLineStyle(Color.red, new float[0]);
  }

  @Override
  public void setVariable(final String variable) throws PlotException, DataException {
    // Only marks the data stale; listeners are not notified here, unlike setRecord and setLayer.
    varName = variable;
    dv = dataHandler.getVariable(varName);
    requiresRead = true;
  }

  @Override
  public DataHandler getDataHandler() {
    return dataHandler;
  }

  @Override
  public String getVariable() {
    return dv.getName();
  }

  public void stateChanged(final ChangeEvent e) {

  }

  /**
   * Dispatches on the property name, ignoring case. Extent and colour-table changes act only when
   * the model is a ColourPropertyModel. Every event, matched or not, ends in markAsDirty so the
   * layer is repainted.
   */
  @Override
  public void propertyChange(final PropertyChangeEvent event) {
    debug("property " + event.getPropertyName());
    if (event.getPropertyName().equalsIgnoreCase("grid.scalar.colour.extent")) {
      if (propertyModel instanceof ColourPropertyModel) {
        setExtent((AxisExtent) event.getNewValue());
      }
    } else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.map.auto.scaling")) {
      // Turning auto-scaling on recomputes the range at once, and the resulting axis extent is
      // pushed back to the model.
      setAutoScaling((Boolean) event.getNewValue());
      if (propertyModel instanceof ColourPropertyModel) {
        ((ColourPropertyModel) propertyModel).setColourExtent(getExtent());
      }
    } else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.colour.table")
        && (propertyModel instanceof ColourPropertyModel)) {

      // The colour table and inversion are changed on the axis held by the plot key, which
      // getPlotKey builds around colourAxis.
      final ColourAxis ca = ((ColourBarKey) getPlotKey()).getColourAxis();
      final ColourTable oldTab = ca.getColourTable();
      ca.setColourTable(new ColourTable(event.getNewValue().toString()));
    } else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.inverted")) {

      final ColourAxis ca = ((ColourBarKey) getPlotKey()).getColourAxis();
      final boolean oldInv = ca.isInverted();
      ca.setInverted((Boolean) event.getNewValue());
    } else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.keep.track")) {
      setKeepTrack((Boolean) event.getNewValue());
    } else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.show.waypoints")) {
      setShowWaypoints((Boolean) event.getNewValue());
    } else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.tail.length")) {
      setTailLength((Integer) event.getNewValue());
    }
    markAsDirty();
  }

  /**
   * Built once, on first request, when both a colour axis and a variable name exist; until then
   * the result is null.
   */
  @Override
  public PlotKey getPlotKey() {
    if ((colourBar == null) && (colourAxis != null)) {
      if (varName != null) {
        colourBar = new ColourBarKey(varName, colourAxis, VERTICAL);

      }
    }
    return colourBar;
  }

  /**
   * A vetoed extent is ignored and the axis keeps its previous range; without an axis this does
   * nothing.
   */
  public void setExtent(final AxisExtent e) {
    if (colourAxis != null) {
      try {
        colourAxis.setAxisExtent(e);
      } catch (final PropertyVetoException e1) {
      }
    }
  }

  /**
   * Projects the min and max corners of the data extent through the plot region's projection and
   * takes their x values. Without a projection the raw coordinates are used. Any exception,
   * including a plot region that is not a MapPlotRegionGraphics, gives null.
   */
  @Override
  public AxisExtent computeXAxisExtent() {
    if (geoExtent == null) {
      return null;
    }
    try {
      final MapPlotRegionGraphics mprg = ((MapPlotRegionGraphics) getPlotRegion());
      final MapProjection proj = mprg.getProjection();

      GeoPoint tc = new LatLong(geoExtent.getMinX(), geoExtent.getMinY());
      final EastNorth en = new EastNorth();
      if (proj != null) {

        proj.forward((LatLong) tc, en);
        tc = en;
      }
      // Read before the second projection, because en is reused and is overwritten by it.
      final double lower = tc.getX();
      tc = new LatLong(geoExtent.getMaxX(), geoExtent.getMaxY());
      if (proj != null) {
        proj.forward((LatLong) tc, en);
        tc = en;
      }
      final double upper = tc.getX();
      return new AxisExtent(lower, upper);
    } catch (final Exception ex) {
      return null;
    }
  }

  /**
   * Same corner projection as computeXAxisExtent, taking y values instead; lower is likewise read
   * before en is overwritten.
   */
  @Override
  public AxisExtent computeYAxisExtent() {
    if (geoExtent == null) {
      return null;
    }
    try {
      final MapPlotRegionGraphics mprg = ((MapPlotRegionGraphics) getPlotRegion());
      final MapProjection proj = mprg.getProjection();

      GeoPoint tc = new LatLong(geoExtent.getMinX(), geoExtent.getMinY());
      final EastNorth en = new EastNorth();
      if (proj != null) {

        proj.forward((LatLong) tc, en);
        tc = en;
      }
      final double lower = tc.getY();
      tc = new LatLong(geoExtent.getMaxX(), geoExtent.getMaxY());
      if (proj != null) {
        proj.forward((LatLong) tc, en);
        tc = en;
      }
      final double upper = tc.getY();
      return new AxisExtent(lower, upper);
    } catch (final Exception ex) {
      return null;
    }
  }

  public AxisExtent getExtent() {
    return colourAxis != null ? colourAxis.getAxisExtent() : null;
  }

  /**
   * Enabling refits the colour range at once; disabling leaves the current range as it is.
   */
  public void setAutoScaling(final boolean as) {
    autoScale = as;
    computeAutoScale();
  }

  public boolean isAutoScaling() {
    return autoScale;
  }

  /**
   * Computes the extent of the data from its maximum and minimum values and
   * applies it to the colour axis. Sets the new range of the dataset in its
   * property model.
   */
  public void computeAutoScale() {
    if (!autoScale || (data == null)) {
      return;
    }
    // Seeded inverted so the first finite value replaces both bounds; for example {NaN, 3, 7}
    // gives 3..7.
    double lower = Double.MAX_VALUE;
    double upper = -Double.MAX_VALUE;
    final int n = data.length;
    for (int i = 0; i < n; i++) {
      /*
       * Don't use NaNs - missing values, or missing vertical levels
       */
      if (!Double.isNaN(data[i])) {
        if (data[i] < lower) {
          lower = data[i];
        }
        if (data[i] > upper) {
          upper = data[i];
        }
      }
    }
    // Without any finite value the current extent is kept.
    if (lower > upper) {
      return;
    }
    // This branch catches a constant series. A single value of 10 widens to 5..15, and -4 widens
    // to -6..-2. A constant 0 stays at 0..0 because the widening is proportional.
    if (lower >= upper) {
      lower = upper;
      lower -= 0.5 * Math.abs(lower);
      upper += 0.5 * Math.abs(upper);
    }
    if (colourAxis != null) {
      // The range is rounded before it reaches the axis. The property model gets the extent the
      // axis took, so a vetoed range does not reach it.
      final AxisExtent newColourExtent = PlotUtilities.roundExtent(new AxisExtent(lower, upper));
      setExtent(newColourExtent);
      if (propertyModel != null) {
        ((ColourPropertyModel) propertyModel).setColourExtent(colourAxis.getAxisExtent());
      }
    }

  }


  /**
   * Works only through a child hotspot layer that returns an IndexMap. It fetches the record's
   * values from the handler again, takes the one at the child waypoint layer's closest index, and
   * adds it as "value units", such as "12.5 m", under the variable name.
   */
  @Override
  public Object getDataAt(final GeoPoint p) {
    IndexMap hotspotIM = null;
    if (getChild() instanceof HotspotDataLayer) {
      final Object childData = ((HotspotDataLayer) getChild()).getDataAt(p);
      if (childData instanceof IndexMap) {
        hotspotIM = (IndexMap) childData;
        try {
          final Object obj = dataHandler.getData(varName, record);
          if (obj instanceof double[]) {
            final double value = ((double[]) obj)[((WayPointDataLayer) getChild()).getClosestIndex(p)];
            final String valueStr = "" + value + " " + dataHandler.getVariableByName(varName).getUnits();
            hotspotIM.add(varName, valueStr);
          }
        } catch (final DataException e1) {
          // On a read failure the child's map is still returned, without the value entry.
          error("WayPointDatalayer.getDataAt", e1);
        }

      }
      return hotspotIM;
    }
    return null;
  }

  @Override
  public boolean hasDataAt(final GeoPoint p) {
    // Hotspots come only from the child layer, and only while waypoints are shown.
    if (showWaypoints & (getChild() instanceof HotspotDataLayer)) {
      return ((HotspotDataLayer) getChild()).hasDataAt(p);
    }
    return false;
  }

  @Override
  public String getName() {
    return getVariable();
  }

  @Override
  public int[] findNearestPoint(final Point p, final float radius) {
    // The point's x and y go to the handler unchanged, together with the radius and the current
    // record; the returned indices are passed through as they are.
    return dataHandler.findTrackPoint(new LatLong(p.x, p.y), radius, record);
  }

  @Override
  public Color getColour(final int index) {

    if (colourAxis != null) {
      return colourAxis.getColour(data[index]);
    }

    return null;
  }

  @Override
  public Color[] getColours() {
    return null;
  }

  @Override
  public void setColours(final Color[] colours) {

  }

  @Override
  public String[] getLabels() {
    return null;
  }

  @Override
  public void setLabels(final String[] labels) {

  }

  @Override
  public Symbol getSymbol(final int index) {
    return symbols[index];
  }

  @Override
  public Symbol[] getSymbols() {
    return symbols;
  }


  /**
   * Counts the current point, so a tail of n draws up to n - 1 earlier points.
   */
  public int getTailLength() {
    return tailLength;
  }

  public void setTailLength(final int tailLength) {
    // Takes effect on the next drawData; repainting comes from the markAsDirty in propertyChange.
    this.tailLength = tailLength;
  }

  public boolean isKeepTrack() {
    return keepTrack;
  }

  public void setKeepTrack(final boolean keepTrack) {
    this.keepTrack = keepTrack;
  }

  public boolean isShowWaypoints() {
    return showWaypoints;
  }

  public void setShowWaypoints(final boolean showWaypoints) {
    this.showWaypoints = showWaypoints;
  }

}
