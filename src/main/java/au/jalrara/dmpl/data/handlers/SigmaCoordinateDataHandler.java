package au.jalrara.dmpl.data.handlers;

import au.jalrara.app.util.NumUtils;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataConstants;
import au.jalrara.data.DataException;
import au.jalrara.data.DataUtilities;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.DataComponent;
import au.jalrara.dmpl.containers.DataContainer;
import au.jalrara.dmpl.containers.DataContainerAdaptor;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.containers.Double2D;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.conventions.CFCoordConvention;
import au.jalrara.dmpl.data.conventions.CoordConvention;
import au.jalrara.dmpl.data.conventions.SigmaCFCoordinateConvention;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.geom.ZArray;

import java.util.Vector;

/**
 * This DataHandler supports the CF SPEC for ocean height coordinate variables:
 * 
 * "The sigma coordinate is defined at layer midpoints: η(n,k,j,i) = ocean_sigma(n,k,j,i) * (
 * depth(j,i) + eta(n,j,i) ) + eta(n,j,i) where eta(n,j,i)="sea_surface_height_above_geoid"
 * ocean_sigma(n,k,j,i)="ocean_sigma_coordinate" depth(j,i)="sea_floor_depth_below_geoid.""
 * 
 * The implementation is responsibe for translating sigma values to Z{depth} values for
 * display/plotting.
 */
public class SigmaCoordinateDataHandler extends CFCoordinateDataHandler {
  protected final static double EG = 9.80616;
  protected final static double RGAS = 287.0;
  protected final static double CP = 1004.0;
  protected final static double AIR_RONG = 29.267317686025926;
  protected static final String[] GEOPOTENTIOAL_VARS = { "sfc_geop" };
  protected static final String[] SURFPRESSURE_VARS = { "sfc_pres" };
  protected boolean atmos = true;
  protected Vector<SigmaDataStore> sdataStore;
  protected DataHandler externalGridDA; // data access to when the z geometry is determined by an
                                        // external DataAccessor implementation.
  IndexMap<DimensionInfoList, ZArray[][]> zarrayMap = null;

  /**
   * This CDataHandler implementation supports the CF SPEC for ocean height coordinate
   * variables:
   * 
   * "The sigma coordinate is defined at layer midpoints: η(n,k,j,i) =
   * ocean_sigma(n,k,j,i) * ( depth(j,i) + eta(n,j,i) ) + eta(n,j,i) where
   * eta(n,j,i)="sea_surface_height_above_geoid" ocean_sigma(n,k,j,i)="ocean_sigma_coordinate"
   * depth(j,i)="sea_floor_depth_below_geoid.""
   * 
   * The implementation is responsibe for translating sigma values to Z{depth} values for
   * display/plotting.
   * 
   * @param dataAccessor
   *        The DataAccessor implementation to use to retrieve data from.
   */
  public SigmaCoordinateDataHandler(DataAccessor dataAccessor) {
    super(dataAccessor);
  }

  /**
   * Returns the coordinate conventions handler.
   */
  public CoordConvention createCoordConvention() {
    return new SigmaCFCoordinateConvention();
  }

  /**
   * Returns the convention used by this DataHandler implementation.
   */
  @Override
  public CFCoordConvention getCFCoordConvention() {
    return getSCoordConvention();
  }

  /**
   * Returns the sigma convention used by this DataHandler implementation.
   */
  protected SigmaCFCoordinateConvention getSCoordConvention() {
    // The cast holds only while createCoordConvention returns a SigmaCFCoordinateConvention. An
    // override that returns anything else fails here with a ClassCastException.
    return (SigmaCFCoordinateConvention) getCoordConvention();
  }

  /**
   * Returns true if the argument variable is a time-varying zgrid. Sigma z grids are always
   * treated as time varying, so this returns true.
   */
  public boolean isTimeVaryingZ(String varName) {
    return true;
  }

  /**
   * Returns true if this DataHandler implementation has external z grid geometry
   */
  public boolean hasExternalGrid() {
    if (externalGridDA != null) {
      return true;
    }
    return false;
  }

  /**
   * Returns the zarray for the argument variable at the argument record
   */
  public ZArray[][] getZArray(String variableName, int record) throws DataException {
    // Builds a one-record set, so the cached grid for exactly that record is returned.
    return this.createZGrid(getVariable(variableName), new RangeSet(record));
  }

