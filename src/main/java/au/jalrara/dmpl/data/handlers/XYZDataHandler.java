/*
 * Serves data held by an XYZDataAccessor as a single record of one geometry with per-variable
 * values. The constructor accepts only that accessor type and creates an inner coordinate handler;
 * init must then run before lookups, because it initialises the accessor, builds the variable
 * list, caches the geometry in geom and passes the list back to the accessor. Variable queries use
 * the cached list, while geometry, projection and Z queries go to the accessor each time, ignoring
 * the variable and record arguments. The inner coordinate handler forwards most calls to this
 * handler, so both report the same variables, data and projection.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.IndexSet;
import au.jalrara.dmpl.containers.DataContainer;
import au.jalrara.dmpl.containers.DataContainerAdaptor;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.containers.Double1D;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.XYZDataAccessor;
import au.jalrara.dmpl.data.conventions.CoordConvention;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolygon3D;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;

/**
 * A data type 'front-end' for XYZ data. The accessor for the file gets the data and this class
 * analyses the variables and creates a list of selectable variables.
 */
public class XYZDataHandler extends DataHandlerAdaptor implements SparseDataHandler {

  DimensionInfoList dims;

  /**
   * Null until init runs, so the lookups that use it need init first.
   */
  DataVariableList datavariables;

  /**
   * Geometry cached by init; the point, track, extent and height methods read it, not the
   * accessor.
   */
  GeoPolygon3D geom;

  /**
   * Created in the constructor and returned as is by getCoordinateDataHandler.
   */
  XYZCoordinateDataHandler coordinateDataHandler;

  /**
   * super runs first, so the type check fires only after the adaptor has taken the accessor; any
   * other type raises IllegalArgumentException.
   */
  public XYZDataHandler(DataAccessor dataAccessor) {
    super(dataAccessor);
    if (!(dataAccessor instanceof XYZDataAccessor)) {
      throw new IllegalArgumentException("DataAccessor must be of type 'XYZDataAccessor'");
    }
    coordinateDataHandler = new XYZCoordinateDataHandler();
  }

  public DimensionInfo getDimension(String dimName) throws DataException {
    return dims.getDimension(dimName);
  }

  public DimensionInfoList getDimensions() throws DataException {
    return dims;
  }

  public AttributeInfoList getGlobalAttributes() throws DataException {
    return null;
  }

  /**
   * Variable, record and plot region are ignored; the whole accessor geometry comes back for any
   * request.
   */
  public Geometry getMapProjectedGeometry(String variableName, int record, PlotRegion plotRegion)
      throws DataException {
    return getMapProjectedGeometry();
  }

  public Geometry getMapProjectedGeometry() {
    return ((XYZDataAccessor) dataAccessor).getGeometry();
  }

  @Override
  public int getNumberRecords() throws DataException {
    // XYZ data always has exactly one record.
    return 1;
  }

  public MapProjection getProjection() {
    return (((XYZDataAccessor) dataAccessor).getProjection());
  }

  public DataVariableList getSelectionDataVariables() {
    return datavariables;
  }

  /**
   * Names come straight from the accessor, the same source init uses to build the variable list.
   */
  public String[] getSelectionVariables() {
    return getVariableNames();
  }

  public double[] getTimes() throws DataException {
    return null;
  }

  public DataVariable getVariable(String varName) {
    // Descriptions are tried first, so if one variable's description equals another variable's
    // name, the described variable is returned.
    DataVariable dv = getVariableByDescName(varName); // Try description
    if (dv == null) {
      dv = getVariableByName(varName); // Try real name
    }
    return dv;
  }

  public DataVariable getVariableByDescName(String descName) {
    return datavariables.getDataVariableByDescription(descName);
  }

  public DataVariable getVariableByName(String varName) {
    return datavariables.getDataVariable(varName);
  }

  public String[] getVariableDescNames() {
    return datavariables.extractDescriptions();
  }

