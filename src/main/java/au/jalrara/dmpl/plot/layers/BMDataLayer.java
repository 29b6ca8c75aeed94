package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.ButtonModelAction;
import au.jalrara.app.ui.ComponentPublisher;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPoint3D;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.ShapeEditorDataLayer;
import au.jalrara.dmpl.graph.Edge;
import au.jalrara.dmpl.graph.Graph;
import au.jalrara.dmpl.graph.GraphEditDataLayer;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.util.Screen;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * A data layer for default bathymetry maps of model domains. Currently
 * implements graph and bathymetry.
 *
 */
public class BMDataLayer extends GraphEditDataLayer {

	/**
	 * Edit botz mode.
	 */
	public static final int EDIT_BOTZ = 5;

	/**
	 * Colour for the bathy map boundary.
	 */
	protected Color bmBoundaryColour = Color.green;

	/**
	 * Colour for the box label text.
	 */
	protected Color bmLabelColour = Color.black;

	/**
	 * Colour for the bathy symbols.
	 */
	protected Color bmBathyColour = Color.black;

	/**
	 * Size of the plotted bathy symbol.
	 */
	protected float bmBathySymbolSize = 2.0f;

	/**
	 * Colour for the box label indicator symbol.
	 */
	protected Color bmLabelSymbolColour = Color.red;

	/**
	 * Font for the box labels.
	 */
	protected Font bmLabelFont = GUIUtilities.standardFont(Font.PLAIN, 8);

	/* bathy map data */

	/**
	 * Boundary of the bathymetry map.
	 */
	protected GeoPolyline boundary = null;

	/**
	 * Centres of the boxes that defined the bathy map.
	 */
	protected GeoPoint boxCentres[] = null;

	/**
	 * Labels defining the boxes of the bathy map.
	 */
	protected String boxLabels[] = null;

	/**
	 * Bathymetry locations.
	 */
	protected Vector<GeoPoint3D> bathyLocations = null;

	/**
	 * Construct an empty bathy map data layer.
	 */
	public BMDataLayer() {
		super(new Graph());
	}

	/**
	 * Construct an empty bathy map data layer with the given componenet
	 * publisher.
	 */
	public BMDataLayer(ComponentPublisher cp) {
		this();
		setComponentPublisher(cp);
	}

	/* plotting */

	@Override
	public synchronized void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
		// The graph is drawn by the superclass first. Bathymetry, boundary and labels then follow
		// in that order, so labels end up on top.
		super.drawData(g, prg);

		// indicate graph editing status
		if (isEditing())
			g.setXORMode(graphEditColour);

		drawBathymetry(g, prg);
		drawBoundary(g, prg);
		drawBoxLabels(g, prg);

