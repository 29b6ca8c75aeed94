package au.jalrara.dmpl.geom;

import java.awt.geom.Point2D;

/**
 * A class for handlng 3D plus time points.
 * 
 * 
 */
public class GeoTimePoint3D extends GeoPoint3D
{
  /**
   * The time co-ordinate of this point.
   */
  double time = 0;

  public GeoTimePoint3D()
  {
    this(0, 0, 0, 0);
  }

  /**
   * @param or
   */
  public GeoTimePoint3D(GeoPoint3D or)
  {
    // time is left at 0 here; use the two-argument form to carry a time.
    super(or);
  }

  /**
   * Set the value.
   * 
   * @param x
   * @param y
   * @param z
   * @param t
   */
  public GeoTimePoint3D(double x, double y, double z, double t)
  {
    super(x, y, z);
    time = t;
  }

  /**
   * Handle the upgrade from a GeoPoint3D to this time-based data.
   * 
   * @param or
   * @param time
   */
  public GeoTimePoint3D(GeoPoint3D or, double time)
  {
    this(or.getX(), or.getY(), or.getZ(), time);
  }

  public GeoTimePoint3D(double x, double y, double z)
  {
    super(x, y, z);
  }

  public Object clone()
  {
    return new GeoTimePoint3D(getX(), getY(), getZ(), getTime());
  }

  /**
   * Get the time coordinate of this point.
   * 
   * @return
   */
  public double getTime()
  {
    return time;
  }

  /**
   * Set the time coordinate of this point.
   * 
   * @param time
   */
  public void setTime(double time)
  {
    this.time = time;
  }

  /**
   * Parse a string to a point.
   * 
   * @param stringvalue
   * @param order
   * @return the parsed point.
   */
  public static Point2D.Double parsePoint(String stringvalue, int[] order)
  {
    // Only strings shorter than 5 characters throw; any other parse failure returns null.
    GeoTimePoint3D p = null;
    if (stringvalue.length() < 5)
      throw new IllegalArgumentException(
          new StringBuilder("Provided String does not seem to be of correct format, too short: ").append(stringvalue).toString());

    // Maybe strip the square brackets
    int trims = 0;
    int trime = 0;
    if (stringvalue.trim().startsWith("["))
      trims++;
    if (stringvalue.trim().endsWith("]"))
      trime++;
    // At most one leading '[' and one trailing ']' are removed.
    String values = stringvalue.trim().substring(trims,
        stringvalue.trim().length() - trime);

    // Split into items
    String[] nv = values.split(",");
    // Falls back to splitting on spaces when the commas give fewer than 3 fields, as in "1 2 3".
    if (nv.length < 3)
      nv = values.split(" ");

    try
    {
      // Parse each item
      double[] vals = new double[4];
      // At most 4 fields are read, each as "name=value", "name:value" or a bare value. order[i]
      // picks the slot (x, y, z, t), and unfilled slots stay 0.
      for (int i = 0; (i < 4) && (i < nv.length); i++)
      {
        // Split into field name and value
        String[] v = nv[i].split("=");
        String vv = null;
        if (v.length == 1)
        {
          v = nv[i].split(":");
          if (v.length == 1)
            vv = v[0];
        }
        if (v.length > 1)
          vv = v[1];
        // Store the value
        vals[order[i]] = java.lang.Double.valueOf(vv).doubleValue();
      }
      p = new GeoTimePoint3D(vals[0], vals[1], vals[2], vals[3]);
    }

    // when things can't be parsed just leave the point as null
    catch (Exception e)
    {
    }
    return p;
  }
}
