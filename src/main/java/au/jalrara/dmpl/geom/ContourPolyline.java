/*
 * A polyline that carries the contour level it was traced at, plus an optional label position and
 * angle for drawing it; the level is fixed at construction and only the label fields change
 * afterwards.
 */
package au.jalrara.dmpl.geom;

import java.io.Serializable;

public class ContourPolyline extends GeoPolyline implements Serializable
{
  protected double cval = 0;
  /**
   * Null until setLabelPosition gets a point; holds its own copy, so later changes to the caller's
   * point don't move the label.
   */
  protected GeoPoint labelPos = null;
  /**
   * Stored as given; no unit or range is enforced here.
   */
  protected double labelAngle = 0;

  //---------------------------------------------------------------------------
  public ContourPolyline(double cval)
  {
    super();
    this.cval = cval;
  }

  //---------------------------------------------------------------------------
  public ContourPolyline(double cval, double p1_x, double p1_y, double p2_x, double p2_y)
  {
    super(p1_x, p1_y, p2_x, p2_y);
    this.cval = cval;
  }

  //---------------------------------------------------------------------------
  public ContourPolyline(double cval, double[] xpoints, double[] ypoints, int npoints)
  {
    super(xpoints, ypoints, npoints);
    this.cval = cval;
  }

  //---------------------------------------------------------------------------
  public double getContourValue()
  {
    return cval;
  }

  //---------------------------------------------------------------------------
  public void setLabelPosition(GeoPoint labelPos)
  {
    // Copies only X and Y into a new GeoPoint, so any extra coordinate of a subclass such as
    // GeoPoint3D is dropped; null clears the label.
    if( labelPos != null )
      this.labelPos = new GeoPoint(labelPos.getX(), labelPos.getY());
    else
    	this.labelPos = null;
  }

  //---------------------------------------------------------------------------
  public GeoPoint getLabelPosition()
  {
    return labelPos;
  }

  //---------------------------------------------------------------------------
  public void setLabelAngle(double labelAngle) 
  { 
    this.labelAngle=labelAngle; 
  }

  //---------------------------------------------------------------------------
  public double getLabelAngle() 
  { 
    return labelAngle; 
  }
}
