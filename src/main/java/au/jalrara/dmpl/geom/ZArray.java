package au.jalrara.dmpl.geom;

import au.jalrara.app.util.ArrayUtilities;
import au.jalrara.app.util.Assert;
import au.jalrara.data.DimensionInfo;

import java.io.Serializable;

/**
 * Encapsulates an array of Z coordinates.  Unlike the XY grids that have
 * square or triangular cells, ZArrays are just 1 dimensional arrays.
 */

public class ZArray
implements Geometry, Serializable
{
   protected double[] data = null;
   /**
    * Added to each z value only by the getAbsolute* depth and height methods.
    */
   protected double datum = 0.0;
   protected boolean storedAsDepths = false;
   protected boolean monotonicallyIncreasing = true;


   /**
    * Default constructor.
    */

   public ZArray()
   {
      super();
   }

   /**
    * Constructs an array of coordinate values.
    * @param data array of coordinate z values for each vertex
    */

   public ZArray(double[] data)
   {
      this(data, false, 0.0);
   }

   /**
    * Constructs an array of coordinate values for nodes that are either
    * stored as elevations from a given datum, or are stored as depths
    * from the surface.
    * @param data array of coordinate z values for each vertex
    * @param storedAsDepths true if depths stored instead of elevations
    */

   public ZArray(double[] data, boolean storedAsDepths)
   {
      this(data, storedAsDepths, 0.0);
   }

   /**
    * Constructs an array of coordinate values for nodes that are either
    * stored as elevations from a given datum, or are stored as depths
    * from the surface.
    * @param data array of coordinate z values for each vertex
    * @param storedAsDepths true if depths stored instead of elevations
    * @param datum the datum to which the z values are relative
    */

   public ZArray(double[] data, boolean storedAsDepths, double datum)
   {
      this.data = data;
      this.storedAsDepths = storedAsDepths;
      this.datum = datum;

      // A non-null array must hold at least one value, since the last element is read here.
      if (data != null)
      { // Determine (and record) if z-array is monotonically increasing.
       // The direction is decided by comparing the two ends. An array whose ends are equal is
       // checked as decreasing.
       this.monotonicallyIncreasing =
         (data[data.length-1] > data[0]) && ArrayUtilities.isMonotonic(
            data, true);
       if (!this.monotonicallyIncreasing)
         Assert.that(
            ArrayUtilities.isMonotonic(
            data, false));
       else
       {
          double d = data[0];
       }
      } 
   }
   
   /**
    * Returns minimum Z value
    */

   public double getMin()
   {
      // Looks only at the two ends, which is valid only because the constructor requires the
      // values to be monotonic.
      if (this.data[0] > this.data[this.data.length-1])
         return data[this.data.length-1];
      else
         return data[0];
   }

   /**
    * Returns maximum Z value
    */

   public double getMax()
   {
      if (this.data[0] < this.data[this.data.length-1])
         return data[this.data.length-1];
      else
         return this.data[0];
   }

   /**
    * Returns a deep copy of this object.
    */

   public Object clone()
   {
      // Cloning a double[] copies every value, so later writes to either object do not affect the
      // other.
      return new ZArray(data.clone(), storedAsDepths, datum);
   }

   /**
    * Standard equality test.
    */
   
   public boolean equals(Object obj)
   {
      if (obj == null)
         return false;

      if (this == obj)
         return true;

      if (!(obj instanceof ZArray))
         return false;

      ZArray other = (ZArray)obj;

      // Only the z values are compared, so arrays that differ only in datum or storedAsDepths are
      // equal. The != test treats NaN as unequal to itself.
      if (other.data.length != data.length)
         return false;

      for (int i=0; i<data.length; i++)
         if (other.data[i] != data[i])
            return false;

      return true;
   }

   /**
    * Hash code consistent with {@link #equals(Object)}.
    */

   public int hashCode()
   {
      if (data == null)
         return 0;
      int h = data.length;
      for (int i=0; i<data.length; i++)
      {
         long bits = Double.doubleToLongBits(data[i] + 0.0);
         h = 31*h + (int)(bits ^ (bits >>> 32));
      }
      return h;
   }

   /**
    * Displays the data array coordinate values for this object in a
    * single string.
    */

   public String toString()
   {
      String str;
      // Shows at most three values. For example, five nodes give "ZArray[5 nodes: 1.0, 2.0,
      // 3.0,...]".
      str = new String("ZArray[" + data.length + " nodes");
      int n = data.length < 3 ? data.length : 3;
      for (int i=0; i<n; i++)
      {
         str += (i > 0 ? ", " : ": ");
         str += data[i];
      }
      if (data.length > 3)
         str += ",...";
      str += "]";
      return str;
   }

   /**
    * Returns the number of nodes.
    * @see #getCoords()
    */
   
   public int numberLayers()
   { return data != null ? this.data.length : 0; }

   /**
    * Returns true if the z values in this array are stored as depths (relative
    * to datum) instead of heights/elevations.
    */
 
   public boolean isStoredAsDepths() 
   { return this.storedAsDepths; }

   /**
    * Returns the datum as the absolute z value of a datum plane from which
    * z's are measured.
    */
 
   public double getDatum() 
   { return this.datum; }

   /**
    * Returns true if the z values in this array increase monotonically.
    */

   public boolean isZMonotonicallyIncreasing() 
   { return this.monotonicallyIncreasing; }

   /**
    * Returns the data array that will be in elevations or depths, depending
    * on {@link #isStoredAsDepths()}.
    */

   public double[] getCoords() 
   { return this.data; }

   /**
    * Returns the z values offset by the datum and expressed as depths, in a
    * new array, or null if there is no data.
    */

   public double[] getAbsoluteDepths() 
   { 
      double[] depths = this.data; 
      if (this.data != null)
      {
         // Elevations are negated to become depths. For example, a height of 10 with datum 2 gives
         // a depth of -12.
         double dir = this.storedAsDepths ? 1 : -1;
         depths = new double[this.data.length];
         for (int i = 0; i < depths.length; i++)
            depths[i] = dir * (this.data[i] + this.datum);
      }
      return depths;
   }

   /**
    * Returns the z values expressed as heights/elevations (depths are
    * negated), in a new array, or null if there is no data.
    */

   public double[] getHeights() 
   { 
      double[] heights = this.data; 
      if (this.data != null)
      {
         // Unlike getAbsoluteHeights, the datum is not added here.
         double dir = this.storedAsDepths ? -1 : 1;
         heights = new double[this.data.length];
         for (int i = 0; i < heights.length; i++)
            heights[i] = dir * this.data[i];
      }
      return heights;
   }

   /**
    * Returns the z values offset by the datum and expressed as
    * heights/elevations, in a new array, or null if there is no data.
    */

   public double[] getAbsoluteHeights() 
   { 
      double[] heights = this.data; 

      if (this.data != null)
      {
         double dir = this.storedAsDepths ? -1 : 1;
         heights = new double[this.data.length];
         for (int i = 0; i < heights.length; i++)
            heights[i] = dir * (this.data[i] + this.datum);
      }
      return heights;
   }

   /**
    * Always returns 1.
    */

   public int rank() { return 1; }
   
   /**
    * Returns the Dimensions object for this 1D geometry.
    * @return array with one Dimension element.
    */

   public DimensionInfo[] getDimensions()
   {
      // The dimension is the number of intervals between nodes. For example, 5 nodes give 4.
      return new DimensionInfo[] { new DimensionInfo("Z", this.data.length-1) }; 
   }

 /**
  * Returns the array index of the interval surrounding a z value.
  * 
  * @param z
  *           the z value.
  * @return the integer array index corresponding to the z value of interest.
  */

   public int ZtoK(double z) 
   { return ArrayUtilities.convertValueToIndex(this.data, this.monotonicallyIncreasing, z); }

 /**
  * Returns the Z value associated with a location index k.
  * 
  * @param k
  *           the location index.
  * @return the z value computed from the array values coordinates.
  */

   public double KtoZ(int k) 
   { return this.data[k]; }

 /**
  * Returns the z value in the layer corresponding to a fractional grid
  * location k.
  * 
  * @param k
  *           the fractional location index.
  * @return the z value.
  */

   public double KtoZ(double k) 
   { 
       // Linear interpolation between the two nodes around k. For example, k = 1.25 with data[1] =
       // 10 and data[2] = 14 gives 11. k must not exceed length-1.
       int index1 = (int)k, index2 = Math.min(index1 + 1, this.data.length - 1);
       double diff = this.data[index2] - this.data[index1];
       return (diff == 0 ? this.data[index1] : this.data[index1] + diff*(k - index1));
   }

 /**
  * Returns layer centre depth/elevations given a set of layer edges.
  * 
  * @param layers
  *           the depth/elevation values of each layer's top edge plus the
  *           bottom node of the last layer.  There must be at least two
  *           values in this array.
  * @return the z value of each layer centre.
  */
 
   public static double[] getLayerCentres(double[] layers) 
   { 
      Assert.that(layers != null && layers.length > 1);
      // Each centre is the midpoint of two neighbouring edges. For example, [0, 2, 6] gives [1,
      // 4].
      double[] d = new double[layers.length - 1];
      for (int i = 0; i < d.length; i++)
         d[i] = (layers[i+1] + layers[i])/2.0;
      return d;
   }
   
 /**
  * Convert a list of thicknesses to a list of depths/heights, where the
  * datum is a specified depth/height from the front of the thicknesses array.
  * If the datum is above the top node, then the vertical direction indicates
  * if the top node is deeper than the datum or higher than the datum.
  * 
  * @param thicknesses
  *          array of thicknesses of each layer.
  * @param originDepth
  *          the depth/height of the datum from the front face of the multilayer,
  *          which may be within a layer or above or below all layers.
  * @param down \true if the depths of all layers equal the depth of the
  *          previous layer plus the thickness of the current layer.
  * @return an array of the depth/elevation of each layer's top, with an extra
  *          index at the end representing the depth/elevation of the last+1 
  *          layer's top, ie the bottom of the last layer.  This value is in the
  *          same coordinate system as the thickness, if the thickness is the
  *          relative depth or height.
  */

   public static double[] convertThicknessesToDepths(double[] thicknesses, double originDepth, boolean down) 
   { 
      int n = thicknesses.length;
      double sign = down ? 1 : -1;
      double[] depths = new double[n + 1];
      // The datum becomes zero. For example, thicknesses [1, 2, 3] with origin 1.5 and down give
      // [-1.5, -0.5, 1.5, 4.5]. With down false, the same input gives [1.5, 0.5, -1.5, -4.5].
      double depth = -originDepth*sign;
      depths[0] = depth;
      for (int i = 0; i < n; i++)
      {
         depth += thicknesses[i]*sign;
         depths[i+1] = depth;
      }

      return depths; 
   }

 /**
  * Convert a list of thicknesses to a list of depths, where the
  * origin is referenced by a layer index.
  * @param thicknesses
  *          the array of the thicknesses of each layer.
  * @param originLayerIndex
  *          the layer index of the origin.
  * @param down \true if the depths of all layers equal the depth of the
  *          previous layer plus the thickness of the current layer.
  * @return an array of the depth of each layer's top, with an extra
  *          index at the end representing the depth of the last+1 layer's
  *          top, ie the bottom of the last layer.  This value is in the
  *          same coordinate system as the thickness, if the thickness is the
  *          relative depth.
  */

   public static double[] convertThicknessesToDepths(double[] thicknesses, int originLayerIndex, boolean down) 
   { 
      double dz = 0.0;
      // Summing the thicknesses above the origin layer puts that layer's top at zero. For example,
      // index 2 with [1, 2, 3] gives [-3, -2, 0, 3]. An index past the array length throws.
      for (int i = 0; i < originLayerIndex; i++)
         dz += thicknesses[i];
      return convertThicknessesToDepths(thicknesses, dz, down); 
   }
  
 /**
  * Computes the minimum elevation in this data set, or NaN if there is no
  * data.  If depths are stored, they are negated to give elevations.
  */
 
   public double getAbsoluteMin()
   {
      if (this.data == null) return Double.NaN;
      double first = this.data[0];
      double last = this.data[this.data.length-1];
      // The datum is not applied. For depths, the lowest elevation is the negated larger of the
      // two end depths.
      if (this.storedAsDepths)
         return first < last ? -last  : -first;
      else
         return first < last ? first : last;
   }

 /**
  * Computes the maximum elevation in this data set, or NaN if there is no
  * data.  If depths are stored, they are negated to give elevations.
  */
 
   public double getAbsoluteMax()
   {
      if (this.data == null) return Double.NaN;
      double first = this.data[0];
      double last = this.data[this.data.length-1];
      // For depths, the highest elevation is the negated smaller of the two end depths.
      if (this.storedAsDepths)
         return last > first ? -first : -last ;
      else
         return last > first ? last : first;
   }
}