		// reset paint mode
		if (isEditing())
			g.setPaintMode();
	}

	public GeoPolyline getBoundary() {
		return boundary;
	}

	public void setBoundary(GeoPolyline boundary) {
		this.boundary = boundary;
		// pseudo data change so that the layer manager recognises the change.
		// actual implementation is for meta data, not actual data.
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	public GeoPoint[] getBoxCentres() {
		return boxCentres;
	}

	public void setBoxCentres(GeoPoint[] boxCentres) {
		this.boxCentres = boxCentres;
		// pseudo data change so that the layer manager recognises the change.
		// actual implementation is for meta data, not actual data.
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	public String[] getBoxLabels() {
		return boxLabels;
	}

	public void setBoxLabels(String[] boxLabels) {
		this.boxLabels = boxLabels;
		// pseudo data change so that the layer manager recognises the change.
		// actual implementation is for meta data, not actual data.
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	public Vector<GeoPoint3D> getBathyLocations() {
		return bathyLocations;
	}

	/**
	 * A null location array clears the bathymetry. botz must have at least bLocations.length
	 * entries. An existing vector is cleared and refilled rather than replaced, so a vector
	 * obtained earlier from getBathyLocations sees the new contents.
	 */
	public void setBathymetry(GeoPoint[] bLocations, double[] botz) {
		if (bLocations == null) {
			bathyLocations = null;
			notifyDataLayerListeners(StateEvent.CHANGED);
			return;
		}

		if (bathyLocations == null)
			bathyLocations = new Vector<GeoPoint3D>();
		else
			bathyLocations.clear();
		for (int i = 0; i < bLocations.length; i++)
			bathyLocations.add(new GeoPoint3D(bLocations[i].x, bLocations[i].y, botz[i]));

		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	/**
	 * Unlike the two-array form, a null array is not accepted here: reading its length throws
	 * NullPointerException.
	 */
	public void setBathymetry(GeoPoint3D[] bLocations) {
		if (bathyLocations == null)
			bathyLocations = new Vector<GeoPoint3D>();
		else
			bathyLocations.clear();
		for (int i = 0; i < bLocations.length; i++)
			bathyLocations.add(bLocations[i]);

		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	/**
	 * Stores the caller's vector itself, not a copy. Later changes made through that reference
	 * show up in this layer, and null clears the bathymetry.
	 */
	public void setBathymetry(Vector<GeoPoint3D> bLocations) {
		bathyLocations = bLocations;
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	/**
	 * Replaces existing bathymetry (if any) with the given locations.
	 *
	 * @param bLocations
	 */
	public void addBathymetry(Vector<GeoPoint3D> bLocations) {
		// Despite the name, this replaces the existing points. The elements are copied into the
		// layer's own vector, and a null argument throws NullPointerException.
		if (bathyLocations == null)
			bathyLocations = new Vector<GeoPoint3D>();
		else
			bathyLocations.clear();

		bathyLocations.addAll(bLocations);
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	/**
	 * Replace-or-append keyed on exact x and y equality. Only the first matching entry is
	 * replaced. With no match, p still holds the last element visited, so the point is appended.
	 * The isEmpty test covers the case where the loop never ran and p stayed null.
	 */
	public void setBathymetry(GeoPoint3D bathyLocation) {
		if (bathyLocations != null) {
			GeoPoint3D p = null;
			for (int i = 0; i < bathyLocations.size(); i++) {
				p = bathyLocations.elementAt(i);
				if (p.getX() == bathyLocation.getX() && p.getY() == bathyLocation.getY()) {
					// this location exists - replace
					bathyLocations.set(i, bathyLocation);
					// flag this was not added
					p = null;
					break;
				}
			}
			if (p != null || bathyLocations.isEmpty()) {
				// this very location was not found, add to vector
				bathyLocations.add(bathyLocation);
			}
		} else {
			bathyLocations = new Vector<GeoPoint3D>();
			bathyLocations.add(bathyLocation);
		}
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	/**
	 * Applies the same replace-or-append rule as the single-argument form.
	 */
	public void setBathymetry(GeoPoint3D bathyLocation, int box) {
		if (bathyLocations != null) {
			GeoPoint3D p = null;
			for (int i = 0; i < bathyLocations.size(); i++) {
				p = bathyLocations.elementAt(i);
				if (p.getX() == bathyLocation.getX() && p.getY() == bathyLocation.getY()) {
					// this location exists - replace
					bathyLocations.set(i, bathyLocation);
					// flag this was not added
					p = null;
					break;
				}
			}
			if (p != null || bathyLocations.isEmpty()) {
				// this very location was not found, add to vector
				bathyLocations.add(bathyLocation);
			}
		} else {
			bathyLocations = new Vector<GeoPoint3D>();
			bathyLocations.add(bathyLocation);
		}
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	protected void drawBoundary(Graphics g, PlotRegionGraphics prg) {
		if (boundary != null) {
			// set colour
			g.setColor(bmBoundaryColour);

			// A closed boundary is drawn as an unfilled polygon; an open one as a polyline.
			if (boundary.isClosed())
				prg.drawPolygon(g, boundary.xpoints, boundary.ypoints, boundary.npoints, false);
			else
				prg.drawPolyline(g, boundary.xpoints, boundary.ypoints, boundary.npoints);
		}
	}

	/**
	 * Draws the labels for the box-model boxes.
	 *
	 * @param g
	 * @param prg
	 */
	protected void drawBoxLabels(Graphics g, PlotRegionGraphics prg) {
		// Labels pair with centres by index. A centre with no matching label, including when
		// boxLabels is null, gets only the indicator symbol. Text starts graphSymbolSize + 2
		// pixels right of the centre, e.g. 6 pixels for a size of 4.
		if (boxCentres != null) {
			g.getFontMetrics(bmLabelFont);
			Symbol s = Symbols.getStandardSymbol(Symbols.FILLED_CIRCLE);
			g.setFont(bmLabelFont);
			for (int i = 0; i < boxCentres.length; i++) {
				GeoPoint p = prg.toScreen(boxCentres[i]);
				// draw the special indicator
				g.setColor(bmLabelSymbolColour);
				Draw.symbol(g, s, p.getX(), p.getY(), graphSymbolSize);

				// write out the label.
				if (boxLabels != null && i < boxLabels.length) {
					// set colour
					g.setColor(bmLabelColour);
					// write out label
					Draw.string(g, boxLabels[i], (float) p.getX() + graphSymbolSize + 2, (float) p.getY(), 0f, 0.5f);
				}
			}
		}
	}

	protected void drawBathymetry(Graphics g, PlotRegionGraphics prg) {
		if (bathyLocations != null) {
			Symbol s = Symbols.getStandardSymbol(Symbols.FILLED_SQUARE);

			g.setColor(bmBathyColour);

			for (int i = 0; i < bathyLocations.size(); i++) {
				GeoPoint p = prg.toScreen(bathyLocations.elementAt(i));
				Draw.symbol(g, s, p.getX(), p.getY(), bmBathySymbolSize);
			}
		}
	}

	@Override
	protected void initActions() {
		if (!actions_initialised) {

			if (componentPublisher == null)
				componentPublisher = new ShapeEditorDataLayer.InternalComponentPublisher();

			// Action slots are 0 none, 1 add edge, 2 edit point, 3 remove point, 4 remove edge, 5
			// edit botz. Remove edge uses Ctrl+R to stay distinct from plain R for remove point.
			actions = new ButtonModelAction[6];

			// none
			actions[0] = createToolAction(componentPublisher, "none", "select", "Turn editing off.");
			actions[0].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, 0));
			actions[0].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_N));

			// add edge
			actions[ADD_EDGE] = createToolAction(componentPublisher, "add_edge", "add_edge", "Add new edges.");
			actions[ADD_EDGE].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
			actions[ADD_EDGE].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
			actions[ADD_EDGE].putValue(Action.NAME, "Add edge");

			// edit point
			actions[EDIT_POINT] = createToolAction(componentPublisher, "edit_point", "edit_point", "Edit or add new points.");
			actions[EDIT_POINT].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, 0));
			actions[EDIT_POINT].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
			actions[EDIT_POINT].putValue(Action.NAME, "Edit Point");

			// remove point
			actions[REMOVE_POINT] = createToolAction(componentPublisher, "remove_point", "remove_point", "Remove points");
			actions[REMOVE_POINT].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, 0));
			actions[REMOVE_POINT].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
			actions[REMOVE_POINT].putValue(Action.NAME, "Remove Point");

			// remove edge
			actions[REMOVE_EDGE] = createToolAction(componentPublisher, "remove_edge", "remove_edge", "Remove edges");
			actions[REMOVE_EDGE].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK));
			actions[REMOVE_EDGE].putValue(Action.NAME, "Remove Edge");

			// edit botz
			actions[EDIT_BOTZ] = createToolAction(componentPublisher, "edit_botz", "edit_botz", "Edit BotZ");
			actions[EDIT_BOTZ].putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, 0));
			actions[EDIT_BOTZ].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_B));
			actions[EDIT_BOTZ].putValue(Action.NAME, "Edit BotZ");

			// Reapplies the current mode now that the action array exists.
			setEditMode(getEditMode());
			actions_initialised = true;
		}
	}

	/*
	 * Action Listener.
	 */

	@Override
	public synchronized void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		// turn off any editing if not currently in edit mode
		super.actionPerformed(e);

		// The superclass handles every command first. Only "edit_botz" is handled here in
		// addition.
		if (cmd.equals("edit_botz")) {
			toggleActions(cmd);
			setEditMode(EDIT_BOTZ);
		}
	}

	/**
	 * MouseListener implementation.
	 */
	@Override
	public synchronized void mouseClicked(MouseEvent e) {
		if (!isEditing())
			return;

		GeoPoint p2d = getPlotRegion().fromScreen(Screen.toLogical(e.getPoint()));
		Edge edge = null;

		// In EDIT_BOTZ mode a click only reports the clicked plot location; every other mode
		// ignores clicks here.
		switch (getEditMode()) {
		case EDIT_BOTZ:
			GUIUtilities.displayMessage("Modifying botz not implemnted! [" + p2d + "]");
			break;
		default:
			// ignore the event
			break;
		}
	}

}
