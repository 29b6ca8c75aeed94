/*
 * Builds a plot panel with one default plot region spanning an X and a Y axis, a graticule layer
 * and up to four axis views, then exposes the views' display properties as flat X- and Y-axis
 * getters and setters. Construction runs xyInit, which calls the overridable create methods in a
 * fixed order: axes, region, graticule layer, then the views that attach to that layer. Every
 * property accessor walks the views registered for the default region's axis. Getters return the
 * value of the first view of the matching type, or a fixed fallback when there is none, and
 * setters apply the value to every matching view. A mouse listener on the region's drawing
 * component converts pointer positions to plot coordinates, passes them through protected hooks
 * and shows the resulting text in the optional status presenter.
 */
package au.jalrara.dmpl.plot;

import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.util.event.BusySupport;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;
import au.jalrara.dmpl.plot.primitives.DrawingContainer;
import au.jalrara.dmpl.plot.primitives.GraticuleDataLayer;
import au.jalrara.dmpl.plot.primitives.LineAxisView;
import au.jalrara.dmpl.plot.primitives.PlotAxis;
import au.jalrara.dmpl.plot.primitives.PlotAxisView;
import au.jalrara.dmpl.plot.primitives.PlotAxisViewIterator;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotPanel;
import au.jalrara.dmpl.plot.primitives.PlotPanelAxisView;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.StandardAxisView;
import au.jalrara.dmpl.ui.StatusPresenterInterface;
import au.jalrara.dmpl.util.Screen;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyVetoException;

/**
 * Implement XY axes and axis views. The defaults are available through the
 * getDefaultXxxx methods.
 * 
 */
public class BasicXYPlotPanel extends PlotPanel {

	/**
	 * The single region built by xyInit. Every data-layer and axis-property method here goes
	 * through it, so it must be non-null before any of them is called. It stays null when the
	 * protected constructor is given false and xyInit is never called.
	 */
	protected transient PlotRegion defaultPR = null;

	/**
	 * Graticule layer created in xyInit before the axis views, because the standard bottom and
	 * left views are attached to it through addGraticuleView while they are being created.
	 */
	protected transient GraticuleDataLayer gdl = null;

	/**
	 * Receiver of the coordinate text produced by the mouse handler. It is null until
	 * setStatusPresenter is called, and the handler checks for null before each use.
	 */
	protected transient StatusPresenterInterface statusPresenter;
	
	/**
	 * Creates a new empty plotpanel
	 * 
	 */
	public BasicXYPlotPanel(String persistPrefix) {
		// The superclass is initialised before xyInit, since xyInit calls addPlotRegion,
		// addDataLayer and addPlotAxisView on this panel.
		super(persistPrefix);
		xyInit();
	}

	public BasicXYPlotPanel(String persistPrefix, boolean persistLayers) {
		// Same as the single-argument form, with persistLayers passed through to the superclass.
		super(persistPrefix, persistLayers);
		xyInit();
	}

	/**
	 * Creates a new empty plotpanel
	 */
	public BasicXYPlotPanel() {
		// Delegates with xyInit enabled and persistLayers false, using the superclass constructor
		// that takes no persist prefix.
		this(true, false);
	}

	/**
	 * A subclass that passes false must call xyInit itself before using any axis property,
	 * data-layer or default-axis method, because they all dereference defaultPR. Until then the
	 * mouse handler is also not attached.
	 */
	protected BasicXYPlotPanel(boolean allowXYInit, boolean persistLayers) {
		super(persistLayers);
		if (allowXYInit)
			xyInit();
	}

	/**
	 * Creates a new empty plotpanel, with the given drawing area
	 */
	public BasicXYPlotPanel(String persistPrefix, DrawingContainer da) {
		// Passes the given drawing container to the superclass before xyInit builds the region and
		// views inside it.
		super(persistPrefix, da);
		xyInit();
	}

	public PlotRegion getDefaultPlotRegion() {
		return defaultPR;
	}

	/**
	 * Like every X accessor below, this needs defaultPR to be assigned; before xyInit has run it
	 * throws NullPointerException.
	 */
	public PlotAxis getDefaultXPlotAxis() {
		return defaultPR.getXPlotAxis();
	}

