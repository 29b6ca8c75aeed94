package au.jalrara.dmpl.math;

import au.jalrara.app.math.MathException;
import au.jalrara.dmpl.geom.GeoPoint;

/**
 * Inverse-distance-squared weighting over all sample points.
 */
public class Interpolator2DInvDistSq extends Interpolator2D
{
	/**
	 * CONSTRUCTOR
	 * @param x - x coords of interpolation points
	 * @param y - y coords of interpolation points
	 * @param f - values of the funciton at the interpolation points
	 * @throws MathException if it isn't possible to create this interpolator
	 */	
	public Interpolator2DInvDistSq(double x[],double y[],double f[]) throws MathException
	{
		super(x,y,f);
	}
	
	
	/**
	 * CONSTRUCTOR
	 * @param x - x coords of interpolation points
	 * @param y - y coords of interpolation points
	 * @throws MathException if it isn't possible to create this interpolator
	 */	
	public Interpolator2DInvDistSq(double x[],double y[]) throws MathException
	{
		super(x,y);
	}
	
		
	/**
	 * Calculate the interpolated value
	 * @param x - where to calculate the value
	 * @param y - where to calculate the value
	 * @return the interpolated value of f
	 */
	public double calculateValue(double x,double y)
	{
		double denom;
		double nom;
		double d;
		
		nom = 0;
		denom = 0;
		
		// for each interpolation point
		for (int i=0;i<f.length;i++)
		{
			// f must have been set before this call; its length bounds the loop.
			d = GeoPoint.distance(x,y,this.x[i],this.y[i]);
			
			// exactly on an interpolation point
			if (d == 0)
			{
				// An exact hit returns the sample value and avoids a division by zero.
				return f[i];
			}
			
			// Weight is 1/d². With f=10 at d=1 and f=20 at d=2, the result is (10+0.25*20)/1.25 =
			// 12.
			d = 1d/d/d;
			
			denom += d;
			
			nom += d*f[i]; 
		}
		
		return nom/denom;
	}
}
