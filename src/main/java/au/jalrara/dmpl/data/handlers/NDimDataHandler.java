/*
 * Answers nearly every query by delegating to a NetCDFCoordinateDataHandler, which the constructor
 * obtains from CoordinateDataHandlerFactory and init obtains again if that first attempt left it
 * null. Times, heights and map-projected geometry are computed on first request and kept in
 * fields, so later calls reuse them. When offsetInTime is true, times are shifted so that the
 * first time equals timeOffsetStartTime, which setTimeOffset sets. An optional cache keyed by
 * DataViewRequest holds data records, is filled only while cached is true, and is cleared by
 * cleanUp.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.views.DataView;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.geom.GeoGrid3D;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.primitives.MapPlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.proj.MapProjection;

public class NDimDataHandler extends NetCDFDataHandler
{
  /**
   * Null if the factory lookup in the constructor throws; init then tries again before using it.
   */
  protected NetCDFCoordinateDataHandler coordDataHandler = null;
  
  /**
   * Set by the first successful getMapProjectedGeometry call for a non-vector variable; later
   * calls return it whatever variable, record or region they pass.
   */
  protected Geometry mapProjectedGeometry = null;
  
  /**
   * The ZArray of the first variable with three or more dimensions found by getHeights.
   */
  protected ZArray zArray = null;
  
  //offset the time for the current dataset
  protected boolean offsetInTime = false;
  /**
   * Zero means no offset is applied, even when offsetInTime is true.
   */
  protected double timeOffsetStartTime = 0.0;
  /**
   * Amount added to every loaded time, computed as timeOffsetStartTime minus the first time.
   */
  protected double timeOffset = 0.0; 
  
  /**
   * Created lazily by getCache; maps each DataViewRequest to its DataRecordContainer.
   */
  protected IndexMap cache;
  protected boolean cached = false;
  
  public NDimDataHandler(DataAccessor dataAccessor)
  {
    super( dataAccessor);
    coordDataHandler = getCoordDataHandler( dataAccessor);
  }
  
  @Override
  public void init() throws DataException
  {
    // Any exception is wrapped in a DataException after the busy listener, if present, is set back
    // to idle.
    try {
      if (dataAccessor.getBusyListener() != null)
        dataAccessor.getBusyListener().busyStatusIncrement(this, 10, "Initialising DataHandler");
      super.init();
      if (coordDataHandler == null)
        coordDataHandler = (NetCDFCoordinateDataHandler)CoordinateDataHandlerFactory.getCoordDataHandler(dataAccessor);
      if (coordDataHandler != null)
      {
        coordDataHandler.init( variableAccessor);        
        // Variables come from the coordinate handler, so they follow its conventions rather than
        // the raw accessor's.
        dataVariables = coordDataHandler.dataVariables;
      }
    }
    catch(Exception e)
    {
      if (dataAccessor.getBusyListener() != null) dataAccessor.getBusyListener().busyStatus(new BusyEvent(this, BusyEvent.IDLE));     
      throw new DataException(e);
    }
  }
  
  @Override
  public CoordinateDataHandler getCoordinateDataHandler()
  {
    return coordDataHandler;
  }
  
  public String[] getVariableNames()
  {
    return coordDataHandler.getVariableNames();
  }
  
  public String[] getVariableDescNames()
  {
    return coordDataHandler.getVariableDescNames();
  }

  public DataVariable getVariableByName(String varName)
  {
    return coordDataHandler.getVariableByName(varName);
  }

  public DataVariable getVariableByDescName(String descName)
  {
    return coordDataHandler.getVariableByDescName(descName);
  }

  public DataVariable getVariable(String varName)
  {
    return coordDataHandler.getVariable(varName);
  }
  
  public String[] getSelectionVariables() 
  {
    return coordDataHandler.getSelectionVariables();
  }
  
  public DataVariableList getSelectionDataVariables() 
  {
    return coordDataHandler.getSelectionDataVariables();
  }
  
  public MapProjection getProjection()
  {
    return coordDataHandler.getProjection();
  }
  
  @Override
  public boolean isGeographic()
  {
    return coordDataHandler.isGeographic();    
  }

  @Override
  public boolean isVector(String varname)
  {
    return coordDataHandler.isVector(varname);    
  }

  @Override
  public boolean isScalar(String varname)
  {
    return coordDataHandler.isScalar(varname);    
  }
  
  @Override
  public boolean isComposite(String varname)
  {
    return coordDataHandler.isComposite(varname);    
  }

  public ZArray[][] getZArrays(String variableName, int record) throws DataException
  {
    return coordDataHandler.getZArray(variableName, record);
  }
  
  @Override
  public int getNumberRecords() throws DataException
  {
    return coordDataHandler.getNumberRecords();
  }
  
  public DimensionInfo getDimension(String dimName) throws DataException
  {
    return coordDataHandler.getDimension(dimName);
  }
  
  public AttributeInfoList getGlobalAttributes() throws DataException
  {
    return coordDataHandler.getGlobalAttributes();
  }
  
  public DimensionInfoList getDimensions() throws DataException
  {
    return coordDataHandler.getDimensions();
  }
  
  @Override
  public DataRecordContainer getData(DataViewRequest dvRequest) throws DataException
  {
    return coordDataHandler.getData(dvRequest);
  }  
  
  public double[] getTimes() throws DataException
  {
    try {
      if (times == null)
      {   
        String timeVar = coordDataHandler.getCoordConvention().getTimeVariable();
        
        if (timeVar != null)
        {
          // Loads the time variable over every record, from 0 to the record count minus one.
          times = coordDataHandler.getTimes( coordDataHandler.getVariableByName(timeVar), new RangeSet(0, coordDataHandler.getNumberRecords()-1));
        }
      }
      
      if (offsetInTime)
      	if(times != null)
	        if (timeOffsetStartTime != 0.0)
	        {      	
	          // A second call finds times[0] already shifted, so the offset works out to zero and
	          // the array is not shifted twice. Example: times [100, 101] with start 200 give an
	          // offset of 100 and [200, 201]; the next call gives an offset of 0.
	          timeOffset =  timeOffsetStartTime - times[0];
	        
	          for (int i = 0; i < times.length; i++)
	          {
	            times[i] = times[i] + timeOffset;
	          }
	        }      
    }
    catch(DataException de)
    {
      // The error is reported but not rethrown, so the caller gets whatever times holds, which may
      // be null.
      error("getTimes", de);
    }
    return times;
  }
  
  protected double[] getHeights() throws DataException
  {
    try {
      if (depths == null)
      {
        String[] varNames = coordDataHandler.getVariableNames();
        // Stops at the first variable with at least three dimensions whose ZArray is not null. If
        // there is none, depths stays null and null is returned.
        for (int i = 0; i < varNames.length; i++)
        {
          DataVariable dv = coordDataHandler.getVariableByName(varNames[i]);
          if (dv.getDimensions() != null)
          {
            // Look for a 3D variable
            if (dv.getDimensions().size() >= 3)
            {             
              zArray = getZArray(varNames[i], 0);
              if (zArray != null)
              {
                break;
              }
            }
          }
        }
        if (zArray != null)
        {
          depths = zArray.getHeights();          
        }
      }
    }
    catch(DataException de)
    {
      error("getHeights", de);
      // Unlike getTimes, the exception is rethrown after it is reported.
      throw de;
    }
    return depths;
  }

  public VerticalExtent getVerticalExtent(String var)
  {
    return getCoordinateDataHandler().getVerticalExtent(var);
  }
  
  public Geometry getMapProjectedGeometry(String variableName, int record, PlotRegion plotRegion) throws DataException
  {
    if (mapProjectedGeometry == null)
    {
      Geometry[] geometry = coordDataHandler.getGeometry(variableName, record);
      // The first element is the variable's own geometry. A non-null second element is another
      // geometry for it and is checked below.
      Geometry varGeometry = geometry[0];

      boolean shouldRemap = true;
      this.getVariable(variableName);
      if (geometry.length > 1 && geometry[1] != null)
      {
        // These geometries may be equal - there are geometries that have 
        // been created from a grid to represent point locations on the 
        // parent grid.
        if (geometry[0] instanceof GeoGrid3D)
        {
          // A 3D grid whose underlying grid equals the second geometry can use that geometry as it
          // is, without remapping.
          if (((GeoGrid3D)geometry[0]).getGrid().equals(geometry[1]))
          {
            // No need to remap as the geometries are the same
            varGeometry = geometry[1];
            shouldRemap = false;
          }              
        }
        else if (geometry[0].equals(geometry[1]))
        {
          shouldRemap = false;
        }
        else
        {
          varGeometry = geometry[1];
          shouldRemap = false;
        }
      }
      MapProjection prProjection = null;
      if (plotRegion instanceof MapPlotRegionGraphics)
      {
        prProjection = ((MapPlotRegionGraphics)plotRegion).getProjection();
      }
      MapProjection projection = coordDataHandler.getProjection();                 

      // Project only if the two projections differ; if they are the same
      // (or both null) the geometry is already valid
      if (projection != prProjection && (projection != null || prProjection != null))
        {
          // Geometry needs remapping
        Geometry geom = DataView.getMapProjectedGeometry(varGeometry, plotRegion, projection, shouldRemap);
        // If projection yields nothing, the geometry is cached without being projected.
        if (geom != null)
        {
          if (isVector(variableName))
          {
            // Don't cache projected geometry for vectors as the projection may depend
            // on the current region
            return geom;
          }
          else
          {
            mapProjectedGeometry = geom;
          }
        }
        else
        {
          mapProjectedGeometry = varGeometry;
        }
        }
        else
        {
          mapProjectedGeometry = varGeometry;
        }
    }
    return mapProjectedGeometry;
  }
  
  public Geometry getMapProjectedGeometry()
  {
    return mapProjectedGeometry;
  }

  public boolean hasMultipleDatasets()
  {
    return false;
  }

  public void setTimeOffset(double timeOffsetStartTime)
  {
  	try {
      if (this.offsetInTime)
      {	
			  this.timeOffsetStartTime = timeOffsetStartTime;
			  // With times loaded, a non-zero start recomputes only timeOffset from the current
			  // first time and leaves the array alone. A zero start reloads times, and getTimes
			  // then skips the shift, which restores the stored values.
			  if(this.times != null)	
			  {
	        if (timeOffsetStartTime != 0.0)
			    	timeOffset=  timeOffsetStartTime - times[0];
			    else
			    {
			    	//get back the original dates

				    times = null; //reset the dates
				    times = getTimes();
				    		    	
			    }
			  }  		
      }
      else
      {
			  // With offsetting off, the start is cleared and times are reloaded from the
			  // coordinate handler without any shift.
			  this.timeOffsetStartTime = 0.0;
			  times = null;
			  times = getTimes();
      }
		}
		catch (DataException e) {
			e.printStackTrace();
		}
  }
  
  public boolean isOffsetInTime()
  {
    return offsetInTime;
  }

  /**
   * Set if symbols are offset in time
   *
   * @param offsetInTime  The offsetInTime to set.
   */
  public void setOffsetInTime( boolean offsetInTime )
  {
    this.offsetInTime = offsetInTime;
  }

  public boolean hasDataVariables()
  {
    return true;
  }
  
  /**
   * Check if these symbols are current for the given time interval
   *
   * @return true if symbols are current within time interval
   */
  @Override
  public boolean isTimeInRange( double time, String varname) throws DataException
  {
    // An invalid variable, or no loaded times, counts as in range.
    if (valid(varname) && (times != null) && (times.length != 0))
    {
      // if not time varying, doesn't matter if this is the current time
      if (!getCoordinateDataHandler().getCoordConvention().isTimeVarying(varname))
      {
        return true;
      }

      double lowertime, uppertime;
      int ntimes = times.length;
      // A single time gets a fixed window of plus or minus 1000.0 around it.
      if (ntimes<2)
      {
        // Arbitrarily choose time range
        lowertime = times[0] - 1000.0;
        uppertime = times[0] + 1000.0;
      }
      else
      {
        // The window extends half a step beyond each end. Example: times 10, 12 … 20 give the
        // range (9, 21], so a time of exactly 9 is out and exactly 21 is in.
        lowertime = times[0] - (times[1]-times[0]) / 2.0;
        uppertime = times[ntimes-1] + (times[ntimes-1] - times[ntimes-2]) / 2.0;
      }

      if (time > lowertime && time <= uppertime)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    else
    {
      return true;
    }
  }

  private NetCDFCoordinateDataHandler getCoordDataHandler(DataAccessor dataAccessor) 
  {
    NetCDFCoordinateDataHandler coordDH = null;
    try {
      // On a DataException the error is reported and null is returned.
      coordDH = (NetCDFCoordinateDataHandler)CoordinateDataHandlerFactory.getCoordDataHandler(dataAccessor);
    } catch (DataException de) {
    	error(de);
    }
    return coordDH;
  }
  
  /**
   * Dispose a DataHandler 
   * Remove references to data
   */
  @Override
  public void cleanUp()
  {
  	super.cleanUp();
    // Only the cache contents are cleared; the cache object itself is kept.
    if (cache != null)
      cache.clear();
  }
  
  public boolean isCached() {
    return cached;
  }

  public void setCached(boolean cached) {
    this.cached = cached;
  }
  
  protected IndexMap getCache()
  {
    IndexMap map;
    if (cache == null)
      map = cache = new IndexMap();
    else
      map = cache;
    return map;
  }
  
  protected boolean inCache(DataViewRequest req)
  {
    return cache != null ? cache.containsKey(req) : false;
  }
  
  protected DataRecordContainer getCached(DataViewRequest req)
  {
    return (DataRecordContainer)(cache != null ? cache.get(req) : null);
  }

  protected DataRecordContainer addCached(DataViewRequest req, DataRecordContainer value)
  {
    // When caching is off the value is not stored, but it is still returned so callers can pass it
    // straight back.
    if (isCached())
    {
      getCache().put(req, value);
    }
    return value;
  }
}
