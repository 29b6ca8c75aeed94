/*
 * A circle built on GeoEllipse, either from a centre and radius or from three points passed to the
 * ellipse constructor.
 */
package au.jalrara.dmpl.geom;

//---------------------------------------------------------------------------
public class GeoCircle extends GeoEllipse
{
  public GeoCircle(double x, double y, double r) { super(x, y, r); }
    public GeoCircle( double x1, double y1,
		      double x2, double y2,
		      double x3, double y3 )
    {
	super( x1, y1, x2, y2, x3, y3 );
    }
  public double getRadius() {
    return getWidth();
  }
  @Override
  public String toString() {
    return "GeoCircle[{" + getX() + ", " + getY() + "}, {" + getRadius () + " }]";
  }
  @Override
  public double calculateArea() {
    // Treats getWidth as the radius: a width of 2 gives pi times 4, about 12.57.
    return Math.PI*getRadius()*getRadius();
  }
}
