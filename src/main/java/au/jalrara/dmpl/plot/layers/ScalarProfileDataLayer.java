package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataException;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.DataComponent2D;
import au.jalrara.dmpl.containers.DataComponent3D;
import au.jalrara.dmpl.containers.DataContainer;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoGrid3D;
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
import java.util.Arrays;
import java.util.Vector;

/**
 * Plots line/scatter plots along a single data axis.
 * 
 * This is similar to the DataLayer class but for line and scatter plots; for
 * line and scatter plots an element represents a series of points.
 * 
 * 
 */
public class ScalarProfileDataLayer extends NDimProfileDataLayer {
  /**
   * Creates a new data layer.
   * 
   * @param dataHandler Coordinate data to plot
   * @param varName variable name 
   * @param samplePositions Catesian sample points in m to use for plotting
   * @param plotColour colour to use for plotting
   * @param timeLayer grid layer - time record in most cases.
   * @param axisExtent extent of layer in axis coordinates
   * @throws DataException
   * @throws PlotException
   */
  public ScalarProfileDataLayer(DataHandler dataHandler, String varName, SamplePoints samplePositions, Color plotColour, int timeLayer, AxisExtent axisExtent, UIProperties props) throws DataException, PlotException {
    // Passes every argument straight to NDimProfileDataLayer; this class adds its own readData.
    super(dataHandler, varName, samplePositions, plotColour, timeLayer, axisExtent, props);
  }

  public ScalarProfileDataLayer(DataHandler dataHandler, String varName, SamplePoints samplePositions, Color plotColour, int timeLayer, AxisExtent axisExtent, UIProperties props, PlotLineStyleProvider plsProvider) throws DataException, PlotException {
    super(dataHandler, varName, samplePositions, plotColour, timeLayer, axisExtent, props, plsProvider);
  }

  
  @Override
  public void setPropertyModel(PropertyModel aPropertyModel) {
    super.setPropertyModel(aPropertyModel);
  }


  public void propertyChange(PropertyChangeEvent evt) {
    
  }

