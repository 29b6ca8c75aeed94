/*
 * Holds a closed polygon as the vertex arrays and count inherited from GeoPolyline, plus an
 * optional list of interior polygons treated as holes. Point containment is true inside the outer
 * ring and false inside any hole. Area and the inner point are computed lazily and cached, and
 * each mutator here sets the two recompute flags so the next query rebuilds them. The centre of
 * mass is recomputed on every call and ignores holes.
 */
package au.jalrara.dmpl.geom;

import au.jalrara.app.util.Assert;

import java.io.Serializable;

public class GeoPolygon extends GeoPolyline implements Serializable, Cloneable{
	
	/**
	 * Holds the holes, growing in blocks of four; only the first nInteriorPolygons slots are live.
	 */
	private GeoPolygon[]	interiorPolygons	= null;
	private int				nInteriorPolygons	= 0;
	/**
	 * The cached area and centre are valid only while their matching flag below is false.
	 */
	private double			area				= Double.NaN;
	private GeoPoint		centre				= null;

	private boolean			needCalculateArea	= true;
	private boolean			needCalculateCentre	= true;

	public GeoPolygon(){
		super();
	}

	public GeoPolygon(double[] xpoints, double[] ypoints, int npoints){
		super(xpoints, ypoints, npoints);
		// isValid requires at least three vertices and both arrays at least npoints long.
		Assert.that(isValid());
	}

	public GeoPolygon(double[] xpoints, double[] ypoints){
		this(xpoints, ypoints, xpoints.length);
	}

	public GeoPolygon(GeoPoint[] vertices){
		super(vertices);
		Assert.that(vertices.length >= 3);
	}

	public GeoPolygon(GeoPolygon gp){
		// Copies the outer vertices through the superclass and deep-copies each live hole; the new
		// object's flags start true, so its area and centre are recomputed on first use.
		super.copy(gp);
		if(gp.interiorPolygons != null){
			// Allocates the source's full capacity, not just its live count, so spare slots carry
			// over.
			interiorPolygons = new GeoPolygon[gp.interiorPolygons.length];
			for(int i = 0; i < gp.nInteriorPolygons; i++)
				interiorPolygons[i] = new GeoPolygon(gp.interiorPolygons[i]);
			nInteriorPolygons = gp.nInteriorPolygons;
		}
	}

	public Object clone(){
		return new GeoPolygon(this);
	}

	public String toString(){
		return "GeoPolygon[" + super.toString() + "]";
	}

	public boolean equals(Object obj){
		if(obj == null)
			return false;
		if(this == obj)
			return true;
		// Any non-GeoPolygon argument is unequal. Only outer vertices are compared,
		// in order; holes are ignored.
		if(!(obj instanceof GeoPolygon))
			return false;
		GeoPolygon other = (GeoPolygon) obj;
		if(npoints != other.npoints)
			return false;
		for(int i = 0; i < npoints; i++){
			if(xpoints[i] != other.xpoints[i] || ypoints[i] != other.ypoints[i])
				return false;
		}
		return true;
	}

	/**
	 * Adds an interior polygon. The polygon is ignored if any of its vertices
	 * is not contained in this polygon.
	 * 
	 * @param poly
	 *            - an interior polygon
	 */
	public void addInteriorPolygon(GeoPolygon poly){
		// Uses this polygon's own contains, which already excludes existing holes, so a candidate
		// with any vertex inside an earlier hole is also rejected.
		for(int i = 0; i < poly.npoints; i++){
			if(!contains(poly.xpoints[i], poly.ypoints[i])){
				return;
			}
		}
		if(interiorPolygons == null)
			interiorPolygons = new GeoPolygon[4];
		// Grows when the array is full, for example from 4 to 8 slots when a fifth hole is added.
		if(nInteriorPolygons + 1 > interiorPolygons.length){
			GeoPolygon[] newIP = new GeoPolygon[interiorPolygons.length + 4];
			System.arraycopy(interiorPolygons, 0, newIP, 0, interiorPolygons.length);
			interiorPolygons = newIP;
		}
		interiorPolygons[nInteriorPolygons++] = poly;
		needCalculateArea = true;
		needCalculateCentre = true;
	}

