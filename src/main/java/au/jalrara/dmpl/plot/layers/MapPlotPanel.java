/*
 * Shows data variables as layers on a map, over a coastline, in a plot region that is projected or
 * geographic, and turns mouse actions into sample points, info-pane entries and hover summaries.
 * The constructor only stores its collaborators. init must then run: it builds the plot region,
 * attaches the mouse handler to it, adds the marker, coastline and ancillary layers, and throws
 * one exception that gathers all their failures. Handlers for DataChangeEvents (add, remove, edit,
 * redraw, time, height, depth order) keep the dataLayers list and the plot region in step, finding
 * layers through getDataLayer by source name, plot type and variable. The shared sampleTime and
 * sampleHeight seed new layers and feed the map key's text. The inner MapPlotPanelMouseEvents
 * walks the same list from top to bottom to build attribute collections and hotspot data.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.exceptions.ExceptionCollection;
import au.jalrara.app.text.Formatting;
import au.jalrara.app.text.ISODateFormat;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.ToolTipWindow;
import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.DMPLFeatureManager;
import au.jalrara.dmpl.attribute.AttributeKey;
import au.jalrara.dmpl.coast.CoastUtilities;
import au.jalrara.dmpl.coast.CoastlineDataLayer;
import au.jalrara.dmpl.coast.CoastlineReader;
import au.jalrara.dmpl.coast.SimpleCoastlineReader;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.containers.GeoDataImage;
import au.jalrara.dmpl.data.handlers.ColumnFileDataHandler;
import au.jalrara.dmpl.data.handlers.DataCoordinator;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.ShapeFileDataHandler;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPointSet;
import au.jalrara.dmpl.geom.GeoPolygon;
import au.jalrara.dmpl.geom.GeoPolygonPatch;
import au.jalrara.dmpl.geom.GeoPolygonSet;
import au.jalrara.dmpl.geom.GeoPolylineSet;
import au.jalrara.dmpl.geom.Geometry;
import au.jalrara.dmpl.geom.GridOutOfBoundsException;
import au.jalrara.dmpl.geom.readers.ShapeAttribute;
import au.jalrara.dmpl.geom.readers.ShapeEntry;
import au.jalrara.dmpl.geom.readers.ShapeManager;
import au.jalrara.dmpl.geom.readers.ShapeTrackingListener;
import au.jalrara.dmpl.plot.DataPlotPanel;
import au.jalrara.dmpl.plot.DataPlotPanelGroup;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.PlotPanelGroup;
import au.jalrara.dmpl.plot.event.SamplePointEvent;
import au.jalrara.dmpl.plot.event.SamplePointHandler;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.DataLayer;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;
import au.jalrara.dmpl.plot.primitives.GeogPlotRegion;
import au.jalrara.dmpl.plot.primitives.MapKey;
import au.jalrara.dmpl.plot.primitives.PlotAxis;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.PointDataLayer;
import au.jalrara.dmpl.plot.primitives.ProjectionPlotRegion;
import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjectable;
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
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * Implements ShapeTrackingListener so that layers with shape tracking, registered in
 * createDataLayer, createScalarMapDataLayer and addAncillaryFiles, can report the shapes under the
 * pointer to shapeEnter, which shows them in an HTML tooltip.
 */
public class MapPlotPanel extends DataPlotPanel implements ShapeTrackingListener {

	private LatLong origin = null;
	private String colourTableName = "Purple to Red";
	private MapPlotPanelMouseEvents mapMouseEvents = null;

	/**
	 * The most recently created map data layer. The mouse press and click handlers do nothing
	 * while it is null, so sample and info actions only start once a variable has been added. Only
	 * the create methods assign it, so deleting layers does not reset it.
	 */
	private MapDataLayerInterface primaryDL = null;
	/**
	 * A title key docked at the top. Its time and height strings are rewritten by updateTitles.
	 */
	private MapKey mapKey;

	private PlotPanelGroup ppg;
	private PlotRegion mapPR;

	private HashMap variableDatatypeMap;

	/**
	 * Created in the constructor and added to the region at MARKER_LEVEL during init. It is passed
	 * along with every sample point change notification so listeners can redraw the markers.
	 */
	private PointMarkerDataLayer spMarkerDL = null; // sample point marker data
												// layer

	private String coastFile = null;

	/**
	 * NaN means that no height or time has been chosen yet. addVariable and editVariable then take
	 * them from the data handler, and removeDataset puts both back to NaN.
	 */
	private double sampleHeight = Double.NaN;
	private double sampleTime = Double.NaN;

	private VariablePropertiesProvider propertiesPanel = null;

	/**
	 * True until the first addVariable call, which fits the view to the data once and then clears
	 * the flag.
	 */
	private boolean isStartup = true;

	private PropertyCoordinator propertyCoordinator = null;

	private SamplePointHandler spHandler = null;

	private StatusPresenterInterface frame;

	/**
	 * File names opened by addAncillaryFiles during init as extra overlay layers.
	 */
	private String[] ancillaryFiles;

	private HashMap infoWindowMap;

	/**
	 * Maps a detail dialog to the point layer drawn for it. notifyInfoDialogClosed removes that
	 * layer from the region and drops the entry.
	 */
	private HashMap infoSymbolMap;

	private String serverRoot;

	private IAttributeDetailPresenter attrInfoPane;

	private IAttributePresenter attrSummaryPane;

	/**
	 * Holds the info marker layer drawn for INFO-mode clicks. createInfoDataLayer clears it before
	 * adding, so it never holds more than one layer.
	 */
	private ArrayList infoSymbolList = new ArrayList();

	/**
	 * Places recorded by the last INFO-mode click, kept so that setAttributeInfo can rebuild the
	 * info pane after a variable has been removed.
	 */
	private ArrayList<InfoLocation> infoLocationList = new ArrayList<InfoLocation>();

	/**
	 * Collects coastline and ancillary-file failures during init, so that every overlay is tried
	 * before one PlotException reports them all.
	 */
	private ExceptionCollection excpCollection = new ExceptionCollection();

	private PlotLineStyleProvider plotLineStyleProvider = null;

	/**
	 * Construct a map plot panel with a set of arguments
	 */

	public MapPlotPanel(PlotPanelGroup ppg, String coastFile, String[] ancillaryFiles, PropertyCoordinator propCoordinate,
			StatusPresenterInterface frame, IAttributeDetailPresenter attrInfoPane, IAttributePresenter attrSummaryPane,
			String serverRoot, PlotLineStyleProvider plsp) {
		// Delegates with lift set to false.
		this(ppg, coastFile, ancillaryFiles, propCoordinate, frame, attrInfoPane, attrSummaryPane, serverRoot, plsp, false);
	}

	/**
	 * Construct a map plot panel with a set of arguments
	 */

	public MapPlotPanel(PlotPanelGroup ppg, String coastFile, String[] ancillaryFiles, PropertyCoordinator propCoordinate,
			StatusPresenterInterface frame, IAttributeDetailPresenter attrInfoPane, IAttributePresenter attrSummaryPane,
			String serverRoot, PlotLineStyleProvider plsp, boolean lift) {
		super(lift);
		this.ppg = ppg;
		this.coastFile = coastFile;
		this.ancillaryFiles = ancillaryFiles;
		this.propertyCoordinator = propCoordinate;
		// The display projection is read from the group before the plot region exists. The group
		// must therefore be a DataPlotPanelGroup, and whether the projection is null later decides
		// between a projected and a geographic region.
		displayProjection = getDataPlotPanelGroup().getDisplayProjection();
		this.frame = frame;
		this.attrInfoPane = attrInfoPane;
		this.attrSummaryPane = attrSummaryPane;
		this.plotLineStyleProvider = plsp;
		// The marker layer is only created here; init adds it to the region once the region
		// exists.
		spMarkerDL = new PointMarkerDataLayer();

		mapKey = new MapKey("", "", "");
		mapKey.setDockedLocation(TOP);
		mapKey.setDocked(true);
		spHandler = new SamplePointHandler();
		infoWindowMap = new HashMap();
		infoSymbolMap = new HashMap();
		this.serverRoot = serverRoot;
		// Presents hotspot tooltips for the data that mouseMoved passes to updateHotSpot.
		addHotspotListener(new HotspotToolTipPresenter(500L));
	}

	/**
	 * Initialise the map data panel.
	 */

	public void init(VariablePropertiesProvider propertiesPanel, HashMap variableDatatypeMap) throws PlotException {
		init(propertiesPanel, variableDatatypeMap, null);
	}

	/**
	 * Initialise the map data panel.
	 */

	public void init(VariablePropertiesProvider propertiesPanel, HashMap variableDatatypeMap, LatLong origin) throws PlotException {
		this.origin = origin;
		this.propertiesPanel = propertiesPanel;
		this.variableDatatypeMap = variableDatatypeMap;

		// A properties panel that also listens for property changes is registered, so it follows
		// this panel's property events.
		if (propertiesPanel instanceof PropertyChangeListener) {
			addPropertyChangeListener((PropertyChangeListener) propertiesPanel);
		}

		// The order matters. setupPlotRegion creates mapPR, the MapPlotPanelMouseEvents
		// constructor registers itself on mapPR's drawing component, and the marker, coastline and
		// ancillary steps all add layers to mapPR, so none of them can run before the region
		// exists.
		setupPlotRegion();

		mapMouseEvents = new MapPlotPanelMouseEvents();

		addSamplePointMarker();
		addCoastLine();

		addAncillaryFiles();

		// Coastline and ancillary failures do not stop the later steps. They are thrown together
		// here, after the panel is otherwise set up.
		if (excpCollection.numberExceptions() > 0) {
			throw new PlotException(excpCollection);
		}
	}

	/**
	 * Get the sample point handler
	 */

	public SamplePointHandler getSamplePointHandler() {
		return this.spHandler;
	}

	/**
	 * Remove the plot sample point
	 */

	public void removeSamplePoint() {
		// Clears every sample point and then notifies listeners, passing the marker layer so the
		// removed markers disappear.
		spHandler.removeAllSamplePoints();
		spHandler.notifySamplePointListeners(SamplePointEvent.CHANGED, spMarkerDL);
	}

	/**
	 * Get the sample height
	 */

	public double getSampleHeight() {
		return sampleHeight;
	}

	/**
	 * Set the sample height
	 */

