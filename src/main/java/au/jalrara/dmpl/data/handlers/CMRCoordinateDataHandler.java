/*
 * Reads NetCDF files identified by a time variable ("t" or "time") carrying a coordinate_type or
 * quantity attribute, and builds grid geometry and record counts for them. getGeometry gets the
 * horizontal grid from x and y coordinates, or from their "_grid" counterparts when both exist,
 * and caches it by variable name and record. The vertical grid is cached by z-coordinate name and
 * record; when the z coordinate spans several dimensions, one column is taken from it. Once a
 * regridded pair has been used, isRegrided stays set for the handler's lifetime, and geometry
 * arrays then carry the horizontal grid as an extra last element.
 */
package au.jalrara.dmpl.data.handlers;

import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableComponentMap;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.data.RangeSet;
import au.jalrara.dmpl.containers.DataContainer;
import au.jalrara.dmpl.containers.DataRecordContainer;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.conventions.CMRCoordConvention;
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

public class CMRCoordinateDataHandler extends NetCDFCoordinateDataHandler
{
  /**
   * Last horizontal grid, shared across calls; it is reused for another variable when its extents
   * match that variable's dimension sizes.
   */
  private GeoGrid    xyGrid      = null;
  private ZArray[][] zGrid       = null;
  /**
   * Only initialised here; while true, the single-column path below is taken only when the z
   * coordinate does not have exactly one dimension.
   */
  private boolean    isWC        = true;
  private boolean    isRegrided  = false;

  public CMRCoordinateDataHandler(DataAccessor dataAccessor)
  {
    super(dataAccessor);
  }

  @Override
  protected void createVectorVariables()
  {
    DataVariableComponentMap vcm = null;
    vectorVarMapping = new Vector<DataVariableComponentMap>();
    vcm = new DataVariableComponentMap("current", "Currents", "u1,u2");
    vectorVarMapping.add(vcm);
    vcm = new DataVariableComponentMap("avg_current", "Depth averaged currents",
            "u1av,u2av");
    vectorVarMapping.add(vcm);
    vcm = new DataVariableComponentMap("bottom_current",
            "Near bottom currents", "bottom_u,bottom_v");
    vectorVarMapping.add(vcm);
    vcm = new DataVariableComponentMap("wind_shoc", "Wind shoc", "wind1,wind2");
    vectorVarMapping.add(vcm);
    vcm = new DataVariableComponentMap("wind_rams", "Wind rams", "wind_u,wind_v");
    vectorVarMapping.add(vcm);
    vcm = new DataVariableComponentMap("wind_gasp", "Wind GASP", "zonal_wnd,merid_wnd");
    vectorVarMapping.add(vcm);
    vcm = new DataVariableComponentMap("umean", "Mean velocity", "u1mean,u2mean");
    vectorVarMapping.add(vcm);
    vcm = new DataVariableComponentMap("", "Ofam velocity", "ovelu,ovelv");
    vectorVarMapping.add(vcm);
  }

  @Override
  public CoordConvention createCoordConvention()
  {
    return new CMRCoordConvention();
  }

  public static boolean isValidType(DataAccessor dataAccessor)
  {
    // Unlike the CF check, this does not call init on the accessor. "t" is tried before "time",
    // and exceptions are printed and leave the result false.
    boolean isValid = false;

    try
    {
      DataVariable dv = dataAccessor.getVariableByName("t");

      if (dv == null)
      {
        dv = dataAccessor.getVariableByName("time");
      }

      if (dv != null)
      {
        isValid = dv.getAttribute("coordinate_type") != null;

        if (!isValid)
        {
          isValid = dv.getAttribute("quantity") != null;
        }
      }
    }
    catch (Exception e)
    {
      System.out.println("Unable to determine file type - " + e.getMessage());
    }

    return isValid;
  }

  @Override
  public boolean isGeographic()
  {
    return coordConvention.isGeographic();
  }

  @Override
  public String[] getSelectionVariables()
  {
    String[] variableNames = getSelectionDataVariables().extractDescriptions();
    Arrays.sort(variableNames);
    return variableNames;
  }

  @Override
  public DataVariableList getSelectionDataVariables()
  {
    // Excludes variables with no attributes, variables with a coordinate_type or cartesian_axis
    // attribute (case-insensitive), and variables whose dimension list is null. An empty dimension
    // list is still allowed.
    DataVariable variable = null;
    AttributeInfo info = null;
    DataVariableList variableList = new DataVariableList();

    AttributeInfoList attributes = null;

    for (int i = 0; i < dataVariables.size(); i++)
    {
      boolean allow = true;
      variable = dataVariables.dataVariableAt(i);

      attributes = variable.getAttributes();
      if (attributes.size() == 0)
      {
        allow = false;
      }

      for (int j = 0; j < attributes.size(); j++)
      {
        info = attributes.attributeAt(j);

        if (info.getName().equalsIgnoreCase("coordinate_type") || info.getName().equalsIgnoreCase("cartesian_axis"))
        {
          allow = false;
          break;
        }
      }

      if (allow)
      {
        if (variable.getDimensions() != null)
        {
          variableList.add(variable);
        }
      }
    }

    return variableList;
  }