	public PlotAxis getDefaultYPlotAxis() {
		return defaultPR.getYPlotAxis();
	}

	/**
	 * Builds the default layout in the order the create methods depend on: axes, then the region
	 * (assigned to defaultPR before addDataLayer uses it), then the graticule layer (created
	 * before the views that attach to it), then one view per side. Any exception in that block is
	 * shown through GUIUtilities.displayException and the rest of the block is skipped, but
	 * construction continues.
	 */
	protected void xyInit() {
		// setup a basic plot region
		try {
			// The X and Y create methods are evaluated left to right before createPlotRegion runs,
			// so an override of createPlotRegion receives both finished axes.
			defaultPR = createPlotRegion(createXPlotAxis(), createYPlotAxis());
			addPlotRegion(defaultPR);

			gdl = new GraticuleDataLayer();
			// Uses the level overload below, which also registers this panel as busy listener when
			// the layer implements BusySupport.
			addDataLayer(gdl, GRATICULE_LEVEL); // always on the top
			// add a basic set of axis views

			PlotAxisView pav = createBottomAxisView(defaultPR.getXPlotAxis());
			// A null from a create method means no view on that side. The BOTTOM, TOP, LEFT and
			// RIGHT constants given to addPlotAxisView pick the slot, independently of the side
			// constant each create method passes to its view's constructor.
			if (pav != null)
				addPlotAxisView(pav, BOTTOM); // bottom
			// The top and bottom views share the X axis, so the X-axis setters later reach both of
			// them.
			pav = createTopAxisView(defaultPR.getXPlotAxis());
			if (pav != null)
				addPlotAxisView(pav, TOP); // top
			// The left and right views share the Y axis, the same pairing that bottom and top have
			// for X.
			pav = createLeftAxisView(defaultPR.getYPlotAxis());
			if (pav != null)
				addPlotAxisView(pav, LEFT); // left
			pav = createRightAxisView(defaultPR.getYPlotAxis());
			if (pav != null)
				addPlotAxisView(pav, RIGHT); // right

		} catch (Exception ex) {
			GUIUtilities.displayException(ex);
		}
		
		// Autoscaling is enabled separately for each axis, and failures are ignored. It is
		// therefore still attempted when the setup block above failed part way, and if defaultPR
		// is null the resulting NullPointerException is swallowed here.
		try {
			getDefaultXPlotAxis().setAutoScaling(true);
		} catch (Exception ex) {
		}
		try {
			getDefaultYPlotAxis().setAutoScaling(true);
		} catch (Exception ex) {
		}
		
		// Created last because its constructor attaches listeners to defaultPR's drawing
		// component. It runs outside any try block, so an exception there, including one caused by
		// a null defaultPR, reaches the constructor's caller.
		plotPanelMouseEvents = new PlotPanelMouseEvents();		
	}
	
	
	/**
	 * @return The default X axis.
	 */
	protected PlotAxis createXPlotAxis() {
		// Override to change the X axis. The default passes 0.0 and 1.0 to the PlotAxis
		// constructor, and xyInit then turns on autoscaling for it.
		return new PlotAxis(0.0d, 1.0d);
	}

	/**
	 * @return The default Y axis.
	 */
	protected PlotAxis createYPlotAxis() {
		// Y-axis counterpart of createXPlotAxis, with the same 0.0 and 1.0 arguments.
		return new PlotAxis(0.0d, 1.0d);
	}

	/**
	 * @param xaxis
	 *            The X axis to use.
	 * @param yaxis
	 *            The Y axis to use.
	 * @return The default plot region.
	 */
	protected PlotRegion createPlotRegion(PlotAxis xaxis, PlotAxis yaxis) {
		// Called once from xyInit with the two axes just created; the returned region becomes
		// defaultPR.
		return new PlotRegion(xaxis, yaxis);
	}