	public void removeInteriorPolygon(GeoPolygon poly){
		for(int i = 0; i < nInteriorPolygons; i++){
			// Matches with GeoPolygon.equals, so only the outer vertices in the same order count.
			// Every match is removed, and i is stepped back so the entry shifted into slot i is
			// also checked.
			if(interiorPolygons[i].equals(poly)){
				for(int j = i + 1; j < nInteriorPolygons; j++){
					interiorPolygons[j - 1] = interiorPolygons[j];
				}
				nInteriorPolygons--;
				i--;
			}
		}
		needCalculateArea = true;
		needCalculateCentre = true;
	}

	public void removeAllInteriorPolygon(){
		interiorPolygons = null;
		nInteriorPolygons = 0;
		needCalculateArea = true;
		needCalculateCentre = true;
	}

	/**
	 * Adds a vertex to the polygon.
	 * 
	 * @param x
	 *            X-coordinate of the vertex
	 * @param y
	 *            Y-coordinate of the vertex
	 */
	public void addPoint(double x, double y){
		super.addPoint(x, y);
		needCalculateArea = true;
		needCalculateCentre = true;
	}

	public void addPoints(double[] x, double[] y, int s, int n, boolean atEnd){
		super.addPoints(x, y, s, n, atEnd);
		needCalculateArea = true;
		needCalculateCentre = true;
	}

	/**
	 * Gets the number of interior polygons.
	 * 
	 * @return The number of interior polygons
	 */
	public final int numberInteriorPolygons(){
		return nInteriorPolygons;
	}

	/**
	 * Gets an interior polygon by index
	 * 
	 * @param i
	 *            polygon's index
	 * @return An interior polygon
	 */
	public GeoPolygon getInteriorPolygon(int i){
		Assert.that(i >= 0 && i < nInteriorPolygons);
		return interiorPolygons[i];
	}

