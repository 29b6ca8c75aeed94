package au.jalrara.dmpl.math;

import au.jalrara.app.Loggable;
import au.jalrara.app.math.MathException;
import au.jalrara.dmpl.geom.GeometryException;

/**
 * Base class for scattered-point interpolators. The arrays are stored by reference, so later
 * changes made by the caller are seen here.
 */
public abstract class Interpolator2D extends Loggable
{
	protected double x[] = null;
	protected double y[] = null;
	protected double f[] = null;
	
	
	/**
	 * CONSTRUCTOR
	 * @param x - x coords of interpolation points
	 * @param y - y coords of interpolation points
	 * @param f - values of the funciton at the interpolation points
	 * @throws MathException if it isn't possible to create this interpolator
	 */	
	public Interpolator2D(double x[],double y[],double f[]) throws MathException
	{
		// At least three points are required and all arrays must be the same length. A null array
		// fails with NullPointerException rather than MathException.
		if (x.length == f.length && y.length == f.length && f.length >= 3)
		{
			this.x = x;
			this.y = y;
			this.f = f;
		}
		else
		{
			throw new MathException("Interpolator2D: could not create");	
		}
	}
	
	
	/**
	 * CONSTRUCTOR
	 * @param x - x coords of interpolation points
	 * @param y - y coords of interpolation points
	 * @throws MathException if it isn't possible to create this interpolator
	 */	
	public Interpolator2D(double x[],double y[]) throws MathException
	{
		// f stays null here until setFunctionValues is called.
		if (x.length == y.length && x.length >= 3)
		{
			this.x = x;
			this.y = y;
		}
		else
		{
			throw new MathException("Interpolator2D: could not create");	
		}
	}
		
	
	/**
	 * Set the function values - doesn't set coords
	 * @throws MathException if the length of f and x don't match
	 */
	public void setFunctionValues(double f[]) throws MathException
	{
		// Only the length is checked, and only against x.
		if (x.length == f.length)
		{
			this.f = f;					
		}
		else
		{
			throw new MathException("Interpolator2D: wrong number of function values");	
		}
	}
	
	
	/**
	 * Get the function values
	 */
	public double[] getFunctionValues()
	{
		// Returns the internal array itself, which may be null.
		return f;
	}	
	
	
	/**
	 * Calculate the interpolated value
	 * @param x - where to calculate the value
	 * @param y - where to calculate the value
	 * @return the interpolated value of f
	 * @throws MathException if can't calculate the interpolation
	 * @throws GeometryException 
	 */
	public abstract double calculateValue(double x,double y) throws MathException, GeometryException;	
}
