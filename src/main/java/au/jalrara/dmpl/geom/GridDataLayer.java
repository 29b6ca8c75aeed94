package au.jalrara.dmpl.geom;

import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.DataLayerEvent;
import au.jalrara.dmpl.plot.primitives.MapPlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.util.Screen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A GridDataLayer is a data layer which associates itself with a grid.
 */

public abstract class GridDataLayer extends ShapeEditorDataLayer implements
		PropertyChangeListener {
	/**
	 * Transient, so Java serialization skips it: a deserialized layer has no grid and is not
	 * registered as a listener until setGrid is called.
	 */
	protected transient GeoGrid grid = null;
	protected int handleSize = 8;
	protected Color gridColour = Color.black;
	protected boolean drawAsBorder = false;

	public GridDataLayer() {
		this(null);
	}

	public GridDataLayer(GeoGrid grid) {
		this(grid, false);
	}

	/**
	 * The layer starts non-editable even when a grid is given; only propertyChange makes it
	 * editable, once the grid fires an event.
	 */
	public GridDataLayer(GeoGrid grid, boolean drawAsBorder) {
		super();

		setEditable(false);

		this.grid = grid;
		this.drawAsBorder = drawAsBorder;

		if (grid != null) {
			grid.addPropertyChangeListener(this);
		}
	}

	public GeoGrid getGrid() {
		return grid;
	}

	/**
	 * Unregisters from the old grid first, so events from a replaced grid no longer trigger
	 * redraws here. Editability is left as it was.
	 */
	public void setGrid(GeoGrid g) {
		if (grid != null) {
			grid.removePropertyChangeListener(this);
		}

		grid = g;

		if (grid != null) {
			grid.addPropertyChangeListener(this);
		}

		// structure has changed, redraw
		notifyDataLayerListeners(DataLayerEvent.CHANGED);
	}

	/**
	 * Returns a string describing this object.
	 */
	public String toString() {
		String text = "GridDataLayer[";
		text += "]";

		return text;
	}

	protected void initActions() {
	}

	/**
	 * Draws data into a graphics.
	 * 
	 */
	public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
		super.drawData(g, prg);

		// draw the grid
		if (grid != null) {
			if (drawAsBorder) {
				drawGridBorder(g, prg, grid);
			} else {
				drawGrid(g, prg, grid);
			}
		}
	}

	/**
	 * Uses the same notification code as setGrid and propertyChange, so listeners redraw.
	 */
	public void setDrawAsBorder(boolean drawAsBorder) {
		this.drawAsBorder = drawAsBorder;

		notifyDataLayerListeners(DataLayerEvent.CHANGED);
	}

	public boolean getDrawAsBorder() {
		return drawAsBorder;
	}

	public Color getGridColour() {
		return gridColour;
	}

	/**
	 * Sends no notification, so a new colour shows only at the next redraw.
	 */
	public void setGridColour(Color c) {
		gridColour = c;
	}

	// ******************************************************************************
	// Properties
	// ******************************************************************************

	/**
	 * Returns the grid's editor if there is a grid, otherwise the default one.
	 */
	public PropertyEditor getPropertyEditor() {
		if (grid != null) {
			return grid.getPropertyEditor();
		} else {
			return super.getPropertyEditor();
		}
	}

	// ******************************************************************************
	// Property listener interfaces
	// ******************************************************************************

	/**
	 * Part of the PropertyChangeListener interface. Called when child grid
	 * changes.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		// Any property change on the grid makes the layer editable and triggers a redraw.
		setEditable(grid != null);

		notifyDataLayerListeners(DataLayerEvent.CHANGED);
	}

	/**
	 * Traces the grid perimeter as one polyline. Coordinates are indexed [j][i], with j over E2
	 * rows and i over E1 columns. Each side includes both of its corners, so corners appear twice
	 * and the path ends where it started. For E1=3 and E2=2 that gives 3+2+3+2 = 10 points, which
	 * is (E1+E2)*2. Assumes E1 and E2 are at least 1.
	 */
	public void drawGridBorder(Graphics g, PlotRegionGraphics prg, GeoGrid grid) {
		// If either data or plot projections are unknown, just assume cartesian
		// otherwise translate out to geog coordinates prior to plotting if
		// necessary.

		boolean inGeogs = false;
		MapPlotRegionGraphics mg = null;
		MapProjection displayProjection = null;

		MapProjection dataProjection = grid.getProjection();
		double[][] xFull = grid.getXCoords();
		double[][] yFull = grid.getYCoords();
		double[] xedge = new double[(grid.getE1() + grid.getE2()) * 2];
		double[] yedge = new double[xedge.length];
		int n = 0;

		int e1m1 = grid.getE1() - 1;
		int e2m1 = grid.getE2() - 1;

		// go around the edge
		for (int i = 0; i < grid.getE1(); i++) {
			xedge[n] = xFull[0][i];
			yedge[n++] = yFull[0][i];
		}

		for (int j = 0; j < grid.getE2(); j++) {
			xedge[n] = xFull[j][e1m1];
			yedge[n++] = yFull[j][e1m1];
		}

		for (int i = grid.getE1() - 1; i >= 0; i--) {
			xedge[n] = xFull[e2m1][i];
			yedge[n++] = yFull[e2m1][i];
		}

		for (int j = grid.getE2() - 1; j >= 0; j--) {
			xedge[n] = xFull[j][0];
			yedge[n++] = yFull[j][0];
		}

		if (prg instanceof MapPlotRegionGraphics) {
			mg = (MapPlotRegionGraphics) prg;
			displayProjection = mg.getProjection();
		}

		// True only when the region is a map region, the projections differ and at least one is
		// set. This is a reference comparison, so two distinct but equivalent projection objects
		// still count as different.
		inGeogs = (mg != null) && (dataProjection != displayProjection)
				&& ((dataProjection != null) || (displayProjection != null));

		// Converts in place, overwriting the local edge arrays with geographic coordinates.
		if (inGeogs & dataProjection != null) {
			dataProjection.inverse(xedge, yedge, xedge.length, xedge, yedge);
		}

		// draw the grid
		g.setColor(gridColour);

		// The border is drawn dashed and 2 wide. Line 210 restores a solid stroke of width 1 so
		// later drawing on this Graphics is unaffected.
		Draw.setStroke(g, 2.0f, Draw.LS_DASHED);
		if (inGeogs) {
			mg.drawGeogPolyline(g, xedge, yedge, xedge.length);
		} else {
			prg.drawPolyline(g, xedge, yedge, xedge.length);
		}

		Draw.setStroke(g, 1.0f, Draw.LS_SOLID);
	}

	public void drawGrid(Graphics g, PlotRegionGraphics prg, GeoGrid grid) {
		// If either data or plot projections are unknown, just assume cartesian
		// otherwise translate out to geog coordinates prior to plotting if
		// necessary.

		boolean inGeogs = false;
		MapPlotRegionGraphics mg = null;
		MapProjection displayProjection = null;

		MapProjection dataProjection = grid.getProjection();
		double[][] xFull = grid.getXCoords();
		double[][] yFull = grid.getYCoords();
		double[][] nx = xFull;
		double[][] ny = yFull;

		double[] x, y;

		if (prg instanceof MapPlotRegionGraphics) {
			mg = (MapPlotRegionGraphics) prg;
			displayProjection = mg.getProjection();
		}

		inGeogs = (mg != null) && (dataProjection != displayProjection)
				&& ((dataProjection != null) || (displayProjection != null));

		if (inGeogs & dataProjection != null) {
			// New arrays are needed because inverse writes its output. Reusing xFull and yFull
			// would overwrite the grid's own coordinates.
			nx = new double[grid.getE2()][grid.getE1()];
			ny = new double[grid.getE2()][grid.getE1()];

			for (int i = 0; i < grid.getE2(); i++) {
				dataProjection.inverse(xFull[i], yFull[i], grid.getE1(), nx[i], ny[i]);
			}
		}

		// draw the grid
		g.setColor(gridColour);

		// Each row j becomes one polyline of E1 points. Each column i below becomes one of E2
		// points, copied out because a column is not contiguous in [j][i] storage.
		for (int j = 0; j < grid.getE2(); j++) {
			// horizontal lines
			x = new double[grid.getE1()];
			y = new double[grid.getE1()];

			for (int i = 0; i < grid.getE1(); i++) {
				x[i] = nx[j][i];
				y[i] = ny[j][i];
			}

			if (inGeogs) {
				mg.drawGeogPolyline(g, x, y, grid.getE1());
			} else {
				prg.drawPolyline(g, x, y, grid.getE1());
			}
		}

		// vertical lines
		for (int i = 0; i < grid.getE1(); i++) {
			// vertical lines
			x = new double[grid.getE2()];
			y = new double[grid.getE2()];

			for (int j = 0; j < grid.getE2(); j++) {
				x[j] = nx[j][i];
				y[j] = ny[j][i];
			}

			if (inGeogs) {
				mg.drawGeogPolyline(g, x, y, grid.getE2());
			} else {
				prg.drawPolyline(g, x, y, grid.getE2());
			}
		}
	}

	// ***********************************************************************************
	// Axis stuff
	// **********************************************************************************

	/**
	 * Re-calculates the x extent of the data and returns it.
	 */
	public AxisExtent computeXAxisExtent() {
		// Returns null when there is no grid. Otherwise the extent runs from x to x+width in
		// display coordinates.
		GeoExtent ex = getDisplayExtent();
		if (ex == null) {
			return null;
		}

		double x0 = ex.getX();
		double x1 = ex.getX() + ex.getWidth();

		return new AxisExtent(x0, x1);
	}

	/**
	 * Re-calculates the y extent of the data and returns it.
	 */
	public AxisExtent computeYAxisExtent() {
		GeoExtent ex = getDisplayExtent();
		if (ex == null) {
			return null;
		}

		double y0 = ex.getY();
		double y1 = ex.getY() + ex.getHeight();

		return new AxisExtent(y0, y1);
	}

	// ************************************************************************************
	// Private methods
	// ************************************************************************************

	private GeoExtent getDisplayExtent() {
		boolean inGeogs = false;
		PlotRegionGraphics prg = parentPlotRegion;
		MapPlotRegionGraphics mg = null;
		MapProjection displayProjection = null;

		if (grid == null) {
			return null;
		}

		MapProjection dataProjection = grid.getProjection();

		if (prg instanceof MapPlotRegionGraphics) {
			mg = (MapPlotRegionGraphics) prg;
			displayProjection = mg.getProjection();
		}

		inGeogs = (dataProjection != displayProjection)
				&& ((dataProjection != null) || (displayProjection != null));

		// get the extent
		GeoExtent ex = grid.getExtent();

		// check for projection translation
		if (inGeogs) {
			// convert data coordinates to geographic (may already be geographic)
			if (dataProjection != null) {
				ex = GeometryUtilities.getGeogExtent(ex, dataProjection);
			}

			// convert geographic to projected (may not want projection)
			if (displayProjection != null) {
				ex = GeometryUtilities.getProjExtent(ex, displayProjection);
			}
		}

		return ex;
	}

	/**
	 * Builds one handle at the midpoint of each grid edge, in index space: top, right, bottom,
	 * left. Integer division picks the column: E1=5 gives 2 (exact middle), E1=4 gives 2 (right of
	 * centre).
	 */
	protected Rectangle[] createRescaleHandles(GeoGrid grid)
			throws GridOutOfBoundsException {

		// get the plot region graphics
		PlotRegionGraphics pr = parentPlotRegion;
		MapPlotRegionGraphics mp = (pr instanceof MapPlotRegionGraphics ? (MapPlotRegionGraphics) pr
				: null);

		GeoPoint dll = translatePoint(grid.getOrigin(), grid);

		// get the device position
		GeoPoint p2d = (mp != null ? mp.geogToScreen(dll) : pr.toScreen(dll));
		Point p = Screen.toDevice(p2d);

		// midpoints of the four grid edges
		Point[] ijRescaleCorners = new Point[4];
		ijRescaleCorners[0] = new Point(grid.getE1() / 2, grid.getE2() - 1);
		ijRescaleCorners[1] = new Point(grid.getE1() - 1, grid.getE2() / 2);
		ijRescaleCorners[2] = new Point(grid.getE1() / 2, 0);
		ijRescaleCorners[3] = new Point(0, grid.getE2() / 2);

		Rectangle[] rH = new Rectangle[ijRescaleCorners.length];
		for (int i = 0; i < ijRescaleCorners.length; i++) {
			dll = translatePoint(grid.discreteIJtoXY(ijRescaleCorners[i]), grid);
			p2d = (mp != null ? mp.geogToScreen(dll) : pr.toScreen(dll));
			p = Screen.toDevice(p2d);
			// Each handle is a handleSize square centred on the device point. With handleSize 8, a
			// point at x=100 gives x 96 and width 8.
			rH[i] = new Rectangle(p.x - handleSize / 2, p.y - handleSize / 2,
					handleSize, handleSize);
		}

		return rH;
	}

	/**
	 * Builds handles at the four grid corners, in the order (0,0), (E1-1,0), (E1-1,E2-1),
	 * (0,E2-1).
	 */
	protected Rectangle[] createRotateHandles(GeoGrid grid)
			throws GridOutOfBoundsException {
		// get the plot region graphics
		PlotRegionGraphics pr = parentPlotRegion;
		MapPlotRegionGraphics mp = (pr instanceof MapPlotRegionGraphics ? (MapPlotRegionGraphics) pr
				: null);

		GeoPoint dll = translatePoint(grid.getOrigin(), grid);

		// get the device position
		GeoPoint p2d = (mp != null ? mp.geogToScreen(dll) : pr.toScreen(dll));
		Point p = Screen.toDevice(p2d);

		Point[] ijRotateCorners = new Point[4];
		ijRotateCorners[0] = new Point(0, 0);
		ijRotateCorners[1] = new Point(grid.getE1() - 1, 0);
		ijRotateCorners[2] = new Point(grid.getE1() - 1, grid.getE2() - 1);
		ijRotateCorners[3] = new Point(0, grid.getE2() - 1);

		Rectangle[] rH = new Rectangle[ijRotateCorners.length];
		for (int i = 0; i < ijRotateCorners.length; i++) {
			dll = translatePoint(grid.discreteIJtoXY(ijRotateCorners[i]), grid);
			p2d = (mp != null ? mp.geogToScreen(dll) : pr.toScreen(dll));
			p = Screen.toDevice(p2d);
			rH[i] = new Rectangle(p.x - handleSize / 2, p.y - handleSize / 2,
					handleSize, handleSize);
		}

		return rH;
	}

	/**
	 * Returns the point unchanged. Subclasses can override it to map grid coordinates before they
	 * are converted to the screen.
	 */
	protected GeoPoint translatePoint(GeoPoint point, GeoGrid grid) {
		return point;
	}

}
