/*
 * Shows time-series curves for variables picked from datasets and shows the value under the mouse
 * pointer. DataChangeEvents come in through addVariables or addVariable, which go through
 * createDataLayer. There each TSDataLayer is built or reused and given a PlotRegion: its own
 * region, one shared with a layer of the same data type or name, or a new one. All regions share
 * one TimeAxis, and dataLayerToPlotRegoinMap records which region each layer is drawn in.
 * redrawPlotRegion rebuilds the region list from the visible layers and their y-axis views. init
 * must run before any dataset arrives, because addDataset, setTime and the mouse listener read the
 * default region and marker layer that it creates.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.DMPLFeatureManager;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.handlers.CTDDataHandler;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.DataPlotPanel;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.event.VectorComponentChangeListener;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;
import au.jalrara.dmpl.plot.primitives.LineAxisView;
import au.jalrara.dmpl.plot.primitives.PlotAxis;
import au.jalrara.dmpl.plot.primitives.PlotAxisView;
import au.jalrara.dmpl.plot.primitives.PlotAxisViewIterator;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.plot.primitives.StandardAxisView;
import au.jalrara.dmpl.plot.primitives.TimeAxis;
import au.jalrara.dmpl.plot.primitives.TimeSeriesAxisView;
import au.jalrara.dmpl.plot.primitives.TimeSeriesPlotRegion;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.ui.DataChangeEvent;
import au.jalrara.dmpl.ui.DataTimeSlider;
import au.jalrara.dmpl.ui.IAttributePresenter;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.StatusPresenterInterface;
import au.jalrara.dmpl.ui.UIProperties;
import au.jalrara.dmpl.ui.VariablePropertiesProvider;
import au.jalrara.dmpl.ui.ZSlider;
import au.jalrara.dmpl.util.Screen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.event.ChangeEvent;

/**
 * A plot panel for the display of data in a time series format.
 * 
 */
