package au.jalrara.dmpl.geom;

import au.jalrara.app.text.StringSupport;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.dmpl.geom.readers.ESRIShapeReader;
import au.jalrara.dmpl.geom.readers.SFFReader;
import au.jalrara.dmpl.geom.readers.ShapeManager;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.GeoSegment;
import au.jalrara.dmpl.plot.primitives.MapPlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.ProjectionPlotRegion;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.text.ParseException;
import java.util.Vector;

/**
 * GeometryUtilities
 * 
 * Geometric methods
 */
public class GeometryUtilities {
	
	/**
	 * Convenience overload that unpacks the three points; see the coordinate version for the
	 * clamping rules.
	 */
	public static final double distanceOffline (GeoPoint start, GeoPoint end, GeoPoint p) {
		return distanceOffline(start.getX(), start.getY(), end.getX(), end.getY(), p.getX(), p.getY());
	}
	
	/**
	 * Distance from point to an off-line segment
	 * 
	 * @param startx
	 * @param starty
	 * @param endx
	 * @param endy
	 * @param x
	 * @param y
	 * @return
	 */
	public static final double distanceOffline(double startx, double starty, double endx, double endy, double x, double y) {
		// Distance from (x, y) to the closest point of the finite segment, not of the infinite
		// line through it.
		return Math.sqrt(distanceOfflineSquared(startx, starty, endx, endy, x, y));
	}

	/**
	 * Returns the squared distance so callers comparing distances can skip the square root. Start
	 * and end must differ: with coincident ends mag is zero and the result is not a number.
	 * Example: segment (0,0)-(10,0) and point (5,3) give 9; point (-4,3) clamps to (0,0) and gives
	 * 25.
	 */
	public static final double distanceOfflineSquared(double startx, double starty, double endx, double endy, double x, double y) {
		// a, b and c describe the infinite line through the ends; (start) satisfies a*x - b*y - c
		// = 0.
		double a = endy - starty;
		double b = endx - startx;
		double c = endy * startx - starty * endx;
	
		// d and mag are used to drop a perpendicular from (x, y) onto that line.
		double d = -(a * y + b * x);
		double mag = a * a + b * b;
	
		// Normal point coordinates.
		double npx = (c * a - d * b) / mag;
		double npy = -(d * a + c * b) / mag;
	
		// Clamp the normal point to the segment ends, along the axis on which the segment extends
		// further (a near-vertical segment is clamped by y).
		if (Math.abs(b) >= Math.abs(a)) {
			// The order of the ends is not assumed, so both directions are handled.
			if (startx < endx) {
				if (npx <= startx) {
					npx = startx;
					npy = starty;
				} else if (npx >= endx) {
					npx = endx;
					npy = endy;
				}
			} else {
				if (npx >= startx) {
					npx = startx;
					npy = starty;
				}  else if (npx <= endx) {
					npx = endx;
					npy = endy;
				}
			}
		} else {
			if (starty < endy) {
				if (npy <= starty) {
					npx = startx;
					npy = starty;
				} else if (npy >= endy) {
					npx = endx;
					npy = endy;
				}
			} else {
				if (npy >= starty) {
					npx = startx;
					npy = starty;
				} else if (npy <= endy) {
					npx = endx;
					npy = endy;
				}
			}
		}
		// a and b are reused as the offset from the point to the clamped foot.
		a = npx - x;
		b = npy - y;
		return a * a + b * b;
	}

	/**
	 * Computes intersection point by two line segments
	 * 
	 * @param gp1 First end of first line segment
	 * @param gp2 Second end of first line segment
	 * @param gp3 First end of second line segment
	 * @param gp4 Second end of second line segment
	 * 
	 * @return The intersection point or null if no intersection
	 */
	public static final GeoPoint findIntersection(GeoPoint gp1, GeoPoint gp2, GeoPoint gp3, GeoPoint gp4) {
	
		// Edge 1 must not be horizontal, because Ub below divides by its y difference. If both
		// edges are horizontal they are parallel and under is zero.
		GeoPoint p1, p2, p3, p4; 
		// If edge 1 is horizontal, swap the edges
		if (gp2.getY() != gp1.getY()) {
			p1 = gp1;
			p2 = gp2;
			p3 = gp3;
			p4 = gp4;
		} else {
		    p1 = gp3;
			p2 = gp4;
			p3 = gp1;
			p4 = gp2;
		}
		
		// Absolute tolerance, so it is tuned for coordinates of moderate size.
		double EPS = 1e-8;
	
		double xD1 = p2.getX() - p1.getX();
		double yD1 = p2.getY() - p1.getY();
		double xD2 = p4.getX() - p3.getX();
		double yD2 = p4.getY() - p3.getY();
	
		double xD3 = p1.getX() - p3.getX();
		double yD3 = p1.getY() - p3.getY();
	
		// A near-zero determinant means parallel or collinear edges, which return null.
		double under = xD2 * yD1 - yD2 * xD1;
	
		if (Math.abs(under) > EPS) {
			// Ua is the position along the second edge (p3 to p4) and Ub the position along the
			// first (p1 to p2). Both must lie in (0, 1]. Touching at gp1 or gp3 is not an
			// intersection, but touching at gp2 or gp4 is, whichever way the edges were swapped.
			double Ua = (yD1 * xD3 - xD1 * yD3) / under;
	
			if (0 < Ua && Ua <= 1) {
				if (Math.abs(yD1) > EPS) {
					double Ub = (Ua * yD2 - yD3) / yD1;
	
					if (0 < Ub && Ub <= 1) {
						return new GeoPoint(p1.getX() + Ub * xD1, p1.getY() + Ub * yD1);
					}
				}
			}
		}
	
		return null;
	}
	
