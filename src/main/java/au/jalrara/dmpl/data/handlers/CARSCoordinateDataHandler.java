package au.jalrara.dmpl.data.handlers;

import au.jalrara.app.text.DateTime;
import au.jalrara.app.text.ISODateFormat;
import au.jalrara.app.util.Assert;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataConstants;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.Data2D;
import au.jalrara.dmpl.containers.Data3D;
import au.jalrara.dmpl.containers.DataComponent2D;
import au.jalrara.dmpl.containers.DataComponent3D;
import au.jalrara.dmpl.containers.DataContainer;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.NetCDFDataVariable;
import au.jalrara.dmpl.data.accessors.VariableAccessor;
import au.jalrara.dmpl.data.conventions.CARSCoordConvention;
import au.jalrara.dmpl.data.conventions.CoordConvention;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoGrid3D;
import au.jalrara.dmpl.geom.GeoNumerical2DGrid;
import au.jalrara.dmpl.geom.GeoNumericalRectangularGrid;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.ZArray;

import java.util.Arrays;
import java.util.Vector;

/**
 * Coordinate data handler for CARS compatible files. 
 * <p>The special CARS features are:</p>
 * <ul>
 * <li> numerical data is stored in short arrays as linear transformations of real numbers</li>
 * <li> derived variable is handled as a special case where the harmonics are applied</li>
 * <li> the time variable is constructed (every week for 1 year)</li>
 * <li> some variables will always return 2D data and other always 3D data</li>
 * </ul>
 *
 */
public class CARSCoordinateDataHandler extends NetCDFCoordinateDataHandler 
{
  private GeoGrid xyGrid=null;
  private ZArray zGrid=null;
  private int nRecords;
  private double[] records;
  private double [] cos2day;
  private double [] sin2day;
  private double [] cos4day;
  private double [] sin4day;
  private int lastTimeLayer=0;

  
  // The data arrays are maintain as shorts as doubles are memory intensive
  // We don't allow access to the arrays directly. Any operation is carried out via the
  // get() operations which convert the short integer data to the coded real values  
  public class CARSVariable2D
  {
    private short [][] shortdata=null;
    private double [][] doubledata=null;
    private short missing_value;
    private double scale_factor;
    private double add_offset;
    
    /**
     * Missing values are compared on the raw stored value, before scaling. With scale_factor 0.01
     * and add_offset 10, a stored 1000 decodes to 20.0, while a stored value equal to
     * missing_value gives NaN.
     */
    public final double get(final int j, final int i) {
      if (doubledata!=null)
      {
        if (doubledata[j][i]==missing_value)
          return Double.NaN;
        else
          return doubledata[j][i]*scale_factor + add_offset;
      }
      else
      {
        if (shortdata[j][i]==missing_value)
          return Double.NaN;
        else
          return shortdata[j][i]*scale_factor + add_offset;
      }
    }
  }
  
  public class CARSVariable3D
  {
    private short [][][] shortdata=null;
    private double [][][] doubledata=null;
    private short missing_value;
    private double scale_factor;
    private double add_offset;
    
    public final double get(final int k, final int j, final int i) {
      if (doubledata!=null)
      {
        if (doubledata[k][j][i]==missing_value)
          return Double.NaN;
        else
          return doubledata[k][j][i]*scale_factor + add_offset;
      }
      else
      {
        if (shortdata[k][j][i]==missing_value)
          return Double.NaN;
        else
          return shortdata[k][j][i]*scale_factor + add_offset;
      }
    }
  }

  /**
   * Constructor.
   */
  public CARSCoordinateDataHandler(final DataAccessor dataAccessor)
  {
    super(dataAccessor);
  }