  /**
   * Returns the vertical extent for variable var.
   */
  public VerticalExtent createVerticalExtent(String var) { // TODO TEST!
    if (!valid(var)) {
      return null;
    }
    DataVariable dv = getVariable(var);
    DataVariable zdv = getCFCoordConvention().getZCoordinate(dv);
    if (zdv == null) {
      return null;
    }
    VerticalExtent vext = null;
    getSCoordConvention().hasDependentAbsoluteZ(zdv);
    // otherwise we check for data
    try {
      // The range starts at {0, 0}, so the extent always includes zero.
      double[] minMax = { 0, 0 };
      ZArray[][] za = getZArray(var, 0);
      boolean storedAsDepth = false;
      if (za == null) {
        return null;
      }
      for (int i = 0; i < za.length; i++) {
        // The depth flag is taken from the first column only and is assumed to hold for every
        // column.
        storedAsDepth = za[0][0].isStoredAsDepths();
        for (int j = 0; j < za[i].length; j++) {
          double[] mm = NumUtils.minMax1D(za[i][j].getCoords());
          if (minMax[0] > mm[0]) {
            minMax[0] = mm[0];
          }
          if (minMax[1] < mm[1]) {
            minMax[1] = mm[1];
          }
        }
      }
      // Heights that are mostly negative are turned into a positive depth extent. With a minimum
      // of -50 and a maximum of 2, the extent becomes (2, 50) stored as depth.
      if (!storedAsDepth && minMax[0] < 0 && Math.abs(minMax[0]) > Math.abs(minMax[1])) {
        vext = new VerticalExtent(minMax[1], minMax[0] * -1.0, true);
      }
      else {
        vext = new VerticalExtent(minMax[0], minMax[1], storedAsDepth);
      }
    }
    catch (DataException da) {
      // A failed grid read is logged, and null is returned as the extent.
      error(da, 0);
    }
    return vext;
  }

  /**
   * Calculates and returns the ZArray grid for the argument data variable at the first record
   * of the argument record set. Grids are cached by the variable's dimensions and record.
   */
  protected ZArray[][] createZGrid(DataVariable dv, IndexSet recordSet) throws DataException {
    IndexSet[] zdimSets = null;
    ZArray[][] zg = null;
    DataVariable zdv = getSCoordConvention().getZCoordinate(dv);
    if (zdv == null) {
      return null;
    }
    // check if it has been previously retrieved.
    DimensionInfoList dlist = dv.getDimensions().getSubsetExclude(null);
    dlist.add(new DimensionInfo("record", recordSet.minimum()));
    if (zarrayMap == null) {
      zarrayMap = new IndexMap<DimensionInfoList, ZArray[][]>();
    }
    else if (zarrayMap.containsKey(dlist)) {
      return zarrayMap.get(dlist);
    }
    // Only reached on a cache miss, so each (dimensions, record) grid is extracted at most once
    // per handler.
    zg = getSCoordConvention().extractZArray(this, recordSet.minimum(), zdv);
    zarrayMap.add(dlist, zg);
    return zg;
  }

  /**
   * Returns true if this CDataHandler implementation can service the argument
   * NetCDFVariableAccessor (data file or data stream).
   * 
   * @param dataAccessor
   *        The datastream of file to interrogate.
   */
  public static boolean isValidType(DataAccessor dataAccessor) {
    boolean isValid = CFCoordinateDataHandler.isValidType(dataAccessor);
    if (!isValid) {
      return isValid;
    }
    // Check if dataAccessor has any 'sigma_coordinate' variables. If it has, and it is of
    // acceptable CF nature, then we accept it and return true.
    try {
      dataAccessor.init();
      // Passing the general CF check is not enough. The file is accepted only if at least one
      // variable is a sigma coordinate.
      isValid = false;
      String[] varNames = dataAccessor.getVariableNames();
      for (int i = 0; varNames != null && i < varNames.length; i++) {
        if (isSigmaDataVariable(dataAccessor, varNames[i]) != null) {
          return true;
        }
      }
    }
    catch (Exception e) {
    }
    return isValid;
  }

  /**
   * Returns the named variable of the argument DataAccessor if it is a sigma coordinate
   * variable.
   * 
   * @return The variable if it is a sigma coordinate variable. Null otherwise.
   */
  protected static DataVariable isSigmaDataVariable(DataAccessor dataAccessor, String varName)
      throws DataException {
    return isSigmaDataVariable(dataAccessor, dataAccessor.getVariableByName(varName));
  }

  /**
   * Returns the argument DataVariable if one of its attributes marks it as a sigma coordinate
   * (a "type" or "units" of "sigma", or a "standard_name" of "ocean_sigma_coordinate").
   * 
   * @return The dv object if it is. Null otherwise.
   */
  protected static DataVariable isSigmaDataVariable(DataAccessor dataAccessor, DataVariable dv)
      throws DataException {
    AttributeInfoList alist = dv.getAttributes();
    // Attributes are checked in order, and the first matching attribute decides.
    for (int i = 0; i < alist.size(); i++) {
      AttributeInfo info = alist.attributeAt(i);
      if ("type".equals(info.getName()) && "sigma".equals(info.getStringValue())) {
        return dv;
      }
      if ("units".equals(info.getName()) && "sigma".equals(info.getStringValue())) {
        return dv;
      }
      if ("standard_name".equals(info.getName())
          && "ocean_sigma_coordinate".equals(info.getStringValue())) {
        return dv;
      }
    }
    return null;
  }

