package au.jalrara.dmpl.geom;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.app.util.Assert;
import au.jalrara.app.util.NetIOUtils;
import au.jalrara.data.IndexSet;

import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * numerical 2D grid
 */
public class GeoNumericalGrid extends GeoGridBase implements Serializable {
	/**
	 * Keeps an index that equals the last node index just below it, so the cell's i+1 and j+1
	 * neighbours stay inside the arrays.
	 */
	private final static double EPS = 1e-8;
	/**
	 * Tolerance, exclusive at both ends, below which a coefficient of the inverse mapping counts
	 * as zero.
	 */
	private final static double EPS_ZERO = 1e-5;
	// grid node coordinates
	protected double[][] gx = null;
	protected double[][] gy = null;

	/**
	 * partition tree of the grid outline used for xy to ij lookups
	 */
	private transient Tree partition;

	/* branch of the quadratic root, chosen on the first lookup */
	private transient int sign = 0;

	/**
	 * Counters used only for diagnostics.
	 */
	private transient int createleafs = 0;
	private transient int divideleaf = 0;
	private transient int boundary = 0;

	/**
	 * copy constructor
	 * 
	 * @param grid
	 *            GeoNumericalGrid
	 */
	public GeoNumericalGrid(GeoNumericalGrid grid) {
		copy(grid);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		partition = xytoijInit();
	}

	/**
	 * creates the grid from node coordinates
	 * 
	 * @param x
	 *            double[][]
	 * @param y
	 *            double[][]
	 */
	public GeoNumericalGrid(double[][] x, double[][] y) {
		debug("GeoNumericalGrid", "Mem use: " + NetIOUtils.getTotalMemory());
		Assert.that(x.length == y.length);
		Assert.that(x[0].length == y[0].length);
		this.gx = x;
		this.gy = y;
		// origin is the first non-NaN node
		int i = 0, j = 0;
		// The labelled break leaves (j, i) at the first non-NaN node in row order.
		OUT: for (j = 0; j < x.length; j++) {
			for (i = 0; i < x[0].length; i++) {
				if (!Double.isNaN(x[j][i]))
					break OUT;
			}
		}
		// Covers an all-NaN grid, where the loop ends with j == x.length. The origin then falls
		// back to node (0,0).
		if (j >= x.length || Double.isNaN(x[j][i])) {
			i = j = 0;
		}
		setOrigin(new GeoPoint(x[j][i], y[j][i]));
		// Arrays are indexed [j][i]. e1 counts columns and e2 counts rows.
		setE1(x[0].length);
		setE2(x.length);
		// Built last, because tracing the outline reads gx and gy.
		partition = xytoijInit();
	}

	/**
	 * clone
	 * 
	 * @return Object
	 */
	public Object clone() {
		return cloneGrid();
	}

	public GeoGrid cloneGrid() {
		return new GeoNumericalGrid(this);
	}

	/**
	 * createSubGrid from index sets
	 * 
	 * @param xs
	 *            IndexSet
	 * @param ys
	 *            IndexSet
	 * @return GeoGrid
	 */
	public GeoGrid createSubGrid(IndexSet xs, IndexSet ys) {
		// xs selects the second array index (the columns of gx, along e1) and ys selects the first.
		double[][] xx = new double[ys.length()][xs.length()];
		double[][] yy = new double[ys.length()][xs.length()];
		xs.reset();
		int i, j, gi, gj;
		i = 0;
		while (xs.hasNext()) {
			gi = xs.next();
			// ys is reset because it is iterated once per column.
			ys.reset();
			j = 0;
			while (ys.hasNext()) {
				gj = ys.next();
				xx[j][i] = gx[gj][gi];
				yy[j][i] = gy[gj][gi];
				j++;
			}
			i++;
		}
		return new GeoNumericalGrid(xx, yy);
	}

