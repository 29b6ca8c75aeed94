/*
 * Shows vertical cross-sections of gridded and point-column data as data layers in one plot
 * region. The x axis is distance along a transect and the vertical axis is height. Application
 * data-change events create, refresh, hide, reorder and delete layers, and each add or remove
 * recomputes both axis extents from the layers' heights and the transect or point-path length.
 * init must run after construction, because it builds the region, axis views, sample marker layer
 * and mouse handler that the other methods use. setGraph supplies the transect graph whose length
 * scales section layers; the nested mouse handler reports cursor position and layer values.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.text.ISODateFormat;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.attribute.AttributeKey;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.containers.GeoDataImage;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.PointColumnDataHandler;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPointSet;
import au.jalrara.dmpl.geom.GeoPolygonPatch;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.GridOutOfBoundsException;
import au.jalrara.dmpl.geom.readers.ShapeAttribute;
import au.jalrara.dmpl.geom.readers.ShapeEntry;
import au.jalrara.dmpl.geom.readers.ShapeManager;
import au.jalrara.dmpl.graph.EdgeIterator;
import au.jalrara.dmpl.graph.Graph;
import au.jalrara.dmpl.plot.DataPlotPanel;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.event.SamplePointEvent;
import au.jalrara.dmpl.plot.event.SamplePointHandler;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.DataLayer;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;
import au.jalrara.dmpl.plot.primitives.GeoSegment;
import au.jalrara.dmpl.plot.primitives.LineAxisView;
import au.jalrara.dmpl.plot.primitives.MapKey;
import au.jalrara.dmpl.plot.primitives.PlotAxis;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotKey;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.PointDataLayer;
import au.jalrara.dmpl.plot.primitives.SectionAxisView;
import au.jalrara.dmpl.plot.primitives.SectionXAxisViewRenderer;
import au.jalrara.dmpl.plot.primitives.StandardAxisView;
import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.ui.AttributeDisplayHandler;
import au.jalrara.dmpl.ui.DataChangeEvent;
import au.jalrara.dmpl.ui.DataTimeSlider;
import au.jalrara.dmpl.ui.DetailedAttributeInfoPane;
import au.jalrara.dmpl.ui.HotspotToolTipPresenter;
import au.jalrara.dmpl.ui.IAttributeDetailPresenter;
import au.jalrara.dmpl.ui.IAttributePresenter;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.StatusPresenterInterface;
import au.jalrara.dmpl.ui.UIProperties;
import au.jalrara.dmpl.ui.VariablePropertiesProvider;
import au.jalrara.dmpl.ui.ZSlider;
import au.jalrara.dmpl.util.Screen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Plot panel for 2D data slices.
 * 
 **/
public class SectionPlotPanel extends DataPlotPanel {
	private String colourTableName = "Purple to Red";

	/**
	 * Created by init; removeVariable and setAttributeInfo call into it, so they expect init to
	 * have run.
	 */
	private PlotPanelMouseEvents mapMouseEvents = null;

	/**
	 * Most recently created layer. mouseMoved writes the status label only for this layer, so with
	 * several layers the status follows the latest one.
	 */
	private ManagedDataLayer primaryDL = null;

	/**
	 * Key docked at the top; updateTitles rewrites its time string from sampleTime.
	 */
	private MapKey mapKey;

	/**
	 * The one plot region built by setupDefaultPlotRegion; every layer added to or removed from
	 * the panel goes through it as well as through dataLayers.
	 */
	private PlotRegion defaultPR;

	private HashMap variableDatatypeMap;

	/**
	 * Drawn at marker level, and passed as the source of every sample point change notification.
	 */
	private SectionMarkerDataLayer spMarkerDL = null;

	/**
	 * Current time in the units updateTitles multiplies by 1000 to get a Date. The value -1 means
	 * no time is chosen: editVariable then falls back to the handler's first time, and
	 * removeDataset resets it to -1.
	 */
	private double sampleTime = -1;

	private VariablePropertiesProvider propertiesPanel = null;

	/**
	 * True until the first addVariable, which fits the view to the data once; later adds keep the
	 * current view.
	 */
	private boolean isStartup = true;

	private PropertyCoordinator propertyCoordinator = null;

	private SamplePointHandler spHandler = null;

	private StatusPresenterInterface frame;

	/**
	 * Pairs info dialogs with the point layers that mark them, so notifyInfoDialogClosed can take
	 * the marker off the region.
	 */
	private HashMap infoSymbolMap;

	private IAttributeDetailPresenter attrInfoPane;

	private IAttributePresenter attrSummaryPane;

	/**
	 * Holds the current info marker layer; createInfoDataLayer clears it before adding a new one,
	 * so it holds at most one entry.
	 */
	private ArrayList infoSymbolList = new ArrayList();

	/**
	 * Locations from the last info-mode click; setAttributeInfo replays them to rebuild the info
	 * pane after a variable is removed.
	 */
	private ArrayList<InfoLocation> infoLocationList = new ArrayList<SectionPlotPanel.InfoLocation>();

	private ZPlotAxis zAxis;

	/**
	 * Read only when the z axis is first built in setupDefaultPlotRegion, so setInverted after
	 * init does not change an existing axis.
	 */
	private boolean inverted = false;

	private StandardAxisView zAxisView;

	private StandardAxisView xAxisView;

	/**
	 * Total edge distance of the graph given to setGraph. Section layers get it through
	 * setIndexSet, and setXAxisExtent uses it as the x extent of every section layer.
	 */
	private double transectLength = 0;

	/**
	 * Longest x extent among the layers, set by setXAxisExtent; mouseMoved compares it with
	 * DISPLAY_AS_KM to pick km or m.
	 */
	private double xAxisExtent = 0;

	/**
	 * Transect graph from setGraph; a Geometry section can only be turned into segments while this
	 * is set.
	 */
	private Graph segments = null;

	private EdgeIterator edgeIterator = null;

	/**
	 * Construct a section plot panel.
	 * 
	 * @param propertyCoordinator
	 * @param frame
	 * @param attrInfoPane
	 * @param attrSummaryPane
	 * @param plsp
	 */
	public SectionPlotPanel(PropertyCoordinator propertyCoordinator, StatusPresenterInterface frame,
			IAttributeDetailPresenter attrInfoPane, IAttributePresenter attrSummaryPane, PlotLineStyleProvider plsp) {
		this(propertyCoordinator, frame, attrInfoPane, attrSummaryPane, plsp, false);
	}

	/**
	 * Construct a section plot panel.
	 * 
	 * @param propertyCoordinator
	 * @param frame
	 * @param attrInfoPane
	 * @param attrSummaryPane
	 * @param plsp
	 * @param lift
	 */
	public SectionPlotPanel(PropertyCoordinator propertyCoordinator, StatusPresenterInterface frame,
			IAttributeDetailPresenter attrInfoPane, IAttributePresenter attrSummaryPane, PlotLineStyleProvider plsp,
			boolean lift) {
		super(lift);
		this.propertyCoordinator = propertyCoordinator;
		this.frame = frame;
		this.attrInfoPane = attrInfoPane;
		this.attrSummaryPane = attrSummaryPane;
		this.plotLineStyleProvider = plsp;

		// The key starts with empty strings; updateTitles later fills in its time string.
		mapKey = new MapKey("", "", "");
		mapKey.setDockedLocation(TOP);
		mapKey.setDocked(true);

		spHandler = new SamplePointHandler();

		infoSymbolMap = new HashMap();
		addHotspotListener(new HotspotToolTipPresenter(500L));
	}

	/**
	 * Initialize plot panel.
	 * 
	 * @param propertiesPanel
	 * @param variableDatatypeMap
	 * @throws PlotException
	 */
	public void init(VariablePropertiesProvider propertiesPanel, HashMap variableDatatypeMap) throws PlotException {
		this.propertiesPanel = propertiesPanel;
		this.variableDatatypeMap = variableDatatypeMap;

		// The provider is registered for property changes only when it implements
		// PropertyChangeListener; any other provider is just stored.
		if (propertiesPanel instanceof PropertyChangeListener) {
			addPropertyChangeListener((PropertyChangeListener) propertiesPanel);
		}

		// Order matters: the region must exist before the marker layer is added to it and before
		// the PlotPanelMouseEvents constructor attaches listeners to the region's drawing
		// component.
		setupDefaultPlotRegion();

		addSamplePointMarker();

		mapMouseEvents = new PlotPanelMouseEvents();
	}

