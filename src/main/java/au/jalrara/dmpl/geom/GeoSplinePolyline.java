package au.jalrara.dmpl.geom;

import java.io.Serializable;

/**
 * Extends the Polyline with spline interpolation. The x and y coordinates
 * are each splined against the distance along the line.
 */
public class GeoSplinePolyline extends GeoPolyline implements Serializable {
	
	public GeoSplinePolyline() {
		super();
		// The inherited extent is cleared to null.
		this.extent = null;
	}
	
	public GeoSplinePolyline(double x1, double y1, double x2, double y2) {
	    super(x1, y1, x2, y2);
	}	 
	   
	/** Creates new GeoSplinePolyline */
	public GeoSplinePolyline(double[] xpoints, double[] ypoints, int npoints) {		
		super(xpoints,ypoints, npoints);
	}
	
	public GeoSplinePolyline(GeoPoint[] vertices) {
		super(vertices);
	}

	public GeoSplinePolyline(GeoSplinePolyline cs) {
		super(cs);
	}


	// Spline the vector of the cordinates instead of the line slope formed by x points and y points seperately.
	public void eval(double[] dist, double[] x, double[] y, int n)
	{
		// Both splines share one distance parameter, so x and y are evaluated at the same
		// positions. dist must be given in the units of getUnitDistances, and x and y receive n
		// values each.
		double[] cumDists = getUnitDistances();
		
		Spline xspline = new Spline(cumDists, this.xpoints, npoints);
		Spline yspline = new Spline(cumDists, this.ypoints, npoints);

		xspline.eval(dist, x, n);
		yspline.eval(dist, y, n);
	}	
}
