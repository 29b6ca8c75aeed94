package au.jalrara.dmpl.geom;

import au.jalrara.data.DimensionInfo;

/**
 * A super-basic geometry class that must have an arbitrary number of
 * dimensions.
 * 
 * The DimensionInfo objects tell you what order the dimensions are in.
 * 
 */
public interface Geometry extends Cloneable
{
  /**
   * @return The number of dimensions in this gridded object.
   */
  int rank();

  /**
   * Get the min-max values for all the dimensions of this gridded object.
   * 
   * @return The min max values, in the dimension value order as defined in the
   *         data model descriptor.
   */
  DimensionInfo[] getDimensions();
}
