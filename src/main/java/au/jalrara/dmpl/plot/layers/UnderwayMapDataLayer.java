package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.ColourTable;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.SparseDataHandler;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.GeometryUtilities;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.ColourBarKey;
import au.jalrara.dmpl.plot.primitives.MapPlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotKey;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotUtilities;
import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;
import au.jalrara.dmpl.util.Screen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

/**
 * Draws geogrphical polylines with color defined by continuous values of a third
 * variable
 */
public class UnderwayMapDataLayer extends MapDataLayer implements Serializable, HotspotDataLayer {
   private transient double []               data        = null;

   private transient GeoPolyline             geometry    = null;
   /**
    * The colour axis model
    */
   private transient ColourAxis              colourAxis = null;
   private transient ColourBarKey            colourBar;
   /**
    * Auto scale axis flag
    */
   private transient boolean                 autoScale;
   private GeoExtent geoExtent;
   /**
    * Whether or not to draw as raw tracks.
    */
   private boolean                           tracksDrawn = false;

   /**
    * The data handler for this data layer
    */
   private SparseDataHandler                 uwDataHandler = null;


   /**
    * Construct this data layer with the specified properties only. Data layer is populated by underlying data model;
    * therefore data arrays are not specified here.
    * @param dataHandler   DataHandler that contains the data
    * @param varName       variable name
    * @param time          plot time (_not_ datetime)
    * @param height        plot height
    * @param colourAxis    ColourAxis
    */
   public UnderwayMapDataLayer(DataHandler dataHandler, String varName, double time, double height, ColourAxis colourAxis,
         UIProperties properties) throws PlotException, DataException {
      super(dataHandler, varName, time, height, properties);
      // The cast means the handler must be a SparseDataHandler, or construction fails with a
      // ClassCastException.
      this.uwDataHandler = (SparseDataHandler)dataHandler;
      this.colourAxis = colourAxis;
      // The layer's auto scaling starts from the colour axis's own flag and is tracked separately
      // from then on.
      this.autoScale = colourAxis.isAutoScaling();
   }


   public void setPropertyModel(PropertyModel propertyModel) {
      super.setPropertyModel(propertyModel);
      // Only a ColourPropertyModel may be passed. It is given the axis's current extent so the
      // model shows the range actually in use.
      ColourPropertyModel cmModel = (ColourPropertyModel) propertyModel;
      cmModel.setColourExtent(colourAxis.getAxisExtent());
   }

   /**
    * Implementation of PlotElement.  Main data drawing loop.
    * @param g    (physical) graphical sink
    * @param prg  plot data region in logical coordinates
    * @see PlotElement#drawData(java.awt.Graphics, au.jalrara.dmpl.plot.primitives.PlotRegionGraphics)
    */
   public synchronized void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
      MapProjection prProjection = null; // no projection is passed to the shaded line renderer

      // Reads happen on the first draw and again after setVariable sets requiresRead. Geometry is
      // read before data. The flag is cleared only after both reads succeed, so a failed read is
      // retried on the next draw.
      if (requiresRead) {
         try {
            readGeometry();
            readData();
            requiresRead = false;

            // do autoscale if this is the first time
            computeAutoScale();
         } catch (Exception ex) {
            // On any failure during the read, the error is reported and nothing is drawn this
            // pass.
            error(ex, true);
            return;
         }
      }

      // Nothing is drawn until a read has produced data.
      if (data == null) {
         return;
      }

      // Track mode draws only the plain geometry in black and ignores the data values.
      if (properties.isShowTracks()){
         g.setColor(Color.black);
         MapPlotRegionGraphics mprg = ((MapPlotRegionGraphics)prg);
         mprg.drawGeogPolyline(g, geometry.getXCoords(), geometry.getYCoords(), geometry.getXCoords().length);
      } else {

         // The shaded line uses a wider stroke. The stroke is set back to 1 afterwards so later
         // drawing is not affected.
         Draw.setStroke(g, 4.0f,  Draw.LS_SOLID);

         // Geometry coordinates and data values are treated as parallel arrays. data.length is the
         // point count, so the geometry needs at least that many points.
         GeometryUtilities.drawShadedLine(g, prg, colourAxis, prProjection, geometry.getXCoords(), geometry.getYCoords(),
                                            data, data.length);
         Draw.setStroke(g, 1.0f,  Draw.LS_SOLID);

      }
      