  public String[] getVariableNames() {
    try {
      return (((XYZDataAccessor) dataAccessor).getVariableNames());
    } catch (DataException de) {
      // A failed read is reported and null is returned instead of throwing.
      error(de);
    }
    return null;
  }
  
    public ZArray[][] getZArray() throws DataException {
        return (((XYZDataAccessor) dataAccessor).getGeometry().getZArrays());
  }

  /**
   * Both Z-array getters ignore their arguments and return all Z arrays of the accessor geometry.
   */
  public ZArray[][] getZArrays(String variableName, int record) throws DataException {
    return (((XYZDataAccessor) dataAccessor).getGeometry().getZArrays());
  }


  public VerticalExtent getVerticalExtent(String var) {
    try {
      // A DataException while reading Z values is reported and the method returns null.
      return new VerticalExtent(getZArray(null, -1));
    } catch (DataException de) {
      error(de);
    }
    return null;
  }

  public GeoPoint[] getPoints(int record) {
    // A negative record means all points; any other value is used directly as a point index in
    // geom and gives one point.
    if (record < 0) {
      return getPoints();
    }
    return new GeoPoint[] {new GeoPoint(geom.xpoints[record], geom.ypoints[record])};
  }

  public GeoPoint[] getPoints() {
    return geom.getPoints();
  }

  public boolean hasDataVariables() {
    // Also false before init, while the list is still null.
    if (datavariables != null && datavariables.size() > 0) {
      return true;
    }
    return false;
  }

  public boolean hasMultipleDatasets() {
    return false;
  }

  @Override
  public DataRecordContainer getData(DataViewRequest dvRequest) throws DataException {
        // The local geom array hides the cached field; it holds a fresh geometry taken from the
        // accessor.
        Geometry[] geom = new Geometry[] {((XYZDataAccessor) dataAccessor).getGeometry()};
    
    DataVariable dv = getVariable(dvRequest.getVariableName());
        int[] dims = ((XYZDataAccessor) dataAccessor).getDimensions().createSimple();
    // An unknown variable name yields null; a known one yields a one-record container with record
    // value 0 and one data component.
    if (dv != null) {
      DataContainer dc = DataContainerAdaptor.create(dims, dv.getDataType(), 1);
      switch (dv.getDataType()) {
        // Only DOUBLE variables have their values copied in; when the accessor gives no data the
        // container becomes null while the record container is still returned.
        case DOUBLE:
          ((Double1D) dc.getComponent(0)).setData(((XYZDataAccessor) dataAccessor)
                    .getVariableData(dvRequest.getVariableName()));
          if (dc.getComponent(0).getData() == null) {
            dc = null;
          }
          break;
      }
      DataContainer[] datac = {dc};
      double[] rec = {0};
      return new DataRecordContainer(rec, datac, geom);
    }
    return null;
  }

  @Override
  public void init() throws DataException {
    // The accessor is initialised first so its names and geometry are ready; the list is handed
    // back only after every variable has been added.
    dataAccessor.init();
    datavariables = new DataVariableList();
    String[] names = dataAccessor.getVariableNames();
        geom = ((XYZDataAccessor) dataAccessor).getGeometry();
    for (int i = 0; i < names.length; i++) {
      datavariables.add(dataAccessor.createVariable(names[i]));
    }
        ((XYZDataAccessor) dataAccessor).setDatavariables(datavariables);
  }

  @Override
  public boolean isGeographic() {
    return true;
  }

  @Override
  public CoordinateDataHandler getCoordinateDataHandler() {
    return coordinateDataHandler;
  }

