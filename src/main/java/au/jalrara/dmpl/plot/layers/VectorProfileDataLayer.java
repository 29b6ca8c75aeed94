/*
 * Reads, for each sample point, a vertical profile of a two-component vector variable over the
 * layers around the axis extent, and reduces the two components to one value per layer: the east
 * component, the north component, the magnitude or the direction. The choice is held in
 * vectComponent and can be set directly, copied from UIProperties, or arrive as a
 * "grid.vector.component" property change. Setting it through the int setter re-runs readData and
 * then tells the listener. readData replaces the inherited data and dataHeights arrays and wraps
 * its work in busy and idle notices.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.DataComponent2D;
import au.jalrara.dmpl.containers.DataComponent3D;
import au.jalrara.dmpl.containers.DataContainer;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

/** A profile data layer showing one component, the magnitude or the
 * direction of two-component vector data.
 */
public class VectorProfileDataLayer extends NDimProfileDataLayer{

  /** The vector component shown; defaults to the magnitude. */
  private int vectComponent = VECTOR_MAGNITUDE;

  /** Constructor for this class.
   * @param dataHandler
   * @param variable
   * @param samplePoints
   * @param plotColour
   * @param record
   * @param extent
   * @param props
   * @param plsProvider
   * @throws DataException
   * @throws PlotException
   */
  public VectorProfileDataLayer(DataHandler dataHandler, 
      String variable, SamplePoints samplePoints, 
      Color plotColour, int record, AxisExtent extent, 
      UIProperties props, PlotLineStyleProvider plsProvider) throws DataException, PlotException {
    super(dataHandler, variable, samplePoints, plotColour, record, extent, props, plsProvider);
  }

  
  /**
   * Only stores the choice; unlike the int overload it neither re-reads data nor notifies the
   * listener.
   */
  public void setVectorComponent(UIProperties props) {
    vectComponent = props.getVectorComponent();
  }

  public int getVectorComponent() {
    return vectComponent;
  }
  
  /**
   * Pushes the current component into the vector model, whose setter fires a
   * "grid.vector.component" change carrying the old and new values.
   */
  public void setPropertyModel(PropertyModel propertyModel) {
    super.setPropertyModel(propertyModel);
    VectorPropertyModel vpm = (VectorPropertyModel) propertyModel;
    vpm.setVectorComponent(getVectorComponent());
  }
  
  /**
   * The listener is told only after the re-read succeeds; if readData throws, the error is
   * reported and the listener is not called.
   */
  public void setVectorComponent(int vc) {
    vectComponent = vc;
    try {
      readData();
      listener.vectorComponentChanged();
    } catch (UnsupportedDataView e) {
      error(e,true);
    } catch (DataException e) {
      error(e,true);
    }
  }
  
  public void propertyChange(PropertyChangeEvent event) {
    
    // The name is matched ignoring case, and the new value is unboxed from an Integer; every
    // event, handled or not, still marks the layer dirty.
    if (event.getPropertyName().equalsIgnoreCase("grid.vector.component")) {
      setVectorComponent((Integer) event.getNewValue());
    }

    markAsDirty();
  }

  /**
   * Reads the selected vector component at each sample point over the layers
   * spanned by the axis extent.
   */

