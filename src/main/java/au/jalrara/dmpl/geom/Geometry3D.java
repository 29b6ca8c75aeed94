package au.jalrara.dmpl.geom;

import au.jalrara.dmpl.data.VerticalExtent;

/**
 * Geometry with a 3rd dimension, which is the height.
 * 
 * 
 */
public interface Geometry3D extends Geometry
{
  /**
   * The overall vertical extent. Per-column extents come from the getZArray methods, indexed by i
   * (easting) then j (northing).
   */
  VerticalExtent getVerticalExtent();

  /**
   * Get a raw array of all the vertical profiles (z columns and associated
   * metadata), indexed by i (easting) and j (northing).
   * 
   * NOTE: Data MUST NOT be altered.
   * 
   */
  ZArray[][] getZArrays();

  /**
   * Get the vertical extent (z column) at some raw indexes.
   * 
   * @param i
   *          Easting index.
   * @param j
   *          Northing index.
   * @return The vertical extent at the given position.
   */
  ZArray getZArray(int i, int j);

  /**
   * Get the vertical extent (z column) at some position.
   * 
   * @param x
   *          Easting coordinate.
   * @param y
   *          Northing coordinate.
   * @return The vertical extent at the given position.
   */
  ZArray getZArray(double x, double y);

  /**
   * Get the height from underlying surface to the top of the vertical profile
   * for a given position.
   * 
   * @param x
   *          Easting index.
   * @param y
   *          Northing index.
   * @return The height of this column above the ground.
   * 
   * @see au.jalrara.dmpl.data.VerticalExtent getHeight()
   */
  double getHeight(int x, int y);
}
