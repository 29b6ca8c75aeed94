/*
 * A raw Vector of contour pieces for one contour level; getContourPolyline casts each element, so
 * anything other than a ContourPolyline added here throws ClassCastException when read.
 */
package au.jalrara.dmpl.geom;

import java.util.Vector;

public class Contours extends Vector
{
  protected double cval = 0;

  //---------------------------------------------------------------------------
  
  public Contours(double _cval)
  {
    super();
    cval = _cval;
  }

  //---------------------------------------------------------------------------
  
  public Contours(double _cval, int n)
  {
    super(n);
    cval = _cval;
  }

  //---------------------------------------------------------------------------
  
  public double getContourValue()
  {
    return cval;
  }

  //---------------------------------------------------------------------------
  
  public ContourPolyline getContourPolyline(int i)
  {
    // An index outside 0..size-1 throws ArrayIndexOutOfBoundsException from Vector.elementAt.
    return (ContourPolyline) ( super.elementAt(i) );
  }
}
