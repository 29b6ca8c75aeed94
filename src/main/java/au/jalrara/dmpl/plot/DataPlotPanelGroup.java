/*
 * Coordinates a group of data plot panels: a map, profile panels told apart by the names in
 * PFP_NAMES, a time-series panel and a section panel, each found by type and name through
 * findPlotPanel. Toolbar toggle buttons send action commands to actionPerformed, which toggles
 * land shading, panel visibility, the info and cross-section input modes, a time-zone dialog and a
 * layered PDF export. A cross section runs in two steps: handleInfoMode adds a line-editing layer
 * to the map, and publishResults later receives the drawn Graph and builds section events for the
 * section panel. The current time and heights, set from data events, feed updateTitle, which
 * formats them in the time zone cached in tz and refreshed by property changes. State events that
 * carry a screen selection rectangle are sent again as geographic extents.
 */
package au.jalrara.dmpl.plot;

import au.jalrara.app.ui.ComponentPublisher;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.DMPLFeatureManager;
import au.jalrara.dmpl.coast.CoastlineDataLayer;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.NDimDataHandler;
import au.jalrara.dmpl.data.handlers.UnderwayDataHandler;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.readers.ShapeGroup;
import au.jalrara.dmpl.geom.readers.ShapeIterator;
import au.jalrara.dmpl.geom.readers.ShapeManager;
import au.jalrara.dmpl.geom.readers.ShapeReaderFactory;
import au.jalrara.dmpl.graph.Graph;
import au.jalrara.dmpl.graph.SingleLineEditDataLayer;
import au.jalrara.dmpl.plot.event.HotspotEvent;
import au.jalrara.dmpl.plot.event.HotspotListener;
import au.jalrara.dmpl.plot.layers.ColourMapDataLayer;
import au.jalrara.dmpl.plot.layers.ColourPropertyModel;
import au.jalrara.dmpl.plot.layers.CustomShapeDataLayer;
import au.jalrara.dmpl.plot.layers.ManagableDataLayer;
import au.jalrara.dmpl.plot.layers.MapDataLayer;
import au.jalrara.dmpl.plot.layers.MapDataLayerInterface;
import au.jalrara.dmpl.plot.layers.MapPlotPanel;
import au.jalrara.dmpl.plot.layers.ProfilePlotPanel;
import au.jalrara.dmpl.plot.layers.SectionPlotPanel;
import au.jalrara.dmpl.plot.layers.TSPlotPanel;
import au.jalrara.dmpl.plot.layers.UnderwayMapDataLayer;
import au.jalrara.dmpl.plot.primitives.DataLayer;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;
import au.jalrara.dmpl.plot.primitives.DataLayerIterator;
import au.jalrara.dmpl.plot.primitives.GeoSegment;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotPanel;
import au.jalrara.dmpl.plot.primitives.PlotPanelIterator;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotRegionIterator;
import au.jalrara.dmpl.plot.primitives.PointValueDataLayer;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.proj.Mercator;
import au.jalrara.dmpl.ui.ControlChangeListener;
import au.jalrara.dmpl.ui.DataChangeEvent;
import au.jalrara.dmpl.ui.DataTimeSlider;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.TimeZoneDialog;
import au.jalrara.dmpl.util.PDFExporter;
import au.jalrara.dmpl.util.Screen;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * This panel group handles data events from the data model, and makes decisions
 * on which plot types could display this information.
 */