  /**
   * Returns the sigma data for the argument variable and record.
   */
  public Object getSigmaData(String var, int record) throws DataException {
    SigmaDataStore sds = findSigmaDataAt(var, record);
    if (sds == null) {
      boolean external = false;
      DataVariable dv = getVariable(var);
      if (dv == null && externalGridDA != null) {
        dv = externalGridDA.getVariable(var);
        external = (dv != null);
      }
      try {
        if (dv == null) {
          throw new DataException(
              "No valid variable implementation was received for variable: " + var + " at record: " + record);
        }
        // Variables with no dimensions are treated as constants. They are stored under record -1
        // so that one value serves every record.
        DimensionInfoList dims = dv.getAbsoluteDimensions();
        if (dims == null || dims.isEmpty()) {
          Double d = (Double) extractConstant(var, DataConstants.DOUBLE);
          addSigmaData(var, -1, d);
          return d;
        }
        // When the unlimited dimension is present, only the given record is read, so the stored
        // array has one rank fewer than the variable. For example, three dimensions give a
        // Double2D.
        if (dv.getUnlimitedDimension() != null && dims.contains(dv.getUnlimitedDimension())) {
          DataContainer x;
          if (external) {
            x = externalGridDA
                .getData(new DataViewRequest(var, new RangeSet(record),
                    DimensionInfo.getIndexSets(dv.getDimensions()),
                    DataViewRequest.HORIZONTAL_VIEW, externalGridDA))
                .getDataContainer(0);
          }
          else {
            x = extractData(var, new RangeSet(record), DimensionInfo.getIndexSets(dv.getDimensions()))
                .getDataContainer(0);
          }
          if (dims.size() == 2) {
            sds = addSigmaData(var, record, x.getDouble1D(0));
          }
          else if (dims.size() == 3) {
            sds = addSigmaData(var, record, x.getDouble2D(0));
          }
          else if (dims.size() == 4) {
            sds = addSigmaData(var, record, x.getDouble3D(0));
          }
        }
        else {
          IndexSet[] dimSets = DimensionInfo.getIndexSets(dims);
          DataContainer x;
          if (external) {
            x = externalGridDA
                .getData(new DataViewRequest(var, null, dimSets,
                    DataViewRequest.HORIZONTAL_VIEW, externalGridDA))
                .getDataContainer(0);
          }
          else {
            x = extractData(var, null, dimSets).getDataContainer(0);
          }
          if (dims.size() == 1) {
            sds = addSigmaData(var, -1, x.getDouble1D(0));
          }
          else if (dims.size() == 2) {
            sds = addSigmaData(var, -1, x.getDouble2D(0));
          }
          else if (dims.size() == 3) {
            sds = addSigmaData(var, -1, x.getDouble3D(0));
          }
        }
        // A rank not handled above leaves sds null and ends in this exception.
        if (sds == null) {
          throw new DataException(
              "No valid data was received for variable: " + var + " at record: " + record);
        }
        return sds.getData();
      }
      catch (DataException de) {
        // The error is reported here and still rethrown to the caller.
        error(de);
        throw de;
      }
    }
    return sds.getData();
  }

  /**
   * Finds the SigmaDataStore for the argument variable, record. A store without a record
   * (record -1) matches any record. If none is available, then a null value is returned.
   */
  protected SigmaDataStore findSigmaDataAt(String var, int record) {
    if (sdataStore == null) {
      return null;
    }
    SigmaDataStore sds;
    for (int i = 0; i < sdataStore.size(); i++) {
      sds = sdataStore.elementAt(i);
      // A store with record -1 matches any record. Stores are searched in insertion order, so the
      // first match wins.
      if (sds.getRecord() == -1 && sds.getVariable().equals(var)) {
        return sds;
      }
      if (sds.getVariable().equals(var) && sds.getRecord() == record) {
        return sds;
      }
    }
    return null;
  }

  /**
   * Adds the argument Object to the list (adds a new SigmaDataStore object).
   * 
   * @return The SigmaDataStore object added to the list.
   */
  protected SigmaDataStore addSigmaData(String var, int rec, Object data) {
    // Stores are only appended and never replaced. A duplicate variable and record pair is
    // shadowed by the earlier entry.
    SigmaDataStore sds = new SigmaDataStore(var, rec, data);
    if (sdataStore == null) {
      sdataStore = new Vector<SigmaDataStore>();
    }
    sdataStore.add(sds);
    return sds;
  }

  /**
   * A simple container (java bean) that stores sigma variable data objects in memory.
   */
  protected class SigmaDataStore {
    String variable;
    int record;
    Object data;

    /**
     * A record of -1 marks data that does not vary by record.
     */
    protected SigmaDataStore(String var, int record, Object data) {
      this.variable = var;
      this.record = record;
      this.data = data;
    }

    public Object getData() {
      return data;
    }

    public int getRecord() {
      return record;
    }

    public String getVariable() {
      return variable;
    }
  }