  /**
   * There are 2 derived variables
   */
  public void init(final VariableAccessor variableAccessor) throws DataException
  {
    super.init(variableAccessor);    
    // The list is cloned before "derived" and "time" are added, so the additions go to a separate
    // list object instead of the one super.init assigned.
    dataVariables=(DataVariableList) dataVariables.clone();
    
    DataVariable dv=new NetCDFDataVariable("derived");
    dv.setDescriptiveName("Derived");
    dataVariables.add(dv);
    dv=new NetCDFDataVariable("time");
    dv.setDescriptiveName("Time");
    dv.setUnits("days since 1990-01-01 00:00:00 +00");
    dataVariables.add(dv);
    
    double step=7;
    // Always 53 records, because (int)(366/7) is 52 and one is added. Records are days 0, 7, ...,
    // 364, so the Math.min cap at 366 is never reached.
    nRecords=(int) (366d/step)+1;
    records=new double[nRecords];
    cos2day=new double[nRecords];
    sin2day=new double[nRecords];
    cos4day=new double[nRecords];
    sin4day=new double[nRecords];
    for (int i=0;i<nRecords;i++)
    {
      records[i]=Math.min(i*step, 366d);
      // Annual harmonic terms use a 366-day period. For record 13 (day 91) the angle is 2π·91/366,
      // about 1.56 rad, so cos2day is near 0 and sin2day is near 1.
      cos2day[i]=Math.cos(2*Math.PI*records[i]/366d);
      sin2day[i]=Math.sin(2*Math.PI*records[i]/366d);
      // Semi-annual terms use twice the annual angle. They are precomputed per record so
      // extractData only needs a table lookup by record index.
      cos4day[i]=Math.cos(4*Math.PI*records[i]/366d);
      sin4day[i]=Math.sin(4*Math.PI*records[i]/366d);
    }
  }
  
  public void finalize()
  {
    records=null;
    cos2day=null;
    sin2day=null;
    cos4day=null;
    sin4day=null;
    xyGrid=null;
    zGrid=null;
    System.gc();
  }
  
  public CoordConvention createCoordConvention() 
  {
    return new CARSCoordConvention();
  }
 
  private CARSCoordConvention getCARSCoordConvention()
  {
    return (CARSCoordConvention) coordConvention;
  }

  /**
   * Check if this is a CARS compatible file
   */
 public static boolean isValidType(final DataAccessor dataAccessor) 
 {
   boolean isValid = false;
   try {
     if (!isValid)
     {
       // A file counts as CARS when it has an "an_cos" variable. Any exception during the lookup
       // is treated as not CARS.
       DataVariable dv = dataAccessor.getVariableByName("an_cos");
       if (dv != null)
         isValid=true;
     }
   } catch (final Exception ex) {
   }
   return isValid;
  }
  
 public boolean isGeographic() {
   return coordConvention.isGeographic();
 }

 /**
  * Retrieve the time coordinates for the data record selection.
  * time is synthesised as weeks in the year so we get the synthesised values 
  */
 public double[] getTimes(final DataVariable dv, final IndexSet recordSet) throws DataException 
 { 
    double[] recs = new double[recordSet.length()];
    try {
      recordSet.reset();
      int r=0;
      while (recordSet.hasNext()) 
      {
      	// Record indices select from the synthetic weekly days, not from file data. Indices must
      	// be below nRecords (53).
      	recs[r]=records[recordSet.next()];
      	r++;
      }

      String timeUnits = dv.getUnits();
      String cal=null;
      AttributeInfo ai=dv.getAttribute("calendar");
      if (ai!=null)
        cal=ai.getStringValue();
      
      final ISODateFormat df = new ISODateFormat();
      // Day values are converted to seconds since the 1970 epoch only when the units string parses
      // as an ISO date. Otherwise the raw day offsets are returned. A "noleap" calendar attribute
      // switches the conversion to a 365-day year.
      if (df.validate(timeUnits)) 
      {
        return DateTime.convertTimes(recs, timeUnits,
            "seconds since 1970-01-01 00:00:00", df, (cal!=null)? cal.equalsIgnoreCase("noleap"):false);
      } 
      else 
      {
        return recs;
      }
    } catch (final Exception ex) {
      throw new DataException(ex);
    }
  }

