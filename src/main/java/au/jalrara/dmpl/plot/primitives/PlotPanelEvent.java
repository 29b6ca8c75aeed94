package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.exceptions.NestedException;

import java.beans.PropertyChangeEvent;
import java.io.Serializable;
import java.util.EventObject;

/**
 *  Classs passed as the "contents" of PlotPanelEvent's are of class type:<br> <b>int</b>:
 *  new PlotPanelEvent.PlotRegion added/removed/lowered/raised, or a PlotPanel property
 *  changed.<br> <b>PlotRegionEvent</b>: a PlotRegion event.<br> <b>DataLayerEvent</b>: a
 *  DataLayer event.
 *
 */
public class PlotPanelEvent extends EventObject implements Serializable {
	
	/**
	 * The id says which optional field is filled. Fields a constructor does not set stay null.
	 */
	public final static int PLOT_REGION_ADDED = 1;
	public final static int PLOT_REGION_REMOVED = 2;
	public final static int PLOT_REGION_LOWERED = 3;
	public final static int PLOT_REGION_RAISED = 4;
	public final static int PLOT_PANEL_PROPERTY_CHANGED = 5;
	public final static int PLOT_REGION_EVENT = 6;
	public final static int DATA_LAYER_EVENT = 7;
	public final static int NESTED_EXCEPTIONS = 8;
	protected PlotRegion plotRegion;
	protected PlotRegionEvent plotRegionEvent;
	protected DataLayerEvent dlEvent;
	protected NestedException nestedException;
	protected PropertyChangeEvent propertyChangeEvent;
	/**
	 * Any int is accepted. Nothing checks it against the constants above.
	 */
	protected int ident;

	/**
	 *  Constructor for the PlotPanelEvent object
	 *
	 *@param  pp          The PlotPanel that this event is being triggered from.
	 *@param  id          The event id
	 */
	public PlotPanelEvent( PlotPanel pp, int id ) {
		// Every payload is null, so only the id carries information.
		super( pp );
		plotRegion = null;
		plotRegionEvent = null;
		dlEvent = null;
		nestedException = null;
		propertyChangeEvent = null;
		ident = id;
	}

	/**
	 *  Constructor for the PlotPanelEvent object
	 *
	 *@param  pp          The PlotPanel that this event is being triggered from.
	 *@param  pCE          the event
	 */
	public PlotPanelEvent( PlotPanel pp, PropertyChangeEvent pCE ) {
		super( pp );
		plotRegion = null;
		plotRegionEvent = null;
		dlEvent = null;
		nestedException = null;
		propertyChangeEvent = pCE;
		// The id is fixed here, so property changes always arrive with
		// PLOT_PANEL_PROPERTY_CHANGED.
		ident = PLOT_PANEL_PROPERTY_CHANGED;
	}
	
	/**
	 *  Constructor for the PlotPanelEvent object
	 *
	 *@param  pp          The PlotPanel that this event is being triggered from.
	 *@param  id          The event id
	 *@param  pr          The PlotRegion that this event is modify/refer to.
	 */
	public PlotPanelEvent( PlotPanel pp, int id, PlotRegion pr ) {
		super( pp );
		plotRegion = null;
		plotRegionEvent = null;
		dlEvent = null;
		nestedException = null;
		ident = id;
		// The region may be null. The payload fields stay null.
		plotRegion = pr;
	}

	/**
	 *  Constructor for the PlotPanelEvent object
	 *
	 *@param  pp          The PlotPanel that this event is being triggered from.
	 *@param  id          The event id
	 *@param  pr          The PlotRegion that this event is modify/refer to.
	 *@param  prEvent     The PlotRegionEvent that triggered this event
	 */
	public PlotPanelEvent( PlotPanel pp, int id, PlotRegion pr, PlotRegionEvent prEvent ) {
		super( pp );
		plotRegion = null;
		plotRegionEvent = null;
		dlEvent = null;
		nestedException = null;
		ident = id;
		plotRegion = pr;
		// The caller's id is kept as given.
		plotRegionEvent = prEvent;
	}

	/**
	 *  Constructor for the PlotPanelEvent object
	 *
	 *@param  pp          The PlotPanel that this event is being triggered from.
	 *@param  id          The event id
	 *@param  pr          The PlotRegion that this event is modify/refer to.
	 *@param  dlEvent     The DataLayerEvent that triggered this event
	 */
	public PlotPanelEvent( PlotPanel pp, int id, PlotRegion pr, DataLayerEvent dlEvent ) {
		super( pp );
		plotRegion = null;
		plotRegionEvent = null;
		this.dlEvent = null;
		nestedException = null;
		ident = id;
		plotRegion = pr;
		// Read the layer through getDataLayer, which copes with a null event.
		this.dlEvent = dlEvent;
	}

	/**
	 *  Constructor for the PlotPanelEvent object
	 *
	 *@param  pp          The PlotPanel that this event is being triggered from.
	 *@param  id          The event id
	 *@param  ne          an exception
	 */
	public PlotPanelEvent( PlotPanel pp, int id, NestedException ne ) {
		super( pp );
		plotRegion = null;
		plotRegionEvent = null;
		dlEvent = null;
		nestedException = null;
		ident = id;
		// The id is kept as given, not forced to NESTED_EXCEPTIONS.
		nestedException = ne;
	}
	
	/**
	 *  get PlotPanel
	 */
	public PlotPanel getPlotPanel() {
		// The cast holds because every constructor passes a PlotPanel as the source. EventObject
		// keeps its source transient, so this returns null after deserialization.
		return ( PlotPanel ) getSource();
	}

	/**
	 *  get PlotRegion
	 */
	public PlotRegion getPlotRegion() {
		return plotRegion;
	}

	/**
	 *  get PlotRegionEvent
	 */
	public PlotRegionEvent getPlotRegionEvent() {
		return plotRegionEvent;
	}

	/**
	 * get PropertyChangeEvent
	 */
	public PropertyChangeEvent getPropertyChangeEvent() {
		return propertyChangeEvent;
	}

	/**
	 * get DataLayer that triggered the event.
	 */
	public DataLayerInterface getDataLayer() {
		// Returns null when no DataLayerEvent was given, rather than throwing.
		return dlEvent != null ? dlEvent.getDataLayer() : null;
	}

	/**
	 * get DataLayerEvent
	 */
	public DataLayerEvent getDataLayerEvent() {
		return dlEvent;
	}

	/**
	 * get NestedException
	 */
	public NestedException getNestedException() {
		return nestedException;
	}

	/**
	 * get PlotPanelEvent id
	 */
	public int getID() {
		return ident;
	}
}