  /**
   * Returns the data for the argument request, interpolated to the requested height where the
   * request asks for one.
   */
  @Override
  public DataRecordContainer getData(DataViewRequest dvRequest) throws DataException {
    DataRecordContainer drc = null;
    int nRecords = 0;
    try {
      // Sections are handled before the dimension count check. Requests with fewer than three
      // dimensions, no actual height, an iso view or no z grid are all passed to the superclass
      // unchanged.
      if (dvRequest.isViewType(DataViewRequest.SECTION_VIEW)) {
        return extractSection(dvRequest);
      }
      IndexSet[] oldset = dvRequest.getDimSets();
      if (oldset.length < 3 && !dvRequest.isViewType(DataViewRequest.TIMESERIES_VIEW)) {
        return super.getData(dvRequest); // call super to return 2 dimensional data.
      }
      if (!dvRequest.hasActualHeight()) {
        return super.getData(dvRequest); // call super to return 2 dimensional data.
      }
      if (dvRequest.isViewType(DataViewRequest.ISO_VIEW)) {
         //TODO - finish this method. currently just calls super
        return super.getData(dvRequest); // call super to return 2 dimensional data.
      }
      DataVariable dv = getVariable(dvRequest.getVariableName());
      // The z grid comes from the first record of the set and is reused for every record in the
      // loop below.
      ZArray[][] za = createZGrid(dv, dvRequest.getRecordSet());
      if (za == null) {
        return super.getData(dvRequest); // call super to return 2 dimensional data.
      }
      int ncells = (oldset[oldset.length - 2].length() * oldset[oldset.length - 1].length());
      int[] dimLengths = null; // lets create the output containers
      if (oldset != null && oldset.length > 0) {
        // The first (record) dimension is dropped, so the output containers hold only the
        // remaining dimensions.
        dimLengths = new int[oldset.length - 1]; // set max number of dimensions
        for (int i = 1; i < oldset.length; i++) {
          dimLengths[i - 1] = oldset[i].length();
        }
      }
      double[] records = null;
      if (dvRequest.getRecordSet() != null) {
        nRecords = dvRequest.getRecordSet().length();
        records = getTimes(dv, dvRequest.getRecordSet());
      }
      else {
        nRecords = 1;
      }
      DataContainer[] dcs = new DataContainer[nRecords];
      for (int r = 0; r < nRecords; r++) {
        dcs[r] = DataContainerAdaptor.create(dimLengths, DataConstants.DOUBLE, 1);
      }
      DataComponent dcc = null;
      // The read origin is ordered as {record, k, j, i}. count keeps one element per dimension
      // unless a read widens k or j.
      int[] start = new int[] { dvRequest.getRecordSet().minimum(), 0, 0, 0 };
      int[] count = new int[] { 1, 1, 1, 1 };
      double setDepth = dvRequest.getActualHeight();
      VerticalExtent vextent = this.getVerticalExtent(dv.getName());
      double sd = setDepth;
      // For depth-stored extents the request is negated before the comparison, and a clamped value
      // is negated back to a positive depth.
      if (vextent.isStoredAsDepth()) { // TODO lets add a column = 'meters below...'
        // we'll convert from positive depth to negative depth
        sd *= -1;
        if (vextent.getMinZ() > sd) {
          setDepth = vextent.getMinZ() * -1;
        }
        if (vextent.getMaxZ() < sd) {
          setDepth = vextent.getMaxZ() * -1;
        }
      }
      else {
        // For height-stored extents the requested height is clamped into [minZ, maxZ]. With an
        // extent of -200 to 0, a request of -250 becomes -200.
        if (vextent.getMinZ() > sd) {
          setDepth = vextent.getMinZ();
        }
        if (vextent.getMaxZ() < sd) {
          setDepth = vextent.getMaxZ();
        }
      }
      // The record set is an iterator, so it is rewound before being walked. Each record's grid
      // starts as NaN, and cells the interpolation never writes stay NaN.
      dvRequest.getRecordSet().reset();
      for (int ri = 0; ri < nRecords; ri++) {
        if (dvRequest.getRecordSet().hasNext()) {
          dcc = dcs[ri].getComponent(0);
          double[][] data = ((Double2D) dcc).data;
          NumUtils.setTo(data, Double.NaN);
          start[0] = dvRequest.getRecordSet().next();
          data = extractLinearInterpolData(data, setDepth, start, count, oldset, za, dv);
          ((Double2D) dcc).setData(data);
        }
      }
      drc = new DataRecordContainer(records, dcs, null);
    }
    catch (Exception e) {
      // Any failure, including runtime exceptions, is rethrown wrapped in a DataException.
      throw new DataException(e); // TODO handle exeception
    }
    return drc;
  }