 /**
  *  Returns the specified variable. Derived variable returns the underlying mean
  *  data
  */
 public DataVariable getVariableByName(final String varName) 
 {
   if (varName == null) {
     return null;
   }

   // "derived" has no data of its own. It takes the dimensions of "mean", so the lat/depth checks
   // in the selection methods accept it.
   DataVariable actualdv=super.getVariableByName(getActualName(varName));
   DataVariable dv = super.getVariableByName(varName);
   if (varName.equalsIgnoreCase("derived"))
     dv.setDimensions(actualdv.getDimensions());
   return dv;
 }

 /**
  *  Returns the specified variable. Derived variable returns the underlying mean
  *  data
  */
 public DataVariable getVariableByDescName(final String varName) {
   if (varName == null) 
   {
     return null;
   }

   DataVariable actualdv=super.getVariableByDescName(getActualName(varName));
   DataVariable dv = super.getVariableByDescName(varName);
   if (varName.equalsIgnoreCase("derived") && (actualdv!=null))
     dv.setDimensions(actualdv.getDimensions());
   
   return dv;
 }

 /**
  * Returns the descriptive names of the variables that have the CARS dimensions
  */
  public String[] getSelectionVariables() 
  {
    String[] variableNames=null;
    final Vector variableList=new Vector();
    for (int i=0; i<dataVariables.size(); i++)
    {
      boolean allow=false;
      final DataVariable dv=dataVariables.dataVariableAt(i);
      final int nd=(dv.getDimensions()!=null)? dv.getDimensions().size():0;
      // it is 2D and time
      if ( (nd==2) && dv.getDimensions().dimensionAt(0).getName().equalsIgnoreCase("lat"))
        allow=true;
      // it is 3D and time
      if ( (nd==3) && dv.getDimensions().dimensionAt(0).getName().equalsIgnoreCase("depth"))
        allow=true;
        
      if (allow && !"Derived".equals(dv.getDescriptiveName()))
      {
        variableList.add(dv.getDescriptiveName());
      }
    }

    // Slot 0 is reserved for "Derived" so it is always offered. The sort afterwards means it does
    // not have to stay first.
    variableNames=new String[variableList.size()+1];
    variableNames[0]="Derived";
    for (int k= 0; k<variableList.size(); k++)
    {
      variableNames[k+1]=(String) variableList.elementAt(k);
    }
    Arrays.sort(variableNames);
    return variableNames;
  }
  
  /**
   * Check that this data variable has the CARS dimensions
   */
  public DataVariableList getSelectionDataVariables() 
  {
    final DataVariableList variableList=new DataVariableList();
    for (int i=0; i<dataVariables.size(); i++)
    {
      boolean allow=false;
      final DataVariable dv=dataVariables.dataVariableAt(i);
      final int nd=(dv.getDimensions()!=null)? dv.getDimensions().size():0;
      // it is 2D and time
      if ( (nd==2) && dv.getDimensions().dimensionAt(0).getName().equalsIgnoreCase("lat"))
        allow=true;
      // it is 3D and time
      if ( (nd==3) && dv.getDimensions().dimensionAt(0).getName().equalsIgnoreCase("depth"))
        allow=true;
        
      if (allow)
      {
        variableList.add(dv);
      }
    }
    return variableList;
  }
  
  /**
   * Retrieves the total number of records in this dataset
   *
   * @return The total number of records in this dataset
   */
  public int getNumberRecords() throws DataException 
  {
    // This is the synthetic weekly count from init, not a dimension read from the file.
    return nRecords;
  }

