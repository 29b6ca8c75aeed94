/*
 * Loads the variable's data from the record container's first data container into a
 * two-dimensional double array. It passes in the valid range, missing value, scale factor and add
 * offset read from the variable's attributes. It then sets to NaN every cell whose centre in the
 * data handler's projected geometry is NaN. getData returns null until getDataView has run.
 * Masking reads the request's data handler, so a view built from a DataVariable alone still needs
 * a request.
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
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoGrid3D;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.plot.primitives.AxisExtent;

/**
 * 
 * Horizontal data view is a view of the data which is perpendicular to the 
 * vertical axis.
 *
 */
public class HorizontalDataView extends DataView {
	/**
	 * Replaced on every getDataView call.
	 */
	protected transient double[][] data = null;
	
	public HorizontalDataView(DataVariable dataVariable,  
			DataRecordContainer dataRecordContainer) {
		super(dataVariable, dataRecordContainer);
	}
	
  public HorizontalDataView(DataViewRequest dvReq,  
          DataRecordContainer dataRecordContainer) {
    super(dvReq, dataRecordContainer);
  }

	public HorizontalDataView(DataVariable dataVariable,  
			DataRecordContainer[] dataRecordContainers) {
		super(dataVariable, dataRecordContainers);
	}
	
	public HorizontalDataView() { }

	/* (non-Javadoc)
	 * @see au.jalrara.dmpl.data.views.DataView#getData()
	 */
	public double[][] getData() {
		return this.data;
	}
	
  public AxisExtent computeXAxisExtent() {
    return null;
  }

  public AxisExtent computeYAxisExtent() {
    return null;
  }
  


	private void setDataView() {
		
	}
	
  public DataView getDataView() {
	  // These defaults apply no range limit, an identity scale and offset, and a NaN missing
	  // value.
	  double missing = Double.NaN;;
	  double  lowerRange = - Double.MAX_VALUE;
	  double  upperRange = Double.MAX_VALUE;
	  double scale = 1.0;
	  double offset = 0.0;
	  
	  // A view built from a request resolves its variable here on first use.
	  if (dataVariable == null) {
	    dataVariable = dvReq.getDataHandler().getCoordinateDataHandler().getVariableByName(dvReq.getVariableName());
	  }
	  
		// Only container 0 is read.
		DataContainer dc = this.dataRecordContainer.getDataContainer(0);
		AttributeInfo vr = dataVariable.getAttribute("valid_range");
		AttributeInfo mv = dataVariable.getAttribute("missing_value");
		AttributeInfo sf = dataVariable.getAttribute("scale_factor");
		AttributeInfo ao = dataVariable.getAttribute("add_offset");

		
		// valid_range is used only when it is an array: element 0 is the lower bound and element 1
		// the upper bound.
		if (AttributeInfo.isValid(vr) && vr.isArray()) {
		  lowerRange = vr.getNumericValue(0).doubleValue();
		  upperRange = vr.getNumericValue(1).doubleValue();
		}
		
		if (AttributeInfo.isValid(mv)) {
		  // A value that cannot be read is logged, and the default is kept.
		  try {
		    missing = mv.getNumericValue().doubleValue();
		  }
		  catch (Exception e) {
		    error(e);
		  }
		  
		}
		
		if (AttributeInfo.isValid(sf)) {
		  try {
		    scale = sf.getNumericValue().doubleValue();
		  }
		  catch (Exception e) {
		    error(e);
		  }
		}

		if (AttributeInfo.isValid(ao)) {
		  try {
		    offset = ao.getNumericValue().doubleValue();
		  }
		  catch (Exception e) {
		    error(e);
		  }
		}

		
		// Reset so that an unknown container type leaves null rather than the previous result.
		data = null;
		
		if (dc != null) {
			if (dc instanceof Data2D) {
				data = ((DataComponent2D) dc.getComponent(0)).getDouble(scale, offset, lowerRange, upperRange, missing);
			}
			else if (dc instanceof Data3D) {
				// Of the three-dimensional result, only the first slice along the first axis is
				// kept.
				data = ((DataComponent3D) dc.getComponent(0)).getDouble(scale, offset, lowerRange, upperRange, missing)[0];
			}
      else if (dc instanceof Data1D) {
        // One-dimensional data becomes a single column: 5 values give a 5 by 1 array.
        double[] d = ((DataComponent1D) dc.getComponent(0)).getDouble(scale, offset, lowerRange, upperRange, missing);
        data = new double[d.length][1];
        
        for (int i = 0; i < d.length; i++) {
          data[i][0] = d[i];
        }
      }
		}
		
	  // mask out cells whose projected centre is undefined
	  Geometry mapProjectedGeometry = dvReq.getDataHandler().getMapProjectedGeometry();
    if (mapProjectedGeometry instanceof GeoGrid && data != null) {
      // A three-dimensional grid is unwrapped to its horizontal grid before its centres are read.
      if (mapProjectedGeometry instanceof GeoGrid3D) {
        mapProjectedGeometry = ((GeoGrid3D) mapProjectedGeometry).getGrid();
      }
      
      double[][] x = ((GeoGrid) mapProjectedGeometry).getXCentres();
      double[][] y = ((GeoGrid) mapProjectedGeometry).getYCentres();
      // The loops stop at the smaller extent of grid and data, so any cells beyond it are not
      // masked. Masking is skipped when no data was loaded.
      for (int j = 0; j < x.length && data.length > j; j++) {
        for (int i = 0; i < x[0].length && data[0].length > i; i++) {
          // The data and centre arrays share the same row and column indexing.
          if (Double.isNaN(x[j][i]) || Double.isNaN(y[j][i])) {
            data[j][i] = Double.NaN;
          }
        }
      }
    }
	    
		return this;
	}	

}