	public void setSampleHeight(double sampleHeight) {
		this.sampleHeight = sampleHeight;
	}

	/**
	 * Get the sample time
	 */

	public double getSampleTime() {
		return sampleTime;
	}

	/**
	 * Set the sample time
	 */

	public void setSampleTime(double sampleTime) {
		this.sampleTime = sampleTime;
	}

	/**
	 * Set up the data plot region
	 */

	private void setupPlotRegion() throws PlotException {
		// With no origin given, a fixed default is used. With a display projection the origin is
		// projected to easting and northing and a projection region is built at a fixed scale.
		// Without one, a geographic region around the origin is used.
		if (origin == null) {
			origin = new LatLong(142.0, -38.0);
		}
		if (displayProjection != null) {
			EastNorth en = new EastNorth();
			double scale = 13000000;
			displayProjection.forward(origin, en);
			mapPR = new ProjectionPlotRegion(this, displayProjection, en, scale, true, false);
		} else {
			mapPR = new GeogPlotRegion(this, origin, 9.0, false);
		}
		addPlotRegion(mapPR);
	}

	private void addSamplePointMarker() throws PlotException {
		// MARKER_LEVEL is the level the info symbol layers also use.
		mapPR.addDataLayer(spMarkerDL, MARKER_LEVEL);
	}

	private void addCoastLine() throws PlotException {
		CoastlineReader coastReader = null;
		try {
			// An explicit coast file gets its reader from CoastUtilities. Otherwise the feature
			// manager's default reader is used. A null reader is recorded as an unknown file type
			// rather than thrown.
			if (valid(coastFile)) {
				coastReader = CoastUtilities.getCoastlineReader(coastFile);
			} else {
				coastReader = DMPLFeatureManager.getInstance().getCoastlineReader();
			}

			if (coastReader != null) {
				if (coastReader instanceof SimpleCoastlineReader) {
					((SimpleCoastlineReader) coastReader).setProjection(null);
				}
				CoastlineDataLayer cdl = new CoastlineDataLayer(coastReader, true, true);
				mapPR.addDataLayer(cdl, COASTLINE_LEVEL);
			} else {
				excpCollection.addException(new PlotException("Unknown coastline file type " + coastFile));
			}

		} catch (IOException e) {
			error(e, true);
			excpCollection.addException(e);
		} catch (PlotException e) {
			excpCollection.addException(e);
			error(e, true);

		}
	}

	private void addAncillaryFiles() throws PlotException {
		ManagableDataLayer dataLayer = null;
		DataHandler dataHandler = null;
		String varName = null;
		DataCoordinator dataCoordinator = DataCoordinator.getInstance();
		// A null array means there are no ancillary files. Each file is handled on its own, so a
		// failure adds a wrapped exception to the collection and the loop goes on with the next
		// file.
		for (int i = 0; ancillaryFiles != null && i < ancillaryFiles.length; i++) {
			try {
				dataHandler = dataCoordinator.getDataHandler(ancillaryFiles[i]);
				if (dataHandler == null) {
					excpCollection.addException(new IllegalArgumentException("The file " + ancillaryFiles[i] + " cannot be opened."));
				} else {
					varName = null;
					// When the handler has data variables, the first selection variable is
					// plotted. Otherwise the layer is built with a null variable.
					if (dataHandler.hasDataVariables()) {
						varName = dataHandler.getSelectionVariables()[0];
					}
					// Ancillary layers use time 0, height 0, default UI properties and black.
					dataLayer = MapDataLayerFactory.getInstance().getMapDataLayer(dataHandler, varName, 0.0, 0.0, new UIProperties(),
							Color.BLACK, plotLineStyleProvider);
					// These layers go only into the plot region at SHAPE_LEVEL and never into
					// dataLayers. Lookups, depth ordering, info clicks and hover summaries in this
					// class therefore skip them; only their shape tracking reaches shapeEnter.
					mapPR.addDataLayer(dataLayer, SHAPE_LEVEL);
					((MapDataLayerInterface) dataLayer).init();
					// The layer is placed in the region before init and prepareData run on it.
					dataLayer.prepareData();
					if (((MapDataLayerInterface) dataLayer).hasShapeTracking()) {
						((MapDataLayerInterface) dataLayer).addShapeTrackingListener(this);
					}
				}
			} catch (IOException ioe) {
				excpCollection.addException(new PlotException("The file " + ancillaryFiles[i] + " cannot be located.", ioe));
			} catch (DataException de) {
				excpCollection.addException(new PlotException("The file " + ancillaryFiles[i] + " cannot be displayed.", de));
			} catch (PlotException e) {
				excpCollection.addException(new PlotException("The file " + ancillaryFiles[i] + " cannot be plotted.", e));
			}
		}
	}

	/**
	 * Get the data plot panel group controlling this data plot panel
	 * 
	 * @return The DataPlotPanelGroup
	 */

	public DataPlotPanelGroup getDataPlotPanelGroup() {
		// The cast holds only when the group given to the constructor is a DataPlotPanelGroup.
		return ((DataPlotPanelGroup) ppg);
	}

	/**
	 * Called by TimeSlider when the time changes. Find all instances of dataSourceName and changeTime
	 * 
	 * @param event
	 *            event holding the DataTimeSlider; MapPlotPanel ignores the event while the slider is adjusting
	 */

	public void timeChanged(DataChangeEvent event) {
		Object o = event.object;
		int selectedRecord = -1;
		// event.object must be the DataTimeSlider; any other type throws ClassCastException here.
		DataTimeSlider ts = (DataTimeSlider) o;
		try {
			// Layer updates are skipped while the slider is being dragged or the panel is hidden.
			// updateTitles still runs below.
			if (!ts.isAdjusting() && isVisible()) {
				for (int i = 0; i < dataLayers.size(); i++) {
					DataLayerInterface dataLayer = dataLayers.get(i);
					if (dataLayer != null && dataLayer instanceof ManagableDataLayer) {
						ManagableDataLayer mdl = (ManagableDataLayer) dataLayer;
						// Each managed layer whose data source name matches the event's, ignoring
						// case, moves to the record for event.time. A PlotException for one layer
						// is reported and the other layers still update.
						if (mdl.getDataHandler().getDataSourceName().equalsIgnoreCase(event.dataHandler.getDataSourceName())) {
							try {
								selectedRecord = DataHandlerUtilities.getRecord(event.dataHandler, event.time);

								mdl.setRecord(selectedRecord);
							} catch (PlotException pe) {
								error(pe);
							}
							// Visibility follows whether the time lies in the variable's time
							// range, so a layer hides when the slider is outside its own span.
							mdl.setVisible(event.dataHandler.isTimeInRange(event.time, event.getVariable()));
						}
					}
				}
				// The remembered time feeds updateTitles and seeds the time of variables added
				// later.
				sampleTime = event.time;
			}
		} catch (DataException ex) {
			// A DataException ends the pass over the remaining layers and is shown as a message.
			GUIUtilities.displayMessage(ex.getMessage());
		}
		updateTitles();
	}

	public boolean addVariable(DataChangeEvent event, PropertyModel propertyModel) {
		// The property model is not used here; createDataLayer takes the layer's model from the
		// property coordinator instead.
		return addVariable(event);
	}

	/**
	 * Add a map data layer
	 * 
	 * @param dl
	 *            layer to hold the map data (raster, vector, ...)
	 * @param layer
	 *            layer number
	 * @throws PlotException
	 */

	public void addDataLayer(DataLayerInterface dl, int layer) throws PlotException {
		// The layer goes both into the list used for lookups and ordering and into the region for
		// drawing. Projectable layers get the panel's projection when one is set.
		dataLayers.add(dl);
		mapPR.addDataLayer(dl, layer);

		if (this.displayProjection != null && dl instanceof MapProjectable) {
			((MapProjectable) dl).setDisplayProjection(displayProjection);
		}

	}

	public void removeDataLayer(DataLayerInterface dl) throws PlotException {
		dataLayers.remove(dl);
		mapPR.removeDataLayer(dl);
		// A projectable layer has its display projection set back to null when removed.
		if (dl instanceof MapProjectable) {
			((MapProjectable) dl).setDisplayProjection(null);
		}
	}

	/**
	 * Add a variable to the plot, creating a map data layer for it
	 * 
	 * @param event
	 *            event holding the variable, data handler, properties, colour and attributes
	 */

	public boolean addVariable(DataChangeEvent event) {

		boolean added = false;

		try {
			// The shared sampleTime wins when set. Otherwise the handler's first time is used, and
			// if the handler has no times the event's own time is kept. The result becomes
			// sampleTime, so later variables plot at the same time.
			if (Double.isNaN(sampleTime)) {
				if (event.dataHandler.getTimes() != null) {
					event.time = event.dataHandler.getTimes()[0];
				}
			} else {
				event.time = sampleTime;
			}
			sampleTime = event.time;

			// See if a height has already been defined
			if (Double.isNaN(sampleHeight)) {
				VerticalExtent ve = event.dataHandler.getVerticalExtent(event.getVariable());

				if (ve != null) {
					double upper = ve.getMaxHeight();
					double lower = ve.getMinHeight();

					if (Math.abs(lower) < Math.abs(upper))
						event.height = lower;
					else
						event.height = upper;
				}

				sampleHeight = event.height;
			} else {
				event.height = sampleHeight;
			}
		} catch (DataException de) {
			// A DataException while reading times or heights is reported, and the layer is still
			// created with whatever values the event then holds.
			error("addVariable: ", de);
		}

		added = createDataLayer(event.variable, event.time, event.height, event.dataHandler, event.props, event.plotColour,
				event.attributes);
		// Only the first call, whether or not a layer was created, fits the view to the data.
		if (isStartup) {
			this.fitToData(true, true);
			isStartup = false;
		}

		updateTitles();
		return added;
	}

	/**
	 * Remove a variable from the plot
	 */

	public void removeVariable(DataChangeEvent event) {
		// When no layers remain, removeDataset puts time and height back to NaN (its own delete
		// then finds nothing) and the info marker is cleared. The info pane is rebuilt either way,
		// dropping entries for the removed layer.
		deleteDataLayer(event.variable, event.dataHandler, event.props);
		if (dataLayers.size() == 0) {
			removeDataset(event);
			mapMouseEvents.clearInfoDataLayer();
		}
		setAttributeInfo();
	}



