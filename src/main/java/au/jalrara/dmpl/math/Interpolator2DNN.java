package au.jalrara.dmpl.math;

import au.jalrara.app.math.MathException;
import au.jalrara.dmpl.geom.GeometryException;

public class Interpolator2DNN extends Interpolator2D
{
	/**
	 * Public and reused between calls, so the neighbour weights from the last calculate stay
	 * available.
	 */
	public NNCoordinates nnc = new NNCoordinates();
	
	
	/**
	 * CONSTRUCTOR
	 * @param x - x coords of interpolation points
	 * @param y - y coords of interpolation points
	 * @param f - values of the funciton at the interpolation points
	 * @throws MathException if it isn't possible to create this interpolator
	 */	
	public Interpolator2DNN(double x[],double y[],double f[]) throws MathException
	{
		super(x,y,f);
		
		// The neighbour grid is set only after the base constructor has validated the array
		// lengths.
		nnc.setGrid(x,y);
	}
	
	
	/**
	 * CONSTRUCTOR
	 * @param x - x coords of interpolation points
	 * @param y - y coords of interpolation points
	 * @throws MathException if it isn't possible to create this interpolator
	 */	
	public Interpolator2DNN(double x[],double y[]) throws MathException
	{
		super(x,y);
		
		nnc.setGrid(x,y);
	}
	
	
	/**
	 * Calculate the interpolated value
	 * @param x - where to calculate the value
	 * @param y - where to calculate the value
	 * @return the interpolated value of f
	 * @throws MathException if can't calculate the interpolation
	 * @throws GeometryException 
	 */
	public double calculateValue(double x,double y) throws MathException, GeometryException
	{			
		nnc.calculate(x, y);
		
		if (nnc.n == 0)
		{
			// No neighbours found for this point yields NaN rather than an exception.
			return Double.NaN;
		}
		
		double value = 0d;
		
		for (int i=0;i<nnc.n;i++)
		{
			// Weighted sum; vertices holds indices into f and values holds their weights.
			value += nnc.values[i]*f[nnc.vertices[i]];
		}
		
		return value;
	}
	
	
	/**
	 * Calculate the interpolated value, optionally without recalculating the neighbours
	 * @param x - where to calculate the value
	 * @param y - where to calculate the value
	 * @param calculateNNC - whether to recalculate the nnc
	 */
	public double calculateValue(double x,double y,boolean calculateNNC) throws MathException, GeometryException
	{
		// With false, x and y are ignored and the previous weights are reused. This is valid only
		// for the same point, for example after setFunctionValues.
		if (calculateNNC)
		{
			nnc.calculate(x, y);
		}
				
		if (nnc.n == 0)
		{
			return Double.NaN;
		}
		
		double value = 0d;
		
		for (int i=0;i<nnc.n;i++)
		{
			value += nnc.values[i]*f[nnc.vertices[i]];
		}
		
		return value;
	}
}
