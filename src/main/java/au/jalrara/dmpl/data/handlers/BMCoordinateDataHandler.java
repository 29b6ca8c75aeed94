/*
 * Serves coordinate data read through a BMDataAccessor: init adds vector variables built from
 * "vector_name" and "vector_components" attributes, and the other methods supply selection lists,
 * projection, record counts, extracted data and geometry. Geometry is always the accessor's
 * BMPolygonPatch3D region. Its z grids are built lazily from the "dz" variable when a
 * two-dimensional variable is first requested, or set to none for a one-dimensional one. getZArray
 * goes through getGeometry, so it returns null until the accessor holds a region.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.app.util.Assert;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.accessors.BMDataAccessor;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.VariableAccessor;
import au.jalrara.dmpl.data.conventions.BMCoordinateConvention;
import au.jalrara.dmpl.data.conventions.CoordConvention;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.geom.BMPolygonPatch3D;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoGrid3D;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.Geometry3D;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.proj.MapProjection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class BMCoordinateDataHandler extends NetCDFCoordinateDataHandler {

  private GeoGrid xyGrid = null;

  private ZArray zGrid = null;

  /**
   * Set once the region's z grids are built; getGeometry rebuilds while this is false or when the
   * requested variable's dimension count differs from the handler's.
   */
  private boolean geometryBuilt = false;

  /**
   * Constructor
   *
   * @param dataAccessor -
   *          the associated data accessor
   */
  public BMCoordinateDataHandler(DataAccessor dataAccessor) {
    super(dataAccessor);

  }

  protected BMDataAccessor getBMDataAccessor() {
    return (BMDataAccessor) dataAccessor;

  }

  @Override
  public void init(VariableAccessor variableAccessor) throws DataException {
    super.init(variableAccessor);
    // Keyed by vector name, so each vector is created once, from the first variable in list order
    // that carries that name.
    HashMap vectorMap = new HashMap();
    dataAccessor.getBusyListener().busyStatus(new BusyEvent(this, BusyEvent.BUSY));
    int i;
    for (i = 0; i < dataVariables.size(); i++) {
      DataVariable dv = dataVariables.dataVariableAt(i);
      AttributeInfo vecNameAttr = dv.getAttribute("vector_name");
      if (vecNameAttr != null) {
        String vecName = vecNameAttr.getStringValue();
        if (!vectorMap.containsKey(vecName)) {
          AttributeInfo vecComps = dv.getAttribute("vector_components");
          if (vecComps != null) {
            String[] comps = new String[2];
            // Separators are space, comma, colon and tab, so "u,v" and "u v" both give comps {"u",
            // "v"}.
            StringTokenizer st = new StringTokenizer(vecComps.getStringValue(),
                " ,:\t");
            // the last pair of tokens names the two components
            while (st.hasMoreTokens()) {
              comps[0] = st.nextToken();
              comps[1] = st.nextToken();
            }
            // The vector variable starts as a clone of the first component's variable, then takes
            // the vector name as both its name and descriptive name and records both component
            // names.
            DataVariable dataVar = (DataVariable) getVariable(comps[0]).clone();

            dataVar.setName(vecName);
            dataVar.setDescriptiveName(vecName);
            dataVar.setComponents(comps);
            vectorMap.put(vecName, dataVar);
          }
        }
      }
    }
    if (vectorMap.size() > 0) {
      // add any vector quantities in
      dataVariables = (DataVariableList) dataVariables.clone();
      Set set = vectorMap.keySet();
      Iterator it = set.iterator();
      while (it.hasNext()) {
        String varName = it.next().toString();
        DataVariable dv = (DataVariable) vectorMap.get(varName);
        dataVariables.addElement(dv);
      }
    }
    // busy listener...
    dataAccessor
        .getBusyListener()
        .busyStatus(new BusyEvent(this, BusyEvent.IDLE));

  }

  @Override
  public CoordConvention createCoordConvention() {
    return new BMCoordinateConvention(getBMDataAccessor());
  }

  protected BMCoordinateConvention getBMCoordConvention() {
    return (BMCoordinateConvention) getCoordConvention();
  }

  public static boolean isValidType(DataAccessor dataAccessor) {
    return dataAccessor instanceof BMDataAccessor;
  }

  @Override
  public MapProjection getProjection() {
    MapProjection proj = null;

    int i;
    // Returns the first non-null projection the convention finds, scanning variables in list
    // order, or null if none has one.
    for (i = 0; i < dataVariables.size(); i++) {
      proj = coordConvention.getProjection(dataVariables.dataVariableAt(i));
      if (proj != null) {
        break;
      }
    }
    return proj;
  }

  @Override
  public boolean isGeographic() {
    return coordConvention.isGeographic();
  }

  @Override
  public String[] getSelectionVariables() {
    // Descriptions are sorted alphabetically.
    String[] variableNames = getSelectionDataVariables().extractDescriptions();
    Arrays.sort(variableNames);
    return variableNames;
  }

  @Override
  public DataVariableList getSelectionDataVariables() {
    DataVariableList variableList = new DataVariableList();
    // Coordinate-type variables are excluded, as are variables whose attribute list exists but is
    // empty and variables with null dimensions.
    for (int i = 0; i < dataVariables.size(); i++) {
      boolean allow = true;
      DataVariable var = dataVariables.dataVariableAt(i);
      if (!getBMCoordConvention().isCoordinateType(var)) {
        if ((var.getAttributes() != null) && (var.getAttributes().size() == 0)) {
          allow = false;
        }
        if (allow && (var.getDimensions() != null)) {
          variableList.add(var);
        }
      }
    }
    return variableList;
  }

  @Override
  public Geometry[] getGeometry(String varName, int record)
      throws DataException {
    DataVariable dv = getVariable(varName);
    int nd = (dv.getDimensions() != null) ? dv.getDimensions().size() : 0;
    // No geometry can be given until the accessor has a region.
    if (getBMDataAccessor().getBMRegion() == null) {
      // still not set
      return null;
    }
    BMPolygonPatch3D bmregion = getBMDataAccessor().getBMRegion();

    // The rebuild check also covers a variable whose dimension count differs from the handler's,
    // so switching between 1-D and 2-D variables recreates the z grids.
    if (!geometryBuilt || nd != getDimensions().size()) {

      if (nd == 2) {
        DataVariable dvDz = getVariable("dz");
        DimensionInfoList dims = dvDz.getDimensions();
        // Only record 0 of "dz" is read, over the full index set of each of its dimensions; its
        // first dimension's length is the number of boxes.
        DataRecordContainer z = extractData("dz",
            new RangeSet(0), DimensionInfo.getIndexSets(dims));
        int nBoxes = z.getDimensions()[0];
        double[][] dz = new double[nBoxes][];
        for (int i = 0; i < nBoxes; i++) {
          // Row i of the 2-D array becomes dz[i], so dz has one row per box.
          dz[i] = z.getDataContainer(0).getDouble2D(0)[i];
        }
        // The accessor turns the rows into z grids, and these replace the region's grids; the
        // current box is then set again to its own value.
        bmregion.createZGrids(getBMDataAccessor().createZGrids(dz), false);
        bmregion.setCurrentBox(bmregion.getCurrentBox());
        geometryBuilt = true;

      } else
        if (nd == 1) {
          bmregion.createZGrids(null, false);
          geometryBuilt = true;
          bmregion.setCurrentBox(bmregion.getCurrentBox());
        }

    }

    // The shared region object itself is returned in a one-element array.
    return new Geometry[] { bmregion };
  }

  @Override
  public DataRecordContainer getData(DataViewRequest dvRequest)
      throws DataException {
    DataRecordContainer drc = null;
    try {

      drc = extractData(dvRequest.getVariableName(),
          dvRequest.getRecordSet(), dvRequest.getDimSets());
    } catch (Exception e) {
      throw new DataException(e);
    }
    return drc;
  }

  @Override
  public ZArray[][] getZArray(String variableName, int record)
      throws DataException {
    ZArray[][] zArray = null;

    DataVariable dv = getVariable(variableName);
    if (dv != null) {
      // A variable with zero or one dimension has no z arrays, so this returns null.
      if (dv.getDimensions().size() <= 1) {
        return null;
      }
      try {
        Geometry[] cg = getGeometry(variableName, record);
        if (cg == null) {
          return null;
        }
        // A GeoGrid3D must have z independent of x and y, which the assertion checks. Any other
        // Geometry3D supplies its z arrays directly, and other geometries leave the result null.
        if (cg[0] instanceof GeoGrid3D) {
          GeoGrid3D xyzGrid = (GeoGrid3D) cg[0];
          Assert.that(!xyzGrid.isZDependentOnXY());
          zArray = xyzGrid.getZArrays();
        } else
          if (cg[0] instanceof Geometry3D) {
            zArray = ((Geometry3D) cg[0]).getZArrays();
          }
      } catch (Exception e) {
        // The error is reported first, then rethrown wrapped.
        error(e, true);
        throw new DataException(e);
      }

    }
    return zArray;
  }

  @Override
  public int getNumberRecords() throws DataException {
    // Defaults to one record when the convention names no time variable; otherwise it is the size
    // of that variable's time dimension.
    int numRecords = 1;
    String timeVar = coordConvention.getTimeVariable();
    if (timeVar != null) {
      DataVariable dv = getVariable(timeVar);
      numRecords = dv.getTimeDimension().getSize();
    }
    return numRecords;

  }

}