  public synchronized void readData() throws UnsupportedDataView, DataException {
    
    // These defaults apply when the variable has no matching attributes: no range clamping, NaN
    // for missing, and an identity scale and offset.
    double lowerRange = -java.lang.Double.MAX_VALUE;
    double upperRange = java.lang.Double.MAX_VALUE;
    double missing = java.lang.Double.NaN;
    double scale = 1;
    double offset = 0.0;

    int koffset = 0;

    // Clearing first means any early return below, such as no sample points, a record past the
    // last one or no ZArray, leaves the layer with no data.
    data = null;
    dataHeights = null;

    
    
    if ((samplePoints != null) &&
        (samplePoints.getPoints() != null)){
      int npoints = samplePoints.getPoints().length;
      if (record < dataHandler.getNumberRecords()) {

          ZArray zArray = getZArray();
          AxisExtent e = axisExtent;
          if (zArray == null) {
            return;
          }
          // Busy is only sent once a ZArray exists; the finally block pairs it with idle even when
          // a null point or container returns early.
          notifyBusy();
          try {
          int startLayer = findLayer(e.getLower(), 0);
          int endLayer = findLayer(e.getUpper(), 0);

          // Builds the layer window: swap if the extent is reversed, widen by one layer each side,
          // then clamp to the valid range. For example, layers 5 and 2 become 2..5, then 1..6; a
          // start of 0 widens to -1 and is clamped back to 0.
          if (endLayer < startLayer) {
            int l = startLayer;
            startLayer = endLayer;
            endLayer = l;
          }
          startLayer--;
          endLayer++;
          startLayer = (startLayer >= 0) ? startLayer : 0;
          endLayer = (endLayer < zArray.numberLayers()) ? endLayer : zArray.numberLayers() - 1;

          RangeSet[] rset = new RangeSet[dv.getDimensions().size()];
          for (int i = 0; i < rset.length; i++) {
            rset[i] = new RangeSet(0, dv.getDimensions().dimensionAt(i).getSize() - 1);
          }

          // Only three-dimensional variables are read, with index 0 as the layer, 1 as the row and
          // 2 as the column, which is why koffset is 1.
          if (rset.length == 3) {
            rset[0] = new RangeSet(startLayer, endLayer);
            koffset = 1;
            int numberLayers = ((endLayer - startLayer) + 1);

            double[] heights;
            heights = zArray.getHeights();

            // Each row is sized for all heights but only the first numberLayers entries are
            // filled; drawAsLayers is true when the window covers fewer layers than the ZArray
            // has.
            dataHeights = new double[npoints][heights.length];
            drawAsLayers = numberLayers < heights.length;

            for (int j = 0; j < npoints; j++) {
              for (int i = 0, d = startLayer; i < numberLayers; i++, d++) {
                dataHeights[j][i] = heights[d];
              }
            }

            // The attributes come from the vector variable itself and are applied to both
            // components; valid_range is used only when it is an array, taking elements 0 and 1 as
            // the bounds.
            AttributeInfo mv = dv.getAttribute("missing_value");
            AttributeInfo sf = dv.getAttribute("scale_factor");
            AttributeInfo ao = dv.getAttribute("add_offset");

            AttributeInfo vr = null;
            vr = dv.getAttribute("valid_range");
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
            data = new double[npoints][numberLayers];
            for (int i = 0; i < npoints; i++) {
              GeoPoint p = samplePoints.getPoint(i);
              if (p == null){
                // A null point ends the read here. Later rows stay zero, and the listener
                // notice is not sent.
                return;
              } 
              // Point coordinates are truncated to ints, so a point at (3.7, 2.2) reads row 2,
              // column 3.
              rset[koffset] = new RangeSet((int) p.getY());
              rset[koffset + 1] = new RangeSet((int) p.getX());

              int noOfComps = 1;
              // With anything other than exactly two components the row for this point is left as
              // zeros.
              if (dv.getComponents() != null){
                noOfComps = dv.getComponents().length;
              }
              
              DataContainer dc1 = null;
              DataContainer dc2 = null;
              double[][][] d13d  = null;
              double[][][] d23d = null;
              double[] d1 = new double[numberLayers];
              double[] d2 = new double[numberLayers];
              
              
              //This must be obtained only ONCE per sample point.
              if (noOfComps == 2) {
                // Might throw null pointer exception if a component is not found
                DataVariable dv1 = coordDataHandler.getVariableByName(dv.getComponents()[0]);
                DataVariable dv2 = coordDataHandler.getVariableByName(dv.getComponents()[1]);

                DataRecordContainer drc1 = 
                  coordDataHandler.getData(new DataViewRequest(dv1.getName(),
                      new RangeSet(record),
                      rset, DataViewRequest.PROFILE_VIEW, dataHandler));
                // A missing container ends the read without the CHANGED notice; rows already
                // filled keep their values.
                if (drc1 == null) return;
                
                DataRecordContainer drc2 =
                  coordDataHandler.getData(new DataViewRequest(dv2.getName(),
                      new RangeSet(record),
                      rset, DataViewRequest.PROFILE_VIEW, dataHandler));
                if (drc2 == null) return;
                
                dc1 = drc1.getDataContainer(0);
                dc2 = drc2.getDataContainer(0);
                
                // A rank-2 container fills only the first layer of d1 and d2, a rank-3 container
                // fills each layer from index [j][0][0], and any other rank leaves both arrays at
                // zero.
                int nd = dc1.rank();
                switch(nd){
                  case 2: {
                    d1[0] = ((DataComponent2D)dc1.getComponent(0)).getDouble(scale, offset, lowerRange, upperRange, missing)[0][0];
                    d2[0] = ((DataComponent2D)dc2.getComponent(0)).getDouble(scale, offset, lowerRange, upperRange, missing)[0][0];
                    break;
                  }
                  case 3: {
                    d13d = ((DataComponent3D)dc1.getComponent(0)).getDouble(scale, offset, lowerRange, upperRange, missing);
                    d23d = ((DataComponent3D)dc2.getComponent(0)).getDouble(scale, offset, lowerRange, upperRange, missing);
                     for (int j = 0; j < numberLayers;  j++){
                       d1[j] = d13d[j][0][0];
                       d2[j] = d23d[j][0][0];
                     }
                     break;
                  }
                  default : {
                    break;
                  }
                }
                if (vectComponent == 0){
                  System.out.println("The vertical component is 0. Bad!");
                }
                // d1 comes from the first component and is reported as east, d2 from the second as
                // north.
                switch(vectComponent) {
                  case VECTOR_COMPONENT_EAST: { // u component
                    System.arraycopy(d1, 0, data[i], 0, d1.length);
                    break;
                  }
                  case VECTOR_COMPONENT_NORTH: { // v component
                    System.arraycopy(d2, 0, data[i], 0, d2.length);
                    break;
                  }
                  case VECTOR_MAGNITUDE: { // magnitude
                    for (int j = 0; j < d1.length; j++) {
                      data[i][j] = (Math.sqrt((d1[j] * d1[j])
                          + (d2[j] * d2[j])));
                    }
                    break;
                  }
                  case VECTOR_DIRECTION: { // direction
                    for (int j = 0; j < d1.length; j++) {
                      // atan2(d1, d2) is converted to degrees and shifted by 180, giving values in
                      // (0, 360]; d1 = 0, d2 = 1 gives 180, and d1 = 1, d2 = 0 gives 270.
                      data[i][j] = (((180.0 * (Math.atan2(d1[j], d2[j]))) / Math.PI) + 180.0);
                    }
                    break;
                  }
                  default :
                    break;
                }
              }
            }
            // Listeners hear of the change only after every sample point has been read.
            notifyDataLayerListeners(StateEvent.CHANGED);
          } else {
            // this is NOT a supported profile internally.
          }// rest !=3 - not supported profile
          } finally {
            notifyIdle();
          }
        }
    }
    
  }


  


}
