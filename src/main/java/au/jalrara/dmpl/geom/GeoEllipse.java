package au.jalrara.dmpl.geom;

import au.jalrara.app.util.Assert;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;

/**
 * <p>Title: GeoEllipse</p>
 * <p>Description: A tool class for modelling ellipses.</p>
 */
public class GeoEllipse implements GeoShape
{
	/**
	 * eWidth and eHeight are semi-axes: contains divides by them directly, and the extent spans
	 * twice each.
	 */
	private double eWidth = Double.NaN;
	private double eHeight = Double.NaN;
	private double x = Double.NaN;
	private double y = Double.NaN;

	/**
	 * Constructs a circle given its centre and radius.
	 * @param x
	 * @param y
	 * @param r
	 */
	public GeoEllipse(double x, double y, double r)
	{
		this.x = x;
		this.y = y;
		this.eWidth = r;
		this.eHeight = r;
	}

	/**
	 * Constructs an ellipse given the minor and major axis parameters and centroid.
	 * @param x
	 * @param y
	 * @param eWidth
	 * @param eHeight
	 */
	public GeoEllipse(double x, double y, double eWidth, double eHeight)
	{
		this.x = x;
		this.y = y;
		this.eWidth = eWidth;
		this.eHeight = eHeight;
	}
	
	/**
	 * Constructs an ellipse passing through the specified x,y coordinates.
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param x3
	 * @param y3
	 */
  public GeoEllipse(double x1, double y1, double x2, double y2, double x3, double y3)
  {
  	// The centre of the ellipse is given by Cartessian determinants
  	// and described by:
    //    A = | x1 y1 1 |        B = | x1^2+y1^2 y1 1 |
    //        | x2 y2 1 |            | x2^2+y2^2 y2 1 |
    //        | x3 y3 1 |            | x3^2+y3^2 y3 1 |
    //
    //    C = | x1^2+y1^22 x1 1 |
    //        | x2^2+y2^22 x2 1 |
    //        | x3^2+y3^22 x3 1 |
    //
    // and
    //
    //        | x1^2+y1^2 x1 y1 |                          | x1^2+y1^2 x1 y1 |
    //        | x2^2+y2^2 x2 y2 |                          | x2^2+y2^2 x2 y2 |
    //        | x3^2+y3^2 x3 y3 |                          | x3^2+y3^2 x3 y3 |
    //    D = ------------------           A - 2Dx = B      2Dy = C -------------------
    //           |x1 y1 1|                                             |x1 y1 1|
    //           |x2 y2 1|                                             |x2 y2 1|
    //           |x3 y3 1|                                             |x3 y3 1|
    //
    // as defined at http://mathforum.org/dr.math/problems/alejandre3.20.99.html
    //
    // Or: 
    //      A = x1 (y2-y3) + x2 (y3-y1) + x3 (y1-y2)
    //      B = x1^2+y1^2 (y2-y3) + x22+y2^2 (y3-y1) + x3^2+y3^2 (y1-y2)
    //      C = -((x1^2+y1^2) (x2 - x3) + (x2^2+y2^2) (x3 - x1) + (x3^2+y3^2) (x1 - x2))
    //      D = (x1^2+y1^2) (x2 y3 - x3 y2) + (x2^2+y2^2) (x3 y1 - x1 y3) + (x3^2+y3^2) (x1 y2 - x2 y1)
    //      x = B/(2A)
    //      y = -C/(2A)
    // then, noting that the circle r is given by:
  	//    r^2 = -D/A -x^2 -y^2
    //
    // as shown at: http://mathworld.wolfram.com/Circumcircle.html
  	//
  	// This allows an ellipse with principal axes horizontal and vertical to be calculated (i.e., no diagonalisation)
  	//
  	// Note that if the principal axes are not normal
  	// to the coordinate axes or u is not orthonormal (in R3,4,n)
  	// then rotations need to be applied, see: (matrix algebra)
    //   http://en.wikipedia.org/wiki/Principal_axis_theorem
    //   http://mathworld.wolfram.com/QuadraticForm.html

		double A = x1*y2 + x2*y3 + x3*y1 - x3*y2 - x1*y3 - x2*y1;
		double r1 = (x1*x1+y1*y1);
		double r2 = (x2*x2+y2*y2);
		double r3 = (x3*x3+y3*y3);
		// B is r1(y2-y3)+r2(y3-y1)+r3(y1-y2). For (0,0),(1,1),(2,0) it gives -4, and A gives -2.
		double B = r1*y2 + r2*y3 + r3*y1 - r3*y2 - r1*y3 - r2*y1;
		// C omits the leading minus from the formula above, which is why y negates it. For the
		// main example C is 0.
		double C = r1*x2 + r2*x3 + r3*x1 - r3*x2 - r1*x3 - r2*x1;
		double D = r1*x2*y3 + r2*x3*y1 + r3*x1*y2 - r3*x2*y1 - r1*x3*y2 - r2*x1*y3;
		
		// A is zero exactly when the three points are collinear or two of them coincide, where no
		// circle passes through them.
		Assert.that(A != 0.0);
		
		// For the main example, x = -4/2/-2 = 1 and y = 0.
		x = B/2/A;
		y = -C/2/A;
	  // Both semi-axes get the circumradius, so this always yields a circle. For the main example
	  // it is sqrt(16/4/4+0) = 1.
	  eHeight = eWidth = Math.sqrt((B*B+C*C)/4/A/A+D/A);
		
	  // FIXME: Write code to transform an ellipse into its principal axes alignment.
  }

