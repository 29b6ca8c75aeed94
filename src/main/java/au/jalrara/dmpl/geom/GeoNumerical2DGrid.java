package au.jalrara.dmpl.geom;

import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.app.util.ArrayUtilities;
import au.jalrara.app.util.Assert;
import au.jalrara.data.IndexSet;

/**
 * This grid allows for varying cell geometry.
 * 
 */
public class GeoNumerical2DGrid extends GeoGridBase {
	private static final double EPS = 0.00000001;
	private static final double EPS_ZERO = 0.00001;
	protected double[][] gx = null;
	protected double[][] gy = null;
	protected int e3;
	GeoPolygon boundary = null;
	GeoExtent extent = null;
	boolean horizontal = true;
	
	
	public GeoNumerical2DGrid(GeoNumerical2DGrid g) {
		copy(g);
	}

	public GeoNumerical2DGrid(double[][] gx, double[][] gy) {
		this.gx = gx;
		this.gy = gy;
		
		// validate grid geometry
		if (gx == null) {
			throw new IllegalArgumentException(
					"Coordinates [gx] cannot be null!");
		}

		if (gy == null) {
			throw new IllegalArgumentException(
					"Coordinates [gy] cannot be null!");
		}

		this.e2 = gx.length;
		this.e1 = gx[0].length;

		if (gx.length != gy.length) {
			throw new IllegalArgumentException(
					"Coordinates [gx,gx] must have the same number of rows!");
		}

		for (int i = 0; i < gx.length; i++) {
			if (gx[i].length != gy[i].length) {
				throw new IllegalArgumentException(
						"Coordinates [gx,gx] at row: " + i
								+ " must have the same number of columns!");
			}
		}

		// Only the last row's length is read here; if it differs from e1 it is kept in e3,
		// otherwise e3 falls back to the first row's column count.
		if (gx[gx.length - 1].length != e1) {
			e3 = gx[gx.length - 1].length;
		} else {
			e3 = e1;
		}

		this.origin = new GeoPoint(gx[0][0], gy[0][0]);

	}

	public GeoGrid cloneGrid() {
		return new GeoNumerical2DGrid(this);
	}

	@Override
	public String toString() {
		String str = new String();

		str += "GeoNumericalGrid[x: " + gx[0].length + " points: {";
		// At most three x values from the first row and three y values from the first column are
		// shown.
		int n = gx[0].length < 3 ? gx[0].length : 3;
		for (int i = 0; i < n; i++) {
			if (i != 0) {
				str += ", ";
			}
			str += gx[0][i];
		}

		if (gx[0].length > 3) {
			str += ",...";
		}

		str += "}, y: " + gy.length + " points: {";
		n = gy.length < 3 ? gy.length : 3;
		for (int i = 0; i < n; i++) {
			if (i != 0) {
				str += ", ";
			}
			str += gy[i][0];
		}

		if (gy.length > 3) {
			str += ",...";
		}
		str += "}]";

		return str;
	}

