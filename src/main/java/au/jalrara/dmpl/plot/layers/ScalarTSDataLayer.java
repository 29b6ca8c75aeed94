/*
 * Reads a time series for one vertical layer at each sample point, over the records that cover the
 * time axis extent. The result goes into data, one row per point, and dataTimes holds the matching
 * times. readData runs in a fixed order: guard checks, a layer check against the ZArrays, a record
 * range from the axis extent through findRecord, a RangeSet per dimension, the scaling and
 * validity attributes, then one TIMESERIES_VIEW request per point. Listeners get CHANGED only
 * after the whole loop has run. The constructors and setPropertyModel forward to NDimTSDataLayer.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataConstants;
import au.jalrara.data.DataException;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.DataComponent1D;
import au.jalrara.dmpl.containers.DataComponent2D;
import au.jalrara.dmpl.containers.DataComponent3D;
import au.jalrara.dmpl.containers.DataContainer;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolygonPatch;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.GridOutOfBoundsException;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

/**
 * Plots time-series lines along a single data axis.
 * 
 * 
 */
public class ScalarTSDataLayer extends NDimTSDataLayer {
  /**
   * Creates a new data layer.
   * 
   * @param dataHandler Coordinate data to plot
   * @param samplePositions Points along which to sample data
   * @param plotColour colour to use for plotting
   * @param layer grid layer - depth/vertical layer in most cases.
   * @param axisExtent extent of layer in axis coordinates
   * @throws DataException
   * @throws PlotException
   */
  public ScalarTSDataLayer(String variableName, DataHandler dataHandler, String varName, SamplePoints samplePositions, Color plotColour, int layer, AxisExtent axisExtent, UIProperties props) throws DataException, PlotException {
    super(dataHandler, varName, samplePositions, plotColour, layer, axisExtent, props);
  }

  /**
   * Creates a new data layer.
   * 
   * @param dataHandler Coordinate data to plot
   * @param samplePositions Points along which to sample data
   * @param plotColour colour to use for plotting
   * @param layer grid layer - depth/vertical layer in most cases.
   * @param axisExtent extent of layer in axis coordinates
   * @throws DataException
   * @throws PlotException
   */
  public ScalarTSDataLayer(DataHandler dataHandler, String varName, SamplePoints samplePositions, Color plotColour, int layer, AxisExtent axisExtent, UIProperties props, PlotLineStyleProvider plsProvider) throws DataException, PlotException {
    super(dataHandler, varName, samplePositions, plotColour, layer, axisExtent, props, plsProvider);
  }

  @Override
  public void setPropertyModel(PropertyModel aPropertyModel) {
    super.setPropertyModel(aPropertyModel);
  }
  