	/**
	 * 
	 * @param axis
	 * @return The default bottom axis view (null if no bottom axis view).
	 */
	protected PlotAxisView createBottomAxisView(PlotAxis axis) {
		// During xyInit this runs after gdl is assigned, so the view is attached to the layer just
		// created. This StandardAxisView is the one the X property accessors find when they look
		// for StandardAxisView.
		PlotAxisView av = new StandardAxisView(this, axis,
				HORIZONTAL, TOP);
		((StandardAxisView) av).addGraticuleView(gdl);
		return av;
	}

	/**
	 * 
	 * @param axis
	 * @return The default top axis view (null if no top axis view).
	 */
	protected PlotAxisView createTopAxisView(PlotAxis axis) {
		// A LineAxisView is not a StandardAxisView, so most X-axis property methods skip this
		// view. Only the inner and outer border gap accessors also handle LineAxisView.
		return new LineAxisView(this, axis, BOTTOM);
	}

	/**
	 * 
	 * @param axis
	 * @return The default left axis view (null if no left axis view).
	 */
	protected PlotAxisView createLeftAxisView(PlotAxis axis) {
		// Mirror of createBottomAxisView for the Y axis. It gives the Y property accessors their
		// StandardAxisView and attaches that view to gdl.
		PlotAxisView av = new StandardAxisView(this, axis,
				VERTICAL, RIGHT);
		((StandardAxisView) av).addGraticuleView(gdl);
		return av;
	}

	/**
	 * 
	 * @param axis
	 * @return The default right axis view (null if no right axis view).
	 */
	protected PlotAxisView createRightAxisView(PlotAxis axis) {
		// Like the top view, this one is matched only by the Y border gap accessors among the
		// type-specific methods.
		return new LineAxisView(this, axis, LEFT);
	}

	/**
	 * Add a data layer on top of the current layers for the default plot region
	 * 
	 * @param datalayer
	 * @throws PlotException
	 */
	public void addDataLayer(DataLayerInterface datalayer) throws PlotException {
		// The busy listener is registered before the layer is added, so if defaultPR.addDataLayer
		// throws, this panel stays registered on the layer.
		if (datalayer instanceof BusySupport) {
			((BusySupport) datalayer).addBusyListener(this);
		}
		defaultPR.addDataLayer(datalayer);
	}

	/**
	 * Add a data layer at a particular level for the default plot region
	 * 
	 * @param datalayer
	 * @throws PlotException
	 */
	public void addDataLayer(DataLayerInterface datalayer, int level)
			throws PlotException {
		if (datalayer instanceof BusySupport) {
			((BusySupport) datalayer).addBusyListener(this);
		}
		// level is passed through unchanged. xyInit uses this overload with GRATICULE_LEVEL for
		// the graticule layer.
		defaultPR.addDataLayer(datalayer, level);
	}

	/**
	 * Add a data layer at the default level (ie top or bottom position) for the
	 * default plot region
	 * 
	 * @param datalayer
	 * @throws PlotException
	 */
	public void addDataLayer(DataLayerInterface datalayer, boolean top)
			throws PlotException {
		if (datalayer instanceof BusySupport) {
			((BusySupport) datalayer).addBusyListener(this);
		}
		// top is passed through to the region, which chooses the position.
		defaultPR.addDataLayer(datalayer, top);
	}

	/**
	 * Remove a data layer from the default plot region
	 * 
	 * @param datalayer
	 * @throws PlotException
	 */
	public void removeDataLayer(DataLayerInterface datalayer)
			throws PlotException {
		// The layer is removed from the region before the listener is dropped, so if the removal
		// throws, the panel stays registered as busy listener.
		defaultPR.removeDataLayer(datalayer);
		if (datalayer instanceof BusySupport) {
			((BusySupport) datalayer).removeBusyListener(this);
		}
	}

	/**
	 * Get the title of the default x axis
	 * 
	 * @return Axis title
	 */

