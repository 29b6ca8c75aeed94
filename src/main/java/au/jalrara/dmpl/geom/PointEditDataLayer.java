/*
 * Keeps an ordered list of labelled points on a plot region and lets the user add, drag, remove
 * and relabel them with the mouse. Actions built once in initActions drive the edit mode through
 * actionPerformed. registerControls puts the same actions into a popup menu and keyboard
 * accelerators, so initActions must have run before controls are registered. Mouse handlers
 * convert screen positions to data coordinates and pick the nearest point within a symbol-sized
 * tolerance. Changed points are redrawn in XOR mode, so drawing a point a second time erases it.
 * The field lastSelected is shared by addPoint, mousePressed and mouseDragged to track which point
 * a drag moves.
 */
package au.jalrara.dmpl.geom;

import au.jalrara.app.ui.ButtonModelAction;
import au.jalrara.app.ui.ComponentPublisher;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ComputableExtents;
import au.jalrara.dmpl.plot.primitives.DataLayerEvent;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.util.Screen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class PointEditDataLayer extends ShapeEditorDataLayer implements ComputableExtents {
	/**
	 * Edit modes; 0 means editing is off. Each value is also the index of its action in actions,
	 * because setEditMode selects actions[i] when i equals the mode, so ADD_POINT selects the
	 * "edit_point" action.
	 */
	public static final int ADD_POINT = 1;

	public static final int REMOVE_POINT = 2;

	public static final int EDIT_LABEL = 3;

	/**
	 * Points in insertion order; every index-based method reads this vector, and removing an
	 * element shifts all later indices down by one.
	 */
	protected Vector<PointLabel> ppoints = new Vector<PointLabel>();

	/**
	 * Index of the point a drag in ADD_POINT mode moves, or -1 when none; addPoint sets it to the
	 * new point's index and actionPerformed clears it.
	 */
	protected int lastSelected = -1;

	protected Color symbolColour = Color.blue;

	protected Color labelColour = Color.black;

	/**
	 * XOR colour used while editing, both by drawData and by xorDrawPoint.
	 */
	protected Color editColour = Color.cyan;

	protected Symbol symbol = Symbols.getStandardSymbol(Symbols.FILLED_TRIANGLE);

	/**
	 * Symbol size in pixels, also used by toleranceDistance as the pick radius.
	 */
	protected int symbolSize = 6;

	protected JMenu menu;

	protected JToggleButton buttons[];

	protected JToggleButton button;

	protected ButtonModelAction[] actions = null;

	protected boolean actions_initialised = false;

	/**
	 * When true, generated labels skip any label already in use, compared ignoring case.
	 */
	protected boolean unique = true;

	public PointEditDataLayer() {
		// The cast picks the GeoPoint[] overload, since a bare null would match both
		// single-argument constructors.
		this((GeoPoint[]) null);
	}

	public PointEditDataLayer(ComponentPublisher cp) {
		this((GeoPoint[]) null);
		setComponentPublisher(cp);
	}

	public PointEditDataLayer(GeoPoint p[]) {
		this(p, null);
	}

	public PointEditDataLayer(GeoPoint[] p, String[] l) {
		// setPoints notifies data layer listeners even during construction.
		setPoints(p, l);
	}

	protected void registerControls() {
		// Registering again first removes the old menu and key bindings so they are not
		// duplicated.
		if (menu != null) {
			deregisterControls();
		}
		super.registerControls();
		JComponent c = (JComponent) getDrawingComponent();
		menu = new JMenu("Edit points");
		getPlotRegion().getPlotPanel().getPopupMenu().add(menu);
		// Each action gets a menu item, and any accelerator is bound on the drawing component for
		// the whole focused window, dispatching the action command to actionPerformed; this loop
		// needs actions to be non-null.
		for (int i = 0; i < actions.length; i++) {
			JMenuItem propMenuItem = new JMenuItem();
			propMenuItem.setAction(actions[i]);
			KeyStroke k = (KeyStroke) actions[i].getValue(Action.ACCELERATOR_KEY);
			if (k != null) {
				c.registerKeyboardAction(this, actions[i].getActionCommand(), k, JComponent.WHEN_IN_FOCUSED_WINDOW);
			}
			menu.add(propMenuItem);
			if (componentPublisher != null) {
				componentPublisher.addToGroup(this, actions[i]);
			}
		}
	}

	protected void deregisterControls() {
		// Nothing is registered while menu is null; setting it to null below restores that state.
		if (menu == null) {
			return;
		}
		getPlotRegion().getPlotPanel().getPopupMenu().remove(menu);
		JComponent c = (JComponent) getDrawingComponent();
		for (int i = 0; i < actions.length; i++) {
			KeyStroke k = (KeyStroke) actions[i].getValue(Action.ACCELERATOR_KEY);
			if (k != null) {
				c.unregisterKeyboardAction(k);
			}
		}
		menu = null;
		super.deregisterControls();
	}

	public Component getEditModeControls() {
		// Builds the actions if needed; re-applying the current mode then syncs which action shows
		// as selected.
		initActions();
		if (componentPublisher instanceof JToolBar) {
			((JToolBar) componentPublisher).setFloatable(false);
		}
		setEditMode(getEditMode());
		return (Component) componentPublisher;
	}

	protected void initActions() {
		// Runs only once; later calls keep the existing actions and publisher.
		if (!actions_initialised) {
			if (componentPublisher == null) {
				// Falls back to an internal publisher when none was supplied.
				componentPublisher = new ShapeEditorDataLayer.InternalComponentPublisher();
			}
			// Array order must match the edit mode constants, with index 0 meaning editing off.
			actions = new ButtonModelAction[4];
			actions[0] = createToolAction(componentPublisher, "none", "select", getNormalButtonLabel());
			actions[0].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, 0));
			actions[0].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_N));

			actions[1] = createToolAction(componentPublisher, "edit_point", getEditButtonIconPath(),
					getEditButtonLabel());
			actions[1].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
			actions[1].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
			actions[1].putValue(Action.NAME, getEditButtonLabel());

			actions[2] = createToolAction(componentPublisher, "remove_point", getRemoveButtonIconPath(),
					getRemoveButtonLabel());
			actions[2].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, 0));
			actions[2].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
			actions[2].putValue(Action.NAME, getRemoveButtonLabel());

			actions[3] = createToolAction(componentPublisher, "edit_label", getLabelButtonIconPath(),
					getLabelButtonLabel());
			// The label action uses Ctrl+L and has no mnemonic, while the other accelerators are
			// plain keys.
			actions[3].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK));
			actions[3].putValue(Action.NAME, getLabelButtonLabel());

			setEditMode(getEditMode());
			actions_initialised = true;
		}
	}

	public String getNormalButtonLabel() {
		return "Turn editing off.";
	}

	public String getEditButtonLabel() {
		return "Edit or add new points.";
	}

	public String getRemoveButtonLabel() {
		return "Remove points";
	}

	public String getLabelButtonLabel() {
		return "Edit label";
	}

	public String getLabelButtonIconPath() {
		return "edit_label";
	}

	public String getRemoveButtonIconPath() {
		return "remove_point";
	}

	public String getEditButtonIconPath() {
		return "edit_point";
	}

	protected JButton addToolButton(ComponentPublisher tBar, String tag, String name, String toolTip) {
		// Appends ".gif" to the icon name, whereas addToolToggleButton passes the name unchanged.
		JButton bb = new JButton(GUIUtilities.getImageIcon(name + ".gif", name));
		bb.setToolTipText(toolTip);
		bb.setMargin(new Insets(0, 0, 0, 0));
		bb.setActionCommand(tag);
		bb.addActionListener(this);
		tBar.addToGroup(this, bb);
		return bb;
	}

	protected JToggleButton addToolToggleButton(ComponentPublisher tBar, String tag, String name, String toolTip) {
		JToggleButton bb = new JToggleButton(GUIUtilities.getImageIcon(name, name));
		bb.setToolTipText(toolTip);
		bb.setMargin(new Insets(0, 0, 0, 0));
		bb.setActionCommand(tag);
		bb.addActionListener(this);
		tBar.addToGroup(this, bb);
		return bb;
	}

	public void setEditMode(int editMode) {
		super.setEditMode(editMode);
		// The null check lets this run before initActions has built the actions.
		for (int i = 0; actions != null && i < actions.length; i++) {
			actions[i].setSelected(i == editMode);
		}
		// Any editing mode turns off autoscaling on both axes; exceptions raised by the axes are
		// ignored.
		if (editMode != 0) {
			PlotRegion pr = getPlotRegion();
			try {
				pr.getXPlotAxis().setAutoScaling(false);
				pr.getYPlotAxis().setAutoScaling(false);
			} catch (Exception e) {}
		}
	}

	/* implementation of ComputableExtents interface */
	public AxisExtent computeXAxisExtent() {
		// NaN means no point seen yet, so the first point sets both bounds. For x values 3, -1 and
		// 5 the extent is -1 to 5; with no points null is returned.
		double lower = Double.NaN;
		double upper = Double.NaN;
		for (int i = 0; i < ppoints.size(); i++) {
			PointLabel p = ppoints.elementAt(i);
			if (Double.isNaN(lower) || p.getX() < lower) {
				lower = p.getX();
			}
			if (Double.isNaN(upper) || p.getX() > upper) {
				upper = p.getX();
			}
		}
		if (Double.isNaN(lower)) {
			return null;
		} else {
			return new AxisExtent(lower, upper);
		}
	}

	/* implementation of ComputableExtents interface */
	public AxisExtent computeYAxisExtent() {
		// Same scan as computeXAxisExtent, applied to y values.
		double lower = Double.NaN;
		double upper = Double.NaN;
		for (int i = 0; i < ppoints.size(); i++) {
			PointLabel p = ppoints.elementAt(i);
			if (Double.isNaN(lower) || p.getY() < lower) {
				lower = p.getY();
			}
			if (Double.isNaN(upper) || p.getY() > upper) {
				upper = p.getY();
			}
		}
		if (Double.isNaN(lower)) {
			return null;
		} else {
			return new AxisExtent(lower, upper);
		}
	}

	public synchronized void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
		// While editing, the points are drawn in XOR mode so that later xorDrawPoint calls erase
		// and redraw them over the same pixels.
		if (isEditing()) {
			g.setXORMode(editColour);
			drawPoints(g, prg);
			g.setPaintMode();
		} else {
			drawPoints(g, prg);
		}
	}

	public int numberPoints() {
		return ppoints.size();
	}

	public GeoPoint getPoint(int i) {
		return ppoints.elementAt(i).getPoint();
	}

	public String getLabel(int i) {
		return ppoints.elementAt(i).getLabel();
	}

	public GeoPoint[] getPoints() {
		// Returns null, not an empty array, when there are no points; getLabels does the same.
		if (ppoints.isEmpty()) {
			return null;
		}
		GeoPoint p[] = new GeoPoint[ppoints.size()];
		for (int i = 0; i < ppoints.size(); i++) {
			PointLabel pl = ppoints.elementAt(i);
			p[i] = pl.getPoint();
		}
		return p;
	}

	public Vector<PointLabel> getPointLabels() {
		// Returns the live vector, so changes made by a caller change this layer.
		return ppoints;
	}

	public String[] getLabels() {
		if (ppoints.isEmpty()) {
			return null;
		}
		String[] l = new String[ppoints.size()];
		for (int i = 0; i < ppoints.size(); i++) {
			PointLabel pl = ppoints.elementAt(i);
			l[i] = pl.getLabel();
		}
		return l;
	}

	public void setPoints(GeoPoint[] p, String[] labels) {
		// Existing points are dropped first. When labels is non-null it is read in parallel with
		// p, so it must be at least as long as p. A null p leaves the layer empty but still
		// notifies listeners.
		ppoints.removeAllElements();
		for (int i = 0; p != null && i < p.length; i++) {
			String l = (labels != null) ? labels[i] : null;
			addPoint(p[i], l);
		}
		notifyDataLayerListeners(DataLayerEvent.CHANGED);
	}

	public void clear() {
		setPoints(null, null);
	}

	public void addPoint(GeoPoint p, String l) {
		lastSelected = -1;
		PointLabel pl = new PointLabel(p, l);
		// Only a null label gets a generated one. With uniqueness on, p0, p1, … are tried in turn,
		// so existing labels "P0" and "p1" give "p2". With uniqueness off the label stays null and
		// the point is drawn without a label.
		if (l == null) {
			int pn = 0;
			boolean finished = false;
			if (isUnique()) {
				while (!finished) {
					l = "p" + pn;
					boolean found = false;
					for (int i = 0; !found && i < ppoints.size(); i++) {
						if (l.equalsIgnoreCase(getLabel(i))) {
							found = true;
						}
					}
					if (!found) {
						finished = true;
					} else {
						pn++;
					}
				}
			}
			pl.setLabel(l);
		}
		ppoints.addElement(pl);
		// The new point becomes the drag target; unlike setPoints, addPoint does not notify
		// listeners.
		lastSelected = ppoints.size() - 1;
	}

	public void removePoint(int i) {
		// lastSelected is not adjusted here, so callers reset it after a removal.
		ppoints.removeElementAt(i);
	}

	public void movePoint(int i, GeoPoint p) {
		PointLabel pl = ppoints.elementAt(i);
		pl.point = p;
	}

	public int findClosest(GeoPoint p, double tol) {
		// Compares squared distances with tol squared, so no square root is needed; for tol 2, a
		// nearest squared distance of 3 is under 4 and that index is returned. With no points
		// closestDist stays NaN, the comparison fails and -1 is returned.
		int closest = -1;
		double closestDist = Double.NaN;
		for (int i = 0; i < numberPoints(); i++) {
			GeoPoint pt = getPoint(i);
			double dist = pt.distanceSq(p);
			if (closest < 0 || dist < closestDist) {
				closestDist = dist;
				closest = i;
			}
		}
		if (closestDist < tol * tol) {
			return closest;
		} else {
			return -1;
		}
	}

	protected void xorDrawPoint(int i) {
		// An index of -1, meaning nothing selected, draws nothing.
		if (i < 0) {
			return;
		}
		// Draws straight onto the component's own Graphics outside a paint pass and disposes it
		// afterwards; because of XOR mode, calling this twice for one point restores the pixels.
		Graphics g = getDrawingComponent().getGraphics();
		PlotRegionGraphics prg = getPlotRegion();
		g.setXORMode(editColour);
		GeoPoint p = getPoint(i);
		g.setColor(symbolColour);
		prg.drawSymbols(g, new double[] {
			p.getX()
		}, new double[] {
			p.getY()
		}, 1, symbol, symbolSize);
		Font labelFont = GUIUtilities.standardFont(Font.PLAIN, getLabelSize());
		g.setFont(labelFont);
		g.setColor(labelColour);
		GeoPoint ip = prg.toScreen(getPoint(i));
		String label = getLabel(i);
		if (label != null) {
			Draw.string(g, label, ip.getX(), ip.getY(), 0.5, 0.5);
		}
		g.dispose();
	}

	protected synchronized void drawPoints(Graphics g, PlotRegionGraphics prg) {
		// Coordinates are copied into parallel arrays so that all symbols are drawn in a single
		// drawSymbols call.
		int np = numberPoints();
		if (np > 0) {
			double x[] = new double[np];
			double y[] = new double[np];
			for (int i = 0; i < np; i++) {
				GeoPoint p = getPoint(i);
				x[i] = p.getX();
				y[i] = p.getY();
			}
			g.setColor(symbolColour);
			prg.drawSymbols(g, x, y, np, symbol, symbolSize);
			Font labelFont = GUIUtilities.standardFont(Font.PLAIN, getLabelSize());
			g.setFont(labelFont);
			g.setColor(labelColour);
			for (int i = 0; i < np; i++) {
				GeoPoint ip = prg.toScreen(getPoint(i));
				String label = getLabel(i);
				if (label != null) {
					Draw.string(g, label, ip.getX(), ip.getY(), 0.5, 0.5);
				}
			}
		}
	}

	protected double toleranceDistance() {
		// Converts symbolSize pixels to data units using the horizontal scale only: an extent 100
		// units wide over 500 pixels with size 6 gives 1.2.
		PlotRegion pr = getPlotRegion();
		GeoExtent e = pr.getExtent();
		Dimension sz = pr.getSize();
		return symbolSize * (e.getWidth() / sz.width);
	}

	public synchronized void mouseDragged(MouseEvent e) {
		if (!isEditing()) {
			return;
		}
		// Screen.toLogical is applied before fromScreen converts the mouse position to data
		// coordinates.
		GeoPoint p2d = getPlotRegion().fromScreen(Screen.toLogical(e.getPoint()));
		switch (getEditMode()) {
		case ADD_POINT:
			// Dragging only acts in ADD_POINT mode: it erases the point at its old place, moves
			// it, then draws it at the new place.
			if (lastSelected >= 0) {
				xorDrawPoint(lastSelected);
				movePoint(lastSelected, p2d);
				xorDrawPoint(lastSelected);
			}
			break;
		}
	}

	public synchronized void mouseMoved(MouseEvent e) {}

	protected String getEditLabelText() {
		return "Enter a label for the point";
	}

	protected String getEditLabelTitle() {
		return "Edit the point label.";
	}

	protected int getLabelSize() {
		return 8;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public synchronized void mousePressed(MouseEvent e) {
		if (!isEditing()) {
			return;
		}
		GeoPoint p2d = getPlotRegion().fromScreen(Screen.toLogical(e.getPoint()));
		String property = null;
		Object oldo = null, newo = null;
		switch (getEditMode()) {
		case ADD_POINT:
			// A press near an existing point selects it for dragging; otherwise a new point is
			// added there and becomes the selection.
			lastSelected = findClosest(p2d, toleranceDistance());
			if (lastSelected < 0) {
				addPoint(p2d, null);
				xorDrawPoint(lastSelected);
			}
			property = "ACTIONCOMMAND_ADD";
			newo = p2d;
			break;
		case REMOVE_POINT:
			lastSelected = findClosest(p2d, toleranceDistance());
			if (lastSelected >= 0) {
				xorDrawPoint(lastSelected);
				removePoint(lastSelected);
				lastSelected = -1;
			}
			// The removal event carries the click location as its old value rather than the
			// removed point.
			property = "ACTIONCOMMAND_REMOVE";
			oldo = p2d;
			break;
		case EDIT_LABEL:
			lastSelected = findClosest(p2d, toleranceDistance());
			if (lastSelected >= 0) {
				PointLabel pl = ppoints.elementAt(lastSelected);
				// The dialog starts from the current label; a null result leaves the label
				// unchanged.
				String l = GUIUtilities.inputText(getEditLabelText(), getEditLabelTitle(), pl.label);
				if (l != null) {
					// The point is erased with its old label before the new label is set, then
					// drawn again with it.
					xorDrawPoint(lastSelected);
					pl.label = l;
					xorDrawPoint(lastSelected);
				}
			}
			property = "ACTIONCOMMAND_EDIT";
			newo = p2d;
			oldo = p2d;
			break;
		}
		notifyPropertyListener(property, oldo, newo);
	}

	public synchronized void mouseReleased(MouseEvent e) {}

	public synchronized void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Any command drops the current selection.
		lastSelected = -1;
		if (cmd.equals("none")) {
			// "none" turns editing off without calling startEditing; any other command, even an
			// unknown one, starts editing.
			setEditMode(0);
		} else {
			if (cmd.equals("edit_point")) {
				setEditMode(ADD_POINT);
			} else if (cmd.equals("remove_point")) {
				setEditMode(REMOVE_POINT);
			} else if (cmd.equals("edit_label")) {
				setEditMode(EDIT_LABEL);
			}
			startEditing();
		}
	}

	public void setComponentPublisher(ComponentPublisher cp) {
		// The old publisher's group is removed only when it is replaced by a different non-null
		// publisher.
		if (componentPublisher != null && componentPublisher != cp && cp != null) {
			componentPublisher.removeGroup(this);
		}
		// Setting the same publisher again does nothing.
		if (componentPublisher == cp) {
			return;
		}
		super.setComponentPublisher(cp);
	}

	public void addPublisherActions() {
		// Existing actions are added again to the current publisher; otherwise getEditModeControls
		// builds them first.
		if (actions_initialised) {
			for (int i = 0; i < actions.length; i++) {
				componentPublisher.addToGroup(this, actions[i]);
			}
		} else {
			getEditModeControls();
		}
	}
}