  /**
   * Reads a scalar data view, storing in data; in this case we dont assume
   * that invertedDimensions apply.
   *
   */
  public synchronized void readData() throws UnsupportedDataView, DataException {
    //TODO fix dimension of data.
    double lowerRange = -Double.MAX_VALUE;
    double upperRange = Double.MAX_VALUE;
    double missing = Double.NaN;
    double scale = 1;
    double offset = 0.0;
    int koffset = 0;
    int numberLayers = 1;
    IndexSet[] rset = null;

    data = null;
    dataHeights = null;
    // Any early return leaves data and dataHeights null, because both were cleared just above, so
    // no values from an earlier record survive.
    if (record >= dataHandler.getNumberRecords() || record < 0) {
      return;
    }

    if (samplePoints == null || samplePoints.getPoints() == null) {
      return;
    }

    int npoints = samplePoints.getPoints().length;
    ZArray[][] zArrays = null;
    // zArrays is indexed as [row][column] of the horizontal grid.
    zArrays = dataHandler.getZArrays(dv.getName(), record);
    if (zArrays == null) {
      return;
    }
    AxisExtent e = this.axisExtent;

    notifyBusy();
    Geometry geometry = dataHandler.getMapProjectedGeometry(dv.getName(), record, getPlotRegion());
    rset = new IndexSet[dv.getDimensions().size()];
    if (dataHandler.isTimeVaryingZ(dv.getName())) { // time-varying Z
      int startLayer = -1, endLayer = -1;
      Vector<double[]> tmpHeights = new Vector<double[]>();
      for (int j = 0; j < npoints; j++) {
        GeoPoint sp = samplePoints.getPoint(j);
        // Sample points are grid indices here: y picks the row and x the column, truncated to int.
        ZArray zarray = zArrays[(int) sp.y][(int) sp.x];
        // ZtoK may map the lowest height to the highest k, so the two indices are swapped into
        // ascending order below.
        int sLayer = zarray.ZtoK(zarray.getMin());
        int eLayer = zarray.ZtoK(zarray.getMax());
        if (eLayer < sLayer) { // reverse
          int l = sLayer;
          sLayer = eLayer;
          eLayer = l;
        }
        // Widening by one and clamping gives, for 10 layers with heights spanning k 0..9, the
        // range -1..10 clamped back to 0..9.
        sLayer--;
        eLayer++; // add dummy values before and after
        sLayer = sLayer >= 0 ? sLayer : 0;
        sLayer = sLayer < zarray.numberLayers() ? sLayer : zarray.numberLayers() - 1;
        eLayer = eLayer < zarray.numberLayers() ? eLayer : zarray.numberLayers() - 1;
        // -1 means not yet set; the range grows to the union over all points, with the smallest
        // start and the largest end.
        if (startLayer == -1) {
          startLayer = sLayer;
        } else if (sLayer < startLayer) {
          startLayer = sLayer;
        }
        if (endLayer == -1) {
          endLayer = eLayer;
        } else if (eLayer > endLayer) {
          endLayer = eLayer;
        }
        tmpHeights.add(zarray.getHeights());
      }
      drawAsLayers = false;
      numberLayers = endLayer - startLayer + 1;
      dataHeights = new double[npoints][numberLayers];
      // Each row is replaced by that point's heights from startLayer to endLayer, cut short where
      // its ZArray ends.
      for (int vi = 0; vi < tmpHeights.size(); vi++) {
        double[] h = tmpHeights.elementAt(vi);
        dataHeights[vi] = Arrays.copyOfRange(h, startLayer, Math.min(h.length, endLayer + 1));
      }
      for (int i = 0; i < rset.length; i++)
        rset[i] = new RangeSet(0, dv.getDimensions().dimensionAt(i).getSize() - 1);
      // For rank-3 views dimension 0 is the layer dimension, and koffset moves the horizontal
      // indices to dimensions 1 and 2. Views of rank below 2 return with no data.
      if (rset.length == 3) {
        rset[0] = new RangeSet(startLayer, endLayer);
        koffset = 1;
      }
      else if (rset.length < 2) 
      {
        notifyIdle();
        return; // layer cannot be zero-dimensional
      }
    }
    else if (zArrays.length == 1 && zArrays[0].length == 1) {
      ZArray zarray = zArrays[0][0];
      // With a single shared ZArray the widened and clamped range is always the full
      // 0..numberLayers-1.
      int startLayer = 0, endLayer = zarray.numberLayers()-1;
      if (endLayer < startLayer) { // reverse
        int l = startLayer;
        startLayer = endLayer;
        endLayer = l;
      }
      startLayer--;
      endLayer++; // add dummy values before and after
      startLayer = startLayer >= 0 ? startLayer : 0;
      endLayer = endLayer < zarray.numberLayers() ? endLayer : zarray.numberLayers() - 1;
      for (int i = 0; i < rset.length; i++)
        rset[i] = new RangeSet(0, dv.getDimensions().dimensionAt(i).getSize() - 1);
      if (rset.length == 3) {
        rset[0] = new RangeSet(startLayer, endLayer);
        koffset = 1;
      }
      else if (rset.length < 2) 
      {
        notifyIdle();
        return; // layer cannot be zero-dimensional
      }
      numberLayers = endLayer - startLayer + 1;
      dataHeights = new double[npoints][numberLayers];
      double[] heights = zarray.getHeights();
      for (int j = 0; j < npoints; j++) {
        // Every point gets the same height profile, copied from heights[startLayer] onward.
        for (int i = 0, d = startLayer; i < dataHeights[j].length; i++, d++) {
          dataHeights[j][i] = heights[d];
        }
      }
      drawAsLayers = false;
    }
    else {
      // Points that fall outside the geometry keep null heights.
      dataHeights = new double[npoints][];
      if (geometry == null) {
        notifyIdle();
        return;
      }
      if (geometry instanceof GeoPolygonPatch) {
        for (int i = 0; i < samplePoints.getPoints().length; i++) {
          GeoPoint p = samplePoints.getPoint(i);
          GeoPoint xy = new GeoPoint(p);
          // Display coordinates are mapped back into data coordinates before the lookup, when a
          // display projection is set.
          if (displayProjection != null)
            displayProjection.inverse(p, xy);
          // get closest XY to refer to data
          int k = ((GeoPolygonPatch) geometry).XYtoI(xy);
          if (k < 0) {
            dataHeights[i] = null;
          }
          else {
            // k is the cell found for the point; the heights come from zArrays indexed by that
            // cell k.
            dataHeights[i] = zArrays[k][0].getAbsoluteHeights();
          }
        }
        //TODO CHECK ORDER OF DIMENSIONS
        int length = rset.length;
      }
      else if (geometry instanceof GeoGrid) {
        // A 3D grid is reduced to its horizontal grid for the XY lookup.
        if (geometry instanceof GeoGrid3D) {
          geometry = ((GeoGrid3D) geometry).getGrid();
        }
        for (int i = 0; i < samplePoints.getPoints().length; i++) {
          GeoPoint p = samplePoints.getPoint(i);
          GeoPoint ij = ((GeoGrid) geometry).XYtoIJ(p);
          if (ij == null) {
            dataHeights[i] = null;
          }
          else
            dataHeights[i] = zArrays[(int) ij.x][(int) ij.y].getAbsoluteHeights();
        }
      }
    }

    AttributeInfo mv = dv.getAttribute("missing_value");
    AttributeInfo sf = dv.getAttribute("scale_factor");
    AttributeInfo ao = dv.getAttribute("add_offset");
    AttributeInfo vr = null;
   
    vr = dv.getAttribute("valid_range");
    // valid_range is used only when it is an array, read as lower then upper. Otherwise the open
    // range of plus or minus MAX_VALUE stays.
    if (AttributeInfo.isValid(vr) && vr.isArray()) {
      lowerRange = vr.getNumericValue(0).doubleValue();
      upperRange = vr.getNumericValue(1).doubleValue();
    }
    if (AttributeInfo.isValid(mv)) {
      missing = mv.getNumericValue().doubleValue();
    }
    if (AttributeInfo.isValid(sf)) {
      scale = sf.getNumericValue().doubleValue();
    }
    if (AttributeInfo.isValid(ao)) {
      offset = ao.getNumericValue().doubleValue();
    }
    data = new double[npoints][];
    for (int i = 0; i < npoints; i++) {

      GeoPoint p = samplePoints.getPoint(i);
      if (p == null) {
        data[i] = new double[numberLayers];
        DataHandlerUtilities.setTo(data[i], Double.NaN);
      }
      else {
        // For rank above 2 the point's y and x, truncated to int, fix the two horizontal indices.
        if (rset.length > 2) {
          rset[koffset] = new RangeSet((int) p.getY());
          rset[koffset + 1] = new RangeSet((int) p.getX());
        }
        else {
          // Views of rank 2 or less are read only for polygon patch geometry. Any other geometry
          // returns, leaving the remaining rows null.
          if (geometry == null || !(geometry instanceof GeoPolygonPatch)) {
            notifyIdle();
            return;
          }
          MapProjection mapPr = getDisplayProjection();
          if (mapPr == null)
            mapPr = coordDataHandler.getProjection();
          try {
            GeoPoint ll = new GeoPoint(p);
            if (mapPr != null)
              mapPr.inverse(p, ll);
            // b selects the polygon cell, and the whole last dimension is read for it. On
            // GridOutOfBoundsException the point gets a row of NaN and is skipped.
            int b = ((GeoPolygonPatch) geometry).XYtoI(ll);
            rset[koffset] = new RangeSet(b);
            rset[koffset + 1] = dv.getDimensions().getLastDimension().getIndexSet();
          }
          catch (GridOutOfBoundsException e1) {
            data[i] = new double[dv.getDimensions().getLastDimension().getSize()];
            DataHandlerUtilities.setTo(data[i], Double.NaN);
            continue;
          }
        }
        // Only single-component views are read; for other views data[i] stays null.
        int noOfComps = 1;
        if (dv.getComponents() != null) {
          noOfComps = dv.getComponents().length;
        }

        DataContainer dc1 = null;
        DataContainer dc2 = null;
        double d13d[][][] = null;
        double d23d[][][] = null;

        if (noOfComps == 1) { // scalar
          DataRecordContainer drc = coordDataHandler.getData(
              new DataViewRequest(dv.getName(), new RangeSet(record), rset, DataViewRequest.PROFILE_VIEW, dataHandler));
          if (drc == null) {
            notifyIdle();
            return;
          }
          dc1 = drc.getDataContainer(0);
          int nd = dc1.rank();
          switch (nd) {
            case 2:
              data[i] = ((DataComponent2D)dc1.getComponent(0)).getDouble(scale, offset, lowerRange, upperRange, missing)[0];
              break;
            // For rank 3 the profile runs along the first index: one value per layer j, taken at
            // [j][0][0].
            case 3:
              d13d = ((DataComponent3D)dc1.getComponent(0)).getDouble(scale, offset, lowerRange, upperRange, missing);
              data[i] = new double[d13d.length];

              for (int j = 0; j < d13d.length; j++)
                data[i][j] = d13d[j][0][0];
              break;
            default:
          }
        }
      }
    }
    notifyIdle();

    // Reached only after a full read; the early returns call notifyIdle but skip this.
    notifyDataLayerListeners(StateEvent.CHANGED);
  }

  
}