  /**
   * Retrieve data from the netCDF file corresponding to the multi-dimensional
   * IndexSet provided.
   * 
   * @param recordSet
   *            Set of records sought in the query. In this context, it is a
   *            range set over the number of days of the year (every 7th day)
   * @param dimSets
   *            Set of multi-dimensional indices sought in the query.
   * @return the multi-dimensional data retrieved.
   */
  public DataRecordContainer extractData(final String varName, final IndexSet recordSet,
      final IndexSet[] dimSets) throws DataException {
    Assert.that(dimSets != null);
    Assert.that(varName != null);

    DataVariable dv = getVariableByName(varName);
    double[] recs = getTimes(getVariableByName("time"), recordSet);
    DataContainer[] recordData = new DataContainer[recs.length];

    final boolean applyHarmonics=varName.equalsIgnoreCase("derived");
    
    if (dimSets.length==2)
    {
      CARSVariable2D an_sin = null;
      CARSVariable2D an_cos = null;
      CARSVariable2D sa_sin = null;
      CARSVariable2D sa_cos = null;
      
      // CARS fields have no record dimension. The single layer at record 0 is read once and reused
      // for every synthetic week below.
      CARSVariable2D mean = readVariable2D(varName, dimSets);
      if (applyHarmonics)
      {
        an_sin = readVariable2D("an_sin", dimSets);
        an_cos = readVariable2D("an_cos", dimSets); 
        sa_sin = readVariable2D("sa_sin", dimSets);
        sa_cos = readVariable2D("sa_cos", dimSets); 
      }
      
       // NOTE: it is necessary to re-set the RecordSet between uses
       recordSet.reset();
       int rr=0;
       while (recordSet.hasNext())
       {
         int r=recordSet.next();
         recordData[rr]=Data2D.create(DataConstants.DOUBLE,dimSets[0].length(), dimSets[1].length(),1);
         final double[][] data=(double[][]) ((DataComponent2D)recordData[rr].getComponent(0)).getData();

         // NOTE: it is necessary to reset the dimSets between uses
         dimSets[0].reset();
         int jj=0;
         while (dimSets[0].hasNext())
         {
           dimSets[0].next();
           // The inner set is rewound for every outer index, because each row iterates it again
           // from the start.
           dimSets[1].reset();
           int ii=0;
           while (dimSets[1].hasNext())
           {
             dimSets[1].next();
            // Note the order of the indices is [j][i]
             data[jj][ii]=mean.get(jj,ii);
             // Missing mean points stay NaN. Harmonics are only added where the mean is valid and
             // the annual terms were found.
             if ((!Double.isNaN(data[jj][ii])) && (an_sin!=null))
             {
               // value = mean + an_cos·cos(2πd/366) + an_sin·sin(2πd/366), plus the semi-annual
               // pair when present. d is the day of record r.
               data[jj][ii]+=an_cos.get(jj,ii)*cos2day[r]+an_sin.get(jj,ii)*sin2day[r];
               if (sa_sin != null)
                 data[jj][ii]+=sa_cos.get(jj,ii)*cos4day[r]+sa_sin.get(jj,ii)*sin4day[r];
             }
              ii++;
           }
           jj++;
         }
         rr++; 
       }
    }
    else if (dimSets.length==3)
    {
      // Sets the depth limit that readScaleVariable3D uses to trim the amplitude reads.
      lastTimeLayer=getDimension(CARSCoordConvention.RECORD_VARS).getSize()-1;
      CARSVariable3D an_sin = null;
      CARSVariable3D an_cos = null;
      CARSVariable3D sa_sin = null;
      CARSVariable3D sa_cos = null;
      
      CARSVariable3D mean = readVariable3D(varName, dimSets);
      if (applyHarmonics)
      {
        an_sin = readScaleVariable3D("an_sin", dimSets);
        an_cos = readScaleVariable3D("an_cos", dimSets); 
        sa_sin = readScaleVariable3D("sa_sin", dimSets);
        sa_cos = readScaleVariable3D("sa_cos", dimSets); 
      }
      
       // NOTE: it is necessary to re-set the RecordSet between uses
       recordSet.reset();
       int rr=0;
       while (recordSet.hasNext())
       {
         int r=recordSet.next();
         recordData[rr]=Data3D.create(DataConstants.DOUBLE,dimSets[0].length(), dimSets[1].length(), dimSets[2].length(),1);
         final double[][][] data=(double[][][]) ((DataComponent3D)recordData[rr].getComponent(0)).getData();

         // NOTE: it is necessary to reset the dimSets between uses
         dimSets[0].reset();
         int kk=0;
         while (dimSets[0].hasNext())
         {
           dimSets[0].next();
           dimSets[1].reset();
           int jj=0;
           while (dimSets[1].hasNext())
           {
             dimSets[1].next();
             dimSets[2].reset();
             int ii=0;
             while (dimSets[2].hasNext())
             {
               dimSets[2].next();
              // Note the order of the indices is [k][j][i]
               data[kk][jj][ii]=mean.get(kk,jj,ii);
               // Depth layers at or beyond the number of layers read for an_sin get the mean only.
               // This follows the trimming done in readScaleVariable3D. The layers are in shortdata,
               // or in doubledata when the file's values come scaled to doubles.
               if ((! Double.isNaN(data[kk][jj][ii])) && (an_sin!=null)&& (an_cos!=null) && (kk< (an_sin.shortdata != null ? an_sin.shortdata.length : an_sin.doubledata.length)))
               {
                 data[kk][jj][ii]+=an_cos.get(kk,jj,ii)*cos2day[r]+an_sin.get(kk,jj,ii)*sin2day[r];
                 if ((sa_sin != null) && (sa_cos != null))
                   data[kk][jj][ii]+=sa_cos.get(kk,jj,ii)*cos4day[r]+sa_sin.get(kk,jj,ii)*sin4day[r];
               }
                ii++;
             }
             jj++;
           }
           kk++;
         }
         rr++; 
       }
    }

    // A collection is requested after large short/double arrays are built.
    System.gc();

    return new DataRecordContainer(recs, recordData, null);
  }