  /**
   * Returns the data values of the layer containing the set depth, for all grid values.
   * 
   * @return data with values at layer depth, for all grid values.
   */
  protected double[][] extractLayerData(double data[][], double setDepth, int[] start, int[] count,
      IndexSet[] oldset, ZArray[][] za, DataVariable dv) {
    int n = 0, nj = 0, nk = 0;
    int i = 0;
    // Walks the i set without rewinding it, so the caller must pass it at its start. The j set is
    // rewound for every i.
    while (oldset[oldset.length - 1].hasNext()) {
      try {
        oldset[oldset.length - 2].reset(); // step through second last (j) dimension
        i = oldset[oldset.length - 1].next();
        if (oldset[oldset.length - 2].isMonotonicallyIncreasing()) {
          int j = oldset[oldset.length - 2].next();
          // Depth-stored columns compare against the negated set depth. A negative layer index
          // means the depth lies outside this column.
          int k1, k0 = za[j][i].ZtoK(za[j][i].isStoredAsDepths() ? setDepth * -1 : setDepth);
          nk = za[j][i].numberLayers();
          if (k0 >= 0) {
            nj += 1;
          }
          while (oldset[oldset.length - 2].hasNext()) {
            j = oldset[oldset.length - 2].next();
            k1 = za[j][i].ZtoK(za[j][i].isStoredAsDepths() ? setDepth * -1 : setDepth);
            if (j == 13 && i == 24)
              debug(" " + (k1));
            // A column leaving the valid range flushes the pending run of nj cells that share
            // layer k0 as one read.
            if (k1 < 0) { // we're out of range
              if (nj > 0) {
                start[1] = k0;
                start[2] = j - nj;
                start[3] = i;
                count[2] = nj;
                double tdata[] = getNetCDFVariableAccessor().readData(dv, start, count);
                for (int jj = 0; jj < nj; jj++) {
                  data[jj + start[2]][i] = tdata[jj];
                }
                nj = 0;
              }
            }
            else if (k0 == k1) { // belongs at the same level
              nj += 1;
            }
            else {
              if (k0 >= 0) { // we've reach a new layer range
                start[1] = k0;
                start[2] = j - nj;
                start[3] = i;
                count[2] = nj;
                double tdata[] = getNetCDFVariableAccessor().readData(dv, start, count);
                for (int jj = 0; jj < nj; jj++) {
                  data[jj + start[2]][i] = tdata[jj];
                }
              }
              // start the new level
              k0 = k1; // we're at a new level, populate from here
              nj = 0;
            }
          }
          if (nj > 0) { // end of legibility for this layer..
            start[1] = k0;
            start[2] = j - nj + 1;
            start[3] = i;
            count[2] = nj;
            double tdata[] = getNetCDFVariableAccessor().readData(dv, start, count);
            for (int jj = 0; jj < nj; jj++) {
              data[jj + start[2]][i] = tdata[jj];
            }
            nj = 0;
          }
        }
        else { // not monotonic
          while (oldset[oldset.length - 2].hasNext()) {
            int j = oldset[oldset.length - 2].next();
            int k0 = za[j][i].ZtoK(za[j][i].isStoredAsDepths() ? setDepth * -1 : setDepth);
            if (k0 < 0) { // we're out of range
              data[j][i] = Double.NaN;
            }
            else {
              start[2] = j;
              start[3] = i;
              count[2] = 1;
              double tdata[] = getNetCDFVariableAccessor().readData(dv, start, count);
              data[j][i] = tdata[0];
            }
          }
        }
      }
      catch (Exception e) {
        error(e, true);
      }
    }
    return data;
  }