  @Override
  public Geometry[] getGeometry(String variableName, int record) throws DataException
  {
    DataVariable dv = null;
    Geometry[] geometry = null;

    IndexSet recordSet = new RangeSet(record);
    IndexSet[] xdimSets = null;
    IndexSet[] ydimSets = null;
    IndexSet[] zdimSets = null;

    try
    {
      dv = getVariable(variableName);

      if (dv == null)
      {
        return null;
      }

      int nd = 0;
      if (dv.getDimensions() != null)
      {
        nd = dv.getDimensions().size();
      }

      if (nd < 2)
      {
        return null;
      }

      if ((hasGrid(dv.getName(), record)) && (getGrid(dv.getName(), record) instanceof GeoGrid))
      {
        xyGrid = (GeoGrid) getGrid(dv.getName(), record);
      }
      // Cached case - check for varying data
      else if (xyGrid != null)
      {
        // For (k=20, j=50, i=80) offset is 1, so E1 is compared with 80 and E2 with 50. For a 2D
        // (j, i) variable, offset 0 compares the same two sizes.
        int offset = (nd == 3) ? 1 : 0;
        if ((xyGrid.getE1() != dv.getDimensions().dimensionAt(offset + 1).getSize()) ||
                (xyGrid.getE2() != dv.getDimensions().dimensionAt(offset).getSize()))
        {
          // Invalidate cache
          xyGrid = null;
        }
        // Otherwise keep current
      }

      if (xyGrid == null)
      {
        DataVariable xDataVar;
        DataVariable yDataVar;

        xDataVar = getCMRCoordConvention().getXCoordinate(dv);
        yDataVar = getCMRCoordConvention().getYCoordinate(dv);

        if ((xDataVar != null) && (yDataVar != null))
        {
          // Both "_grid" variables must be valid for them to replace the coordinates; otherwise
          // the coordinate variables themselves are read.
          DataVariable dxgrid = this.extractActualGridVariable(xDataVar.getName());
          DataVariable dygrid = this.extractActualGridVariable(yDataVar.getName());
          if (valid(dxgrid) && valid(dygrid))
          {
            isRegrided = true;
          }
          else
          {
            dxgrid = xDataVar;
            dygrid = yDataVar;
          }

          xdimSets = DimensionInfo.getIndexSets(dxgrid.getDimensions());
          ydimSets = DimensionInfo.getIndexSets(dygrid.getDimensions());

          // One only.
          DataContainer x = extractData(dxgrid.getName(), recordSet, xdimSets).getDataContainer(0);
          // One only.
          DataContainer y = extractData(dygrid.getName(), recordSet, ydimSets).getDataContainer(0);

          // One-dimensional x and y give a rectangular grid; otherwise both are read as 2D point
          // arrays.
          if ((x.rank() == 1) && (y.rank() == 1))
          {
            xyGrid = new GeoNumericalRectangularGrid(x.getDouble1D(0), y.getDouble1D(0));
          }
          else
          {
            xyGrid = new GeoNumerical2DGrid(x.getDouble2D(0), y.getDouble2D(0));
          }

        }

        addGrid(dv.getName(), record, xyGrid);
      }

      DataVariable zDataVar=     this.getCMRCoordConvention().getZCoordinate(dv);
      
      if (zDataVar!= null)
      {
        String zName = zDataVar.getName();

        // Rebuilds when no vertical grid is held yet or none is cached for this z name and record.
        // The cache key is the z-coordinate name, so variables sharing a z coordinate share the
        // profile.
        if ((nd > 2) && ((zGrid == null) || !hasZGrid(zName, record)))
        {

          zdimSets = DimensionInfo.getIndexSets(zDataVar.getDimensions());

          // One only.
          DataContainer z = extractData(zName, recordSet, zdimSets).getDataContainer(0);

          AttributeInfo directionAtt = zDataVar.getAttribute("positive");
          String direction = "";
          boolean storedAsDepths = false;

          if (directionAtt != null)
          {
            direction = directionAtt.getStringValue();
            storedAsDepths = direction.equals("down");
          }

          if (!isWC || zdimSets.length != 1)
          {
            // Take the vertical profile at the first horizontal point holding a non-NaN value
            double[][][] data3d = z.getDouble3D(0);
            // One value per level, the first index of the 3D array.
            double[] data1d = new double[data3d.length];
            int i = 0, j = 0, k = 0;
            l1: for (k = 0; k < data3d.length; k++)
            {

              l2: for (j = 0; j < data3d[k].length; j++)
              {
                for (i = 0; i < data3d[k][j].length; i++)
                {
                  if (!Double.isNaN(data3d[k][j][i]))
                  {
                    // Leaves j and i at the first non-NaN point. For example, if [0][0][0] is NaN
                    // and [0][0][1] is 5, the column is taken at j = 0, i = 1.
                    break l1;
                  }
                }
              }
            }

            for (k = 0; k < data3d.length; k++)
            {
              data1d[k] = data3d[k][j][i];
            }
            zGrid = new ZArray[][] { { new ZArray(data1d, storedAsDepths) } };
          }
          else
          {
            zGrid = new ZArray[][] { { new ZArray(z.getDouble1D(0), storedAsDepths) } };
          }

          if (zGrid != null)
          {
            addZGrid(zName, record, zGrid);
          }
        }
        else if ((nd > 2) && hasZGrid(zName, record) && (getZGrid(zName, record) != zGrid))
        {
          zGrid = getZGrid(zName, record);
        }
      }

      // Variables with more than two dimensions but no vertical grid fall back to surface
      // geometry.
      if ((nd > 2) && (zGrid == null))
      {
        if (isRegrided)
        {
          // In regridded files the horizontal grid is also returned as a second element.
          geometry = new Geometry[] { xyGrid, xyGrid };
        }
        else
        {
          geometry = new Geometry[] { xyGrid };
        }
      }
      else
      {
        switch (nd)
        {

        case 2: // Surface only

          if (isRegrided)
          {
            geometry = new Geometry[] { xyGrid, xyGrid };
          }
          else
          {
            geometry = new Geometry[] { xyGrid };
          }
          break;

        // With nd greater than 3 and a vertical grid present, no case matches and geometry stays
        // null.
        case 3: // assume time, z, x, y order

          if (isRegrided)
          {
            geometry = new Geometry[] { new GeoGrid3D(xyGrid, zGrid), xyGrid };
          }
          else
          {
            geometry = new Geometry[] { new GeoGrid3D(xyGrid, zGrid) };
          }
          break;
        }
      }
    }
    catch (Exception e)
    {
      throw new DataException(e);
    }

    return geometry;
  }