  public Geometry[] getGeometry(final String variableName, final int record) throws DataException 
  {
    final String xName = "lon";
    final String yName = "lat";
    final String zName = "depth";
    DataVariable dv = null;

    IndexSet recordSet = new RangeSet(record);

    IndexSet[] xdimSets = null;
    IndexSet[] ydimSets = null;
    IndexSet[] zdimSets = null;

    try {
      dv = getVariableByName(getActualName(variableName));
      if (dv == null)
      {
      	// try with descriptive names
        dv = getVariableByDescName(variableName);
      }
      
      if (dv==null)  
      {
        return null;  // no such variable
      }

      int nd=(dv.getDimensions()!=null)? dv.getDimensions().size():0;
      if (nd<2)
        return null; // a vector or scalar has no grid
      
      if (xyGrid != null) {
      	// In 3D variables dimension 0 is depth, so the lat and lon sizes sit one position further
      	// along.
      	int offset=(nd==3)? 1:0;
        // The cached horizontal grid is reused only while its sizes match this variable's lon (E1)
        // and lat (E2) dimensions.
        if ((xyGrid.getE1() != dv.getDimensions().dimensionAt(offset+1).getSize())
            || (xyGrid.getE2() != dv.getDimensions().dimensionAt(offset).getSize())) {
          xyGrid = null;
        }
      }

      if (xyGrid == null) {
        // compile the fixed grid

        final DataVariable xDataVar = getVariableByName(xName);
        final DataVariable yDataVar = getVariableByName(yName);

        xdimSets = DimensionInfo.getIndexSets(xDataVar.getDimensions());
        ydimSets = DimensionInfo.getIndexSets(yDataVar.getDimensions());

        // just retrieve the first data point
        DataContainer x = super.extractData(xName, recordSet, xdimSets).getDataContainer(0);
        DataContainer y = super.extractData(yName, recordSet, ydimSets).getDataContainer(0);
        

        // 1D lon/lat axes give a rectangular grid, and 2D arrays give a curvilinear grid. Any
        // other rank leaves xyGrid null.
        switch (x.rank()) {
        case 1:
          xyGrid = new GeoNumericalRectangularGrid(x.getDouble1D(0),
          y.getDouble1D(0));
          break;
        case 2:
          xyGrid = new GeoNumerical2DGrid(x.getDouble2D(0), y.getDouble2D(0));
          break;
        }
      }

      // check variable Z dimensions and see if we can recycle
      if ((nd>2) && (zGrid != null) && (zGrid.numberLayers() !=dv.getDimensions().dimensionAt(0).getSize()))
      {
        zGrid=null;  // there might be a new set of variables
      }

      if ((nd>2) && (zGrid == null))
      {
        final DataVariable zDataVar = getVariableByName(zName);
        zdimSets = DimensionInfo.getIndexSets(zDataVar.getDimensions());
        // just retrieve the first data point
        DataContainer z = super.extractData(zName, recordSet, zdimSets).getDataContainer(0);
        // Depth values come from the "depth" variable at the requested record.
        zGrid = new ZArray(z.getDouble1D(0),true); // allow folding
      }
      
      switch (nd)
          {
     
            case 2:
              return new Geometry[] { xyGrid};
            case 3:
              return new Geometry[] {new GeoGrid3D(xyGrid, zGrid)};
            }

      return null;
    } catch (final Exception ex) {
      throw new DataException(ex);
    }
  }