	/**
	 * Returns the distance between 2 points
	 * @param a
	 * @param b
	 * @return the distance
	 */
	public static double getDistanceBetween(GeoPoint a, GeoPoint b) {
		double xdiff = a.getX() - b.getX();
		double ydiff = a.getY() - b.getY();
		
		return Math.sqrt(xdiff * xdiff + ydiff * ydiff);
	}
	
	/**
	 * Returns a point on the vector between origin and vector point at a distance
	 * from the origin.
	 * @param origin the origin
	 * @param vectorPoint
	 * @param distance
	 * @return the new point
	 */
	public static GeoPoint getPointOnVector(GeoPoint origin, GeoPoint vectorPoint, 
											  double distance) {
		//Using Pythag, calculate the azimuth from the point the vector is to, and the current point
		GeoPoint newpoint = null;
		// When ydiff is zero the division gives an infinity, atan gives plus or minus pi/2, and
		// the step is purely along x. When both differences are zero the result is not a number.
		double xdiff =  origin.getX() - vectorPoint.getX();
		double ydiff =  origin.getY() - vectorPoint.getY();
		double arctan = Math.atan( xdiff / ydiff );
		
		
		// Magnitudes only: the signs are set below by comparing the two points, so the step always
		// heads toward vectorPoint. Example: origin (10,10), target (30,60), distance about 26.93
		// gives about (20,35).
		double y = Math.abs(Math.cos(arctan) * distance);
		double x = Math.abs(Math.sin(arctan) * distance);
		
		if (origin.getX() > vectorPoint.getX()){
			x *= -1;
		}
		
		if (origin.getY() > vectorPoint.getY()){
			y *= -1;
		}
		
		
		newpoint = new GeoPoint(x + origin.getX(), y + origin.getY());		
		
		return newpoint;
	}

	/**
	 * Returns transformed extent
	 * 
	 * @param rect extent to transform
	 * @param projection projection to use
	 * 
	 * @return GeoExtent
	 */
	public static final GeoExtent getGeogExtent(Rectangle2D rect, MapProjection projection) {
		// Without a projection the rectangle is returned unchanged.
		if (projection == null) return new GeoExtent(rect);
		// en and ll are reused buffers for every sample, so each result is folded into the min and
		// max before the next call.
		GeoPoint en = new GeoPoint();
		GeoPoint ll = new GeoPoint();
		GeoPoint llmin = new GeoPoint();
		GeoPoint llmax = new GeoPoint();
		
		// The extent is the bounding box of nine inverse-projected samples: the four corners, the
		// four edge midpoints and one interior point. Bulges of a curved edge between samples are
		// not captured.
		en.x = rect.getMinX();
		en.y = rect.getMinY();
		projection.inverse(en, ll);
		llmin.x = ll.x;
		llmin.y = ll.y;
		llmax.x = ll.x;
		llmax.y = ll.y;
	
		en.x = rect.getMaxX();
		en.y = rect.getMaxY();
		projection.inverse(en, ll);
		llmin.x = Math.min(ll.x, llmin.x);
		llmin.y = Math.min(ll.y, llmin.y);
		llmax.x = Math.max(ll.x, llmax.x);
		llmax.y = Math.max(ll.y, llmax.y);
		
		en.x = rect.getMinX();
		en.y = rect.getMaxY();
		projection.inverse(en, ll);
		llmin.x = Math.min(ll.x, llmin.x);
		llmin.y = Math.min(ll.y, llmin.y);
		llmax.x = Math.max(ll.x, llmax.x);
		llmax.y = Math.max(ll.y, llmax.y);
	
		en.x = rect.getMaxX();
		en.y = rect.getMinY();
		projection.inverse(en, ll);
		llmin.x = Math.min(ll.x, llmin.x);
		llmin.y = Math.min(ll.y, llmin.y);
		llmax.x = Math.max(ll.x, llmax.x);
		llmax.y = Math.max(ll.y, llmax.y);
	
		en.x = rect.getCenterX();
		en.y = rect.getMinY();
		projection.inverse(en, ll);
		llmin.x = Math.min(ll.x, llmin.x);
		llmin.y = Math.min(ll.y, llmin.y);
		llmax.x = Math.max(ll.x, llmax.x);
		llmax.y = Math.max(ll.y, llmax.y);
	
		en.x = rect.getCenterX();
		en.y = rect.getMaxY();
		projection.inverse(en, ll);
		llmin.x = Math.min(ll.x, llmin.x);
		llmin.y = Math.min(ll.y, llmin.y);
		llmax.x = Math.max(ll.x, llmax.x);
		llmax.y = Math.max(ll.y, llmax.y);
	
		en.x = rect.getMaxX();
		en.y = rect.getCenterY();
		projection.inverse(en, ll);
		llmin.x = Math.min(ll.x, llmin.x);
		llmin.y = Math.min(ll.y, llmin.y);
		llmax.x = Math.max(ll.x, llmax.x);
		llmax.y = Math.max(ll.y, llmax.y);
	
		en.x = rect.getMinX();
		en.y = rect.getCenterY();
		projection.inverse(en, ll);
		llmin.x = Math.min(ll.x, llmin.x);
		llmin.y = Math.min(ll.y, llmin.y);
		llmax.x = Math.max(ll.x, llmax.x);
		llmax.y = Math.max(ll.y, llmax.y);
	
	
		en.x = rect.getCenterX();
		en.y = rect.getCenterY();
		
		
		// On an axis the rectangle straddles, the interior sample is moved to zero, so the origin
		// line is one of the points sampled.
		if (rect.getMinX() < 0 && rect.getMaxX() > 0) en.x = 0;
		if (rect.getMinY() < 0 && rect.getMaxY() > 0) en.y = 0;
		
		projection.inverse(en, ll);
		llmin.x = Math.min(ll.x, llmin.x);
		llmin.y = Math.min(ll.y, llmin.y);
		llmax.x = Math.max(ll.x, llmax.x);
		llmax.y = Math.max(ll.y, llmax.y);
	
		return new GeoExtent(llmin.x, llmin.y, llmax.x - llmin.x, llmax.y - llmin.y);
	}