	/**
	 * Redraw the current variable
	 */

	public void redrawVariable(DataChangeEvent event) {
		// Re-reads data for the matching layer in place. Data and view errors are reported, not
		// thrown.
		ManagableDataLayer dl = getDataLayer(event.variable, event.dataHandler, event.props);
		if (dl != null) {
			try {
				dl.readData();
			} catch (DataException e) {
				error(e, true);
			} catch (UnsupportedDataView e) {
				error(e, true);
			}
		}
	}

	/**
	 * Called when the variable is selected
	 */

	public void selectVariable(DataChangeEvent event) {
		// A non-empty action command is treated as a command, and only "fit2extents:" acts on it.
		// With no command, the property coordinator shows the variable's properties.
		if (valid(event.getActionCommand())) {
			if ("fit2extents:".equals(event.getActionCommand())) {
				fitToExtent(event);
			}
		} else {
			propertyCoordinator.showProperty(event);
		}
	}

	/**
	 * Height changed event
	 */

	public void heightChanged(DataChangeEvent event) {
		Object o = event.object;
		ZSlider ds = (ZSlider) o;
		try {
			// Ignored while the slider is adjusting, while the panel is hidden, or without a
			// variable. The height is applied through the superclass and then becomes the shared
			// sampleHeight.
			if (!ds.isAdjusting() && isVisible() && valid(event.getVariable())) {
				super.setHeight(event.getDataHandler(), event.getHeight(), event.getVariable());
				sampleHeight = event.height;
			}
			updateTitles();
		} catch (PlotException pe) {
			error(pe);
		} catch (DataException e) {
			error(e);
		}
	}

	/**
	 * Fit the plot area to the extent of the plot data
	 */

	protected void fitToExtent(DataChangeEvent event) {

		// The fitting method depends on the handler type. Shape files use the layer's computed
		// axis extents. Column files project their geographic extent. Other handlers use the
		// layer's geometry or, failing that, the first geometry the coordinate handler gives for
		// record 0. The method returns quietly when no layer or geometry is found.
		DataHandler datahandler = event.getDataHandler();
		String variable = event.getVariable();
		if (datahandler instanceof ShapeFileDataHandler) {
			ShapeFileDataHandler sfdh = (ShapeFileDataHandler) datahandler;
			// A null variable and null props make getDataLayer match on the data source alone.
			ManagableDataLayer mdl = this.getDataLayer(null, sfdh, null);
			if (mdl == null) {
				return;
			}
			if (mdl instanceof MapDataLayer) {
				this.scaleToExtent(((MapDataLayer) mdl).computeXAxisExtent(), ((MapDataLayer) mdl).computeYAxisExtent());
			}
		} else if (datahandler instanceof ColumnFileDataHandler) {
			ColumnFileDataHandler cfdh = (ColumnFileDataHandler) datahandler;
			displayLatLongToExtent(cfdh.getGeoExtent());
		} else if (valid(datahandler) && valid(variable)) {
			try {

				ManagableDataLayer dl = getDataLayer(variable, datahandler, event.getProps());

				if (dl instanceof MapDataLayerInterface) {
					boolean dlGeom = false;
					Geometry geometry;
					if (((MapDataLayerInterface) dl).getGeometry() != null) {
						geometry = ((MapDataLayerInterface) dl).getGeometry();
						dlGeom = true;
					} else {
						Geometry[] geom = datahandler.getCoordinateDataHandler().getGeometry(variable, 0);
						if (geom == null || geom.length < 1) {
							return;
						}
						geometry = geom[0];
					}
					if (geometry instanceof GeoGrid) {
						// Is the datahandler projected
						if (datahandler.getMapProjectedGeometry(dl.getVariable(), dl.getRecord(), mapPR) != null && !dlGeom) {
							displayLatLongToExtent(((GeoGrid) geometry).getExtent());
							return;
						}
						GeoExtent extent = ((GeoGrid) geometry).getExtent();
						GeoPoint p1 = new GeoPoint(extent.getMinX(), extent.getMinY());
						GeoPoint p2 = new GeoPoint(extent.getMaxX(), extent.getMaxY());
						AxisExtent xextent = new AxisExtent(p1.getX(), p2.getX());
						AxisExtent yextent = new AxisExtent(p1.getY(), p2.getY());
						scaleToExtent(xextent, yextent);
					} else if (geometry instanceof GeoPolygon) {

						// Is the datahandler projected
						if (datahandler.getMapProjectedGeometry() == null) {
							GeoExtent extent = ((GeoPolygon) geometry).getExtent();
							GeoPoint p1 = new GeoPoint(extent.getMinX(), extent.getMinY());
							GeoPoint p2 = new GeoPoint(extent.getMaxX(), extent.getMaxY());
							AxisExtent xextent = new AxisExtent(p1.getX(), p2.getX());
							AxisExtent yextent = new AxisExtent(p1.getY(), p2.getY());
							scaleToExtent(xextent, yextent);
						} else {
							displayLatLongToExtent(((GeoPolygon) geometry).getExtent());
						}
					} else if (geometry instanceof GeoPointSet) {
						// Point set extents are always passed through displayLatLongToExtent.
						displayLatLongToExtent(((GeoPointSet) geometry).getExtent());
					} else if (geometry instanceof GeoPolygonSet) {
						// Is the datahandler projected
						if (datahandler.getMapProjectedGeometry() == null) {
							GeoExtent extent = ((GeoPolygonSet) geometry).getExtent();
							GeoPoint p1 = new GeoPoint(extent.getMinX(), extent.getMinY());
							GeoPoint p2 = new GeoPoint(extent.getMaxX(), extent.getMaxY());
							AxisExtent xextent = new AxisExtent(p1.getX(), p2.getX());
							AxisExtent yextent = new AxisExtent(p1.getY(), p2.getY());
							scaleToExtent(xextent, yextent);
						} else {
							displayLatLongToExtent(((GeoPolygonSet) geometry).getExtent());
						}
					} else if (geometry instanceof GeoPolylineSet) {

						// Is the datahandler projected
						if (datahandler.getMapProjectedGeometry() == null) {
							GeoExtent extent = ((GeoPolylineSet) geometry).getExtent();
							GeoPoint p1 = new GeoPoint(extent.getMinX(), extent.getMinY());
							GeoPoint p2 = new GeoPoint(extent.getMaxX(), extent.getMaxY());
							AxisExtent xextent = new AxisExtent(p1.getX(), p2.getX());
							AxisExtent yextent = new AxisExtent(p1.getY(), p2.getY());
							scaleToExtent(xextent, yextent);
						} else {
							displayLatLongToExtent(((GeoPolylineSet) geometry).getExtent());
						}
					}

				}
			} catch (DataException de) {
				error(de);
			}
		}
	}

	/**
	 * Fit the axes to the given axis extents, keeping the aspect ratio of the plot region.
	 */

	public void scaleToExtent(PlotRegion pr, AxisExtent xextent, AxisExtent yextent) {
		// Missing extents leave the axes unchanged. Both extents are first passed a factor of
		// 10/9. Then the axis with the larger pixels-per-unit ratio is passed the quotient of the
		// two ratios. For example, a region 400 wide and 200 high with both ranges 10 gives xratio
		// 40 and yratio 20, so xextent.rescale receives 2. Both extents are changed in place.
		if (xextent == null || yextent == null) {
			return;
		}
		xextent.rescale(10.0 / 9);
		yextent.rescale(10.0 / 9);
		GeoExtent ge = pr.getExtent();
		double xRange = xextent.getRange();
		double yRange = yextent.getRange();
		double xratio = ge.width / xRange;
		double yratio = ge.height / yRange;

		// A zero y range, as for points on one horizontal line, is replaced by a range built from
		// the x range and the region's shape around its midpoint. For example, xRange 10, width
		// 400 and height 200 give 10*200/(400*2) = 2.5, so y spans mid ± 2.5, a 5:10 ratio that
		// matches 200:400. A zero x range with a non-zero y range is left as it is.
		if (yRange == 0.0) {
			double halfYExtent = ((xRange * ge.height) / (ge.width * 2));
			double mid = (yextent.getLower() + yextent.getUpper()) / 2;
			yextent.setLower(mid - halfYExtent);
			yextent.setUpper(mid + halfYExtent);
		} else if (xratio < yratio) {
			yextent.rescale(yratio / xratio);
		} else if (yratio < xratio && xRange != 0.0) {
			xextent.rescale(xratio / yratio);
		}
		// Autoscaling is turned off so that the chosen extents stay, and each axis is marked as
		// updated. A vetoed change is ignored.
		try {
			PlotAxis xaxis = pr.getXPlotAxis();
			xaxis.setAutoScaling(false);
			xaxis.setAxisExtent(xextent);
			this.markAxisAsUpdated(xaxis);

			PlotAxis yaxis = pr.getYPlotAxis();
			yaxis.setAutoScaling(false);
			yaxis.setAxisExtent(yextent);
			this.markAxisAsUpdated(yaxis);

		} catch (PropertyVetoException e) {
		}
	}

	/**
	 * Display a latlong extent in the plot window display extent
	 * 
	 * @param extent
	 *            - lat long extent to be displayed
	 */

	private void displayLatLongToExtent(GeoExtent extent) {
		// Only the min and max corners are projected; without a display projection they are used
		// as they are.
		GeoPoint p1 = new GeoPoint(extent.getMinX(), extent.getMinY());
		GeoPoint p2 = new GeoPoint(extent.getMaxX(), extent.getMaxY());

		GeoPoint en1 = new GeoPoint();
		GeoPoint en2 = new GeoPoint();

		// Without a display projection the corner coordinates become the axis extents unchanged.
		if (displayProjection != null) {
			displayProjection.forward(p1, en1);
			displayProjection.forward(p2, en2);
		} else {
			en1 = p1;
			en2 = p2;
		}
		AxisExtent xextent = new AxisExtent(en1.getX(), en2.getX());
		AxisExtent yextent = new AxisExtent(en1.getY(), en2.getY());
		scaleToExtent(xextent, yextent);
	}

	/**
	 * Add a dataset to this panel
	 */
	public void addDataset(DataChangeEvent event) {
		// Unlike addVariable, the event's time and height are used as given, and sampleTime,
		// sampleHeight and the first-add fit are left alone.
		createDataLayer(event.variable, event.time, event.height, event.dataHandler, event.props, event.plotColour, event.attributes);
	}