  /**
   * Returns the data values at the layer depth, calculated using linear interpolation.
   * 
   * TODO - method to big. Needs to be split up.
   * 
   * @return data
   */
  protected double[][] extractLinearInterpolData(double data[][], double setDepth, int[] start,
      int[] count, IndexSet[] oldset, ZArray[][] za, DataVariable dv) {
    double tdata[] = null;
    int n = 0, nj = 0, nk = 0;
    // previousLayer is 1 when the coordinates of za[0][0] fall as k rises and -1 when they rise.
    // It decides on which side of k0 the neighbouring layers are read. It needs at least two
    // layers in the first column.
    int previousLayer = 1; // assume layers go from low to high
    if (za[0][0].isStoredAsDepths()) {
      if (za[0][0].getCoords()[0] > za[0][0].getCoords()[1]) {
        previousLayer = 1;
      }
      else {
        previousLayer = -1;
      }
    }
    else {
      if (za[0][0].getCoords()[0] > za[0][0].getCoords()[1]) {
        previousLayer = 1;
      }
      else {
        previousLayer = -1;
      }
    }
    // j keeps the last source index after the loop, so the trailing run below can locate its start
    // from it.
    int j = -1;
    oldset[oldset.length - 1].reset(); // step through last (i) dimension
    oldset[oldset.length - 2].reset(); // step through second last (j) dimension
    // start extracting.
    int counti = 0, countj = 0;
    int i = 0;
    while (oldset[oldset.length - 1].hasNext()) {
      try {
        oldset[oldset.length - 2].reset(); // step through second last (j) dimension
        i = oldset[oldset.length - 1].next();
        int k1, k0 = -1;
        if (oldset[oldset.length - 2].isMonotonicallyIncreasing()) {
          double actualDepth = Double.NaN;
          countj = 0;
          while (oldset[oldset.length - 2].hasNext()) {
            j = oldset[oldset.length - 2].next();
            nk = za[j][i].numberLayers();
            actualDepth = (za[j][i].isStoredAsDepths() ? setDepth * -1 : setDepth);
            k1 = za[j][i].ZtoK(actualDepth);
            if (k1 < 0) { // we're out of range
              if (nj > 0 && k0 > -1) {
                int c = 1;
                // The read block is centred on k0 and holds up to one layer on each side, so c is
                // 1 to 3. With k0 = 3, nk = 10 and previousLayer = 1, the read starts at layer 2
                // with c = 3. At k0 = 0 or k0 = nk - 1 one neighbour is missing and c drops to 2.
                start[1] = k0;
                if (previousLayer > 0) {
                  if (k0 > 0) {
                    start[1] = k0 - previousLayer;
                    c++;
                  }
                  if (k0 < nk - 1) {
                    c++;
                  }
                }
                else {
                  if (k0 < nk - 1) {
                    c++;
                  }
                  if (k0 > 0) {
                    start[1] = k0 + previousLayer;
                    c++;
                  }
                }
                try {
                  start[2] = j - nj;
                  start[3] = i;
                  count[1] = c;
                  count[2] = nj;
                  tdata = getNetCDFVariableAccessor().readData(dv, start, count);
                }
                catch (Exception e) {
                  error(e);
                }
                if (c < 2) {
                  for (int jj = 0; jj < nj; jj++) {
                    data[jj + countj - nj][counti] = tdata[jj];
                  }
                }
                else if (c > 2) {
                  for (int jj = 0; jj < nj; jj++) {
                    // In the lateral read, tdata is ordered layer by layer: for the run offset jj,
                    // tdata[jj], tdata[jj + nj] and tdata[jj + 2 * nj] are the first, second and
                    // third layers read. With start[1] = 2 and c = 3, those are layers 2, 3 and 4
                    // of the same cell.
                    data[jj + countj - nj][counti] = weightedMean(tdata[jj], tdata[jj + nj],
                        tdata[jj + 2 * nj], k0, za[jj + start[2]][i].getCoords(), actualDepth);
                  }
                }
                else if (start[1] != k0) {
                  for (int jj = 0; jj < nj; jj++) {
                    data[jj + countj - nj][counti] = weightedMean(Double.NaN, tdata[jj], tdata[jj + nj], k0,
                        za[jj + start[2]][i].getCoords(), actualDepth);
                  }
                }
                else {
                  for (int jj = 0; jj < nj; jj++) {
                    data[jj + countj - nj][counti] = weightedMean(tdata[jj], tdata[jj + nj], Double.NaN, k0,
                        za[jj + start[2]][i].getCoords(), actualDepth);
                  }
                }
                nj = 0;
              }
              // Outside the column's range the value of the nearer end layer is taken instead of
              // interpolating. Where previousLayer is negative and the depth lies before the first
              // coordinate, the cell is set to NaN and skipped.
              int kk; // we find the closest layer and take the data at the closes layer to the
              // actual depth
              if (previousLayer > 0) {
                if (actualDepth < za[j][i].getCoords()[za[j][i].numberLayers() - 1]) {
                  kk = (za[j][i].numberLayers() - 1);
                }
                else if (actualDepth > za[j][i].getCoords()[0]) {
                  kk = (0);
                }
                else {
                  throw new IllegalStateException("Should have found index for value: " + actualDepth + " at "
                      + i + "/" + j);
                }
              }
              else {
                if (actualDepth > za[j][i].getCoords()[za[j][i].numberLayers() - 1]) {
                  kk = (za[j][i].numberLayers() - 1);
                }
                else if (actualDepth < za[j][i].getCoords()[0]) {
                  data[countj][counti] = Double.NaN;
                  countj++;
                  continue;
                }
                else {
                  throw new IllegalStateException("Should have found index for value: " + actualDepth + " at "
                      + i + "/" + j);
                }
              }
              try {
                start[1] = kk;
                start[2] = j;
                start[3] = i;
                count[2] = 1;
                count[1] = 1;
                tdata = getNetCDFVariableAccessor().readData(dv, start, count);
                data[countj][counti] = tdata[0];
              }
              catch (Exception e) {
                error(e);
              }
            }
            else if (k0 == k1) { // belongs at the same level
              nj += 1;
            }
            else {
              if (k0 >= 0) { // we've reach a new layer range
                int c = 1;
                start[1] = k0;
                if (previousLayer > 0) {
                  if (k0 > 0) {
                    start[1] = k0 - previousLayer;
                    c++;
                  }
                  if (k0 < nk - 1) {
                    c++;
                  }
                }
                else {
                  if (k0 < nk - 1) {
                    c++;
                  }
                  if (k0 > 0) {
                    start[1] = k0 + previousLayer;
                    c++;
                  }
                }
                // A run of nj consecutive j values shares layer k0, so it is read as one hyperslab
                // of nj cells ending just before the current j. The start is clamped at 0 so it
                // never goes negative.
                start[2] = Math.max(j - nj, 0);
                start[3] = i;
                count[1] = c;
                count[2] = nj;
                tdata = getNetCDFVariableAccessor().readData(dv, start, count);
                if (c < 2) {
                  for (int jj = 0; jj < nj; jj++) {
                    data[jj + countj - nj][counti] = tdata[jj];
                  }
                }
                else if (c > 2) {
                  for (int jj = 0; jj < nj; jj++) {
                    data[jj + countj - nj][counti] = weightedMean(tdata[jj], tdata[jj + nj],
                        tdata[jj + 2 * nj], k0, za[jj + start[2]][i].getCoords(), actualDepth);
                  }
                }
                else if (start[1] != k0) {
                  for (int jj = 0; jj < nj; jj++) {
                    data[jj + countj - nj][counti] = weightedMean(Double.NaN, tdata[jj], tdata[jj + nj], k0,
                        za[jj + start[2]][i].getCoords(), actualDepth);
                  }
                }
                else {
                  for (int jj = 0; jj < nj; jj++) {
                    data[jj + countj - nj][counti] = weightedMean(tdata[jj], tdata[jj + nj], Double.NaN, k0,
                        za[jj + start[2]][i].getCoords(), actualDepth);
                  }
                }
              }
              // start the new level
              k0 = k1; // we're at a new level, populate from here
              // The current j opens the new run, so the count restarts at 1 rather than 0.
              nj = 1;
            }
            // countj and counti index the output grid and count positions within the requested
            // sets, while j and i are source indices into za and the file.
            countj++; // at the end of a j dimension, so increment.
          }
          if (nj > 0) { // end of legibility for this layer..
            int c = 1;
            start[1] = k0;
            if (previousLayer > 0) {
              if (k0 > 0) {
                start[1] = k0 - previousLayer;
                c++;
              }
              if (k0 < nk - 1) {
                c++;
              }
            }
            else {
              if (k0 < nk - 1) {
                c++;
              }
              if (k0 > 0) {
                start[1] = k0 + previousLayer;
                c++;
              }
            }
            try {
              start[2] = Math.max(j - nj + 1, 0);
              start[3] = i;
              count[1] = c;
              count[2] = nj;
              tdata = getNetCDFVariableAccessor().readData(dv, start, count);
            }
            catch (Exception e) {
              error(e);
            }
            if (c < 2) {
              for (int jj = 0; jj < nj; jj++) {
                data[jj + countj - nj][counti] = tdata[jj];
              }
            }
            else if (c > 2) {
              for (int jj = 0; jj < nj; jj++) {
                data[jj + countj - nj][counti] = weightedMean(tdata[jj], tdata[jj + nj],
                    tdata[jj + 2 * nj], k0, za[jj + start[2]][i].getCoords(), actualDepth);
              }
            }
            else if (start[1] != k0) {
              for (int jj = 0; jj < nj; jj++) {
                data[jj + countj - nj][counti] = weightedMean(Double.NaN, tdata[jj], tdata[jj + nj], k0,
                    za[jj + start[2]][i].getCoords(), actualDepth);
              }
            }
            else {
              for (int jj = 0; jj < nj; jj++) {
                data[jj + countj - nj][counti] = weightedMean(tdata[jj], tdata[jj + nj], Double.NaN, k0,
                    za[jj + start[2]][i].getCoords(), actualDepth);
              }
            }
            nj = 0;
          }
        }
        else { // not monotonic
          // Non-monotonic j sets are read one cell at a time, without batching runs.
          oldset[oldset.length - 2].reset(); // step through second last (j) dimension
          countj = 0;
          while (oldset[oldset.length - 2].hasNext()) {
            j = oldset[oldset.length - 2].next();
            double actualDepth = (za[j][i].isStoredAsDepths() ? setDepth * -1 : setDepth);
            k0 = za[j][i].ZtoK(actualDepth);
            if (k0 < 0) { // we're out of range
              int kk; // we find the closest layer and take the data at the closes layer to the
              // actual depth
              if (previousLayer > 0) {
                if (actualDepth < za[j][i].getCoords()[za[j][i].numberLayers() - 1]) {
                  kk = (za[j][i].numberLayers() - 1);
                }
                else if (actualDepth > za[j][i].getCoords()[0]) {
                  kk = (0);
                }
                else {
                  throw new IllegalStateException("Should have found index for value: " + actualDepth + " at "
                      + i + "/" + j);
                }
              }
              else {
                if (actualDepth > za[j][i].getCoords()[za[j][i].numberLayers() - 1]) {
                  kk = (za[j][i].numberLayers() - 1);
                }
                else if (actualDepth < za[j][i].getCoords()[0]) {
                  kk = (0);
                }
                else {
                  throw new IllegalStateException("Should have found index for value: " + actualDepth + " at "
                      + i + "/" + j);
                }
              }
              start[1] = kk;
              start[2] = j;
              start[3] = i;
              count[1] = 1;
              count[2] = 1;
              tdata = getNetCDFVariableAccessor().readData(dv, start, count);
              data[countj][counti] = tdata[0];
            }
            else {
              int c = 1;
              nk = za[j][i].numberLayers();
              start[1] = k0;
              if (previousLayer > 0) {
                if (k0 > 0) { // there is a layer before this
                  start[1] = k0 - previousLayer;
                  c++;
                }
                if (k0 < nk - 1) {
                  c++;
                }
              }
              else {
                if (k0 < nk - 1) {
                  c++;
                }
                if (k0 > 0) {
                  start[1] = k0 + previousLayer;
                  c++;
                }
              }
              start[2] = j;
              start[3] = i;
              count[1] = c;
              count[2] = 1;
              tdata = getNetCDFVariableAccessor().readData(dv, start, count);
              // One cell is read, so tdata holds its c layers in order.
              if (c < 2) {
                data[countj][counti] = tdata[0];
              }
              else if (c > 2) {
                data[countj][counti] = weightedMean(tdata[0], tdata[1], tdata[2], k0, za[j][i].getCoords(), actualDepth);
              }
              else {
                if (start[1] != k0) {
                  data[countj][counti] = weightedMean(Double.NaN, tdata[0], tdata[1], k0, za[j][i].getCoords(),
                      actualDepth);
                }
                else {
                  data[countj][counti] = weightedMean(tdata[0], tdata[1], Double.NaN, k0, za[j][i].getCoords(),
                      actualDepth);
                }
              }
            }
            countj++;
          }
        }
      }
      catch (Exception e) {
        error(e, true);
      }
      counti++;
    }
    return data;
  }