	/**
	 * Forward-projection counterpart of getGeogExtent: the same nine samples, with the interior
	 * sample moved to zero on an axis that spans it.
	 */
	public static final GeoExtent getProjExtent(Rectangle2D rect, MapProjection projection) {
		if (projection == null) return new GeoExtent(rect);
		
		GeoPoint ll = new GeoPoint();
		GeoPoint en = new GeoPoint();
		GeoPoint enmin = new GeoPoint();
		GeoPoint enmax = new GeoPoint();
		
		ll.x = rect.getMinX();
		ll.y = rect.getMinY();
		projection.forward(ll, en);
		enmin.x = en.x;
		enmin.y = en.y;
		enmax.x = en.x;
		enmax.y = en.y;
	
		ll.x = rect.getMaxX();
		ll.y = rect.getMaxY();
		projection.forward(ll, en);
		
		enmin.x = Math.min(en.x, enmin.x);
		enmin.y = Math.min(en.y, enmin.y);
		enmax.x = Math.max(en.x, enmax.x);
		enmax.y = Math.max(en.y, enmax.y);
			
		ll.x = rect.getMinX();
		ll.y = rect.getMaxY();
		projection.forward(ll, en);
		enmin.x = Math.min(en.x, enmin.x);
		enmin.y = Math.min(en.y, enmin.y);
		enmax.x = Math.max(en.x, enmax.x);
		enmax.y = Math.max(en.y, enmax.y);
	
		ll.x = rect.getMaxX();
		ll.y = rect.getMinY();
		projection.forward(ll, en);
		enmin.x = Math.min(en.x, enmin.x);
		enmin.y = Math.min(en.y, enmin.y);
		enmax.x = Math.max(en.x, enmax.x);
		enmax.y = Math.max(en.y, enmax.y);
	
		ll.x = rect.getCenterX();
		ll.y = rect.getMinY();
		projection.forward(ll, en);
		enmin.x = Math.min(en.x, enmin.x);
		enmin.y = Math.min(en.y, enmin.y);
		enmax.x = Math.max(en.x, enmax.x);
		enmax.y = Math.max(en.y, enmax.y);
	
		ll.x = rect.getCenterX();
		ll.y = rect.getMaxY();
		projection.forward(ll, en);
		enmin.x = Math.min(en.x, enmin.x);
		enmin.y = Math.min(en.y, enmin.y);
		enmax.x = Math.max(en.x, enmax.x);
		enmax.y = Math.max(en.y, enmax.y);
	
		ll.x = rect.getMaxX();
		ll.y = rect.getCenterY();
		projection.forward(ll, en);
		enmin.x = Math.min(en.x, enmin.x);
		enmin.y = Math.min(en.y, enmin.y);
		enmax.x = Math.max(en.x, enmax.x);
		enmax.y = Math.max(en.y, enmax.y);
	
		ll.x = rect.getMinX();
		ll.y = rect.getCenterY();
		projection.forward(ll, en);
		enmin.x = Math.min(en.x, enmin.x);
		enmin.y = Math.min(en.y, enmin.y);
		enmax.x = Math.max(en.x, enmax.x);
		enmax.y = Math.max(en.y, enmax.y);
	
	
		ll.x = rect.getCenterX();
		ll.y = rect.getCenterY();
		if (rect.getMinX() < 0 && rect.getMaxX() > 0) ll.x = 0;
		if (rect.getMinY() < 0 && rect.getMaxY() > 0) ll.y = 0;
		projection.forward(ll, en);
		enmin.x = Math.min(en.x, enmin.x);
		enmin.y = Math.min(en.y, enmin.y);
		enmax.x = Math.max(en.x, enmax.x);
		enmax.y = Math.max(en.y, enmax.y);
	
		return new GeoExtent(enmin.x, enmin.y, enmax.x - enmin.x, enmax.y - enmin.y);
	}

	/**
	 * Computes average by coordinate of the points
	 * 
	 * @param coords GeoPoint[]
	 * @return GeoPoint some point with both coordinates within coordinates extents of the points
	 * 
	 * */
	public static final GeoPoint calculateAverage(GeoPoint[] coords) {
		// An empty array gives 0/0, so both coordinates are not a number.
		double sum_x = 0;
		double sum_y = 0;
		
		for (int i = 0; i < coords.length; i++) {
			sum_x += coords[i].getX();
			sum_y += coords[i].getY();
		}
		return new GeoPoint(sum_x/coords.length, sum_y/coords.length);
	}

