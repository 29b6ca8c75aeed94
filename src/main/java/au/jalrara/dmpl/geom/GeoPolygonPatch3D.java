package au.jalrara.dmpl.geom;

import au.jalrara.app.util.Assert;
import au.jalrara.data.DimensionInfo;
import au.jalrara.dmpl.data.VerticalExtent;

import java.util.Arrays;
import java.util.Collection;

/**
 * Defines a patch of polygons in a 3D coordinate space, using projected
 * coordinates in the XY plane and Z layers, if any, given either by one Z grid
 * shared by all polygons or by one Z grid per polygon.
 */
public class GeoPolygonPatch3D
    extends GeoPolygonPatch
    implements Geometry3D
{
  /**
   * Array of z grids - null if not set. Length must be one (all polygons have
   * the same z grid) or equal to polygons
   */
  protected ZArray[]          zGrids     = null;

  /**
   * Cached array of z arrays, see {@link #getZArrays()}
   */
  private ZArray[][]          zarrays    = null;

  /**
   * Height extent of all z grids
   */
  protected VerticalExtent    vextent    = null;

  /**
   * A null or empty zLayers leaves the patch 2D: zGrids and vextent stay null, and rank() returns
   * 1.
   */
  public GeoPolygonPatch3D(GeoPolygon[] polygons, double[][] zLayers,
      boolean storedAsDepths)
  {
    super(polygons);
    if (zLayers == null || zLayers.length == 0)
    {
      return;
    }
    // One layer array is shared by all polygons; otherwise there must be exactly one per polygon.
    Assert.that(zLayers.length == 1 || zLayers.length == polygons.length);
    createZGrids(zLayers, storedAsDepths);
  }

  public GeoPolygonPatch3D(GeoPolygon[] polygons)
  {
    super(polygons);
  }

  public GeoPolygonPatch3D(Collection<GeoPolygon> polygons)
  {
    super(polygons);
  }

  public GeoPolygonPatch3D(GeoPolygon[] polygons, ZArray[] zGrids)
      throws GeometryException
  {
    super(polygons);
    // An empty array is treated like null, so the patch stays 2D rather than holding zero grids.
    if (zGrids == null || zGrids.length == 0)
    {
      return;
    }
    else if (zGrids.length != 1
        && zGrids.length != polygons.length)
      throw new GeometryException(
          "GeoPolygonPatch3D: Could not create: number of Z-grids does not match number of polygons");
    else
    {
      this.zGrids = zGrids;
      calculateVerticalExtent();
      return;
    }
  }

  public GeoPolygonPatch3D(Collection<GeoPolygon> polygons, ZArray[] zGrids)
      throws GeometryException
  {
    super(polygons);
    if (zGrids == null || zGrids.length == 0)
    {
      return;
    }
    else if (zGrids.length != 1
        && zGrids.length != polygons.size())
      throw new GeometryException(
          "GeoPolygonPatch3D: Could not create: number of Z-grids does not match number of polygons");
    else
    {
      this.zGrids = zGrids;
      calculateVerticalExtent();
      return;
    }
  }

  /**
   * Creates and returns a copy of this geometry with cloned z grids.
   */
  @Override
  public Object clone()
  {
    // Only the z grids are cloned; the polygons collection is handed to the new patch as it
    // stands.
    if (zGrids == null)
    {
      return new GeoPolygonPatch3D(polygons);
    }
    else
    {
      ZArray[] zGrds = new ZArray[zGrids.length];
      for (int i = 0; i < zGrds.length; i++)
      {
        zGrds[i] = (ZArray) zGrids[i].clone();
      }
      try
      {
        return new GeoPolygonPatch3D(polygons, zGrds);
      }
      catch (GeometryException ex)
      {
        // The constructor throws only on a grid count mismatch; in that case null is returned
        // instead of a copy.
        return null;
      }
    }

  }// end clone()

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof GeoPolygonPatch3D))
    {
      return false;
    }
    final GeoPolygonPatch3D other = (GeoPolygonPatch3D) obj;
    if (other.numberPolygons() != this.numberPolygons())
    {
      return false;
    }
    if (!Arrays.equals(zGrids, other.zGrids))
    {
      return false;
    }
    for (int i = 0; i < polygons.size(); i++)
    {
      if (!polygons.elementAt(i).equals(other.getPolygon(i)))
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public String toString()
  {
    int nPolygons = polygons.size();
    String result = new String("GeoPolygonPatch3D[" + nPolygons + " polygons");
    int n = (nPolygons < 3 ? nPolygons : 3);
    for (int i = 0; i < n; i++)
    {
      result += (i > 0 ? ", " : ": ");
      result += polygons.elementAt(i);
    }
    if (nPolygons > 3)
    {
      result += ", ...";
    }

    if (zGrids != null)
    {
      int nZGrids = zGrids.length;
      result += "; " + nZGrids + " Z grids";
      n = (nZGrids < 3 ? nZGrids : 3);
      for (int i = 0; i < n; i++)
      {
        result += (i > 0 ? ", " : ": ");
        result += zGrids[i];
      }
      if (nZGrids > 3)
      {
        result += ", ...";
      }
    }

    result += "]";
    return result;
  }

  /**
   * Returns true if there is more than one Z grid, i.e. Z depends on the
   * polygon; false if a single Z grid is shared by all polygons.
   */
  public boolean isZDependentOnXY()
  {
    // Expects zGrids to be set; a 2D patch has no grids to count.
    if (this.zGrids.length != 1)
      return true;
    else
      return false;
  }

  public double KtoZ(int k)
      throws GeometryException
  {
    // A single k to Z conversion is only defined when one grid is shared by all polygons.
    if (zGrids == null)
      throw new GeometryException("GeoPolygonPatch3D.KtoZ: Could not convert: 2D case.");
    else if (zGrids.length != 1)
      throw new GeometryException("GeoPolygonPatch3D.KtoZ: Could not convert: Z depends on XY.");
    else
      return zGrids[0].KtoZ(k);
  }

  public double KtoZ(int i, int k)
      throws GeometryException
  {
    // With one shared grid, the polygon index i is ignored.
    if (zGrids == null)
      throw new GeometryException("GeoPolygonPatch3D.KtoZ: Could not convert: 2D case.");
    else if (zGrids.length == 1)
      return zGrids[0].KtoZ(k);
    else
      return zGrids[i].KtoZ(k);
  }

  /**
   * Returns the number of indices needed for accessing the geometry. It is used
   * as a rank in some multidimensional arrays used in the package.
   */
  @Override
  public int rank()
  {
    // The polygon index is always one index; a 3D patch adds a layer index.
    if (zGrids == null)
      return 1;
    else
      return 2;
  }

  /**
   * Returns the dimension descriptions for the geometry. Number of resulting
   * arrays is equal to rank().
   */
  @Override
  public DimensionInfo[] getDimensions()
  {
    if (zGrids == null)
      return super.getDimensions();
    else
      return new DimensionInfo[]
      { new DimensionInfo("npolygons", polygons.size() - 1),
          new DimensionInfo("Z", zGrids[0].getDimensions()[0].getSize() - 1) };

  }

  public void createZGrids(double[][] zLayers, boolean storedAsDepths)
  {
    zGrids = null;
    zarrays = null;
    if (zLayers == null)
      return;
    int nGrids = (zLayers.length == 1 ? 1 : polygons.size());
    zGrids = new ZArray[nGrids];
    for (int i = 0; i < nGrids; i++)
      this.zGrids[i] = new ZArray(zLayers[i], storedAsDepths);
    calculateVerticalExtent();
  }

  protected void calculateVerticalExtent()
  {
    if (zGrids != null)
    {
      if (zGrids.length == 1)
      {
        // A single grid gives its own extent; the loop below handles several grids.
        vextent = new VerticalExtent(zGrids[0]);
      }
      else if (zGrids.length > 1)
      {
        vextent = new VerticalExtent();
        double min = Double.NaN, max = Double.NaN;
        // All grids are assumed to share the first grid's depth or height convention.
        vextent.setStoredAsDepth(zGrids[0].isStoredAsDepths());
        min = zGrids[0].getCoords()[0];
        max = zGrids[0].getCoords()[zGrids[0].numberLayers() - 1];

        // For depth grids, min keeps the smallest first coordinate and max the largest last
        // coordinate. For example, grids running 0..100 and 5..200 give min 0 and max 200.
        // Otherwise both comparisons are reversed.
        if (zGrids[0].isStoredAsDepths())
          for (int i = 1; i < zGrids.length; i++)
          {
            if (min > zGrids[i].getCoords()[0])
              min = zGrids[i].getCoords()[0];
            if (max < zGrids[i].getCoords()[zGrids[i].numberLayers() - 1])
              max = zGrids[i].getCoords()[zGrids[i].numberLayers() - 1];
          }
        else
          for (int i = 1; i < zGrids.length; i++)
          {
            if (min < zGrids[i].getCoords()[0])
              min = zGrids[i].getCoords()[0];
            if (max > zGrids[i].getCoords()[zGrids[i].numberLayers() - 1])
              max = zGrids[i].getCoords()[zGrids[i].numberLayers() - 1];
          }
        vextent.setMinZ(min);
        vextent.setMaxZ(max);
      }
      else
      {
        vextent = null;
      }
    }
    else
    {
      vextent = null;
    }
  }

  public VerticalExtent getVerticalExtent()
  {
    return vextent;
  }

  /**
   * Gets the i-th Z array
   */
  public ZArray getZArray(int index)
  {
    // A single Z grid is shared by all polygons.
    if (this.zGrids.length == 1)
      return this.zGrids[0];
    return this.zGrids[index];
  }

  /**
   * Gets the 2D array of Z arrays, one single-element row per Z grid.
   * 
   * @return ZArray[0..NZgrids][0], or null if there are no Z grids
   */
  public ZArray[][] getZArrays()
  {
    if (this.zGrids == null || this.zGrids.length < 1)
      return null;
    // Built on the first call and the same array is returned after that.
    if (this.zarrays == null)
    {
      this.zarrays = new ZArray[this.zGrids.length][1];
      for (int i = 0; i < this.zGrids.length; i++)
      {
        this.zarrays[i][0] = this.zGrids[i];
      }
    }

    return this.zarrays;
  }

  /**
   * Gets the Z array of the polygon that contains the given x, y coordinates,
   * or null if there is none
   */
  public ZArray getZArray(double x, double y)
  {
    try
    {
      int i = this.XYtoI(x, y);
      // A negative index means no polygon contains the point.
      if (i <= -1)
        return null;
      else
        return this.getZArray(i);
    }
    catch (Exception e)
    {
      // Any failure in the lookup is reported the same way as no containing polygon.
      return null;
    }
  }

  /**
   * Gets i-th ZArray; j is ignored. This is to have the same signature as
   * other methods in this class with two coordinates.
   */
  public ZArray getZArray(int i, int j)
  {
    return this.getZArray(i);
  }

  /**
   * Returns the last value of the Z array of the polygon containing (i, j),
   * or 0 if there is none.
   */
  public double getHeight(int i, int j)
  {
    try
    {
      // The integer pair is passed as x, y coordinates to XYtoI.
      int ii = this.XYtoI(i, j);
      if (ii <= -1)
        return 0.0;
      else
      {
        ZArray za = this.getZArray(ii);
        return za.data[za.data.length - 1];
      }
    }
    catch (Exception e)
    {
      // A result of 0.0 cannot be told apart from a real height of zero.
      return 0.0;
    }
  }

  /**
   * Removes n-th polygon from this polygon layer. Also updates the z grids
   */
  @Override
  public void removePolygon(int n)
  {
    super.removePolygon(n);
    if (this.zGrids == null || this.zGrids.length == 1)
        return;
    // polygons already has the polygon removed at this point
    ZArray[] zGridsNew = new ZArray[this.polygons.size()];
    for (int i = 0; i < n; i++)
        zGridsNew[i] = zGrids[i];
    for (int i = n+1; i < this.polygons.size()+1; i++)
        zGridsNew[i-1] = zGrids[i];
    this.zGrids = zGridsNew;
    this.zarrays = null;
  }
}