  @Override
  public boolean isScalar(String varName) {
    // True only when variables exist and the list contains the name; every other name counts as
    // not scalar.
    if (hasDataVariables() && datavariables.contains(varName)) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isVector(String varName) {
    return false;
  }

  /**
   * No impact, not time variable
   */
  public void setOffsetInTime(boolean offsetInTime) {}

  /**
   * No impact, not time variable
   */
  public void setTimeOffset(double timeOffset) {}

  /**
   * Same squared-distance search as the underway handler, but it starts from {-1}, so a miss
   * returns an array holding -1 rather than null; with tol 0.1 a point at squared distance 0.004
   * is accepted and later beaten only by a smaller value.
   */
  public int[] findTrackPoint(LatLong ll, double tol, int record) {
    // Slow algorithm

    int[] ti = new int[] {-1};

    double lon = ll.getLongitude();
    double lat = ll.getLatitude();
    double lastDist = tol * tol; // Initialize to tolerance

    GeoPolyline pl = getTrackGeometry(-1);

    // Simple (i.e. slow) search
    for (int j = 0; j < pl.npoints; j++) {
      double dx = pl.xpoints[j] - lon;
      double dy = pl.ypoints[j] - lat;
      double d = dx * dx + dy * dy;
      if (d < lastDist) {
        lastDist = d;
        ti[0] = j;
      }
    }

    return ti;
  }

  public GeoPolyline getTrackGeometry(int record) {
    // The record is ignored; the cached polygon serves as the track for every record.
    return geom;
  }

  public Object getData(String var, int record) throws DataException {
    // Always returns the heights at index 0 of the cached geometry, whatever the variable or
    // record.
    return geom.getHeights(0);
  }

  public GeoExtent getGeoExtent() {
    return geom.getExtent();
  }

  /**
   * Coordinate handler backed by the geometry of the XYZ accessor.
   */
  protected class XYZCoordinateDataHandler extends CoordinateDataHandler {

    protected XYZCoordinateDataHandler() {
      // dataAccessor has already been set by the outer super call, because this object is created
      // at the end of the outer constructor.
      super(XYZDataHandler.this.dataAccessor);
    }

    @Override
    protected DataVariable createDataVariable(String name) {
      return ((XYZDataAccessor) dataAccessor).createVariable(name);
    }

    /**
     * This handler does not follow any convention
     */
    @Override
    public CoordConvention createCoordConvention() {
      // Null tells callers that no coordinate convention applies.
      return null;
    }

    @Override
    public Geometry[] getGeometry(String variableName, int record) throws DataException {
      return new Geometry[] {((XYZDataAccessor) dataAccessor).getGeometry()};
    }

    @Override
    public DataRecordContainer getData(DataViewRequest dvRequest) throws DataException {
      return XYZDataHandler.this.getData(dvRequest);
    }

    @Override
    public String[] getSelectionVariables() {
      return XYZDataHandler.this.getSelectionVariables();
    }

    @Override
    public DataVariableList getSelectionDataVariables() {
      return XYZDataHandler.this.getSelectionDataVariables();
    }

    @Override
    public MapProjection getProjection() {
      return XYZDataHandler.this.getProjection();
    }

    @Override
    public boolean isGeographic() {
      return XYZDataHandler.this.isGeographic();
    }

    public ZArray getZArray(String variableName, int record) throws DataException {
      // Only the first Z array of the accessor geometry is returned.
      return ((XYZDataAccessor) dataAccessor).getGeometry().getZArray(0);
    }

    @Override
    public int getNumberRecords() throws DataException {
      return 1;
    }

    /**
     * Does not apply to this handler
     */
    @Override
    public double[] getTimes(DataVariable var, IndexSet recordSet) throws DataException {
      // The single time 0 matches the record value 0 used by the outer getData.
      return new double[] {0};
    }

    @Override
    public DataVariable getVariableByDescName(String descName) {
      return XYZDataHandler.this.getVariableByDescName(descName);
    }

    @Override
    public DataVariable getVariableByName(String varName) {
      return XYZDataHandler.this.getVariableByName(varName);
    }

    @Override
    public DataVariable getVariable(String varName) {
      return XYZDataHandler.this.getVariable(varName);
    }

  }

}