	/**
	 * Calculates average of the points
	 * 
	 * @param x double[]
	 * @param y double[]
	 * @return GeoPoint
	 */
	public static final GeoPoint calculateAverage(double[] x, double[] y) {
			// The arrays may differ in length: each coordinate is averaged over its own array, and
			// an empty array gives not a number.
			double sum_x = 0;
			double sum_y = 0;
			
			for (int i = 0; i < x.length; i++) {
				sum_x += x[i];
			}
			
			for (int i = 0; i < y.length; i++) {
				sum_y += y[i];
			}
			
			return new GeoPoint(sum_x/x.length, sum_y/y.length);
	}
	
	/**
	 * Area of a poly-gon
	 * @param x double[]
	 * @param y double[]
	 * @return double
	 */
	public static final double calculatePolygonArea (double[] x, double[] y) {
		// The trapezoid form of the shoelace formula, which returns a signed area. Example: the
		// square (0,0),(1,0),(1,1),(0,1) in that order gives -1, and the reverse order gives 1.
		// The closing edge comes from the modulo, so a repeated first vertex only adds a
		// zero-length edge.
		double area = 0;
		
		for (int i = 0; i <x.length; i++) {
			int i1 = (i + 1) % x.length;
			
			area += (x[i1] - x[i])*(y[i1] + y[i]);
		}
		return area/ 2;
	}
	
	/**
	 * Returns area of a triangle
	 * 
	 * @param x
	 * @param y
	 * @return the area
	 */
	public static final double calculateTriangleArea (double[] x, double[] y) {
		// The absolute value makes the result independent of vertex order. Only the first three
		// entries are read.
		return Math.abs( x[0]*(y[1]- y[2]) + x[1]*(y[2]- y[0]) + x[2]*(y[0]- y[1]) )/2;
	}
	
	public static final double calculateTriangleArea (double x0, double y0, double x1, double y1, double x2, double y2) {
		return Math.abs( x0*(y1 - y2) + x1*(y2 - y0) + x2*(y0 - y1))/2;
	}
	
	public static final boolean twoSegmentsDoIntersect(double x1, double y1, double x2, double y2, 
	        double x3, double y3, double x4, double y4) {
    
        double d1 = x2 - x1;
        double d2 = x4 - x3;
            
        // d is zero for parallel lines, including collinear ones. Overlapping collinear segments
        // therefore report false.
        double d = (y2 - y1)*d2 - (y4 - y3)*d1;
        
        // Two segments with same gradient    
        if (d == 0) return false;
        
        // This is the x of the crossing of the two infinite lines. x is tested against each
        // segment's x range, and y against the y range of a vertical segment, with the ends included.
        double x = ((x4*y3 - x3*y4)*d1 - (x2*y1 - x1*y2)*d2)/d;
    
        // The intersection point should lie between both limiting points for each line 
        if ((x - x1) * (x2 - x) >= 0 && (x - x3) * (x4 - x) >= 0) {
            double y = ((x4*y3 - x3*y4)*(y2 - y1) - (x2*y1 - x1*y2)*(y4 - y3))/d;
            if (d1 == 0 && (y - y1) * (y2 - y) < 0) return false;
            if (d2 == 0 && (y - y3) * (y4 - y) < 0) return false;
            return true;
        }
        return false;
	}
	
	public static final boolean segmentAndLineDoIntersect(double x1, double y1, double x2, double y2, 
	        double x3, double y3, double x4, double y4) {
	    
	    // A segment (x1, y1, x2, y2) and a line (x3, y3, x4, y4) do intersect only if 
	    // two ends of the segment are located in opposite sides of the line 
	    double d = x3*y4 - x4*y3;
	    // The two ends give line values of opposite sign or zero. An end lying exactly on the line
	    // counts as an intersection.
	    if (((y3 - y4)*x1 + (x4 - x3)*y1 + d)*((y3 - y4)*x2 + (x4 - x3)*y2 + d) <= 0) return true;
	    return false;
	}
	
	/**
	 * True when (x1, y1) and (x2, y2) are on the same side of the line through (x3, y3)-(x4, y4),
	 * or when either lies on it.
	 */
	public static final boolean onOneSide(double x1, double y1, double x2, double y2, 
	                    double x3, double y3, double x4, double y4) {
		double d = x3*y4 - x4*y3;
		if (((y3 - y4)*x1 + (x4 - x3)*y1 + d)*((y3 - y4)*x2 + (x4 - x3)*y2 + d) >= 0) return true;
		return false;
	}
	
    /**
     * onOneSide accepts zero, so points on an edge or vertex count as inside.
     */
    public static final boolean insideTriangle(double x, double y, 
            double x1, double y1, double x2, double y2, double x3, double y3) {
        
        // The point must lie on the same side of each edge as the opposite vertex
        if (onOneSide(x, y, x1, y1, x2, y2, x3, y3) && onOneSide(x, y, x2, y2, x3, y3, x1, y1)
                && onOneSide(x, y, x3, y3, x1, y1, x2, y2)) return true;
        return false;
    }
	
