/*
 * Abstract base for views that turn one variable's data from a record container into a
 * two-dimensional double array for plotting. Subclasses fill the array in getDataView and hand it
 * back through getData. Each constructor fills a different subset of the fields, and a subclass
 * reads whichever of them it needs. The static getMapProjectedGeometry turns a GeoGrid's
 * coordinates into the plot region's projection and can extrapolate cell centres to corners. It
 * then picks a grid class according to whether both coordinate arrays are monotonic.
 */
package au.jalrara.dmpl.data.views;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.ArrayUtilities;
import au.jalrara.data.DataConstants;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoNumerical2DGrid;
import au.jalrara.dmpl.geom.GeoNumericalGrid;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.GridUtilities;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.MapPlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.proj.MapProjection;

public abstract class DataView extends Loggable implements DataConstants {
	/**
	 * Only the array constructor sets this; the other constructors leave it null.
	 */
	protected DataRecordContainer[] dataRecordContainers = null;                                                                                
	protected DataRecordContainer dataRecordContainer = null;
	protected DataVariable dataVariable = null;
	/**
	 * Only the request constructor sets this; views built from it use it to find the variable and
	 * the data handler.
	 */
	protected DataViewRequest dvReq = null;
	
	public DataView(DataViewRequest dvReq, DataRecordContainer dataRecordContainer) {
		this.dvReq = dvReq;
		this.dataRecordContainer = dataRecordContainer;
	}
	
	public DataView(DataVariable dataVariable, DataRecordContainer dataRecordContainer) {
		this.dataVariable = dataVariable;
		this.dataRecordContainer = dataRecordContainer;
	}
	
	public DataView(DataVariable dataVariable, DataRecordContainer[] dataRecordContainers) {
		this.dataVariable = dataVariable;
		this.dataRecordContainers = dataRecordContainers;
	}
	public DataView() { }
	
	/**
	 * Returns the array filled by the most recent getDataView call.
	 */
	public abstract double[][] getData();                                                                                                      
	public abstract DataView getDataView();
	public abstract AxisExtent computeXAxisExtent();
	public abstract AxisExtent computeYAxisExtent();

	/**
	 * Passes extrapolate as true, so the result holds cell corners rather than centres.
	 */
	public static Geometry getMapProjectedGeometry(Geometry cg, PlotRegion pr, MapProjection projection) {
	  return getMapProjectedGeometry(cg, pr, projection, true);
	}
	/**
	 * Returns null for any geometry that is not a GeoGrid, because only grids are projected here.
	 */
	public static Geometry getMapProjectedGeometry(Geometry cg, PlotRegion pr, MapProjection projection, boolean extrapolate) {
	  Geometry mapProjectedGeometry = null;
    if (cg instanceof GeoGrid) { 
      GeoGrid xyGrid = (GeoGrid) cg;
  
      // only for GeoGrid we perform map projection operations  
      double[][] xcoords = xyGrid.getXCoords();
      double[][] ycoords = xyGrid.getYCoords();
      // Both sizes come from the x array, so the y array must have the same shape and at least one
      // row.
      int nx = xcoords.length;
      int ny = xcoords[0].length;
      double[][] cx = xcoords;
      double[][] cy = ycoords;
      
      // transform from the source projection to the plot region projection
      MapProjection prProjection = null;
      // Only a MapPlotRegionGraphics carries a projection; any other plot region counts as having
      // none.
      if (pr instanceof MapPlotRegionGraphics) {
        prProjection = ((MapPlotRegionGraphics) pr).getProjection();
      }
      
      // Projections are compared by reference, so two distinct but equivalent objects still
      // trigger the transform. When the two are the same object, the grid's own arrays are used
      // unchanged.
      if (projection != prProjection && (projection != null || prProjection != null)) {
        // Copies are needed because inverse and forward write their results into the same arrays
        // they read.
        cx = new double[nx][ny];
        cy = new double[nx][ny];
        for (int i = 0; i < nx; i++) {
          System.arraycopy(xcoords[i], 0, cx[i], 0, ny);
          System.arraycopy(ycoords[i], 0, cy[i], 0, ny);
        }
        
        for (int i = 0; i < nx; i++) {
          if (projection != null) {
            // Each row of ny points is turned back by the source projection and then forward into
            // the plot projection. When the source projection is null, the coordinates are only
            // forwarded.
            projection.inverse(cx[i], cy[i], ny, cx[i], cy[i]);
          }
          if (prProjection != null) {
            prProjection.forward(cx[i], cy[i], ny, cx[i], cy[i]);
          }
        }
        
      }
      
      // project coordinates from center of grid points to the corners
      // so that we can use cell width   
      double[][] gx;
      double[][] gy;
      
      if (extrapolate) {
        // The corner arrays are one larger in each dimension: 3 by 4 centres give 4 by 5 corners.
        gx = new double[nx + 1][ny + 1];
        gy = new double[nx + 1][ny + 1];
        
        GridUtilities.centreToCorner(cx, cy, gx, gy);
        
        cx = null;
        cy = null;       
      }
      else {
        // Without extrapolation the centre arrays are used directly. When no reprojection
        // happened, these are the input grid's own arrays, so the result shares them.
        gx = cx; 
        gy = cy;
        cx = null;
        cy = null;       
      }
      
      // create a 2D grid shape  
      if (ArrayUtilities.isMonotonic(gx) && ArrayUtilities.isMonotonic(gy)) {
        mapProjectedGeometry = new GeoNumerical2DGrid(gx, gy);
      }
      else {
        mapProjectedGeometry = new GeoNumericalGrid(gx, gy);
      }
    }
	  
	  return mapProjectedGeometry;
	} 
}