  /**
   * Tests whether the specified point lies inside or on the ellipse.
   * @param x
   * @param y
   */
	public boolean contains(double x, double y)
	{
		double dx = (x-this.x);
		double dy = (y-this.y);
		// Points exactly on the boundary count as inside.
		if (dx*dx/(eWidth*eWidth)+dy*dy/(eHeight*eHeight)<=1.0)
			return true;
		else
			return false;
	}

	public double getX()
	{
		return x;
	}
	
	public double getY()
	{
		return y;
	}
	
	public double getWidth()
	{
		return eWidth;
	}
	public double getHeight()
	{
		return eHeight;
	}
	
	public String toString()
	{
		return "GeoEllipse[{"+x+", "+y+"}, {"+eWidth+", "+eHeight+" }]";
	}

	public GeoExtent getExtent()
	{
		// Centre (1,0) with semi-axes 1 gives an extent from x=0 to x=2.
		return new GeoExtent(x-this.getWidth(), y-this.getHeight(), 2*this.getWidth(), 2*this.getHeight());
	}

	public GeoPolygon getBoundary()
	{
		// The boundary is the bounding rectangle's outline, not the curve itself.
		return new GeoExtent(x-this.getWidth(), y-this.getHeight(), 2*this.getWidth(), 2*this.getHeight()).getBoundary();
	}

	public double calculateArea()
	{
		return 0;
	}
	
	public int rank()
	{
		return 1;
	}
	
	public DimensionInfo [] getDimensions()
	{
		return new DimensionInfo[]{new DimensionInfo("nellipses", 1)};
	}

	/**
	 * testing
	 * @param argv
	 */
	public static void main(String [] argv)
	{
		double x1 = 0.0, y1 = 0.0;
		double x2 = 1.0, y2 = 1.0;
		double x3 = 2.0, y3 = 0.0;
		System.out.println("Building a circumcircle passing through the three points r1, r2 and r3:");
		System.out.println("  r1 = {"+x1+", "+y1+"}, r2 = {"+x2+", "+y2+"}, r3 = {"+x3+", "+y3+"}");
		// Expected result: centre {1, 0}, radius 1.
		GeoEllipse c = new GeoEllipse(x1, y1, x2, y2, x3, y3);
		System.out.println("Result:  "+c);
	}

		@Override
		public GeoShape createIntersection(GeoExtent limits) {
			return null;
		}

		@Override
		public IndexSet[] extractInidces(GeoShape subset) {
			return null;
		}
}
