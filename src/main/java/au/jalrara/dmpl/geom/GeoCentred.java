package au.jalrara.dmpl.geom;

import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;

//----------------------------------------------------------------------------
/**
 * Defines a shape by a centre point and a boundary of perimeter points.
 */

public class GeoCentred implements GeoShape
{  
  /**
   * The centre and the boundary are independent. The boundary is never derived from the centre.
   */
  GeoPoint centre = new GeoPoint();
  GeoPolygon boundary = new GeoPolygon();

  //---------------------------------------------------------------------------
  public GeoCentred() { }

  //---------------------------------------------------------------------------
  
  public GeoCentred( GeoPoint c )
  {
    // Stores the given point itself, so a caller changing it also moves the centre used by later
    // addPerimeter calls.
    centre = c;
  }

  /**
   * Always 0, whatever the boundary holds.
   */
  public double calculateArea()
  {
    return 0;
  }
  
  public GeoPolygon getBoundary()
  {
    return boundary;
  }
  
  /**
   * The extent comes from the boundary points alone; the centre is ignored.
   */
  public GeoExtent getExtent()
  {
    return getBoundary().getExtent();
  }
  public DimensionInfo[] getDimensions()
  {
    return new DimensionInfo[] { new DimensionInfo("ngeocentred", 1) };
  }


  public int rank()
  {
    return 1;
  }

  //---------------------------------------------------------------------------
  /** 
   * Appends one point to the boundary.
   *
   * @param p
   *   A properly constructed GeoPoint.
   */
  
  public void addPerimeter( GeoPoint p )
  {
    boundary.addPoint( p );
  }
    
  /**
   * The angle is taken in degrees. Offsets are applied to the centre as it is at call time, so
   * points already added do not follow later changes to the centre.
   */
  public void addPerimeter( double distance, double angle )
  {
    double xoffset = distance*Math.cos( Math.toRadians( angle ) );
    double yoffset = distance*Math.sin( Math.toRadians( angle ) );
    addPerimeter( new GeoPoint( centre.x+xoffset, centre.y+yoffset ) );
  }
  
  /**
   * Same offsets as the 2D form, with the height carried as the Z of a GeoPoint3D.
   */
  public void addPerimeter( double distance, double angle, double height )
  {
    double xoffset = distance*Math.cos( Math.toRadians( angle ) );
    double yoffset = distance*Math.sin( Math.toRadians( angle ) );
    addPerimeter( new GeoPoint3D( centre.x+xoffset, centre.y+yoffset, height ) );
  }

  /**
   *  Intersection with the given limits is not supported.
   *
   *   @param limits
   *       The GeoShape outlining the boundary to crop to.
   *   @return
   *       Always null.
   */
  
  public GeoShape createIntersection( GeoExtent limits )
  {
    return null;
  }

  public IndexSet[] extractInidces(GeoShape subset)
  {
    return null;
  }
}