	/**
	 * Return the sample point handler.
	 * 
	 * @return
	 */
	public SamplePointHandler getSamplePointHandler() {
		return spHandler;
	}

	/**
	 * Remove the sample point from the plot.
	 */
	public void removeSamplePoint() {
		// Listeners are notified even when there were no points, always with the marker layer as
		// the source.
		spHandler.removeAllSamplePoints();
		spHandler.notifySamplePointListeners(SamplePointEvent.CHANGED, spMarkerDL);
	}

	/**
	 * Return current sample time.
	 * 
	 * @return
	 */
	public double getSampleTime() {
		return sampleTime;
	}

	/**
	 * Set current sample time.
	 * 
	 * @param sampleTime
	 */
	public void setSampleTime(double sampleTime) {
		this.sampleTime = sampleTime;
	}

	private void setupDefaultPlotRegion() throws PlotException {
		// The z axis and axis views are created only once, so a repeated call reuses them; the x
		// axis, region and marker layer are new on every call.
		if (zAxis == null) {
			zAxis = new ZPlotAxis(true);
			zAxis.setInverted(isInverted());
		}
		// The 0 to 1 range is a placeholder; setXAxisExtent later sets it to the longest layer
		// length.
		PlotAxis xaxis = new PlotAxis(0, 1, true);
		defaultPR = new PlotRegion(xaxis, zAxis);
		addPlotRegion(defaultPR);
		spMarkerDL = new SectionMarkerDataLayer(displayProjection);

		if (zAxisView == null) {
			// The height axis appears twice: a standard view added on the left and a line view
			// added on the right.
			zAxisView = new StandardAxisView(this, zAxis, VERTICAL, RIGHT);

			addPlotAxisView(zAxisView, LEFT);

			LineAxisView lav = new LineAxisView(this, zAxis, LEFT);
			lav.setOuterBorderGap(3.0f);
			addPlotAxisView(lav, RIGHT);
		}
		if (xAxisView == null) {
			SectionXAxisViewRenderer sxavr = new SectionXAxisViewRenderer(this);
			xAxisView = new SectionAxisView(this, xaxis, sxavr, BOTTOM);
			xAxisView.setOuterBorderGap(-30.0f);
			addPlotAxisView(xAxisView, TOP);

		}
	}

	private void addSamplePointMarker() throws PlotException {
		defaultPR.addDataLayer(spMarkerDL, MARKER_LEVEL);
	}

	public boolean addVariables(DataChangeEvent[] events) {
		boolean added = false;
		// Each event is handled on its own, and a data error is reported without stopping the
		// loop. The method returns true if at least one addVariable call reported a new layer.
		for (int i = 0; i < events.length; i++) {
			DataChangeEvent event = events[i];
			try {
				// The cast holds because getDataLayer only ever returns ManagableDataLayer
				// instances or null.
				ManagableDataLayer dl = (ManagableDataLayer) getDataLayer(event.getVariable(), event.getDataHandler(),
						event.getProps());
				if (dl != null && dl instanceof SectionDataLayer) {
					// An existing section layer with a null event object is deleted; with an
					// object it is refreshed in place rather than rebuilt.
					if (event.getObject() == null) {
						deleteDataLayer(event.getVariable(), event.getDataHandler(), dl.getUIProperties());
					} else {
						if (event.getSamplePoints() != null)
							dl.setSamplePoints(event.getSamplePoints());
						try {
							((SectionDataLayer) dl).setIndexSet((Vector) event.getObject(), getTransectLength());
							dl.setRecord(DataHandlerUtilities.getRecord(event.getDataHandler(), event.getTime()));
							dl.readData();
							// Plot errors from this update are reported, and the layer
							// may keep its old state.
							dl.setVisible(event.getDataHandler().isTimeInRange(event.time, event.getVariable()));
						} catch (PlotException e) {
							error(e);
						}
					}
				} else {
					if (event.getObject() != null) {
						if (addVariable(event) && !added) {
							added = true;
						}
					} else {
						// With no section object, only a point column handler can still produce a
						// layer, using the event's property model.
						if (event.dataHandler instanceof PointColumnDataHandler) {
							if (addVariable(event, event.getPropertyModel())) {
								if (!added) {
									added = true;
								}
							}
						}
					}
				}
			} catch (DataException e) {
				error(e, true);
			} catch (UnsupportedDataView e) {
				error(e, true);
			}
		}
		return added;
	}

	@Override
	public void timeChanged(DataChangeEvent event) {
		Object o = event.object;
		int selectedRecord = -1;
		// The event object must be the time slider; any other object raises a ClassCastException
		// before the try block.
		DataTimeSlider ts = (DataTimeSlider) o;
		try {
			// Nothing is re-read while the slider is still being dragged or the panel is hidden,
			// and sampleTime changes only in that case, though titles and repaint always run.
			if (!ts.isAdjusting() && isVisible()) {
				for (int i = 0; i < dataLayers.size(); i++) {
					DataLayerInterface dataLayer = dataLayers.get(i);

					if (dataLayer != null && dataLayer instanceof ManagableDataLayer) {
						ManagableDataLayer mdl = (ManagableDataLayer) dataLayer;
						// Only layers from the same data source, compared without case, follow the
						// slider. The time-range test uses the event's variable for each of them.
						if (mdl.getDataHandler().getDataSourceName().equalsIgnoreCase(event.dataHandler.getDataSourceName())) {
							if (event.dataHandler.isTimeInRange(event.time, event.getVariable())) {
								try {
									selectedRecord = DataHandlerUtilities.getRecord(event.dataHandler, event.time);
									mdl.setRecord(selectedRecord);
									mdl.setVisible(true);
								} catch (PlotException pe) {
									error(pe);
								}
							} else {
								mdl.setVisible(false);
							}
						}
					}
				}
				this.sampleTime = event.time;
			}
		} catch (DataException ex) {
			GUIUtilities.displayMessage(ex.getMessage());
		}
		updateTitles();
		repaint();
	}

	@Override
	public boolean addVariable(DataChangeEvent event) {
		return addVariable(event, null);
	}

	@Override
	public boolean addVariable(DataChangeEvent event, PropertyModel propertyModel) {
		boolean added = false;
		int record = 0;
		// sampleTime is set before the layer is made, so updateTitles shows the event time.
		this.sampleTime = event.time;
		event.getSource();

		// A property model passed in wins over the one carried by the event.
		added = createDataLayer(event.variable, event.record, event.time, event.height, event.dataHandler, event.props,
				event.plotColour, event.attributes, event.getObject(),
				propertyModel != null ? propertyModel : event.getPropertyModel());

		if (isStartup) {
			fitToData(true, true);
			isStartup = false;
		}

		updateTitles();

		// Both extents are recomputed after every add: height from all layers, distance from the
		// longest one.
		setAxisExtent();
		setXAxisExtent();

		return added;
	}

	@Override
	public void removeVariable(DataChangeEvent event) {
		deleteDataLayer(event.variable, event.dataHandler, event.props);
		// When the last layer goes, the dataset is removed as well, which resets sampleTime, and
		// the info marker is cleared.
		if (dataLayers.size() == 0) {
			removeDataset(event);
			mapMouseEvents.clearInfoDataLayer();
		}
		// Rebuilds the info pane from the stored click locations, leaving out layers that no
		// longer exist.
		setAttributeInfo();
		setAxisExtent();
		setXAxisExtent();
	}

	public void redrawVariable(DataChangeEvent event) {
		DataLayerInterface dl = getDataLayer(event.variable, event.dataHandler, event.props);
		if (dl != null && dl instanceof ManagableDataLayer) {
			// Re-reads data for the current record and index set; nothing about time or section
			// changes.
			try {
				((ManagableDataLayer) dl).readData();
			} catch (DataException e) {
				error(e, true);
			} catch (UnsupportedDataView e) {
				error(e, true);
			}
		}
	}

	@Override
	public void addDataLayer(DataLayerInterface dl, int level) throws PlotException {
		// Keeps the dataLayers list and the region in step; getDataLayer only finds layers added
		// here that are ManagableDataLayer.
		dataLayers.add(dl);
		defaultPR.addDataLayer(dl, level);
		revalidate();
	}

