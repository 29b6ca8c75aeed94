package au.jalrara.dmpl.proj;

import java.io.Serializable;

/**Project geographic coordinates onto the axes in degrees.
*/
public class Geographic extends MapProjection implements Serializable
{
  /**
   * Same text as the proj= value written by toString.
   */
  public static final String PROJ_PREFIX = "latlon";
  
  /**
   * Only delegates. The ellipsoid never changes the copied coordinates and appears only in
   * toString.
   */
  public void setEllipsoid(Ellipsoid el)
  {
    super.setEllipsoid(el);
  }
  
  public void forward(double[] lons,double[] lats,int n, 
                      double[] easts, double[] norths)
  {
    // Input and output both start at index 0.
    forward(lons, lats, n, 0, 0, easts, norths);
  }
  
  public void inverse(double[] easts, double[] norths, int n, 
                      double[] lons, double[] lats)
  {
    inverse(easts, norths, n, 0, 0, lons, lats);
  }
  
  /**Implement the inverse projection by copying the coordinates.
   *  @param easts the input x-coordinates
   *  @param norths the input y coordinates
   *  @param n the number of points
   * @param start the starting position in the input and output arrays
   * @param lons the output longitude array
   * @param lats the output latitudes array
   */
  public void inverse(double[] easts, double[] norths, int n,int start,
                      double[] lons, double[] lats)
  {
    inverse(easts, norths, n, start, start, lons, lats);
  }
  
  /** Implement the forward projection by copying the coordinates.
   *  @param lons the x-coordinates
   *  @param lats the y coordinates
   *  @param n the number of points
   * @param start the starting position in the input and output arrays
   * @param easts the output eastings array
   * @param norths the output northings array
   */
  public void forward(double[] lons, double[] lats, int n, int start,
                      double[] easts, double[] norths)
  {
    forward(lons, lats, n, start, start, easts, norths);
  }
  
  /**
   *Implement the forward projection by copying the coordinates.
   *  @param lons the x-coordinates
   *  @param lats the y coordinates
   *  @param n the number of points
   *  @param inputStart the starting position in the input arrays
   * @param outputStart the starting position in the output arrays
   * @param easts the output eastings array
   * @param norths the output northings array
   */
  public void forward(double[] lons, double[] lats, int n, int inputStart, 
                      int outputStart, double[] easts, double[] norths)
  {
    // Identity projection: degrees pass through unchanged. System.arraycopy throws
    // IndexOutOfBoundsException if n is negative or either range runs past its array. It copies
    // correctly even when input and output are the same array with overlapping ranges, and n = 0
    // copies nothing.
    System.arraycopy(lons, inputStart, easts, outputStart, n);
    System.arraycopy(lats, inputStart, norths, outputStart, n);
  }
  
  /** Implement the inverse projection by copying the coordinates.
   *  @param easts the input x-coordinates
   *  @param norths the input y coordinates
   *  @param n the number of points
   * @param inputStart the starting position in the input arrays
   * @param outputStart the starting position in the output arrays
   * @param lons the output longitude array
   * @param lats the output latitudes array
   */
  public void inverse(double[] easts, double[] norths, int n, int inputStart,
                      int outputStart, double[] lons, double[] lats)
  {
    // The same copy with the roles reversed, under the same bounds rules.
    System.arraycopy(easts, inputStart, lons, outputStart, n);
    System.arraycopy(norths, inputStart, lats, outputStart, n);
  }
  
  public String toString()
  {
    String info = "proj=latlon";
    // String concatenation prints "null" if no ellipsoid is set.
    info += " " + getEllipsoid();
    return info;
  }
  
}
