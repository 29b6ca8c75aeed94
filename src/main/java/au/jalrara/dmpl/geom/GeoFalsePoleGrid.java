package au.jalrara.dmpl.geom;

import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.dmpl.proj.Ellipsoid;
import au.jalrara.dmpl.proj.Ellipsoids;
import au.jalrara.dmpl.proj.Geodetic;
import au.jalrara.dmpl.proj.LatLong;

import java.io.Serializable;

/**
 * This is a more general version of the grid, that removes the need to have
 * aligned latitudes. It is constructed internally by rotating points on the
 * sphere about a false pole.
 */
public class GeoFalsePoleGrid extends GeoRectangularGrid
		implements
			Serializable {

	// spherical rotation pole and rotated origin
	private LatLong pole;

	private LatLong aorigin;

	private double[][] gx;

	private double[][] gy;

	private boolean allowComputeConstants = true;

	/**
	 * Construct the map grid for cloning
	 */
	public GeoFalsePoleGrid() {
		computeConstants();
	}

	/**
	 * Construct a copy of the supplied grid
	 */
	public GeoFalsePoleGrid(GeoFalsePoleGrid grid) {
		copy(grid);
	}

	/**
	 * Construct a map grid using required parameters.
	 * 
	 * @param o
	 *            the origin point of the grid
	 * @param e1
	 *            the number of points in the West-East direction
	 * @param e2
	 *            the number of points in the South-North direction
	 * @param dlambda
	 *            the degrees West-East grid spacing
	 * @param dphi
	 *            the degrees South-North grid spacing
	 * @param rotation
	 *            rotation angle around origin (can be non-zero)
	 */
	public GeoFalsePoleGrid(LatLong o, int e1, int e2, double dlambda,
			double dphi, double rotation) {
		// Each setter below can trigger computeConstants. Clearing the flag defers that, so the
		// rotated grid is built once, by the call at the end, after every parameter is set.
		this.allowComputeConstants = false;
		this.origin = new GeoPoint(o.getX(), o.getY());
		this.setE1(e1);
		this.setE2(e2);
		this.setE1(e1);
		this.setE2(e2);
		setDx(dlambda);
		setDy(dphi);
		setRotation(rotation);
		this.allowComputeConstants = true;
		computeConstants();
	}

	public Object clone() {
		return new GeoFalsePoleGrid(this);
	}

	public GeoGrid cloneGrid() {
		return new GeoFalsePoleGrid(this);
	}

	public void doMove(double dx, double dy) {
		this.origin.setLocation(origin.getX() + dx, origin.getY() + dy);
		this.allowComputeConstants = true;
		computeConstants();
	}

	public String toString() {
		return "GeoFalsePoleGrid[" + getE1() + "x" + getE2()
				+ " points, origin = " + origin + ", dlambda = " + getDx()
				+ ", dphi = " + getDy() + ", rotation = " + getRotation()
				+ "]";
	}

	public double[][] getXCoords() {
		return gx;
	}

	public double[][] getYCoords() {
		return gy;
	}

	public LatLong getFalsePole() {
		return this.pole;
	}

	/**
	 * Sets the degrees West-East grid spacing
	 * 
	 * @param dx
	 *            a double
	 */
	public void setDx(double dx) {
		super.setDx(dx);
		computeConstants();
	}

	/**
	 * Sets the degrees South-North grid spacing
	 * 
	 * @param dy
	 *            a double
	 */
	public void setDy(double dy) {
		super.setDy(dy);
		computeConstants();
	}

	/**
	 * Resize (extend or contract) the grid along one edge to fit the supplied
	 * point. If this would result in fewer than two points in either
	 * direction, the grid is left unchanged.
	 * 
	 * @param edge
	 *            The edge to be resized
	 * @param newEdge
	 *            The point relative to which is to be resized
	 * @return always null
	 */
	public double[] rescaleAlongEdge(int edge, GeoPoint newEdge) {
		// steps are truncated to whole grid cells
		GeoPoint oldEdge = this.getEdgeCentre(edge);
		LatLong newAux = Geodetic.forwardSphericalRotation(
				new LatLong(newEdge), pole);
		LatLong oldAux = Geodetic.forwardSphericalRotation(
				new LatLong(oldEdge), pole);
		double xdiff = newAux.getX() - oldAux.getX();
		double ydiff = newAux.getY() - oldAux.getY();
		int ni = getE1(), nj = getE2();
		double xoff = 0.0, yoff = 0.0;
		boolean changeOrigin = false;
		// The origin and extents change in several steps below, so recomputation is held off until
		// they are all set. Both exit paths set the flag back to true.
		allowComputeConstants = false;
		// Wraps a longitude step that crosses the date line in the rotated frame into a short
		// one. For example, 350 becomes -10 and -350 becomes 10.
		if (xdiff > 180.0)
			xdiff -= 360.0;
		else if (xdiff < -180.0)
			xdiff += 360.0;
		switch (edge) {
			case GeoGrid.TOP :
				// The cast truncates toward zero, so a move of 2.7 cells adds 2 rows and a move of
				// -2.7 removes 2.
				nj += (int)(ydiff / getDy());
				break;
			case GeoGrid.RIGHT :
				ni += (int)(xdiff / getDx());
				break;
			case GeoGrid.BOTTOM :
				yoff = -(int)(-ydiff / getDy()) * getDy();
				changeOrigin = true;
				// Moving the bottom edge down gives a negative ydiff, which adds rows. The origin
				// moves by whole cells only, matching the change in the row count.
				nj += (int)(-ydiff / getDy());
				break;
			case GeoGrid.LEFT :
				xoff = -(int)(-xdiff / getDx()) * getDx();
				changeOrigin = true;
				ni += (int)(-xdiff / getDx());
				break;
		}
		// With fewer than two points in either direction the grid is left unchanged.
		if (ni < 2 || nj < 2) {
			this.allowComputeConstants = true;
			return null;
		}
		if (changeOrigin) {
			LatLong newAuxOrigin = new LatLong(aorigin.getLongitude() + xoff,
					aorigin.getLatitude() + yoff);
			setOrigin(Geodetic.inverseSphericalRotation(newAuxOrigin, pole));
		}
		setE1(ni);
		setE2(nj);
		this.allowComputeConstants = true;
		computeConstants();
		return null;
	}

	public GeoPoint unvalidatedXYtoIJ(GeoPoint xy) {
		LatLong axy = Geodetic.forwardSphericalRotation(new LatLong(xy), pole);
		// The result is fractional and may be negative or past the grid extents.
		return new LatLong((axy.getX() - aorigin.getX()) / getDx(),
				(axy.getY() - aorigin.getY()) / getDy());
	}

	public GeoPoint unvalidatedIJtoXY(GeoPoint ij) {
		LatLong tmp = new LatLong(aorigin.getX() + ij.getX() * getDx(),
				aorigin.getY() + ij.getY() * getDy());
		GeoPoint p = Geodetic.inverseSphericalRotation(tmp, pole);
		// fix for jumping around the date line
		double diff = p.getX() - origin.getX();
		// Keeps the result within 180 degrees of the origin longitude. For example, an origin of
		// 179 and a point at -179 give a diff of -358, so the point becomes 181.
		if (Math.abs(diff) >= 180.0)
			p.setLocation(p.getX() + (diff < 0.0 ? 360 : -360), p.getY());
		return p;
	}

	public PropertyEditor getPropertyEditor() {
		return new GridPropertyEditor(this);
	}

	protected void computeConstants() {
		if (!allowComputeConstants)
			return;
		pole = calculateFalsePole();
		// Arrays are indexed [j][i]: e2 rows of e1 columns.
		gx = new double[e2][e1];
		gy = new double[e2][e1];

		// In the rotated frame the grid is regular, stepping by dx and dy from this point.
		aorigin = Geodetic.forwardSphericalRotation(new LatLong(origin), pole);

		// regular grid in the rotated coordinate system
		for (int j = 0; j < e2; j++) {
			for (int i = 0; i < e1; i++) {
				gx[j][i] = aorigin.getX() + i * getDx();
				gy[j][i] = aorigin.getY() + j * getDy();
			}
		}
		// transform all back to geographic
		for (int j = 0; j < e2; j++)
			Geodetic.inverseSphericalRotation(gx[j], gy[j], e1, pole, gx[j],
					gy[j]);

		// keep each row continuous across the date line
		for (int j = 0; j < e2; j++) {
			for (int i = 0; i < e1; i++) {
				// Each node is compared with the first node of its row. For example, 179.5
				// followed by -179.5 becomes 179.5 followed by 180.5.
				double diff = gx[j][i] - gx[j][0];
				if (Math.abs(diff) >= 180.0)
					gx[j][i] += (diff < 0.0 ? 360 : -360);
			}
		}
	}

	protected LatLong calculateFalsePole() {
		return calculateFalsePole(getOrigin(), -getRotation());
	}

	protected static LatLong calculateFalsePole(GeoPoint org, double rot) {
		Ellipsoid e = Ellipsoids.find("sphere");
		// A quarter of the sphere's circumference, which is 90 degrees of arc from the origin.
		double dist = 2.0 * Math.PI * e.getMajorAxis() / 4.0;
		return Geodetic.sodanos(new LatLong(org), rot, dist, e);
	}

	public static void main(String[] args) {
		System.out.println(new LatLong(147.92, -43.15) + " to "
				+ calculateFalsePole(new GeoPoint(147.92, -43.15), 0.0));
		System.out.println(new LatLong(147.92, -22.15) + " to "
				+ calculateFalsePole(new GeoPoint(147.92, -22.15), 0.0));
		System.out.println(new LatLong(147.92, 22.15) + " to "
				+ calculateFalsePole(new GeoPoint(147.92, 22.15), 0.0));
		System.out.println(new LatLong(147.92, -2.15) + " to "
				+ calculateFalsePole(new GeoPoint(147.92, -2.15), 0.0));
	}

}