	@Override
	public void removeDataLayer(DataLayerInterface dl) throws PlotException {
		dataLayers.remove(dl);
		defaultPR.removeDataLayer(dl);
		revalidate();
	}

	@Override
	public void selectVariable(DataChangeEvent event) {
		// The properties view is shown only when valid() rejects the action command.
		if (valid(event.getActionCommand()) == false) {
			propertyCoordinator.showProperty(event);
		}
	}

	@Override
	public void heightChanged(DataChangeEvent event) {
		Object o = event.object;
		ZSlider ds = (ZSlider) o;
		try {
			// Same filtering as timeChanged, plus an exact, case-sensitive match on the variable
			// name; only the height of matching layers changes and no repaint is requested here.
			if (!ds.isAdjusting() && isVisible()) {
				for (int i = 0; i < dataLayers.size(); i++) {
					DataLayerInterface dataLayer = dataLayers.get(i);
					if (dataLayer != null && dataLayer instanceof ManagableDataLayer) {
						ManagableDataLayer mdl = (ManagableDataLayer) dataLayer;
						if (mdl.getDataHandler().getDataSourceName().equalsIgnoreCase(event.dataHandler.getDataSourceName())) {
							if (mdl.getVariable().equals(event.getVariable())) {
								try {
									mdl.setHeight(event.getHeight());
								} catch (PlotException pe) {
									error(pe);
								}
							}
						}
					}
				}
			}
		} catch (DataException e) {
			error(e, true);
		}
		updateTitles();
	}

	@Override
	public void addDataset(DataChangeEvent event) {
		// A dataset without a section object is ignored; otherwise the layer is made from record
		// 0.
		if (event.getObject() == null)
			return;
		createDataLayer(event.variable, 0, event.time, event.height, event.dataHandler, event.props, event.plotColour,
				event.attributes, event.getObject(), event.getPropertyModel());
	}

	@Override
	public void removeDataset(DataChangeEvent event) {
		// Resetting to -1 makes the next editVariable take the handler's first time.
		sampleTime = (-1);
		deleteDataLayer(event.variable, event.dataHandler, event.props);
		setAxisExtent();
		setXAxisExtent();
	}

	@Override
	public void editVariable(DataChangeEvent event) {
		DataLayerInterface dl = getDataLayer(event.variable, event.dataHandler, event.props);
		// The event object must be the new UIProperties; nothing happens if it or the layer is
		// missing.
		UIProperties newProps = (UIProperties) event.object;
		if (dl == null || newProps == null) {
			return;
		}
		// AC_SHOW and AC_HIDE return early only when they change visibility; otherwise the general
		// path below runs.
		if ("AC_SHOW".equals(event.getActionCommand()) && !dl.isVisible()) {
			dl.setVisible(true);
			return;
		}
		if ("AC_HIDE".equals(event.getActionCommand()) && dl.isVisible()) {
			dl.setVisible(false);
			return;
		}
		if (dl.isVisible() != newProps.isShowMapPlot()) {
			dl.setVisible(newProps.isShowMapPlot());
		}
		try {
			// With no time chosen yet, the handler's first time is used if it has any; the
			// resolved time is stored back in sampleTime.
			if (sampleTime == -1) {
				if (event.dataHandler.getTimes() != null) {
					event.time = event.dataHandler.getTimes()[0];
				}
			} else {
				event.time = sampleTime;
			}
			sampleTime = event.time;

		} catch (DataException de) {
			System.out.println("variable changed: " + de.getMessage());
		}
		// A colour layer whose new properties no longer ask for colour, or a contour layer no
		// longer asked to be contoured, is rebuilt. Lookup for deletion uses event.props, while
		// the new layer gets newProps and the old layer's segments.
		if ((dl instanceof ColourSectionDataLayer && !newProps.isColourPlot())
				|| (dl instanceof ContourSectionDataLayer && !newProps.isContourPlot())) {
			deleteDataLayer(event.variable, event.dataHandler, event.props);
			createDataLayer(event.variable, event.time, event.height, event.dataHandler, newProps, event.getPlotColour(),
					event.attributes, ((SectionDataLayer) dl).getSegments(), event.getPropertyModel());
		}
	}

	private boolean createDataLayer(String varName, int record, double time, double height, DataHandler dataHandler,
			UIProperties props, Color plotColour, IndexedProperties attributes, Object section, PropertyModel propertyModel) {
		// A Vector is taken as ready-made segments; a point column handler gets a point layer with
		// no axis extent; any other Geometry is cut into segments along the transect graph. A
		// GeoPointSet, or a missing graph, leaves the segments null, so no layer is added.
		// Anything else, including a null section with another handler, throws
		// IllegalArgumentException.
		if (section instanceof Vector) {
			return createDataLayer(varName, time, height, dataHandler, props, plotColour, attributes, (Vector) section,
					propertyModel);
		} else if (dataHandler instanceof PointColumnDataHandler) {
			return createDataLayer(varName, record, time, height, dataHandler, props, null, plotColour, attributes, propertyModel);
		} else if (section instanceof Geometry) {
			Vector segs = null;
			if (section instanceof GeoPointSet) {
				System.out.println("GeoPointSet fix me");
			} else {
				if (segments != null)
					segs = DataHandlerUtilities.buildVerticalSectionDims((Geometry) section, segments);
			}
			return createDataLayer(varName, time, height, dataHandler, props, plotColour, attributes, segs, propertyModel);
		}
		throw new IllegalArgumentException("Cannot deal with this section data! -" + section);
	}

	/**
	 * Plot key requests made through this panel are ignored.
	 */
	@Override
	public void addPlotKey(PlotKey key) {
		// do nothing
	}

	private boolean createDataLayer(String varName, double time, double height, DataHandler dataHandler, UIProperties props,
			Color plotColour, IndexedProperties attributes, Vector<GeoSegment> section, PropertyModel propertyModel) {
		SectionDataLayer dataLayer = null;
		boolean added = false;

		try {
			// No layer is made if one already exists for the same data source, plot type and
			// variable, if there are no segments, or if no point has both coordinates positive.
			if (!isExists(varName, dataHandler, props) && section != null && hasPositiveGeoPoints(section)) {
				dataLayer = SectionDataLayerFactory.getInstance().getDataLayer(dataHandler, varName, time, height, props,
						plotColour, propertyModel, plotLineStyleProvider);

				if (dataLayer != null) {
					// The index set is given the current transect length, so layers made before
					// and after a setGraph call can differ in scale.
					dataLayer.setIndexSet(section, getTransectLength());

					dataLayers.add(dataLayer);
					primaryDL = dataLayer;
					if (primaryDL != null) {
						// The layer goes into the region at primary level before its data is
						// prepared and read.
						defaultPR.addDataLayer(primaryDL, PRIMARY_LEVEL);
					}
					primaryDL.prepareData();
					dataLayer.readData();
					added = true;

					// The handler may supply a symbol layer; it is added to the list and placed at
					// the next layer index in the region after the data layer.
					Object extraLayer = dataHandler.getSymbolData(dataLayer);
					if (extraLayer != null && extraLayer instanceof DataLayerInterface) {
						int i = defaultPR.getLayerIndex(dataLayer);
						dataLayers.add((DataLayer) extraLayer);
						defaultPR.addDataLayer((DataLayer) extraLayer, i + 1);
					}
					// A layer whose time range does not contain the requested time is added
					// hidden.
					dataLayer.setVisible(dataHandler.isTimeInRange(time, dataLayer.getVariable()));

					dataLayer.addBusyListener(getBusyListener());
					// A default height units label is set only when the axis has none yet, so a
					// label set earlier stays.
					if (!valid(zAxisView.getUnits())) {
						zAxisView.setUnits("Height: metres");
					}
				}
			}
		} catch (PlotException pe) {
			error("createDataLayer", pe);
		} catch (DataException de) {
			error("createDataLayer", de);
		}
		return added;
	}