	public String toString() {
		String str = new String();
		str += "GeoNumericalGrid[x: " + gx[0].length + " points: {";
		int n = gx[0].length < 3 ? gx[0].length : 3;
		for (int i = 0; i < n; i++) {
			if (i != 0)
				str += ", ";
			str += gx[0][i];
		}
		if (gx[0].length > 3)
			str += ",...";
		str += "}, y: " + gy.length + " points: {";
		n = gy.length < 3 ? gy.length : 3;
		for (int i = 0; i < n; i++) {
			if (i != 0)
				str += ", ";
			str += gy[i][0];
		}
		if (gy.length > 3)
			str += ",...";
		str += "}]";
		return str;
	}

	/**
	 * get extent
	 * 
	 * @return GeoExtent
	 */
	public GeoExtent getExtent() {
		// The extent of the traced outline, so NaN nodes do not count.
		return partition.outline.getExtent();
	}

	/**
	 * equals override for comparison
	 * 
	 * @param obj
	 *            Object
	 * @return boolean
	 */
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		// Other types are never equal.
		if (!(obj instanceof GeoNumericalGrid))
			return false;
		GeoNumericalGrid other = (GeoNumericalGrid) obj;
		if ((gx.length != other.gx.length) || (gx[0].length != other.gx[0].length))
			return false;
		for (int i = 0; i < gx.length; i++)
			for (int j = 0; j < gx[0].length; j++) {
				// NaN never compares equal with !=, so grids holding NaN nodes are equal only to
				// themselves.
				if ((gx[i][j] != other.gx[i][j]) || (gy[i][j] != other.gy[i][j]))
					return false;
			}
		return true;
	}

	/**
	 * getArea
	 * 
	 * @return double
	 */
	public double calculateArea() {
		return getBoundary().calculateArea();
	}

	/**
	 * getBoundary
	 * 
	 * @return GeoPolygon
	 */
	public GeoPolygon getBoundary() {
		// Retraced on every call rather than taken from the partition.
		return formBoundary();
	}

	/**
	 * copies grid from input
	 * 
	 * @param grid
	 *            GeoGrid
	 */
	public void copy(GeoGrid grid) {
		Assert.that(grid instanceof GeoNumericalGrid);
		GeoNumericalGrid ng = (GeoNumericalGrid) grid;
		setOrigin(ng.getOrigin());
		setE1(ng.getE1());
		setE2(ng.getE2());
		// Sized from the source's e1 and e2, which must match its arrays.
		gx = new double[e2][e1];
		gy = new double[e2][e1];
		for (int j = 0; j < e2; j++) {
			System.arraycopy(ng.gx[j], 0, gx[j], 0, e1);
			System.arraycopy(ng.gy[j], 0, gy[j], 0, e1);
		}
		partition = xytoijInit();
	}

	public void rotate(double dangle) {
	}

	public void move(double dx, double dy) {
	}

	/**
	 * get gx
	 * 
	 * @return double[][]
	 */
	public double[][] getXCoords() {
		return gx;
	}

	/**
	 * get gy
	 * 
	 * @return double[][]
	 */
	public double[][] getYCoords() {
		return gy;
	}

	public void rescaleAlongEdge(int edge, GeoPoint newEdge) {
	}

	/**
	 * unvalidatedXYtoIJ
	 * 
	 * @param p
	 *            GeoPoint
	 * @return GeoPoint
	 */
	public GeoPoint unvalidatedXYtoIJ(GeoPoint p) {
		return xytofij(partition, p.getX(), p.getY());
	}

	/**
	 * unvalidatedIJtoXY
	 * 
	 * @param p
	 *            GeoPoint
	 * @return GeoPoint
	 */
	public GeoPoint unvalidatedIJtoXY(GeoPoint p) {
		return fijtoxy(partition, p.getX(), p.getY());
	}

	/**
	 * getPropertyEditor
	 * 
	 * @return PropertyEditor
	 */
	public PropertyEditor getPropertyEditor() {
		return new GridPropertyEditor(this);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Basic functionality
	private final boolean isZero(double x) {
		if ((x > -EPS_ZERO) && (x < EPS_ZERO))
			return true;
		else
			return false;
	}

	/**
	 * createLeaf is used to associate a polygon boundary with a grid e1 - e2
	 * window
	 * 
	 * @param pl
	 *            GeoPolygon
	 * @param mini
	 *            int
	 * @param maxi
	 *            int
	 * @param minj
	 *            int
	 * @param maxj
	 *            int
	 * @return Leaf
	 */
	private final Leaf createLeaf(GeoPolygon pl, int mini, int maxi, int minj, int maxj) {
		Leaf leaf = new Leaf();
		leaf.boundary = pl;
		leaf.half1 = null;
		leaf.half2 = null;
		// Starts at the extremes so the first vertex found sets the window. A leaf whose first
		// vertex is not found keeps these values.
		leaf.mini = Integer.MAX_VALUE;
		leaf.maxi = Integer.MIN_VALUE;
		leaf.minj = Integer.MAX_VALUE;
		leaf.maxj = Integer.MIN_VALUE;

		int ny = gx.length;
		int loo1 = 0;
		int loo11 = 0;
		int loo2 = 0;
		int loo3 = 0;
		GeoPoint p = pl.getVertex(0);
		// find the first point
		int i = -1, j = -1;
		// Vertices are matched by exact equality. This holds because outline vertices are taken
		// from gx and gy themselves.
		OUT: for (j = minj; j <= maxj; j++) {
			for (i = mini; i <= maxi; i++) {
				loo1++;
				if ((p.x == gx[j][i]) && (p.y == gy[j][i])) {
					loo11++;
					break OUT;
				}
			}
		}
		if (j == ny) {
			System.out.println("GeoNumericalGrid::createLeaf1(): boundary vertex No. " + 0
					+ " not in the grid");
			return leaf;
		}
		leaf.mini = i;
		leaf.maxi = i;
		leaf.minj = j;
		leaf.maxj = j;
		// other points
		int ii;
		int n = pl.npoints;
		for (ii = 1; ii < n; ii++) {
			p = pl.getVertex(ii);
			loo2++;
			// Consecutive outline vertices must be 4-neighbours in the grid, or repeats, so that
			// (i, j) can follow the path and track its bounding window.
			if ((i > mini) && (p.x == gx[j][i - 1]) && (p.y == gy[j][i - 1]))
				i--;
			else if ((i < maxi) && (p.x == gx[j][i + 1]) && (p.y == gy[j][i + 1]))
				i++;
			else if ((j > minj) && (p.x == gx[j - 1][i]) && (p.y == gy[j - 1][i]))
				j--;
			else if ((j < maxj) && (p.x == gx[j + 1][i]) && (p.y == gy[j + 1][i]))
				j++;
			else if ((p.x == gx[j][i]) && (p.y == gy[j][i]))
				continue;
			else
				System.out.println("GeoNumericalGrid::createLeaf1(): boundary vertex No. "
						+ ii + " not in the grid");
			if (leaf.mini > i)
				leaf.mini = i;
			if (leaf.maxi < i)
				leaf.maxi = i;
			if (leaf.minj > j)
				leaf.minj = j;
			if (leaf.maxj < j)
				leaf.maxj = j;
		}
		createleafs++;
		return leaf;
	}

	/**
	 * creares a new tree variable from leaf and returns it
	 * 
	 * @param startLeaf
	 *            Leaf
	 * @return Tree
	 */
	private final Tree createTree(Leaf startLeaf, GeoPolygon outline) {
		Tree tree = new Tree();
		tree.leaves = 1;
		tree.outline = outline;
		tree.trunk = startLeaf;
		tree.lasti = -1;
		tree.lastj = -1;
		tree.lastcell = null;
		return tree;
	}

	/**
	 * add leaf to another leaf
	 * 
	 * @param currLeaf
	 *            Leaf
	 * @param Leaf1
	 *            Leaf
	 * @param Leaf2
	 *            Leaf
	 */
	private final void addtoLeaf(Leaf currLeaf, Leaf Leaf1, Leaf Leaf2) {
		currLeaf.half1 = Leaf1;
		currLeaf.half2 = Leaf2;
	}

	/**
	 * add to Tree
	 * 
	 * @param tree
	 *            Tree
	 * @param currLeaf
	 *            Leaf
	 * @param Leaf1
	 *            Leaf
	 * @param Leaf2
	 *            Leaf
	 */
	private final void addToTree(Tree tree, Leaf currLeaf, Leaf Leaf1, Leaf Leaf2) {
		addtoLeaf(currLeaf, Leaf1, Leaf2);
		if (Leaf1 != null)
			tree.leaves++;
		if (Leaf2 != null)
			tree.leaves++;
	}

	private final int integerAverage(int n1, int n2) {
		// Integer division truncates, for example (3 + 6) / 2 = 4.
		return (n1 + n2) / 2;
	}

	// ////////////////////////////////// basic functionality for xy2ij and
	// ij2xy///////////////////////
	/**
	 * form boundary: traces the outermost border of the non-NaN grid nodes
	 * 
	 * @return GeoPolygon
	 */
	private final GeoPolygon formBoundary() {
		System.out.println(Formatting.timestamp() + " formBoundary: ...");
		GeoPolygon pl = new GeoPolygon();
		// grid model parameters
		int nce1 = gx[0].length - 1;
		int nce2 = gx.length - 1;

		// search direction increments
		int[] iinc = new int[] { 0, 1, 0, -1 };
		int[] jinc = new int[] { 1, 0, -1, 0 };
		int k;
		// find the first point
		int loo1 = 0;
		int loo11 = 0;
		int loo2 = 0;
		int i = 0, j = 0;
		// The first non-NaN node in row order always lies on the outline, so tracing starts there.
		OUT: for (j = 0; j <= nce2; j++) {
			for (i = 0; i <= nce1; i++) {
				loo1++;
				if (!Double.isNaN(gx[j][i])) {
					loo11++;
					break OUT;
				}
			}
		}
		// A grid whose nodes are all NaN gives an empty polygon.
		if (j > nce2)
			return pl;

		// start point
		int istart = i, jstart = j;
		int dir = 0; // initial search direction
		pl.addPoint(gx[j][i], gy[j][i]);
		while (true) {
			// turn first, then rotate until a valid neighbour is found
			// 3 is equivalent to -1
			int count = 0;
			// Turns one step first, then rotates through the directions until a non-NaN neighbour
			// is found. Four failures mean the start node has no neighbours, and tracing stops.
			dir = (dir + 3) % 4;
			k = i + iinc[dir];
			int l = j + jinc[dir];
			while ((k < 0) || (l < 0) || (k > nce1) || (l > nce2) || Double.isNaN(gx[l][k])) {
				dir = (dir + 1) % 4;
				k = i + iinc[dir];
				l = j + jinc[dir];
				count++;
				if (count == 4)
					break;
			}
			if (count == 4)
				break;
			i = k;
			j = l;
			// Three rotations mean the only way on is straight back out of a one-node-wide spur.
			// The spur tip is dropped rather than the node being added again.
			if (count == 3) {
				pl.removePoint(pl.npoints - 1);
			} else
				pl.addPoint(gx[j][i], gy[j][i]);
			loo2++;
			// Stops on returning to the start node. The closing vertex is not repeated.
			if ((j == jstart) && (i == istart))
				break;
		}
		System.out.println(Formatting.timestamp() + " formBoundary: 1:" + loo1 + "|" + loo11
				+ "  2:" + loo2);
		return pl;
	}

	/**
	 * cutBoundary divides and cut boundary and form new boundaries
	 * 
	 * @param pl
	 *            GeoPolygon
	 * @param x
	 *            double[][]
	 * @param y
	 *            double[][]
	 * @param horiz
	 *            boolean
	 * @param index
	 *            int
	 * @param start
	 *            int
	 * @param end
	 *            int
	 * @return GeoPolygon[]
	 */
	public GeoPolygon[] cutBoundary(GeoPolygon pl, double[][] x, double[][] y, boolean horiz,
			int index, int start, int end) {

		GeoPolygon[] pls = null;
		int cutStart, cutEnd, vertexStart, vertexEnd, nextIndex;
		cutStart = cutEnd = vertexStart = vertexEnd = nextIndex = -1;
		// ignore the closing vertex if the polygon is closed
		int n = pl.npoints;
		// A closed polygon repeats its first vertex. Leaving that vertex out keeps the modulo
		// walks below from meeting it twice.
		if ((pl.xpoints[0] == pl.xpoints[n - 1]) && (pl.ypoints[0] == pl.ypoints[n - 1]))
			n--;
		int i = -1;
		if (horiz) {
			// find cutStart
			for (i = start; i < end; i++) {
				vertexStart = pl.findIndex(x[index][i], y[index][i]);
				if (vertexStart < 0)
					continue;
				nextIndex = pl.findIndex(x[index][i + 1], y[index][i + 1]);
				if (((nextIndex < 0) && pl.contains(x[index][i + 1], y[index][i + 1]))
						|| ((nextIndex >= 0) && (Math.abs(nextIndex - vertexStart) > 1) && (Math
								.abs(nextIndex - vertexStart) < n - 1)))
					break;

			}
			if (i < end) {
				cutStart = i;
				// find cutEnd
				for (i = cutStart + 1; i <= end; i++) {
					vertexEnd = pl.findIndex(x[index][i], y[index][i]);
					if (vertexEnd >= 0)
						break;
				}

				if (vertexEnd < 0)
					return null;
				cutEnd = i;
				// Creating polygons pls[0] and pls[1] on either side of the cut
				pls = new GeoPolygon[2];
				pls[0] = new GeoPolygon();
				pls[1] = new GeoPolygon();

				// pls[0] is the outline arc from vertexStart to vertexEnd, returning along the
				// cut. pls[1] is the remaining arc, returning along the cut in the other
				// direction. The two pieces share the cut.
				for (i = vertexStart; i != vertexEnd; i = (i + 1) % n)
					pls[0].addPoint(pl.getVertex(i));
				for (i = cutEnd; i > cutStart; i--)
					pls[0].addPoint(x[index][i], y[index][i]);

				for (i = vertexEnd; i != vertexStart; i = (i + 1) % n)
					pls[1].addPoint(pl.getVertex(i));
				for (i = cutStart; i < cutEnd; i++)
					pls[1].addPoint(x[index][i], y[index][i]);

			} else
				return null;
		} // horiz
		else {
			// find cutStart
			for (i = start; i < end; i++) {
				vertexStart = pl.findIndex(x[i][index], y[i][index]);
				if (vertexStart < 0)
					continue;
				nextIndex = pl.findIndex(x[i + 1][index], y[i + 1][index]);
				if (((nextIndex < 0) && pl.contains(x[i + 1][index], y[i + 1][index]))
						|| ((nextIndex >= 0) && (Math.abs(nextIndex - vertexStart) > 1) && (Math
								.abs(nextIndex - vertexStart) < n - 1)))
					break;

			}
			if (i < end) {
				cutStart = i;
				// find cutEnd
				for (i = cutStart + 1; i <= end; i++) {
					vertexEnd = pl.findIndex(x[i][index], y[i][index]);
					if (vertexEnd >= 0)
						break;
				}

				if (vertexEnd < 0)
					return null;
				cutEnd = i;
				// Creating polygons pls[0] and pls[1] on either side of the cut
				pls = new GeoPolygon[2];
				pls[0] = new GeoPolygon();
				pls[1] = new GeoPolygon();

				for (i = vertexStart; i != vertexEnd; i = (i + 1) % n)
					pls[0].addPoint(pl.getVertex(i));
				for (i = cutEnd; i > cutStart; i--)
					pls[0].addPoint(x[i][index], y[i][index]);

				for (i = vertexEnd; i != vertexStart; i = (i + 1) % n)
					pls[1].addPoint(pl.getVertex(i));
				for (i = cutStart; i < cutEnd; i++)
					pls[1].addPoint(x[i][index], y[i][index]);

			} else
				return null;
		}
		// Each piece is closed explicitly by repeating its first vertex.
		pls[0].addPoint(pls[0].getVertex(0));
		pls[1].addPoint(pls[1].getVertex(0));
		return pls;
	}

	/**
	 * divideLeaf into two
	 * 
	 * @param currLeaf
	 *            Leaf
	 * @return Leaf[2]
	 */
	private final Leaf[] divideLeaf(Leaf currLeaf) {
		GeoPolygon[] newpl = null;
		Leaf[] leaves = new Leaf[2];
		int index;
		// A window at most one cell wide in both directions is a single cell and becomes a leaf.
		if ((currLeaf.maxi <= currLeaf.mini + 1) && (currLeaf.maxj <= currLeaf.minj + 1)) {
			leaves[1] = leaves[0] = null;
			return leaves;
		}

		// Cuts across the longer side of the window. With horiz false, the column index i is held
		// fixed and the cut runs along j.
		if (currLeaf.maxi - currLeaf.mini > currLeaf.maxj - currLeaf.minj) {
			index = integerAverage(currLeaf.mini, currLeaf.maxi);
			newpl = cutBoundary(currLeaf.boundary, gx, gy, false, index, currLeaf.minj,
					currLeaf.maxj);
		} else {
			index = integerAverage(currLeaf.minj, currLeaf.maxj);
			newpl = cutBoundary(currLeaf.boundary, gx, gy, true, index, currLeaf.mini, currLeaf.maxi);
		}
		if (newpl == null) {
			leaves[1] = leaves[0] = null;
			return leaves;
		}

		// Children start with the parent's window. createLeaf shrinks each one to the vertices of
		// its own piece.
		leaves[0] = createLeaf(newpl[0], currLeaf.mini, currLeaf.maxi, currLeaf.minj, currLeaf.maxj);
		leaves[1] = createLeaf(newpl[1], currLeaf.mini, currLeaf.maxi, currLeaf.minj, currLeaf.maxj);
		divideleaf++;
		return leaves;
	}

	/**
	 * subdivide
	 * 
	 * @param partition
	 *            Tree
	 * @param currLeaf
	 *            Leaf
	 */
	private final void subdivide(Tree partition, Leaf currLeaf) {
		Leaf[] leaves = divideLeaf(currLeaf);
		addToTree(partition, currLeaf, leaves[0], leaves[1]);
		if (leaves[0] != null)
			subdivide(partition, leaves[0]);
		if (leaves[1] != null)
			subdivide(partition, leaves[1]);
	}

	/**
	 * init the tree leaf
	 * 
	 * @return Tree
	 */
	private final Tree xytoijInit() {
		// assuming gx.length > 1 and gx[0].length > 1
		// initialize partition
		int nce1, nce2;
		nce1 = (gx[0].length) - 1;
		nce2 = (gx.length) - 1;
		GeoPolygon firstpl = formBoundary();
		Leaf firstLeaf = createLeaf(firstpl, 0, nce1, 0, nce2);
		Tree part = createTree(firstLeaf, firstpl);
		subdivide(part, firstLeaf);
		part.nce1 = nce1;
		part.nce2 = nce2;
		return part;
	}

	/**
	 * Finds the grid cell indices (i,j) containing the point (x,y) by walking
	 * down the partition tree. Returns null if the point is outside the grid
	 * outline.
	 * 
	 * @param partition
	 *            Tree
	 * @param x
	 *            double - xcoordinate
	 * @param y
	 *            double - ycoordinate
	 * @return Point
	 */

	private final Point xytoij(Tree partition, double x, double y) {

		if ((partition.lasti >= 0) && partition.lastcell.contains(x, y))
			return new Point(partition.lasti, partition.lastj);

		// going through leaves
		Leaf currLeaf = partition.trunk;
		if (!currLeaf.boundary.contains(x, y))
			return null;

		// Every node has either both children or none, so a point that is not in half1 is taken to
		// be in half2.
		while (currLeaf.half1 != null) {
			if (currLeaf.half1.boundary.contains(x, y))
				currLeaf = currLeaf.half1;
			else
				currLeaf = currLeaf.half2;
		}
		partition.lastcell = currLeaf.boundary;
		// Returns the lower-left node (mini, minj) of the single-cell leaf.
		return (new Point(currLeaf.mini, currLeaf.minj));
	}

	/**
	 * converts fractional grid coordinates (i,j) to (x,y) by bilinear
	 * interpolation; returns null outside the grid
	 * 
	 * @param partition
	 *            Tree
	 * @param ival
	 *            double
	 * @param jval
	 *            double
	 * @return GeoPoint
	 */
	private final GeoPoint fijtoxy(Tree partition, double ival, double jval) {
		if (ival < 0) {
			ival = 0;
			return null;
		}
		if (ival > partition.nce1) {
			ival = partition.nce1 - EPS;
			return null;
		}

		if (jval < 0) {
			jval = 0;
			return null;
		}
		if (jval > partition.nce2) {
			jval = partition.nce2 - EPS;
			return null;
		}

		// The upper edge is pulled inside the last cell so i+1 and j+1 stay in range.
		if (ival == partition.nce1)
			ival = partition.nce1 - EPS;

		if (jval == partition.nce2)
			jval = partition.nce2 - EPS;

		int i;
		int j;
		// The cast truncates, splitting each index into a cell number and a fraction within [0,
		// 1).
		i = (int) ival;
		j = (int) jval;
		ival -= i;
		jval -= j;
		double k, l, m, n, f, g, h, p, x2, y2;
		// Bilinear form x = k*u*v + l*u + m*v + n, with u along i and v along j. For a unit square
		// cell with nodes (0,0), (1,0), (0,1), (1,1): k=0, l=1, m=0, n=0, so x = u.
		k = gx[j][i] - gx[j][i + 1] - gx[j + 1][i] + gx[j + 1][i + 1];
		l = gx[j][i + 1] - gx[j][i];
		m = gx[j + 1][i] - gx[j][i];
		n = gx[j][i];
		f = gy[j][i] - gy[j][i + 1] - gy[j + 1][i] + gy[j + 1][i + 1];
		g = gy[j][i + 1] - gy[j][i];
		h = gy[j + 1][i] - gy[j][i];
		p = gy[j][i];

		x2 = k * ival * jval + l * ival + m * jval + n;
		y2 = f * ival * jval + g * ival + h * jval + p;
		return new GeoPoint(x2, y2);

	}

	/**
	 * the branch to take for (-B +ic*sqrt(B*B-4.0*A*C))/(2.0*A) when solving
	 * quadratic equation A*x2+B*x+C=0 is detected. The algorithm finds value
	 * that provides the smallest error to the limits when i && j are between 0
	 * and 1
	 * 
	 * @param partition
	 *            Tree
	 * @param x
	 *            double
	 * @param y
	 *            double
	 * @return int
	 */
	private final int calculateBranch(Tree partition, double x, double y) {
		Point p = xytoij(partition, x, y);
		int ic = 1;
		double i, j;
		double aa, bb, cc, dd, ee, ff, gg, hh, q, r, s, c;
		double[] error = new double[2];
		if (p == null)
			return 0;
		int m, n;
		int k;
		m = p.x;
		n = p.y;
		aa = gx[n][m] - gx[n][m + 1] - gx[n + 1][m] + gx[n + 1][m + 1];
		bb = gx[n][m + 1] - gx[n][m];
		cc = gx[n + 1][m] - gx[n][m];
		dd = gx[n][m];
		ee = gy[n][m] - gy[n][m + 1] - gy[n + 1][m] + gy[n + 1][m + 1];
		ff = gy[n][m + 1] - gy[n][m];
		gg = gy[n + 1][m] - gy[n][m];
		hh = gy[n][m];
		// Eliminating j from the two bilinear equations leaves q*i*i + r*i + s = 0 for the
		// fractional i within the cell.
		q = aa * ff - bb * ee;
		r = ee * x - aa * y + aa * hh - dd * ee + cc * ff - bb * gg;
		s = gg * x - cc * y + cc * hh - dd * gg;

		for (k = 0; k < 2; k++) {
			// With q near zero the equation is linear, so i = -s / r.
			if (isZero(q))
				i = -s / r;
			else
				i = (-r + (double) ic * Math.sqrt(r * r - 4.0 * q * s)) / (2.0 * q);
			// Back-substitutes into the x equation, or into the y equation when the x coefficient
			// is near zero.
			c = aa * i + cc;
			if (!isZero(c))
				j = (x - bb * i - dd) / c;
			else
				j = (y - ff * i - hh) / (ee * i + gg);

			// The error is the distance of (i, j) outside the unit cell. Branch +1 wins only when
			// its error is strictly smaller, so a tie gives -1.
			if (i < 0)
				error[k] -= i;
			else if (i > 1)
				error[k] += i - 1;
			if (j < 0)
				error[k] -= j;
			else if (j > 1)
				error[k] += j - 1;
			ic = -1;
		}
		if (error[0] < error[1])
			return 1;
		else
			return -1;
	}

	/**
	 * Converts (x,y) to fractional grid coordinates (i,j); returns null if the
	 * point is outside the grid
	 * 
	 * @param partition
	 *            Tree
	 * @param x
	 *            double
	 * @param y
	 *            double
	 * @return GeoPoint
	 */
	private final GeoPoint xytofij(Tree partition, double x, double y) {
		// The root branch is fixed once per instance from the first point looked up, then reused
		// for every cell. Being transient, it starts at 0 again after deserialization.
		if (sign == 0) {
			sign = calculateBranch(partition, x, y);
			if (sign == 0)
				return null;
		}

		Point p = xytoij(partition, x, y);
		if (p == null)
			return null;

		double i, j;
		int m, n;
		m = p.x;
		n = p.y;
		double aa, bb, cc, dd, ee, ff, gg, hh, q, r, s, a1, a2;
		aa = gx[n][m] - gx[n][m + 1] - gx[n + 1][m] + gx[n + 1][m + 1];
		bb = gx[n][m + 1] - gx[n][m];
		cc = gx[n + 1][m] - gx[n][m];
		dd = gx[n][m];
		ee = gy[n][m] - gy[n][m + 1] - gy[n + 1][m] + gy[n + 1][m + 1];
		ff = gy[n][m + 1] - gy[n][m];
		gg = gy[n + 1][m] - gy[n][m];
		hh = gy[n][m];
		q = aa * ff - bb * ee;
		r = ee * x - aa * y + aa * hh - dd * ee + cc * ff - bb * gg;
		s = gg * x - cc * y + cc * hh - dd * gg;
		if (isZero(q))
			i = -s / r;
		else
			i = (-r + (double) sign * Math.sqrt(r * r - 4.0 * q * s)) / (2.0 * q);

		a1 = aa * i + cc;
		a2 = ee * i + gg;
		// Divides by whichever coefficient is larger in magnitude, so a near-zero divisor is
		// avoided.
		if (Math.abs(a2) > Math.abs(a1))
			j = (y - ff * i - hh) / a2;
		else
			j = (x - bb * i - dd) / a1;

		// Clamps to [0, 0.99999999] so the integer part of the result stays at the cell found. For
		// example, m=2, n=5, i=0.25, j=0.5 gives (2.25, 5.5).
		if (i <= 0)
			i = 0;
		else if (i >= 1)
			i = 0.99999999;
		if (j <= 0)
			j = 0;
		else if (j >= 1)
			j = 0.99999999;
		return new GeoPoint(m + i, n + j);
	}

}