    /**
	 * Checks if a point is inside the polygon using X axis to estimate a point location by half-line method
	 * Some solution for strange polygons is incorrect
	 * upgrade with precise rays intersection is needed 
	 * @param x double
	 * @param y double
	 * @param xpoints double[]
	 * @param ypoints double[]
	 * @param start int
	 * @param npoints int
	 * @return
	 */
    public static boolean contains(double x, double y, double[] xpoints, double[] ypoints, int start, int npoints) {
            
    		// Crossings are counted on a ray from (x, y) toward +x, and an odd count means inside.
    		int hits = 0;
    		double ySave = 0;
    		int i;

    		// Start from a vertex that is off the ray's line, so ySave is set by an earlier edge
    		// before any vertex on the line is treated as an edge start.
    		for(i = start; i < npoints && ypoints[i] == y; i++);
    		
            for (int n = start; n < npoints; n++){
            	int j = (i + 1) % npoints;
            	if (j == 0) j = start;
            	double dx = xpoints[j] - xpoints[i];
            	double dy = ypoints[j] - ypoints[i];
            	
            	// Horizontal edges add no crossing, and ySave keeps the side from before a
            	// horizontal run.
            	if (dy == 0) {
            		i = j;
            		continue;
            	}
		
            	double rx = x - xpoints[i];
            	double ry = y - ypoints[i];

            	// Remember which side the chain came from when it reaches a vertex on the ray.
            	if (ypoints[j] == y && xpoints[j] >= x) ySave = ypoints[i];
				
            	// A vertex on the ray is counted by both of its edges (s = 1, then s = 0). Where
            	// the chain passes through to the other side, one count is removed. A touch leaves
            	// two, which keeps the parity.
            	if (ypoints[i] == y && xpoints[i] >= x && (ySave > y) != (ypoints[j] > y)) {
            		hits--;
            	}

            	// s is the fraction along the edge where it reaches height y, and the crossing's x
            	// must be at or right of x.
            	double s = ry / dy;
				
            	if (s >= 0 && s <= 1 && (s * dx) >= rx) hits++;
				
            	i = j;
            }
            if (hits % 2 != 0) return true;
            return false;
    }
		
	/**
	 * Each polygon i is filled with the colour of data[i][0], so pRegion must hold at least
	 * data.length polygons.
	 */
	public static void drawShadedRegion(Graphics g, PlotRegionGraphics prg, ColourAxis ca, GeoPolygonPatch pRegion, double[][] data) {
	    
		int nb = data.length;
		
		MapProjection proj = null;
		// Coordinates are forward-projected only for a ProjectionPlotRegion that is not showing
		// projection info. Otherwise they are drawn as stored.
		if (prg instanceof ProjectionPlotRegion && !((ProjectionPlotRegion)prg).isShowProjInfo()) proj = ((ProjectionPlotRegion)prg).getProjection();
	
		double[] xp = null, yp = null;
		for(int i = 0; i < nb; i++) {
		    g.setColor(ca.getColour(data[i][0]));
		    GeoPolygon p = pRegion.getPolygon(i);
		    if (proj != null) {
		    	xp = new double[p.npoints]; yp = new double[p.npoints];
		        proj.forward(p.xpoints, p.ypoints, p.npoints, xp, yp);
		    }
		    else {
		        xp = p.xpoints; yp = p.ypoints;
		    }
		    prg.drawPolygon(g, xp, yp, p.npoints, true);
		    // The outline colour switches to yellow only for a table named exactly "Black to
		    // White".
		    if (ca.getColourTable().getName().equals("Black to White")) g.setColor(Color.yellow);
		    else g.setColor(Color.black);
		    prg.drawPolygon(g, xp, yp, p.npoints, false);
		} 
	}

	public static final void drawShadedLine(Graphics g, PlotRegionGraphics prg, ColourAxis ca, MapProjection proj, double[] x, double y[], double v[], int n) {
		drawShadedLine(g, prg, ca, proj, x, y, v, 0, n);
	}
	
	public static final void drawShadedLine(Graphics g, PlotRegionGraphics prg, ColourAxis ca, MapProjection proj, double[] x, double y[], double v[], int start, int n) {
		double[] nx = x, ny = y;
		float[] xf = null, yf = null;
		
		boolean inGeogs = false;
		
		MapPlotRegionGraphics mg = null; 
		MapProjection prProjection = null;
		
 		Graphics2D g2d = (Graphics2D) g;
		if (prg instanceof MapPlotRegionGraphics) {
		    mg = (MapPlotRegionGraphics) prg;
			prProjection = mg.getProjection();
		}
		
		// inGeogs is true when the data projection is not the plot's own. The data is then taken
		// to geographic coordinates and mapped by the map region. So when proj is not null and
		// differs from the plot's, prg must be a MapPlotRegionGraphics.
		inGeogs = !(proj == prProjection || (proj == null && prProjection == null));
		
		if (inGeogs) {
		    
		    if (proj != null) {
		        
				nx = new double[n]; ny = new double[n];
		        proj.inverse(x, y, n, start, 0, nx, ny);
		    }
		}
	 	    
		if (start > 0) {
			// Data from start is moved to the front, so the screen arrays and values share index 0.
			if (nx == x) {
				nx = new double[n]; ny = new double[n];
				System.arraycopy(x, start, nx, 0, n);
				System.arraycopy(y, start, ny, 0, n);
			}
			double[] vs = new double[n];
			System.arraycopy(v, start, vs, 0, n);
			v = vs;
		}
		xf = new float[n]; yf = new float[n];
		
	    if (inGeogs) mg.geogToScreen(nx, ny, n, xf, yf);
	    else prg.toScreen(nx, ny, n, xf, yf);
	    
		Color[] colourMap = ca.getColourArray();
		GeneralPath path = new GeneralPath();
		

		Color c = null;
		
		// Each segment takes the colour of its end value v[j]. A segment with any NaN end or value
		// is skipped.
		for (int j = 1; j < n; j++){
	    	if (!Double.isNaN(xf[j-1]) && !Double.isNaN(yf[j-1]) && !Double.isNaN(xf[j]) && !Double.isNaN(yf[j]) && !Double.isNaN(v[j])) {            		 			
            		Color nc = colourMap[ca.getColourIndex(v[j])];            		 				
            		 				
            		// Colours are compared by reference. Consecutive segments with the same Color
            		// object build one path, drawn only when the colour changes, which keeps the
            		// number of draw calls low.
            		if (nc != c) {
            			if (c != null) {
            				g2d.setColor(c);
            				g2d.draw(path);
            				path.reset();
            			}

            			c = nc;
            			path.moveTo(xf[j-1], yf[j-1]);
            		}
                    		 			
            		// Routing through the midpoint keeps the path a run of half-segments.
            		path.lineTo((xf[j] + xf[j-1]) / 2, (yf[j] + yf[j-1]) / 2);
            		path.lineTo(xf[j], yf[j]);
	    	}
	    }
	    		 	
	    // The last colour run is still pending after the loop.
	    g2d.setColor(c);
	    g2d.draw(path);
	}