	public String getXAxisTitle() {
		// Title and units accessors check for PlotPanelAxisView rather than StandardAxisView. The
		// getter returns the first match in the iterator's order, or an empty string when there is
		// none.
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof PlotPanelAxisView)
				return ((PlotPanelAxisView) av).getTitle();
		}
		return "";
	}

	/**
	 * Set the title of the default x axis
	 * 
	 * @param axisTitle
	 */
	public void setXAxisTitle(String axisTitle) {
		// Sets the title on every PlotPanelAxisView of the X axis, not just the first, so a later
		// getter returns this title whichever matching view comes first.
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof PlotPanelAxisView)
				((PlotPanelAxisView) av).setTitle(axisTitle);
		}
	}

	/**
	 * Get the units of the default x axis
	 * 
	 * @return Axis units
	 */
	public String getXAxisUnits() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof PlotPanelAxisView)
				return ((PlotPanelAxisView) av).getUnits();
		}
		return "";
	}

	/**
	 * Same walk as setXAxisTitle, applied to the units text.
	 */
	public void setXAxisUnits(String units) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof PlotPanelAxisView)
				((PlotPanelAxisView) av).setUnits(units);
		}
	}

	/**
	 * Returns true when no StandardAxisView is attached to the X axis, as happens when
	 * createBottomAxisView is overridden to return null and the top view is a LineAxisView.
	 */
	public boolean getXAxisAutoInterval() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getAutoInterval();
		}
		return true;
	}

	public void setXAxisAutoInterval(boolean ai) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setAutoInterval(ai);
		}
	}

	/**
	 * With the default views the X axis has both a StandardAxisView and a LineAxisView, so the
	 * value comes from whichever the iterator yields first. Returns 0 if neither type is present.
	 */
	public float getXAxisInnerBorderGap() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getInnerBorderGap();
			else if (av instanceof LineAxisView)
				return ((LineAxisView) av).getInnerBorderGap();
		}
		return 0;
	}

	/**
	 * Writes the gap into each StandardAxisView and each LineAxisView, so after this call the
	 * getter's result no longer depends on iteration order.
	 */
	public void setXAxisInnerBorderGap(float gap) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setInnerBorderGap(gap);
			else if (av instanceof LineAxisView)
				((LineAxisView) av).setInnerBorderGap(gap);
		}
	}

	/**
	 * Falls back to 10 when no StandardAxisView or LineAxisView is found, whereas the inner gap
	 * falls back to 0.
	 */
	public float getXAxisOuterBorderGap() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getOuterBorderGap();
			else if (av instanceof LineAxisView)
				return ((LineAxisView) av).getOuterBorderGap();
		}
		return 10;
	}

	public void setXAxisOuterBorderGap(float gap) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setOuterBorderGap(gap);
			else if (av instanceof LineAxisView)
				((LineAxisView) av).setOuterBorderGap(gap);
		}
	}

	/**
	 * Only StandardAxisView carries a title gap; 0 is returned when there is none.
	 */
	public float getXAxisTitleGap() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getTitleGap();
		}
		return 0;
	}

	public void setXAxisTitleGap(float gap) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setTitleGap(gap);
		}
	}

	/**
	 * Without a StandardAxisView the font comes from GUIUtilities.getFontByLabel, with the key
	 * xaxis.title.font and the fallback spec dialog-bold-12.
	 */
	public Font getXAxisTitleFont() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getTitleFont();
		}
		return GUIUtilities.getFontByLabel("xaxis.title.font", "dialog-bold-12");
	}

	public void setXAxisTitleFont(Font font) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setTitleFont(font);
		}
	}

	/**
	 * Major ticks fall back to visible (true), the same as major labels and minor ticks.
	 */
	public boolean getXAxisMajorTickVisible() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorTickVisible();
		}
		return true;
	}

	public void setXAxisMajorTickVisible(boolean visible) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorTickVisible(visible);
		}
	}

	/**
	 * The fallback of -10 is only the value reported when no StandardAxisView is attached; it is
	 * not written to any view.
	 */
	public float getXAxisMajorTickSize() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorTickSize();
		}
		return -10f;
	}

	public void setXAxisMajorTickSize(float size) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorTickSize(size);
		}
	}

	public boolean getXAxisMajorLabelVisible() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorLabelVisible();
		}
		return true;
	}

	public void setXAxisMajorLabelVisible(boolean visible) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorLabelVisible(visible);
		}
	}

	/**
	 * Falls back to the xaxis.major.font label, with dialog-12 as the spec.
	 */
	public Font getXAxisMajorFont() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorFont();
		}
		return GUIUtilities.getFontByLabel("xaxis.major.font", "dialog-12");
	}

	public void setXAxisMajorFont(Font font) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorFont(font);
		}
	}

	/**
	 * Fallback of 1 when no StandardAxisView exists; the minor label gap uses the same fallback.
	 */
	public float getXAxisMajorLabelGap() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorLabelGap();
		}
		return 1f;
	}

	public void setXAxisMajorLabelGap(float gap) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorLabelGap(gap);
		}
	}

	/**
	 * Fallback of 8, against 3 for the minor separation gap.
	 */
	public float getXAxisMajorLabelSeparationGap() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorLabelSeparationGap();
		}
		return 8f;
	}

	public void setXAxisMajorLabelSeparationGap(float gap) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorLabelSeparationGap(gap);
		}
	}

	/**
	 * Returns 0 when no StandardAxisView exists.
	 */
	public double getXAxisMajorStep() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorStep();
		}
		return 0d;
	}

	/**
	 * If a view vetoes the step, the PropertyVetoException ends the loop. Views already visited
	 * keep the new step and later ones keep the old one, so with more than one StandardAxisView
	 * the axis can be left mixed.
	 */
	public void setXAxisMajorStep(double step) throws PropertyVetoException {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorStep(step);
		}
	}

	public int getXAxisMajorBins() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorBins();
		}
		return 1;
	}

	/**
	 * Same veto behaviour as setXAxisMajorStep: a veto stops the loop after any earlier views were
	 * updated.
	 */
	public void setXAxisMajorBins(int bins) throws PropertyVetoException {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorBins(bins);
		}
	}

	/**
	 * Empty string when no StandardAxisView exists. This class passes the pattern string through
	 * without reading it.
	 */
	public String getXAxisMajorLabelLengthPattern() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorLabelLengthPattern();
		}
		return "";
	}

	public void setXAxisMajorLabelLengthPattern(String llp) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorLabelLengthPattern(llp);
		}
	}

	/**
	 * Minor ticks fall back to visible, like major ticks.
	 */
	public boolean getXAxisMinorTickVisible() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMinorTickVisible();
		}
		return true;
	}

	public void setXAxisMinorTickVisible(boolean visible) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMinorTickVisible(visible);
		}
	}

	/**
	 * Fallback of -5, half the -10 fallback used for major ticks.
	 */
	public float getXAxisMinorTickSize() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMinorTickSize();
		}
		return -5f;
	}

	public void setXAxisMinorTickSize(float size) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMinorTickSize(size);
		}
	}

	/**
	 * Minor labels fall back to hidden (false), while major labels and both kinds of tick fall
	 * back to visible.
	 */
	public boolean getXAxisMinorLabelVisible() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMinorLabelVisible();
		}
		return false;
	}

	public void setXAxisMinorLabelVisible(boolean visible) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMinorLabelVisible(visible);
		}
	}

	/**
	 * Falls back to the xaxis.minor.font label, with dialog-10 as the spec.
	 */
	public Font getXAxisMinorFont() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMinorFont();
		}
		return GUIUtilities.getFontByLabel("xaxis.minor.font", "dialog-10");
	}

	public void setXAxisMinorFont(Font font) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMinorFont(font);
		}
	}

	public float getXAxisMinorLabelGap() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMinorLabelGap();
		}
		return 1f;
	}

	public void setXAxisMinorLabelGap(float gap) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMinorLabelGap(gap);
		}
	}

	/**
	 * Fallback of 3, smaller than the 8 used for major label separation.
	 */
	public float getXAxisMinorLabelSeparationGap() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMinorLabelSeparationGap();
		}
		return 3f;
	}

	public void setXAxisMinorLabelSeparationGap(float gap) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMinorLabelSeparationGap(gap);
		}
	}

	/**
	 * Fallback of 1, the same as for major bins.
	 */
	public int getXAxisMinorBins() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMinorBins();
		}
		return 1;
	}

	/**
	 * A veto from any view ends the loop part way, as in setXAxisMajorBins.
	 */
	public void setXAxisMinorBins(int bins) throws PropertyVetoException {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMinorBins(bins);
		}
	}

	public String getXAxisMinorLabelLengthPattern() {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMinorLabelLengthPattern();
		}
		return "";
	}

	/**
	 * Applied to every StandardAxisView of the X axis; the string is stored as given.
	 */
	public void setXAxisMinorLabelLengthPattern(String llp) {
		PlotAxis pa = defaultPR.getXPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMinorLabelLengthPattern(llp);
		}
	}

	/* begin Y axis */

	public String getYAxisTitle() {
		// The Y accessors repeat the X ones against defaultPR.getYPlotAxis(), with the same type
		// checks and the same fallbacks. Only the font label keys change, from xaxis to yaxis.
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof PlotPanelAxisView)
				return ((PlotPanelAxisView) av).getTitle();
		}
		return "";
	}

	/**
	 * Set the title of the default y axis
	 * 
	 * @param axisTitle
	 */
	public void setYAxisTitle(String axisTitle) {
		// Every PlotPanelAxisView of the Y axis gets the title, not only the first one found.
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof PlotPanelAxisView)
				((PlotPanelAxisView) av).setTitle(axisTitle);
		}
	}

	/**
	 * Get the units of the default y axis
	 * 
	 * @return Axis units
	 */
	public String getYAxisUnits() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof PlotPanelAxisView)
				return ((PlotPanelAxisView) av).getUnits();
		}
		return "";
	}

	public void setYAxisUnits(String units) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof PlotPanelAxisView)
				((PlotPanelAxisView) av).setUnits(units);
		}
	}

	/**
	 * True when no StandardAxisView is attached to the Y axis.
	 */
	public boolean getYAxisAutoInterval() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getAutoInterval();
		}
		return true;
	}

	public void setYAxisAutoInterval(boolean ai) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setAutoInterval(ai);
		}
	}

	/**
	 * With the default views the Y axis carries the left StandardAxisView and the right
	 * LineAxisView, so this returns the gap of whichever the iterator yields first.
	 */
	public float getYAxisInnerBorderGap() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getInnerBorderGap();
			else if (av instanceof LineAxisView)
				return ((LineAxisView) av).getInnerBorderGap();
		}
		return 0;
	}

	/**
	 * Writes both view types, mirroring setXAxisInnerBorderGap.
	 */
	public void setYAxisInnerBorderGap(float gap) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setInnerBorderGap(gap);
			else if (av instanceof LineAxisView)
				((LineAxisView) av).setInnerBorderGap(gap);
		}
	}

	/**
	 * Falls back to 10, as for the X axis.
	 */
	public float getYAxisOuterBorderGap() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getOuterBorderGap();
			else if (av instanceof LineAxisView)
				return ((LineAxisView) av).getOuterBorderGap();
		}
		return 10;
	}

	public void setYAxisOuterBorderGap(float gap) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setOuterBorderGap(gap);
			else if (av instanceof LineAxisView)
				((LineAxisView) av).setOuterBorderGap(gap);
		}
	}

	public float getYAxisTitleGap() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getTitleGap();
		}
		return 0;
	}

	public void setYAxisTitleGap(float gap) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setTitleGap(gap);
		}
	}

	/**
	 * Without a StandardAxisView the font comes from the yaxis.title.font label, with
	 * dialog-bold-12 as the spec.
	 */
	public Font getYAxisTitleFont() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getTitleFont();
		}
		return GUIUtilities.getFontByLabel("yaxis.title.font", "dialog-bold-12");
	}

	public void setYAxisTitleFont(Font font) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setTitleFont(font);
		}
	}

	public boolean getYAxisMajorTickVisible() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorTickVisible();
		}
		return true;
	}

	public void setYAxisMajorTickVisible(boolean visible) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorTickVisible(visible);
		}
	}

	/**
	 * The -10 fallback is reported only when no StandardAxisView exists.
	 */
	public float getYAxisMajorTickSize() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorTickSize();
		}
		return -10f;
	}

	public void setYAxisMajorTickSize(float size) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorTickSize(size);
		}
	}

	public boolean getYAxisMajorLabelVisible() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorLabelVisible();
		}
		return true;
	}

	public void setYAxisMajorLabelVisible(boolean visible) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorLabelVisible(visible);
		}
	}

	/**
	 * Falls back to the yaxis.major.font label, with dialog-12 as the spec.
	 */
	public Font getYAxisMajorFont() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorFont();
		}
		return GUIUtilities.getFontByLabel("yaxis.major.font", "dialog-12");
	}

	public void setYAxisMajorFont(Font font) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorFont(font);
		}
	}

	public float getYAxisMajorLabelGap() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorLabelGap();
		}
		return 1f;
	}

	public void setYAxisMajorLabelGap(float gap) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorLabelGap(gap);
		}
	}

	public float getYAxisMajorLabelSeparationGap() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorLabelSeparationGap();
		}
		return 8f;
	}

	public void setYAxisMajorLabelSeparationGap(float gap) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorLabelSeparationGap(gap);
		}
	}

	public double getYAxisMajorStep() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorStep();
		}
		return 0d;
	}

	/**
	 * A veto from one view stops the loop, leaving earlier views updated and later ones unchanged.
	 */
	public void setYAxisMajorStep(double step) throws PropertyVetoException {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorStep(step);
		}
	}

	public int getYAxisMajorBins() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorBins();
		}
		return 1;
	}

	/**
	 * Same partial-update behaviour on veto as setYAxisMajorStep.
	 */
	public void setYAxisMajorBins(int bins) throws PropertyVetoException {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorBins(bins);
		}
	}

	public String getYAxisMajorLabelLengthPattern() {
		PlotAxis pa = defaultPR.getYPlotAxis();

		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMajorLabelLengthPattern();
		}
		return "";
	}

	public void setYAxisMajorLabelLengthPattern(String llp) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMajorLabelLengthPattern(llp);
		}
	}

	public boolean getYAxisMinorTickVisible() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMinorTickVisible();
		}
		return true;
	}

	public void setYAxisMinorTickVisible(boolean visible) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMinorTickVisible(visible);
		}
	}

	public float getYAxisMinorTickSize() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMinorTickSize();
		}
		return -5f;
	}

	public void setYAxisMinorTickSize(float size) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMinorTickSize(size);
		}
	}

	/**
	 * Falls back to hidden, matching the X-axis minor label default.
	 */
	public boolean getYAxisMinorLabelVisible() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMinorLabelVisible();
		}
		return false;
	}

	public void setYAxisMinorLabelVisible(boolean visible) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMinorLabelVisible(visible);
		}
	}

	/**
	 * Falls back to the yaxis.minor.font label, with dialog-10 as the spec.
	 */
	public Font getYAxisMinorFont() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMinorFont();
		}
		return GUIUtilities.getFontByLabel("yaxis.minor.font", "dialog-10");
	}

	public void setYAxisMinorFont(Font font) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMinorFont(font);
		}
	}

	public float getYAxisMinorLabelGap() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMinorLabelGap();
		}
		return 1f;
	}

	public void setYAxisMinorLabelGap(float gap) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMinorLabelGap(gap);
		}
	}

	public float getYAxisMinorLabelSeparationGap() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMinorLabelSeparationGap();
		}
		return 3f;
	}

	public void setYAxisMinorLabelSeparationGap(float gap) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMinorLabelSeparationGap(gap);
		}
	}

	public int getYAxisMinorBins() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMinorBins();
		}
		return 1;
	}

	/**
	 * A veto stops the loop after any earlier views were updated.
	 */
	public void setYAxisMinorBins(int bins) throws PropertyVetoException {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMinorBins(bins);
		}
	}

	public String getYAxisMinorLabelLengthPattern() {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				return ((StandardAxisView) av).getMinorLabelLengthPattern();
		}
		return "";
	}

	public void setYAxisMinorLabelLengthPattern(String llp) {
		PlotAxis pa = defaultPR.getYPlotAxis();
		PlotAxisViewIterator i = getPlotAxisViewIterator(pa);
		while (i.hasNext()) {
			PlotAxisView av = i.nextPlotAxisView();
			if (av instanceof StandardAxisView)
				((StandardAxisView) av).setMinorLabelLengthPattern(llp);
		}
	}
	
	
	/**
	 * Assigned at the end of xyInit. It stays null if xyInit was skipped or the handler's
	 * constructor threw.
	 */
	protected PlotPanelMouseEvents plotPanelMouseEvents;
	/*
	 * End of property get/set methods
	 */
	
	
	protected GeoPoint translatePoint(GeoPoint xy) {
		// Hook applied to every converted mouse point before testInput and formatting. The default
		// returns the point unchanged, so plot coordinates are shown as they are.
		return xy;
	}

	protected String formatPoint(GeoPoint p) {
		// Default status text. For a point at x 0.5 and y 0.25 it gives X: 0.5, then a tab and a
		// space, then Y: 0.25, with each number in Java's default double formatting.
		return "X: " + p.getX() + "\t Y: " + p.getY();
	}

	protected StringBuffer testAdditional(String view, GeoPoint point) {
		// Receives the formatted text as view and returns it wrapped in a new StringBuffer. An
		// override can append to it, and the result's toString is what the status presenter shows.
		return new StringBuffer(view);
	}

	/**
	 * Called on every move, press and drag that converts to a non-null point. It runs before the
	 * status presenter check, so it is called even when no presenter is set; the default does
	 * nothing.
	 */
	protected void testInput(MouseEvent me, GeoPoint testPoint) {
		
	}
	
	/**
	 * Its constructor registers it on both listener lists of the default region's drawing
	 * component, so one instance handles both motion and button events.
	 */
	protected class PlotPanelMouseEvents implements MouseListener,
	MouseMotionListener {
// Translates mouse input into a point in the default plot region
		public PlotPanelMouseEvents() {
			// Dereferences defaultPR without a null check, so the handler can only be constructed
			// after xyInit has assigned the region.
			defaultPR.getDrawingComponent().addMouseMotionListener(this);
			defaultPR.getDrawingComponent().addMouseListener(this);
		}
		
		public void mousePressed(MouseEvent e) {
		// A press is handled as a move, so pressing a button updates the status text at the press
		// point.
		mouseMoved(e);
		}

		public void mouseDragged(MouseEvent e) {
			// A drag goes through mousePressed and from there to mouseMoved, so all three events
			// get the same handling.
			mousePressed(e);
		}
		
		/**
		 * Synchronized on this handler instance, so overlapping calls cannot interleave the hook
		 * sequence below.
		 */
		public synchronized void mouseMoved(MouseEvent e) {
			
			// defaultPR is protected and can be reassigned, so it is checked again on each event.
			if (defaultPR == null)
				return;
		
			// The event point is converted by Screen.toLogical before fromScreen maps it into the
			// region's coordinates. A null result skips every hook and leaves the status text as
			// it was.
			GeoPoint xy = defaultPR.fromScreen(Screen
					.toLogical(e.getPoint()));

			if (xy != null) {
				GeoPoint p = translatePoint(xy);
				
				testInput(e, p);
				
				if (statusPresenter == null)
					return;
				
				// testAdditional receives the formatted text together with the same translated
				// point that formatPoint used.
				statusPresenter.setStatusLabel(testAdditional(formatPoint(p), p).toString());
			}
		}

		/**
		 * Clicks get no handling of their own, since the press that came before already updated
		 * the status.
		 */
		public void mouseClicked(MouseEvent e) {                       
		
		}

		public void mouseReleased(MouseEvent event) {
		}

		public void mouseEntered(MouseEvent event) {
		}

		public void mouseExited(MouseEvent event) {
			// Without a presenter there is nothing to clear.
			if (statusPresenter == null)
				return;
			// Clears the status label with null when the pointer leaves the drawing component, so
			// no stale coordinate is left showing.
			statusPresenter.setStatusLabel(null);
		}
		
	}

	/**
	 * Returns the presenter as last set, or null if none has been set.
	 */
	public StatusPresenterInterface getStatusPresenter() {
		return statusPresenter;
	}

	public void setStatusPresenter(StatusPresenterInterface statusPresenter) {
		// Can be called at any time after construction, because the handler reads the field on
		// each event. Passing null stops status updates, while translatePoint and testInput keep
		// running.
		this.statusPresenter = statusPresenter;
	}
}
