package au.jalrara.dmpl.geom;

import au.jalrara.app.math.MoreMath;
import au.jalrara.dmpl.plot.primitives.ComputableExtents;
import au.jalrara.dmpl.plot.primitives.MapPlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.util.Screen;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

/**
 * Rectangular grid data layer.
 * 
 * <p>
 * In conjunction with the GeoRectangularGrid, this plot layer allows
 * rectangular grids to be plotted on screen and edited with handles for
 * moving, rescaling and rotating the grid.
 * </p>
 * 
 * <p>
 * If the PlotRegion also implements the MapPlotRegionGraphics interface, the
 * mechanics of this class are converted to geographic coordinates (e.g. Lat and
 * Lon) for the initial interpretation, but the screen rendering is performed
 * via the screen (device) coordinate system.
 * </p>
 * 
 * <p>
 * In order to use this plot layer:
 * 
 * <ol>
 * <li>Either a GeoRectangularGrid is supplied as part of the constructor, or
 * subsequently via the setGrid() method of this class.</li>
 * <li>If you want to be able to rescale the field, make sure this layer is
 * added to the plot region. You also need to call the startEditing() method on
 * the layer after this.</li>
 * </ol>
 * </p>
 */
public class RectangularGridDataLayer extends GridDataLayer implements
	MouseListener, MouseMotionListener, ComputableExtents
{

    /**
     * Move drag.
     */
    private static final int MOVE = 1;

    /**
     * Rescale drag.
     */
    private static final int RESCALE = 2;

    /**
     * Rotate drag.
     */
    private static final int ROTATE = 3;

    /**
     * Rectangular grid access.
     */
    protected transient GeoRectangularGrid rectGrid = null;

    /**
     * Rotation handles.
     */
    private transient Rectangle[] rotateHandles = null;

    /**
     * Rescale handles.
     */
    private transient Rectangle[] rescaleHandles = null;

    /**
     * Origin handle.
     */
    private transient Rectangle originHandle = null;

    /**
     * Handle colour.
     */
    private Color rotateHandleColour = Color.red;

    /**
     * Handle colour.
     */
    private Color rescaleHandleColour = Color.orange;

    /**
     * Handle colour.
     */
    private Color originHandleColour = Color.blue;

    /**
     * Is drag in progress ?
     */
    private boolean dragging = false;

    /**
     * Rescale handle dragged.
     */
    private int dragLocation;

    /**
     * Move reference point.
     */
    private GeoPoint initialDragCoord;

    /**
     * Current drag mode.
     */
    private int dragMode = 0;

    /**
     * Grid before the drag occurred.
     */
    private GeoRectangularGrid preDragGrid = null;

    /**
     * Create a rectangular grid data layer.
     */
    public RectangularGridDataLayer()
    {
	// Starts with no grid, so the layer is not editable until a grid is set.
	this(null);
    }

    /**
     * Create a rectangular grid data layer.
     * 
     * @param rectGrid
     *            use this rectangular grid for graphics and calculations.
     */
    public RectangularGridDataLayer(GeoRectangularGrid rectGrid)
    {
	this(rectGrid, false);
    }

    /**
     * Create a rectangular grid data layer.
     * 
     * @param rectGrid
     *            use this rectangular grid for graphics and calculations.
     * @param drawAsBorder
     *            draw the data as a border
     */
    public RectangularGridDataLayer(GeoRectangularGrid rectGrid,
	    boolean drawAsBorder)
    {
	super(rectGrid, drawAsBorder);
	this.rectGrid = rectGrid;
	// Editing is only allowed when a grid was supplied.
	setEditable(rectGrid != null);
    }

    /**
     * Draw data in associated region with graphics.
     * 
     * @param g
     *            draw with this graphics context.
     * @param r
     *            draw into this region.
     * @throws PlotException
     *             if drawing fails.
     */
    public void drawData(Graphics g, PlotRegionGraphics r) throws PlotException
    {
	// Ensure editing handles are present
	if (rectGrid != null)
	{
	    // Handles are screen rectangles, so they are rebuilt on every draw while editing to follow
	    // zooming and panning of the region.
	    if (isEditing())
	    {
		createHandles(rectGrid);
	    }
	}
	super.drawData(g, r);
    }

    /**
     * Called when this layer is added to a plot region.
     */
    public void added(PlotRegion r)
    {
	super.added(r);
	// Editing starts once, when the layer joins a region, so a later stopEditing holds.
	startEditing();
    }

    /**
     * Called when this layer is removed from a plot region.
     */
    public void removed(PlotRegion r)
    {
	super.removed(r);
    }

    /**
     * Property change handler; recreates the handles while editing.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
	super.propertyChange(e);
	if (isEditing())
	{
	    createHandles(rectGrid);
	}
    }

    /**
     * Start editing this layer.
     * <p>
     * Starts editing the field, creating the grid handles etc.
     * </p>
     */
    public void startEditing()
    {
	super.startEditing();
	createHandles(rectGrid);
    }

    /**
     * Stop editing this layer.
     */
    public void stopEditing()
    {
	super.stopEditing();
	cancelDrag();
    }

    /**
     * Cancel editing this layer, cancelling any drag in progress.
     */
    public void cancelEditing()
    {
	super.cancelEditing();
	cancelDrag();
    }

    /**
     * Draw grid cells into associated plot region.
     * 
     * @param g
     *            graphics context.
     * @param pr
     *            draw into this region.
     * @param grid
     *            field to render
     */
    public void drawGrid(Graphics g, PlotRegionGraphics pr, GeoGrid grid)
    {

	super.drawGrid(g, pr, grid);

	// Draw handles if in edit mode
	if (isEditing() && rotateHandles != null)
	{
	    // Rotation handles
	    g.setColor(rotateHandleColour);
	    for (int i = 0; i < rotateHandles.length; i++)
	    {
		Rectangle r = rotateHandles[i];
		g.fillRect(r.x, r.y, r.width, r.height);
	    }
	    // Rescaling handles
	    g.setColor(rescaleHandleColour);
	    for (int i = 0; i < rescaleHandles.length; i++)
	    {
		Rectangle r = rescaleHandles[i];
		g.fillRect(r.x, r.y, r.width, r.height);
	    }
	    // Origin
	    g.setColor(originHandleColour);
	    g.fillRect(originHandle.x, originHandle.y, originHandle.width,
		    originHandle.height);
	}
    }

    /**
     * Describe this object.
     * 
     * @return a description of the object.
     */
    public String toString()
    {
	return "RectangularGridDataLayer";
    }

    /**
     * Set the geo grid.
     * <p>
     * Recreates the handles for the new grid when editable or editing.
     * </p>
     * 
     * @param g
     *            the new grid.
     * 
     * @see GridDataLayer#setGrid(GeoGrid)
     */
    public void setGrid(GeoGrid g)
    {
	rectGrid = g instanceof GeoRectangularGrid ? (GeoRectangularGrid) g : null;
	super.setGrid(g);
	if (isEditable() || isEditing())
	{
	    // The cast requires a GeoRectangularGrid (or null) whenever the layer is editable or
	    // editing; any other GeoGrid throws ClassCastException.
	    createHandles((GeoRectangularGrid) g);
	}
    }

    /**
     * Create handles.
     * 
     * @param rectGrid
     *            create handles for this rectangular grid.
     */
    protected void createHandles(GeoRectangularGrid rectGrid)
    {

	// Rule kept here: the three handle fields are either all set or all null, so a non-null
	// rotateHandles means the origin and rescale handles exist too.
	if (rectGrid != null)
	{
	    PlotRegionGraphics pr = parentPlotRegion;
	    MapPlotRegionGraphics mp = pr instanceof MapPlotRegionGraphics ? (MapPlotRegionGraphics) pr
		    : null;

	    // Compute rectangle for origin point
	    GeoPoint dll = proj2ll(rectGrid.getOrigin(), rectGrid
		    .getProjection());
	    GeoPoint p2d = mp != null ? mp.geogToScreen(dll) : pr.toScreen(dll);
	    Point p = Screen.toDevice(p2d);
	    // The square is centred on the origin; with handleSize 8 and the origin at (100, 50) it
	    // spans (96, 46) to (104, 54).
	    originHandle = new Rectangle(p.x - handleSize / 2, p.y - handleSize
		    / 2, handleSize, handleSize);

	    // Compute rectangles for the remaining handles.
	    // If the grid cannot supply a handle position, the handles are
	    // cancelled
	    try
	    {
		rescaleHandles = createRescaleHandles(rectGrid);
		rotateHandles = createRotateHandles(rectGrid);
	    } catch (GridOutOfBoundsException ex)
	    {
		// The origin handle is dropped too, so no partial set of handles is ever drawn or
		// hit-tested.
		originHandle = null;
		rescaleHandles = null;
		rotateHandles = null;
	    }

	} else
	{
	    originHandle = null;
	    rescaleHandles = null;
	    rotateHandles = null;
	}
    }

    /**
     * Start rescale drag.
     * 
     * @param c
     *            a constant representing the drag location.
     * 
     * @see GeoRectangularGrid
     */
    protected void startRescaleDrag(int c)
    {
	startDrag(RESCALE);
	dragLocation = c;
    }

    /**
     * Start rotate drag.
     * 
     * @param c
     *            a constant representing the drag location.
     * 
     * @see GeoRectangularGrid
     */
    protected void startRotateDrag(int c)
    {
	startDrag(ROTATE);
	dragLocation = c;
    }

    /**
     * Start move drag.
     * 
     * @param c
     *            move reference point.
     */
    protected void startMoveDrag(GeoPoint c)
    {
	startDrag(MOVE);
	initialDragCoord = c;
    }

    /**
     * Start drag.
     * 
     * @param mode
     *            the drag mode.
     */
    protected void startDrag(int mode)
    {

	if (isEditing())
	{

	    // Shutdown existing drag
	    if (dragging)
	    {
		cancelDrag();
	    }

	    // Disable auto scaling of the plot axes; vetoes are ignored
	    try
	    {
		// Auto scaling stays off after the drag ends; neither stopDrag nor cancelDrag turns it
		// back on. A veto leaves that axis as it was and the drag still starts.
		getPlotRegion().getXPlotAxis().setAutoScaling(false);
		getPlotRegion().getYPlotAxis().setAutoScaling(false);
	    } catch (PropertyVetoException e)
	    {
            /*Ignore*/
	    }

	    // Setup drag context
	    dragging = true;
	    dragMode = mode;
	    initialDragCoord = null;
	    // Snapshot restored by cancelDrag. Outside editing nothing is set up, so dragging stays
	    // false and refreshDrag ignores mouse motion.
	    preDragGrid = new GeoRectangularGrid(rectGrid);
	}
    }

    /**
     * Update the grid for the current drag.
     * 
     * @param e
     *            refresh with respect to this point.
     */
    protected void refreshDrag(MouseEvent e)
    {

	if (!dragging)
	    return;

	PlotRegionGraphics pr = parentPlotRegion;
	MapPlotRegionGraphics mp = pr instanceof MapPlotRegionGraphics ? (MapPlotRegionGraphics) pr
		: null;

	// Work out the cursor for use when finished.
	Cursor cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	// Reverse of the chain in createHandles: device point to logical, to geographic or plot
	// coordinates, then to the grid projection.
	GeoPoint p = Screen.toLogical(e.getPoint());
	GeoPoint p2d = mp != null ? mp.geogFromScreen(p) : pr.fromScreen(p);
	GeoPoint l = ll2proj(p2d, rectGrid.getProjection());

	switch (dragMode)
	{

	case MOVE: // Move directly only
	    rectGrid.setOrigin(l);
	    cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	    break;

	case RESCALE: {
	    // Move the origin only if the rescale succeeded
	    double offsets[];
	    // A null result means the rescale was refused; the grid and origin are left untouched.
	    if ((offsets = rectGrid.rescaleAlongEdge(dragLocation, l)) != null)
	    {
		// initialDragCoord is only assigned by startMoveDrag and is cleared whenever a drag starts,
		// so it is null during a rescale drag.
		if (initialDragCoord != null)
		{
		    // Offset the origin from the move reference point
		    rectGrid.setOrigin(new GeoPoint(initialDragCoord.getX()
			    + offsets[0], initialDragCoord.getY()
			    + offsets[1]));
		} else
		{
		    // Add the offset on the fly
		    rectGrid.move(offsets[0], offsets[1]);
		}
	    }
	    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	    break;
	}

	case ROTATE: {

	    // Rotate by the change in angle about the bottom left corner
	    if (dragLocation != GeoGrid.BOTTOM_LEFT)
	    { // Position 0 is bottom left
		// Corner 0 is the pivot, so dragging its handle never rotates anything.
		GeoPoint bl = rectGrid.getCorner(GeoGrid.BOTTOM_LEFT);
		GeoPoint dc = rectGrid.getCorner(dragLocation);
		if (bl == null || dc == null)
		    return;

		double xdiff = dc.getX() - bl.getX();
		double ydiff = dc.getY() - bl.getY();
		// Angles are normalised to [0, 2*PI). Corner at (0, 1) from the pivot gives PI/2; mouse at
		// (-1, 1) gives 3*PI/4; the grid turns by +45 degrees.
		double origAngle = MoreMath.mod(
			Math.atan2(ydiff, xdiff) + 2 * Math.PI, 2 * Math.PI);

		xdiff = l.getX() - bl.getX();
		ydiff = l.getY() - bl.getY();
		double newAngle = MoreMath.mod(
			Math.atan2(ydiff, xdiff) + 2 * Math.PI, 2 * Math.PI);

		// Each call adds to the rotation, and the corner moves with it, so the next event measures
		// from the new corner position.
		rectGrid.rotate((newAngle - origAngle) * 180.0
			/ Math.PI);
	    }

	    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	    break;
	}

	}

	// Cursor hack
	e.getComponent().setCursor(cursor);
    }

    /**
     * Stop dragging.
     */
    protected void stopDrag()
    {
	if (!dragging)
	    return;
	dragging = false;
	// Keeps the dragged grid; only the snapshot is dropped.
	preDragGrid = null;
    }

    /**
     * Cancel the current drag, restoring the grid as it was before the drag.
     */
    protected void cancelDrag()
    {
	if (!dragging)
	    return;
	if (preDragGrid != null)
	{
	    // Restores the existing grid object in place rather than replacing the rectGrid reference.
	    rectGrid.copy(preDragGrid);
	}
	dragging = false;
	preDragGrid = null;
    }

    /**
     * Find the rotate handle at the coordinates pt (x,y).
     * 
     * @param pt
     *            check location.
     * @return the index of the rotate handle located at pt, or -1 otherwise.
     */
    protected int checkIfRotateHandle(Point pt)
    {
	for (int i = 0; rotateHandles != null && i < rotateHandles.length; i++)
	{
	    if (rotateHandles[i].contains(pt))
	    {
		return i;
	    }
	}
	return -1;
    }

    /**
     * Find the rescale handle at the coordinates pt (x,y).
     * 
     * @param pt
     *            check location.
     * @return the index of the rescale handle located at pt, or -1 otherwise.
     */
    protected int checkIfRescaleHandle(Point pt)
    {
	for (int i = 0; rescaleHandles != null && i < rescaleHandles.length; i++)
	{
	    if (rescaleHandles[i].contains(pt))
	    {
		return i;
	    }
	}
	return -1;
    }

    /**
     * Return true if the coordinates pt (x,y) represent the origin handle.
     * 
     * @param pt
     *            check location.
     * @return true if the origin handle is located at pt.
     */
    protected boolean checkIfOriginHandle(Point pt)
    {
	// Requires originHandle to be non-null; callers check rotateHandles first, which by the
	// createHandles rule guarantees it.
	return originHandle.contains(pt);
    }

    /**
     * Update tracking cursor based upon location of mouse event.
     * 
     * @param e
     *            mouse event.
     */
    protected void updateTrackingCursor(MouseEvent e)
    {
	if (isEditing() && !dragging && rotateHandles != null)
	{
	    Point p = e.getPoint();
	    Cursor c = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	    // Same priority as mousePressed: origin, then rotate, then rescale, so overlapping handles
	    // show the cursor of the drag they will start.
	    if (checkIfOriginHandle(p))
	    {
		c = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	    } else if (checkIfRotateHandle(p) >= 0)
	    {
		c = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	    } else if (checkIfRescaleHandle(p) >= 0)
	    {
		c = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	    }
	    e.getComponent().setCursor(c);
	}
    }

    // Mouse Listener Methods ****************************************

    /**
     * Mouse clicked listener.
     */
    public void mouseClicked(MouseEvent e)
    {
	// None
    }

    /**
     * Mouse pressed listener.
     */
    public void mousePressed(MouseEvent e)
    {
	// Update cursor
	updateTrackingCursor(e);
	// One of the handles selected and in edit mode ?
	if (isEditing() && rotateHandles != null)
	{

	    Point p = e.getPoint();
	    int location = -1;

	    // Ensure clean dragging context
	    cancelDrag();

	    // Now determine if valid
	    if (checkIfOriginHandle(p))
	    {

		PlotRegionGraphics pr = parentPlotRegion;
		MapPlotRegionGraphics mp = pr instanceof MapPlotRegionGraphics ? (MapPlotRegionGraphics) pr
			: null;
		GeoPoint p2d = Screen.toLogical(p);
		p2d = mp != null ? mp.geogFromScreen(p2d) : pr.fromScreen(p2d);

		startMoveDrag(ll2proj(p2d, rectGrid.getProjection()));
	    } else if ((location = checkIfRotateHandle(p)) >= 0)
	    {
		// Start rotate mode
		startRotateDrag(location);
	    } else if ((location = checkIfRescaleHandle(p)) >= 0)
	    {
		// Start rescale mode
		startRescaleDrag(location);
	    }
	}
    }

    /**
     * Mouse released listener.
     */
    public void mouseReleased(MouseEvent e)
    {
	stopDrag();
    }

    /**
     * Mouse entered listener.
     */
    public void mouseEntered(MouseEvent e)
    {
	// None
    }

    /**
     * Mouse exited listener.
     */
    public void mouseExited(MouseEvent e)
    {
	// None
    }

    /**
     * Mouse dragged listener.
     */
    public void mouseDragged(MouseEvent e)
    {
	refreshDrag(e);
    }

    /**
     * Mouse moved listener.
     */
    public void mouseMoved(MouseEvent e)
    {
	updateTrackingCursor(e);
    }

    /**
     * Convert a point from the data projection to geographic coordinates.
     */
    protected final GeoPoint proj2ll(GeoPoint p, MapProjection dataProjection)
    {
	if (dataProjection == null)
	{
	    // Without a projection the input object itself is returned, so changing the result changes
	    // p.
	    return p;
	} else
	{
	    GeoPoint en = new GeoPoint();
	    dataProjection.inverse(p, en);
	    return en;
	}
    }

    /**
     * Convert a point from geographic coordinates to the data projection.
     */
    protected final GeoPoint ll2proj(GeoPoint p, MapProjection dataProjection)
    {
	if (dataProjection == null)
	{
	    // Without a projection the input object itself is returned, so changing the result changes
	    // p.
	    return p;
	} else
	{
	    GeoPoint ll = new GeoPoint();
	    dataProjection.forward(p, ll);
	    return ll;
	}
    }

    /**
     * Translate a grid point into geographic coordinates using the grid's
     * projection.
     */
    protected GeoPoint translatePoint(GeoPoint point, GeoGrid grid)
    {
	return proj2ll(point, grid.getProjection());
    }

    /**
     * Does nothing.
     * 
     * @param e
     *            ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
	// null
    }
}