public class DataPlotPanelGroup extends PlotPanelGroup implements
		ControlChangeListener, HotspotListener, PlotPanelGroupListener,
		ComponentPublisher, PropertyChangeListener {

	// names of the profile plot panels
	public static final String[] PFP_NAMES = { "ATMOS", "WATER", "SED" };

	private static DateFormat __TIMESTAMP = new SimpleDateFormat("'Date:' dd MMM yyyy' 'HH:mm:ss' 'z");
	/**
	 * Heights in the title get digit grouping and at most two decimals, so 1234.567 is shown as
	 * "1,234.57" and 3.0 as "3".
	 */
	private static DecimalFormat __HEIGHTSTAMP = new DecimalFormat("#,##0.##");

	/**
	 * One projection shared by every DataPlotPanel added through addPlotPanel or addPlotPanels, so
	 * all panels map coordinates the same way; the constructor builds it as a Mercator.
	 */
	private MapProjection displayProjection = null;

	protected JToggleButton homeButton = null;
	protected JToggleButton prPlotButton = null;
	protected JToggleButton tsPlotButton = null;
	protected JToggleButton infoButton = null;
	protected JToggleButton crossSectionButton = null;
	protected JToggleButton timeZoneButton = null;
	protected JToggleButton pdfButton = null;

	/**
	 * infoCursor always refers to either infoCursorActive or infoCursorPoint, and hotspot events
	 * switch between them while the info mode is on.
	 */
	protected Cursor infoCursor = null;
	protected Cursor infoCursorActive = null;
	protected Cursor infoCursorPoint = null;
	protected Cursor crossSectionCursor = null;

	/**
	 * Held in milliseconds; timeChanged converts the event's seconds, and the section builders
	 * divide by 1000 to turn it back into seconds.
	 */
	protected Date currentTime = null;
	protected double currentHeight;
	protected double currentSedHeight;
	protected double currentAtmosHeight;

	/**
	 * Read by showProfilePlot to decide which of the named profile panels may be shown at all.
	 */
	protected boolean hasWaterProfilePlot = false;
	protected boolean hasSedProfilePlot = false;
	protected boolean hasAtmosProfilePlot = false;
	/**
	 * Decide which height parts updateTitle appends after the date.
	 */
	protected boolean hasSedZSlider = false;
	protected boolean hasAtmosZSlider = false;
	protected boolean hasWaterZSlider = false;
	protected Frame frame;

	/**
	 * Extra input modes, stored in the inherited inputMode field next to the inherited SELECT
	 * mode.
	 */
	public static final int INFO = 4;
	public static final int CROSS_SECTION = 5;
	public static final int CUSTOM_LABEL = 6;

	private boolean showTSPlot = true;
	private boolean showProfilePlot = true;
	private TimeZoneDialog timeZoneDialog = null;
	private DataTimeSlider dataTimeSlider = null;
	/**
	 * Created lazily by getGroups; maps a group key, often a data layer, to the toolbar components
	 * added for it, so removeGroup can take them off the toolbar again.
	 */
	private Hashtable<Object, Vector<Component>> groups = null;

	/**
	 * Cached time zone: null until getTimeZone first reads it from the feature manager, and
	 * replaced by propertyChange when a new zone arrives.
	 */
	private TimeZone tz = null;

	public DataPlotPanelGroup() {
		super();
		setLayout(new BorderLayout());
		initialise();
		displayProjection = new Mercator(120.);

		// If the icon cannot be found, a null image is passed to createCustomCursor.
		ImageIcon img = GUIUtilities.getImageIcon("info_cursor.gif");
		infoCursorActive = Toolkit.getDefaultToolkit().createCustomCursor(
				((img != null) ? img.getImage() : null), new Point(0, 0),
				"Info");

		img = GUIUtilities.getImageIcon("info_cursor_red.gif");
		infoCursorPoint = Toolkit.getDefaultToolkit().createCustomCursor(
				((img != null) ? img.getImage() : null), new Point(0, 0),
				"Info Hotspot");

		infoCursor = infoCursorActive;

		// Here the image is used without a null check, so a missing icon throws and the catch
		// falls back to the info cursor.
		try {
			img = GUIUtilities.getImageIcon("cross_section_cursor.gif");
			crossSectionCursor = Toolkit.getDefaultToolkit()
					.createCustomCursor(img.getImage(), new Point(7, 7),
							"Cross Section");
		} catch (Exception e) {
			crossSectionCursor = infoCursor;
		}

		// The group listens to itself so that plotPanelAdded can register it as the hotspot
		// listener of each data plot panel that gets added.
		addPlotPanelGroupListener(this);
		// propertyChange then acts only on events from the feature manager named "DMPL_PLOT" with
		// the propagation id "DMPL_TIMEZONE".
		DMPLFeatureManager.getInstance().addPropertyChangeListener(
				"DMPL_TIMEZONE", this);
	}

	/**
	 * Each button's action command is routed back through actionPerformed, which maps the command
	 * to the matching toggle.
	 */
	@Override
	protected void addUserButtonsToToolbar(JToolBar tBar) {
		super.addUserButtonsToToolbar(tBar);

		infoButton = getToolToggleButton(infoButton, "info", "Data Attributes");
		infoButton.setActionCommand("show_info");
		tBar.add(infoButton);

		tBar.addSeparator();

		// Land state is read from the coastline layers before the home button is built, so the
		// button's first icon matches what is drawn.
		boolean landDrawn = isLandDrawn();
		homeButton = getToggleButton(homeButton, "home", "home",
				"Enable/disable shading of land", landDrawn);
		homeButton.setActionCommand("show_land");
		tBar.add(homeButton);
		homeButton.setSelected(landDrawn);

		prPlotButton = getToggleButton(prPlotButton, "profile_plot_on",
				"profile_plot_on", "Show/Hide Profile Plot",
				isProfilePlotVisible());
		prPlotButton.setActionCommand("show_profile_plot");
		tBar.add(prPlotButton);

		tsPlotButton = getToggleButton(tsPlotButton, "ts_plot_on", "ts_plot_on",
				"Show/Hide time-series Plot", isTSPlotVisible());
		tsPlotButton.setActionCommand("show_ts_plot");
		tBar.add(tsPlotButton);

		// Passing true makes the enabled icon the first one shown; the selected state is later
		// kept in step by setToggleButtonsState.
		crossSectionButton = getToggleButton(crossSectionButton,
				"cross-section-on", "cross-section-on",
				"Define/remove section plot", true);
		crossSectionButton.setActionCommand("cross_section");
		// When no icon was found, a short text label keeps the button visible.
		if (crossSectionButton.getIcon() == null) {
			crossSectionButton.setText("CS");
		}
		tBar.add(crossSectionButton);

		timeZoneButton = getToggleButton(timeZoneButton, "clock", "clock",
				"Select a time zone", true);
		timeZoneButton.setActionCommand("time_zone");
		if (timeZoneButton.getIcon() == null) {
			timeZoneButton.setText("TZ");
		}
		tBar.add(timeZoneButton);

		pdfButton = getToolToggleButton(pdfButton, "pdf", "Export to PDF");
		pdfButton.setActionCommand("export-pdf");
		tBar.add(pdfButton);

		// Turns land shading on in every coastline layer and selects the home button, whatever
		// state was read above.
		showLand(true);

		tBar.add(Box.createHorizontalGlue());
	}

	/**
	 * The passed button is not reused: a new one is always built and returned, so callers store
	 * the result back into their field.
	 */
	protected JToggleButton getToggleButton(JToggleButton bb, String name1,
			String name2, String toolTip, boolean isSelected) {
		Icon enabled = null;
		Icon disabled = null;
		// A failed icon lookup leaves that icon null, and the button is still built.
		try {
			enabled = GUIUtilities.getImageIcon(name1, name1);
			disabled = GUIUtilities.getImageIcon(name2, name2);
		} catch (Exception e) {
			// ignore.
		}
		// The first icon follows isSelected; the selected icon is always the enabled one, so a
		// selected button shows it whatever its starting state.
		bb = new JToggleButton(isSelected ? enabled : disabled);
		bb.setSelectedIcon(enabled);
		bb.setDisabledIcon(disabled);
		bb.setMargin(new Insets(0, 0, 0, 0));
		bb.setToolTipText(toolTip);
		bb.addActionListener(this);
		return bb;
	}

	/**
	 * The name is the base of the icon file (name plus ".gif") and also the first action command;
	 * callers then replace the command, for example "info" becomes "show_info".
	 */
	protected JToggleButton getToolToggleButton(JToggleButton bb, String name,
			String toolTip) {
		bb = new JToggleButton(GUIUtilities.getImageIcon(name + ".gif", name));
		bb.setToolTipText(toolTip);
		bb.setMargin(new Insets(0, 0, 0, 0));
		bb.setActionCommand(name);
		bb.addActionListener(this);
		return bb;
	}

	/**
	 * After the superclass adds the panels, each DataPlotPanel gets the shared projection.
	 */
	@Override
	public void addPlotPanels(PlotPanel[] pps, GridBagConstraints[] gbcs) {
		super.addPlotPanels(pps, gbcs);
		for (int i = 0; i < pps.length; i++) {
			if (pps[i] instanceof DataPlotPanel) {
				((DataPlotPanel) pps[i]).setDisplayProjection(displayProjection);
			}
		}
	}

	@Override
	public void addPlotPanel(PlotPanel pps, GridBagConstraints gbcs) {
		super.addPlotPanel(pps, gbcs);
		if (pps instanceof DataPlotPanel) {
			((DataPlotPanel) pps).setDisplayProjection(displayProjection);
		}
	}

	/**
	 * Returns true if any coastline layer, in any region of any panel, draws land; with no
	 * coastline layers it returns false.
	 */
	private boolean isLandDrawn() {
		boolean landDrawn = false;
		PlotPanelIterator ppi = getPlotPanelIterator();
		while (ppi.hasNext()) {
			PlotPanel pp = ppi.nextPlotPanel();
			PlotRegionIterator pri = pp.getPlotRegionIterator();
			while (pri.hasNext()) {
				PlotRegion pr = pri.nextPlotRegion();
				DataLayerIterator dli = pr.getDataLayerIterator();
				while (dli.hasNext()) {
					DataLayerInterface dl = dli
							.nextDataLayer();
					if (dl instanceof CoastlineDataLayer) {
						CoastlineDataLayer cdl = (CoastlineDataLayer) dl;
						landDrawn |= cdl.getDrawLand();
					}
				}
			}
		}
		return landDrawn;
	}

	/**
	 * The "WATER" profile panel decides when it exists; otherwise the last ProfilePlotPanel in
	 * iteration order decides, and false is returned when there are none.
	 */
	private boolean isProfilePlotVisible() {
		boolean visible = false;
		PlotPanel pp = findPlotPanel(PFP_NAMES[1], ProfilePlotPanel.class);
		if (pp != null) {
			return pp.isVisible();
		} else {
			PlotPanelIterator ppi = getPlotPanelIterator();
			while (ppi.hasNext()) {
				pp = ppi.nextPlotPanel();
				if (pp instanceof ProfilePlotPanel) {
					visible = pp.isVisible();
				}
			}
		}
		return visible;
	}

	/**
	 * Reports the visibility of the last time-series panel in iteration order, or false when there
	 * is none.
	 */
	public boolean isTSPlotVisible() {
		boolean visible = false;
		PlotPanelIterator ppi = getPlotPanelIterator();
		while (ppi.hasNext()) {
			PlotPanel pp = ppi.nextPlotPanel();
			if (pp instanceof TSPlotPanel) {
				visible = pp.isVisible();
			}
		}
		return visible;
	}

	/**
	 * Returns the first region of the first map panel that has one; a map panel without regions is
	 * passed over, and null means no map region exists.
	 */
	private PlotRegion getMapPlotPanelPlotRegion() {
		PlotPanelIterator ppi = getPlotPanelIterator();
		while (ppi.hasNext()) {
			PlotPanel pp = ppi.nextPlotPanel();
			if (pp instanceof MapPlotPanel) {
				PlotRegionIterator pri = pp.getPlotRegionIterator();
				if (pri.hasNext()) {
					return pri.nextPlotRegion();
				}
			}
		}
		return null;
	}

	/**
	 * Both branches may run: point-value layers build a section straight away, while 3D layers get
	 * a line-editing layer on which the user draws the section line, whose Graph comes back later
	 * through publishResults.
	 */
	private void addCrossSectDatalayer() {
		PlotRegion pr = getMapPlotPanelPlotRegion();
		if (pr == null) {
			return;
		}
		try { // need to check if it is 3d grid
			if (pointDataLayersExist(pr)) {
				applyCrossSectDatalayer();
			}

			if (has3DMapDataLayers(pr)) {
				SingleLineEditDataLayer sledl = new SingleLineEditDataLayer();
				sledl.setComponentPublisher(this);
				// Added at level 1000, and the region, the layer and the editing session are all
				// switched on so the user can draw right away.
				pr.addDataLayer(sledl, 1000);
				pr.setEditable(true);
				sledl.setEditable(true);
				sledl.startEditing();
			}
		} catch (PlotException ex) {
			error("Failed to add addCrossSectDatalayer");
		}
	}

	/**
	 * Scans every layer without stopping early and returns true if at least one is a
	 * PointValueDataLayer.
	 */
	private boolean pointDataLayersExist(PlotRegion pr) {
		boolean exist = false;
		DataLayerIterator dli = pr.getDataLayerIterator();
		while (dli.hasNext()) {
			Object dl = dli.next();
			if (dl instanceof PointValueDataLayer) {
				exist = true;
			}
		}
		return exist;
	}

	private Vector getPointDataLayers(PlotRegion pr) {
		Vector pointDLs = new Vector();
		DataLayerIterator dli = pr.getDataLayerIterator();
		while (dli.hasNext()) {
			Object dl = dli.next();
			if (dl instanceof PointValueDataLayer) {
				pointDLs.add(dl);
			}
		}
		return pointDLs;
	}

	/**
	 * Builds vertical sections along the drawn graph for each map layer with more than two
	 * dimensions and shows them in the "WATER" section panel.
	 */
	private void applyCrossSectDatalayer(Graph graph) {
		Vector mapDataLayers3D = null;
		Hashtable<MapDataLayer, Vector<GeoSegment>> profileSections = null;
		PlotRegion pr = getMapPlotPanelPlotRegion();
		if (pr == null) {
			return;
		}
		// Without a map region or a section panel the method returns before changing the cursor or
		// resetting the input mode.
		SectionPlotPanel spp = (SectionPlotPanel) findPlotPanel(
				PFP_NAMES[1], SectionPlotPanel.class);
		if (spp == null) {
			return;
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		mapDataLayers3D = locate3DMapDataLayers(pr);
		profileSections = createSectionGeoSegments(mapDataLayers3D, graph);
		if (profileSections != null && profileSections.isEmpty() == false) {
			// The array is sized from the table but filled by walking the layer list;
			// createSectionGeoSegments puts one entry per layer, so the two counts agree.
			DataChangeEvent[] events = new DataChangeEvent[profileSections
					.size()];
			for (int i = 0; i < mapDataLayers3D.size(); i++) {
				ManagableDataLayer mdl = (MapDataLayer) mapDataLayers3D
						.elementAt(i);
				// Each layer's own segments are looked up by the layer itself, which is the
				// table's key.
				Vector<GeoSegment> gs = profileSections.get(mdl);
				events[i] = new DataChangeEvent(this, mdl.getVariable(),
						getCurrentTime().getTime() / 1000, // this is passed as
															// secs to the data
															// change event
															// state
						DataChangeEvent.NOHEIGHT, mdl.getDataHandler(), mdl
								.getUIProperties(), gs);
				events[i].setPropertyModel(mdl.getPropertyModel());
			}
			// The graph is handed to the section panel before the variables, and
			// addToSectionPlotPanel later checks hasGraph before accepting N-dimensional data.
			spp.setGraph(graph);
			spp.addVariables(events);
			spp.setVisible(true);
		}
		setCursor(Cursor.getDefaultCursor());
		resetInputMode();
	}

	/**
	 * Builds section events for underway and point-value layers; these events carry the layer's
	 * record and no geometry, and no graph is set on the panel.
	 */
	private void applyCrossSectDatalayer() {
		Vector layersUnderway = null;
		PlotRegion pr = getMapPlotPanelPlotRegion();
		if (pr == null) {
			return;
		}
		SectionPlotPanel spp = (SectionPlotPanel) findPlotPanel(
				PFP_NAMES[1], SectionPlotPanel.class);
		if (spp == null) {
			return;
		}
		// The wait cursor covers the event build and is restored before the input mode is reset.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		layersUnderway = locateUnderwayDataLayers(pr);
		if (layersUnderway.isEmpty() == false) {
			DataChangeEvent[] events = new DataChangeEvent[layersUnderway
					.size()];
			for (int i = 0; i < layersUnderway.size(); i++) {
				ManagableDataLayer mdl = (ManagableDataLayer) layersUnderway
						.elementAt(i);
				events[i] = new DataChangeEvent(this, mdl.getRecord(), mdl
						.getVariable(), getCurrentTime().getTime() / 1000, // this
																			// is
																			// passed
																			// as
																			// secs
																			// to
																			// the
																			// data
																			// change
																			// event
																			// state
						DataChangeEvent.NOHEIGHT, mdl.getDataHandler(), mdl
								.getUIProperties(), null);
				events[i].setPropertyModel(mdl.getPropertyModel());
			}
			spp.addVariables(events);
			spp.setVisible(true);
		}
		setCursor(Cursor.getDefaultCursor());
		resetInputMode();
	}

	/**
	 * Adds the shapes of a selected shape format file to the map's custom
	 * shape layer, creating that layer if there is none yet.
	 * 
	 * @param openShapeFile
	 *            whether a newly created layer is filled from the selected file
	 */
	public void addCustomShapeDataLayer(boolean openShapeFile) {
		CustomShapeDataLayer csdl = null;
		PlotRegion pr = getMapPlotPanelPlotRegion();
		if (pr == null) {
			return;
		}
		try {
			File file = GUIUtilities
					.selectFileForOpening(
							"Select shape format file to customise.",
							new String[] { "sff" },
							"shape file format files");
			if (file == null) {
				return;
			}
			DataLayerIterator dli = pr.getDataLayerIterator();
			// Stops at the first custom shape layer found in the region.
			while (dli.hasNext() && csdl == null) {
				DataLayer dl = (DataLayer) dli.next();
				if (dl instanceof CustomShapeDataLayer) {
					csdl = (CustomShapeDataLayer) dl;
				}
			}
			// An existing layer gets every shape group from the chosen file appended, whatever
			// openShapeFile says.
			if (csdl != null) {
				ShapeManager newShapeReader = ShapeReaderFactory.getInstance()
						.getShapeReader(file.getPath());
				ShapeIterator newShapeIterator = newShapeReader.iterator();
				while (newShapeIterator.hasNext()) {
					ShapeGroup nuShape = (ShapeGroup) newShapeIterator.next();
					csdl.addShapeGroup(nuShape);
				}
			} else {
				// A new layer is filled from the file only when openShapeFile is true; the file
				// must still be chosen either way, since a cancelled dialog returns above.
				if (openShapeFile) {
					csdl = new CustomShapeDataLayer(ShapeReaderFactory
							.getInstance().getShapeReader(file.getPath()));
				} else {
					csdl = new CustomShapeDataLayer();
				}
				csdl.setComponentPublisher(this);
				pr.addDataLayer(csdl, SHAPE_LEVEL);
				// The map listens as it does to its own layers' shapes: without a listener the layer
				// tracks no shapes under the cursor, and a click has none to edit or remove.
				csdl.addShapeTrackingListener((MapPlotPanel) pr.getPlotPanel());
				pr.setEditable(true);
				csdl.setEditable(true);
				csdl.setEditMode(CustomShapeDataLayer.ADD_POINT);
				// The group's input mode becomes CUSTOM_LABEL while the new layer is edited.
				inputMode = CUSTOM_LABEL;
				csdl.startEditing();
			}
			// Both branches leave csdl set, so the layer is marked dirty after either the append
			// or the creation.
			if (csdl != null) {
				csdl.markAsDirty();
			}
		} catch (Exception ex) {
			error("Failed to add CustomShapeDataLayer", ex, true);
		}
	}

	/**
	 * Adds one variable to the "WATER" section panel, but only while that panel is visible.
	 */
	public void addToSectionPlotPanel(DataChangeEvent event, PropertyModel pm) {
		SectionPlotPanel spp = (SectionPlotPanel) findPlotPanel(
				PFP_NAMES[1], SectionPlotPanel.class);

		if (spp.isVisible() == false) {
			return;
		}

		// Passes on only underway data, or N-dimensional data once the section panel already holds
		// a graph; all other handlers are dropped.
		if ((event.getDataHandler()) instanceof UnderwayDataHandler == false
				&& ((event.getDataHandler() instanceof NDimDataHandler && spp
						.hasGraph()) == false)) {
			return;
		}
		MapPlotPanel mpp = ((MapPlotPanel) findPlotPanel(null,
				MapPlotPanel.class));
		// The variable's layer on the map supplies the geometry that is attached to the event; a
		// layer that is not a map layer adds nothing.
		ManagableDataLayer mdl = mpp.getDataLayer(event.getVariable(), event
				.getDataHandler(), event.getProps());
		if (mdl instanceof MapDataLayerInterface) {
			event
					.setObject(((MapDataLayerInterface) mdl)
							.getGeometry());
			spp.addVariable(event, pm);
		}
	}

	/**
	 * Returns one entry per layer, keyed by the layer, with the segments built from that layer's
	 * geometry and the graph; a layer listed twice keeps only its last segments.
	 */
	private Hashtable createSectionGeoSegments(Vector mapDataLayers3D,
			Graph graph) {
		Vector<GeoSegment> geoSegs = null;
		int s = mapDataLayers3D.size();
		Hashtable<MapDataLayer, Vector<GeoSegment>> profileSections = new Hashtable<MapDataLayer, Vector<GeoSegment>>();
		for (int iMDL = 0; iMDL < s; iMDL++) {
			MapDataLayer mdl = (MapDataLayer) mapDataLayers3D
					.elementAt(iMDL);
			geoSegs = DataHandlerUtilities.buildVerticalSectionDims(mdl
					.getGeometry(), graph);
			profileSections.put(mdl, geoSegs);
		}
		return profileSections;
	}

	/**
	 * Both underway layers and point-value layers are collected, in the order the region lists
	 * them.
	 */
	private Vector<ManagableDataLayer> locateUnderwayDataLayers(PlotRegion pr) {
		Vector<ManagableDataLayer> mapDataLayersUnderway = new Vector<ManagableDataLayer>();
		DataLayerIterator dli = pr.getDataLayerIterator();
		while (dli.hasNext()) {
			DataLayerInterface dl = dli.nextDataLayer();
			if (dl instanceof UnderwayMapDataLayer) {
				mapDataLayersUnderway.add((ManagableDataLayer) dl);
			} else if (dl instanceof PointValueDataLayer) {
				mapDataLayersUnderway.add((ManagableDataLayer) dl);
			}
		}
		return mapDataLayersUnderway;
	}

	/**
	 * A layer counts as 3D when its variable has more than two dimensions: three qualify, two do
	 * not. Layers with no handler or no variable are skipped, and a lookup that throws is printed
	 * and skipped.
	 */
	private Vector locate3DMapDataLayers(PlotRegion pr) {
		Vector mapDataLayers3D = new Vector();
		DataLayerIterator dli = pr.getDataLayerIterator();
		while (dli.hasNext()) {
			DataLayerInterface dl = dli.nextDataLayer();
			if (dl instanceof ManagableDataLayer) {
				ManagableDataLayer mdl = (ManagableDataLayer) dl;
				if (mdl.getDataHandler() == null) {
					continue;
				}
				DataHandler dataHandler = mdl.getDataHandler();
				String variableName = mdl.getVariable();
				if (variableName != null) {
					try {
						DataVariable dv = dataHandler
								.getVariable(variableName);
						if (dv.getDimensions().size() > 2) {
							mapDataLayers3D.add(mdl);
						}
					} catch (Exception e) {
						System.out
								.println("Something wrong with " + variableName);
					}
				}
			}
		}
		return mapDataLayers3D;
	}

	/**
	 * Uses the same dimension test as locate3DMapDataLayers but only reports whether a match
	 * exists; failed lookups go to error and do not stop the scan.
	 */
	private boolean has3DMapDataLayers(PlotRegion pr) {
		boolean has3D = false;
		DataLayerIterator dli = pr.getDataLayerIterator();
		while (dli.hasNext()) {
			DataLayerInterface dl = dli.nextDataLayer();
			if (dl instanceof ManagableDataLayer) {
				ManagableDataLayer mdl = (ManagableDataLayer) dl;
				if (mdl.getDataHandler() == null) {
					continue;
				}
				DataHandler dataHandler = mdl.getDataHandler();
				String variableName = mdl.getVariable();
				if (variableName == null) {
					continue;
				}
				try {
					DataVariable dv = dataHandler
							.getVariable(variableName);
					if (dv.getDimensions().size() > 2) {
						has3D = true;
					}
				} catch (Exception e) {
					error("has3DMapDataLayers", e);
				}
			}
		}
		return has3D;
	}

	//
	// removes the custom shape layers from the map plot panel
	//
	public void removeCustomLabelsSymbolsDataLayer() {
		DataPlotPanel pp = findPlotPanel(null, MapPlotPanel.class);
		if (pp != null) {
			PlotRegionIterator pri = pp.getPlotRegionIterator();
			while (pri.hasNext()) {
				PlotRegion pr = pri.nextPlotRegion();
				DataLayerIterator dli = pr.getDataLayerIterator();
				while (dli.hasNext()) {
					DataLayerInterface dl = dli
							.nextDataLayer();
					if (dl instanceof CustomShapeDataLayer) {
						pr.removeDataLayer(dl);
						// removeGroup also removes the layer from every region of every panel and
						// takes its toolbar components off.
						removeGroup(dl);
						trace("removeCustomLabelsSymbolsDataLayer",
								"removed MapPlotPanel CustomLabelsSymbolsDataLayer");
					}
				}
			}
		}
		// Afterwards the input mode is reset and the toolbar repainted, so no button stays in a
		// stale state.
		resetInputMode();
		repaintToolbar();
	}

	/**
	 * Undoes a cross section: the line-editing layer and its toolbar components are removed,
	 * colour map layers stop using the section extent, the section panel is emptied and hidden,
	 * and a time-series panel that reports itself visible is shown again.
	 */
	private void removeCrossSectDatalayers() {
		DataPlotPanel pp = findPlotPanel(null, MapPlotPanel.class);
		if (pp != null) {
			PlotRegionIterator pri = pp.getPlotRegionIterator();
			while (pri.hasNext()) {
				PlotRegion pr = pri.nextPlotRegion();
				DataLayerIterator dli = pr.getDataLayerIterator();
				while (dli.hasNext()) {
					DataLayerInterface dl = dli
							.nextDataLayer();
					if (dl instanceof SingleLineEditDataLayer) {
						removeGroup(dl);
						// The scan of this region ends at the first line-editing layer found.
						break;
					} else if (dl instanceof ColourMapDataLayer) {
						ColourMapDataLayer cmdl = (ColourMapDataLayer) dl;
						PropertyModel pm = cmdl.getPropertyModel();
						if (pm instanceof ColourPropertyModel) {
							ColourPropertyModel cpm = (ColourPropertyModel) pm;
							cpm.setUseSectionExtent(false);
						}
					}
				}
			}
		}
		pp = findPlotPanel(null, SectionPlotPanel.class);
		if (pp != null) {
			// The layers are removed before the panel is hidden and cleared.
			pp.removeAllDataLayers();
			pp.setVisible(false);
			((SectionPlotPanel) pp).clear();
		}
		if (isTSPlotVisible()) {
			PlotPanel pts = findPlotPanel(null, TSPlotPanel.class);
			if (pts != null) {
				pts.setVisible(true);
			}
		}
	}

	/**
	 * True only when the "WATER" section panel exists and holds at least one data layer.
	 */
	private boolean sectionDataLayerExists() {
		boolean haslayers = false;
		ArrayList<DataLayerInterface> dls = null;
		SectionPlotPanel spp = (SectionPlotPanel) findPlotPanel(
				PFP_NAMES[1], SectionPlotPanel.class);
		if (spp != null) {
			dls = spp.getDataLayers();
			if (dls.size() > 0) {
				haslayers = true;
			}
		}
		return haslayers;
	}

	/**
	 * True when any region of the first map panel holds a line-editing layer; false when there is
	 * no map panel.
	 */
	private boolean singleLineEditDataLayerExists() {
		boolean haslayer = false;
		DataPlotPanel pp = findPlotPanel(null, MapPlotPanel.class);
		if (pp != null) {
			PlotRegionIterator pri = pp.getPlotRegionIterator();
			while (pri.hasNext()) {
				PlotRegion pr = pri.nextPlotRegion();
				DataLayerIterator dli = pr.getDataLayerIterator();
				while (dli.hasNext()) {
					DataLayerInterface dl = dli
							.nextDataLayer();
					if (dl instanceof SingleLineEditDataLayer) {
						haslayer = true;
					}
				}
			}

		} else {
			return haslayer;
		}

		return haslayer;
	}

	/**
	 * Applies the same land setting to every coastline layer in every region of every panel, then
	 * keeps the home button in step.
	 */
	public void showLand(boolean drawLand) {
		PlotPanelIterator ppi = getPlotPanelIterator();
		while (ppi.hasNext()) {
			PlotPanel pp = ppi.nextPlotPanel();
			PlotRegionIterator pri = pp.getPlotRegionIterator();
			while (pri.hasNext()) {
				PlotRegion pr = pri.nextPlotRegion();
				DataLayerIterator dli = pr.getDataLayerIterator();
				while (dli.hasNext()) {
					DataLayerInterface dl = dli
							.nextDataLayer();
					if (dl instanceof CoastlineDataLayer) {
						CoastlineDataLayer cdl = (CoastlineDataLayer) dl;
						cdl.setDrawLand(drawLand);
					}
				}
			}
		}
		if (homeButton != null) {
			homeButton.setSelected(drawLand);
		}
	}

	/**
	 * Returns the first panel in iteration order whose class is the given type or a subclass of
	 * it. Callers pass a null name to accept any name. The result is cast to DataPlotPanel, so a
	 * matching panel of another kind would throw ClassCastException.
	 */
	protected DataPlotPanel findPlotPanel(String name, Class type) {
		PlotPanelIterator ppi = getPlotPanelIterator();
		while (ppi.hasNext()) {
			PlotPanel pp = ppi.nextPlotPanel();
			if (type.isAssignableFrom(pp.getClass())) {
				if (valid(name) == false || name.equals(pp.getName())) {
					return (DataPlotPanel) pp;
				}
			}
		}
		return null;
	}

	/**
	 * Stores the flag, then applies the last requested profile visibility again so the change
	 * takes effect at once.
	 */
	public void setShowSedProfilePlot(boolean showPlot) {
		hasSedProfilePlot = showPlot;
		showProfilePlot(showProfilePlot);
	}

	public void setShowWaterProfilePlot(boolean showPlot) {
		hasWaterProfilePlot = showPlot;
		showProfilePlot(showProfilePlot);
	}

	/**
	 * Stores the request and applies it at once; showTSPlot also needs this flag to be true before
	 * the panel is shown.
	 */
	public void setShowTimeSeries(boolean showPlot) {
		showTSPlot = showPlot;
		showTSPlot(showTSPlot);
	}

	public void setShowAtmosProfilePlot(boolean showPlot) {
	}

	/**
	 * Each named panel, in the order SED, ATMOS, WATER, is shown only when its flag is set,
	 * showPlot is true and it has data layers; otherwise it is hidden. profilePlotsVisible
	 * collects whether any of them ended up visible.
	 */
	public void showProfilePlot(boolean showPlot) {
		DataPlotPanel pp = null;
		boolean profilePlotsVisible = false;
		if (hasSedProfilePlot) {
			pp = findPlotPanel(PFP_NAMES[2], ProfilePlotPanel.class);
			if (pp != null) {
				pp.setVisible(showPlot && pp.hasDataLayers());
			}
		} else {
			pp = findPlotPanel(PFP_NAMES[2], ProfilePlotPanel.class);
			if (pp != null) {
				pp.setVisible(false);
			}
		}
		profilePlotsVisible = profilePlotsVisible || (pp != null && pp.isVisible());
		if (hasAtmosProfilePlot) {
			pp = findPlotPanel(PFP_NAMES[0], ProfilePlotPanel.class);
			if (pp != null) {
				pp.setVisible(showPlot && pp.hasDataLayers());
			}
		} else {
			pp = findPlotPanel(PFP_NAMES[0], ProfilePlotPanel.class);
			if (pp != null) {
				pp.setVisible(false);
			}
		}
		profilePlotsVisible = profilePlotsVisible || (pp != null && pp.isVisible());
		if (hasWaterProfilePlot) {
			pp = findPlotPanel(PFP_NAMES[1], ProfilePlotPanel.class);
			if (pp != null) {
				pp.setVisible(showPlot && pp.hasDataLayers());
			}
		} else {
			pp = findPlotPanel(PFP_NAMES[1], ProfilePlotPanel.class);
			if (pp != null) {
				pp.setVisible(false);
			}
		}
		profilePlotsVisible = profilePlotsVisible || (pp != null && pp.isVisible());
		// pp is null here only when no "WATER" profile panel exists; then every profile panel
		// simply follows showPlot and is redrawn.
		if (pp == null) {
			PlotPanelIterator ppi = getPlotPanelIterator();
			while (ppi.hasNext()) {
				pp = (DataPlotPanel) ppi.nextPlotPanel();
				if (pp instanceof ProfilePlotPanel) {
					pp.setVisible(showPlot);
					((ProfilePlotPanel) pp).redrawPlotRegion();
				}
			}
		}
		// The request is kept even when no panel could be shown, so the setters above can apply it
		// again later.
		showProfilePlot = showPlot;
		if (prPlotButton != null) {
			// The button shows what is really visible: with showPlot true but no data layers in
			// the panels it stays unselected.
			prPlotButton.setSelected(profilePlotsVisible);
		}
	}

	/**
	 * The panel is shown only when it has data layers, the call asks for it and the stored
	 * showTSPlot flag allows it, and it is redrawn only when shown.
	 */
	public void showTSPlot(boolean showPlot) {
		boolean tsPlotVisible = false;
		PlotPanel pts = findPlotPanel(null, TSPlotPanel.class);
		tsPlotVisible = ((DataPlotPanel) pts).hasDataLayers() && showPlot
				&& showTSPlot;
		if (tsPlotVisible) {
			pts.setVisible(tsPlotVisible);
			((TSPlotPanel) pts).redrawPlotRegion();
		} else {
			pts.setVisible(tsPlotVisible);
		}
		if (tsPlotButton != null) {
			tsPlotButton.setSelected(tsPlotVisible);
		}
	}

	/**
	 * SELECT always restarts select input. INFO toggles: leaving it returns to SELECT and clears
	 * the map's info layer. CROSS_SECTION toggles too: an existing section or line-editing layer
	 * is removed, otherwise the mode starts and the section layer is added. Every path ends by
	 * syncing the buttons and repainting the toolbar.
	 */
	public void handleInfoMode(int mode, Object source) {
		if (mode == SELECT) {
			inputMode = SELECT;
			super.startInput(inputMode);
		} else if (mode == INFO) {
			if (inputMode == INFO) {
				inputMode = SELECT;
				MapPlotPanel mpp = (MapPlotPanel) findPlotPanel(null,
						MapPlotPanel.class);
				mpp.clearInfoDataLayer();
			} else {
				inputMode = INFO;
			}
			super.startInput(inputMode);
			if (source != null && source instanceof JToggleButton) {
				((JToggleButton) source).setSelected(inputMode == INFO);
			}
		} else if (mode == CROSS_SECTION) {
			if (sectionDataLayerExists()) {
				removeCrossSectDatalayers();
				resetInputMode();
			} else if (singleLineEditDataLayerExists()) {
				removeCrossSectDatalayers();
				resetInputMode();
			} else {
				inputMode = CROSS_SECTION;
				super.startInput(inputMode);
				addCrossSectDatalayer();
			}
		}

		setToggleButtonsState();
		repaintToolbar();
	}

	/**
	 * Each button state is worked out from the current mode and panels rather than from the click,
	 * so buttons stay right after programmatic changes.
	 */
	private void setToggleButtonsState() {
		if (infoButton != null) {
			infoButton.setSelected(inputMode == INFO);
		}
		if (crossSectionButton != null) {
			crossSectionButton
					.setSelected(sectionDataLayerExists() || singleLineEditDataLayerExists());
		}
		if (selectTb != null) {
			selectTb.setSelected(inputMode == SELECT);
		}
		if (prPlotButton != null) {
			prPlotButton.setSelected(isProfilePlotVisible());
		}
		if (tsPlotButton != null) {
			tsPlotButton.setSelected(isTSPlotVisible());
		}
	}

	public void repaintToolbar() {
		getToolBar().repaint();
	}

	/**
	 * Builds a layered PDF named "test.pdf" on a page the size of the pane. All data layers are
	 * hidden, and the whole pane is painted as the base "main" layer. Then, for each panel, the
	 * panel is painted, and each data layer in turn is drawn alone on a transparent image of the
	 * drawing area under its own name. At the end every layer is made visible.
	 */
	protected void handleExport() {
		try {
			// The pane's size sets the page size, and it is also the frame used below to turn
			// panel positions into page positions.
			Component pane = getExportPane();
			PDFExporter exporter = new PDFExporter("test.pdf", new com.lowagie.text.Rectangle(
					pane.getWidth(), pane.getHeight()), 0, 0, 0, 0);

			PlotPanelIterator ppi = getPlotPanelIterator();
			while (ppi.hasNext()) {
				PlotPanel pp = ppi.nextPlotPanel();
				PlotRegionIterator pri = pp.getPlotRegionIterator();
				while (pri.hasNext()) {
					PlotRegion pr = pri.nextPlotRegion();
					DataLayerIterator dli = pr.getDataLayerIterator();
					while (dli.hasNext()) {
						DataLayerInterface dl = dli
								.nextDataLayer();
						dl.setVisible(false);
					}
				}
			}
			// The iterator is reused, so it must be reset before the second and third passes.
			ppi.reset();
			BufferedImage bimage = new BufferedImage(getExportPane().getWidth(),
					getExportPane().getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics bufferGraphics = bimage.getGraphics();
			// The base "main" image is opaque RGB and is painted while every data layer is hidden,
			// so it holds only axes, frames and other panel decoration.
			getExportPane().paint(bufferGraphics);
			exporter
					.addLayer(bimage, "main", 0f, 0f, getExportPane().getWidth(),
							getExportPane().getHeight());
			while (ppi.hasNext()) {
				PlotPanel pp = ppi.nextPlotPanel();
				PlotRegionIterator pri = pp.getPlotRegionIterator();
				// Panels with no width or height are skipped, since a BufferedImage cannot have a
				// zero size.
				if (pp.getHeight() == 0 || pp.getWidth() == 0) {
					continue;
				}
				bimage = new BufferedImage(pp.getWidth(), pp.getHeight(),
						BufferedImage.TYPE_INT_ARGB);
				bufferGraphics = bimage.getGraphics();
				pp.paint(bufferGraphics);

				// PDF's y runs up from the page's foot, Swing's down from the pane's top.
				Point at = SwingUtilities.convertPoint(pp, 0, 0, pane);
				// For a 600 pixel pane and a 200 pixel panel whose top is at y 100, the layer goes
				// at PDF y 600 - 100 - 200 = 300.
				exporter.addLayer(bimage, "main", at.x, pane.getHeight() - at.y - pp.getHeight(),
						pp.getWidth(), pp.getHeight());
				Component da = pp.getDrawingComponent();
				at = SwingUtilities.convertPoint(da, 0, 0, pane);
				while (pri.hasNext()) {
					PlotRegion pr = pri.nextPlotRegion();
					DataLayerIterator dli = pr.getDataLayerIterator();
					while (dli.hasNext()) {
						DataLayerInterface dl = dli
								.nextDataLayer();
						// Only this one layer is visible while it is drawn, and it is hidden again
						// right after, so each PDF layer holds exactly one data layer.
						dl.setVisible(true);
						bimage = new BufferedImage(da.getWidth(),
								da.getHeight(), BufferedImage.TYPE_INT_ARGB);
						Graphics2D g2 = bimage.createGraphics();
						// A layer with its own alpha is drawn with that transparency, so the PDF
						// layer keeps it.
						if (dl.isAlphaSet())
							g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, dl.getAlpha()));
						dl.prepareData();
						dl.drawData(g2, pr);
						exporter.addLayer(bimage, dl.getName(), at.x, pane.getHeight() - at.y
								- da.getHeight(), da.getWidth(), da.getHeight());
						dl.setVisible(false);
					}
				}
			}
			exporter.close();
			ppi.reset();
			while (ppi.hasNext()) {
				PlotPanel pp = ppi.nextPlotPanel();
				PlotRegionIterator pri = pp.getPlotRegionIterator();
				while (pri.hasNext()) {
					PlotRegion pr = pri.nextPlotRegion();
					DataLayerIterator dli = pr.getDataLayerIterator();
					while (dli.hasNext()) {
						DataLayerInterface dl = dli
								.nextDataLayer();
						dl.setVisible(true);
					}
				}
			}
		} catch (Exception e) {
			error(e, true);
		}
	}

	/**
	 * Sets the land colour on every coastline layer in every region of every panel.
	 */
	public void setLandColour(Color c) {
		PlotPanelIterator ppi = getPlotPanelIterator();
		while (ppi.hasNext()) {
			PlotPanel pp = ppi.nextPlotPanel();
			PlotRegionIterator pri = pp.getPlotRegionIterator();
			while (pri.hasNext()) {
				PlotRegion pr = pri.nextPlotRegion();
				DataLayerIterator dli = pr.getDataLayerIterator();
				while (dli.hasNext()) {
					DataLayerInterface dl = dli
							.nextDataLayer();
					if (dl instanceof CoastlineDataLayer) {
						CoastlineDataLayer cdl = (CoastlineDataLayer) dl;
						cdl.setLandColor(c);
					}
				}
			}
		}
	}

	protected JMenuBar createMenuBar() {
		return null;
	}

	protected JMenu createFileMenu() {
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("show_land")) {
			// Each toggle reads the current state and flips it, rather than trusting the button's
			// selected flag.
			showLand(!isLandDrawn());
		} else if (e.getActionCommand().equals("show_profile_plot")) {
			showProfilePlot(!isProfilePlotVisible());
		} else if (e.getActionCommand().equals("show_ts_plot")) {
			setShowTimeSeries(!isTSPlotVisible());
		} else if (e.getActionCommand().equals("show_info")) {
			handleInfoMode(INFO, e.getSource());
		} else if (e.getActionCommand().equals("cross_section")) {
			handleInfoMode(CROSS_SECTION, e.getSource());
		} else if (e.getActionCommand().equals("time_zone")) {
			showTimeZoneDialog();
		} else if (e.getActionCommand().equals("export-pdf")) {
			handleExport();
		} else {
			// Other commands go to the superclass first; calling handleInfoMode with the current
			// mode then applies its toggle rules, so SELECT restarts, INFO switches back to SELECT
			// and CROSS_SECTION removes or starts a section.
			super.actionPerformed(e);
			handleInfoMode(inputMode, null);
		}
	}

	public MapProjection getDisplayProjection() {
		return displayProjection;
	}

	/**
	 * Adds cursor handling on top of the superclass mouse handling, in both the info and
	 * cross-section modes.
	 */
	@Override
	protected PlotPanelGroup.PlotPanelUIEvents getPlotPanelUIEvents() {
		return new PlotPanelGroup.PlotPanelUIEvents() {

			@Override
			public void mouseMoved(MouseEvent e) {
				super.mouseMoved(e);
				switch (inputMode) {
				case INFO:
					// infoCursor may have been switched by hotspot events, so the cursor shown
					// here follows whether the mouse is over a hotspot.
					currentCursor = infoCursor;
					e.getComponent().setCursor(currentCursor);
					break;
				case CROSS_SECTION:
					e.getComponent().setCursor(crossSectionCursor);
					break;
				default:
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				switch (inputMode) {
				case INFO:
					currentCursor = infoCursor;
					e.getComponent().setCursor(currentCursor);
					break;
				case CROSS_SECTION:
					e.getComponent().setCursor(crossSectionCursor);
					break;
				default:
				}
			}
		};
	}

	public boolean isShowProfilePlot() {
		return showProfilePlot;
	}

	public boolean isShowTSPlot() {
		return showTSPlot;
	}

	public void timeChanged(DataChangeEvent event) {
		// The event time is in seconds: 1000 s becomes 1,000,000 ms. Casting to long before
		// multiplying keeps the product in long arithmetic.
		setCurrentTime(new Date(((long) event.time) * 1000L));

		updateTitle();
	}

	/**
	 * Passes the new height to the time-series panel only when that panel already plots the
	 * event's variable, then refreshes the title.
	 */
	public void heightChanged(DataChangeEvent event) {

		if (valid(event.getVariable())) {
			DataPlotPanel pp = findPlotPanel(null, TSPlotPanel.class);
			if (pp != null) {
				if (pp
						.doesVariableExist(event.getDataHandler(), event.getVariable())) {
					pp.heightChanged(event);
				}
			}
			updateTitle();
		}
	}

	public void stateChanged(ChangeEvent e) {
	}

	/**
	 * Reads the zone from the feature manager once and caches it; propertyChange replaces the
	 * cached value later.
	 */
	protected TimeZone getTimeZone() {
		TimeZone timeZone;
		if (tz == null) {
			timeZone = tz = DMPLFeatureManager.getInstance().getTimeZone(
					"DMPL_PLOT");
		} else {
			timeZone = tz;
		}
		return timeZone;
	}

	/**
	 * Builds the title from the current time and appends, in the order sediment, water,
	 * atmosphere, each height whose slider is present and whose value is valid and not NaN. Water
	 * heights below zero read as depth: -12.5 gives ", Depth 12.5 m" and 3 gives ", Height 3 m".
	 */
	public void updateTitle() {
		if (getCurrentTime() != null) {
			Date date = new Date(getCurrentTime().getTime());
			String label = DMPLFeatureManager.getInstance().formatLongTime(date,
					getTimeZone());

			if (hasSedZSlider) {
				double height = getCurrentSedHeight();
				if (valid(height) && Double.isNaN(height) == false) {
					label += ", Sed Depth " + __HEIGHTSTAMP.format(height)
							+ " m";
				}
			}
			if (hasWaterZSlider) {
				double height = getCurrentHeight();
				if (valid(height) && Double.isNaN(height) == false) {
					if (height < 0) {
						label += ", Depth "
								+ __HEIGHTSTAMP.format(Math.abs(height)) + " m";
					} else {
						label += ", Height " + __HEIGHTSTAMP.format(height)
								+ " m";
					}
				}
			}
			if (hasAtmosZSlider) {
				double height = getCurrentAtmosHeight();
				if (valid(height) && Double.isNaN(height) == false) {
					label += ", Height " + __HEIGHTSTAMP.format(height) + " m";
				}
			}

			titlePanel.setTitle(label);
		}
	}

	/**
	 * Every component is recorded under its group, but only buttons are placed on the toolbar.
	 */
	public void addToGroup(Object group, Component c) {
		addGroup(group, c);
		if (c instanceof AbstractButton) {
			getToolBar().add(c);
		}
	}

	/**
	 * The action becomes a toggle button on the toolbar, recorded under the group so removeGroup
	 * can take it off.
	 */
	public void addToGroup(Object group, Action c) {
		JToggleButton b = addToolToggleButton(getToolBar(), c);
		addGroup(group, b);
		getToolBar().revalidate();
	}

	/**
	 * A data layer group is first removed from every region of every panel and the input mode
	 * reset; then any toolbar components recorded for the group are removed.
	 */
	public void removeGroup(Object group) {
		if (group instanceof DataLayer) {
			PlotPanelIterator it = getPlotPanelIterator();
			while (it.hasNext()) {
				PlotPanel p = it.next();
				PlotRegionIterator pit = p.getPlotRegionIterator();
				while (pit.hasNext()) {
					pit.nextPlotRegion().removeDataLayer((DataLayer) group);
				}
				p.revalidate();
			}
			resetInputMode();
		}
		Vector<Component> v = getGroups().get(group);
		if (v != null) {
			for (int i = 0; i < v.size(); i++) {
				getToolBar().remove(v.elementAt(i));
			}
			getToolBar().revalidate();
		}
	}

	/**
	 * A Graph from the line-editing layer completes a cross section; whatever the origin, the
	 * input mode is reset and the buttons synced afterwards.
	 */
	public void publishResults(Object origin, Object res) {
		if (origin instanceof SingleLineEditDataLayer && res instanceof Graph) {
			Graph graph = (Graph) res;
			applyCrossSectDatalayer(graph);
		} else if (origin instanceof CustomShapeDataLayer) {
			debug("this is where we save results for custom label changes");
		}
		resetInputMode();
		setToggleButtonsState();
	}

	/**
	 * Creates the table on first use, so callers never see null.
	 */
	protected Hashtable<Object, Vector<Component>> getGroups() {
		return (groups == null ? (groups = new Hashtable<Object, Vector<Component>>())
				: groups);
	}

	/**
	 * Components accumulate per group; adding the same group twice appends to its existing list.
	 */
	protected void addGroup(Object group, Component c) {
		Vector<Component> v = getGroups().get(group);
		if (v == null) {
			getGroups().put(group, v = new Vector<Component>());
		}
		v.add(c);
	}

	public void addGroup(Object group) {
	}

	protected Date getCurrentTime() {
		return currentTime;
	}

	protected void setCurrentTime(Date currentTime) {
		this.currentTime = currentTime;
	}

	protected double getCurrentHeight() {
		return currentHeight;
	}

	public void setCurrentHeight(double d) {
		currentHeight = d;
	}

	/**
	 * Only acts in info mode; the chosen cursor is applied on the next mouse move.
	 */
	public void hotspotEventOccured(HotspotEvent e) {
		if (inputMode == INFO) {
			infoCursor = e.isHotspot() ? infoCursorPoint : infoCursorActive;
		}
	}

	/**
	 * Registering here and unregistering below keeps hotspot events flowing only from panels that
	 * are in the group.
	 */
	public void plotPanelAdded(PlotPanelGroupEvent e) {
		if (e.ppanel instanceof DataPlotPanel) {
			((DataPlotPanel) e.ppanel).addHotspotListener(this);
		}
	}

	public void plotPanelRemoved(PlotPanelGroupEvent e) {
		if (e.ppanel instanceof DataPlotPanel) {
			((DataPlotPanel) e.ppanel).removeHotspotListener(this);
		}
	}

	public void plotPanelEvent(PlotPanelGroupEvent e) {
	}

	public void plotRegionEvent(PlotPanelGroupEvent e) {

	}

	public void dataLayerEvent(PlotPanelGroupEvent e) {

	}

	public void plotPanelNestedException(PlotPanelGroupEvent e) {
	}

	public double getCurrentAtmosHeight() {
		return currentAtmosHeight;
	}

	public void setCurrentAtmosHeight(double currentAtmosHeight) {
		this.currentAtmosHeight = currentAtmosHeight;
	}

	public double getCurrentSedHeight() {
		return currentSedHeight;
	}

	public void setCurrentSedHeight(double currentSedHeight) {
		this.currentSedHeight = currentSedHeight;
	}

	public void setHasSedZSlider(boolean hasSedZSlider) {
		this.hasSedZSlider = hasSedZSlider;
	}

	public void setHasAtmosZSlider(boolean hasAtmosZSlider) {
		this.hasAtmosZSlider = hasAtmosZSlider;
	}

	public void setHasWaterZSlider(boolean hasWaterZSlider) {
		this.hasWaterZSlider = hasWaterZSlider;
	}

	public void setDataTimeSlider(DataTimeSlider dts) {
		dataTimeSlider = dts;
	}

	public void setFrame(Frame f) {
		frame = f;
	}

	/**
	 * The dialog is built once and set up again with the current zone on each request; the button
	 * is deselected at once because it works as a push button.
	 */
	public void showTimeZoneDialog() {
		if (timeZoneDialog == null) {
			timeZoneDialog = new TimeZoneDialog(frame);
		}
		timeZoneDialog.setup(getTimeZone());
		timeZoneButton.setSelected(false);
	}

	/**
	 * forwards state events to all listeners.
	 * 
	 * converts change events from pixel data to geo-meta-data.
	 * 
	 * One such event is a selection rectangle in pixel data which needs to be
	 * converted to a rectangle expressed in geographic coords.
	 */
	@Override
	protected void fireStateEvent(StateEvent e) {
		if (stateListeners == null) {
			return;
		}
		// The original event always reaches every listener first; a geographic copy follows only
		// for area selections.
		for (int i = 0; i < stateListeners.size(); i++) {
			StateListener l = stateListeners.elementAt(i);
			l.stateChanged(e);
		}

		if ("select_area".equals(e.getContext())) {
			// Rectangle is tested before Rectangle2D because a Rectangle is also a Rectangle2D and
			// would otherwise skip the screen-to-map conversion.
			if (e.getNewObject() instanceof Rectangle) {
				Rectangle screen = (Rectangle) e.getNewObject();
				Point origin = screen.getLocation();
				PlotRegion plotRegion = null;
				MapPlotPanel pp = (MapPlotPanel)findPlotPanel(null, MapPlotPanel.class);
				if(pp == null)
					return;
				plotRegion = pp.getDefaultPlotRegion();
				// The top-left and bottom-right corners go from screen to logical pixels and then
				// into the map region's coordinates.
				GeoPoint xy0 = plotRegion.fromScreen(Screen
						.toLogical(origin));
				GeoPoint xy1 = plotRegion.fromScreen(Screen.toLogical(new Point(
						origin.x + screen.width, origin.y + screen.height)));

				// With a projection, both corners are turned back from projected to geographic
				// coordinates.
				if (pp.getDisplayProjection() != null) {
					GeoPoint ll = new GeoPoint();
					pp.getDisplayProjection().inverse(xy0, ll);
					xy0 = ll;
					ll = new GeoPoint();
					pp.getDisplayProjection().inverse(xy1, ll);
					xy1 = ll;
				}
				// The extent runs from the first corner, with width and height as corner
				// differences: corners (10, -30) and (20, -40) give width 10 and height -10.
				StateEvent ee = new StateEvent(e.getID(), e.getSource(),
						"GEO-SELECTION", new GeoExtent(xy0.x, xy0.y, xy1.x
								- xy0.x, xy1.y - xy0.y));
				for (int i = 0; i < stateListeners.size(); i++) {
					StateListener l = stateListeners
							.elementAt(i);
					l.stateChanged(ee);
				}
			} else if (e.getNewObject() instanceof Rectangle2D) {

				StateEvent ee = new StateEvent(e.getID(), e.getSource(),
						"GEO-SELECTION", e.getNewObject());
				for (int i = 0; i < stateListeners.size(); i++) {
					StateListener l = stateListeners
							.elementAt(i);
					l.stateChanged(ee);
				}
			}
		}
	}

	/**
	 * After a variable is removed, the "WATER" section panel is hidden once it holds no data
	 * layers, and the buttons are synced.
	 */
	public void removeVariable(DataChangeEvent event) {
		ArrayList<DataLayerInterface> sectionDataLayers = null;
		SectionPlotPanel spp = (SectionPlotPanel) findPlotPanel(
				PFP_NAMES[1], SectionPlotPanel.class);
		if (spp == null) {
			return;
		}
		sectionDataLayers = spp.getDataLayers();
		if (sectionDataLayers.size() == 0) {
			spp.setVisible(false);
		}
		setToggleButtonsState();
		repaintToolbar();
	}

	/**
	 * Only a "DMPL_PLOT" event from the feature manager with the propagation id "DMPL_TIMEZONE"
	 * and a valid new value changes the zone; the value's string form is used as the zone id and
	 * the title is rebuilt.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getSource() == DMPLFeatureManager.getInstance()
				&& "DMPL_PLOT".equals(event.getPropertyName())) {
			if ("DMPL_TIMEZONE".equals(event
					.getPropagationId())
					&& valid(event.getNewValue())) {
				tz = TimeZone.getTimeZone(String.valueOf(event.getNewValue()));
				updateTitle();
			}
		}
	}
}