 /**
  * Extract the variable raw data with original type and coding
  */
  protected CARSVariable2D readVariable2D(final String name,final IndexSet[] dimSets) throws DataException
  {
    final CARSVariable2D cv=new CARSVariable2D();
    
    String varName = getActualName(name);
    DataVariable dv = null;
    dv = getVariableByName(varName);
    if (dv==null)
    {
      return null;
    }
    
    AttributeInfo mv=dv.getAttribute("missing_value");
    AttributeInfo sf=dv.getAttribute("scale_factor");
    AttributeInfo ao=dv.getAttribute("add_offset");

    DataRecordContainer drc = super.extractData(varName, new RangeSet(0), dimSets);
    DataContainer dc = drc.getDataContainer(0);
    
    // These are the defaults when an attribute is absent: -32767 as missing, and an identity
    // transform with scale 1 and offset 0.
    cv.missing_value=-32767;
    cv.scale_factor=1d;
    cv.add_offset=0d;
    if (mv!=null)
      cv.missing_value=mv.getNumericValue().shortValue();
    if (sf != null)
      cv.scale_factor = sf.getNumericValue().doubleValue();
    if (ao != null)
      cv.add_offset = ao.getNumericValue().doubleValue();
     
    // A data type of 1 is read as double arrays, and anything else as short arrays. Exactly one of
    // doubledata or shortdata is set.
    if (dv.getDataType()==DataConstants.DOUBLE)
      cv.doubledata = (double[][]) ((DataComponent2D) dc.getComponent(0)).getData();
    else
      cv.shortdata = (short[][]) ((DataComponent2D) dc.getComponent(0)).getData();

    return cv;
  }
  
