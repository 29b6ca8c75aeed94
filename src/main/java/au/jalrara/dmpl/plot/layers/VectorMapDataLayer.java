package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.NumUtils;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.DataException;
import au.jalrara.data.DataUtilities;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.data.handlers.DataCoordinator;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.views.DataView;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GridUtilities;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ComputableExtents;
import au.jalrara.dmpl.plot.primitives.CurrentKey;
import au.jalrara.dmpl.plot.primitives.MapPlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotKey;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.io.Serializable;

/**
 * A DataLayer implementation for two-component vector data drawn as arrows on
 * a single 2D map.
 */
public class VectorMapDataLayer extends NDimMapDataLayer implements ComputableExtents,
    Serializable {
  
  /** The zonally (i) oriented vector values (strictly zonal).*/
  private double[][] u = null;

  /** The meridionally (j) oriented vector values (strictly meridional).*/
  private double[][] v = null;
  
  /** Backward angles u component. */
  private double[][] thetau = null;
  /** Backward angles v component. */
  private double[][] thetav = null;
  

  /** The key showing reference arrow lengths. */
  private transient CurrentKey key = null;

  /**
   * The scaling factor applied to vector arrows; arrows are drawn with a
   * scale of 1 / arrowScale. Default is 30.
   */
  private transient double arrowScale = ARROW_SCALE;

  /** The number of arrows across the current extent - default is 20. */
  private transient double arrowDensity = ARROW_DENSITY;
  
  /**
   * The type of vector symbol to draw.
   */
  private transient int vectorType = GridUtilities.ARROW | GridUtilities.SQRT_ARROW;

  /**
   * Constructor for this class.
   */
  public VectorMapDataLayer(DataHandler dataHandler, String variable, int record, int layer,
      UIProperties props) throws PlotException, DataException {
    super(dataHandler, variable, record, layer, props);
    // Component variables are looked up through this handler in readData, so it must be set before
    // the first read.
    coordDataHandler = dataHandler.getCoordinateDataHandler();
  }

  public void setPropertyModel(PropertyModel propertyModel) {
    super.setPropertyModel(propertyModel);
    // The cast fails with a ClassCastException for any other model type. Each setter fires a
    // change event carrying this layer's current value.
    VectorPropertyModel vm = (VectorPropertyModel) propertyModel;
    vm.setArrowDensity(getArrowDensity());
    vm.setArrowScale(getArrowScale());
  }

  /**
   * Failures are reported through error rather than thrown. requiresRead then stays true, so the
   * next call tries the read again.
   */
  public void prepareData() {
    try {
      if (requiresRead) {
        readData();
        requiresRead = false;
      }
    } catch (Exception ex) {
      error(ex, 1536);
      return;
    }
  }

  public synchronized void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
    // this is checked by prepareData.
    if (requiresRead) {
      try {
        readData();
      } catch (Exception ex) {
        return;
      }
    }


    if (u == null || v == null) {
      return; // no data so can't draw anything
    }
    MapProjection prProjection = null;
    if (prg instanceof MapPlotRegionGraphics) {
      prProjection = ((MapPlotRegionGraphics) prg).getProjection();
    }


    // need to calculate a size for the arrows in pixels drawn here
    GeoExtent b = prg.getExtent();
    // This assumes the coordinate geometry is a GeoGrid.
    GeoExtent ngbb = ((GeoGrid) csg).getExtent();
    prg.getSize();
    // Arrow spacing in extent units, taken from the tighter axis. For example, a 100 by 50 extent
    // at density 20 gives min(5, 2.5) = 2.5.
    double distX = b.getWidth() / arrowDensity;
    double distY = b.getHeight() / arrowDensity;
    double dist = Math.min(distX, distY);


    // need to calculate the stride....
    double resX = ngbb.getWidth() / ((GeoGrid) csg).getE1();
    double resY = ngbb.getHeight() / ((GeoGrid) csg).getE2();
    double res = (resX + resY) / 2.0;
    // Spacing in cells, rounded to the nearest whole cell. For example, a 100-unit grid of 200
    // cells in both directions gives res 0.5, so a spacing of 5 gives a stride of 10. The stride
    // rounds to 0 when the spacing is under half a cell.
    int stride = (int) ((dist / res) + 0.5);

    g.setColor(Color.black);
    double[][] d2;
    double[][] d1;
    // For a single component, the other one is replaced by zeros of u's shape, so arrows lie along
    // one axis. Every other setting, magnitude and direction included, draws both components.
    switch (getUIProperties().getVectorComponent()) {
      case VECTOR_COMPONENT_EAST: // u component only
        d2 = u;
        d1 = new double[u.length][u[0].length];
        break;
      case VECTOR_COMPONENT_NORTH: // v component only
        d1 = v;
        d2 = new double[u.length][u[0].length];
        break;
      default:
        d1 = v;
        d2 = u;
        break;
    }
    // Arrow length is the value times 1 / arrowScale, so the default scale of 30 draws a value of
    // 1 at 1/30.
    GridUtilities.drawVectorGrid(g, prg, prProjection, drawXcoords, drawYcoords, d2, d1,
        1.0 / arrowScale, getVectorType(), stride, stride );
  }
    
  
  /** Sets the vector variable drawn by this layer.
   * @param variable The name or description name to use for this
   * vector map.
   * @throws PlotException If the variable is a scalar variable.
   */
  public void setVariable(String variable) throws PlotException, DataException{
    // A null variable is not checked here and is passed straight on.
    if (variable != null && dataHandler.isScalar(variable)) {
      throw new PlotException("Cannot draw scalar variable as a vector arrows.");
    }

    //  The super class should cause a repaint anyway!
    setNDimVariable(variable);
  }

  
  

  /**
   * 
   * The implementation of the parent class method, this method draws at the
   * cell centres if the vector data fit within them, otherwise at the cell
   * vertices.
   * 
   * @throws DataException
   * 
   * @see au.jalrara.dmpl.plot.layers.NDimMapDataLayer#readGeometry()
   */
  protected void readGeometry() throws DataException {
    // This runs after u is read, because the choice between centres and vertices depends on u's
    // size. Coordinates are chosen only while drawXcoords is null, so once set they are kept.
    super.readGeometry();
    if ((csg instanceof GeoGrid)) {
      if (drawXcoords == null) {
        double[][] xc = (((GeoGrid) csg).getXCentres());
        if ((u.length <= xc.length) && (u[0].length <= xc[0].length)) {
          // note data is shared, so if u,v and xcoords modified in
          // place, problems will arise
          drawXcoords = xc;
          drawYcoords = ((GeoGrid) csg).getYCentres();
        } else {
          drawXcoords = (((GeoGrid) csg).getXCoords());
          drawYcoords = ((GeoGrid) csg).getYCoords();
        }
      }
    }
  }

  /**
   * For this plot type, the only complexity introduced by multiple components
   * is when the vector's direction is asked, in which case the component to
   * return is chosen from the UIProperties.
   */
  public double[] getValues(GeoPoint ij) {
    // The point holds grid indices, with x as the column i and y as the row j, truncated toward
    // zero. An index outside u gives null.
    if (u != null) {
      int i = (int) ij.getX();
      int j = (int) ij.getY();
      if (j >= u.length || j < 0 || i >= u[0].length || i < 0) {
        return null;
      }

      // An unrecognised component gives null.
      switch (getUIProperties().getVectorComponent()) {
        case VECTOR_COMPONENT_EAST: // u component
          return new double[] {u[j][i]};
        case VECTOR_COMPONENT_NORTH: // v component
          return new double[] {v[j][i]};
        case VECTOR_MAGNITUDE: // magnitude
          return new double[] {Math.sqrt((u[j][i] * u[j][i]) + (v[j][i] * v[j][i]))};
        case VECTOR_DIRECTION: // direction
          // Degrees in the range 0 to 360 from atan2(u, v). For example, u=0, v=1 gives 180, and
          // u=1, v=0 gives 270.
          return new double[] {((180.0 * (Math.atan2(
              u[j][i], v[j][i]))) / Math.PI) + 180.0};
        default:
          // error should be thrown here, VERY bad.
      }
    }
    return null;
  }

  public String[] getValueNames() {
    if (dataVariable != null) {
      String[] components = dataVariable.getComponents();
      switch (getUIProperties().getVectorComponent()) {
        case VECTOR_COMPONENT_EAST:
          return new String[] {
            components[1]
          };
        case VECTOR_COMPONENT_NORTH:
          return new String[] {
            components[0]
          };
        case VECTOR_MAGNITUDE:
          return new String[] {"Magnitude"};
        case VECTOR_DIRECTION:
          return new String[] {"Direction"};
        default:
          // error should be thrown here, VERY bad.
      }
    }
    return null;
  }

  public String[] getValueUnits() {
    switch (getUIProperties().getVectorComponent()) {
      case VECTOR_COMPONENT_EAST:
      case VECTOR_COMPONENT_NORTH:
        // Components and magnitude share the variable's units. The units are an empty string when
        // no variable is set.
        return new String[] {dataVariable != null ? dataVariable.getUnits() : ""};
      case VECTOR_MAGNITUDE:
        return new String[] {dataVariable != null ? dataVariable.getUnits() : ""};
      case VECTOR_DIRECTION:
        return new String[] {"degrees TrueNorth"};
      default:
        // error should be thrown here, VERY bad.
    }
    return null;
  }


  public PlotKey getPlotKey() {
    // The key is built once with reference lengths 0.5, 0.2, 0.1 and 0.05, drawn at 1 /
    // arrowScale. Later scale changes reach it through setArrowScale.
    if (key == null && dataVariable != null) {
      key =
          new CurrentKey(dataVariable.getDescriptiveName(), dataVariable.getUnits(),
              new double[] {
                  0.5, 0.2, 0.1, 0.05
              }, 1.0 / arrowScale, true);
    }
    if (key != null) {
      // Whenever a key exists, this call switches the map key on.
      properties.setShowMapPlotKey(true);
    }
    return key;
  }

  public void setArrowScale(double arrowScale) {
    // The existing key is kept at the same scale as the arrows.
    this.arrowScale = arrowScale;
    if (key != null) {
      key.setArrowScale(1.0 / arrowScale);
    }
  }

  public double getArrowScale() {
    return arrowScale;
  }

  public void setArrowDensity(double arrowDensity) {
    this.arrowDensity = arrowDensity;
  }

  public double getArrowDensity() {
    return arrowDensity;
  }


  public String toString() {
    return "VectorMapDataLayer";
  }
  
  
  /**
   * Fetches the u and v component data for the current record and layer and,
   * where the components lie on different grid locations, moves them onto the
   * cell centres. This method is made synchronized to reduce the possibility
   * of data overwrites.
   */
  public synchronized void readData() throws DataException, UnsupportedDataView {
    // With no variable, the arrays from any earlier read remain and requiresRead is left
    // unchanged.
    if (dataVariable == null) {
      return;
    }
    try {
      notifyBusyListeners(this, BusyEvent.BUSY);
      RangeSet[] rset = new RangeSet[dataVariable.getDimensions().size()];
      for (int i = 0; i < rset.length; i++) {
        rset[i] = new RangeSet(0, dataVariable.getDimensions().dimensionAt(i).getSize() - 1);
      }

      double missing = java.lang.Double.NaN;
      double lowerRange = -java.lang.Double.MAX_VALUE;
      double upperRange = java.lang.Double.MAX_VALUE;
      double scale = 1;
      double offset = 0.0;

      if (csg instanceof GeoGrid && rset.length == 3) {
        // clamp the layer to the range of the first dimension
        if (layer < rset[0].minimum()) {
          // The clamp writes back into the layer field, so the clamped value is used by the u and
          // v requests and by later reads.
          layer = rset[0].minimum();
        }
        if (layer > rset[0].maximum()) {
          layer = rset[0].maximum();
        }
        rset[0] = new RangeSet(layer);
      } else {
        // unsupported for contours
      }

      /*
       * Each component variable is looked up first by its descriptive name and
       * then by its name. The first component is read into u and the second
       * into v.
       */
      String[] components = dataVariable.getComponents();
      if (components != null) {
        DataVariable dataVarU = null;
        // Lookup goes by descriptive name first, then by plain name. The first component is read
        // as u and the second as v.
        dataVarU = coordDataHandler.getVariableByDescName(components[0]);

        if (dataVarU == null) {
          dataVarU = coordDataHandler.getVariableByName(components[0]);
        }

        DimensionInfoList dims = dataVarU.getDimensions();
        RangeSet[] urset = new RangeSet[dims.size()];
        for (int i = 0; i < urset.length; i++) {
          urset[i] = new RangeSet(0, dims.dimensionAt(i).getSize() - 1);
        }

        if (urset.length == 3) {
          // clamp the layer to the range of the first dimension
          if (layer < urset[0].minimum()) {
            layer = urset[0].minimum();
          }
          if (layer > urset[0].maximum()) {
            layer = urset[0].maximum();
          }
          urset[0] = new RangeSet(layer);
        }
        // read the data

        DataView uDataView =
            DataCoordinator.getInstance().getData(
                new DataViewRequest(dataVarU.getName(), new RangeSet(record), urset,
                    DataViewRequest.HORIZONTAL_VIEW, dataHandler, height));

        DataVariable dataVarV = null;
        dataVarV = coordDataHandler.getVariableByDescName(components[1]);

        if (dataVarV == null) {
          dataVarV = coordDataHandler.getVariableByName(components[1]);
        }

        dims = dataVarV.getDimensions();
        RangeSet[] vrset = new RangeSet[dims.size()];
        for (int i = 0; i < vrset.length; i++) {
          vrset[i] = new RangeSet(0, dims.dimensionAt(i).getSize() - 1);
        }

        if (vrset.length == 3) {
          // clamp the layer to the range of the first dimension
          if (layer < vrset[0].minimum()) {
            layer = vrset[0].minimum();
          }
          if (layer > vrset[0].maximum()) {
            layer = vrset[0].maximum();
          }
          vrset[0] = new RangeSet(layer);
        }
        // read the data
        DataView vDataView =
            DataCoordinator.getInstance().getData(
                new DataViewRequest(dataVarV.getName(), new RangeSet(record), vrset,
                    DataViewRequest.HORIZONTAL_VIEW, dataHandler, height));

        // A null view leaves the array from the previous read in place.
        if (uDataView != null) {
          u = uDataView.getData();
        }
        if (vDataView != null) {
          v = vDataView.getData();
        }
        
        
        if (!dataVarV.getDimensions().equals(dataVarU.getDimensions())) {
          /** If the coordinates for the vector components are NOT identical,
           * this indicates that any of the components that are not on cell centres need
           * to be averaged. */
          String[] orientationVars = coordDataHandler.getOrientationVariables();
          if (!isOriented()){
            if (orientationVars != null){
              
              /** The orientation variables are defined as orientation from the 
               * line joining the previous cell to that line, and the next cell to
               * that line. First get data views for these.*/
              DataVariable dv_left = dataHandler.getVariable(orientationVars[0]);
              DataVariable dv_back = dataHandler.getVariable(orientationVars[1]);
              
              RangeSet[] rs_left = new RangeSet[dv_left.getDimensions().size()];
              RangeSet[] rs_back = new RangeSet[dv_back.getDimensions().size()];
              for (int i = 0; i < rs_left.length; i++) {
                rs_left[i] = new RangeSet(0, dv_left.getDimensions().dimensionAt(i).getSize() - 1);
              }
              for (int i = 0; i < rs_back.length; i++) {
                rs_back[i] = new RangeSet(0, dv_back.getDimensions().dimensionAt(i).getSize() - 1);
              }
              // The angle fields are read whole, with no record and every index range, so they are
              // not limited to the current record or layer.
              vDataView =
                  DataCoordinator.getInstance().getData(
                      new DataViewRequest(dv_left.getName(), null, rs_left,
                          DataViewRequest.HORIZONTAL_VIEW, dataHandler));
              thetau =  vDataView.getData();

              vDataView =
                  DataCoordinator.getInstance().getData(
                      new DataViewRequest(dv_back.getName(), null, rs_back,
                          DataViewRequest.HORIZONTAL_VIEW, dataHandler));
              thetav =  vDataView.getData();
              
              // The first element of the result is the new u, and the second is the new v.
              Object[] dd =
                  DataUtilities.calculateCentreValues(u, v, thetau,
                      thetav);
              u = (double[][]) dd[0];
              v = (double[][]) dd[1];
            
            } else {
              /** If there are no orientation variables specified, we
               * assume that the grid is strictly meridionally and zonally oriented
               * and just average the values so that they are on centres of the cell.
               */
              u = NumUtils.extractCentres(u, u.length > v.length);
              v = NumUtils.extractCentres(v, v[0].length < u[0].length);
            } 
          }
        }

        // This must follow the centring above, since readGeometry compares u's final size with the
        // cell centres.
        readGeometry();
      } else {
        // NON TABULAR LATLNG DATA NOT SUPPORTED FOR NOW.
      }

      // requiresRead is cleared only when the read completes. The finally block always sends the
      // idle notice (32) after the busy one (16), even when the read throws.
      requiresRead = false;
      notifyDataLayerListeners(StateEvent.CHANGED);
    } finally {
      notifyBusyListeners(this, BusyEvent.IDLE);
    }
  }

  public void propertyChange(PropertyChangeEvent event) {
    // The new value must be a Double. Any event, matched or not, marks the layer dirty.
    if (event.getPropertyName().equalsIgnoreCase("grid.vector.arrow.scale")) {
      setArrowScale(((Double) event.getNewValue()).doubleValue());
    } else if (event.getPropertyName().equalsIgnoreCase("grid.vector.arrow.density")) {
      setArrowDensity(((Double) event.getNewValue()).doubleValue());
    }
    markAsDirty();
  }
  
  protected boolean isOriented(){
    // This becomes true once the angle fields have been read. When true, readData skips centring.
    if (thetau != null) return true;
    return false;
  }
  
  public AxisExtent computeXAxisExtent(){
    return super.computeXAxisExtent();
  }

  public AxisExtent computeYAxisExtent(){
    return super.computeYAxisExtent();
  }


  public int getVectorType() {
    return vectorType;
  }


  public void setVectorType(int vectorType) {
    this.vectorType = vectorType;
  }
  
}