  /** Convenience method to retrieve a weighted mean between two values.
   * 
   * @return weighted mean.
   */
  protected double weightedMean(double d1, double d2, double[] depths, double depth) {
    // A null weights result gives NaN.
    double[] weights = DataUtilities.getDiffsIndex(depths, depth, false);
    if (weights == null) {
      return Double.NaN;
    }
    // Each value is weighted by the magnitude of the opposite entry. With weights {1, 3} the
    // result is 0.25 * d2 + 0.75 * d1.
    double tot = Math.abs(weights[0]) + Math.abs(weights[1]);
    double res1 = Math.abs(weights[0]) / tot * d2;
    double res2 = Math.abs(weights[1]) / tot * d1;
    return res1 + res2;
  }

  /**
   * Returns a depth weighted mean of the values of the layers around the argument depth.
   */
  protected double weightedMean(double d1, double d2, double d3, int layer, double[] depths, double depth) {
    double[] weights = DataUtilities.getDiffsIndex(depths, depth, false);
    if (weights == null) {
      return Double.NaN;
    }
    // If the larger weight points at a missing neighbour, the other neighbour is returned
    // unblended.
    if (Math.abs(weights[0]) > Math.abs(weights[1]) && Double.isNaN(d1)) {
      return d3;
    }
    if (Math.abs(weights[1]) > Math.abs(weights[0]) && Double.isNaN(d3)) {
      return d1;
    }
    double res1, res2;
    double tot = Math.abs(weights[0]) + Math.abs(weights[1]);
    // The larger first weight blends d2 with d1. Otherwise d3 is blended with d2, each weighted as
    // in the two-value form.
    if (Math.abs(weights[0]) > Math.abs(weights[1])) {
      res1 = Math.abs(weights[0]) / tot * d2;
      res2 = Math.abs(weights[1]) / tot * d1;
    }
    else {
      res1 = Math.abs(weights[0]) / tot * d3;
      res2 = Math.abs(weights[1]) / tot * d2;
    }
    return res1 + res2;
  }