      // The superclass draws after this layer, so its output lands on top.
      super.drawData(g,prg);
   }
   
   /**
    * Convert numeric time value into datetime value. Numeric time value is defined in number of seconds
    * relative to Epoch in UTC.
    * @param t  numeric time value, in seconds since the epoch
    * @return datetime value
    */
   public static Date getDate(double t){
      // Uses default GMT/UTC time zone; no standard time/daylight savings isssues.
      Calendar c = Calendar.getInstance(new SimpleTimeZone(0, "UTC"));

      // Convert seconds to milliseconds
      c.setTime(new Date((long)(t*1000)));

      // Truncate to the start of the day
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);
      // Example: t = 90061 s (1 day, 1 h, 1 min, 1 s) yields 86400 s, which is midnight UTC of
      // that day.
      return c.getTime();
   }
    
   /**
    * Set the selected variable
    * @param variable variable description name
    * @throws PlotException
    * @throws DataException 
    * @see DataLayer#setVariable(java.lang.String)
    */
   public void setVariable(String variable) throws PlotException, DataException {
      // A null variable leaves the current variable and cached data unchanged.
      if (variable == null) {
         return;
      }

      this.varName = variable;
      // Forces geometry and data to be read again on the next draw.
      requiresRead = true;
      if (varName != null) {
         // The description name is tried first, then the plain variable name.
         dataVariable = dataHandler.getVariableByDescName(varName);
         if (dataVariable == null) {
            dataVariable = dataHandler.getVariableByName(varName);
         }
      }
      // Cleared so that getPlotKey rebuilds the legend with the new variable name.
      colourBar = null;
   }

   /**
    * Implementation of MapDataLayer. Returns values at the specified index, assumed to be within
    * valid range
    * @param ij  horizontal grid point position
    * @return array of data value at the specified index
    * @see MapDataLayer#getValues(GeoPoint)
    */
   public double[] getValues(GeoPoint ij) {
      if (data==null) {
         return null;
      }
      
      // Looks up track points within radius 1 of the point for the current record. Negative
      // entries mean no match.
      int []point = uwDataHandler.findTrackPoint(new LatLong(ij), 1, record);
      
      if (point == null || point.length<=0){
         return null;
      }
      
      // Unmatched entries become NaN. The result is null unless at least one entry matched.
      double []d = new double[point.length];
      boolean found = false;
      
      for (int i=0; i<point.length; ++i) {
    	 if (point[i]>-1) { 
            found = true;
            d[i] = data[point[i]];
    	 } else{
            d[i] = Double.NaN;
    	 }
      }
      if (found) {
         return d;
      }
      return null;
   }

   /**
    * Implementation of DataLayer.  Returns names of variables for which values are
    * supplied
    * @return array of value names
    * @see DataLayer#getValueNames()
    */
   public String[] getValueNames() {
      if (varName != null) {
         return new String[] {varName.toString()};
      } else {
         return null;
      }
   }


   /**
    * Return legend (colour table) for this layer.
    * @returns PlotKey
    */
   public PlotKey getPlotKey() {
      // The legend is built lazily and cached until setVariable clears it.
      if (colourBar==null && colourAxis!=null && varName!=null) {
         colourBar = new ColourBarKey(varName, colourAxis, VERTICAL);
      }

      return colourBar;
   }

   /**
    * Set the data colour range extent for rendering
    * @param e AxisExtent to set
    */
   public void setColourExtent(AxisExtent e) {
      if (colourAxis != null) {
         try {
            // A vetoed extent is ignored, and the previous extent stays in force.
            colourAxis.setAxisExtent(e);
         } catch (PropertyVetoException ex) {
         }
      }
   }

   /**
    * Return the current colour axis extent.
    *
    * @return current colour extent, or null if there is no colour axis
    */
   public AxisExtent getColourExtent() {
      return (colourAxis != null) ? colourAxis.getAxisExtent() : null;
   }

   /**
    * Set the auto scaling state of the layer.  Note that the layer should always
    * simply report the state of its auto scaling flags.  However, as auto scaling
    * requires reading data, additional functions like this may be invoked if
    * the (visible) state of the layer is to be physically changed.
    * @param as auto scaling flag
    */
   public void setAutoScaling(boolean as) {
      autoScale = as;
      computeAutoScale();
   }


   /**
    * Return the current auto scale flag consistent with the actual data
    * rendering.
    */
   public boolean isAutoScaling() {
      return autoScale;
   }


   /**
    * Predicts the correct X axis extent for this layer from its geographic extent.
    * @return correct x-axis extent.
    */
   public AxisExtent computeXAxisExtent() {
      if (geoExtent == null) {
         return null;
      }
      try {
         // Any failure, including a plot region that is not a map region, yields null.
         MapPlotRegionGraphics mprg = (MapPlotRegionGraphics) getPlotRegion(); 
         MapProjection proj = mprg.getProjection();
         // The minimum corner gives the lower bound and the maximum corner the upper. Without a
         // projection, raw longitude and latitude are used.
         GeoPoint tc = new LatLong(geoExtent.getMinX(), geoExtent.getMinY());
         EastNorth en = new EastNorth();
         if (proj != null) {
            proj.forward((LatLong) tc, en);
            tc = en;
         }
         double lower = tc.getX();
         tc = new LatLong(geoExtent.getMaxX(), geoExtent.getMaxY());
         
         if (proj != null) {
            proj.forward((LatLong) tc, en);
            tc = en;
         }
         double upper = tc.getX();
         return new AxisExtent(lower, upper);
      } catch (Exception ex) {
         return null;
      }
   }

   /**
    * Predicts the correct Y axis extent for this layer from its geographic extent.
    * @return correct y-axis extent.
    */
   public AxisExtent computeYAxisExtent() {
      if (geoExtent == null) {
         return null;
      }
      try {
         MapPlotRegionGraphics mprg = (MapPlotRegionGraphics) getPlotRegion(); 
         MapProjection proj = mprg.getProjection();
         // Same corner projection as computeXAxisExtent, taking northings instead of eastings.
         GeoPoint tc = new LatLong(geoExtent.getMinX(), geoExtent.getMinY());
         EastNorth en = new EastNorth();
         if (proj != null) {
            proj.forward((LatLong) tc, en);
            tc = en;
         }
         double lower = tc.getY();
         tc = new LatLong(geoExtent.getMaxX(), geoExtent.getMaxY());
         
         if (proj != null) {
            proj.forward((LatLong) tc, en);
            tc = en;
         }
         double upper = tc.getY();
         return new AxisExtent(lower, upper);
      } catch (Exception ex) {
         return null;
      }
   }

   /**
    * Compute and set the autoscaling extent.
    */
   public void computeAutoScale() {
      if (autoScale && data!=null) {
         // The bounds start at the extremes so that the first finite value replaces both.
         double lower = Double.MAX_VALUE;
         double upper = -Double.MAX_VALUE;

         int n = data.length;
         for (int i = 0; i < n; i++) {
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
         // A flat range is widened by half the value's magnitude on each side. For example, all
         // values 10 give [5, 15], while all values 0 stay [0, 0].
         if (lower >= upper) {
            lower = upper;
            lower -= 0.5 * Math.abs(lower);
            upper += 0.5 * Math.abs(upper);
         }
         if (colourAxis != null) {
            // The extent is rounded before it is applied. The property model is updated as well so
            // the UI matches the axis.
            AxisExtent newColourExtent = PlotUtilities.roundExtent(new AxisExtent(lower, upper));
            setColourExtent(newColourExtent);
            // after changing the colourAxis, update the property model
  	      if (propertyModel != null) {
               ((ColourPropertyModel)propertyModel).setColourExtent(colourAxis.getAxisExtent());
            }
         }
      }
   }

   /**
    * Implementation of Object
    * @see Object#toString()
    */
   public String toString() {
      return new StringBuilder("UnderwayMapDataLayer(").append(getVariable()).append(")").toString();
   }

   /**
    * Reads data from the data handler
    * @throws DataException
    * @throws UnsupportedDataView
    */
   public synchronized void readData() throws DataException, UnsupportedDataView {
      if (varName == null) {
         return;
      }

      //assume 1 stripe variables.
      data = (double[])uwDataHandler.getData(dataVariable.getName(), record);
      
      // record geographic extent of the data
      if (geoExtent==null) {
         // The geographic extent is taken once and kept across later reads.
         geoExtent = uwDataHandler.getGeoExtent();
      }
   }

   /**
    * Reads the track geometry for the current record.
    * This function is called by drawData which can handle exceptions.
    * @throws DataException
    */
   protected void readGeometry() throws DataException {
      geometry = uwDataHandler.getTrackGeometry(record);
      
   }
   /**
    * Search for track points near a point, specifed in mouse pixel coordinates,
    * within the given radius.
    * @param p      a Point in mouse coordinates
    * @param radius pixel radius
    * @return point found in data coordinates in an array, null if none found.
    */
   public int[] findNearestPoint(Point p, float radius)
   {
      // The point and the radius are turned from pixels into degrees through the plot region.
      MapPlotRegionGraphics mprg = (MapPlotRegionGraphics) getPlotRegion();
      GeoPoint ll = mprg.geogFromScreen(Screen.toLogical(p));
      double tol = ll.distance(mprg.geogFromScreen(new GeoPoint(p.x + radius, p.y)));
      return uwDataHandler.findTrackPoint(new LatLong(ll), tol, record);
   }
   
   /**
    * This signal is emitted by a model or source that has been modified.
    * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
    */
   public void propertyChange(PropertyChangeEvent event) {
      // Property names are compared case-insensitively.
      if (event.getPropertyName().equalsIgnoreCase("grid.scalar.colour.extent")) {
         setColourExtent((AxisExtent)event.getNewValue());
      } else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.map.auto.scaling")) {
         setAutoScaling(((Boolean)event.getNewValue()).booleanValue());
         // after changing the state of autoScaling property, keep property model in sync
         ((ColourPropertyModel)propertyModel).setColourExtent(getColourExtent());
         setAutoScaling(((Boolean)event.getNewValue()).booleanValue());
      } else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.colour.table")) {
         // The colour axis is reached through the legend, which getPlotKey builds if it is not
         // already cached.
         ColourAxis ca = ((ColourBarKey)getPlotKey()).getColourAxis();
         ca.getColourTable();
         ColourTable newTable = new ColourTable(event.getNewValue().toString());
         ca.setColourTable(newTable);
      } else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.inverted")) {
         ColourAxis ca = ((ColourBarKey)getPlotKey()).getColourAxis();
         ca.isInverted();
         boolean newInverted = ((Boolean)event.getNewValue()).booleanValue();
         ca.setInverted(newInverted);
      }
      // Every event marks the layer dirty, including unrecognised ones.
      markAsDirty();
   }
   
   /**
    * Handling hotspot
    */
   public Object getDataAt(GeoPoint p){
	   HotspotDataLayer hspdl = null;
	   IndexMap hotspotIM = null;
	   // Only a hotspot child supplies data. This layer adds its own value to the child's IndexMap
	   // at the child's closest index.
	   if (getChild() instanceof HotspotDataLayer){
		   hspdl = (HotspotDataLayer)getChild();
		   Object childData = hspdl.getDataAt(p);
		   if (childData instanceof IndexMap){
			   hotspotIM = (IndexMap)childData;
			   Object obj = null;
			   try {
				   obj = this.uwDataHandler.getData(dataVariable.getName(), record);
				   if (obj instanceof double[]){
					   // The child is taken to be a WayPointDataLayer when it returns an IndexMap.
					   double value = ((double[])obj)[((WayPointDataLayer)getChild()).getClosestIndex(p)];
					   String valueStr = value+" "+dataVariable.getUnits();
					   hotspotIM.add(varName, valueStr);
				   }
			   } catch (DataException e1) {
				   // If the read fails, the child's map is returned without this layer's value.
				   this.error("WayPointDatalayer.getDataAt", e1);
			   }
		   }
		   // This is null when the child's result is not an IndexMap.
		   return hotspotIM;
	   }else{
		   return null;
	   }   
   }
   
   /**
    * Delegates entirely to the child and is false when there is no hotspot child.
    */
   public boolean hasDataAt(GeoPoint p){
	   HotspotDataLayer hspdl = null;
	   if (getChild() instanceof HotspotDataLayer){
		   hspdl = (HotspotDataLayer)getChild();
		   return hspdl.hasDataAt(p);
	   }
	   return false;
   }

	@Override
	public String getName() {
		return this.varName;
	}

}