  @Override
  public DataRecordContainer getData(DataViewRequest dvRequest) throws DataException
  {
    // Reads the requested variable directly for the request's record set and dimension index sets.
    DataRecordContainer drc = null;

    try
    {
      drc = extractData(dvRequest.getVariableName(), dvRequest.getRecordSet(), dvRequest.getDimSets());

      return drc;
    }
    catch (Exception e)
    {
      throw new DataException(e);
    }
  }

  public CMRCoordConvention getCMRCoordConvention()
  {
    // Casts the field directly; createCoordConvention supplies a CMRCoordConvention.
    return (CMRCoordConvention) coordConvention;
  }

  @Override
  public int getNumberRecords() throws DataException
  {
    // Stays 1 when the convention names no time variable; otherwise it is the size of that
    // variable's time dimension.
    int numRecords = 1;
    DataVariable dv;
    String timeVar = coordConvention.getTimeVariable();

    if (timeVar != null)
    {
      dv = getVariable(timeVar);

      numRecords = dv.getTimeDimension().getSize();

    }

    return numRecords;
  }

  /*
   * CMR specific
   */
  @Override
  protected DataVariable extractActualGridVariable(String coordVar)
  {
    // Maps a coordinate name to its grid counterpart by dropping the 7-character "_centre" suffix.
    // For example "x_centre" becomes "x_grid". Other names give null.
    if (coordVar.endsWith("_centre"))
    {
      String newVar = coordVar.substring(0, coordVar.length() - 7) + "_grid";
      return dataVariables.getDataVariable(newVar);
    }
    return null;
  }

  @Override
  public VerticalExtent createVerticalExtent(String var)
  {
    // Uses the vertical grid for record 0 only. It returns null when there is none, or when
    // getZArray fails; the failure is first reported through error.
    try
    {
      ZArray[][] zar = this.getZArray(var, 0);
      if ((zar == null) || (zar.length < 1))
      {
        return null;
      }
      return new VerticalExtent(zar[0][0].getHeights(), zar[0][0].isStoredAsDepths());
    }
    catch (DataException e)
    {
      error(e);
      return null;
    }
  }
}