	/**
	 * Remove a dataset from this panel
	 */

	public void removeDataset(DataChangeEvent event) {
		// Resetting both to NaN lets the next added variable choose its own time and height.
		sampleTime = Double.NaN;
		sampleHeight = Double.NaN;
		deleteDataLayer(event.variable, event.dataHandler, event.props);
	}

	/**
	 * Edit a variable and change the plot details
	 */

	public void editVariable(DataChangeEvent event) {

		ManagableDataLayer dl = getDataLayer(event.variable, event.dataHandler, event.props);

		// event.object must carry the new UIProperties.
		UIProperties newProps = (UIProperties) event.object;
		if (dl == null) {
			return;
		}

		// The show and hide commands only toggle visibility and return before any other property
		// is applied. A show on a layer that is already visible continues down the normal path.
		if ("AC_SHOW".equals(event.getActionCommand()) && !dl.isVisible()) {
			dl.setVisible(true);
			return;
		}
		if ("AC_HIDE".equals(event.getActionCommand()) && dl.isVisible()) {
			dl.setVisible(false);
			return;
		}
		// Visibility follows the new properties' map-plot flag.
		if (dl.isVisible() != newProps.isShowMapPlot()) {
			dl.setVisible(newProps.isShowMapPlot());
		}
		try {
			// Time is resolved as in addVariable. Height differs: with no shared height, an extent
			// stored as depth gives its minimum Z, and any other extent gives its maximum Z. A
			// DataException is only printed.
			if (Double.isNaN(sampleTime)) { // height and time not already set
				if (event.dataHandler.getTimes() != null) {
					event.time = event.dataHandler.getTimes()[0];
				}
			} else {
				event.time = sampleTime;
			}
			sampleTime = event.time;

			if (Double.isNaN(sampleHeight)) { // height and time not already set

				VerticalExtent ve = event.getDataHandler().getVerticalExtent(event.getVariable());

				if (ve != null) {
					if (ve.isStoredAsDepth()) {
						event.height = ve.getMinZ();
					} else {
						event.height = ve.getMaxZ();
					}
				}

			} else {
				event.height = sampleHeight;
			}
			sampleHeight = event.height;
		} catch (DataException de) {
			System.out.println("variable changed: " + de.getMessage());
		}

		if (dl instanceof ManagableDataLayer) {
			// A changed plot type replaces the layer. Its property model is dropped first. Scalar
			// layers are rebuilt from their already read data; other layers are deleted and
			// recreated with the new properties.
			if (dl.getUIProperties().isPlotTypeModified(newProps)) {
				propertyCoordinator.deletePropertyModel(dl);
				if (dl instanceof ScalarMapDataLayer) {
					createDataLayerFrom(((ScalarMapDataLayer) dl), newProps);
				} else {
					deleteDataLayer(event.variable, event.dataHandler, event.props);
					createDataLayer(event.variable, event.time, event.height, event.dataHandler, newProps, event.plotColour, event.attributes);
				}

				// The replacement is looked up with newProps, because the plot type in the event's
				// old props no longer matches. Its model is put on the event before selectVariable
				// runs.
				dl = getDataLayer(event.variable, event.dataHandler, newProps);
				if (dl instanceof ManagableDataLayer) {
					event.setPropertyModel(dl.getPropertyModel());
				}
				selectVariable(event);
			}

			// Plot types other than colour, point or vector get their key flag forced off.
			// Otherwise the plot key is added or removed to match the flag.
			if (!(newProps.isColourPlot() || newProps.isPointPlot() || newProps.isVectorPlot())) {
				newProps.setShowMapPlotKey(false);
			} else if (newProps.isShowMapPlotKey()) {
				mapPR.getPlotPanel().addPlotKey(dl.getPlotKey());
			} else {
				mapPR.getPlotPanel().removePlotKey(dl.getPlotKey());
			}

			// Vector plots get an explicit repaint; all cases revalidate the layout.
			if (newProps.isVectorPlot()) {
				repaint();
			}
			revalidate();
		}
	}

	/**
	 * Create a data layer for the map plot
	 * 
	 * @param varName
	 *            variable
	 * @param time
	 *            current time for the plot
	 * @param dataHandler
	 *            data handler for this plot
	 * @param props
	 *            ploting UI properties associated with this plot
	 * @param plotColour
	 *            A color for showing only one plot simply
	 */

	private boolean createDataLayer(String varName, double time, double height, DataHandler dataHandler, UIProperties props, Color plotColour,
			IndexedProperties attributes) {

		ManagableDataLayer dataLayer = null;
		boolean added = false;

		try {

			// Nothing is created when a matching layer already exists (same source, plot type and
			// variable, or the same source when variable or props is null), and false is returned.
			if (!isExists(varName, dataHandler, props)) {
				dataLayer = MapDataLayerFactory.getInstance().getMapDataLayer(dataHandler, varName, time, height, props, plotColour,
						plotLineStyleProvider);
				// The projection is set before init, and the layer is added to dataLayers before
				// it is placed in the region.
				if (dataLayer != null && dataLayer instanceof MapDataLayerInterface) {
					((MapDataLayerInterface) dataLayer).setDisplayProjection(displayProjection);
					((MapDataLayerInterface) dataLayer).init();
					dataLayer.addBusyListener(this.getBusyListener());
					dataLayers.add(dataLayer);

					primaryDL = (MapDataLayerInterface) dataLayer;

					if (primaryDL != null) {
						// Image layers put their inner image layer at PRIMARY_LEVEL. Sparse and
						// shape-file layers go to SHAPE_LEVEL. Every other map layer goes to
						// PRIMARY_LEVEL.
						if (primaryDL instanceof HandlerImageMapDataLayer) {
							mapPR.addDataLayer(((HandlerImageMapDataLayer) primaryDL).getImageDataLayer(), PRIMARY_LEVEL);
						} else if (primaryDL instanceof SparseMapDataLayer) {
							mapPR.addDataLayer(primaryDL, SHAPE_LEVEL);
						} else if (primaryDL instanceof ShapeFileMapDataLayer) {
							mapPR.addDataLayer(primaryDL, SHAPE_LEVEL);
						} else {
							mapPR.addDataLayer(primaryDL, PRIMARY_LEVEL);
						}
					}

					// Only colour and point plots add or remove a plot key here, following the
					// show-key flag.
					if (props != null && (props.isColourPlot() || props.isPointPlot())) {
						if (props.isShowMapPlotKey()) {
							mapPR.getPlotPanel().addPlotKey(dataLayer.getPlotKey());
						} else {
							mapPR.getPlotPanel().removePlotKey(dataLayer.getPlotKey());
						}
					}

					// prepareData runs only after the layer has been placed in the region.
					primaryDL.prepareData();

					// A property model the coordinator already holds for this layer is attached to
					// it.
					PropertyModel pm = propertyCoordinator.getPropertyModel(primaryDL);
					if (pm != null && dataLayer instanceof ManagableDataLayer) {
						dataLayer.setPropertyModel(pm);
					}

					if (primaryDL.hasShapeTracking()) {
						primaryDL.addShapeTrackingListener(this);
					}

					((ManagableDataLayer) primaryDL).setAttributes(attributes);

					added = true;
				}

				// The handler may supply an extra symbol layer for this layer. It joins dataLayers
				// and is placed in the region at the index just after the main layer. This step
				// runs even when no main layer was created above.
				Object extraLayer = dataHandler.getSymbolData(dataLayer);
				if (extraLayer != null && extraLayer instanceof DataLayerInterface) {
					int i = mapPR.getLayerIndex(dataLayer);
					dataLayers.add((DataLayer) extraLayer);
					mapPR.addDataLayer((DataLayer) extraLayer, i + 1);
				}

			}
		} catch (PlotException pe) {
			error("createDataLayer", pe);
		} catch (DataException de) {
			error("createDataLayer", de);
		}

		return added;
	}

	/**
	 * Create a data layer of the same or different type
	 * 
	 * @param sdl
	 *            scalar data layer
	 * @param newProps
	 *            the new user properties for the type of data plot
	 */

