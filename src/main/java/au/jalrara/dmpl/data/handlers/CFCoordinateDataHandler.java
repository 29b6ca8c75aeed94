/*
 * Reads NetCDF files whose global Conventions attribute starts with "CF-1.", and turns their
 * coordinate variables into grid geometry and record counts. init runs the inherited setup first,
 * then adds vector variables built from each variable's vector_name and vector_components
 * attributes. getGeometry builds the horizontal grid from the x and y coordinate variables and
 * caches it per variable name and record; the field xyGrid also keeps the last grid so a later
 * variable with the same dimension sizes can reuse it. When the variable has more than two
 * non-unlimited dimensions, getGeometry adds a vertical profile from createZGrid.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableComponentMap;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.DataContainer;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.NetCDFAccessor;
import au.jalrara.dmpl.data.accessors.VariableAccessor;
import au.jalrara.dmpl.data.conventions.CFCoordConvention;
import au.jalrara.dmpl.data.conventions.CoordConvention;
import au.jalrara.dmpl.data.views.DataViewRequest;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoGrid3D;
import au.jalrara.dmpl.geom.GeoNumerical2DGrid;
import au.jalrara.dmpl.geom.GeoNumericalRectangularGrid;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.proj.MapProjection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class CFCoordinateDataHandler extends NetCDFCoordinateDataHandler
{
  /**
   * Matched against the Conventions value after upper-casing, so "cf-1.6" becomes "CF-1.6" and is
   * accepted. The two version constants are built from this prefix.
   */
  public static String CONVENTION   = "CF-1.";
  public static String CONVENTION11 = CONVENTION + "1";
  public static String CONVENTION10 = CONVENTION + "0";

  /**
   * Last horizontal grid fetched or built by getGeometry, shared across calls and variables. It is
   * dropped only when the next variable's last two dimension sizes differ from it.
   */
  protected GeoGrid    xyGrid       = null;
  /**
   * Last vertical grid used by getGeometry; it is set again on every call for a variable with more
   * than two non-unlimited dimensions.
   */
  protected ZArray[][] zGrid        = null;

  public CFCoordinateDataHandler(DataAccessor dataAccessor)
  {
    super(dataAccessor);
  }

  @Override
  protected void createVectorVariables()
  {
    DataVariableComponentMap vcm = null;
    vectorVarMapping = new Vector<DataVariableComponentMap>();
    vcm = new DataVariableComponentMap("wind", "Wind", "u,v");
    vectorVarMapping.add(vcm);
    vcm = new DataVariableComponentMap("wind", "Wind", "wind1,wind2");
    vectorVarMapping.add(vcm);
    vcm = new DataVariableComponentMap("wind", "Wind", "wind_u,wind_v");
    vectorVarMapping.add(vcm);
    vcm = new DataVariableComponentMap("wind", "Wind", "zonal_wnd,merid_wnd");
    vectorVarMapping.add(vcm);
  }

  @Override
  public void init(VariableAccessor variableAccessor) throws DataException
  {
    super.init(variableAccessor);

    String name, vecNameAtt, vecCompAtt;
    AttributeInfo att;
    DataVariable dv = null;

    // Keyed by vector name, so the first variable that yields a vector for a name wins and later
    // ones with the same name are ignored.
    HashMap vectorMap = new HashMap();

    for (int i = 0; i < dataVariables.size(); i++)
    {
      dv = dataVariables.dataVariableAt(i);
      att = dv.getAttribute("vector_name");

      if (att != null)
      {
        vecNameAtt = att.getStringValue();

        if (!vectorMap.containsKey(vecNameAtt))
        {
          DataVariable dataVar;
          String[] comps = new String[2];

          att = dv.getAttribute("vector_components");
          if (att != null)
          {
            vecCompAtt = att.getStringValue();
            StringTokenizer st = new StringTokenizer(vecCompAtt, " ,:\t");
            if (st.countTokens() % 2 != 0)
            {
              // Skips only this variable, so a later variable with the same vector_name may still
              // define the vector.
              continue;
            }

            // Tokens are taken two at a time and each pass overwrites comps, so "a b c d" gives
            // the pair (c, d). An odd token count defines no vector.
            while (st.hasMoreTokens())
            {
              comps[0] = st.nextToken();
              comps[1] = st.nextToken();
            }

            // The vector variable is a clone of its first component, so it keeps that component's
            // dimensions and attributes, with the vector name as both name and descriptive name.
            dataVar = (DataVariable) getVariable(comps[0]).clone();
            dataVar.setName(vecNameAtt);
            dataVar.setDescriptiveName(vecNameAtt);
            dataVar.setComponents(comps);
            vectorMap.put(vecNameAtt, dataVar);
          }
        }
      }
    }

    if (vectorMap.size() > 0)
    {
      // New vectors are appended to a clone of the list rather than to the list object held before
      // init added them.
      dataVariables = (DataVariableList) dataVariables.clone();
      Set set = vectorMap.keySet();
      Iterator it = set.iterator();
      while (it.hasNext())
      {
        name = it.next().toString();
        dv = (DataVariable) vectorMap.get(name);
        dataVariables.addElement(dv);
      }
    }
  }

  @Override
  public CoordConvention createCoordConvention()
  {
    return new CFCoordConvention();
  }

  public static boolean isValidType(DataAccessor dataAccessor)
  {
    // Calls init on the accessor as a side effect. Any exception, such as an unreadable file,
    // leaves the result false. For example "CF-1.4" passes and "COARDS" does not.
    boolean isValid = false;

    try
    {
      dataAccessor.init();
      AttributeInfoList ai = dataAccessor.getGlobalAttributes();
      AttributeInfo af = ai.getAttribute(ATTRIBUTE_CONVENTIONS, true);

      if ((af != null) && af.isString())
      {
        if (af.getStringValue().toUpperCase().startsWith(CONVENTION))
        {
          isValid = true;
        }
      }
    }
    catch (Exception e)
    {
    }

    return isValid;
  }

  @Override
  public MapProjection getProjection()
  {
    // Returns the first non-null projection the convention finds, in list order, or null when no
    // variable yields one.
    MapProjection proj = null;
    for (int i = 0; i < dataVariables.size(); i++)
    {
      proj = coordConvention.getProjection(dataVariables.dataVariableAt(i));

      if (proj != null)
      {
        break;
      }
    }

    return proj;
  }

  @Override
  public boolean isGeographic()
  {
    return coordConvention.isGeographic();
  }

  @Override
  public String[] getSelectionVariables()
  {
    // Descriptions of the selectable variables, sorted alphabetically for display.
    String[] variableNames = getSelectionDataVariables().extractDescriptions();

    Arrays.sort(variableNames);
    return variableNames;
  }

  @Override
  public DataVariableList getSelectionDataVariables()
  {
    // Excludes coordinate variables, variables with a non-null but empty attribute list, and
    // variables with no dimensions. A null attribute list alone does not exclude a variable.
    DataVariableList variableList = new DataVariableList();

    for (int i = 0; i < dataVariables.size(); i++)
    {
      boolean allow = true;
      DataVariable var = dataVariables.dataVariableAt(i);

      if (getCFCoordConvention().isCoordinateType(var))
      {
        allow = false;
      }
      else
      {
        if (var.getAttributes() != null)
        {
          if (var.getAttributes().size() == 0)
          {
            allow = false;
          }
        }
        DimensionInfoList dlist = var.getDimensions();
        if (allow && (dlist != null) && !dlist.isEmpty())
        {
          variableList.add(var);
        }
      }
    }

    return variableList;
  }

  protected ZArray[][] createZGrid(DataVariable dv, IndexSet recordSet)
          throws DataException
  {
    // Returns a 1x1 array holding one profile, or null when the variable has no z coordinate.
    // positive="down" marks the values as depths; any other value, or no attribute, marks them as
    // heights.
    DataVariable zDataVar = getCFCoordConvention().getZCoordinate(dv);
    IndexSet[] zdimSets = null;

    // Determine the z coordinate
    if (zDataVar != null)
    {
      ZArray[][] zg = new ZArray[1][1];
      String zName = zDataVar.getName();

      zdimSets = DimensionInfo.getIndexSets(zDataVar.getDimensions());
      // One only.
      DataContainer z = extractData(zName, recordSet, zdimSets)
              .getDataContainer(0);

      AttributeInfo directionAtt = zDataVar.getAttribute("positive");
      String direction = "";
      boolean storedAsDepths = false;

      if (directionAtt != null)
      {
        direction = directionAtt.getStringValue();
        storedAsDepths = direction.equals("down");
      }

      // Assumes the vertical coordinate spans a single dimension
      zg[0][0] = new ZArray(z.getDouble1D(0), storedAsDepths);
      return zg;
    }

    return null;
  }

  @Override
  public Geometry[] getGeometry(String variableName, int record)
          throws DataException
  {
    DataVariable dv = null;
    Geometry[] geometry = null;

    IndexSet recordSet = new RangeSet(record);
    IndexSet[] xdimSets = null;
    IndexSet[] ydimSets = null;

    try
    {
      dv = getVariable(variableName);

      if (dv == null)
      {
        return null;
      }

      int nd = 0;
      // Counts the dimensions other than the unlimited one. For example (time, depth, lat, lon)
      // with time unlimited gives nd = 3.
      if (dv.getDimensions() != null)
      {
        nd = dv.getDimensions().size();
        if (dv.getDimensions().contains(dv.getUnlimitedDimension()))
        {
          nd--;
        }
      }

      if (nd < 2)
      {
        return null;
      }

      DataVariable xDataVar = getCFCoordConvention().getXCoordinate(dv);
      DataVariable yDataVar = getCFCoordConvention().getYCoordinate(dv);

      if ((xDataVar == null) || (yDataVar == null))
      {
        return null;
      }

      if ((hasGrid(dv.getName(), record)) &&
              (getGrid(dv.getName(), record) instanceof GeoGrid))
      {
        xyGrid = (GeoGrid) getGrid(dv.getName(), record);
      }
      // Cached case - check for varying data
      else if (xyGrid != null)
      {
        // offset indexes the second-to-last dimension over the full list, unlimited one included.
        // For (time, lat=100, lon=200): offset is 1, E1 is compared with 200 and E2 with 100.
        int offset = dv.getDimensions().size() - 2;
        if ((xyGrid.getE1() != dv.getDimensions().dimensionAt(offset + 1)
                .getSize()) ||
                (xyGrid.getE2() != dv.getDimensions().dimensionAt(offset)
                        .getSize()))
        {
          // Invalidate cache
          xyGrid = null;
        }
        // Otherwise keep current
      }

      if (xyGrid == null)
      {
        if ((xDataVar != null) && (yDataVar != null))
        {
          String xName = xDataVar.getName();
          String yName = yDataVar.getName();

          xdimSets = DimensionInfo.getIndexSets(xDataVar.getDimensions());
          ydimSets = DimensionInfo.getIndexSets(yDataVar.getDimensions());

          // One only.
          DataContainer x = extractData(xName, recordSet, xdimSets)
                  .getDataContainer(0);
          // One only.
          DataContainer y = extractData(yName, recordSet, ydimSets)
                  .getDataContainer(0);

          // The flag is true for x and false for y, and the checked containers replace the raw
          // ones before the grid is built.
          x = testValidRange(xDataVar, x, true);
          y = testValidRange(yDataVar, y, false);

          AttributeInfo ai = xDataVar.getAttribute("valid_range");

          if (ai != null)
          {
            try
            {
              ai.getData();
            }
            catch (Exception e)
            {
              error(e);
            }
          }

          ai = xDataVar.getAttribute("actual_range");

          if (ai != null)
          {
            try
            {
              ai.getData();
            }
            catch (Exception e)
            {
              error(e);
            }
          }

          // One-dimensional x and y give a rectangular grid from the two axes; otherwise both are
          // read as 2D arrays, one value per grid point.
          if ((x.rank() == 1) && (y.rank() == 1))
          {
            xyGrid = new GeoNumericalRectangularGrid(x.getDouble1D(0),
                    y.getDouble1D(0));
          }
          else
          {
            xyGrid = new GeoNumerical2DGrid(x.getDouble2D(0), y.getDouble2D(0));
          }

        }

        // Cached under the variable name and record, so the next call for the same pair takes the
        // first branch above.
        addGrid(dv.getName(), record, xyGrid);
      }

      // At this point xyGrid will be non-null and cached

      if (nd > 2)
      {
        // zGrid is looked up or built again on each call, so it matches the current variable.
        zGrid = getZGrid(dv.getName(), recordSet.minimum());
        // The z cache is keyed by variable name and the record set's minimum, which for a
        // single-record RangeSet is the record itself.
        if (zGrid == null)
        {
          zGrid = createZGrid(dv, recordSet);
          addZGrid(dv.getName(), recordSet.minimum(), zGrid);
        }

        if (zGrid == null)
        {
          // With no vertical coordinate the variable falls back to surface geometry.
          nd = 2;
        }

      }

      // Null if no z coordinate
      switch (nd)
      {
      case 2: // Surface only
        geometry = new Geometry[] { xyGrid };
        break;

      // With nd greater than 3 no case matches and geometry stays null.
      case 3: // Assume time, z, x, y order

        if (zGrid == null)
        {
          geometry = new Geometry[] { xyGrid };
        }
        else
        {
          geometry = new Geometry[] { new GeoGrid3D(xyGrid, zGrid) };
        }
        break;
      }
    }
    catch (Exception e)
    {
      // Every failure, including a DataException from extraction, is wrapped in a new
      // DataException.
      throw new DataException(e);
    }
    return geometry;
  }

  @Override
  public DataRecordContainer getData(DataViewRequest dvRequest)
          throws DataException
  {
    // Reads the requested variable directly for the request's record set and dimension index sets,
    // with no geometry involved.
    DataRecordContainer drc = null;

    try
    {
      drc = extractData(dvRequest.getVariableName(), dvRequest.getRecordSet(),
              dvRequest.getDimSets());

      return drc;
    }
    catch (Exception e)
    {
      throw new DataException(e);
    }
  }

  public CFCoordConvention getCFCoordConvention()
  {
    // Relies on createCoordConvention having supplied a CFCoordConvention; any other type would
    // fail the cast.
    return (CFCoordConvention) getCoordConvention();
  }

  @Override
  public int getNumberRecords() throws DataException
  {
    // Order of sources: the time variable's time dimension; then the accessor's unlimited
    // dimension if it is the time variable's first dimension; else 1. If there is no time variable
    // name, or no variable by that name, the accessor's record count is used.
    int numRecords = 1;

    String timeVar = getCFCoordConvention().getTimeVariable();

    if (timeVar != null)
    {
      DataVariable dv = getVariable(timeVar);

      if (dv != null)
      {
        DimensionInfo dt;
        if ((dt = dv.getTimeDimension()) != null)
        {
          numRecords = dt.getSize();
        }
        else
        {  
          // Casts the accessor to NetCDFAccessor, so this branch needs a NetCDF accessor.
          if (((NetCDFAccessor) dataAccessor).getUnlimitedDimension() != null && ((NetCDFAccessor) dataAccessor).getUnlimitedDimension().equals(dv.getAbsoluteDimensions().firstElement()))
          {
            numRecords = ((NetCDFAccessor) dataAccessor).getUnlimitedDimension().getSize();
          }
          else 
          {
            numRecords = 1;
          }
        }
      }
      else
      {
        numRecords = dataAccessor.getRecords();
      }
    }
    else
    {
      numRecords = dataAccessor.getRecords();
    }

    return numRecords;
  }
}
