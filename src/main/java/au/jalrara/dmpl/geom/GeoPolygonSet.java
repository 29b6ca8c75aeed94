package au.jalrara.dmpl.geom;

import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

/**
 * Defines a set of polygons arbitrarily positioned in a coordinate space.
 * 
 */
public class GeoPolygonSet
    implements GeoShape, Serializable, GeoShapeSet<GeoPolygon>
{
  /**
   * Initial capacity 4, growing by 8 elements at a time.
   */
  protected Vector<GeoPolygon> polygons = new Vector<GeoPolygon>(4, 8);

  public GeoPolygonSet()
  {
  }

  public GeoPolygonSet(double[] xpoints, double ypoints[], int npoints)
  {
    add(new GeoPolygon(xpoints, ypoints, npoints));
  }

  public GeoPolygonSet(GeoPolygon polygon)
  {
    add(polygon);
  }

  public GeoPolygonSet(GeoPolygon[] polygons)
  {
    if (polygons != null)
      add(polygons);
  }

  public GeoPolygonSet(Collection<GeoPolygon> polygons)
  {
    // Replaces the default vector with a new one holding the collection's elements in iteration
    // order.
    this.polygons = new Vector<GeoPolygon>(polygons);
  }

  public GeoPolygonSet(GeoPolygonSet set)
  {
    // The two sets share the same polygon objects; only the vector is new.
    polygons.addAll(set.polygons);
  }

  /**
   * Returns an array of all polygons of this polygon set.
   * 
   * @return an array containing the polygons of the polygon set.
   */
  public GeoPolygon[] toArray()
  {
    GeoPolygon[] pls = new GeoPolygon[polygons.size()];
    for (int i = 0; i < polygons.size(); i++)
      pls[i] = polygons.elementAt(i);
    return pls;
  }

  /**
   * Returns the number of polygons in this polygon set.
   */
  public int numberPolygons()
  {
    return polygons.size();
  }

  /**
   * Returns the number of polygons in this polygon set.
   */
  public int size()
  {
    return polygons.size();
  }

  /**
   * Returns the i-th polygon in this polygon set.
   */
  public GeoPolygon getGeoShape(int index)
  {
    return polygons.elementAt(index);
  }

  /**
   * Sets the i-th polygon in this polygon set.
   */
  public void setGeoShape(int index, GeoPolygon polygon)
  {
    polygons.setElementAt(polygon, index);
  }

  /**
   * Adds a polygon to the set of polygons.
   */
  public void add(GeoPolygon polygon)
  {
    polygons.addElement(polygon);
  }

  public void add(GeoPolygon[] polygons)
  {
    for (int i = 0; i < polygons.length; i++)
      this.polygons.addElement(polygons[i]);
  }

  /**
   * Removes a polygon from the set of polygons.
   */
  public void remove(GeoPolygon polygon)
  {
    // Vector removes only the first element equal to the argument.
    polygons.removeElement(polygon);
  }

  /**
   * Removes all polygons from this polygon set.
   */
  public void removeAll()
  {
    polygons.removeAllElements();
  }

  /**
   * Returns the extent of this geometry, i.e. the union of the extents of all
   * polygons in the set.
   */
  public GeoExtent getExtent()
  {
    // An empty set returns the extent from the no-argument constructor unchanged.
    GeoExtent extent = polygons.isEmpty() ? new GeoExtent()
        : new GeoExtent(((GeoPolyline) polygons.elementAt(0)).getExtent());

    for (int i = 1; i < polygons.size(); i++)
      extent
          .union(((GeoPolyline) polygons.elementAt(i)).getExtent());

    return extent;
  }

  /**
   * Returns the boundary of the extent of this object.
   * 
   * @return the boundary as a polygon.
   */
  public GeoPolygon getBoundary()
  {
    return getExtent().getBoundary();
  }

  /**
   * Calculates the approximate area of this polygon set.
   * 
   * @return The area as the sum of areas of the individual polygons.
   */
  public double calculateArea()
  {
    // An empty set has area 0.0.
    double area = 0.0;
    for (int i = 0; i < polygons.size(); i++)
      area += ((GeoPolyline) polygons.elementAt(i)).calculateArea();

    return area;
  }

  /**
   * Returns the number of indices needed for accessing the geometry. It is used
   * as a rank in some multidimensional variables used in the package.
   */
  public int rank()
  {
    return 1;
  }

  /**
   * Returns the dimension descriptions for the geometry. Number of resulting
   * dimensions is equal to rank().
   */
  public DimensionInfo[] getDimensions()
  {
    DimensionInfo dimInfo = new DimensionInfo("n", polygons.size());
    return new DimensionInfo[]
    { dimInfo };
  }

  public GeoShape createIntersection(GeoExtent limits)
  {
    Vector<GeoPolygon> shapes = new Vector<GeoPolygon>();
    GeoShape s;
    for (int i = 0; i < numberPolygons(); i++)
      if ((s = polygons.elementAt(i).createIntersection(limits)) != null)
        shapes.add((GeoPolygon) s);

    try
    {
      // Creating the result by runtime class keeps the subclass type. It requires an accessible
      // no-argument constructor; if creation fails, null is returned.
      GeoPolygonSet set = (GeoPolygonSet) getClass()
          .newInstance();
      set.polygons = shapes;
      return set;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public IndexSet[] extractInidces(GeoShape subset)
  {
    if (!(subset instanceof GeoPolygonSet))
      throw new IllegalArgumentException(
          "Argument is not of type GeoPolylineSet [" + subset + "]");

    GeoPolygonSet req = (GeoPolygonSet) subset;
    Vector<IndexSet> sets = new Vector<IndexSet>();
    IndexSet set[];
    // Polygons are paired by position, up to the shorter of the two sets.
    for (int i = 0; i < numberPolygons() && i < req.numberPolygons(); i++)
    {
      // Only the first index set of each pair is kept; pairs giving null or none are skipped, so
      // result positions need not match polygon positions.
      if ((set = polygons.elementAt(i).extractInidces(req.polygons.elementAt(i))) != null
          && set.length > 0)
        sets.add(set[0]);
    }
    return sets.toArray(new IndexSet[0]);
  }
}