	@Override
	public GeoExtent getExtent() {
		// The extent is built only as a side effect of getBoundary, so both are cached together
		// and never refreshed afterwards.
		if (extent == null) {
			getBoundary();
		}

		return extent;

	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (this == obj)
			return true;

		if (!(obj instanceof GeoNumerical2DGrid))
			return false;

		GeoNumerical2DGrid other = (GeoNumerical2DGrid) obj;

		if (gx.length != other.gx.length) {
			return false;
		}

		if (gx[0].length != other.gx[0].length) {
			return false;
		}

		// Every row is compared only up to the first row's column count.
		for (int i = 0; i < gx.length; i++) {
			for (int j = 0; j < gx[0].length; j++) {
				if (gx[i][j] != other.gx[i][j]) {
					return false;
				}

				if (gy[i][j] != other.gy[i][j]) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Calculates the effective grid area.
	 * 
	 * @return double
	 */
	@Override
	public double calculateArea() {
		return getBoundary().calculateArea();
	}

	@Override
	public GeoPolygon getBoundary() {
		if (boundary == null) {
			int total = gx.length * 2 + gy[gy.length - 1].length - 1
					+ gy[0].length - 1;
			double xp[] = new double[total];
			double yp[] = new double[total];

			int counter = 0;

			// add the first row
			for (int i = 0; i < gx[0].length; i++) {
				xp[counter] = gx[0][i];
				yp[counter] = gy[0][i];

				counter++;
			}

			// rows on the right side
			for (int row = 1; row < gx.length - 1; row++) {
				xp[counter] = gx[row][gx[row].length - 1];
				yp[counter] = gy[row][gy[row].length - 1];

				counter++;
			}

			// last row, right to left
			for (int col = gx[gx.length - 1].length - 1; col >= 0; col--) {
				xp[counter] = gx[gx.length - 1][col];
				yp[counter] = gy[gx.length - 1][col];

				counter++;
			}

			// rows going up, missing the last and 0
			for (int row = gx.length - 2; row > 0; row--) {
				xp[counter] = gx[row][0];
				yp[counter] = gy[row][0];

				counter++;
			}

			// The extent spans the smallest to the largest boundary coordinates, wherever they lie.
			extent = new GeoExtent(xp, yp, counter);
			boundary = new GeoPolygon(xp, yp, counter);
		}

		return boundary;
	}

	public void copy(GeoGrid grid) {
		Assert.that(grid instanceof GeoNumerical2DGrid);

		GeoNumerical2DGrid ng = (GeoNumerical2DGrid) grid;

		this.setOrigin(ng.getOrigin());
		this.setE1(ng.getE1());
		this.setE2(ng.getE2());
		this.e3 = ng.e3;

		// Fresh arrays are made so this grid shares no rows with the source. Each of the e2
		// rows is copied whole.
		gx = new double[e2][];
		gy = new double[e2][];

		for (int j = 0; j < e2; j++) {
			gx[j] = ng.gx[j].clone();
			gy[j] = ng.gy[j].clone();
		}
	}

	
	/**
	 * Creates a sub grid from the given column and row index sets.
	 */
	public GeoGrid createSubGrid(IndexSet xs, IndexSet ys) {
		double[][] xx = new double[ys.length()][xs.length()];
		double[][] yy = new double[ys.length()][xs.length()];
		
		xs.reset();
		for (int i=0; xs.hasNext(); i++) {
			int gi = xs.next();
			ys.reset();
			// ys is reset for every column, so each column gets every selected row. Output cell
			// [j][i] takes grid point [gj][gi].
			for (int j=0; ys.hasNext(); j++) {
				int gj = ys.next();
				xx[j][i] = gx[gj][gi];
				yy[j][i] = gy[gj][gi];
			}
		}
		return new GeoNumericalGrid(xx, yy);
	}
	
	/**
	 * Returns the x coordinates of the grid points.
	 * 
	 * @return double[][]
	 */
	public double[][] getXCoords() {
		// This returns the internal array, not a copy. Edits change the grid but not the cached
		// boundary or extent.
		return gx;
	}
	
	
	/**
	 * Returns the y coordinates of the grid points.
	 * 
	 * @return double[][]
	 */
	public double[][] getYCoords() {
		return gy;
	}
	

	public void rotate(double angle) {
	}

	public GeoPoint unvalidatedXYtoIJ(GeoPoint xy) {
		double[] xss = new double[4];
		double[] yss = new double[4];

		for (int ii = 0; ii < gx.length - 1; ii++) {
			for (int jj = 0; jj < gx[ii].length - 1; jj++) {
				// The corners go (ii,jj), (ii+1,jj), (ii+1,jj+1), (ii,jj+1), so the four points
				// trace the cell's outline in order.
				yss[0] = gy[ii][jj];
				yss[1] = gy[ii + 1][jj];
				yss[2] = gy[ii + 1][jj + 1];
				yss[3] = gy[ii][jj + 1];
				xss[0] = gx[ii][jj];
				xss[1] = gx[ii + 1][jj];
				xss[2] = gx[ii + 1][jj + 1];
				xss[3] = gx[ii][jj + 1];
				if (GeometryUtilities.contains(xy.x, xy.y, xss, yss, 0, 4)) {
					// The result holds the column in x and the row in y for the first cell that
					// contains the point. Null means no cell did.
					return new GeoPoint(jj, ii);
				}
				
			}
		}

		return null;
	}

	public GeoPoint unvalidatedIJtoXY(GeoPoint ij) {
		double x0 = Double.NaN;
		double y0 = Double.NaN;
		double x1 = Double.NaN;
		double y1 = Double.NaN;

		// ij.x picks the column and ij.y the row, as XYtoIJ gives them, with fractions truncated, so
		// (2.2, 1.7) reads gx[1][2]. Out-of-range input returns null.
		if ((ij.getY() >= 0) && (((int) ij.getY()) <= (gx.length - 1))
				&& (ij.getX() >= 0)
				&& (((int) ij.getX()) <= (gx[(int) ij.getY()].length - 1))) {
			// short cut
			x0 = gx[(int) ij.getY()][(int) ij.getX()];
			y0 = gy[(int) ij.getY()][(int) ij.getX()];
			return new GeoPoint(x0, y0);
		}

		return null;
	}

	public PropertyEditor getPropertyEditor() {
		return new GridPropertyEditor(this);
	}
	
	protected double coordToIndex(double[] values, double coord) {
		try {
			// Comparing the first and last values decides whether the search assumes ascending
			// order. An empty array or an out-of-range lookup gives NaN.
			return ArrayUtilities.convertValueToFractionalIndex(values,
					values[0] < values[values.length - 1], coord);
		} catch (ArrayIndexOutOfBoundsException ex) {
			return Double.NaN;
		}
	}

	protected double coordToIndex(double[] values, double start, double coord) {
		try {
			return ArrayUtilities.convertValueToFractionalIndex(values,
					values[0] < values[values.length - 1], start, coord);
		} catch (ArrayIndexOutOfBoundsException ex) {
			return Double.NaN;
		}
	}

	protected double coordToIndex(double[][] values, int col, double coord) {
		try {
			double low = values[0][col];
			double high = values[values.length - 1][col];
			boolean t = low < high;
			return ArrayUtilities.convertValueToFractionalIndex(values, col,
					values[0][col] < values[values.length - 1][col], coord);
		} catch (ArrayIndexOutOfBoundsException ex) {
			return Double.NaN;
		}
	}

	
}