	private boolean createDataLayer(String varName, int record, double time, double height, DataHandler dataHandler,
			UIProperties props, AxisExtent axisExtent, Color plotColour, IndexedProperties attributes, PropertyModel propertyModel) {
		SectionPointDataLayer dataLayer = null;
		boolean added = false;

		// This overload only serves point column data; any other handler is reported and refused.
		if (!(dataHandler instanceof PointColumnDataHandler)) {
			error("createDataLayer: Expected dataHandler to be a PointColumnDataHandler");
			return false;
		}

		try {
			// Steps mirror the segment overload: add at primary level, prepare, read, optional
			// symbol layer, visibility, busy listener, units.
			if (!isExists(varName, dataHandler, props)) {
				dataLayer = SectionPointDataLayerFactory.getInstance().getDataLayer(dataHandler, record, varName, time, height,
						props, axisExtent, plotColour, propertyModel, plotLineStyleProvider);
				if (dataLayer != null) {
					dataLayers.add(dataLayer);
					primaryDL = dataLayer;
					if (primaryDL != null) {
						defaultPR.addDataLayer(primaryDL, PRIMARY_LEVEL);
					}
					primaryDL.prepareData();
					dataLayer.readData();
					added = true;

					Object extraLayer = dataHandler.getSymbolData(dataLayer);
					if (extraLayer != null && extraLayer instanceof DataLayerInterface) {
						int i = defaultPR.getLayerIndex(dataLayer);
						dataLayers.add((DataLayer) extraLayer);
						defaultPR.addDataLayer((DataLayer) extraLayer, i + 1);
					}
					dataLayer.setVisible(dataHandler.isTimeInRange(time, dataLayer.getVariable()));

					dataLayer.addBusyListener(getBusyListener());
					if (!valid(zAxisView.getUnits())) {
						zAxisView.setUnits("Height: metres");
					}
				}
			}
		} catch (PlotException pe) {
			error("createDataLayer", pe);
		} catch (DataException de) {
			error("createDataLayer", de);
		} catch (UnsupportedDataView e) {
			error("UnsupportedDataView", e);
			e.printStackTrace();
		}

		return added;
	}

	/**
	 * Each element is read as a GeoPoint. Returns true on the first point with x > 0 and y > 0;
	 * for (0,5) then (3,2) it is true at the second point. An empty section gives false.
	 */
	private boolean hasPositiveGeoPoints(Vector<GeoSegment> section) {
		for (int i = 0; i < section.size(); i++) {
			GeoPoint gp = (GeoPoint) section.elementAt(i);
			if (gp.x > 0 && gp.y > 0) {
				return true;
			}
		}
		return false;
	}

	protected boolean isExists(String varName, DataHandler dataHandler, UIProperties props) {
		return getDataLayer(varName, dataHandler, props) != null;
	}

	/**
	 * Only managed layers are deleted. The list entry and its property model go first, then the
	 * region entry, the plot key and the busy listener.
	 */
	private void deleteDataLayer(String variable, DataHandler dataHandler, UIProperties props) {
		boolean found;
		found = false;
		DataLayerInterface dataLayer = null;

		dataLayer = getDataLayer(variable, dataHandler, props);
		if (dataLayer != null && dataLayer instanceof ManagableDataLayer) {
			dataLayers.remove(dataLayer);
			propertyCoordinator.deletePropertyModel((ManagableDataLayer) dataLayer);
			found = true;
		}

		if (found) {
			// An image map layer sits in the region through its inner image layer, so that is what
			// is removed.
			if (dataLayer instanceof HandlerImageMapDataLayer) {
				defaultPR.removeDataLayer(((HandlerImageMapDataLayer) dataLayer).getImageDataLayer());
			} else {
				defaultPR.removeDataLayer(dataLayer);
			}
			defaultPR.getPlotPanel().removePlotKey(dataLayer.getPlotKey());
			dataLayer.removeBusyListener(getBusyListener());
			dataLayer = null;
		}
	}

	/**
	 * Linear search returning the first managed layer that matches. With variable and props both
	 * given, the data source name (ignoring case), plot type and variable name (ignoring case)
	 * must all match; if either is null, the first layer from the same data source is returned.
	 * Any exception, such as a null handler, is reported and gives null.
	 */
	public DataLayerInterface getDataLayer(String variable, DataHandler dataHandler, UIProperties props) {
		boolean found;
		found = false;
		DataLayerInterface dataLayer = null;
		int i;

		try {
			for (i = 0; i < dataLayers.size(); i++) {
				dataLayer = dataLayers.get(i);
				if (dataLayer != null && dataLayer instanceof ManagableDataLayer) {
					if (variable != null && props != null) {
						if (((ManagableDataLayer) dataLayer).getDataHandler().getDataSourceName()
								.equalsIgnoreCase(dataHandler.getDataSourceName())) {
							// Plot type tells apart two layers of the same variable from one
							// source, for example a colour and a contour view of one field.
							if (((ManagableDataLayer) dataLayer).getUIProperties().getPlotType() == props.getPlotType()) {
								if (((ManagableDataLayer) dataLayer).getVariable().equalsIgnoreCase(variable)) {
									found = true;
									break;
								}
							}
						}
					} else {
						if (((ManagableDataLayer) dataLayer).getDataHandler().getDataSourceName()
								.equalsIgnoreCase(dataHandler.getDataSourceName())) {
							found = true;
							break;
						}
					}
				}
			}
			if (found) {
				return dataLayer;
			} else {
				return null;
			}
		} catch (Exception e) {
			error("getDataLayer ", e);
			return null;
		}
	}

	@Override
	public synchronized void paint(Graphics g) {
		super.paint(g);
	}

	public void updateTitles() {
		try {
			String u = "days since 1990-01-01 00:00:00 +08";
			// The zone offset comes from ISODateFormat parsing the fixed units string above; the
			// sample time minus that offset, times 1000, is the Date in milliseconds. For example
			// a sampleTime of 3600 with an offset of 0 gives 3,600,000 ms. The result is formatted
			// in UTC.
			ISODateFormat isoDF = new ISODateFormat();
			double zoneOffset = isoDF.getTimeZoneOffset(u);
			SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			String dateStr = df.format(new Date((long) ((sampleTime - zoneOffset) * 1000.0)));
			mapKey.setTimeString(dateStr);
		} catch (Exception e) {

		}
	}