    /**
     * Creates rolling geopolygons for the polyline
     * 
     * @param x
     * @param y
     * @param n
     * @param thickness
     */
    public static final GeoPolygon[] createPolygonLine(double[] x, double[] y, int n, double thickness) {
        // n below 1 gives null. A single point becomes an axis-aligned square of side |thickness|
        // centred on it.
        if(n < 1) return null;
        if (n == 1) {
            double px[] = new double[4], py[] = new double[4];
            double r = Math.abs(thickness / 2);
            
            px[0] = x[0] - r; py[0] = y[0] - r;
            px[1] = x[0] + r; py[1] = y[0] - r;
            px[2] = x[0] + r; py[2] = y[0] + r;
            px[3] = x[0] - r; py[3] = y[0] + r;
            return new GeoPolygon[] {new GeoPolygon(px, py, 4)};
        }
        
        // gx and gy hold the n+1 cut points: the midpoints between neighbours, plus a point
        // reflected past each end. Example: x = {0, 10} gives gx = {-10, 5, 20}.
        double[] gx = new double[n + 1];
        double[] gy = new double[n + 1];
        
        for(int i = 1; i < n; i++) {
            gx[i] = (x[i-1] + x[i]) / 2;
            gy[i] = (y[i-1] + y[i]) / 2;
        }
        
        gx[0] = x[0] - (x[1] - x[0]);
        gy[0] = y[0] - (y[1] - y[0]);
        
        gx[n] = x[n-1] + (x[n-1] - x[n-2]);
        gy[n] = y[n-1] + (y[n-1] - y[n-2]);
        
        GeoPolygon[] polys = new GeoPolygon[n];
        
        // Vertex i gets a hexagon from cut point i to cut point i+1. A slot is left null when any
        // normal point is not a number, which happens for coincident consecutive points, so
        // callers must expect null entries.
        for (int i = 0; i < n; i++) {
            double px[] = new double[6], py[] = new double[6];
            double offset = Math.abs(thickness / 2);
            
            GeoPoint p1 = computeNormalPoint(gx[i], gy[i], x[i], y[i], offset);
            if(Double.isNaN(p1.getX())) continue;
            
            GeoPoint p2 = computeNormalPoint(gx[i], gy[i], x[i], y[i], -offset);
            if(Double.isNaN(p2.getX())) continue;
            
            GeoPoint p3 = computeNormalPoint(x[i], y[i], gx[i], gy[i], -offset);
            if(Double.isNaN(p3.getX())) continue;
            
            GeoPoint p4 = computeNormalPoint(x[i], y[i], gx[i], gy[i], offset);
            if(Double.isNaN(p4.getX())) continue;

            GeoPoint p5 = computeNormalPoint(x[i], y[i], gx[i+1], gy[i+1], offset);
            if(Double.isNaN(p5.getX())) continue;
            
            GeoPoint p6 = computeNormalPoint(x[i], y[i], gx[i+1], gy[i+1], -offset);
            if(Double.isNaN(p6.getX())) continue;
            
            GeoPoint p7 = computeNormalPoint(gx[i+1], gy[i+1], x[i], y[i], -offset);
            if(Double.isNaN(p7.getX())) continue;
            
            GeoPoint p8 = computeNormalPoint(gx[i+1], gy[i+1], x[i], y[i], offset);
            if(Double.isNaN(p8.getX())) continue;
            
            px[0] = p1.getX(); py[0] = p1.getY();
            px[1] = p2.getX(); py[1] = p2.getY();
            // The side points at the vertex average the offsets taken along the incoming and
            // outgoing directions. p4 and p6 use opposite signs because their directions point
            // opposite ways.
            px[2] = (p4.getX() + p6.getX()) / 2; py[2] = (p4.getY() + p6.getY()) / 2;
            px[3] = p8.getX(); py[3] = p8.getY();
            px[4] = p7.getX(); py[4] = p7.getY();
            px[5] = (p3.getX() + p5.getX()) / 2; py[5] = (p3.getY() + p5.getY()) / 2;
            
            polys[i] = new GeoPolygon(px, py, px.length);
        }
        return polys;
    }

