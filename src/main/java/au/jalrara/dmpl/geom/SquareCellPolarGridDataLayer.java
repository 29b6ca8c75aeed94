package au.jalrara.dmpl.geom;

import au.jalrara.dmpl.plot.primitives.ComputableExtents;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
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

/**
 * Viewer and editor for a polar grid fixed to given geographic coordinates.
 * Supports the display and editing of independent square cell parameters.
 */
public class SquareCellPolarGridDataLayer extends GridDataLayer implements
		MouseListener, MouseMotionListener, ComputableExtents {

	/** Drag modes */
	private static final int MOVE = 1, RESCALE = 2, ROTATE = 3;

	/** Geo-referenced square cell grid managed by this component */
	private transient GeoSquareCellPolarGrid polarGrid = null;

	/**
	 * Screen rectangles of the rotate, rescale and origin handles.
	 */
	private transient Rectangle rotateHandles[] = null, rescaleHandles[] = null,
			originHandle = null;

	private Color rotateHandleColour = Color.red,
			rescaleHandleColour = Color.orange, originHandleColour = Color.blue;

	/**
	 * Set to true during a drag operation.
	 */
	private boolean dragging = false;

	/**
	 * Index of the handle being dragged when rescaling or rotating.
	 */
	private int dragLocation;

	/**
	 * The initial geo-reference coordinate, used to allow the grid to be moved
	 */
	private GeoPoint initialDragCoord;

	/**
	 * 0 means no drag; refreshDrag acts only while dragging is true.
	 */
	private int dragMode = 0;

	/**
	 * The prior geometry, to allow cancelling of moves
	 */
	private GeoSquareCellPolarGrid preDragGrid = null;

	/** DEFAULT CONSTRUCTOR - no grid to work with */
	public SquareCellPolarGridDataLayer() {
		this(null);
	}

	/** CONSTRUCTOR WITH POLAR GRID TO START WITH */
	public SquareCellPolarGridDataLayer(GeoSquareCellPolarGrid polarGrid) {
		super(polarGrid);
		this.polarGrid = polarGrid;
		// Without a grid the layer is not editable.
		setEditable(polarGrid != null);
	}

	/** Custom toString */
	public String toString() {
		return "SquareCellPolarGridDataLayer[]"; // TODO or, should this return
																							// polar grid's string
																							// representation?
	}
	
	/*--------------------------------------------*
	 * PlotRegion and Editing route processing
	 *--------------------------------------------*/

	/** Overrides superclass to create the handles before drawing the grid */
	public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
		if (polarGrid != null) {
			// While editing, handles are rebuilt so they follow the current screen mapping.
			if (isEditing()) {
				createHandles(polarGrid);
			}
		}
		super.drawData(g, prg);
	}

	public void added(PlotRegion pr) {
		super.added(pr);
		// Editing starts once, when the layer joins a region, so a later stopEditing holds. The
		// handles are built after the superclass has registered the listeners.
		startEditing(); // no checking for satisfactory parameters
	}

	public void removed(PlotRegion pr) {
		super.removed(pr);
	}

	public void propertyChange(PropertyChangeEvent e) {
		super.propertyChange(e);
		// A change to the grid moves its handles, so their screen rectangles are recomputed.
		if (isEditing()) {
			createHandles(polarGrid);
		}
	}

	public void startEditing() {
		super.startEditing();
		createHandles(polarGrid);
	}

	public void stopEditing() {
		super.stopEditing();
		// Stopping editing also reverts an unfinished drag to its pre-drag geometry.
		cancelDrag();
	}

	public void cancelEditing() {
		super.cancelEditing();
		cancelDrag();
	}

	/**
	 * Draws the grid and, while editing, the rotate, rescale and origin handles.
	 */
	public void drawGrid(Graphics g, PlotRegionGraphics prg, GeoGrid grid) {
		super.drawGrid(g, prg, grid);

		// Handles are drawn only while editing and after createHandles has produced rotate
		// handles.
		if (isEditing() && rotateHandles != null) {
			g.setColor(rotateHandleColour);
			for (int i = 0; i < rotateHandles.length; i++) {
				Rectangle r = rotateHandles[i];
				g.fillRect(r.x, r.y, r.width, r.height);
			}
			g.setColor(rescaleHandleColour);
			for (int i = 0; i < rescaleHandles.length; i++) {
				Rectangle r = rescaleHandles[i];
				g.fillRect(r.x, r.y, r.width, r.height);
			}
			g.setColor(originHandleColour);
			g.fillRect(originHandle.x, originHandle.y, originHandle.width,
					originHandle.height);
		}
	}

	/**
	 * Update screen coordinates for all handles
	 */
	protected void createHandles(GeoSquareCellPolarGrid polarGrid) {
		if (polarGrid != null) {
			// The origin handle is centred on the origin; with handleSize 6 and origin (100,50),
			// its rectangle is (97,47,6,6).
			GeoPoint p2d = parentPlotRegion.toScreen(polarGrid.getOrigin());
			Point p = Screen.toDevice(p2d);
			originHandle = new Rectangle(p.x - handleSize / 2, p.y - handleSize / 2,
					handleSize, handleSize);
			try {
				rescaleHandles = createRescaleHandles(polarGrid);
				rotateHandles = createRotateHandles(polarGrid);
			} catch (GridOutOfBoundsException ex) {
				originHandle = null;
				rotateHandles = null;
				rescaleHandles = null;
			}
		} else {
			originHandle = null;
		}
	}

	protected void startRescaleDrag(int c) {
		startDrag(RESCALE);
		// dragLocation is set even if startDrag declined; refreshDrag ignores it unless dragging.
		dragLocation = c;
	}

	protected void startRotateDrag(int c) {
		startDrag(ROTATE);
		dragLocation = c;
	}

	protected void startMoveDrag(GeoPoint c) {
		startDrag(MOVE);
		initialDragCoord = c;
	}

	protected void startDrag(int mode) {
		if (!isEditing())
			return;
		// An earlier drag is reverted first, so the snapshot below holds the last committed
		// geometry.
		if (dragging)
			cancelDrag();
		dragging = true;
		dragMode = mode;
		// The copy lets each refresh reapply the total change from the start, and lets a cancel
		// restore it.
		preDragGrid = new GeoSquareCellPolarGrid(polarGrid);
	}

	/**
	 * Refresh location of drag to handle e
	 */
	protected void refreshDrag(MouseEvent e) {
		if (!dragging)
			return;
		Cursor cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

		// The mouse point goes through logical coordinates into the same geographic space as
		// initialDragCoord.
		GeoPoint l = parentPlotRegion.fromScreen(Screen.toLogical(e.getPoint()));
		GeoPoint origin = polarGrid.getOrigin();

		// Reset the geometry back to prior and then reapply the
		// move, scale and rotate from current position
		polarGrid.copy(preDragGrid);

		// Because the grid was reset to the snapshot, the offset and angle are totals since the
		// press, not increments.
		switch (dragMode) {
			case MOVE:
				polarGrid.move(l.getX() - initialDragCoord.getX(),
						l.getY() - initialDragCoord.getY());
				cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
				break;
			case RESCALE:
				polarGrid.rescaleAlongEdge(dragLocation, l);
				cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
				break;
			case ROTATE: {
				// get difference in angle between the corner selected and the mouse
				// position and rotate by this difference
				GeoPoint oc = polarGrid.getCorner(dragLocation);
				double oldXDiff = oc.getX() - origin.getX();
				double oldYDiff = oc.getY() - origin.getY();
				// atan2 yields radians in (-pi, pi]; the difference is turned into degrees, e.g.
				// corner at 0 and mouse at pi/2 rotate 90.
				double oldAngle = Math.atan2(oldYDiff, oldXDiff); // radians
				double xdiff = l.getX() - origin.getX();
				double ydiff = l.getY() - origin.getY();
				double newAngle = Math.atan2(ydiff, xdiff); // radians
				polarGrid.rotate((newAngle - oldAngle) * 180 / Math.PI);
				cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			}
		}
		// The cursor is set on every drag event, falling back to the default for an unknown mode.
		e.getComponent().setCursor(cursor);
	}

	/**
	 * Ends the current rescale, rotate or move, keeping the new geometry.
	 */
	protected void stopDrag() {
		if (!dragging)
			return;
		// Commits the geometry by discarding the snapshot.
		dragging = false;
		preDragGrid = null;
	}

	/**
	 * Abort the current drag and reset to the original geometry
	 */
	protected void cancelDrag() {
		if (!dragging)
			return;
		if (preDragGrid != null) {
			polarGrid.copy(preDragGrid);
		}
		dragging = false;
		preDragGrid = null;
	}

	/**
	 * Locate a rotate handle corresponding to p
	 */
	protected int checkIfRotateHandle(Point p) {
		// Returns the first matching index, or -1; rotateHandles must not be null.
		for (int i = 0; i < rotateHandles.length; i++) {
			if (rotateHandles[i].contains(p))
				return i;
		}
		return -1;
	}

	/**
	 * Locate a rescale handle corresponding to p
	 */
	protected int checkIfRescaleHandle(Point p) {
		for (int i = 0; i < rescaleHandles.length; i++) {
			if (rescaleHandles[i].contains(p))
				return i;
		}
		return -1;
	}

	protected boolean checkIfOriginHandle(Point p) {
		// originHandle must not be null here.
		return originHandle.contains(p);
	}

	/**
	 * Called by mouse move to update the cursor type when mouse is hovering over
	 * handlers
	 */
	protected void updateTrackingCursor(MouseEvent e) {
		if (!isEditing())
			return;
		if (dragging)
			return;
		// Without handles there is nothing to hover over.
		if (rotateHandles == null)
			return;
		Point p = e.getPoint();
		Cursor c = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		if (checkIfOriginHandle(p)) {
			c = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		} else if (checkIfRotateHandle(p) >= 0) {
			c = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		} else if (checkIfRescaleHandle(p) >= 0) {
			c = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		}
		e.getComponent().setCursor(c);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		// If hovering over a handler change the mouse cursor accordingly
		updateTrackingCursor(e);

		if (!isEditing() || rotateHandles == null) {
			return;
		}

		// If a handle was clicked, start the corresponding drag operation.
		Point p = e.getPoint();
		int location = -1;
		// Any drag still running is reverted before a new one starts; a press away from all
		// handles leaves no drag.
		cancelDrag();
		if (checkIfOriginHandle(p)) {
			// The origin handle is checked first, so it wins where it overlaps another handle.
			startMoveDrag(parentPlotRegion.fromScreen(Screen.toLogical(p)));
		} else if ((location = checkIfRotateHandle(p)) >= 0) {
			startRotateDrag(location);
		} else if ((location = checkIfRescaleHandle(p)) >= 0) {
			startRescaleDrag(location);
		}
	}

	public void mouseReleased(MouseEvent e) {
		// Release commits whatever the last drag event produced.
		stopDrag();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		refreshDrag(e);
	}

	public void mouseMoved(MouseEvent e) {
		updateTrackingCursor(e);
	}

	public void actionPerformed(ActionEvent e) {
	}
}
