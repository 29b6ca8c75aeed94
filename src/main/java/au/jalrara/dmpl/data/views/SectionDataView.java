/*
 * Builds a section view: like the horizontal view, except that three-dimensional data keeps
 * element 0 of the last axis. Rows are reversed when the variable's z heights decrease. It works
 * only from a request and looks the variable up afresh on every call. It throws
 * IllegalStateException when no request is set, even if a DataVariable was given. Unlike
 * HorizontalDataView, it applies no projected-geometry mask, and errors reading attribute values
 * reach the caller.
 */
package au.jalrara.dmpl.data.views;

import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.containers.Data1D;
import au.jalrara.dmpl.containers.Data2D;
import au.jalrara.dmpl.containers.Data3D;
import au.jalrara.dmpl.containers.DataComponent1D;
import au.jalrara.dmpl.containers.DataComponent2D;
import au.jalrara.dmpl.containers.DataComponent3D;
import au.jalrara.dmpl.containers.DataContainer;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.geom.ZArray;

/**
 * 
 * It has to have a z axis, lat, lon could be map projected.
 *
 */
public class SectionDataView extends HorizontalDataView {

  public SectionDataView(
    DataVariable dataVariable,  
    DataRecordContainer dataRecordContainer) {
    super(dataVariable, dataRecordContainer);
  }

  public SectionDataView(
      DataVariable dataVariable,  
      DataRecordContainer[] dataRecordContainers) {
    super(dataVariable, dataRecordContainers);
  }

  public SectionDataView(DataViewRequest dvReq, DataRecordContainer dataRecordContainer) {
    super(dvReq, dataRecordContainer);
  }
  
  public DataView getDataView() {
    double missing = Double.NaN;;
    double  lowerRange = - Double.MAX_VALUE;
    double  upperRange = Double.MAX_VALUE;
    double scale = 1.0;
    double offset = 0.0;
    DataVariable dv = null;

    if (dvReq != null) {
      dv = dvReq.getDataHandler().getCoordinateDataHandler().getVariableByName(dvReq.getVariableName());
      
      // Stays true unless the first two heights decrease; heights 100, 50, 10 set it to false.
      boolean monetonicUP = true;
      try {
        // Any exception while fetching heights leaves the upward ordering in place.
        ZArray zarray = dvReq.getDataHandler().getZArray(dvReq.getVariableName(), 0);

        if (zarray != null) {
          double[] heights = zarray.getHeights();
          // At least two heights are needed to tell the direction.
          if (heights.length > 1) {
            if (heights[0] > heights[1]) {
              monetonicUP = false;
            }
          }
        }
      }
      catch (Exception e) {
        // heights unavailable: keep the default upward ordering
      }
            
      
      // A null or unrecognised container falls through every type check and leaves data null.
      DataContainer dc = this.dataRecordContainer.getDataContainer(0);
      AttributeInfo vr = dv.getAttribute("valid_range");
      AttributeInfo mv = dv.getAttribute("missing_value");
      AttributeInfo sf = dv.getAttribute("scale_factor");
      AttributeInfo ao = dv.getAttribute("add_offset");
 
      
      if (AttributeInfo.isValid(vr) && vr.isArray()) {
        lowerRange = vr.getNumericValue(0).doubleValue();
        upperRange = vr.getNumericValue(1).doubleValue();
      }
      
      // There is no try block here, so an attribute value that cannot be read throws to the
      // caller.
      if (AttributeInfo.isValid(mv)) {
          missing = mv.getNumericValue().doubleValue();
      }
      
      if (AttributeInfo.isValid(sf)) {
        scale = sf.getNumericValue().doubleValue();
      }

      if (AttributeInfo.isValid(ao)) {
        offset = ao.getNumericValue().doubleValue();
      }

      data = null;
      if (dc instanceof Data2D) {
        data = ((DataComponent2D) dc.getComponent(0)).getDouble(scale, offset, lowerRange, upperRange, missing);
      }
      else if (dc instanceof Data3D) {
        // Each row and column keeps element 0 of the last axis.
        double[][][] d3data = ((DataComponent3D) dc.getComponent(0)).getDouble(scale, offset, lowerRange, upperRange, missing);
        
        int il = d3data.length;
        int jl = d3data[0].length;
        data = new double[il][jl];
        
        if (monetonicUP) {
          for (int i = 0; i < il; i++) {
            for (int j = 0; j < jl; j++) {
              data[i][j] = d3data[i][j][0];
              
            }
          }
        }
        else {
          // heights decrease: flip the first axis
          for (int i = 0; i < il; i++) {
            for (int j = 0; j < jl; j++) {
              // Rows are written in reverse: with il of 3, source row 0 lands in row 2.
              data[il -1 -i][j] = d3data[i][j][0];
            }
          }
        }
      }
      else if (dc instanceof Data1D) {
        double[] d = ((DataComponent1D) dc.getComponent(0)).getDouble(scale, offset, lowerRange, upperRange, missing);
        // One-dimensional data becomes a single column, one value per row.
        data = new double[d.length][1];
        
        for (int i = 0; i < d.length; i++) {
          data[i][0] = d[i];
        }
      }
    }
    else {
      // Thrown whenever no request is set, even if a DataVariable was supplied.
      throw new IllegalStateException("No DataVariable or ViewRequest available!");
    }
    
    return this;
  }

}