  /**
   * Extract the variable raw data with original type and coding
   */
  protected CARSVariable3D readVariable3D(final String name,final IndexSet[] dimSets) throws DataException
  {
    final CARSVariable3D cv=new CARSVariable3D();
    
    String varName = getActualName(name);
    DataVariable dv = null;
    dv = getVariableByName(varName);
    if (dv==null) 
    {
      return null;
    }
    AttributeInfo mv=dv.getAttribute("missing_value");
    AttributeInfo sf=dv.getAttribute("scale_factor");
    AttributeInfo ao=dv.getAttribute("add_offset");

    DataRecordContainer drc = super.extractData(varName, new RangeSet(0), dimSets);
    DataContainer dc = drc.getDataContainer(0);
    
    cv.missing_value=-32767;
    cv.scale_factor=1d;
    cv.add_offset=0d;
    
    if (AttributeInfo.isValid(mv))
      cv.missing_value=mv.getNumericValue().shortValue();
    if (AttributeInfo.isValid(sf))
      cv.scale_factor = sf.getNumericValue().doubleValue();
    if (AttributeInfo.isValid(ao))
      cv.add_offset = ao.getNumericValue().doubleValue();
   
    if (dv.getDataType()==DataConstants.DOUBLE)
      cv.doubledata = (double[][][]) ((DataComponent3D) dc.getComponent(0)).getData();
    else
      cv.shortdata = (short[][][]) ((DataComponent3D) dc.getComponent(0)).getData();

    return cv;
  }
  
/**
 * Extract the variable raw data with original type and coding
 */
 protected CARSVariable3D readScaleVariable3D(final String name,final IndexSet[] dimSets) throws DataException
 {
   final CARSVariable3D cv=new CARSVariable3D();
   
   String varName = getActualName(name);
   DataVariable dv = null;
   dv = getVariableByName(varName);
   if (dv==null) 
   {
   	return null;
   }

   // The array is copied so that replacing element 0 below leaves the caller's dimSets array
   // unchanged. The IndexSet objects themselves are still shared.
   IndexSet [] nDimSets=new IndexSet[dimSets.length];
   for (int i=0; i<nDimSets.length; i++)
   	nDimSets[i]=dimSets[i];
   
   // make sure the amplitude range is trimmed to the size of the one in the file
   if (nDimSets[0].maximum()>lastTimeLayer)
   {
   	// When the range needs trimming, it must be a RangeSet for this cast to work.
   	RangeSet rs=(RangeSet) nDimSets[0];
   	if (rs.start()>lastTimeLayer)
   		return null;
   	nDimSets[0]=new RangeSet(rs.start(), lastTimeLayer, rs.stride());
   }
   
   AttributeInfo mv=dv.getAttribute("missing_value");
   AttributeInfo sf=dv.getAttribute("scale_factor");
   AttributeInfo ao=dv.getAttribute("add_offset");

   DataRecordContainer drc = super.extractData(varName, new RangeSet(0), nDimSets);
   
   cv.missing_value=-32767;
   cv.scale_factor=1d;
   cv.add_offset=0d;
   
   DataContainer dc = drc.getDataContainer(0);
   
   if (AttributeInfo.isValid(mv))
     cv.missing_value=mv.getNumericValue().shortValue();
   if (AttributeInfo.isValid(sf))
     cv.scale_factor = sf.getNumericValue().doubleValue();
   if (AttributeInfo.isValid(ao))
     cv.add_offset = ao.getNumericValue().doubleValue();

   if (dv.getDataType()==DataConstants.DOUBLE)
     cv.doubledata = (double[][][]) ((DataComponent3D) dc.getComponent(0)).getData();
   else
     cv.shortdata = (short[][][]) ((DataComponent3D) dc.getComponent(0)).getData();

   return cv;
 }

 private String getActualName (final String name)
 {
   // "derived" maps to the stored "mean" field. Every other name passes through unchanged.
   if (name.equalsIgnoreCase("derived"))
     return "mean";
   else
     return name;
 }

  @Override
  public DataRecordContainer getData(DataViewRequest dvRequest) throws DataException 
  {
    DataRecordContainer drc=null;
    try {
      // Any failure, including runtime errors from extractData, is wrapped as a DataException.
      drc = extractData(dvRequest.getVariableName(), dvRequest.getRecordSet(), dvRequest.getDimSets());
    } catch (Exception e) {
      throw new DataException(e);
    }
    return drc;
  }
}