  /**
   * Extracts a section of data for a sigma data variable. The current code makes an
   * assumption about the z dimension, uses its values at 0 for topological mapping. Not a
   * good idea. This should change to collect the z array for every wet cell.
   */
  public DataRecordContainer extractSection(DataViewRequest dvRequest)
      throws DataException {
    DataRecordContainer drc = null;
    int nRecords = 0;
    double tdata[] = null;
    int n = 0, nj = 0, nk = 0;
    int previousLayer = 1; // assume layers go from low to high
    IndexSet[] oldset = dvRequest.getDimSets();
    DataVariable dv = getVariable(dvRequest.getVariableName());
    ZArray[][] za = createZGrid(dv, dvRequest.getRecordSet());
    if (za == null) {
      return super.getData(dvRequest);
    }
    // The same previousLayer rule as in the interpolation is applied to the first column.
    if (za[0][0].isStoredAsDepths()) {
      if (za[0][0].getCoords()[0] > za[0][0].getCoords()[1]) {
        previousLayer = 1;
      }
      else {
        previousLayer = -1;
      }
    }
    else {
      if (za[0][0].getCoords()[0] > za[0][0].getCoords()[1]) {
        previousLayer = 1;
      }
      else {
        previousLayer = -1;
      }
    }
    double[] records = null;
    if (dvRequest.getRecordSet() != null) {
      nRecords = dvRequest.getRecordSet().length();
      records = getTimes(dv, dvRequest.getRecordSet());
    }
    else {
      nRecords = 1;
    }
    // Every section column is read with the layer count of the first column.
    nk = za[0][0].numberLayers(); // TODO layer definition needs to be fixed for topological array.
    int[] dimLengths = null; // lets create the output containers
    if (oldset != null && oldset.length > 0) {
      dimLengths = new int[oldset.length - 1]; // set max number of dimensions
      for (int i = 1; i < oldset.length; i++) {
        dimLengths[i - 1] = oldset[i].length();
      }
    }
    // The last output dimension holds the nk layers, so each output row is one full column.
    dimLengths[dimLengths.length - 1] = nk; // replace the z var length
    DataContainer[] dcs = new DataContainer[1];
    dcs[0] = DataContainerAdaptor.create(dimLengths, DataConstants.DOUBLE, 1);
    DataComponent dcc = null;
    // Only the first record of the set is read, and a single container is returned.
    int[] start = new int[] { dvRequest.getRecordSet().minimum(), 0, 0, 0 };
    int[] count = new int[] { 1, nk, 1, 1 };
    int j = -1;
    oldset[oldset.length - 1].reset(); // step through last (i) dimension
    oldset[oldset.length - 2].reset(); // step through second last (j) dimension
    // start extracting.
    int counti = 0;
    dcc = dcs[0].getComponent(0);
    double[][] data = ((Double2D) dcc).data;
    NumUtils.setTo(data, Double.NaN);
    int i = 0;
    // step through the last (i) and second last (j) dimensions together
    while (oldset[oldset.length - 1].hasNext() && oldset[oldset.length - 2].hasNext()) {
      i = oldset[oldset.length - 1].next();
      j = oldset[oldset.length - 2].next();
      try {
        start[3] = i;
        start[2] = j;
        data[counti] = getNetCDFVariableAccessor().readData(dv, start, count);
      }
      catch (Exception e) {
        // A failed column read is logged, and its row keeps the NaN fill.
        error(e, 1536);
      }
      counti++;
    }
    ((Double2D) dcc).setData(data);
    drc = new DataRecordContainer(records, dcs, null);
    return drc;
  }
}