	protected synchronized boolean withinRegion(GeoPoint oxy) throws DataException {
		boolean isWithinRegion = false;
		GeoDataImage image;
		try {
			// A grid layer that contains the point returns at once. Otherwise the value from the
			// last image or polygon layer examined is returned.
			for (int i = 0; i < dataLayers.size(); i++) {
				DataLayerInterface dl = dataLayers.get(i);
				if (dl instanceof HandlerImageMapDataLayer) {
					image = (GeoDataImage) ((HandlerImageMapDataLayer) dl).getImage();
					if (image != null) {
						GeoPoint iijj = image.XYtoIJ(oxy.getX(), oxy.getY());
						isWithinRegion = iijj != null;
					}
				} else if (dl instanceof NDimMapDataLayer) {
					Geometry geometry = ((NDimMapDataLayer) dl).getGeometry();
					if (geometry instanceof GeoGrid) {
						try {
							isWithinRegion = ((GeoGrid) geometry).XYtoIJ(oxy) != null;
						} catch (GridOutOfBoundsException gbe) {
							// An out-of-bounds grid lookup only prints a message and keeps the
							// earlier result.
							System.out.println("Sample point not within region");
						}
						if (isWithinRegion)
							return isWithinRegion;
					} else if (geometry instanceof GeoPolygonPatch) {
						// Polygon patches are tested in lat/long, so the point is
						// inverse-projected when a display projection is set.
						LatLong ll = new LatLong(oxy);
						if (displayProjection != null)
							displayProjection.inverse(new EastNorth(oxy), ll);
						try {
							isWithinRegion = ((GeoPolygonPatch) geometry).XYtoI(ll) > -1;
						} catch (GridOutOfBoundsException gob) {
							isWithinRegion = false;
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any other exception from the loop is turned into a DataException.
			throw new DataException("SectionPlotPanel: Unsupported geometry.");
		}
		return isWithinRegion;
	}

	/**
	 * Changes the depth order of the layers
	 */
	public void changeDepthOrder(DataChangeEvent event) {
		DataLayerInterface dl = getDataLayer(event.variable, event.dataHandler, event.props);
		Object object = event.object;
		// Only managed layers can be reordered. A DepthOrderHandler object supplies the action;
		// otherwise the action command does, when present.
		if (!(dl instanceof ManagableDataLayer)) {
			return;
		}
		if (object instanceof DepthOrderHandler) {
			changeDepthOrder(((DepthOrderHandler) object).getDepthOrderAction(), dl);
		} else {
			if (event.getActionCommand() != null) {
				changeDepthOrder(event.getActionCommand(), dl);
			}
		}
	}

	private void changeDepthOrder(String action, DataLayerInterface dataLayer) {
		// With a single layer there is nothing to reorder. With more, every layer leaves the
		// region, the list is reordered, and managed layers go back in list order, so list order
		// becomes drawing order.
		if (dataLayers.size() > 1) {
			// Remove all the data layers.
			for (int i = 0; i < dataLayers.size(); i++) {
				DataLayerInterface dl = dataLayers.get(i);
				if (dl instanceof HandlerImageMapDataLayer) {
					defaultPR.removeDataLayer(((HandlerImageMapDataLayer) dl).getImageDataLayer());
				} else {
					defaultPR.removeDataLayer(dl);
				}
			}

			if (action.startsWith("move_to:")) {
				// Only actions of the form "move_to:N" change the order; other actions just re-add
				// the layers unchanged.
				moveTo(dataLayer, action.substring("move_to:".length()));
			}

			for (int i = 0; i < dataLayers.size(); i++) {
				DataLayerInterface dl = dataLayers.get(i);
				if (dl != null && dl instanceof ManagableDataLayer) {
					try {
						if (dl instanceof HandlerImageMapDataLayer) {
							defaultPR.addDataLayer(((HandlerImageMapDataLayer) dl).getImageDataLayer());
						} else {
							defaultPR.addDataLayer(dl);
						}
						ManagableDataLayer mdl = (ManagableDataLayer) dl;

						// re add plotkey if present.
						if (mdl.getUIProperties() != null) {
							// Plot keys are synced to each layer's show-key setting while the
							// layers are put back.
							if (mdl.getUIProperties().isShowMapPlotKey()) {
								defaultPR.getPlotPanel().addPlotKey(dl.getPlotKey());
							} else {
								defaultPR.getPlotPanel().removePlotKey(dl.getPlotKey());
							}
						}
					} catch (PlotException ex) {
						GUIUtilities.displayMessage(ex.getMessage());
					}
				}
			}
		}
		// trim
		for (int i = 0; i < dataLayers.size(); i++) {
			DataLayerInterface dl = dataLayers.get(i);
			if (dl == null) {
				// Null entries are removed; i is stepped back so the element that shifts into slot
				// i is still checked.
				dataLayers.remove(i);
				i--;
			}
		}
	}

	private void moveTo(DataLayerInterface dataLayer, String layerIndex) {
		int newIndex = -1;
		try {
			// A non-numeric index leaves the order unchanged.
			newIndex = Integer.valueOf(layerIndex).intValue();
		} catch (NumberFormatException ne) {
			return;
		}
		// Only indexes from 0 to size - 1 are accepted. With [a,b,c], moveTo(c,"0") gives [c,a,b],
		// while "3" is ignored.
		if (newIndex < dataLayers.size() && newIndex >= 0) {
			dataLayers.remove(dataLayer);
			dataLayers.add(newIndex, dataLayer);
		}
	}

	public synchronized PlotPanelMouseEvents getMouseEvents() {
		return mapMouseEvents;
	}

	public void notifyInfoDialogClosed(DetailedAttributeInfoPane dialog) {
		if (infoSymbolMap.containsKey(dialog)) {
			PointDataLayer dl = (PointDataLayer) infoSymbolMap.get(dialog);
			this.defaultPR.removeDataLayer(dl);
			infoSymbolMap.remove(dialog);
		}
	}

	@Override
	public PlotRegion getDefaultPlotRegion() {
		return defaultPR;
	}

	private IndexedProperties getShapeAttributes(ShapeManager reader, int shapeId) {
		IndexedProperties collection = null;
		// Copies every attribute as a name and string value pair. Returns null when the shape has
		// no attribute array.
		ShapeAttribute[] attributes = reader.getAttributeSet(shapeId).getAttributes();
		if (attributes != null) {
			collection = new IndexedProperties();
			for (int i = 0; i < attributes.length; i++) {
				String name = attributes[i].getName();
				String value = attributes[i].getValue().toString();
				collection.add(name, value);
			}
			return collection;
		}
		return collection;
	}

	private IndexedProperties getKeyShapeAttributes(ShapeManager reader, int shapeId) {
		IndexedProperties collection = null, keyValues = null;
		ShapeAttribute[] attributes = reader.getAttributeSet(shapeId).getAttributes();
		String name;
		String value;
		if (attributes != null) {
			collection = new IndexedProperties();
			for (int i = 0; i < attributes.length; i++) {
				name = attributes[i].getName();
				value = attributes[i].getValue().toString();
				collection.add(name, value);
			}
			// Populate the key attributes
			keyValues = new IndexedProperties();
			if (collection.size() > 0) {
				value = collection.getValue(AttributeDisplayHandler.TAXON);
				if (value != null) {
					keyValues.add(AttributeDisplayHandler.TAXON, value);
				}
				value = collection.getValue(AttributeDisplayHandler.SITE_NAME);
				if (value != null) {
					keyValues.add(AttributeDisplayHandler.SITE_NAME, AttributeDisplayHandler.SITE_NAME + ": " + value);
				}
				value = collection.getValue(AttributeDisplayHandler.REGION);
				if (value != null) {
					keyValues.add(AttributeDisplayHandler.REGION, AttributeDisplayHandler.REGION + ": " + value);
				}
				value = collection.getValue(AttributeDisplayHandler.YEAR);
				if (value != null) {
					keyValues.add(AttributeDisplayHandler.YEAR, AttributeDisplayHandler.YEAR + ": " + value);
				}
			}
			// When none of those four attributes is present, every attribute is copied, so the key
			// set is never empty while the shape has attributes.
			if (keyValues.size() == 0) {
				for (int i = 0; i < collection.size(); i++) {
					keyValues.add(collection.getName(i), collection.getValue(i));
				}
				return keyValues;
			}
			return keyValues;
		}
		return keyValues;
	}

	private void setAttributeInfo() {
		IndexedProperties coll = null;
		InfoLocation loc;
		ShapeFileMapDataLayer shDL;
		attrInfoPane.clear();
		// Walks stored locations from last to first and skips those whose layer has since been
		// deleted.
		for (int i = infoLocationList.size() - 1; i >= 0; i--) {
			loc = infoLocationList.get(i);
			if (loc.shapeId != -1) {
				shDL = (ShapeFileMapDataLayer) loc.dl;
				String dsName = shDL.getDataHandler().getDataSourceName();
				if (getDataLayer(shDL.varName, shDL.dataHandler, shDL.properties) != null) {
					coll = getShapeAttributes(shDL.getShapeReader(), loc.shapeId);
					AttributeKey key = null;
					// Shape attributes are keyed by site name when present; otherwise by variable,
					// with "file location" added when the variable is not null.
					if (coll.size() > 0) {
						String value = coll.getValue(AttributeDisplayHandler.SITE_NAME);
						if (value != null) {
							key = new AttributeKey(value, dsName);
							attrInfoPane.setValue(key, coll);
						} else {
							key = new AttributeKey(shDL.getVariable(), dsName);
							if (shDL.getVariable() != null) {
								coll.add("file location", dsName);
								attrInfoPane.setValue(key, coll);
							} else {
								attrInfoPane.setValue(key, coll);
							}
						}
					}
				}
			} else {
				// Point locations re-query the layer's values at the stored coordinates, so the
				// pane shows current data rather than the values from the click.
				if (loc.xy != null && getDataLayer(loc.dl.varName, loc.dl.dataHandler, loc.dl.properties) != null) {
					coll = mapMouseEvents.getAttributes(loc.dl, loc.xy);
					if (coll.size() > 0) {
						AttributeKey key = new AttributeKey(loc.dl.getVariable(), loc.dl.dataHandler.getDataSourceName());
						attrInfoPane.setValue(key, coll);
					}
				}
			}
		}
	}

	private void setInfoLocation(Object object, MapDataLayer dl) {
		InfoLocation infoLocation = new InfoLocation();
		// An Integer is taken as a shape id; any other object is cast to GeoPoint.
		if (object instanceof Integer) {
			infoLocation.shapeId = ((Integer) object).intValue();
			infoLocation.dl = dl;
		} else {
			infoLocation.xy = (GeoPoint) object;
			infoLocation.dl = dl;
		}
		infoLocationList.add(infoLocation);
	}

	/**
	 * One info click location: shapeId -1 marks a coordinate location that uses xy.
	 */
	class InfoLocation {
		int shapeId = -1;

		GeoPoint xy = null;

		MapDataLayer dl = null;
	}

	protected class PlotPanelMouseEvents implements MouseListener, MouseMotionListener {

		/**
		 * Needs defaultPR, so it can only be built after setupDefaultPlotRegion.
		 */
		public PlotPanelMouseEvents() {
			defaultPR.getDrawingComponent().addMouseMotionListener(this);
			defaultPR.getDrawingComponent().addMouseListener(this);
		}

		private IndexedProperties buildGeoPointText(MapDataLayer gdl, GeoPoint ij) {
			IndexedProperties collection = new IndexedProperties();
			// Each value name is paired with its value and the variable units. A NaN value gives
			// an empty string, so the name still appears. A null value array gives an empty
			// collection.
			double[] v = gdl.getValues(ij);
			String t = "";
			if (v != null) {
				String[] n = gdl.getValueNames();
				for (int i = 0; i < n.length; i++) {
					t = "";
					if (!Double.isNaN(v[i])) {
						t += Formatting.convert(v[i]);
						t += " " + gdl.dataVariable.getUnits();
					}
					collection.add(n[i], t);
				}
				return collection;
			}
			return collection;
		}

		private void handleSelectMode(GeoPoint xy, boolean remove) {
			try {
				// Inside the region the point is added unless already present, after an optional
				// clear. Outside it nothing is added, but the optional clear and the notification
				// still happen.
				if (withinRegion(xy)) {
					if (remove) {
						spHandler.removeAllSamplePoints();
					}
					if (!spHandler.getSamplePoints().contains(xy)) {
						spHandler.addSamplePoint(xy);
					}
					spHandler.notifySamplePointListeners(SamplePointEvent.CHANGED, spMarkerDL);
				} else {
					if (remove) {
						spHandler.removeAllSamplePoints();
					}
					spHandler.notifySamplePointListeners(SamplePointEvent.CHANGED, spMarkerDL);
				}
			} catch (DataException de) {
				GUIUtilities.displayMessage(de.getMessage());
			}
		}

		private int getShapeId(ShapeFileMapDataLayer shapeFileDL, MouseEvent e) {
			// An 8-unit offset in logical screen space is carried into native coordinates to get a
			// squared search distance. If it maps to dx = 2 and dy = 2, dist2 = 8.
			float tol = 8.0f;
			int hoverShapeId = -1;
			// Calc tolerence in map coordinates based on screen coordinates.
			GeoPoint ps1 = Screen.toLogical(e.getPoint());

			GeoPoint ps2 = new GeoPoint(ps1.getX() + tol, ps1.getY() + tol);

			GeoPoint pn1 = shapeFileDL.screenToNative(ps1);
			GeoPoint pn2 = shapeFileDL.screenToNative(ps2);

			double dx = pn2.getX() - pn1.getX();
			double dy = pn2.getY() - pn1.getY();

			double dist2 = dx * dx + dy * dy;

			// Check for an object under the cursor.
			Collection<ShapeEntry> shapeEntries = shapeFileDL.overShape(pn1, dist2, ShapeManager.POINTS);

			// Only the first entry the collection returns is used; -1 means no point shape under
			// the cursor.
			if (shapeEntries.size() > 0) {
				Iterator it = shapeEntries.iterator();
				ShapeEntry shapeEntry = (ShapeEntry) it.next();
				hoverShapeId = shapeEntry.getId();
			}
			return hoverShapeId;
		}

		protected IndexedProperties getAttributes(MapDataLayer dl, GeoPoint xy) {
			GeoPoint ij = null;
			Geometry csg = null;
			LatLong ll = null;
			IndexedProperties collection = new IndexedProperties();
			// Without a display projection, the lat/long is built straight from the plot
			// coordinates.
			ll = new LatLong(xy);
			if (displayProjection != null)
				displayProjection.inverse(new EastNorth(xy), ll);
			// A non-geographic coordinate handler adds the raw coordinates as grid indices; image
			// and grid layers may then add integer indices under the same name.
			if (dl.coordDataHandler != null && dl.coordDataHandler.isGeographic() == false)
				collection.add("Grid indices", Formatting.convert(xy.getX()) + "   " + Formatting.convert(xy.getY()));
			if (dl instanceof HandlerImageMapDataLayer) {
				GeoDataImage image = (GeoDataImage) ((HandlerImageMapDataLayer) dl).getImage();
				if (image != null) {
					ij = xy;
				}
				if (ij != null) {
					GeoPoint iijj = image.XYtoIJ(xy.getX(), xy.getY());
					// Indices are shown only when both are greater than 0; values are read at the
					// plot coordinates, not at the indices.
					if (iijj != null && iijj.getX() > 0 && iijj.getY() > 0) {
						collection.add("Grid indices", (new Integer((int) iijj.getX())).toString() + "   "
								+ (new Integer((int) iijj.getY())).toString());
						if (iijj != null && Double.isNaN(ij.getX()) == false) {
							IndexedProperties values = buildGeoPointText(dl, ij);
							for (int i = 0; i < values.size(); i++) {
								collection.add(values.getName(i), values.getValue(i));
							}
						}
					}
				}
			} else if (dl instanceof NDimMapDataLayer) {
				csg = dl.getGeometry();
				if (csg != null) {
					if (csg instanceof GeoGrid) {
						GeoGrid geogrid = (GeoGrid) csg;
						// The unvalidated conversion can return indices outside the grid; only
						// positive ones are listed, but values are read unless x is NaN.
						ij = geogrid.unvalidatedXYtoIJ(xy);
					}
					if (ij != null) {
						if (ij.getX() > 0 && ij.getY() > 0)
							collection.add("Grid indices", (new Integer((int) ij.getX())).toString() + "   "
									+ (new Integer((int) ij.getY())).toString());
						if (ij != null && Double.isNaN(ij.getX()) == false) {
							IndexedProperties values = buildGeoPointText(dl, ij);
							for (int i = 0; i < values.size(); i++) {
								collection.add(values.getName(i), values.getValue(i));
							}
						}
					}
				}
			} else if (dl instanceof UnderwayMapDataLayer) {
				// Underway layers are read at the lat/long of the cursor.
				IndexedProperties values = buildGeoPointText(dl, ll);
				for (int i = 0; i < values.size(); i++) {
					collection.add(values.getName(i), values.getValue(i));
				}
			}
			// Cursor position, global attributes and data file name are added only when the layer
			// gave something, so an empty result stays empty.
			if (collection.size() > 0) {
				collection.add("Cursor Position", ll.getLatString() + "   " + ll.getLongString());
				try {
					AttributeInfoList attr = dl.getDataHandler().getGlobalAttributes();
					for (int i = 0; i < attr.size(); i++) {
						AttributeInfo ai = attr.attributeAt(i);
						collection.add(ai.getName(), ai.getStringValue());
					}
					collection.add("Data file", dl.getDataHandler().getDataSourceName());
				} catch (DataException e) {
					System.out.println(e.getMessage());
				}
			}
			return collection;

		}

		private IndexedProperties getKeyAttributes(ManagableDataLayer dl, GeoPoint xy) {
			int intIndex;
			IndexedProperties collection = new IndexedProperties();
			// For section layers x holds the column index for the cursor distance and y the
			// height. A negative index gives an empty collection, and the summary pane then skips
			// the layer.
			if (dl instanceof SectionDataLayer) {
				SectionDataLayer sdl = (SectionDataLayer) dl;

				if (xy.getX() >= 0) {
					// grid index cursor position
					String varName = sdl.getVariable();
					double varValue = sdl.getValue(xy);

					collection.add("index", "index: " + Formatting.convert(xy.getX()));
					// A NaN value stops after the index entry, so the pane shows the position
					// without a value.
					if (Double.isNaN(sdl.getValue(xy))) {
						return collection;
					}
					String varUnits = sdl.dv.getUnits(); 
					collection.add(varName, Formatting.convert(varValue) + "  " + varUnits);
				}
			} else if (dl instanceof SectionPointDataLayer) {
				SectionPointDataLayer spdl = (SectionPointDataLayer) dl;
				if (xy.getX() >= 0) {

					// For point layers x is the record number, truncated to an int for display.
					intIndex = (int) xy.getX();
					collection.add("Record", "n: " + String.valueOf(intIndex));

					String varName = spdl.getVariable();
					double varValue = spdl.getValue(xy.getX());
					if (Double.isNaN(varValue)) {
						return collection;
					}
					String varUnits = spdl.dv.getUnits(); 
					collection.add(varName, Formatting.convert(varValue) + "  " + varUnits);
				}
			}

			return collection;
		}

		private PointDataLayer createInfoDataLayer(GeoPoint xy) {
			PointDataLayer pointDL = null;
			// The old marker is removed first, so only one info marker exists at a time.
			clearInfoDataLayer();
			GeoPointSet gpset = new GeoPointSet(xy);
			Symbol symbol1 = Symbols.getStandardSymbol(Symbols.FILLED_INFO);
			Symbol symbol2 = Symbols.getStandardSymbol(Symbols.OPEN_INFO);
			// Two symbols share the point: a filled blue one and an open yellow one on top, at
			// size 30.
			pointDL = new PointDataLayer(new GeoPointSet[] { gpset, gpset }, new Color[] { Color.blue, Color.yellow }, null,
					new Symbol[] { symbol1, symbol2 });
			pointDL.setSymbolSize(30.0f);
			try {
				infoSymbolList.add(pointDL);
				defaultPR.addDataLayer(pointDL, MARKER_LEVEL);
			} catch (PlotException e) {
				System.out.println(e.getMessage());
			}
			return pointDL;
		}

		private void handleInfoMode(MouseEvent e) {
			IndexedProperties coll = null;
			GeoPoint xy = defaultPR.fromScreen(Screen.toLogical(e.getPoint()));
			// Locations and pane are reset on every click, so they only describe the latest one.
			infoLocationList.clear();
			attrInfoPane.clear();
			// Layers are walked from the end of the list to the start. Every one is cast to
			// MapDataLayer.
			for (int i = dataLayers.size() - 1; i >= 0; i--) {
				MapDataLayer dl = (MapDataLayer) dataLayers.get(i);

				if (dl instanceof ShapeFileMapDataLayer) {

					ShapeFileMapDataLayer shDL = (ShapeFileMapDataLayer) dl;
					String dsName = shDL.getDataHandler().getDataSourceName();
					int shapeId = getShapeId(shDL, e);
					if (shapeId != -1) {

						setInfoLocation(new Integer(shapeId), shDL);
						coll = getShapeAttributes(shDL.getShapeReader(), shapeId);
						if (dl.attributes != null) {
							for (int x = 0; x < dl.attributes.size(); x++) {
								coll.add(dl.attributes.getName(x), dl.attributes.getValue(x));
							}
						}
						AttributeKey key = null;
						if (coll.size() > 0) {
							String value = coll.getValue(AttributeDisplayHandler.SITE_NAME);
							if (value != null) {
								key = new AttributeKey(value, dsName);
								attrInfoPane.setValue(key, coll);
							} else {
								key = new AttributeKey(shDL.getVariable(), dsName);
								if (shDL.getVariable() != null) {
									coll.add("Data file", dsName);
									attrInfoPane.setValue(key, coll);
								} else {
									attrInfoPane.setValue(key, coll);
								}
							}
						}
					}
				} else {
					setInfoLocation(xy, dl);
					coll = getAttributes(dl, xy);
					if (dl.attributes != null) {
						for (int x = 0; x < dl.attributes.size(); x++) {
							coll.add(dl.attributes.getName(x), dl.attributes.getValue(x));
						}
					}
					if (coll.size() > 0) {
						AttributeKey key = new AttributeKey(dl.getVariable(), dl.dataHandler.getDataSourceName());
						attrInfoPane.setValue(key, coll);
					}

				}
			} // for i
			// The marker decision uses coll as the last layer processed (list index 0) left it, or
			// null when no layer produced one.
			if (coll != null) {
				if (coll.size() > 0)
					createInfoDataLayer(xy);
				else
					clearInfoDataLayer();
			} else {
				clearInfoDataLayer();
			}
		}

		private void clearInfoDataLayer() {
			PointDataLayer pointDL = null;
			// Only the first entry is taken off the region before the list is cleared.
			if (infoSymbolList.size() > 0) {
				pointDL = (PointDataLayer) infoSymbolList.get(0);
				defaultPR.removeDataLayer(pointDL);
				infoSymbolList.clear();
			}
		}

		public void mousePressed(MouseEvent e) {

		}

		/**
		 * Drags go to mousePressed, which has no body, so neither changes any state.
		 */
		public void mouseDragged(MouseEvent e) {
			mousePressed(e);
		}

		public synchronized void mouseMoved(MouseEvent e) {
			int index = -1;
			String transectStr = "Transect: ";
			IndexMap<String, Object> hotSpotData = new IndexMap<String, Object>();
			GeoPoint logical = Screen.toLogical(e.getPoint());
			// Plot x is distance along the transect in metres: with an extent above DISPLAY_AS_KM,
			// x = 12500 is shown as 12500 / 1000 = 12.5 km.
			GeoPoint xy = defaultPR.fromScreen(logical);

			if (xAxisExtent > DISPLAY_AS_KM) {
				transectStr += Formatting.convert(xy.getX() / 1000) + " km";
			} else {
				transectStr += Formatting.convert(xy.getX()) + " m";
			}

			String heightStr;
			boolean hotspot = false;
			attrSummaryPane.clear();
			for (int i = dataLayers.size() - 1; i >= 0; i--) {
				DataLayerInterface dl = dataLayers.get(i);
				if (dl != null) {
					if (dl instanceof SectionDataLayer) {
						SectionDataLayer sdl = (SectionDataLayer) dl;
						double height = xy.getY();

						// Negative heights read as depth: -35 becomes "Depth: 35m.", while 0 or
						// more is altitude.
						if (height < 0) {
							heightStr = "Depth: " + String.valueOf(Formatting.convert(Math.abs(height))) + "m.";
						} else {
							heightStr = "Altitude: " + String.valueOf(Formatting.convert(height)) + "m.";
						}

						// The cursor distance is mapped to the layer's column index, which
						// getKeyAttributes uses with the height.
						index = sdl.getIndexForDistance(xy.getX());

						if (sdl == primaryDL) {
							frame.setStatusLabel(transectStr + ", " + heightStr);
						}
						GeoPoint heightIndexGP = new GeoPoint(index, height);
						IndexedProperties coll = getKeyAttributes((ManagableDataLayer) dl, heightIndexGP);
						if (coll.size() > 0) {
							attrSummaryPane.setValue(sdl.getVariable(), sdl.getDataHandler(), sdl.getUIProperties(), coll);
						}
					}
					if (dl instanceof SectionPointDataLayer) {
						SectionPointDataLayer spdl = (SectionPointDataLayer) dl;
						double height = xy.getY();
						// Point layers use the nearest point in logical screen coordinates; -1
						// means none, and the status label is then left unchanged.
						index = spdl.getNearestPoint(logical);

						if (index > -1) {
							if (spdl == primaryDL) {
								if (height < 0) {
									frame.setStatusLabel(transectStr + ", Depth: " + Formatting.convert(Math.abs(height)) + "m.");
								} else {
									frame.setStatusLabel(transectStr + ", Altitude: " + Formatting.convert(height) + "m.");
								}
							}
						}
						GeoPoint heightIndexGP = new GeoPoint(index, height); // vertical axis:
																				// x=index,
																				// y=height
						IndexedProperties coll = getKeyAttributes((ManagableDataLayer) dl, heightIndexGP);
						if (coll.size() > 0) {
							attrSummaryPane.setValue(spdl.getVariable(), spdl.getDataHandler(), spdl.getUIProperties(), coll);
						}
					}
					// Hotspot data from every layer that has data at the cursor is collected under
					// the layer's name.
					if (dl instanceof HotspotDataLayer) {
						if (((HotspotDataLayer) dl).hasDataAt(xy)) {
							hotSpotData.add(((HotspotDataLayer) dl).getName(), ((HotspotDataLayer) dl).getDataAt(xy));
							hotspot = true;
						}
					}
				}

			} // for i loop

			// The hotspot position is made by adding the panel's on-screen origin to the event's
			// coordinates.
			Point s = SectionPlotPanel.this.getLocationOnScreen();
			updateHotSpot(hotspot, xy, new Point(s.x + e.getX(), s.y + e.getY()), hotSpotData);
		}

		public void mouseClicked(MouseEvent e) {
			// ignore for now
		}

		public void mouseReleased(MouseEvent e) {
			// ignore for now
		}

		public void mouseEntered(MouseEvent e) {
			// ignore for now. Mouse moved events will trigger
			// hotspots
		}

		public void mouseExited(MouseEvent e) {
			// Leaving the plot clears both the summary pane and the status label.
			attrSummaryPane.clear();
			frame.setStatusLabel("");
		}
	}

	public PropertyCoordinator getPropertyCoordinator() {
		return propertyCoordinator;
	}

	public void setPropertyCoordinator(PropertyCoordinator propertyCoordinator) {
		this.propertyCoordinator = propertyCoordinator;
	}

	public boolean isInverted() {
		return inverted;
	}

	public void setInverted(boolean inverted) {
		// Only takes effect on the z axis if called before init builds it.
		this.inverted = inverted;
	}

	private void setXAxisExtent() {
		// Every section layer counts as the full transect length; a point column layer counts as
		// its handler's total point distance. With a transect of 8000 and a point path of 12000
		// the axis becomes 0 to 12000; with no layers it becomes 0 to 0.
		double longestXAxis = 0;
		DataLayerInterface dli;
		try {
			if (dataLayers.size() > 0) {
				for (int i = 0; i < dataLayers.size(); i++) {
					dli = dataLayers.get(i);
					if (dli instanceof SectionDataLayer) {
						if (transectLength > longestXAxis) {
							longestXAxis = transectLength;
						}
					} else {
						if (dli instanceof SectionPointDataLayer) {
							DataHandler dh = ((SectionPointDataLayer) dli).getDataHandler();
							if (dh instanceof PointColumnDataHandler) {
								double pointsLength = ((PointColumnDataHandler) dh).getPointsTotalDistance();
								if (pointsLength > longestXAxis) {
									longestXAxis = pointsLength;
								}
							}
						}
					}
				}
			}
			// xAxisExtent is stored before the axis call, so it keeps the new value even if the
			// change is vetoed.
			this.xAxisExtent = longestXAxis;
			defaultPR.getXPlotAxis().setAxisExtent(0, xAxisExtent);
		} catch (PropertyVetoException e) {
			// if this didn't work for some reason, leave the range as is
		}
		// refresh
		revalidate();
	}

	private void setAxisExtent() {
		double lowest;
		double highest;
		double higher, lower, heighta, heightb;
		SectionDataLayer sdl = null;
		DataLayerInterface dli;
		boolean hasSectionPointData = false;

		lowest = Double.MAX_VALUE;
		highest = -Double.MAX_VALUE;
		higher = 0;
		lower = 0;
		try {
			// Heights are recomputed only while the z axis auto-scales; the x axis is reset either
			// way.
			if (zAxis.getAutoScaling()) {
				if (dataLayers.size() > 0) {
					for (int i = 0; i < dataLayers.size(); i++) {
						dli = dataLayers.get(i);

						if (dli instanceof SectionDataLayer) {
							sdl = (SectionDataLayer) dli;
							if (sdl.z != null) {
								// With a z array, only the first and last heights are used, put in
								// order whichever end is larger.
								heighta = sdl.z[0];
								heightb = sdl.z[sdl.z.length - 1];
								if (heighta > heightb) {
									higher = heighta;
									lower = heightb;
								} else {
									higher = heightb;
									lower = heighta;
								}
							} else {
								// Otherwise the per-column ranges in zz give the overall minimum
								// and maximum.
								if (sdl.zz != null) {
									lower = sdl.zz[0].getMin();
									higher = sdl.zz[0].getMax();
									for (int zi = 1; zi < sdl.zz.length; zi++) {
										if (lower > sdl.zz[zi].getMin()) {
											lower = sdl.zz[zi].getMin();
										}
										if (higher < sdl.zz[zi].getMax()) {
											higher = sdl.zz[zi].getMax();
										}
									}
								}

							}
						} else if (dli instanceof SectionPointDataLayer) {
							hasSectionPointData = true;
							DataHandler dh = ((SectionPointDataLayer) dli).getDataHandler();

							VerticalExtent vertExtent = dh.getVerticalExtent(((ManagedDataLayer) dli).getVariable());
							// A point layer without a vertical extent ends the method at once,
							// with neither axis updated and no revalidate.
							if (vertExtent == null)
								return;
							lower = vertExtent.getMinHeight();
							higher = vertExtent.getMaxHeight();

						}

						if (lower < lowest) {
							lowest = lower;
						}
						if (higher > highest) {
							highest = higher;
						}
					}
				}

				// Whitespace is only added above and below section point data.
				if (hasSectionPointData) {
					// Point data gets a margin of a tenth of the range on each side: -200 to 0
					// becomes -220 to 20.
					double whitesp = (highest - lowest) / 10;
					lowest = lowest - whitesp;
					highest = highest + whitesp;
				}
				// With no layers, lowest stays at Double.MAX_VALUE and highest at its negative, so
				// the test leaves the axis as it is.
				if (lowest <= highest) {
					zAxis.setAxisExtent(lowest, highest);
				}
			}
			defaultPR.getXPlotAxis().setAxisExtent(0, xAxisExtent);
		} catch (PropertyVetoException e) {
			// if this didn't work for some reason, leave the range as is

		}

		// refresh
		revalidate();
	}

	/**
	 * Height axis that never fires a change when the requested range equals the current one and
	 * widens a zero-width range.
	 */
	protected class ZPlotAxis extends PlotAxis {
		public ZPlotAxis() {
			super(0, 1, false, false);
		}

		public ZPlotAxis(boolean as) {
			super(0, 1, as, false);
		}

		@Override
		public void setAxisExtent(double l, double u) throws PropertyVetoException {
			// Locking on extent keeps the check, veto and update together as one step.
			synchronized (extent) {
				// check if there's any change
				if (extent.getLower() == l && extent.getUpper() == u)
					return;

				AxisExtent oldValue = new AxisExtent(extent);

				// widen a zero-width extent
				if (l == u) {
					// A zero-width range is widened by 1 on each side: 5 to 5 becomes 4 to 6.
					l -= 1;
					u += 1;
				}

				// fire veto and change event
				vetos.fireVetoableChange("plot.axis.extent", oldValue, new AxisExtent(l, u));
				extent.setLower(l);
				extent.setUpper(u);
				changes.firePropertyChange("plot.axis.extent", oldValue, extent);
			}
		}
	}

	/**
	 * Sets the display projection.
	 * 
	 * @param proj
	 */
	@Override
	public void setDisplayProjection(MapProjection proj) {
		this.displayProjection = proj;
	}

	/**
	 * Returns the display projection.
	 * 
	 * @return
	 */
	@Override
	public MapProjection getDisplayProjection() {
		return displayProjection;
	}

	/**
	 * 
	 * @return True if the section has a graph object
	 */
	public boolean hasGraph() {
		if (segments != null)
			return true;
		return false;
	}

	/**
	 * Clears the section graph established with setGraph
	 */
	public void clear() {
		// Transect length and edge iterator keep their values; only the graph goes.
		segments = null;
	}

	/**
	 * 
	 * @return the section graph
	 */
	public Graph getGraph() {
		return segments;
	}

	/**
	 * 
	 * @param segments
	 *            the section graph, which cannot be null.
	 */
	public void setGraph(Graph segments) {
		// Layers that already exist keep the length they were given; only layers created or
		// refreshed later use the new length.
		this.segments = segments;
		// calc. the section length
		edgeIterator = segments.getEdges();
		transectLength = edgeIterator.getDistance();
	}

	public double getTransectLength() {
		return transectLength;
	}

	public EdgeIterator getEdgeIterator() {
		return edgeIterator;
	}

	public PlotRegion getDefaultPR() {
		return defaultPR;
	}

	public double getXAxisExtent() {
		return xAxisExtent;
	}

}