	private boolean createDataLayerFrom(ScalarMapDataLayer sdl, UIProperties newProps) {

		try {

			// The variable, handler, old properties, time, height and read data are all taken
			// before the old layer is deleted. The data is passed to the new layer so the
			// plot-type switch needs no re-read. Colour and attributes are passed as null.
			String var = sdl.getVariableName();
			DataHandler dh = sdl.getDataHandler();
			UIProperties uiProps = sdl.getUIProperties();
			double time = sdl.getTime();
			double height = sdl.getHeight();

			double[][] data = sdl.getReadData();

			// Delete original data layer
			deleteDataLayer(var, dh, uiProps);
			return createScalarMapDataLayer(var, time, height, dh, newProps, null, null, data);

		} catch (DataException e) {
			// A DataException is printed and false is returned.
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Add a scalar data layer with data that has already been read
	 * 
	 * @param varName
	 *            variable
	 * @param time
	 *            current time for the plot
	 * @param dataHandler
	 *            data handler for this plot
	 * @param props
	 *            ploting UI properties associated with this plot
	 * @param plotColour
	 *            A color for showing only one plot simply
	 * @param attributes
	 */
	private boolean createScalarMapDataLayer(String varName, double time, double height, DataHandler dataHandler, UIProperties props,
			Color plotColour, IndexedProperties attributes, double[][] data) {

		ManagableDataLayer dataLayer = null;
		boolean added = false;

		try {

			// Works like createDataLayer, except the layer always goes to PRIMARY_LEVEL, only
			// colour plots manage a key, and prepareData is not called because setReadData
			// supplies the data. A null layer from the factory fails the instanceof test and
			// nothing is added.
			if (!isExists(varName, dataHandler, props)) {
				dataLayer = MapDataLayerFactory.getInstance().getMapDataLayer(dataHandler, varName, time, height, props, plotColour,
						plotLineStyleProvider);
				if (dataLayer instanceof MapDataLayerInterface) {

					((MapDataLayerInterface) dataLayer).setDisplayProjection(displayProjection);
					((MapDataLayerInterface) dataLayer).init();
					dataLayer.addBusyListener(this.getBusyListener());
					dataLayers.add(dataLayer);

					primaryDL = (MapDataLayerInterface) dataLayer;
					if (primaryDL != null) {
						mapPR.addDataLayer(primaryDL, PRIMARY_LEVEL);
					}

					if (props != null && props.isColourPlot()) {
						if (props.isShowMapPlotKey()) {
							mapPR.getPlotPanel().addPlotKey(dataLayer.getPlotKey());
						} else {
							mapPR.getPlotPanel().removePlotKey(dataLayer.getPlotKey());
						}
					}

					// Reuse the data already read by the original layer
					((ScalarMapDataLayer) primaryDL).setReadData(data);

					PropertyModel pm = propertyCoordinator.getPropertyModel((MapDataLayerInterface) dataLayer);
					if (pm != null) {
						dataLayer.setPropertyModel(pm);
					}

					// Set up mouse motion events
					if (primaryDL.hasShapeTracking()) {
						primaryDL.addShapeTrackingListener(this);
					}

					((ManagableDataLayer) primaryDL).setAttributes(attributes);
					added = true;
				}

				Object extraLayer = dataHandler.getSymbolData(dataLayer);
				if (extraLayer != null && extraLayer instanceof DataLayerInterface) {
					int i = mapPR.getLayerIndex(dataLayer);
					dataLayers.add((DataLayer) extraLayer);
					mapPR.addDataLayer((DataLayer) extraLayer, i + 1);
				}

			}
		} catch (PlotException pe) {
			error("createDataLayer", pe);
		} catch (DataException e) {
			error("createDataLayer", e);
		}

		return added;
	}

	/**
	 * Query to find out if a data handler already exists for a data layer in this plot panel
	 * 
	 * @param dataHandler
	 *            The datahandler to query
	 */

	public boolean doesDataHandlerExist(DataHandler dataHandler) {
		boolean exists = false;
		// Only MapDataLayer instances are checked, by data source name ignoring case. The first
		// match returns true.
		for (int i = 0; i < dataLayers.size(); i++) {
			DataLayer dataLayer = (DataLayer) dataLayers.get(i);
			if (dataLayer != null && dataLayer instanceof MapDataLayer) {
				MapDataLayer mdl = (MapDataLayer) dataLayer;
				if (mdl.getDataHandler().getDataSourceName().equalsIgnoreCase(dataHandler.getDataSourceName())) {
					exists = true;
					return exists;
				}
			}
		}
		return exists;
	}

	/**
	 * Query to see if a data layer exists
	 * 
	 * @param varName
	 *            - variable to locate
	 * @param dataHandler
	 *            - datahandler for the layer
	 * @param props
	 *            - ui properties
	 */

	protected boolean isExists(String varName, DataHandler dataHandler, UIProperties props) {
		return (getDataLayer(varName, dataHandler, props) != null);
	}

	/**
	 * Delete a data layer
	 * 
	 * @param variable
	 *            variable associated with the data handler
	 * @param dataHandler
	 *            datahandler for the layer
	 * @param props
	 *            ui properties
	 */

	private void deleteDataLayer(String variable, DataHandler dataHandler, UIProperties props) {
		boolean found = false;
		// Only the first matching layer is removed. Its property model is dropped, its plot key is
		// removed and the panel's busy listener is detached.
		ManagableDataLayer dataLayer = getDataLayer(variable, dataHandler, props);
		if (dataLayer != null) {
			dataLayers.remove(dataLayer);
			propertyCoordinator.deletePropertyModel(dataLayer);
			found = true;
		}

		if (found) {
			// Image layers were put in the region through their inner image layer, so that inner
			// layer is what is removed.
			if (dataLayer instanceof HandlerImageMapDataLayer) {
				mapPR.removeDataLayer(((HandlerImageMapDataLayer) dataLayer).getImageDataLayer());
			} else {
				mapPR.removeDataLayer(dataLayer);
			}
			mapPR.getPlotPanel().removePlotKey(dataLayer.getPlotKey());
			dataLayer.removeBusyListener(this.getBusyListener());
			dataLayer = null;
		}
	}

	/**
	 * Get a data layer
	 * 
	 * @param variable
	 *            variable associated with the data handler
	 * @param dataHandler
	 *            datahandler for the layer
	 * @param props
	 *            ui properties
	 */

	public ManagableDataLayer getDataLayer(String variable, DataHandler dataHandler, UIProperties props) {
		boolean found = false;
		DataLayerInterface dataLayer = null;
		ManagableDataLayer mdl = null;
		try {
			// The first layer in list order that matches wins. With both variable and props given,
			// a layer matches on data source name and variable (both ignoring case) and on an
			// equal plot type. If either is null, the source name alone decides.
			for (int i = 0; i < dataLayers.size(); i++) {
				dataLayer = dataLayers.get(i);
				if (dataLayer != null && dataLayer instanceof ManagableDataLayer) {
					mdl = (ManagableDataLayer) dataLayer;
					if (variable != null && props != null) {
						if (mdl.getDataHandler().getDataSourceName().equalsIgnoreCase(dataHandler.getDataSourceName())
								&& mdl.getUIProperties().getPlotType() == props.getPlotType() && mdl.getVariable().equalsIgnoreCase(variable)
								) {
							found = true;
							break;
						}
					} else if (mdl.getDataHandler().getDataSourceName().equalsIgnoreCase(dataHandler.getDataSourceName())) {
						found = true;
						break;
					}
				}
			}

			if (found) {
				return (mdl);
			} else {
				return null;
			}
		} catch (Exception e) {
			// Any exception during the search is reported and the result is null.
			error("getDataLayer ", e, 1536);
			return null;
		}
	}

	/**
	 * Count the data layers for a variable
	 * 
	 * @param variable
	 *            variable associated with the data handler
	 * @param dataHandler
	 *            datahandler for the layer
	 */

	public int getDataLayerCount(String variable, DataHandler dataHandler) {
		int count = 0;
		DataLayerInterface dataLayer = null;
		try {
			for (int i = 0; i < dataLayers.size(); i++) {
				dataLayer = dataLayers.get(i);
				if (dataLayer != null && dataLayer instanceof ManagableDataLayer) {
					ManagableDataLayer mdl = (ManagableDataLayer) dataLayer;
					// A null variable counts nothing. Plot type is ignored, so one variable from
					// one file drawn with two plot types counts 2.
					if (variable != null && mdl.getDataHandler().getDataSourceName().equalsIgnoreCase(dataHandler.getDataSourceName())
							&& mdl.getVariable().equalsIgnoreCase(variable)) {
						count++;
					}
				}
			}

			return (count);
		} catch (Exception e) {
			error("getDataLayer ", e);
			return count;
		}
	}

	/**
	 * Query to see if a data layer exists
	 * 
	 * @param variable
	 *            variable to locate
	 * @param dataHandler
	 *            datahandler for the layer
	 * @param dataLayer
	 *            Existing data layer to query
	 */

	private boolean isExists(String variable, DataHandler dataHandler, ManagableDataLayer dataLayer) {
		boolean found = false;
		// Only the first part of each split variable name is compared, together with the data
		// source name.
		String[] names = DataHandlerUtilities.splitVarName(variable);
		String[] dlnames = DataHandlerUtilities.splitVarName(dataLayer.getVariable());
		if (dataLayer.getDataHandler().getDataSourceName().equalsIgnoreCase(dataHandler.getDataSourceName())
				&& names[0].equalsIgnoreCase(dlnames[0])) {
			found = true;
		}

		return found;
	}

	/**
	 * Paint the map plot panel
	 */

	public synchronized void paint(Graphics g) {
		super.paint(g);
	}

	public void updateTitles() {
		try {
			// The zone offset comes from a fixed units string and is subtracted from sampleTime.
			// The result is taken as seconds, multiplied by 1000 for milliseconds, and formatted
			// in UTC.
			String u = "days since 1990-01-01 00:00:00 +08";
			ISODateFormat isoDF = new ISODateFormat();
			double zoneOffset = isoDF.getTimeZoneOffset(u);
			SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			String dateStr = df.format(new Date((long) (1000 * (sampleTime - zoneOffset))));
			mapKey.setTimeString(dateStr);

			// Height is shown with at most two decimals, for example 3.14159 becomes "3.14 m". Any
			// exception leaves the key text as it was.
			DecimalFormat numFormat = new DecimalFormat("##.##");
			String heightStr = numFormat.format(sampleHeight);
			mapKey.setHeightString(heightStr + " m");
		} catch (Exception e) {

		}
	}

	/**
	 * Check that the plot point is within the bounds of the plot region
	 * 
	 * @param oxy
	 *            x, y point to test
	 */

	protected synchronized boolean withinRegion(GeoPoint oxy) throws DataException {
		boolean isWithinRegion = false;
		try {
			// Each layer can overwrite the flag, so the last layer that sets it decides. The
			// exception is a grid hit, which returns true at once. Any exception becomes a
			// DataException.
			for (int i = 0; i < dataLayers.size(); i++) {
				DataLayerInterface dl = dataLayers.get(i);
				if (dl instanceof HandlerImageMapDataLayer) {
					GeoDataImage image = (GeoDataImage) ((HandlerImageMapDataLayer) dl).getImage();
					if (image != null) {
						// transform from the map space (LatLong) to the image
						// pixels
						GeoPoint iijj = image.XYtoIJ(oxy.getX(), oxy.getY());
						isWithinRegion = (iijj != null);
					}
				} else if (dl instanceof NDimMapDataLayer) {
					Geometry geometry = ((NDimMapDataLayer) dl).getGeometry();
					if (geometry instanceof GeoGrid) {
						try {
							isWithinRegion = (((GeoGrid) geometry).XYtoIJ(oxy) != null);

						} catch (GridOutOfBoundsException gbe) {
							System.out.println("MPP Sample point not within region");
						}
						if (isWithinRegion)
							return isWithinRegion;
					} else if (geometry instanceof GeoPolygonPatch) {
						// Polygon patches are tested in lat/long, so a projected point is first
						// inverted through the display projection.
						LatLong ll = new LatLong(oxy);
						if (displayProjection != null) {
							displayProjection.inverse(new EastNorth(oxy), ll);
						}

						try {
							isWithinRegion = (((GeoPolygonPatch) geometry).XYtoI(ll) > -1);
						} catch (GridOutOfBoundsException gob) {
							isWithinRegion = false;
						}
					}

				}
			}
			return isWithinRegion;
		} catch (Exception ex) {
			throw new DataException("MapPlotPanel: Unsupported geometry.");
		}

	}

	public void changeDepthOrder(DataChangeEvent event) {

		ManagableDataLayer dl = getDataLayer(event.variable, event.dataHandler, event.props);
		Object object = event.object;
		// Only map data layers can be reordered. The action comes from a DepthOrderHandler menu
		// object or, failing that, from the action command.
		if (!(dl instanceof MapDataLayerInterface)) {
			return;
		}

		// Action taken from Menu
		if (object instanceof DepthOrderHandler) {
			changeDepthOrder(((DepthOrderHandler) object).getDepthOrderAction(), (MapDataLayerInterface) dl);

			// Action directly entered by user
		} else if (event.getActionCommand() != null) {
			changeDepthOrder(event.getActionCommand(), (MapDataLayerInterface) dl);
		}
	}

	private void changeDepthOrder(String action, MapDataLayerInterface dataLayer) {

		// With one layer nothing moves. Every layer is taken out of the region, the list is
		// reordered, and all are added back in list order, so list position becomes drawing order.
		// Keys are re-added or removed per layer's flag.
		if (dataLayers.size() > 1) {
			for (int i = 0; i < dataLayers.size(); i++) {
				DataLayer dl = (DataLayer) dataLayers.get(i);
				if (dl instanceof HandlerImageMapDataLayer) {
					mapPR.removeDataLayer(((HandlerImageMapDataLayer) dl).getImageDataLayer());
				} else {
					mapPR.removeDataLayer(dl);
				}
			}

			// Named actions match ignoring case. "move_to:" must be a lowercase prefix followed by
			// the target index.
			if (action.equalsIgnoreCase("send_to_back")) {
				sendToBack(dataLayer);
			} else if (action.equalsIgnoreCase("bring_to_front")) {
				bringToFront(dataLayer);
			} else if (action.equalsIgnoreCase("send_backwards")) {
				sendBackwards(dataLayer);
			} else if (action.equalsIgnoreCase("bring_forwards")) {
				bringForwards(dataLayer);
			} else if (action.startsWith("move_to:")) {
				moveTo(dataLayer, action.substring("move_to:".length()));
			}

			for (int i = 0; i < dataLayers.size(); i++) {
				DataLayerInterface dl = dataLayers.get(i);
				if (dl != null) {
					try {
						if (dl instanceof HandlerImageMapDataLayer) {
							mapPR.addDataLayer(((HandlerImageMapDataLayer) dl).getImageDataLayer());
						} else {
							mapPR.addDataLayer(dl);
						}

						if (dl instanceof ManagableDataLayer && ((ManagableDataLayer) dl).getUIProperties() != null) {
							if (((ManagableDataLayer) dl).getUIProperties().isShowMapPlotKey()) {
								mapPR.getPlotPanel().addPlotKey(dl.getPlotKey());
							} else {
								mapPR.getPlotPanel().removePlotKey(dl.getPlotKey());
							}
						}
					} catch (PlotException ex) {
						GUIUtilities.displayMessage(ex.getMessage());
					}
				}
			}
		}

		// Remove null data layers if they exist
		for (int i = 0; i < dataLayers.size(); i++) {
			MapDataLayerInterface dl = (MapDataLayerInterface) dataLayers.get(i);
			if (dl == null) {
				dataLayers.remove(i);
				i--;
			}
		}

	}

	// Send mapdl to the back of the data layers stack
	private void sendToBack(DataLayerInterface dataLayer) {
		// For example, index 2 in [A, B, C] gives [C, A, B]. A layer already at index 0 stays.
		int selectedIndex = dataLayers.indexOf(dataLayer);
		if (selectedIndex > 0) {
			dataLayers.remove(dataLayer);
			dataLayers.add(0, dataLayer);
		}
	}

	// Bring mapdl to the front of the data layers stack
	private void bringToFront(DataLayerInterface dataLayer) {
		int selectedIndex = dataLayers.indexOf(dataLayer);
		// For example, A in [A, B, C] gives [B, C, A].
		if (selectedIndex < (dataLayers.size() - 1)) { // not already at end
			dataLayers.remove(dataLayer);
			dataLayers.add(dataLayers.size(), dataLayer);
		}
	}

	// Reorder the mapdl to be lower in the data layers stack
	private void sendBackwards(DataLayerInterface dataLayer) {
		int selectedIndex = dataLayers.indexOf(dataLayer);
		// For example, index 3 moves to index 2.
		if (selectedIndex > 0) {
			dataLayers.remove(dataLayer);
			dataLayers.add((selectedIndex - 1), dataLayer);
		}
	}

	// Reorder the mapdl to be higher in the data layers stack
	private void bringForwards(DataLayerInterface dataLayer) {
		int selectedIndex = dataLayers.indexOf(dataLayer);
		// For example, index 1 in a list of 4 moves to index 2. After the removal the insert index
		// is at most the new size, so add stays in range.
		if (selectedIndex < (dataLayers.size() - 1)) { // not already at end
			dataLayers.remove(dataLayer);
			dataLayers.add((selectedIndex + 1), dataLayer);
		}
	}

	// Reorder the mapdl to the specified place in the data layers stack
	private void moveTo(DataLayerInterface dataLayer, String layerIndex) {
		int newIndex = -1;
		try {
			// For example, "move_to:2" on [A, B, C, D] for A gives [B, C, A, D]. Text that is not
			// a number is ignored, as is an index outside 0 to size-1.
			newIndex = Integer.valueOf(layerIndex);
		} catch (NumberFormatException ne) {
			return;
		}
		if (newIndex < dataLayers.size() && newIndex >= 0) {
			dataLayers.remove(dataLayer);
			dataLayers.add(newIndex, dataLayer);
		}
	}

	/**
	 * Get the mouse events
	 */

	public synchronized MapPlotPanelMouseEvents getMouseEvents() {
		return this.mapMouseEvents;
	}

	public void notifyInfoDialogClosed(DetailedAttributeInfoPane dialog) {
		// Only dialogs with a stored symbol layer cause a removal.
		if (infoSymbolMap.containsKey(dialog)) {
			PointDataLayer dl = (PointDataLayer) infoSymbolMap.get(dialog);
			mapPR.removeDataLayer(dl);
			infoSymbolMap.remove(dialog);
		}
	}

	private IndexedProperties getShapeAttributes(ShapeManager reader, int shapeId) {
		IndexedProperties collection = null;
		// Returns null when the reader gives no attributes. Otherwise each attribute's value is
		// added as a string under its name.
		ShapeAttribute[] attributes = reader.getAttributeSet(shapeId).getAttributes();
		if (attributes != null) {
			collection = new IndexedProperties();
			for (int i = 0; i < attributes.length; i++) {
				String name = attributes[i].getName();
				String value = attributes[i].getValue().toString();
				collection.add(name, value);
			}
		} else {
			return collection;
		}
		return collection;
	}

	private IndexedProperties getKeyShapeAttributes(ShapeManager reader, int shapeId) {
		IndexedProperties collection = null;
		IndexedProperties keyValues = null;
		ShapeAttribute[] attributes = reader.getAttributeSet(shapeId).getAttributes();
		if (attributes != null) {
			collection = new IndexedProperties();
			for (int i = 0; i < attributes.length; i++) {
				String name = attributes[i].getName();
				String value = attributes[i].getValue().toString();
				collection.add(name, value);
			}

			// The collection is formatted first. Taxon is kept as a bare value, while site name,
			// region and year are prefixed with their labels.
			collection = AttributeDisplayHandler.format(collection, serverRoot);
			keyValues = new IndexedProperties();
			if (collection.size() > 0) {
				String value = collection.getValue(AttributeDisplayHandler.TAXON);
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
			// When none of those keys is present, every formatted attribute is copied. When the
			// reader gives no attributes, null is returned.
			if (keyValues.size() == 0) {
				for (int i = 0; i < collection.size(); i++) {
					keyValues.add(collection.getName(i), collection.getValue(i));
				}
			} else {
				return keyValues;
			}

		} else {
			return keyValues;
		}
		return keyValues;
	}

	private void setAttributeInfo() {

		IndexedProperties coll = null;
		// The pane is rebuilt from the recorded locations, starting with the last recorded. A
		// location is skipped when its layer can no longer be found in dataLayers.
		attrInfoPane.clear();
		// Start top and work down
		for (int i = (infoLocationList.size() - 1); i >= 0; i--) {
			InfoLocation loc = infoLocationList.get(i);
			if (loc.shapeId != -1) {
				ShapeFileMapDataLayer shDL = (ShapeFileMapDataLayer) loc.dl;
				String dsName = shDL.getDataHandler().getDataSourceName();
				// Shape entries are keyed by site name when present, otherwise by variable and
				// source. With a variable, the file location is also added.
				if (getDataLayer(shDL.varName, shDL.dataHandler, shDL.properties) != null) { // still active
					coll = getShapeAttributes(shDL.getShapeReader(), loc.shapeId);
					AttributeKey key = null;
					if (coll != null && coll.size() > 0) {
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
				// Point locations are looked up with the layer's own UI properties, so the lookup
				// matches variable and plot type.
				if (loc.xy != null
						&& getDataLayer(loc.dl.getVariable(), loc.dl.getDataHandler(),
								(loc.dl instanceof ManagableDataLayer) ? loc.dl.getUIProperties() : null) != null) {
					coll = mapMouseEvents.getAttributes(loc.dl, loc.xy);
					if (coll.size() > 0) {
						AttributeKey key = new AttributeKey(loc.dl.getVariable(), loc.dl.getDataHandler().getDataSourceName());
						attrInfoPane.setValue(key, coll);
					}
				}
			}
		}
	}

	private void setInfoLocation(Object object, ManagableDataLayer dl) {
		InfoLocation infoLocation = new InfoLocation();
		// An Integer records a shape id. Anything else must be the clicked GeoPoint, which leaves
		// shapeId at -1.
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
	 * shapeId -1 marks a point location, which uses xy instead.
	 */
	class InfoLocation {
		int shapeId = -1;
		GeoPoint xy = null;
		ManagableDataLayer dl = null;
	}

	/**
	 * Handle mouse events on the panel
	 */

	protected class MapPlotPanelMouseEvents implements MouseListener, MouseMotionListener {

		/**
		 * mapPR must already exist here, which is why init builds the plot region first.
		 */
		public MapPlotPanelMouseEvents() {
			mapPR.getDrawingComponent().addMouseMotionListener(this);
			mapPR.getDrawingComponent().addMouseListener(this);
		}

		/**
		 * Build a text representation of the value, based on the properties gdl - map data layer ij - point coordinate
		 */

		private IndexedProperties buildGeoPointText(MapDataLayerInterface gdl, GeoPoint ij) {
			IndexedProperties collection = new IndexedProperties();
			// A null value array gives an empty collection. Each value name gets its converted
			// value, followed by a space and the unit when units exist. A NaN value gives an empty
			// string, so the name still appears.
			double[] v = gdl.getValues(ij);
			String t = "";
			if (v != null) {
				String[] n = gdl.getValueNames();
				String[] u = gdl.getValueUnits();
				for (int i = 0; i < n.length; i++) {
					t = "";

					if (!Double.isNaN(v[i])) {
						double d = v[i];
						t += Formatting.convert(v[i]);
						if (u != null) {
							t += " " + u[i];
						}
					}
					collection.add(n[i], t);
				}
			} else {
				return collection;
			}
			return collection;

		}

		private void handleSelectMode(GeoPoint xy, boolean remove) {
			try {
				// remove is true when shift is not held, so a plain press replaces the points
				// while a shift press adds one. A point outside every layer's region is not added,
				// but listeners are still notified.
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
			// The search radius is the squared native-space distance between the pressed point and
			// a point 8 screen pixels down and to the right. The parent id of the first entry
			// found is returned, or -1 when none is found.
			float tol = 8;
			int hoverShapeId = -1;
			GeoPoint ps1 = Screen.toLogical(e.getPoint());
			GeoPoint ps2 = Screen.toLogical(new Point((int) (e.getPoint().x + tol), (int) (e.getPoint().y + tol)));
			GeoPoint pn1 = shapeFileDL.screenToNative(ps1);
			GeoPoint pn2 = shapeFileDL.screenToNative(ps2);
			double dx = pn2.getX() - pn1.getX();
			double dy = pn2.getY() - pn1.getY();
			double dist2 = dx * dx + dy * dy;
			Collection<ShapeEntry> shapeEntries = shapeFileDL.overShape(pn1, dist2, ShapeManager.POINTS);

			if (shapeEntries.size() > 0) {
				for (Iterator it = shapeEntries.iterator(); it.hasNext();) {
					ShapeEntry shapeEntry = (ShapeEntry) it.next();
					hoverShapeId = shapeEntry.getParent().getId();
					break;
				}
			}
			return hoverShapeId;
		}

		protected IndexedProperties getAttributes(ManagableDataLayer dl, GeoPoint xy) {
			GeoPoint ij = null;
			Geometry csg = null;
			LatLong ll = null;
			IndexedProperties collection = new IndexedProperties();
			ll = new LatLong(xy);
			// The location is inverted to lat/long when projected. Non-geographic coordinate
			// handlers also report the raw x and y.
			if (displayProjection != null) {
				displayProjection.inverse(new EastNorth(xy), ll);
			}

			if ((dl.getDataHandler().getCoordinateDataHandler() != null) && (!dl.getDataHandler().getCoordinateDataHandler().isGeographic())) {
				collection.add("Grid indices", Formatting.convert(xy.getX()) + "   " + Formatting.convert(xy.getY()));
			}

			if (dl instanceof HandlerImageMapDataLayer) {
				GeoDataImage image = (GeoDataImage) ((HandlerImageMapDataLayer) dl).getImage();
				if (image != null) {
					ij = xy;
				} else {
					ij = null;
				}
				if (ij != null) {
					// transform from the map space (LatLong) to the image
					// pixels
					GeoPoint iijj = image.XYtoIJ(xy.getX(), xy.getY());
					// Image pixel indices count only when both are strictly greater than zero, and
					// the values are read at the map point.
					if (iijj != null && iijj.getX() > 0 && iijj.getY() > 0) {
						collection.add("Grid indices", new Integer((int) iijj.getX()).toString() + "   "
								+ new Integer((int) iijj.getY()).toString());

						if (iijj != null && !Double.isNaN(ij.getX())) {
							IndexedProperties values = buildGeoPointText((HandlerImageMapDataLayer) dl, ij);
							for (int i = 0; i < values.size(); i++) {
								collection.add(values.getName(i), values.getValue(i));
							}
						}
					}
				}
			} else if (dl instanceof NDimMapDataLayer) {
				csg = ((NDimMapDataLayer) dl).getGeometry();
				if (csg != null) {
					if (csg instanceof GeoGrid) {
						ij = ((GeoGrid) csg).unvalidatedXYtoIJ(xy);
					} else {
						ij = null;
					}
					if (ij != null) {
						// Grid indices are shown only when both are strictly positive, yet values
						// are read for any index that is not NaN.
						if (ij.getX() > 0 && ij.getY() > 0) { // Are we within the grid?
							collection.add("Grid indices", new Integer((int) ij.getX()).toString() + "   " + new Integer((int) ij.getY()).toString());
						}

						if (ij != null && !Double.isNaN(ij.getX())) {
							IndexedProperties values = buildGeoPointText((NDimMapDataLayer) dl, ij);
							for (int i = 0; i < values.size(); i++) {
								collection.add(values.getName(i), values.getValue(i));
							}

						}
					}
				}
			} else if (dl instanceof MapDataLayerInterface) {
				// Other map layers read their values at the lat/long point.
				IndexedProperties values = buildGeoPointText((MapDataLayerInterface) dl, ll);
				for (int i = 0; i < values.size(); i++) {
					collection.add(values.getName(i), values.getValue(i));
				}
			}

			// Cursor position, global attributes and the data file are appended only when
			// something was found, so an empty result stays empty.
			if (collection.size() > 0) {
				collection.add("Cursor Position", ll.getLatString() + "   " + ll.getLongString());
				try {
					AttributeInfoList attr = dl.getDataHandler().getGlobalAttributes();
					for (int i = 0; i < attr.size(); i++) {
						AttributeInfo ai = attr.attributeAt(i);
						collection.add(ai.getName(), ai.getStringValue());
					}

					collection.add("Data file", dl.getDataHandler().getDataSourceName());
					return collection;
				} catch (DataException e) {
					System.out.println(e.getMessage());
				}
			}
			return collection;

		}

		private IndexedProperties getKeyAttributes(ManagableDataLayer dl, GeoPoint xy) {
			GeoPoint ij = null;
			Geometry csg = null;
			LatLong ll = null;

			IndexedProperties collection = new IndexedProperties();
			ll = new LatLong(xy);
			if (displayProjection != null) {
				displayProjection.inverse(new EastNorth(xy), ll);
			}

			if ((dl.getDataHandler().getCoordinateDataHandler() != null) && (!dl.getDataHandler().getCoordinateDataHandler().isGeographic())) {
				collection.add("i/j", "i/j:  " + Formatting.convert(xy.getX()) + "/ " + Formatting.convert(xy.getY()));

			}

			if (dl instanceof MapDataLayerInterface) {
				MapDataLayerInterface mdl = (MapDataLayerInterface) dl;

				if (dl instanceof HandlerImageMapDataLayer) {
					GeoDataImage image = (GeoDataImage) ((HandlerImageMapDataLayer) dl).getImage();
					if (image != null) {
						ij = xy;
					}
					if (ij != null) {
						// transform from the map space (LatLong) to the image
						// pixels
						GeoPoint iijj = image.XYtoIJ(xy.getX(), xy.getY());
						// Unlike getAttributes, indices of zero are accepted here, and entries use
						// "i/j" keys.
						if (iijj != null && iijj.getX() >= 0 && iijj.getY() >= 0) {
							collection.add("i/j",
									"i/j:  " + new Integer((int) iijj.getX()).toString() + "/" + new Integer((int) iijj.getY()).toString());
							if (iijj != null && !Double.isNaN(ij.getX())) {
								IndexedProperties values = buildGeoPointText(mdl, ij);
								for (int i = 0; i < values.size(); i++) {
									collection.add(values.getName(i), values.getValue(i));
								}
							}
						}
					}
				} else if (dl instanceof NDimMapDataLayer) {

					csg = mdl.getGeometry();
					if (csg != null) {
						if (csg instanceof GeoGrid) {
							ij = ((GeoGrid) csg).unvalidatedXYtoIJ(xy);
							if (ij != null) {
								if (ij.getX() >= 0 && ij.getY() >= 0) {
									collection.add("i/j", "i/j:  " + String.valueOf((int) ij.getX()) + "/" + String.valueOf((int) ij.getY()));
								}
								if (!Double.isNaN(ij.getX())) {
									collection.putIndexMap(buildGeoPointText(mdl, ij));
								}

							}

						} else if (csg instanceof GeoPolygonPatch) {
							// For polygon patches, an out-of-bounds point leaves the box index at
							// -1, and no values are shown.
							int i = -1;
							try {
								i = ((GeoPolygonPatch) csg).XYtoI(ll);
							} catch (GridOutOfBoundsException e) {
							}
							if (i > -1) {
								collection.add("box", "box:  " + i);
								mdl.getValues(ll);
								IndexedProperties values = buildGeoPointText(mdl, ll);
								for (int j = 0; j < values.size(); j++) {
									collection.add(values.getName(j), values.getValue(j));
								}
							}
						}

					}
				} else {
					IndexedProperties values = buildGeoPointText(mdl, ll);
					for (int i = 0; i < values.size(); i++) {
						collection.add(values.getName(i), values.getValue(i));
					}
				}
			}
	
			// The key collection is formatted before it is returned.
			collection = AttributeDisplayHandler.format(collection, serverRoot);
			return collection;
		}

		private PointDataLayer createInfoDataLayer(GeoPoint xy) {
			PointDataLayer pointDL = null;
			// Any previous marker is removed first, so only one info marker shows at a time.
			clearInfoDataLayer();

			GeoPointSet gpset = new GeoPointSet(xy);
			Symbol symbol1 = Symbols.getStandardSymbol(Symbols.FILLED_INFO);
			Symbol symbol2 = Symbols.getStandardSymbol(Symbols.OPEN_INFO);
			// The same point is drawn twice: a filled symbol in blue and an open symbol in yellow
			// on top, at size 20.
			pointDL = new PointDataLayer(new GeoPointSet[] { gpset, gpset }, new Color[] { Color.blue, Color.yellow }, null,
					new Symbol[] { symbol1, symbol2 });
			pointDL.setSymbolSize(20.0f);

			try {
				infoSymbolList.add(pointDL);
				mapPR.addDataLayer(pointDL, MARKER_LEVEL);
			} catch (PlotException e) {
				System.out.println(e.getMessage());
			}
			return pointDL;
		}

		private void handleInfoMode(MouseEvent e) {
			boolean showDialog = false;
			IndexedProperties coll = null;
			// Each click clears the previous locations and pane entries, then walks layers from
			// top to bottom.
			GeoPoint xy = mapPR.fromScreen(Screen.toLogical(e.getPoint()));
			infoLocationList.clear();
			attrInfoPane.clear();
			// Start top and work down
			for (int i = dataLayers.size() - 1; i >= 0; i--) {
				DataLayerInterface dl = dataLayers.get(i);
				// Shape-file layers contribute only when a shape lies under the click. Their layer
				// attributes are appended before formatting.
				if (dl instanceof ShapeFileMapDataLayer) {
					ShapeFileMapDataLayer shDL = (ShapeFileMapDataLayer) dl;
					String dsName = shDL.getDataHandler().getDataSourceName();
					int shapeId = getShapeId(shDL, e);
					if (shapeId != -1) {
						setInfoLocation(new Integer(shapeId), shDL);
						coll = getShapeAttributes(shDL.getShapeReader(), shapeId);
						if (coll == null) {
							coll = new IndexedProperties();
						}
						if (shDL.getAttributes() != null) {
							for (int x = 0; x < shDL.getAttributes().size(); x++) {
								coll.add(shDL.getAttributes().getName(x), shDL.getAttributes().getValue(x));
							}
						}
						coll = AttributeDisplayHandler.format(coll, serverRoot);
						AttributeKey key = null;
						if (coll.size() > 0) {
							showDialog = true;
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
				} else if (dl instanceof ManagableDataLayer) {
					// Every other managed layer records the click point, even when it produces no
					// attributes.
					setInfoLocation(xy, (ManagableDataLayer) dl);
					coll = getAttributes((ManagableDataLayer) dl, xy);
					if (((ManagableDataLayer) dl).getAttributes() != null) {
						IndexedProperties attr = ((ManagableDataLayer) dl).getAttributes();
						for (int x = 0; x < attr.size(); x++) {
							coll.add(attr.getName(x), attr.getValue(x));
						}
					}
					coll = AttributeDisplayHandler.format(coll, serverRoot);
					if (coll.size() > 0) {
						showDialog = true;
						AttributeKey key = new AttributeKey(((ManagableDataLayer) dl).getVariable(),
								((ManagableDataLayer) dl).getDataHandler().getDataSourceName());
						attrInfoPane.setValue(key, coll);
					}
				}
			}
			// The info marker is shown when any layer produced attributes; otherwise it is
			// cleared.
			if (coll != null) {
				if (showDialog) {
					createInfoDataLayer(xy);
				} else {
					clearInfoDataLayer();
				}
			} else {
				clearInfoDataLayer();
			}
		}

		private void clearInfoDataLayer() {
			PointDataLayer pointDL = null;
			// Removes the single marker layer from the region and empties the list.
			if (infoSymbolList.size() > 0) {
				pointDL = (PointDataLayer) infoSymbolList.get(0);
				mapPR.removeDataLayer(pointDL);
				infoSymbolList.clear();
			}
		}

		public void mousePressed(MouseEvent e) {
			GeoPoint xy = mapPR.fromScreen(Screen.toLogical(e.getPoint()));
			// Nothing happens until a variable has created a primary layer.
			if (primaryDL == null) {
				return;
			}

			// A press whose modifiers equal exactly the right-button mask is ignored.
			if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
				return;
			}
			// while data is being read
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			if (dataLayers.size() > 0) {

				// Only SELECT mode acts on a press. The wait cursor covers the region test.
				switch (ppg.getInputMode()) {
				case SELECT:
					handleSelectMode(xy, (e.getModifiers() & InputEvent.SHIFT_MASK) == 0);
					break;
				default:
					break;
				}
			}
			// reset cursor
			setCursor(Cursor.getDefaultCursor());
		}

		public void mouseDragged(MouseEvent e) {
			// Dragging repeats the press, so each drag event places a sample point.
			mousePressed(e);
		}

		public synchronized void mouseMoved(MouseEvent e) {
			IndexMap<String, Object> hotSpotData = new IndexMap<String, Object>();
			GeoPoint xy = mapPR.fromScreen(Screen.toLogical(e.getPoint()));
			boolean hotspot = false;
			LatLong ll = null;
			// The status label shows the pointer's lat/long, inverted from the projection when one
			// is set.
			if (xy != null) {
				ll = new LatLong(xy);
				if (displayProjection != null) {
					displayProjection.inverse(new EastNorth(xy), ll);
				}

				frame.setStatusLabel(DMPLFeatureManager.getInstance().format(ll));
			}

			// The summary pane is rebuilt on every move, from the top layer down.
			attrSummaryPane.clear();
			// Start top and work down
			for (int i = dataLayers.size() - 1; i >= 0; i--) {
				DataLayerInterface dl = dataLayers.get(i);
				if (dl != null) {
					if (dl instanceof ShapeFileMapDataLayer) {
						ShapeFileMapDataLayer shDL = (ShapeFileMapDataLayer) dl;
						int shapeId = getShapeId(shDL, e);
						if (shapeId != -1) {
							IndexedProperties coll = getKeyShapeAttributes(shDL.getShapeReader(), shapeId);
							// A taxon value becomes the summary title and is removed from the
							// entries. Otherwise the variable, or the data source when there is no
							// variable, is used.
							if (coll != null && coll.size() > 0) {
								String value = coll.getValue(AttributeDisplayHandler.TAXON);
								if (value != null) {
									coll.remove(AttributeDisplayHandler.TAXON);
									attrSummaryPane.setValue(value, null, null, coll);
								} else {
									if (shDL.getVariable() != null) {
										coll.add("Data file", shDL.getDataHandler().getDataSourceName());
										attrSummaryPane.setValue(shDL.getVariable(), null, null, coll);
									} else
										attrSummaryPane.setValue(shDL.getDataHandler().getDataSourceName(), shDL.getDataHandler(), null, coll);
								}
							}
							// A shape under the pointer marks a hotspot even when it has no
							// attributes.
							hotspot = true;
						}
					} else if (dl instanceof ManagableDataLayer && xy != null) {
						IndexedProperties coll = getKeyAttributes((ManagableDataLayer) dl, xy);
						ManagableDataLayer mdl = (ManagableDataLayer) dl;
						// Managed layers appear in the summary only while visible and only when
						// they produced attributes.
						if (coll.size() > 0 && mdl.isVisible()) {
							attrSummaryPane.setValue(mdl.getVariable(), mdl.getDataHandler(), mdl.getUIProperties(), coll);
						}
					}

					// Hotspot layers add their data under their own name.
					if (dl instanceof HotspotDataLayer && ((HotspotDataLayer) dl).hasDataAt(ll)) {
						hotSpotData.add(((HotspotDataLayer) dl).getName(), ((HotspotDataLayer) dl).getDataAt(ll));
						hotspot = true;
					}

				}
			}

			// The tooltip position is the panel's screen location plus the event's offset.
			Point s = MapPlotPanel.this.getLocationOnScreen();
			MapPlotPanel.this.updateHotSpot(hotspot, xy, new Point(s.x + e.getX(), s.y + e.getY()), hotSpotData);
		}



		public void mouseClicked(MouseEvent e) {
			mapPR.fromScreen(Screen.toLogical(e.getPoint()));
			if (primaryDL == null) {
				return;
			}

			if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
				return;
			}
			if (dataLayers.size() > 0) {

				// Only INFO mode acts on a click.
				switch (ppg.getInputMode()) {
				case DataPlotPanelGroup.INFO:
					handleInfoMode(e);
					break;
				default:
					break;
				}
			}
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
			// Leaving the panel clears the summary and the status label.
			attrSummaryPane.clear();
			frame.setStatusLabel("");
		}
	}

	/**
	 * Get the property coordinator
	 * 
	 * @return The PropertyCoordinator
	 */

	public PropertyCoordinator getPropertyCoordinator() {
		return propertyCoordinator;
	}

	/**
	 * Get the default plot region
	 * 
	 * @return The PlotRegion
	 */

	public PlotRegion getDefaultPlotRegion() {
		return (this.mapPR);
	}

	/**
	 * Set the property coordinator
	 * 
	 * @param propertyCoordinator
	 *            - property coordinator to set
	 */

	public void setPropertyCoordinator(PropertyCoordinator propertyCoordinator) {
		this.propertyCoordinator = propertyCoordinator;
	}

	@Override
	public void shapeEnter(Collection<ShapeEntry> entries, Point p) {
		// Only entries with tooltips are joined, each followed by a line break. If none has a
		// tooltip, nothing is shown.
		if (entries.isEmpty()) {
			return;
		}

		Iterator<ShapeEntry> it = entries.iterator();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<html>");
		boolean valid = false;
		while (it.hasNext()) {
			ShapeEntry entry = it.next();
			if (!entry.hasTooltip()) {
				continue;
			}
			valid = true;
			buffer.append(entry.getToolTipText(p));
			buffer.append("<br>");
		}

		if (!valid) {
			return;
		}

		buffer.append("</html>");

		Point mp = getLocationOnScreen();

		// The tooltip is placed at the reported point offset by the panel's screen location.
		ToolTipWindow.show(buffer.toString(), new Point(mp.x + p.x, mp.y + p.y), 2000L, -1L, false);
	}

	@Override
	public void shapeExit(Collection<ShapeEntry> entries, Point p) {
	}

	public void clearInfoDataLayer() {
		// Clears the marker through the mouse handler, so init must have run first.
		mapMouseEvents.clearInfoDataLayer();
		attrInfoPane.clear();
	}

	public PointMarkerDataLayer getSpMarkerDL() {
		return spMarkerDL;
	}



}