	public final static GeoPoint computeNormalPoint(GeoPoint start, GeoPoint end, boolean isStart, double dist) {
		// With isStart false, the offset is taken at end with the direction reversed and dist
		// negated, so a positive dist lands on the same side as in the start case.
		return isStart ? computeNormalPoint(start.getX(), start.getY(), end.getX(), end.getY(), dist) : computeNormalPoint(end.getX(), end.getY(), start.getX(), start.getY(), -dist);
	}
	
	/**
	 * Point at distance dist perpendicular to (x0,y0)->(x1,y1), placed at (x0,y0). Example:
	 * (0,0)->(10,0) with dist 2 gives (0,-2). Coincident points divide by zero and give not a
	 * number.
	 */
	public final static GeoPoint computeNormalPoint(double x0, double y0, double x1, double y1, double dist) {
	    double dx = x1 - x0, dy = y1 - y0;
	    double d = Math.sqrt(dx*dx + dy*dy);
		return new GeoPoint(x0 + (dist * dy)/d, y0 - (dist * dx)/d);
		 
	}
	
	public static final GeoPoint computePointByDistanceAndNormal(double x0, double y0, double distance, double normal) {
		return null ;
	}
	
    /**
     * Calculates the intersection point of the medians of the triangle
     * (x1, y1), (x2, y2), (x3, y3).
     * 
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param x3
     * @param y3
     * @return GeoPoint the intersection of the medians
     */
    public static final GeoPoint calculateTriangleCenter(double x1, double y1, double x2, double y2, double x3, double y3) {        
        // Midpoints of the sides opposite vertex 1 and vertex 2. The result is where the two
        // medians from those vertices cross.
        double xx1= (x2 + x3) / 2, yy1 = (y2 + y3) / 2;
    	double xx2= (x3 + x1) / 2, yy2 = (y3 + y1) / 2;
	        
        double x, y;
        
        // A vertical median has no slope, so its x is used directly and the other median is
        // evaluated there.
        if(x1 == xx1) {
        	x = x1;      	
        	y = y2 + (yy2 - y2) * (x1 - x2) / (xx2 - x2);      	
        }
        else if (x2 == xx2) {
        	x = x2;
        	y = y1 + (yy1 - y1) * (x2 - x1) / (xx1 - x1);
        }
        else {
            double a1 = (yy1 - y1) / (xx1 - x1);
            double a2 = (yy2 - y2) / (xx2 - x2);
        	
            double b1 = y1 - a1 * x1;
        	double b2 = y2 - a2 * x2;

        	// Example: (0,0),(6,0),(0,6) gives slopes 1 and -0.5, intercepts 0 and 3, and the
        	// centre (2,2).
        	x = (b2 - b1) / (a1 - a2);      	
        	y = a1 * x + b1;        	

        }
        
        return new GeoPoint(x, y);
	}

    /**
	 * Checks if 3 points are defined in counter-clockwise order
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param x3
	 * @param y3
	 * @return true if the points are counter-clockwise or collinear
	 */
	public static final boolean isCounterclockwiseTriplet(double x1, double y1, double x2, double y2, double x3, double y3) {
		// Sign of the cross product. Example: (0,0),(1,0),(0,1) gives 1, so it returns true.
		if(((x2 - x1)*(y3 - y1) - (x3 - x1)*(y2 - y1)) >= 0) return true;
		return false;
	}
	
    /**
     * @param s string
     * @return GeopPoint using string parameter as coordinates' pair
     * @throws ParseException
     */
    public static final GeoPoint stringToPoint(String s) throws ParseException {
    	
        // Only exactly two parts are accepted. Number errors are rethrown as ParseException at
        // offset 0.
        String ss[] = StringSupport.split(s, " ,", 2);
        if (ss != null) {
        	
            if (ss.length != 2) throw new ParseException("Expected paired coordinates.", 0);
            try {
                double x, y;
                x = Double.valueOf(ss[0]).doubleValue();
                y = Double.valueOf(ss[1]).doubleValue();
                return new GeoPoint(x, y);
            }
            catch (Exception e) {
                throw new ParseException(e.getMessage(), 0);
            }
        }
        else throw new ParseException("Expected paired coordinates, too many.", 0);
    }
    
    /**
     * @param x1 double
     * @param y1 double
     * @param x2 double
     * @param y2 double
     * @param tol tolerance in points
     * @return boolean True if two points are equal within point precision
     */
    public static final boolean equalPoints(double x1, double y1, double x2, double y2, double tol) {
    	// The tolerance is applied per axis and inclusively, so it compares within a square box,
    	// not a circle.
    	if (Math.abs(x1 - x2) <= tol && Math.abs(y1 - y2) <= tol) return true;
    	else return false;
    }
    
    /**
     * 
     * @param c GeoPoint
     * @return boolean whether point coordinates are NaN's
     */
    
    public static final boolean isPointValid(GeoPoint c) {
        // Only NaN makes a point invalid. Infinite coordinates pass.
        if (Double.isNaN(c.getX()) || Double.isNaN(c.getY())) return false;
        return true;
    }

    /**
     * An n of zero or less gives "{}".
     */
    public static String printPoints(double[] x, double[] y, int n) {    
        String str = "{";
        if(n>0) {
            str = str + new GeoPoint(x[0], y[0]);
        }
        for(int i=1; i<n; i++) {
          	str = str + ", " + new GeoPoint(x[i], y[i]);
        }
        str = str + "}";
        return str;
    }
    
