package au.jalrara.dmpl.geom;

import au.jalrara.app.util.Assert;

/**
 * Cubic spline interpolation through a set of points, with optional end slopes.
 * Points are assumed to be in monotonic increasing X.
 */
public class Spline {
	/**
	 * The arrays are kept by reference, so later changes by the caller alter the spline's results.
	 */
	private double x[], y[];
	private double ydd[];
	private int n;

	/**
	 * Constructs a spline with natural end conditions.
	 * 
	 * @param x
	 *          Array of x values (length >= 3); must be monotonic increasing, i.e. x[i] <
	 *          x[i+1].
	 * @param y
	 *          Array of corresponding y values, so that y[i] = y(x[i]).
	 * @param n
	 *          Number of elements in this array - the point set to fit
	 * @throws RuntimeException
	 *           if the above constraints are violated.
	 */
	public Spline(double x[], double y[], int n) {
		this(x, y, n, Double.NaN, Double.NaN);
	}

	/**
	 * Constructs a spline with specified end conditions. An end condition given
	 * as NaN is treated as natural (zero second derivative).
	 * 
	 * @param x
	 *          Array of x values (length >= 3); must be monotonic increasing, i.e. x[i] <
	 *          x[i+1].
	 * @param y
	 *          Array of corresponding y values, so that y[i] = y(x[i]).
	 * @param n
	 *          Number of elements in this array - the point set to fit
	 * @param dydx0
	 *          First derivative at initial x value
	 * @param dydx1
	 *          First derivative at final x value
	 * @throws RuntimeException
	 *           if the above constraints are violated.
	 */
	public Spline(double x[], double y[], int n, double dydx0, double dydx1) {
		// Only the first n entries of x and y are used.
		Assert.that(n >= 3, "Requires at least 3 points.");
		for (int i = 0; i < n - 1; i++) {
			// Strictly increasing x is required; an equal pair would give a zero divisor below.
			if (x[i + 1] <= x[i]) {
				throw new RuntimeException("X values not monotonic increasing.");
			}
		}
		double u[] = new double[n - 1];
		this.x = x;
		this.y = y;
		this.n = n;
		// second derivatives
		this.ydd = new double[n];

		// A NaN slope gives a natural end with zero second derivative; otherwise the end is
		// clamped to dydx0.
		if (Double.isNaN(dydx0)) { // No condition on startpoint
			ydd[0] = u[0] = 0.0;
		} else { // Specified first derivative at startpoint.
			ydd[0] = -0.5;
			u[0] = (3.0 / (x[1] - x[0])) * ((y[1] - y[0]) / (x[1] - x[0]) - dydx0);
		}
		// Forward sweep of the tridiagonal solve. sig is the relative position of x[i] in its
		// neighbours' span; for x = 0, 1, 3, sig = 1/3.
		for (int i = 1; i < n - 1; i++) { //Compute the decomposition loop.
			double sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
			double p = sig * ydd[i - 1] + 2.0;
			ydd[i] = (sig - 1.0) / p;
			u[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1])/ (x[i] - x[i - 1]);
			u[i] = (6.0 * u[i] / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
		}
		
		// compute the last index of second derivative
		double qn, un;
		if (Double.isNaN(dydx1)) { //Set upper boundary condition.
			un = qn = 0.0;
		} else {
			qn = 0.5;
			un = (3.0 / (x[n - 1] - x[n - 2])) * (dydx1 - (y[n - 1] - y[n - 2]) / (x[n - 1] - x[n - 2]));
		}
		// Closes the forward sweep with the end condition at x[n-1]; backsubstitution then fills
		// ydd from there.
		ydd[n - 1] = (un - qn * u[n - 2]) / (qn * ydd[n - 2] + 1.0);
		
		//	This is the backsubstitution loop of the tridiagonal algorithm.
		for (int k = n - 2; k >= 0; k--)
			ydd[k] = ydd[k] * ydd[k + 1] + u[k];
		u = null; // no longer needed.
	}

	/**
	 * Evaluates the spline at the given x value.
	 * 
	 * @throws RuntimeException
	 *           if xe is not between extremes of x values originally specified.
	 * @param xe
	 *          Value at which the spline is to be evaluated.
	 * @return Value of the spline function at xe.
	 */
	public double eval(double xe) {
		int k;
		// Bisection narrows to adjacent knots with x[klo] <= xe <= x[khi] in O(log n) steps.
		int klo = 0, khi = n - 1;

		// Values outside [x[0], x[n-1]] are rejected; there is no extrapolation.
		Assert.that(xe >= x[klo] && xe <= x[khi], "Evaluation point outside original data.");

		while (khi - klo > 1) {
			k = (khi + klo) >> 1;
			if (x[k] > xe) {
				khi = k;
			} else {
				klo = k;
			}
		}

		// h > 0 because the constructor enforces strictly increasing x.
		double h = x[khi] - x[klo];
		// a + b = 1; at xe = x[klo], a = 1 and b = 0, so the result is exactly y[klo].
		double a = (x[khi] - xe)/h;
		double b = (xe - x[klo])/h;
		
		//Cubic spline polynomial is now evaluated.
		return a*y[klo] + b*y[khi] + (( a*a*a - a)*ydd[klo] + (b*b*b - b)*ydd[khi])*(h*h)/6.0;
	}

	/**
	 * Evaluates the spline at the given n x values in the given array xe[]; the
	 * corresponding y values are stored in ye[].
	 * 
	 * @see #eval(double)
	 * @throws RuntimeException
	 *           if xe is not between extremes of the x[] array passed to the
	 *           constructor.
	 * @param xe
	 *          Array of x values at which the spline is to be evaluated.
	 * @param ye
	 *          Array of corresponding y values.
	 */
	public void eval(double xe[], double ye[]) {
		// ye must be at least as long as xe.
		eval(xe, ye, xe.length);
	}

	/**
	 * Evaluates the spline at the given n x values in the given array xe[]; the
	 * corresponding y values are stored in ye[].
	 * 
	 * @see #eval(double)
	 * @throws RuntimeException
	 *           if xe is not between extremes of the x[] array passed to the
	 *           constructor.
	 * @param xe
	 *          Array of x values at which the spline is to be evaluated.
	 * @param ye
	 *          Array of corresponding y values.
	 * @param n
	 *          Number of elements in the arrays to process.
	 */
	public void eval(double xe[], double ye[], int n) {
		// Both arrays must hold at least n entries.
		for (int i = 0; i < n; i++)
			ye[i] = eval(xe[i]);
	}

}
