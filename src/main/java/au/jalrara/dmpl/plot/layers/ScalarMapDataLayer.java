/*
 * Reads one horizontal slice of a scalar variable into a 2-D array and answers per-point value
 * lookups from it. readData checks the variable, record and layer, builds a full index range for
 * each dimension, and pins the layer onto the vertical dimension in a way that depends on the
 * geometry type. It then fetches a horizontal view through the shared DataCoordinator, refreshes
 * geometry and autoscaling, and signals listeners. setReadData takes the same post-read path for
 * data supplied from outside. The requiresRead flag makes prepareData and drawData read lazily.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.DataException;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.handlers.DataCoordinator;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.views.DataView;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoGrid3D;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolygonPatch;
import au.jalrara.dmpl.geom.GridOutOfBoundsException;
import au.jalrara.dmpl.plot.primitives.ComputableExtents;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;

public abstract class ScalarMapDataLayer extends NDimMapDataLayer
    implements ComputableExtents, Serializable {

  /** Last data read. */
  protected transient double[][] data = null;

  /**
   * Set through setAutoScaling, which recomputes the scale at once via computeAutoScale.
   */
  protected transient boolean autoScale;

  public ScalarMapDataLayer(
      DataHandler dataHandler, String varName, int record, int layer, UIProperties properties)
      throws PlotException, DataException {
    super(dataHandler, varName, record, layer, properties);
    // Used by readData to resolve the variable, first by descriptive name and then by plain name.
    this.coordDataHandler = dataHandler.getCoordinateDataHandler();
  }

  @Override
  public void setPropertyModel(PropertyModel propertyModel) {
    super.setPropertyModel(propertyModel);
  }

  protected abstract void computeAutoScale();

  /** Prepares data for display by reading it if a read is pending. */
  public void prepareData() {
    // A failed read is reported through error and leaves requiresRead set, so the next call tries
    // again.
    if (requiresRead) {
      try {
        readData();
      } catch (Exception ex) {
        // data read error
        error(ex, 1536);
        return;
      }
    }
  }

  /**
   * A failed read here is dropped silently, and requiresRead stays set so a later draw retries;
   * with data present this method itself only sets the colour.
   */
  public synchronized void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
    if (requiresRead) {
      try {
        // Reads the pending data; readData clears the pending flag once the read succeeds.
        readData();

      } catch (Exception ex) {
        return;
      }
    }

    if (data == null) {
      return;
    }

    g.setColor(Color.black);
  }

  public void setVariable(String variable) throws PlotException, DataException {
    // Vector variables are rejected before setNDimVariable runs, so the layer keeps its current
    // variable.
    if (variable != null && dataHandler.isVector(variable)) {
      throw new PlotException("Cannot draw vector variable as a coloured image.");
    }

    setNDimVariable(variable);
  }

  public void setAutoScaling(boolean as) {
    this.autoScale = as;
    computeAutoScale();
  }

  public boolean isAutoScaling() {
    return autoScale;
  }

  /**
   * @see
   *     au.jalrara.dmpl.plot.primitives.ComputableExtents#getValues(au.jalrara.dmpl.geom.GeoPoint)
   */
  public double[] getValues(GeoPoint ij) {
    try {
      if (data == null) {
        return null;
      }

      if (csg instanceof GeoGrid) {
        // Grid data is indexed as data[y][x] with truncated coordinates, so x=3.7, y=2.2 reads
        // data[2][3]; an index outside the array is caught below and yields null.
        return new double[] {data[(int) ij.getY()][(int) ij.getX()]};
      }
      if (csg instanceof GeoPolygonPatch) {
        try {
          // A polygon patch maps the point to a patch index, and the whole row for that patch is
          // returned.
          int b = ((GeoPolygonPatch) csg).XYtoI(ij);
          return data[b];
        } catch (GridOutOfBoundsException ex) {
          return new double[] {Double.NaN};
        }
      }
      return null;

    } catch (Exception e) {
      trace("getValues", "Extracting data failed at: " + ij);
    }

    return null;
  }

  /**
   * @return single element array containing the name of this variable.
   * @see
   *     au.jalrara.dmpl.plot.primitives.ComputableExtents#getValueNames
   */
  public String[] getValueNames() {
    if (varName != null) {
      return new String[] {varName.toString()};
    }
    return null;
  }

  public String toString() {
    return "ScalarMapDataLayer(" + getVariable() + ")";
  }

  public synchronized void readData() throws DataException, UnsupportedDataView {
    if (varName == null) {
      return;
    }
    // A negative layer is only accepted when the variable's vertical coordinate varies with time.
    if (layer < 0 && !dataHandler.isTimeVaryingZ(varName)) {
      this.data = null;
      return;
    }
    if (record >= dataHandler.getNumberRecords()) {
      this.data = null;
      return;
    }
    if (dataVariable == null) {
      this.dataVariable = coordDataHandler.getVariableByDescName(varName);
    }
    if (dataVariable == null) {
      this.dataVariable = coordDataHandler.getVariableByName(varName);
    }

    VerticalExtent vextent = dataHandler.getVerticalExtent(dataVariable.getName());
    // Layers above the layer count clear the data instead of reading.
    if (vextent != null && vextent.hasLayers() && layer > vextent.getNumLayers()) {
      this.data = null;
      return;
    }

    // notify listeners reading is starting
    notifyBusyListeners(this, BusyEvent.BUSY);
    // Each dimension starts at its full range, so a dimension of size 20 gives 0..19.
    RangeSet[] rset = new RangeSet[dataVariable.getDimensions().size()];
    for (int i = 0; i < rset.length; i++) {
      rset[i] = new RangeSet(0, dataVariable.getDimensions().dimensionAt(i).getSize() - 1);
    }

    readGeometry();
    if (csg instanceof GeoGrid) {
      // For grids with at least MIN3D_DIM_LENGTH dimensions, the first dimension is treated as
      // vertical and the layer field itself is clamped into it. For a range of 0..9, layer 12
      // becomes 9.
      if (rset.length >= MIN3D_DIM_LENGTH) {
        if (layer < rset[0].minimum()) {
          layer = rset[0].minimum();
        }
        if (layer > rset[0].maximum()) {
          layer = rset[0].maximum();
        }
        rset[0] = new RangeSet(layer);
      }
    } else if (csg instanceof GeoPolygonPatch) {
      // Rank-1 patches force layer 0. Otherwise the dimension named "z", if present, is clamped
      // and fixed in the same way as the grid case.
      if (((GeoPolygonPatch) csg).rank() == 1) {
        layer = 0;
      }
      int ii = dataVariable.getDimensions().getDimensionIndex("z");
      if (ii >= 0 && ii < rset.length) {
        if (layer < rset[ii].minimum()) {
          layer = rset[ii].minimum();
        }
        if (layer > rset[ii].maximum()) {
          layer = rset[ii].maximum();
        }
        rset[ii] = new RangeSet(layer);
      }
    } else { // others...
      layer = 0;
    }
    // A negative record is requested as record 0.
    DataView dv =
        DataCoordinator.getInstance()
            .getData(
                new DataViewRequest(
                    dataVariable.getName(),
                    new RangeSet(record < 0 ? 0 : record),
                    rset,
                    DataViewRequest.HORIZONTAL_VIEW,
                    dataHandler,
                    this.getHeight()));
    // A null view keeps the previously read data.
    if (dv != null) {
      this.data = dv.getData();
    }
    // Called again because the draw coordinates are only captured once data is non-null.
    readGeometry();
    computeAutoScale();

    // notify listeners reading is finished
    notifyBusyListeners(this, BusyEvent.IDLE);

    // notify data layer listeners of the change
    notifyDataLayerListeners(StateEvent.CHANGED);

    // Cleared only after the whole read succeeds, so any exception above leaves the read pending.
    requiresRead = false;
  }

  protected void readGeometry() throws DataException {
    if (csg == null) {
      super.readGeometry();
    }
    // A 3-D grid is replaced by its 2-D grid, so later checks see a GeoGrid.
    if (csg instanceof GeoGrid3D) {
      csg = ((GeoGrid3D) csg).getGrid();
    }
    if (csg instanceof GeoGrid) {
      if (drawXcoords == null && data != null) {
        drawXcoords = ((GeoGrid) csg).getXCoords();
        drawYcoords = ((GeoGrid) csg).getYCoords();
      }
    }
  }

  /** Performs forward projection for raw geopoints. */
  public GeoPoint[] forward(GeoPoint[] points) {
    // A new array is built only when a display projection exists; otherwise the input array is
    // returned unchanged.
    if (isMetric()) {
      GeoPoint[] fpoints = new GeoPoint[points.length];
      for (int i = 0; i < points.length; i++) {
        fpoints[i] = new GeoPoint();
        this.displayProjection.forward(points[i], fpoints[i]);
      }
      return fpoints;
    }
    return points;
  }

  /** Performs inverse projection for raw geopoints. */
  public GeoPoint[] inverse(GeoPoint[] points) {
    if (isMetric()) {
      GeoPoint[] fpoints = new GeoPoint[points.length];
      for (int i = 0; i < points.length; i++) {
        fpoints[i] = new GeoPoint();
        this.displayProjection.inverse(points[i], fpoints[i]);
      }
      return fpoints;
    }
    return points;
  }

  public boolean isMetric() {
    if (this.displayProjection != null) {
      return true;
    }
    return false;
  }

  public double getHeight() throws DataException {

    // Needs dataVariable, which readData resolves. Returns NaN when the variable has no vertical
    // extent.
    VerticalExtent vextent = dataHandler.getVerticalExtent(dataVariable.getName());
    if (vextent == null) {
      return Double.NaN;
    }
    return super.getHeight();
  }

  public double[] getHeights() throws DataException {
    double[] d = {getHeight()};
    return d;
  }

  public PropertyModel getPropertyModel() {
    return propertyModel;
  }

  public String getVariableName() {
    return getVariable();
  }

  public String getDataSource() {
    return getDataHandler().getDataSourceName();
  }

  public double[][] getReadData() {
    return this.data;
  }

  /**
   * Follows the same steps as the end of readData, but without a BUSY notification first.
   */
  public void setReadData(double[][] data) throws DataException {
    this.data = data;
    this.requiresRead = false;
    readGeometry();

    computeAutoScale();

    // notify listeners reading is finished
    notifyBusyListeners(this, BusyEvent.IDLE);

    // notify data layer listeners of the change
    notifyDataLayerListeners(StateEvent.CHANGED);
  }
}