    public static double[][] extractPointComponents(Vector<GeoPoint> points) {
    	return extractPointComponents(points, false);
    }
    
    /**
     * Creates a vector of arrays from the vector of appropriate objects. In case of three-dimensional
     * point it is a z component of its coordinate, elevation. In case of line segment it is its length.
     * 
     * @param points a vector of point objects
     * @return double [][]
     */
    public static double[][] extractPointComponents(Vector<GeoPoint> points, boolean transpose) {
    	// A null or empty vector gives a zero-length array in either layout.
    	if (points == null || points.isEmpty()) return new double[0][];
    	double[][] d;
    	if (!transpose) {
    		d = new double[points.size()][];
    		// The first element alone chooses the layout. Every element is cast to its type, so a
    		// vector mixing types fails with ClassCastException.
    		GeoPoint p = points.firstElement();
    		if (p instanceof GeoPoint3D) {
    			// The time-point test is nested inside the 3D branch and comes first, so a time
    			// point gets four columns.
    			if (p instanceof GeoTimePoint3D) {
    				for (int i = 0; i < points.size(); i++) {
    					GeoTimePoint3D gs = ((GeoTimePoint3D)points.elementAt(i)); 
    					d[i] = new double[] {gs.getX(), gs.getY(), gs.getZ(), gs.getTime()};
    				}
    			} 
    			else {
    				for (int i = 0; i < points.size(); i++) {
    					GeoPoint3D gs = ((GeoPoint3D)points.elementAt(i));
    					d[i] = new double[] {gs.getX(), gs.getY(), gs.getZ()};
    				}
    			}
    		}
    		else if (p instanceof GeoSegment) {
    			for (int i = 0; i < points.size(); i++) {
    				GeoSegment gs = ((GeoSegment)points.elementAt(i));
        			d[i] = new double[] {gs.getX(), gs.getY(), gs.getLength()};        		
    			}
    		}
    		else {
    			for (int i = 0; i < points.size(); i++) {
    				p = points.elementAt(i);
        			d[i] = new double[] {p.getX(), p.getY()};
    			}
    		}
    	}
    	else {
    		// The transposed layout has one row per component, with one column per point.
    		GeoPoint p = points.firstElement();
    		if (p instanceof GeoPoint3D) {
    			if (p instanceof GeoTimePoint3D) {
    				d = new double[4][points.size()];
    				for (int i = 0; i < points.size(); i++) {
    					GeoTimePoint3D gs = ((GeoTimePoint3D)points.elementAt(i)); 
    					d[0][i] = gs.getX(); d[1][i] = gs.getY(); d[2][i] = gs.getZ(); d[3][i] =  gs.getTime();
    				}
    			} 
    			else {
    				d = new double[3][points.size()];
    				for (int i = 0; i < points.size(); i++) {
    					GeoPoint3D gs = ((GeoPoint3D)points.elementAt(i));
    					d[0][i] = gs.getX(); d[1][i] = gs.getY(); d[2][i] = gs.getZ();
    				}
    			}
    		}
    		else if (p instanceof GeoSegment) {
    			d = new double[3][points.size()];
    			for (int i = 0; i < points.size(); i++) {
    				GeoSegment gs = ((GeoSegment)points.elementAt(i));
        			d[0][i] = gs.getX(); d[1][i] = gs.getY(); d[2][i] = gs.getLength();        		
    			}
    		}
    		else {
    			d = new double[2][points.size()];
    			for (int i = 0; i < points.size(); i++) {
    				p = points.elementAt(i);
    				d[0][i] = p.getX(); d[1][i] = p.getY();
    			}
    		}
    	}
    	return d;
    }
    
    /**
	 * Tries to open a file for reading coordinates. In case of successful attempt
	 * returns an instance of the class ShapeManager, otherwise returns null.
	 * 		
	 * @param filename
	 * @return ShapeManager
	 */
    public static final ShapeManager getShapeReader(String filename) {
			ShapeManager reader = null;
	    	try {
		    	
				// SFF is tried before ESRI, so a file both accept is read as SFF.
				if (SFFReader.isValid(filename)) reader = new SFFReader(filename);
				else if (ESRIShapeReader.isValid(filename)) reader = new ESRIShapeReader(filename);
				else GUIUtilities.displayMessage(filename + ": Unsupported shape file.\n");
	    	}
	    	catch (Exception ex) 
	    	{
				// Failures are reported to the user and null is returned, the same as for an
				// unsupported file.
				GUIUtilities.displayException(ex);
				reader = null;
	    	}
		   	return reader;
    }
    
    public static final void main (String[] argv) {
    	System.out.println("Testing \"calc Point on line\":");

    	double distance = 10;

    	//Vector line
    	GeoPoint p1 = new GeoPoint(10, 10);
    	GeoPoint p2 = new GeoPoint(30, 60);

    	distance = GeometryUtilities.getDistanceBetween(p1, p2);
    	distance /= 2;

    	// p3 should land near (20, 35), halfway from p1 to p2.
    	GeoPoint p3 = GeometryUtilities.getPointOnVector(p1, p2, distance);
    	System.out.println("p1: " + p1 + " p2: " + p2 + " p3: " + p3 + " distance:" + distance);
    }
}