public class TSPlotPanel extends DataPlotPanel implements
		VectorComponentChangeListener, PropertyChangeListener {

	/**
	 * Shared by every instance; its pattern and its UTC zone are set once in the static block
	 * below.
	 */
	static SimpleDateFormat df;

	/** the data layer representing line curve */
	private ArrowMarkerDataLayer tsLineDL = null;

	/** mouse events on the graph area */
	private PlotPanelMouseEvents tsMouseEvents = null;

	/** time axis */
	private TimeAxis timeAxis = null;

	/** x axis view */
	private TimeSeriesAxisView timeAxisView = null;

	/** default plot region */
	private PlotRegion defaulttsPR;

	/**
	 * Maps each TSDataLayer to the PlotRegion it is drawn in. createDataLayer and redrawPlotRegion
	 * write it, getPlotRegion searches it, and the delete methods remove entries or clear it.
	 */
	private HashMap dataLayerToPlotRegoinMap;

	/**
	 * Maps a variable name to a data type label and is supplied by init; it may be null. Axis
	 * titles use it, and getDataLayer uses it to put variables of the same type into one region.
	 * Lookups lower-case the name first, so keys are expected in lower case.
	 */
	private HashMap variableDatatypeMap;

	/** colour index */
	static int tsColourIndex = 0;

	static boolean deleteDataLayers = false;

	/**
	 * Becomes true after the first addDataset call has attached line axis views to the default
	 * region's y axis, so later datasets do not attach them again.
	 */
	private boolean initialised = false;

	private VariablePropertiesProvider propertiesPanel = null;

	private HashMap colourMap = null;

	private double timeOffset = 0;

	/**
	 * Receives selectVariable requests to show a variable's properties.
	 */
	private PropertyCoordinator propertyCoordinator = null;

	/**
	 * When true, setAxisExtents fixes the time axis to limitStartTime..limitEndTime, but only when
	 * both bounds are non-zero; when false, the time axis scales itself.
	 */
	private boolean limitRange = false;

	private double limitStartTime = 0;

	private double limitEndTime = 0;

	/**
	 * Text and tick colour for every y-axis view; the axis line itself takes the plot colour of
	 * its curve.
	 */
	private Color axisViewColor = Color.GRAY.darker();

	/**
	 * Status bar that shows the hover time formatted by mouseMoved and is blanked by mouseExited.
	 */
	private StatusPresenterInterface frame;

	/**
	 * Attribute pane filled with per-layer values while hovering and cleared on each move and on
	 * exit.
	 */
	private IAttributePresenter attrSummaryPane;

	static {
		df = new SimpleDateFormat("'Date:' dd MMM yyyy' 'HH:mm:ss' 'z");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * Loaded on first use by getTimeZone and replaced by propertyChange when the plot time zone
	 * setting changes.
	 */
	private TimeZone tz;

	/**
	 * Creates a new instance of TSPlotPanel
	 */
	public TSPlotPanel(MapProjection displayProjection, PropertyCoordinator propertyCoordinator, StatusPresenterInterface frame, IAttributePresenter attrSummaryPane, PlotLineStyleProvider plsp) {
		// Same as the full constructor with liftout set to false.
		this(displayProjection, propertyCoordinator, frame, attrSummaryPane, plsp, false);
	}

	/**
	 * Constructs a new panel.
	 * @param propertyCoordinator 
	 * @param attrSummaryPane 
	 * @param plsp 
	 */
	public TSPlotPanel(MapProjection displayProjection, PropertyCoordinator propertyCoordinator,
			StatusPresenterInterface frame, IAttributePresenter attrSummaryPane, PlotLineStyleProvider plsp, boolean liftout) {
		super("Time Series", liftout);
		this.displayProjection = displayProjection;
		this.propertyCoordinator = propertyCoordinator;
		this.frame = frame;
		this.attrSummaryPane = attrSummaryPane;
		this.plotLineStyleProvider = plsp;
		dataLayerToPlotRegoinMap = new HashMap();
		colourMap = new HashMap();
		// Registers for the "DMPL_TIMEZONE" property so that propertyChange can refresh tz when
		// the setting changes.
		DMPLFeatureManager.getInstance().addPropertyChangeListener("DMPL_TIMEZONE", this);
	}

	/**
	 * Initialise this panel.
	 * 
	 * @param propertiesPanel
	 *            the properties panel.
	 * @param variableDatatypeMap
	 *            the datatype map.
	 * @throws PlotException
	 * @throws DataException
	 */
	public void init(VariablePropertiesProvider propertiesPanel,
			HashMap variableDatatypeMap) throws PlotException, DataException {
		// Must run before any dataset is added: setupDefaultPlotRegion creates defaulttsPR and
		// tsLineDL, which addDataset, setTime, timeChanged and the mouse listener read.
		this.propertiesPanel = propertiesPanel;
		this.variableDatatypeMap = variableDatatypeMap;
		setupDefaultPlotRegion();
	}

	/**
	 * Create a new default plot region containing the axis, background, line
	 * curve layer,
	 * 
	 * @throws PlotException
	 * @throws DataException
	 */
	public void setupDefaultPlotRegion() throws PlotException, DataException {
		LineAxisView yAxisView = null;

		// One TimeAxis is shared by the default region and every region from createPlotRegion, so
		// all curves line up on the same time range.
		if (timeAxis == null) {
			timeAxis = new TimeAxis(true);
		}

		// Marker layer moved by setTime and drawn ghosted by timeChanged while the time slider is
		// dragged.
		tsLineDL = new ArrowMarkerDataLayer(true);

		// The y axis starts with a 0 to 1 extent.
		PlotAxis yaxis = new PlotAxis(0, 1, true);

		defaulttsPR = new TimeSeriesPlotRegion(timeAxis, yaxis);
		addPlotRegion(defaulttsPR);

		defaulttsPR.addDataLayer(tsLineDL, false);
		// The time axis views are created only once; the null check keeps a later call, or an
		// earlier createPlotRegion, from adding a second pair.
		if (timeAxisView == null) {
			timeAxisView = new TimeSeriesAxisView(this, timeAxis, TOP);
			addPlotAxisView(timeAxisView, BOTTOM);

			addPlotAxisView(new LineAxisView(this, timeAxis, BOTTOM), TOP);

			timeAxisView.setOuterBorderGap(-15);
		}
	}

	/**
	 * Builds a new region with its own y axis on the shared time axis, for a variable that has no
	 * region to share. The mouse listener is created here on first use; its constructor attaches
	 * to defaulttsPR's drawing component, so init must have run first.
	 */
	public PlotRegion createPlotRegion() throws PlotException, DataException {
		if (timeAxis == null) {
			timeAxis = new TimeAxis(true);
		}
		
		PlotAxis yaxis = new PlotAxis(0, 1, true);

		PlotRegion tsPR = new TimeSeriesPlotRegion(timeAxis, yaxis);
		addPlotRegion(tsPR);

		// Created once, so repeated regions do not register duplicate mouse listeners.
		if (tsMouseEvents == null) {
			tsMouseEvents = new PlotPanelMouseEvents();
		}
		if (timeAxisView == null) {
			timeAxisView = new TimeSeriesAxisView(this, timeAxis, TOP);
			addPlotAxisView(timeAxisView, BOTTOM);

			addPlotAxisView(new LineAxisView(this, timeAxis, BOTTOM), TOP);
		}

		return tsPR;
	}

	@Override
	protected boolean showTitle() {
		return false;
	}

	/**
	 * Returns null when the handler throws DataException, so callers must accept a null array as
	 * well as one with no data.
	 */
	protected double[] getTimes(DataHandler dataHandler) {
		double[] times = null;
		try {
			times = dataHandler.getTimes();
		} catch (DataException e) {
		}

		return times;
	}

	/**
	 * A dataset is added.
	 * 
	 * @param event
	 *            the data change event.
	 */
	public void addDataset(DataChangeEvent event) {
		// Only the first call does anything: it puts a line axis view on each side of the default
		// region's y axis and then sets initialised. A PlotException is ignored and leaves
		// initialised false, so the next call tries again.
		PlotAxisView leftAxisView = null;
		PlotAxisView rightAxisView = null;
		PlotAxis yaxis = null;

		try {
			if (!initialised) {
				yaxis = defaulttsPR.getYPlotAxis();

				if (leftAxisView == null) {
					leftAxisView = new LineAxisView(this, yaxis, LEFT);
					addPlotAxisView(leftAxisView, RIGHT);
				}
				if (rightAxisView == null) {
					rightAxisView = new LineAxisView(this, yaxis, RIGHT);
					((LineAxisView) rightAxisView).setOuterBorderGap(5);
					addPlotAxisView(rightAxisView, LEFT);
				}
				initialised = true;
			}
		} catch (PlotException ex) {
		}
	}

	/**
	 * A variable is added using its variable id(name).
	 * 
	 * @param event
	 *            the data change event.
	 * @return true if the variable was added.
	 */
	public boolean addVariable(DataChangeEvent event) {
		return addVariable(event, null);
	}

	/**
	 * Returns false for a null variable. Otherwise it returns true whenever isExists found no
	 * layer for this dataset and variable, whether or not createDataLayer gave back a region.
	 * PlotException and DataException are reported through error and then give false.
	 */
	public boolean addVariable(DataChangeEvent event, PropertyModel propertyModel) {
		boolean added = false;
		PlotRegion pr = null;

		try {
			if (event.variable == null) {
				return false;
			}

			// Makes sure the default y-axis views exist before the first layer is placed.
			addDataset(event);
			// check if the datalayer already exists - dataset and variable
			if (!isExists(event.variable, event.dataHandler)) {
				// A null region skips the axis set-up but still counts as added below.
				pr = createDataLayer(event.variable, event.time, event.height, event.dataHandler, event.props, event
						.getSamplePoints(), event.plotColour, propertyModel);

				if (pr != null) {
					updatePlotRegion(event.dataHandler, event.variable, pr, event.plotColour);
				}
				added = true;
			}
		} catch (PlotException pe) {
			error(pe);
		} catch (DataException de) {
			error(de, true);
		}

		return added;
	}

	/**
	 * Applies a batch of events and redraws once at the end. Each event's object is cast to
	 * PropertyModel. Events whose time is 0 are skipped by isValidTime. An existing layer is
	 * updated in place; an unknown variable goes through addVariable. Returns true if at least one
	 * new layer was added.
	 */
	public boolean addVariables(DataChangeEvent[] events) {
		DataChangeEvent event;
		PropertyModel pm;
		boolean added = false;
		for (int i=0; i<events.length; i++) {
			event = events[i];
			pm = (PropertyModel)event.object;
			
		if (isValidTime(event.getTime())) {
			try {
				// A layer found here is reused, so the panel never holds two layers for the same
				// variable and dataset.
				TSDataLayer dl = getDataTSLayer(event.variable, event.dataHandler);
				if (dl != null) {
					// already exists - just update the layer with new points
					dl.setPropertyModel(pm);
					// A null set of sample points means the variable should no longer be plotted,
					// so its layer is deleted.
					if (event.getSamplePoints() == null) {
						deleteDataLayer(event.variable, event.dataHandler);
					} else {
						try {
							// A NaN height leaves the layer's current height unchanged; a failure
							// to set the height is reported and the sample update still goes
							// ahead.
							if (!Double.isNaN(event.height)) {
								dl.setHeight(event.height);
							}
						} catch (Exception pe) {
							error(pe);
						}
						// The new sample points must be set before readData so that the data is
						// read for them.
						dl.setSamplePoints(event.getSamplePoints());
						dl.readData();
					}
				} else {
					if (addVariable(event, pm)) {
						 if (!added) {
							 added = true;
						 }
					}
				}
			} catch (DataException de) {
				error(de, true);
			} catch (UnsupportedDataView ue) {
				error(ue, true);
			}				
		}
	  }
		// A single redraw after the whole batch, rather than one per event.
		redrawPlotRegion();
		return added;
	}
	/**
	 * Groups layers whose DataVariables compare equal and gives every member of a group the union
	 * of their y extents, with auto-scaling turned off. For example, two equal variables with
	 * extents 2..5 and 1..4 both get 1..5. An extent of exactly 0..0 on the first member read is
	 * treated as not yet set.
	 */
	private void resetYExtents() {
		TSDataLayer firstdl;
		double prevl = 0.0;
		double prevu = 0.0;
		HashSet doneList;
		ArrayList tmpList = new ArrayList();
		PlotRegion pr;
		
		for (int i = 0; i < dataLayers.size(); i++) {
			TSDataLayer dl = (TSDataLayer) dataLayers.get(i);
			getPlotRegion(dl);
			tmpList.add(dl);
			
		}
		
		doneList = new HashSet();
		if (dataLayers.size() > 1) {
			while (tmpList.size() > 1) {
				for (int i = 0; i<tmpList.size(); ++i) {
					
					firstdl = (TSDataLayer)tmpList.get(i);
					
					for (int j=1; j<tmpList.size(); ++j) {
						TSDataLayer dl = (TSDataLayer)tmpList.get(j);
						if (DataHandlerUtilities.isEqual(firstdl.dv, dl.dv)) {
							
							doneList.add(firstdl);
							doneList.add(dl);
							// The matched layer is removed from tmpList and j steps back, so the
							// element that moves into index j is still checked.
							tmpList.remove(dl);
							--j;
						}
					}
					if (doneList.size() > 1) {
						
						for (Iterator it = doneList.iterator(); it.hasNext();) {
							TSDataLayer dl = (TSDataLayer) it.next();
							double l = getPlotRegion(dl).getYPlotAxis().getAxisExtent().getLower();
							double u = getPlotRegion(dl).getYPlotAxis().getAxisExtent().getUpper();
							// 0 and 0 mark "no extent read yet" for the current group; they are
							// reset after each group below.
							if (prevl == 0.0 && prevu == 0.0) {
								prevl = l;
								prevu = u;
							} else {
								if (prevl > l) {
									prevl = l;
								}
								if (prevu < u) {
									prevu = u;
								}
							}
						}
						
						for (Iterator it = doneList.iterator(); it.hasNext();) {
							TSDataLayer dl = (TSDataLayer) it.next();
							pr = getPlotRegion(dl);
							try {
								pr.getYPlotAxis().setAutoScaling(false);
								pr.getYPlotAxis().setAxisExtent(prevl, prevu);
							} catch (PropertyVetoException e1) {
								e1.printStackTrace();
							}
						}
						doneList.clear();
						prevl = 0;
						prevu = 0;
					}
				}
			}
			
		}
	}
	
	/**
	 * A variable is removed.
	 * 
	 * @param event
	 *            the data change event.
	 */
	public void removeVariable(DataChangeEvent event) {
		// Redraws here only if a layer was really removed; removeDataset then redraws again and
		// resets the time axis if no layers are left.
		if (deleteDataLayer(event.variable, event.dataHandler)) {
			redrawPlotRegion();
		}

		removeDataset(event);
	}

	/**
	 * event.object must be a UIProperties. The commands "AC_SHOW" and "AC_HIDE" only change
	 * visibility and return at once without a redraw. Any other command copies the show-plot and
	 * show-axis flags into the layer. The panel is redrawn even when no layer matches.
	 */
	public void editVariable(DataChangeEvent event) {
		TSDataLayer dl = getDataTSLayer(event.variable, event.dataHandler);
		UIProperties newProps = (UIProperties)event.object;

		if (dl != null) {
			if ("AC_SHOW".equals(event.getActionCommand()) && !dl.isVisible()) {
				dl.setVisible(true);
				return;
			}
			if ("AC_HIDE".equals(event.getActionCommand()) && dl.isVisible()) {
				dl.setVisible(false);
				return;
			}
			if (dl.isVisible() != newProps.isShowTSPlot()) {
				dl.setVisible(newProps.isShowTSPlot());
			}
			dl.getUIProperties().setShowTSPlot(newProps.isShowTSPlot());
			dl.getUIProperties().setShowTSPlotAxis(newProps.isShowTSPlotAxis());
			revalidate();
		}

		redrawPlotRegion();
	}

	/**
	 * Stores the limit and applies it at once; a later setAxisExtents() call reapplies the stored
	 * values.
	 */
	public void setAxisExtents(boolean limitRange, double startTime, double endTime) {
		this.limitRange = limitRange;
		this.limitStartTime = startTime;
		this.limitEndTime = endTime;

		setAxisExtents();
	}

	/**
	 * With limitRange set but either bound equal to 0, nothing changes. For example, a start time
	 * of 0 leaves the axis's current scaling in place. A veto from the axis is only printed.
	 */
	public void setAxisExtents() {
		try {
			if (limitRange) {
				if (limitStartTime != 0 && limitEndTime != 0) {
					timeAxis.setAutoScaling(false);
					timeAxis.setAxisExtent(limitStartTime, limitEndTime);
				}
			} else {
				timeAxis.setAutoScaling(true);
			}

		} catch (PropertyVetoException pe) {
			System.out.println("Incorrect values for axis extent");
		}
	}

	/**
	 * Works in two passes. The first detaches every layer from its region and removes that region
	 * from the panel. The second re-adds only the visible layers, puts them back into the map, and
	 * rebuilds their y-axis view when isShowTSPlotAxis is set. The regions of hidden layers stay
	 * removed. Every layer, visible or not, is marked dirty so it redraws on its next paint.
	 */
	public void redrawPlotRegion() {
		PlotRegion pr = null;

		try {
			invalidate();
			for (int i = 0; i < dataLayers.size(); i++) {
				TSDataLayer dl = (TSDataLayer) dataLayers.get(i);
				pr = getPlotRegion(dl);

				if (pr != null) {
					pr.removeDataLayer(dl);
					removePlotRegion(pr);
				}
			}

			for (int i = 0; i < dataLayers.size(); i++) {
				TSDataLayer dl = (TSDataLayer) dataLayers.get(i);

				if (dl.isVisible()) {
					pr = getPlotRegion(dl);
					dataLayerToPlotRegoinMap.put(dl, pr);
					addPlotRegion(pr);
					pr.addDataLayer(dl);
					if (dl.getUIProperties().isShowTSPlotAxis() && pr != null) {
						updatePlotRegion(dl.getDataHandler(), dl.getVariable(), pr, dl.getPlotColour());
					}
				}
				dl.markAsDirty();
			}
		} catch (DataException de) {
			System.out.println("TSPlotPanel : redrawPlotRegion " + de.getMessage());
		} catch (PlotException pe) {
			System.out.println("TSPlotPanel : redrawPlotRegion " + pe.getMessage());
		}

		revalidate();
	}

	/**
	 * Sets the displayed time in the panel.
	 * 
	 * @param time
	 *            the time to display.
	 * @throws DataException
	 */
	public void setTime(double time) throws DataException {
		// Only moves the time marker layer; the data layers are not changed here.
		tsLineDL.setValue(time);
	}

	/**
	 * Add a data layers to default plot region.
	 * 
	 * @param dl
	 *            the data layer to add.
	 * @param level
	 *            the request level for the data layer in the panel layers.
	 * @throws PlotException
	 */
	public void addDataLayer(DataLayerInterface dl, int level)
			throws PlotException {
		// Goes into the default region and the shared layer list, not into a per-variable region
		// from the map.
		dataLayers.add(dl);

		defaulttsPR.addDataLayer(dl, level);
		redrawPlotRegion();
	}

	/**
	 * Remove a data layers from default plot region.
	 * 
	 * @param dl
	 *            the data layer to remove.
	 */
	public void removeDataLayer(DataLayerInterface dl) throws PlotException {
		dataLayers.remove(dl);

		defaulttsPR.removeDataLayer(dl);
		redrawPlotRegion();
	}

	/**
	 * With no layers left, the time extent is reset to 0..0, the same value setAxisExtent treats
	 * as unset.
	 */
	public void removeDataset(DataChangeEvent event) {
		if (dataLayers.size() == 0) {
			timeAxis.getAxisExtent().setLower(0);
			timeAxis.getAxisExtent().setUpper(0);
		}
		redrawPlotRegion();
	}

	/**
	 * Sets the x axis extent.
	 */
	public void setAxisExtent(DataHandler[] dataHandlers) {
		double minTime = 0.0, maxTime = 0.0;

		try {
			if (!limitRange) {
				timeAxis.setAutoScaling(true);
			}

			if (timeAxis.getAutoScaling()) {
				for (int i = 0; i < dataHandlers.length; i++) {
					double[] times = dataHandlers[i].getTimes();
					if (times != null) {
						// 0.0 means "not set yet", so the first handler with times sets the bound
						// and later handlers only widen it.
						if (minTime == 0.0)
							minTime = times[0];
						else if (minTime > times[0])
							minTime = times[0];

						if (maxTime == 0.0)
							maxTime = times[times.length - 1];
						else if (maxTime < times[times.length - 1])
							maxTime = times[times.length - 1];
					}
				}
				timeAxis.setAxisExtent(minTime, maxTime);
				timeAxis.setAutoScaling(false);
			} else {
				System.out.println("auto scale off");
			}
		} catch (DataException de) {
			de.printStackTrace();
		} catch (PropertyVetoException pe) {
			pe.printStackTrace();
		}
	}

	/**
	 * Height has been changed.
	 * 
	 * @param event
	 *            the data change event.
	 */
	public void heightChanged(DataChangeEvent event) {
		// event.object must be a ZSlider. The height is applied only once the slider has settled,
		// not on each drag step. Any exception, including a failed cast, is shown as a message.
		Object o = event.object;

		try {
			ZSlider ds = (ZSlider) o;
			if (!ds.isAdjusting()) {
				setHeight(event.getDataHandler(), event.getHeight(), event.getVariable());
			}
		} catch (Exception ex) {
			GUIUtilities.displayMessage(ex.getMessage());
		}
	}

	/**
	 * Time has been selected.
	 * 
	 * @param event
	 *            the data change event.
	 */
	public void timeChanged(DataChangeEvent event) {
		// event.object must be a DataTimeSlider. While it is dragged and the panel is visible, a
		// ghost marker is painted straight onto the default region's component Graphics without a
		// full repaint. When dragging ends, setTime commits the marker position.
		Object o = event.object;

		try {
			DataTimeSlider ts = (DataTimeSlider) o;
			if (ts.isAdjusting() && isVisible()) {
				Graphics g = defaulttsPR.getDrawingComponent().getGraphics();
				try {
					tsLineDL.paintGhosted(g, defaulttsPR, event.time);
				} finally {
					// getGraphics gives a new Graphics object that has to be disposed; it can be
					// null when the component is not displayable.
					if (g != null) {
						g.dispose();
					}
				}
			} else {
				setTime(event.time);
			}
		} catch (DataException ex) {
			GUIUtilities.displayMessage(ex.getMessage());
		}
	}

	/**
	 * State of an object has been changed.
	 * 
	 * @param e
	 *            change event that has occurred.
	 */
	public void stateChanged(ChangeEvent e) {
	}

	/**
	 * Select one or more variable properties for editing.
	 * 
	 * @param event
	 *            the data change event.
	 */
	public void selectVariable(DataChangeEvent event) {
		// The properties view opens only when the action command fails the inherited valid check.
		if (!valid(event.getActionCommand())) {
			propertyCoordinator.showProperty(event);
		}
	}

	/**
	 * Delete an existing data layer from default plot region.
	 * 
	 * @param variable
	 *            the variable name.
	 * @param dataHandler
	 *            the data handler of the dataset.
	 */
	private boolean deleteDataLayer(String variable, DataHandler dataHandler) {
		boolean foundTS = false;
		boolean deleted = false;
		TSDataLayer dataLayer = null;
		PlotRegion pr;

		try {
			for (int i = 0; i < dataLayers.size(); i++) {
				dataLayer = (TSDataLayer) dataLayers.get(i);
				if (dataLayer != null) {
					if (dataLayer.getDataHandler().getDataSourceName().equalsIgnoreCase(
							dataHandler.getDataSourceName())
							&& dataLayer.getVariable().equalsIgnoreCase(dataHandler.getVariable(variable).getName())) {
						foundTS = true;
						break;
					}
				}
			}

			if (foundTS) {
				timeAxis.removePropertyChangeListener(dataLayer);
				pr = getPlotRegion(dataLayer);
				pr.removeDataLayer(dataLayer);
				dataLayers.remove(dataLayer);
				dataLayerToPlotRegoinMap.remove(dataLayer);
				dataLayer.removeBusyListener(this);
				dataLayer.removeBusyListener(getBusyListener());
				dataLayer = null;

				removePlotRegion(pr);
				deleted = true;
			}

			return deleted;
		} finally {
			notifyBusyListeners(this, BusyEvent.IDLE);
		}
	}

	/**
	 * Looks up the DataVariable by descriptive name first and then by plain name. Does nothing for
	 * CTD handlers or while the panel is hidden. Reuses the first StandardAxisView already on the
	 * region's y axis and makes one only if none exists, then sets its title, ticks and colours.
	 */
	protected void updatePlotRegion(DataHandler dataHandler, String variable, PlotRegion pr, Color plotColour) throws DataException, PlotException {
		PlotAxisView leftAxisView = null;
		PlotAxisView rightAxisView = null;
		StandardAxisView yAxisView = null;
		PlotAxis yaxis = null;
		DataVariable dv = dataHandler.getVariableByDescName(variable);

		if (dv == null)
			dv = dataHandler.getVariableByName(variable);

		// CTD data is not plotted in this panel
		if (dataHandler instanceof CTDDataHandler) {
			return;
		}

		if (!isVisible()) {
			return;
		}

		if (dv != null) {
			if (dv != null) {
				yaxis = pr.getYPlotAxis();
				yAxisView = getStandardAxisView(yaxis);
				if (yAxisView == null) {
					yAxisView = new StandardAxisView(this, yaxis, VERTICAL, RIGHT);
				}
				yAxisView.addDataVariable(dv);

				// For vectors, component 0 gives the east title and component 1 the north title.
				// Magnitude and direction both use component 0's units. For example, variable
				// "current" with units "m/s" gives "current magnitude   (m/s)".
				if (dataHandler.isVector(dv.getName())) {
					String[] comps = dv.getComponents();
					TSDataLayer dl = getDataTSLayer(dv.getDescriptiveName(), dataHandler);
					String units1 = "";
					String units2 = "";
					DataVariable dv1 = dataHandler.getVariableByName(comps[0]);
					DataVariable dv2 = dataHandler.getVariableByName(comps[1]);
					if (dv1.getUnits() != null) {
						units1 = "  (" + dv1.getUnits() + ")";
					}
					if (dv2.getUnits() != null) {
						units2 = "  (" + dv2.getUnits() + ")";
					}
					// The layer's selected component picks the title, so switching components
					// changes the axis label on the next redraw.
					switch (dl.getVectorComponent()) {
					case VECTOR_COMPONENT_EAST:
						yAxisView.setTitle(dv1.getDescriptiveName() + units1);
						break;
					case VECTOR_COMPONENT_NORTH:
						yAxisView.setTitle(dv2.getDescriptiveName() + units2);
						break;
					case VECTOR_MAGNITUDE:
						yAxisView.setTitle(variable + " " + "magnitude" + " " + units1);
						break;
					case VECTOR_DIRECTION:
						yAxisView.setTitle(variable + " " + "direction" + " " + units1);
						break;
					}
				} else {
					// A label from variableDatatypeMap is used before the display name. For
					// example, type "Temperature" with units "degC" gives "Temperature  (degC)".
					// With no units only the label appears.
					String dataType = getDataType(dv.getName(), variableDatatypeMap);
					String units = "";
					if (dv.getUnits() != null) {
						units = "  (" + dv.getUnits() + ")";
					}
					if (dataType != null) {
						yAxisView.setTitle(dataType + units);
					} else {
						yAxisView.setTitle(DataHandlerUtilities.getDisplayName(dv.getDescriptiveName()) + units);
					}
				}

				yAxisView.setOuterBorderGap(10);
				yAxisView.setMajorTickSize(8);
				yAxisView.setMinorTickSize(4);
				yAxisView.setForeground(axisViewColor);
				// The axis line takes the curve's colour, so each axis can be matched to its line.
				yAxisView.setAxisColour(plotColour);

				leftAxisView = yAxisView;
				yAxisView.setInnerBorderGap(1);
				addPlotAxisView(yAxisView, RIGHT);

				addPlotAxisView(leftAxisView, LEFT);
			} else {
				leftAxisView = new LineAxisView(this, yaxis, RIGHT);
			}
		} else {

			// When the variable cannot be resolved, the default region's y axis gets line axis
			// views on both sides instead of a titled axis.
			yaxis = defaulttsPR.getYPlotAxis();

			if (leftAxisView == null) {
				leftAxisView = new LineAxisView(this, yaxis, LEFT);
				addPlotAxisView(leftAxisView, RIGHT);
			}
			if (rightAxisView == null) {
				rightAxisView = new LineAxisView(this, yaxis, RIGHT);
				((LineAxisView) rightAxisView).setOuterBorderGap(5);
				addPlotAxisView(rightAxisView, LEFT);
			}
		}
		revalidate();
	}

	/**
	 * Returns null when the map is null or has no entry for the name; otherwise the entry's
	 * toString value.
	 */
	private String getDataType(String variable, HashMap variableDatatypeMap) {
		String dataType = null;

		if (variableDatatypeMap != null && variableDatatypeMap.containsKey(variable)) {
			dataType = variableDatatypeMap.get(variable).toString();
		}

		return dataType;
	}

	/**
	 * Returns the first StandardAxisView registered for the axis, or null when the axis is null or
	 * has none.
	 */
	private StandardAxisView getStandardAxisView(PlotAxis axis) {
		StandardAxisView axisView = null;

		if (axis != null) {
			PlotAxisViewIterator iterator = getPlotAxisViewIterator(axis);
			while (iterator.hasNext()) {
				PlotAxisView plotAxisView = iterator.nextPlotAxisView();
				if (plotAxisView instanceof StandardAxisView) {
					axisView = (StandardAxisView) plotAxisView;
					break;
				}
			}
		}

		return axisView;
	}

	/**
	 * Uses the first and last sample times, so the times must be in ascending order; returns null
	 * when the handler has no times.
	 */
	private AxisExtent getExtents(DataHandler dataHandler) throws DataException {
		AxisExtent axisExtent = null;
		double[] times = dataHandler.getTimes();

		if (times != null) {
			axisExtent = new AxisExtent(times[0], times[times.length - 1]);
		}

		return axisExtent;
	}

	/**
	 * Get the plot region of a data layer.
	 * 
	 * @param tsDataLayer
	 *            the time series data layer.
	 */
	private PlotRegion getPlotRegion(TSDataLayer tsDataLayer) {
		PlotRegion plotRegion = null;
		TSDataLayer dataLayer = null;
		Object object;
		boolean found = false;
		boolean isVector = tsDataLayer.getDataHandler().isVector(tsDataLayer.getVariable());

		if (dataLayerToPlotRegoinMap.size() > 0) {
			Set dataLayerSet = dataLayerToPlotRegoinMap.keySet();
			Iterator it = dataLayerSet.iterator();

			while (it.hasNext()) {
				object = it.next();
				dataLayer = (TSDataLayer) object;
				if (isVector) {
					if (dataLayer.getDataHandler().equals(tsDataLayer.getDataHandler())
							&& dataLayer.getVariable().equalsIgnoreCase(tsDataLayer.getVariable())
							&& dataLayer.getVectorComponent() == tsDataLayer.getVectorComponent()) {
						found = true;
						break;
					}
				} else {
					if (dataLayer.getDataHandler().equals(tsDataLayer.getDataHandler())
							&& dataLayer.getVariable().equalsIgnoreCase(tsDataLayer.getVariable())) {
						found = true;
						break;
					}
				}
			}

			if (found && dataLayerToPlotRegoinMap.containsKey(dataLayer)) {
				plotRegion = (PlotRegion) dataLayerToPlotRegoinMap.get(dataLayer);
				dataLayerToPlotRegoinMap.remove(dataLayer);
				dataLayerToPlotRegoinMap.put(dataLayer, plotRegion);
			}

			return plotRegion;
		} else {
			return plotRegion;
		}
	}

	/**
	 * Get time series datalayer.
	 * 
	 * @param variable
	 *            the variable name.
	 * @param dataHandler
	 *            the data handler of the dataset.
	 */
	private TSDataLayer getDataTSLayer(String variable, DataHandler dataHandler) {
		// Delegates to the inherited lookup by variable and handler and casts the result to
		// TSDataLayer.
		return (TSDataLayer)getDataLayer(variable, dataHandler);
	}

	/**
	 * Get data layer - uses variable id
	 * 
	 * @param variable
	 *            the variable name.
	 */
	private TSDataLayer getDataLayer(String variable) {
		boolean found = false;
		TSDataLayer dataLayer = null;
		String dataType = null;

		try {
			variable = variable.toLowerCase();
			if (variableDatatypeMap != null) {
				if (variableDatatypeMap.containsKey(variable)) {
					dataType = variableDatatypeMap.get(variable).toString();
				}

				if (dataType != null) {
					for (int i = 0; i < dataLayers.size(); i++) {
						dataLayer = (TSDataLayer) dataLayers.get(i);
						if (dataLayer != null) {
							String varName = DataHandlerUtilities.getDisplayName(dataLayer.dv.getName()).toLowerCase();
							if (variableDatatypeMap.containsKey(varName)
									&& variableDatatypeMap.get(varName).toString().equalsIgnoreCase(dataType)) {
								found = true;
								break;
							}
						}
					}
				}
			}

			// Try to find exact variable if not found by data type
			if (!found) {
				for (int i = 0; i < dataLayers.size(); i++) {
					dataLayer = (TSDataLayer) dataLayers.get(i);
					if (dataLayer != null) {
						if (DataHandlerUtilities.getDisplayName(dataLayer.dv.getName()).equalsIgnoreCase(variable)) {
							found = true;
							break;
						} else if (DataHandlerUtilities.getDisplayName(dataLayer.dv.getDescriptiveName())
								.equalsIgnoreCase(variable)) {
							found = true;
							break;
						}
					}
				}
			}

			if (!found) {
				dataLayer = null;
			}

			return dataLayer;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * True when the source names match, ignoring case, and the first element from splitVarName is
	 * the same for both variable names.
	 */
	private boolean isExists(String variable, DataHandler dataHandler, TSDataLayer dataLayer) {
		boolean found = false;
		String[] names = DataHandlerUtilities.splitVarName(variable);
		String[] dlnames = DataHandlerUtilities.splitVarName(dataLayer.getVariable());

		if (dataLayer.getDataHandler().getDataSourceName().equalsIgnoreCase(dataHandler.getDataSourceName())
				&& names[0].equalsIgnoreCase(dlnames[0])) {
			found = true;
		}

		return found;
	}

	/**
	 * Create data layer.
	 * 
	 * @param varName
	 *            the variable name.
	 */
	private PlotRegion createDataLayer(String varName, double time, double height, DataHandler dataHandler, UIProperties props,
			SamplePoints samplePositions, Color plotColour, PropertyModel propertyModel) {
		PlotRegion plotRegion = null;
		TSDataLayer dataLayer = null;

		try {
			if (!isExists(varName, dataHandler)) {
				dataLayer = TSDataLayerFactory.getInstance().getTSDataLayer(dataHandler, varName, time, height, props,
						getExtents(dataHandler), samplePositions, plotColour, plotLineStyleProvider);
			} else {
				dataLayer = getDataTSLayer(varName, dataHandler);
				dataLayer.setSamplePoints(samplePositions);
				dataLayer.readData();
			}

			if (dataLayer != null) {

				// Lets vectorComponentChanged redraw the panel when the user switches this layer's
				// vector component.
				dataLayer.addVectorComponentChangeListener(this);
				dataLayer.plotColour = plotColour;
				dataLayer.setDisplayProjection(displayProjection);

				dataLayer.addBusyListener(getBusyListener());
				
				plotRegion = getPlotRegion(dataLayer);
				if (plotRegion == null) {
					DataVariable dv = dataLayer.dv;
					TSDataLayer dl = getDataLayer(DataHandlerUtilities.getDisplayName(dataLayer.dv.getName()));
					if (dl != null) {
						plotRegion = getPlotRegion(dl);
					} else {
						plotRegion = createPlotRegion();
					}
				}

				// The mapping must exist before redrawPlotRegion or getPlotRegion can find this
				// layer's region.
				dataLayerToPlotRegoinMap.put(dataLayer, plotRegion);
				plotRegion.addDataLayer(dataLayer);
				dataLayers.add(dataLayer);

				if (propertyModel != null) {
					dataLayer.setPropertyModel(propertyModel);
				}

				// update the data layer settings with initial settings
				setTime(time);
			}
		} catch (PlotException pe) {
			error(pe);
		} catch (DataException de) {
			error(de, true);
		} catch (UnsupportedDataView ue) {
			error(ue);
		}

		return plotRegion;
	}

	/**
	 * Delete the currently plotted data layers.
	 * 
	 */
	public void deleteAllDataLayers() throws DataException, PlotException {
		TSDataLayer tsDataLayer = null;
		PlotRegion pr;
		for (int i = 0; i < dataLayers.size(); i++) {
			tsDataLayer = (TSDataLayer) dataLayers.get(i);

			if (tsDataLayer != null) {
				notifyBusyListeners(this, BusyEvent.BUSY);
				timeAxis.removePropertyChangeListener(tsDataLayer);
				pr = getPlotRegion(tsDataLayer);
				pr.removeDataLayer(tsDataLayer);
				removePlotRegion(pr);
				tsDataLayer.removeBusyListener(getBusyListener());
				tsDataLayer.removeBusyListener(this);
				tsDataLayer = null;
			}
		}

		dataLayers.clear();
		dataLayerToPlotRegoinMap.clear();
	}
	
	
    /**
     * Does a variable exist ?
     *
     * @param variable the variable name.
     * @param dataHandler the data handler of the dataset.
     */
    private boolean isExists(String variable, DataHandler dataHandler)  {

		// The existence check is left to the inherited doesVariableExist.
		return doesVariableExist(dataHandler, variable);
    }


    public synchronized void paint(Graphics g) {
		super.paint(g);

		// With no layers, a two-line hint is centred in the drawing component. Line spacing is
		// font height minus leading, and y is raised by one line before each string so that it
		// acts as the baseline. For example, height 201 gives 201/2 = 100 by integer division.
		// With a line height of 12 the start is 100 - 12 = 88, and the baselines fall at 100 and
		// 112.
		if (dataLayers.size() == 0) {
			Component c = getDrawingComponent();
			Rectangle cr = c.getBounds();
			Dimension sz = c.getSize();

			String[] text = new String[2];
			text[0] = "Click data source on map";
			text[1] = "region to show time-series.";
			
			// A child Graphics clipped to the drawing component keeps the hint inside it and is
			// disposed afterwards.
			Graphics ng = g.create(cr.x, cr.y, cr.width, cr.height);
			try {
				ng.setColor(Color.black);
				FontMetrics fm = ng.getFontMetrics();
				float fh = fm.getHeight() - fm.getLeading();
				float y = sz.height / 2 - (fh * text.length) / 2;
				for (int i = 0; i < text.length; i++) {
					float tw = (float) fm.stringWidth(text[i]);
					y = y + fh;
					Draw.string(ng, text[i], (((float) cr.width) / 2f)
							- (tw / 2f), y);
				}
			} finally {
				ng.dispose();
			}
		}
	}

	/**
	 * Listen for mouse actions on the time series plot panel.
	 */
	protected class PlotPanelMouseEvents implements MouseListener,
			MouseMotionListener {
		/**
		 * Registers on the default region's drawing component, so hovering is tracked there;
		 * defaulttsPR must already exist.
		 */
		public PlotPanelMouseEvents() {
			defaulttsPR.getDrawingComponent().addMouseMotionListener(this);
			defaulttsPR.getDrawingComponent().addMouseListener(this);
		}

		/**
		 * Mouse was moved within the time series data layers.
		 * 
		 * @param e
		 *            mouse event.
		 */
		public synchronized void mouseMoved(MouseEvent e) {
			GeoPoint c;
			IndexMap collection = null;
			String statusStr = "";
			c = defaulttsPR.fromScreen(Screen.toLogical(e.getPoint()));
			timeAxis.getTimeZoneOffset();

				// Cleared first so that layers whose range no longer covers the pointer leave no
				// stale values.
				attrSummaryPane.clear();

				// Seconds become milliseconds for Date; for example, x = 1.5e9 gives 1.5e12 ms.
				Date sliderDate = new Date((long) (c.getX() * 1000));
				statusStr = DMPLFeatureManager.getInstance().formatLongTime(sliderDate, getTimeZone());

				if (dataLayers.size() > 0) {

					for (int i = (dataLayers.size()) - 1; i >= 0; i--) {
						TSDataLayer dl = (TSDataLayer) dataLayers.get(i);
						SamplePoints sp;
						double value;
						String valueStr;
						int r;

						if (dl == null) {
							continue;
						}

						collection = new IndexMap();
						// A negative record index means no record at this time; the layer's
						// collection then stays empty.
						r = dl.findRecord(c.getX());
						if (r >= 0) {
							sp = dl.getSamplePoints();
							if (sp != null) {
								// With shift held and more than one sample element, each element's
								// value is listed in its sample colour, or black when it has none.
								// Otherwise a single value is shown with its units.
								if (((sp.elements() != 1)) && e.isShiftDown()) {
									if (e.isShiftDown()) {
										collection.add("Record", ("n: " + new Integer(r).toString()) + " | "+dl.dv.getUnits());
										for (int si = 0; si < sp.elements(); si++) {
											value = dl.getValueAt(r, si);
											valueStr = "";
											// NaN values show as an empty string rather than a
											// number.
											if (!Double.isNaN(value)) {
												valueStr = Formatting.convert(value);
											} 
											collection.add(sp.hasSampleColors(si)?sp.getSampleColor(si):Color.black, valueStr);
										}
									}
								} else {
									collection.add("Record", "n: " + new Integer(r).toString());
									value = dl.getValueAt(r);
									valueStr = "";
									if (!Double.isNaN(value)) {
										valueStr = Formatting.convert(value);
										valueStr = (valueStr + " " + dl.dv.getUnits());
									}
									collection.add(dl.getVariable(), valueStr);
								}
							} else {
								collection.add("Record", "n: " + new Integer(r).toString());
								value = dl.getValueAt(r);
								valueStr = "";
								if (!Double.isNaN(value)) {
									valueStr = Formatting.convert(value);
									valueStr = (valueStr + " " + dl.dv.getUnits());
								}
								collection.add(dl.getVariable(), valueStr);
							}
						} 
						
						try {
							if (dl.getDataHandler().isTimeInRange(c.getX(), dl.getVariable())) {
							attrSummaryPane.setValue(dl.getVariable(), dl.getDataHandler(), dl.getUIProperties(), collection);
							}
						} catch (DataException e1) {
							e1.printStackTrace();
						}
					}
				}
			frame.setStatusLabel(statusStr);
		}

		/**
		 * Mouse was dragged within the data layers.
		 * 
		 * @param e
		 *            mouse event.
		 */
		public void mouseDragged(MouseEvent e) {

		}

		/**
		 * Mouse was released within the data layers.
		 * 
		 * @param e
		 *            mouse event.
		 */
		public void mouseReleased(MouseEvent e) {

		}

		/**
		 * Mouse was clicked within the data layers.
		 * 
		 * @param e
		 *            mouse event.
		 */
		public void mouseClicked(MouseEvent e) {

		}

		/**
		 * Mouse entered within the time series dataLayer.
		 * 
		 * @param e
		 *            mouse event.
		 */
		public synchronized void mouseEntered(MouseEvent e) {
		}

		/**
		 * Mouse exited within the time series dataLayer.
		 * 
		 * @param e
		 *            mouse event.
		 */
		public void mouseExited(MouseEvent e) {
			// Clears both displays so that no hover value remains once the pointer leaves the
			// plot.
			attrSummaryPane.clear();
			frame.setStatusLabel("");
		}

		/**
		 * Mouse was pressed within the data layers.
		 * 
		 * @param e
		 *            mouse event.
		 */
		public void mousePressed(MouseEvent e) {

		}
	}

	protected TimeZone getTimeZone() {
		// Read once from the feature manager's "DMPL_PLOT" setting and then cached until
		// propertyChange replaces it.
		if (tz == null) {
			tz = DMPLFeatureManager.getInstance().getTimeZone("DMPL_PLOT");
		} 
		return tz;
	}
	
	public boolean isLimitRange() {
		return limitRange;
	}

	/**
	 * @param limitRange
	 *            The limitRange to set.
	 */
	public void setLimitRange(boolean limitRange) {
		this.limitRange = limitRange;
	}

	@Override
	public void vectorComponentChanged() {
		// The vector component is part of the key getPlotRegion matches on, so changing it needs a
		// full rebuild of the regions and axis titles.
		redrawPlotRegion();
	}

	protected boolean isValidTime(double t) {
		// A time of 0 counts as "no time", so addVariables ignores events that carry it; any other
		// value, including negative ones, passes.
		if (t != 0) {
			return true;
		}

		return false;
	}

	public TimeSeriesAxisView getTimeSeriesAxisView() {
		return timeAxisView;
	}

	public PlotRegion getDefaultPlotRegion(){
	  return defaulttsPR;
	}

	public void propertyChange(PropertyChangeEvent event) {
  	// The superclass gets the event first. The time zone is replaced only for events from the
  	// feature manager with name "DMPL_PLOT" and propagation id "DMPL_TIMEZONE". The new value's
  	// string form is used as the zone ID, and TimeZone.getTimeZone falls back to GMT for IDs it
  	// does not know.
  	super.propertyChange(event);
	  if (event.getSource() == DMPLFeatureManager.getInstance()
	      && "DMPL_PLOT".equals(event.getPropertyName())
	      && "DMPL_TIMEZONE".equals(event.getPropagationId())) {
      if (valid(event.getNewValue())) {
        tz = TimeZone.getTimeZone(String.valueOf(event.getNewValue()));
      }
	  }
	}
}