	public boolean contains(double x, double y){
		// A point must lie inside the outer ring and outside every hole.
		if(super.contains(x, y)){
			for(int i = 0; i < nInteriorPolygons; i++){
				if(interiorPolygons[i].contains(x, y))
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the domain of the shape. This returns a clone of the polygon.
	 * 
	 * @return Domain of the shape, which is equivalent to the polygon
	 */
	public GeoPolygon getBoundary(){
		return (GeoPolygon) clone();
	}

	public double calculateArea(){

		if(!needCalculateArea)
			return this.area;

		// Sums one trapezoid term per edge, wrapping from the last vertex to the first. For the
		// unit square (0,0),(1,0),(1,1),(0,1) the terms are 0, 0, -2, 0, which gives an absolute
		// value of 2 and an area of 1. The absolute value makes the result independent of vertex
		// order.
		area = 0.0;
		for(int i = 0; i < npoints; i++){
			int i1 = (i + 1) % npoints;
			area += (xpoints[i1] - xpoints[i]) * (ypoints[i1] + ypoints[i]);
		}
		area = Math.abs(area) / 2.0;
		for(int i = 0; i < nInteriorPolygons; i++){
			// Each hole's area comes from its own cache and is subtracted from the outer area.
			area -= interiorPolygons[i].calculateArea();
		}
		needCalculateArea = false;
		return area;
	}

	/**
	 * Returns a point that is well inside the polygon. The algorithm calculates
	 * the longest horizontal or vertical line crossing it and returns the 2D
	 * point on that line, exactly in the middle of an interior part of that line.
	 * This algorithm does not take into account interior polygons, which means
	 * that it may return a point that is outside the polygon.
	 */
	public GeoPoint calculateCenter(){
		if(!needCalculateCentre)
			return centre;

		GeoExtent e = getExtent();
		double x = e.getCenterX();
		double y = e.getCenterY();
		double maxSep = Double.NaN;

		// These endpoints lie one unit outside the extent, so the horizontal and vertical scan
		// segments through the extent centre span the whole shape.
		GeoPoint leftPoint = new GeoPoint(e.getMinX() - 1.0, y);
		GeoPoint rightPoint = new GeoPoint(e.getMaxX() + 1.0, y);
		GeoPoint bottomPoint = new GeoPoint(x, e.getMinY() - 1.0);
		GeoPoint topPoint = new GeoPoint(x, e.getMaxY() + 1.0);

		GeoPoint[] ints = super.intersections(leftPoint, rightPoint);

		// Intersections are paired as (0,1), (2,3) and so on, each pair taken as one span. If the
		// count is odd, that scan is skipped. If both scans are skipped, the extent centre is
		// returned.
		if(ints != null && (ints.length % 2) == 0){
			for(int i = 0; i < ints.length; i += 2){
				double dx = (ints[i + 1].getX() - ints[i].getX());
				double dy = (ints[i + 1].getY() - ints[i].getY());
				double sep = dx * dx + dy * dy;

				// Compares squared lengths, so no square root is needed. The vertical scan
				// replaces the horizontal result only when its span is strictly longer, so a tie
				// keeps the horizontal midpoint.
				if(Double.isNaN(maxSep) || (sep > maxSep)){
					x = (ints[i + 1].getX() + ints[i].getX()) / 2.0;
					y = (ints[i + 1].getY() + ints[i].getY()) / 2.0;
					maxSep = sep;
				}
			}
		}

		ints = super.intersections(bottomPoint, topPoint);

		if(ints != null && (ints.length % 2) == 0){
			for(int i = 0; i < ints.length; i += 2){
				double dx = (ints[i + 1].getX() - ints[i].getX());
				double dy = (ints[i + 1].getY() - ints[i].getY());
				double sep = dx * dx + dy * dy;

				if(Double.isNaN(maxSep) || (sep > maxSep)){
					x = (ints[i + 1].getX() + ints[i].getX()) / 2.0;
					y = (ints[i + 1].getY() + ints[i].getY()) / 2.0;
					maxSep = sep;
				}
			}
		}
		needCalculateCentre = false;
		return (centre = new GeoPoint(x, y));
	}

	public boolean intersectsWithSegment(double x1, double y1, double x2,
			double y2){
		for(int i = 0; i < npoints; i++){
			// The modulo closes the ring by testing the edge from the last vertex back to the
			// first.
			if(GeometryUtilities.twoSegmentsDoIntersect(x1, y1, x2, y2, xpoints[i],
					ypoints[i], xpoints[(i + 1) % npoints], ypoints[(i + 1) % npoints]))
				return true;
		}

		return false;
	}

	public boolean intersectsWithLine(double x1, double y1, double x2, double y2){
		for(int i = 0; i < npoints; i++){
			int i1 = (i + 1) % npoints;
			if(GeometryUtilities.segmentAndLineDoIntersect(xpoints[i], ypoints[i],
					xpoints[i1], ypoints[i1], x1, y1, x2, y2))
				return true;
		}

		return false;
	}

	private final boolean isValid(){
		if(npoints < 3 || xpoints.length < npoints || ypoints.length < npoints)
			return false;
		return true;
	}

	public GeoPoint calculateCenterOfMass(){
		if(npoints >= 3){
			double area = 0.0;
			double x = 0.0;
			double y = 0.0;
			// Each run of three consecutive vertices forms a triangle whose signed area comes from
			// the determinant formula. Zero-area triangles are skipped. The triangle centres are
			// weighted by their signed areas and accumulated.
			for(int i = 0; i < npoints; i++){
				int next = (i + 1) % npoints;
				int nextNext = (i + 2) % npoints;
				double triArea = (xpoints[i] * (ypoints[next] - ypoints[nextNext])
						+ xpoints[next] * (ypoints[nextNext] - ypoints[i]) + xpoints[nextNext]
						* (ypoints[i] - ypoints[next])) / 2.0;
				if(triArea != 0.0){
					area += triArea;
					GeoPoint center = GeometryUtilities.calculateTriangleCenter(
							xpoints[i], ypoints[i], xpoints[next], ypoints[next],
							xpoints[nextNext], ypoints[nextNext]);
					x += center.getX() * triArea;
					y += center.getY() * triArea;
				}
			}
			// A negative total means the signs are reversed, so both weighted sums are negated to
			// keep x/area and y/area correct after the absolute value is taken.
			if(area < 0.0){
				x = -x;
				y = -y;
			}
			area = Math.abs(area);
			if(area != 0.0)
				return new GeoPoint(x / area, y / area);
			// When the total area is zero, falls back to the centre of the inherited extent.
			return new GeoPoint(extent.getCenterX(), extent.getCenterY());
		}else if(npoints == 2)
			return new GeoPoint((xpoints[0] + xpoints[1]) / 2.0,
					(ypoints[0] + ypoints[1]) / 2.0);
		else if(npoints == 1)
			return new GeoPoint(xpoints[0], ypoints[0]);
		return new GeoPoint();
	}

	/**
	 * Prints the vertices, the area, the centre of mass and the inner point for the main method.
	 */
	private final void test(){
		System.out.println("  Vertices = "
				+ GeometryUtilities.printPoints(xpoints, ypoints, npoints));
		System.out.println("  Area = " + calculateArea());
		System.out.println("  Center of mass = " + calculateCenterOfMass());
		System.out.println("  Inner point = " + calculateCenter());
	}
	
    public GeoShape createIntersectiont(GeoExtent limits){
    	// Clipping is done by GeoPolyline. The result is cast to GeoPolygon and closed, so a
    	// non-null result of any other type throws ClassCastException.
    	GeoShape s = super.createIntersection(limits);
    	if(s!=null) ((GeoPolygon)s).close();
    	return s;
    }

	/**
	 * Test GeoPolygon
	 */
	public static void main(String argv[]){
		try{
			// These ten vertices trace a 4 by 4 square with a 2 by 2 region cut out. The trapezoid
			// sum is 0+0-6+0+12+0+2+0-32+0 = -24, giving an area of 12, which matches 16 minus 4.
			double[] x = { 0.0, 4.0, 4.0, 1.0, 1.0, 3.0, 3.0, 4.0, 4.0, 0.0 };
			double[] y = { 0.0, 0.0, 1.0, 1.0, 3.0, 3.0, 1.0, 1.0, 4.0, 4.0 };
			double x1, y1, x2, y2;

			GeoPolygon polygon = new GeoPolygon(x, y, x.length);
			System.out.println("\nGeoPolygon test:");
			polygon.test();

			// Both points lie on the line y = x, which passes through the polygon's corner at
			// (0,0).
			x1 = -1.0;
			y1 = -1.0;
			x2 = -2.0;
			y2 = -2.0;
			System.out.println("  Intersects with line passing through "
					+ new GeoPoint(x1, y1) + " and " + new GeoPoint(x2, y2) + " = "
					+ polygon.intersectsWithLine(x1, y1, x2, y2));

			x2 = -1.9;
			System.out.println("  Intersects with line passing through "
					+ new GeoPoint(x1, y1) + " and " + new GeoPoint(x2, y2) + " = "
					+ polygon.intersectsWithLine(x1, y1, x2, y2));

			System.out.println("  Intersects with segment passing through "
					+ new GeoPoint(x1, y1) + " and " + new GeoPoint(x2, y2) + " = "
					+ polygon.intersectsWithSegment(x1, y1, x2, y2));

			x2 = 0.5;
			y2 = 0.5;
			System.out.println("  Intersects with segment passing through "
					+ new GeoPoint(x1, y1) + " and " + new GeoPoint(x2, y2) + " = "
					+ polygon.intersectsWithSegment(x1, y1, x2, y2));

			y1 = 1.0;
			x2 = -2.0;
			y2 = 2.0;
			System.out.println("  Intersects with line passing through "
					+ new GeoPoint(x1, y1) + " and " + new GeoPoint(x2, y2) + " = "
					+ polygon.intersectsWithLine(x1, y1, x2, y2));

			x2 = -1.9;
			System.out.println("  Intersects with line passing through "
					+ new GeoPoint(x1, y1) + " and " + new GeoPoint(x2, y2) + " = "
					+ polygon.intersectsWithLine(x1, y1, x2, y2));

		}catch(Exception ex){
			// Any exception thrown in the test is printed and ends the process with status 1.
			ex.printStackTrace();
			System.exit(1);
		}
	}
}