  public void propertyChange(PropertyChangeEvent evt) {
    
  }

  
  /**
   * Reads a scalar data view, storing in data
   */
  public synchronized void readData() throws UnsupportedDataView, DataException {
    //TODO fix dimension of data.
    double lowerRange = -Double.MAX_VALUE;
    double upperRange = Double.MAX_VALUE;
    double missing = Double.NaN;
    double scale = 1;
    double offset = 0.0;
    int koffset = 0;
    double[] times = null;

    // Both are cleared before any guard, so a read that returns early leaves them null rather than
    // holding the previous record's values.
    data = null;
    dataTimes = null;
    notifyBusy();


    // Every early return calls notifyIdle to balance the notifyBusy above, but skips
    // notifyDataLayerListeners.
    if (samplePoints == null || samplePoints.getPoints() == null) {
      notifyIdle();
      return;
    }


    if (record >= dataHandler.getNumberRecords() || record < 0) {
      notifyIdle();
      return; // no point trying to load data...
    }

    if (dv.getTimeDimension() == null ) {
      notifyIdle();
      return;
    }

    // A negative layer is rejected only when the variable has at least MIN3D_DIM_LENGTH
    // dimensions; a variable with fewer dimensions has no layer to choose.
    if (layer < 0 && dv.getDimensions().size() >= MIN3D_DIM_LENGTH) { // must have a layer for T-S plot.
      notifyIdle();
      return;
    }
    
    
    int npoints = samplePoints.getPoints().length;
    ZArray[][] zArrays = dataHandler.getZArrays(dv.getName(), record); 
    AxisExtent e = this.axisExtent;

    notifyBusy();

    
    Geometry geometry = dataHandler.getMapProjectedGeometry();
    // With a single ZArray that does not vary in time, a layer above numberLayers or below zero
    // ends the read. With no ZArrays at all, layer is forced to 0. Values that pass are still
    // clamped against the dimension range further down.
    if (zArrays !=null) {
      // view singular in Z with a single grid
      if (!dataHandler.isTimeVaryingZ(dv.getName()) && zArrays.length == 1 && zArrays[0].length == 1) {
        ZArray zarray = zArrays[0][0];
        if (layer > zarray.numberLayers()) {
          notifyIdle();
          return;
        }
        if (layer < 0) {
          notifyIdle();
          return;
        }
      }
    }
    else // no depth information
      layer = 0;

    // Get all time series points.
    try {
      // A DataException here is swallowed, so times stays null and dataTimes falls back to its
      // default below.
      times = dataHandler.getTimes();
    } catch (DataException e1) {}

    e = this.axisExtent;
    int  startRecord = -1, endRecord = 0;
    if (e!= null) {
      // The range is widened by one record on each side. For example, if findRecord gives 5 and 9,
      // records 4 to 10 are read; the range is then clamped to 0 and times.length - 1. With no
      // extent the range is 0 to 0, so one record is read.
      startRecord = findRecord(e.getLower())-1;
      endRecord = findRecord(e.getUpper())+1;
    }
    else 
      warn("readData","Data source does not seem to have time dimension ["+getDataHandler().getDataSourceName()+"]");

    startRecord = startRecord >= 0 ? startRecord : 0;
    if (times != null)
      endRecord = endRecord < times.length ? endRecord : times.length - 1;

    // Each dimension starts as its full index range; the layer and the horizontal positions are
    // then narrowed to single indices.
    int ndims = dv.getDimensions().size();
    RangeSet[] rset = new RangeSet[ndims];
    for (int i=0; i<ndims; i++)
      rset[i] = new RangeSet(0,dv.getDimensions().dimensionAt(i).getSize()-1);

    // The layer lives in dimension 0 when invertedDimensions is set, otherwise in the last
    // dimension. For example, with a dimension of size 20, a layer of 25 is clamped to 19. koffset
    // = 1 puts the polygon cell and the inverted grid indices after index 0.
    int layerIndex = this.invertedDimensions? 0 : ndims- 1;
    if (rset.length >= MIN3D_DIM_LENGTH) {
      if (layer < rset[layerIndex].minimum())
        layer = rset[layerIndex].minimum();
      if (layer > rset[layerIndex].maximum())
        layer = rset[layerIndex].maximum();
       
      rset[layerIndex] = new RangeSet(layer);
      koffset = 1;  
    }
    else // 2d cover - no depth layer
      layer = -1;
    
    
    // For example, startRecord 4 and endRecord 10 give 7 entries, copied from times[4] to
    // times[10].
    dataTimes = new double[endRecord - startRecord + 1];
    if (times !=null) {
      for (int i=0, r= startRecord; i<dataTimes.length; i++, r++)
        dataTimes[i] = times[r];
    }
    else if (dataTimes.length > 0) // default to first time step
      dataTimes[0] = 0;

    AttributeInfo vr = null;
    vr = dv.getAttribute("valid_range");
    AttributeInfo mv = dv.getAttribute("missing_value");
    AttributeInfo sf = dv.getAttribute("scale_factor");
    AttributeInfo ao = dv.getAttribute("add_offset");
    // For BYTE and SHORT variables the bounds are narrowed to the stored type, so a bound of 200
    // becomes -56 as a byte under Java's narrowing conversion.
    if (AttributeInfo.isValid(vr) && vr.isArray()) {
      if (dv.getDataType() == DataConstants.BYTE) {
        lowerRange = vr.getNumericValue(0).byteValue();
        upperRange = vr.getNumericValue(1).byteValue();
      }
      else if (dv.getDataType() == DataConstants.SHORT) {
        lowerRange = vr.getNumericValue(0).shortValue();
        upperRange = vr.getNumericValue(1).shortValue();
      }
      else {
        lowerRange = vr.getNumericValue(0).doubleValue();
        upperRange = vr.getNumericValue(1).doubleValue();
      }
    }
    // Attributes that are missing keep the defaults declared above: NaN as missing, scale 1,
    // offset 0. All are passed to getDouble for every value.
    if (AttributeInfo.isValid(mv)) {
      missing = mv.getNumericValue().doubleValue();
    }
    if (AttributeInfo.isValid(sf)) {
      scale = sf.getNumericValue().doubleValue();
    }
    if (AttributeInfo.isValid(ao)) {
      offset = ao.getNumericValue().doubleValue();
    }
    // Each row has one slot per time. A null sample point gets a row of NaN.
    data = new double[npoints][dataTimes.length];
    for (int i = 0; i < npoints; i++) {

      GeoPoint p = samplePoints.getPoint(i);
      if (p == null) {
        DataHandlerUtilities.setTo(data[i], Double.NaN);
      }
      else {
        
        // The point is mapped back through the display projection, or the data handler's
        // projection if there is none, and XYtoI gives the polygon cell b. If height is set, the
        // layer is recomputed from it using that cell's ZArray, or the single shared ZArray. A
        // GridOutOfBoundsException gives the point a NaN row.
        if (geometry!= null && geometry instanceof GeoPolygonPatch) {
          MapProjection mapPr = getDisplayProjection();
          if (mapPr == null)
            mapPr = coordDataHandler.getProjection();
          try {
            GeoPoint ll = new GeoPoint(p);
            if (mapPr != null)
              mapPr.inverse(p, ll);
            int b = ((GeoPolygonPatch)geometry).XYtoI(ll);
            rset[koffset] = new RangeSet(b);
            // layer obtained from height
            if (zArrays !=null && !Double.isNaN(height)) {
              if (zArrays.length > 1)
                layer = zArrays[b][0].ZtoK(height);
              else
                layer = zArrays[0][0].ZtoK(height);
            }
            
          }
          catch (GridOutOfBoundsException e1) {
            DataHandlerUtilities.setTo(data[i], Double.NaN);
            continue;
          }
          // A layer outside the last dimension is clamped: a negative layer becomes 0, a high one
          // becomes the last index. layer is a field, so a value set for one point carries over to
          // the next.
          if (!dv.getDimensions().getLastDimension().isSubset(layer, layer)) {
            if (layer < 0) 
              layer = 0;
            else 
              layer = dv.getDimensions().getLastDimension().getSize()-1;
          }
          //    TODO CHECK ORDER OF DIMENSIONS ALSO IN DIM ADAPTERS!!!!
          rset[koffset+1] = new RangeSet(layer);
        } 
        else  
          if (invertedDimensions) {
            // Grid points hold indices rather than coordinates. With invertedDimensions, y goes
            // before x after the layer slot; otherwise x and y go directly into dimensions 0 and
            // 1.
            rset[koffset] = new RangeSet((int)p.getY());
            rset[koffset+1] = new RangeSet((int)p.getX());
          }
          else {
            rset[0] = new RangeSet((int)p.getX());
            rset[1] = new RangeSet((int)p.getY());
          }
        int noOfComps = 1;
        if (dv.getComponents() != null) {
          noOfComps = dv.getComponents().length;
        }

        DataRecordContainer drc1 = null;
        double d1 = 0.0;

        if (noOfComps == 1) { // scalar
          // The request covers the whole record range for this point and passes height along. A
          // null result gives the point a NaN row and the loop moves on.
          drc1 = coordDataHandler.getData(new DataViewRequest(dv.getName(), new RangeSet(startRecord, endRecord), 
              rset, DataViewRequest.TIMESERIES_VIEW, dataHandler, height));
          if (drc1 == null) {
            DataHandlerUtilities.setTo(data[i], Double.NaN);
            continue;
          }
          // From each returned record only the first element is kept, whatever the rank. A rank
          // other than 1 to 3 reuses the previous d1, which is 0.0 at first. Slots past
          // numberRecords keep the 0.0 they were allocated with.
          for (int j = 0; j < drc1.numberRecords(); j++) {
            DataContainer dc = drc1.getDataContainer(j);
            switch (dc.rank()) {
              case 1 :
                d1 = ((DataComponent1D)dc.getComponent(0)).getDouble(scale,offset,lowerRange,upperRange,missing)[0];
                break;
              case 2 :
                d1 = ((DataComponent2D)dc.getComponent(0)).getDouble(scale,offset,lowerRange,upperRange,missing)[0][0];
                break;
              case 3:
                d1 = ((DataComponent3D)dc.getComponent(0)).getDouble(scale,offset,lowerRange,upperRange,missing)[0][0][0];
                break;
              default:
                break;
            }
            data[i][j] = d1;
          }

        }
      }
    }
    notifyIdle();

    // This is reached only after every point has been processed; the early returns above never
    // send CHANGED.
    notifyDataLayerListeners(StateEvent.CHANGED);
  }
  
  
}
