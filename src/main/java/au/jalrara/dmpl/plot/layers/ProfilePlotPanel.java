/*
 * Plots vertical profiles of data variables against one height (z) axis shared by every plot
 * region in the panel. A variable arrives as a DataChangeEvent: addVariable checks it has a z
 * array, createDataLayer builds and reads a ProfileDataLayer and binds it to a PlotRegion in
 * dataLayerToPlotRegionMap, and updatePlotRegion titles and colours that region's x-axis view.
 * Because zAxis is created once and reused, inversion, autoscaling and extent changes reach every
 * profile together. init must run before data is added, since it creates defaultProfilePR and the
 * height marker layer that later calls use. redrawPlotRegion rebuilds the region list from
 * dataLayers, and mouse movement reports height and layer values to the attribute pane and status
 * label.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.MooringDataHandler;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.DataPlotPanel;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.event.VectorComponentChangeListener;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.DataLayer;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;
import au.jalrara.dmpl.plot.primitives.LineAxisView;
import au.jalrara.dmpl.plot.primitives.PlotAxis;
import au.jalrara.dmpl.plot.primitives.PlotAxisView;
import au.jalrara.dmpl.plot.primitives.PlotAxisViewIterator;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.plot.primitives.StandardAxisView;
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
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Supports various profile plots. Container for the plot region and associated data plots and axes.
 */
public class ProfilePlotPanel extends DataPlotPanel implements VectorComponentChangeListener {
	
	/**
	 * Marker layer on the default region that shows the selected height; setHeight moves it and
	 * heightChanged paints a ghost of it while the slider is dragged.
	 */
	private ArrowMarkerDataLayer prLineDL = null;
	/**
	 * Replaced on each createPlotRegion call; the listener it holds stays registered on that
	 * region's drawing component.
	 */
	private PlotPanelMouseEvents prMouseEvents = null;
	/**
	 * One vertical axis shared by the default region and every region from createPlotRegion;
	 * whichever of setupDefaultPlotRegion or createPlotRegion runs first creates it.
	 */
	private PlotAxis zAxis = null;
	/**
	 * Non-null once the left and right z views have been added, which stops them from being added
	 * a second time.
	 */
	private StandardAxisView zAxisView = null;
	private PlotRegion defaultProfilePR;
	private ProfileDataLayer defaultProfileDL;
	/**
	 * Maps each ProfileDataLayer to its PlotRegion; getPlotRegion matches keys by data handler and
	 * variable name rather than by identity.
	 */
	private HashMap dataLayerToPlotRegionMap;
	/**
	 * Maps variable names to data type labels; used for x-axis titles and, in getDataLayer, to let
	 * variables of the same type share a region.
	 */
	private HashMap variableDatatypeMap;
	
	static int colourIndex=0;	
	private PlotAxisView bottomAxisView = null;
	private PlotAxisView topAxisView = null;	
	static boolean deleteDataLayers = false;	
	/**
	 * Set by the first successful addDataset, after the top and bottom line axis views exist.
	 */
	private boolean initialised = false;	
	private VariablePropertiesProvider propertiesPanel = null;
	private HashMap colourMap = null;
	/**
	 * Foreground colour of the x-axis views built in updatePlotRegion; the axis line itself takes
	 * the layer's plot colour.
	 */
	private Color axisViewColor = Color.GRAY.darker();
	private StatusPresenterInterface frame; 
	private IAttributePresenter attrSummaryPane;
	/**
	 * Kept here so that a z axis created later is given the same setting.
	 */
	private boolean inverted=false;

	/**
	 * Constructor for the profile plot panel.
	 */
	public ProfilePlotPanel(StatusPresenterInterface frame, IAttributePresenter attrSummaryPane) {
		// Delegates with no line style provider and lift false.
		this(frame, attrSummaryPane, null, false);
		}
	
	/**
	 * Constructor for the profile plot panel with a line style provider.
	 */
	public ProfilePlotPanel(StatusPresenterInterface frame,
			IAttributePresenter attrSummaryPane, PlotLineStyleProvider plsp, boolean lift) {
		 // "Profile" is handed to the base panel as the title; showTitle suppresses drawing it.
		 super("Profile", lift);
		 this.frame = frame;
		 this.attrSummaryPane = attrSummaryPane;
		 // Both maps exist from construction, so lookups before init see empty maps rather than
		 // null.
		 this.dataLayerToPlotRegionMap = new HashMap();
		 this.colourMap = new HashMap();
		 this.plotLineStyleProvider = plsp;
	}
		
	/**
	 * Must be called before datasets are added, because it creates the default region and the
	 * marker layer that addDataset, addDataLayer, setHeight and heightChanged dereference.
	 */
	public void init (VariablePropertiesProvider propertiesPanel, HashMap variableDatatypeMap) throws PlotException, DataException {
		this.propertiesPanel = propertiesPanel;
		this.variableDatatypeMap = variableDatatypeMap;
		setupDefaultPlotRegion();	
}
	
	private void setupDefaultPlotRegion() throws PlotException, DataException {
		if (zAxis == null) { 
			zAxis = new ZPlotAxis(true);	
			// Inversion is applied at creation because setInverted only reaches an axis that
			// already exists.
			zAxis.setInverted(isInverted());
		}
		// Placeholder x axis spanning 0 to 1; each profile's own region carries the x axis that
		// matters.
		PlotAxis xaxis = new PlotAxis(0, 1,true); 
		defaultProfilePR = new PlotRegion(xaxis, zAxis);		
		addPlotRegion(defaultProfilePR);
		prLineDL = new ArrowMarkerDataLayer(false); 
		defaultProfilePR.addDataLayer(prLineDL, false);				
		// The left StandardAxisView and the right LineAxisView both track the shared zAxis.
		if (zAxisView == null) {			
			zAxisView = new StandardAxisView(this, zAxis, VERTICAL, RIGHT);	
			addPlotAxisView(zAxisView, LEFT);
		    LineAxisView lav = new LineAxisView(this, zAxis, LEFT);
		    lav.setOuterBorderGap(3.f);
		    addPlotAxisView(lav, RIGHT);	
		}			
	}		
	
	/**
	 * Gives a new variable its own region with a fresh x axis but the shared zAxis, and attaches a
	 * mouse listener to that region's drawing component.
	 */
	private PlotRegion createPlotRegion() throws PlotException, DataException {
		if (zAxis == null) { 
			zAxis = new ZPlotAxis(true);
			zAxis.setInverted(isInverted());
		}
		PlotAxis xaxis = new PlotAxis(0, 1,true);
		PlotRegion profilePR = new PlotRegion(xaxis, zAxis);		
		addPlotRegion(profilePR);
		prMouseEvents = new PlotPanelMouseEvents(profilePR);	
		if (zAxisView == null) {			
			zAxisView = new StandardAxisView(this, zAxis, VERTICAL, RIGHT);	
			addPlotAxisView(zAxisView, LEFT);
		    LineAxisView lav = new LineAxisView(this, zAxis, LEFT);
		    lav.setOuterBorderGap(3.f);
		    addPlotAxisView(lav, RIGHT);	
		}			
		return profilePR;
	}		
	
	/**
	 * The record index selects which time record's z values are returned.
	 */
	private ZArray getZArray(DataHandler dataHandler, String varName, int record) throws DataException {
		return dataHandler.getZArray(varName, record);
	}
	        
	@Override
	protected boolean showTitle() {
		return false;		
		}
	
	/**
	 * The following methods are overridden from their equivalent in the DataPlotPanel class
	 * so that functionality specific to profile panel can be implemented. 
	 */
	@Override
	public void addDataset(DataChangeEvent event) {
		// On the first call, adds line axis views above and below the default region's x axis;
		// later calls do nothing. If a PlotException is thrown, initialised stays false, so the
		// next call tries again.
		StandardAxisView xAxisView = null;
		ZArray zArray = null;		
		PlotAxis xaxis = null;			
		try {
			if (!initialised){
				xaxis = defaultProfilePR.getXPlotAxis();
				// Each null check keeps a view from being added twice.
				if (topAxisView==null) {  		       							
					topAxisView = new LineAxisView(this, xaxis, BOTTOM);					 
					addPlotAxisView(topAxisView, TOP);				
					}
				if (bottomAxisView==null) {  
					bottomAxisView = new LineAxisView(this, xaxis, TOP);
					((LineAxisView)bottomAxisView).setOuterBorderGap(5.0f);
					addPlotAxisView(bottomAxisView, BOTTOM);				
					}
				initialised = true;
				}
			} catch (PlotException e) {}
		}
		
	@Override
	public boolean addVariable(DataChangeEvent event) {
		// Uses no property model.
		return addVariable(event, null);
	}
		
	@Override
	public boolean addVariable(DataChangeEvent event, PropertyModel propertyModel) {
		/*
		 * Adds a profile for the event's variable if the variable has a z array.
		 */
		PlotRegion pr = null;
		// True whenever the variable passes both accept checks and has a z array, even if it
		// already had a layer or no region could be made.
		boolean added = false;
		try {						
			if (event != null) {
                /* Check if getVariable derived from the event is to be accepted. */
                if (acceptVar(event.getVariable())) {
                	if (acceptViewType(event.getViewType())) { 
                		/* Check if selected variable has a z var */ 
                    	ZArray zArray = event.getDataHandler().getZArray(event.getVariable(), 0);                       	
                		if (zArray != null) {	                	                	                		                	
                			addDataset(event);
                			// A second layer for the same handler and variable is not created.
                			if (!this.doesVariableExist(event.dataHandler, event.variable)) {
	                			pr = createDataLayer(event.variable, event.time, event.height, event.dataHandler,
									event.props, event.getSamplePoints(), event.plotColour, propertyModel, this.plotLineStyleProvider);
				                // A null region means the layer held no data or creation failed.
				                if (pr != null) {
				                	try {
				                		updatePlotRegion(event.dataHandler, event.variable, pr, event.plotColour);
				                	} catch (PlotException e) {
				                		e.printStackTrace();
				                		}                			
				                	}			                
                			}		                	
                			added = true;
                		}
                	}
                }
			}
		} catch (DataException ex) {			
			warn("addVariable","Unable to create profile for variable: " + event.variable);
		}
		return added;
	}
	
	/**
	 * Handles a batch: an existing layer gets the new property model and is either removed (when
	 * sample points are null) or re-read for its new points, and a missing layer is added. The
	 * regions are redrawn once at the end. Each event's object must be a PropertyModel.
	 */
	public boolean addVariables(DataChangeEvent[] events) {
		boolean added = false;
		for (int i = 0; i < events.length; i++) {
			DataChangeEvent event = events[i];
			PropertyModel pm = (PropertyModel) event.object;

			try {
				ProfileDataLayer dl = getProfileDataLayer(event.getVariable(), event.getDataHandler());

				if (dl != null) {
					// Data layer already exists
					dl.setPropertyModel(pm);
					// Null sample points mean the variable is no longer selected anywhere, so its
					// layer is deleted.
					if (event.getSamplePoints() == null) {
						deleteDataLayer(event.getVariable(), event.getDataHandler());
					} else {
						dl.setSamplePoints(event.getSamplePoints());
						// Re-reads the values at the newly set sample points.
						dl.readData();
					}
				} else {
					// Data layer doesn't exist: Add it
					if (addVariable(event, pm)) {
						if (!added)
							added = true;
					}
				}
			} catch (DataException e) {
				error(e, true);
			} catch (UnsupportedDataView e) {
				error(e, true);
			}
		}
		// One rebuild covers every change made in the loop.
		redrawPlotRegion();
		return added;
	}

	@Override
	public void removeVariable(DataChangeEvent event) {
		// The panel is redrawn only when a matching layer was actually removed.
		if (deleteDataLayer(event.variable, event.dataHandler))
			redrawPlotRegion();
		}

	@Override
	public void removeDataset(DataChangeEvent event) {
		int layerCount = dataLayers.size();
		// Rebuilds the regions from the current dataLayers list.
		this.redrawPlotRegion();
	}
	
	@Override
	public void selectVariable(DataChangeEvent event) {
		if (!valid(event.getActionCommand())) {
			getProfileDataLayer(event.variable, event.dataHandler);
		}
	}
	
	@Override
	public void editVariable(DataChangeEvent event) {
		// AC_SHOW and AC_HIDE only toggle visibility and return without a redraw. Any other
		// command, or a show or hide that matches the current state, syncs visibility with the
		// event's showProfilePlot flag and copies both flags onto the layer. Example: AC_SHOW on
		// an already visible layer falls through to the sync branch. The event's object must be a
		// UIProperties.
		ProfileDataLayer dl = getProfileDataLayer(event.getVariable(), event.getDataHandler());
		UIProperties newProps = (UIProperties) event.object;
		if (dl != null) {
			if ("AC_SHOW".equals(event.getActionCommand()) && !dl.isVisible()) {
				dl.setVisible(true);
				return;
			} else if ("AC_HIDE".equals(event.getActionCommand()) && dl.isVisible()) {
				dl.setVisible(false);
				return;
			} else if (dl.isVisible() != newProps.isShowProfilePlot())
				dl.setVisible(newProps.isShowProfilePlot());
			
			// redrawPlotRegion reads the layer's own UIProperties, so the flags are copied there.
			dl.getUIProperties().setShowProfilePlot(newProps.isShowProfilePlot());
			dl.getUIProperties().setShowProfilePlotAxis(newProps.isShowProfilePlotAxis());
			revalidate(); 
		}
		redrawPlotRegion();
	}	
	    
	@Override
	public void addDataLayer(DataLayerInterface dl, int level) throws PlotException {
		// Goes into the default region and the dataLayers list only; no dataLayerToPlotRegionMap
		// entry is made.
		dataLayers.add(dl);					
		defaultProfilePR.addDataLayer(dl, level);
		revalidate();		
	}
	
	@Override
	public void removeDataLayer(DataLayerInterface dl) throws PlotException {
		dataLayers.remove(dl);					
		defaultProfilePR.removeDataLayer(dl);
		revalidate();		
	}
	
	/**
	 * When z autoscaling is on, unions the vertical extents of the handlers' layers, with NaN
	 * marking "nothing seen yet". Example: extents [-50, 0] and [-200, -10] give [-200, 0]. If no
	 * handler has a layer, NaN is passed for both ends. zAxis must exist, so init must have run.
	 */
	public void setAxisExtent(DataHandler[] dataHandlers) {    	
		int handlerCount = dataHandlers.length;	    		
		double minHeight = Double.NaN, maxHeight = Double.NaN;
		
		try {									
	    	if (zAxis.getAutoScaling()) {
	    		for (int i=0; i<handlerCount; i++) {
		    		Vector<ManagableDataLayer> vv = getDataLayerByHandler(dataHandlers[i]);
		    		if (!vv.isEmpty()) {
			    		// Only the first layer of each handler decides that handler's vertical
			    		// extent.
			    		ManagableDataLayer mdl = vv.firstElement();					    		
			    		VerticalExtent ve = mdl.getDataHandler().getVerticalExtent(mdl.getVariable());			    			
			    		double dhMinHeight = ve.getMinHeight();				    						    		
			    		double dhMaxHeight = ve.getMaxHeight();			    	            									    		
		        		if (Double.isNaN(minHeight)) {
		        			minHeight = dhMinHeight; 
		        			}	        		
		        		else {		
		        			if(dhMinHeight < minHeight) minHeight = dhMinHeight;
		        			}	        		
		        		if (Double.isNaN(maxHeight)) {
		        			maxHeight = dhMaxHeight; 
		        			}	        		
		        		else {		
		        			if(dhMaxHeight > maxHeight) maxHeight = dhMaxHeight;
		        			}										        		
		    			}	        		
	    			}
	    		zAxis.setAxisExtent(minHeight,maxHeight);
	    		} 			    			    		
    		}
        catch (PropertyVetoException e) {
            error(e,true);
            }            		
    	}
	
	/**
	 * Collects layers whose variables DataHandlerUtilities.isEqual treats as equal and gives every
	 * region in such a group the union of their x extents, with autoscaling turned off. Example:
	 * two matching layers with [10, 20] and [12, 25] both get [10, 25].
	 */
	private void resetXExtents() {
		
		double prevl = 0.0;
		double prevu = 0.0;
		
		ArrayList tmpList = new ArrayList();
		for (int i = 0; i < dataLayers.size(); i++) {	
			ProfileDataLayer dl = (ProfileDataLayer)dataLayers.get(i);
			PlotRegion pr = this.getPlotRegion(dl);
			tmpList.add(dl);
		}
		HashSet doneList = new HashSet();
		if (this.dataLayers.size()>1) {	
			while(tmpList.size()>1) {
				for (int i = 0; i < tmpList.size(); i++) {
					ProfileDataLayer pdl1 = (ProfileDataLayer)tmpList.get(i);
					DataVariable firstdv = pdl1.dv;
					int j = 1;
					while (j < tmpList.size()) {
						ProfileDataLayer dl = (ProfileDataLayer)tmpList.get(j);
						// Matching layers go into doneList and are removed from tmpList; j is
						// stepped back so the element that shifts into slot j is still checked.
						if (DataHandlerUtilities.isEqual(firstdv, dl.dv)) {
							doneList.add(pdl1);
							doneList.add(dl);
							tmpList.remove(dl);
							j--;
						}
						j++;
					}
					if (doneList.size()>1) {					
						Iterator it = doneList.iterator();
						while (it.hasNext()) {
							ProfileDataLayer dl = (ProfileDataLayer)it.next();
							double l = this.getPlotRegion(dl).getXPlotAxis().getAxisExtent().getLower();
							double u = this.getPlotRegion(dl).getXPlotAxis().getAxisExtent().getUpper();
							// A running extent of exactly [0, 0] counts as unset, so the next
							// layer's extent is taken as it is.
							if (prevl == 0.0 && prevu == 0.0) {
								prevl = l;
								prevu = u;	
							}
							else {
							  if (prevl > l) prevl = l;
							  if (prevu < u) prevu = u;
							}
						}
						Iterator it2 = doneList.iterator();
						while (it2.hasNext()) {
							ProfileDataLayer dl = (ProfileDataLayer)it2.next();
							PlotRegion pr = this.getPlotRegion(dl);
							try {
								// Autoscaling is switched off first so the shared extent is not
								// replaced by the layer's own range.
								pr.getXPlotAxis().setAutoScaling(false);
								pr.getXPlotAxis().setAxisExtent(prevl,prevu);
							} catch (PropertyVetoException e) {
								e.printStackTrace();
							}
						}
						// Cleared so the next group starts from an empty union.
						doneList.clear();
						prevl = 0.0;
						prevu = 0.0;
					}
				}
			}
		}
		
	}

    /**
     * Null when the handler reports no vertical extent; the result is handed to the layer factory.
     */
    private AxisExtent getExtents(DataHandler dataHandler, String varName) throws DataException {
		AxisExtent axisExtent = null;
		VerticalExtent ve = dataHandler.getVerticalExtent(varName);
		if (ve != null) axisExtent = new AxisExtent(ve.getMinHeight(),ve.getMaxHeight());
    	return axisExtent;
    	
    }
	
    /**
     * Finds the first layer whose data source name and variable name match case-insensitively,
     * then detaches it from the z axis, its region, the list, the map and the busy listeners, and
     * removes the region. The variable is resolved through dataHandler.getVariable before names
     * are compared.
     */
    private boolean deleteDataLayer(String variable, DataHandler dataHandler) {
		boolean found = false;
		boolean deleted = false;
		ProfileDataLayer dataLayer = null;
		
		for (int i = 0; i < dataLayers.size(); i++) {
			dataLayer = (ProfileDataLayer)dataLayers.get(i);
			if (dataLayer != null) {
				if ((dataLayer.getDataHandler().getDataSourceName()
						.equalsIgnoreCase(dataHandler.getDataSourceName())) &&
						(dataLayer.getVariable().equalsIgnoreCase((dataHandler.getVariable(variable)).getName()))) {
					found = true;
					break;
				}
			}
		}
		
		if (found) {
			// Each layer listens to the shared zAxis; removing it stops a dropped layer from
			// receiving later extent changes.
			zAxis.removePropertyChangeListener(dataLayer);
			// The region is looked up before the map entry is removed, because getPlotRegion
			// searches that map.
			PlotRegion pr = this.getPlotRegion(dataLayer);
			pr.removeDataLayer(dataLayer);
			dataLayers.remove(dataLayer);
			dataLayerToPlotRegionMap.remove(dataLayer);
	   		dataLayer.removeBusyListener(this.getBusyListener());
	   		dataLayer.removeBusyListener(this);
			dataLayer = null;
			removePlotRegion(pr);
			deleted = true;
		}
		
		return deleted;
	}
	
    /**
     * Finds or creates the StandardAxisView for the region's x axis and titles it. A vector
     * variable uses the selected component, a non-vector uses its data type or display name, and
     * units are appended. The view is then styled, given the plot colour and attached at the
     * bottom and the top. Example: data type "Temperature" with units "degC" gives "Temperature
     * (degC)".
     */
    protected void updatePlotRegion(DataHandler dataHandler, String variable, PlotRegion pr, Color plotColour) throws DataException, PlotException {
    	StandardAxisView xAxisView = null;
		DataVariable dv = null;
   		PlotAxis xaxis = null;
   		// Mooring handlers get no x-axis view, and the method returns before revalidate.
   		if (dataHandler instanceof MooringDataHandler)
   		{
   			return; 
   		}
   		dv = dataHandler.getVariable(variable);
   		if (dv != null) {	
	   		xaxis = pr.getXPlotAxis();
			xAxisView = this.getStandardAxisView(xaxis);
			if (xAxisView == null) {			 
				xAxisView = new StandardAxisView(this, xaxis, HORIZONTAL, BOTTOM);
			}
			// For vectors, the east title comes from the first component and the north title from
			// the second; magnitude and direction reuse the first component's units.
			if (dataHandler.isVector(dv.getName())){
				String[] comps = dv.getComponents();
				ProfileDataLayer dl = this.getProfileDataLayer(dv.getDescriptiveName(), dataHandler);
				String units1="",units2="";
				DataVariable dv1 = dataHandler.getVariableByName(comps[0]);
				DataVariable dv2 = dataHandler.getVariableByName(comps[1]);
	    		if (dv1.getUnits()!=null) units1="  (" +dv1.getUnits() + ")";
	    		if (dv2.getUnits()!=null) units2="  (" +dv2.getUnits() + ")";
				switch (dl.getVectorComponent()) {		
	    			case (VECTOR_COMPONENT_EAST): xAxisView.setTitle(dv1.getDescriptiveName() + units1); break;
	    			case (VECTOR_COMPONENT_NORTH): xAxisView.setTitle(dv2.getDescriptiveName() + units2); break;
	    			case (VECTOR_MAGNITUDE): xAxisView.setTitle(variable + " " + "magnitude" + " " + units1); break;
	    			case (VECTOR_DIRECTION): xAxisView.setTitle(variable + " " + "direction" + " " + units1); break;
	    			default: break;	    								
	    		}
	    	}
			else {
				// The data type lookup uses the raw variable name.
				String dataType =getDataType(dv.getName(),variableDatatypeMap);
				String units ="";
				// Units are added in parentheses only when valid accepts them.
				if (valid(dv.getUnits()))units = "  (" + dv.getUnits() + ")";
				if (dataType != null) xAxisView.setTitle(dataType + units); 
				else xAxisView.setTitle(DataHandlerUtilities.getDisplayName(dv.getDescriptiveName()) + units);
	    		}	    							
	    	xAxisView.setOuterBorderGap(3f);
			xAxisView.setMajorTickSize(8f);
			xAxisView.setMinorTickSize(4f);
			xAxisView.setForeground(this.axisViewColor);
			xAxisView.setAxisColour(plotColour);
			xAxisView.addDataVariable(dv);			
			// The same view object becomes topAxisView and is attached at both BOTTOM and TOP.
			topAxisView=xAxisView;
			xAxisView.setInnerBorderGap(1f);
			addPlotAxisView(xAxisView, BOTTOM);				
			addPlotAxisView(topAxisView, TOP);		    									    		
	    	} else {
	    	/*
	    	 * No variable found: fall back to plain line axes on the default plot region.
	    	 */
	    	xaxis = defaultProfilePR.getXPlotAxis();
			if (topAxisView==null) {  		       							
				topAxisView = new LineAxisView(this, xaxis, BOTTOM);					 
				addPlotAxisView(topAxisView, TOP);				
				}
			if (bottomAxisView==null) {  
				bottomAxisView = new LineAxisView(this, xaxis, TOP);
				((LineAxisView)bottomAxisView).setOuterBorderGap(5.0f);
				addPlotAxisView(bottomAxisView, BOTTOM);				
				}
			}	    	
	    	this.revalidate();
   	   	}  
    
	/**
	 * Null when there is no map or no entry; otherwise the mapped value's toString.
	 */
	private String getDataType(String variable, HashMap variableDatatypeMap) {
		String dataType =null;
		if (variableDatatypeMap != null) {
	    	if (variableDatatypeMap.containsKey(variable)) dataType = variableDatatypeMap.get(variable).toString();
		}
		return dataType;
	}
	
	 /**
	  * Returns the first StandardAxisView attached to the axis, or null when the axis is null or
	  * has none, so the caller knows to create one.
	  */
	 private StandardAxisView getStandardAxisView(PlotAxis axis) {
			StandardAxisView axisView= null;
			PlotAxisView plotAxisView = null;
			if(axis !=  null) {
				PlotAxisViewIterator iterator = getPlotAxisViewIterator(axis);
				while(iterator.hasNext()){
					plotAxisView = iterator.nextPlotAxisView();
					if (plotAxisView instanceof StandardAxisView)		
					{
						axisView = (StandardAxisView) plotAxisView;
						break;
					}
				}
			}
			return axisView;
	}
	
	/**
	 * Works in two passes. The first detaches every layer and removes its region. The second adds
	 * back only the regions of visible layers and refreshes their x axis when showProfilePlotAxis
	 * is set. Map entries survive the first pass, so the second can still find each region. A
	 * hidden layer's region stays out until a later redraw finds the layer visible.
	 */
	public void redrawPlotRegion() {
	    try {
	    	// Layout is invalidated before the rebuild and revalidated once it is done.
	    	this.invalidate();
            for(int i=0; i<dataLayers.size(); i++){
                ProfileDataLayer dl = ((ProfileDataLayer)dataLayers.get(i));        
                PlotRegion pr = this.getPlotRegion(dl);
                if(pr != null) {
                	pr.removeDataLayer(dl);
                	this.removePlotRegion(pr);
                }
            }	    	
            for (int i=0; i<dataLayers.size(); i++) {
                ProfileDataLayer dl = (ProfileDataLayer)dataLayers.get(i);                	
                if (dl.isVisible()) {
                	PlotRegion pr = this.getPlotRegion(dl);
                    // Puts back the mapping the lookup just found, so the entry is unchanged.
                    dataLayerToPlotRegionMap.put(dl, pr);
                    addPlotRegion(pr);                    	                                                          
                    pr.addDataLayer(dl);                    
                    if (dl.getUIProperties().isShowProfilePlotAxis() && pr != null) {
                    	this.updatePlotRegion(dl.getDataHandler(), dl.getVariable(), pr, dl.getPlotColour());
                    }
                }          
            }
		} catch (DataException de) {
			error("redrawPlotRegion",de);
		} catch (PlotException pe) {
			error("redrawPlotRegion",pe);
		}
        this.revalidate();
	}

	/**
	 * Takes a layer from the factory, or reuses an existing one with new sample points. It then
	 * wires listeners, colour and projection and reads the data. Only a layer that contains data
	 * is given a region: its mapped one if present, else the region of a layer with the same data
	 * type or display name, else a new region. Returns null when there is no data or on error,
	 * including an unsupported view, which is dropped without a message.
	 */
	private PlotRegion createDataLayer(String varName, double time, double height,
			DataHandler dataHandler, UIProperties props, SamplePoints samplePositions, 
			Color plotColour, PropertyModel propertyModel, PlotLineStyleProvider plsProvider) {
		PlotRegion plotRegion = null;
        ProfileDataLayer dataLayer = null;        
        try {
        	if (!doesVariableExist(dataHandler, varName)) {        		
             	// Create a new data layer                		
                dataLayer = ProfileDataLayerFactory.getInstance().getProfileDataLayer(
                		dataHandler, varName, time, height, props, this.getExtents(dataHandler, varName), 
                		samplePositions, plotColour, plsProvider,propertyModel);
        	} else {
        		// Data layer already exists so retrieve it
                dataLayer = this.getProfileDataLayer(varName, dataHandler);
                dataLayer.setSamplePoints(samplePositions);
            }
            if (dataLayer != null) {                	
            	// Switching vector components on the layer calls vectorComponentChanged, which
            	// redraws and retitles the axes.
            	dataLayer.addVectorComponentChangeListener(this);
            	// Set the plot colour.
                dataLayer.plotColour = plotColour;
                dataLayer.setDisplayProjection(this.displayProjection);
            	dataLayer.addBusyListener(this.getBusyListener());
                // The read must come before containsData, which decides whether the layer gets a
                // region.
                dataLayer.readData();
                if (dataLayer.containsData()) {
                	plotRegion = getPlotRegion(dataLayer);     
                	if (plotRegion == null) {                		                		
                		// Sharing a region with a matching layer puts comparable variables on one
                		// x axis.
                		ProfileDataLayer dl = getDataLayer(DataHandlerUtilities.getDisplayName(dataLayer.dv.getName()));
                		if (dl != null)  plotRegion = getPlotRegion(dl);                		
                		else plotRegion = this.createPlotRegion();                		
                	}                	
                    dataLayerToPlotRegionMap.put(dataLayer, plotRegion);
                    plotRegion.addDataLayer(dataLayer);
                    dataLayers.add(dataLayer);
                    if (propertyModel != null) {
                    	dataLayer.setPropertyModel(propertyModel);
                    }
                   }
            	// Moves the height marker through prLineDL, so init must have run.
            	this.setHeight(height);
                //Set whether the data layer is visible
                dataLayer.setVisible(dataHandler.isTimeInRange(time, dataLayer.getVariable()));
                // The default z label is applied only when the view has no units yet.
                if (!valid(this.zAxisView.getUnits())) this.zAxisView.setUnits("Height: metres");
            	}
        	} catch (PlotException pe) {
	            error(pe,1536);
        } catch (DataException de) {
	            error(de,1536);
        } catch (UnsupportedDataView ude) {
        }
        return plotRegion;
	}

	/**
	 * Matches a mapped layer by equal data handler and case-insensitive variable name, so a
	 * different layer object for the same variable still finds the region. Returns null when the
	 * map is empty or nothing matches.
	 */
	private PlotRegion getPlotRegion(ProfileDataLayer profileDataLayer) {
		PlotRegion plotRegion = null;
		ProfileDataLayer dataLayer = null;
		boolean found = false;				
		
		if (dataLayerToPlotRegionMap.size()>0) {
			Set dataLayerSet = dataLayerToPlotRegionMap.keySet();					
			Iterator it = dataLayerSet.iterator();
		
			while (it.hasNext()) {
				dataLayer = (ProfileDataLayer)it.next();
				if (dataLayer.getDataHandler().equals(profileDataLayer.getDataHandler()) &&
						dataLayer.getVariable().equalsIgnoreCase(profileDataLayer.getVariable())) {
						found = true;
						break;
				}
			}
				
			if (found) {
				if (dataLayerToPlotRegionMap.containsKey(dataLayer)) {
					plotRegion = (PlotRegion) dataLayerToPlotRegionMap.get(dataLayer);	
					// Re-insert the entry for the matched data layer
					dataLayerToPlotRegionMap.remove(dataLayer);
					dataLayerToPlotRegionMap.put(dataLayer, plotRegion);
				}
			}		
		}	
		return plotRegion;
	}

	/**
	 * The inherited lookup's result is cast, so every layer in dataLayers is expected to be a
	 * ProfileDataLayer, as the casts elsewhere also assume.
	 */
	protected ProfileDataLayer getProfileDataLayer(String variable, DataHandler dataHandler) {
		return (ProfileDataLayer) getDataLayer(variable, dataHandler);
	}
	
	/* Finds a data layer with the same data type as the variable, or else with the same display name. */
	private ProfileDataLayer getDataLayer(String variable) {
		boolean found = false;
		ProfileDataLayer dataLayer = null;
		String dataType =null;
	       
		try {
			// Lower-casing applies to both the data type key lookup and the display name
			// comparison. Example: if "temp" and "sst" both map to "Temperature", asking for
			// "temp" returns the sst layer. Any exception yields null.
			variable = variable.toLowerCase();
			if(variableDatatypeMap != null){
				if (variableDatatypeMap.containsKey(variable)) {
					dataType = variableDatatypeMap.get(variable).toString();
				}
				if (dataType != null) {
					for (int i = 0; i < dataLayers.size(); i++) {	
						dataLayer = (ProfileDataLayer)dataLayers.get(i);
						if (dataLayer != null) {
							String varName = DataHandlerUtilities.getDisplayName(dataLayer.dv.getName()).toLowerCase();
							if (variableDatatypeMap.containsKey(varName) && variableDatatypeMap.get(varName).toString().equalsIgnoreCase(dataType)  ) {
								found = true;	
								break;					
							}
						}
					}
				}
			}		
			// If no data layer matched by data type, match on the display name of the variable
			if (!found) {
				for (int i = 0; i < dataLayers.size(); i++) {	
					dataLayer = (ProfileDataLayer)dataLayers.get(i);
					if (dataLayer != null) {
						if (DataHandlerUtilities.getDisplayName(dataLayer.dv.getName()).equalsIgnoreCase(variable)) {
							found = true;	
							break;					
						}
					}
				}
			}
			// found is needed because the loops leave dataLayer set to the last element even when
			// nothing matched.
			return found ? dataLayer : null;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Methods for updating the plot panel from the data layer panel information panel.
	 */    
	public void setHeight(double height) throws DataException {
	    // Only moves the marker; the profile layers are not re-read here.
	    prLineDL.setValue(height);  
	    }
	    	
	/**
	 * Every layer from the handler's data source, matched by name ignoring case, moves to the
	 * record for the time and is shown only when the time is in its variable's range.
	 */
	public void setTime(DataHandler dataHandler, double time) throws DataException, PlotException {
				
		for (int i = 0; i < dataLayers.size(); i++) {	
			ProfileDataLayer dataLayer = (ProfileDataLayer)dataLayers.get(i);
			if (dataLayer != null) {
				if (dataLayer.getDataHandler().getDataSourceName().
						equalsIgnoreCase(dataHandler.getDataSourceName())) {
					dataLayer.setRecord(DataHandlerUtilities.getRecord(dataHandler, time));
					dataLayer.setVisible(dataHandler.isTimeInRange(time, dataLayer.getVariable()));
				}
			}
		}
	}
	    	
	/*
	 * Height events are generated via the depth slider.
	 */
	@Override
	public void heightChanged(DataChangeEvent event) {
	    // While the slider is being dragged and the panel is visible, a ghost marker is painted
	    // straight onto the component's graphics without changing the stored height; once dragging
	    // stops, setHeight applies the value. The event's object must be a ZSlider, and failures
	    // are shown as a message.
	    try {	
	    	Object o = event.object;  
	    	ZSlider ds = (ZSlider) o;
	    	if(ds.isAdjusting() && isVisible()){
	    		Graphics gg = defaultProfilePR.getDrawingComponent(). getGraphics();
	    		try {
	    			prLineDL.paintGhosted(gg, defaultProfilePR, event.height); 
	    		} finally {
	    			// getGraphics can return null when the component is not displayable, and a
	    			// context it does return must be disposed.
	    			if (gg != null) gg.dispose();
	    		}
	    	}else{
	    		setHeight(event.height);
	    	}
	    }catch(Exception ex){
	    	GUIUtilities.displayMessage(ex.getMessage());
	    }
	}
	    
	@Override
	public void timeChanged(DataChangeEvent event) {
	    try {
	    	Object o = event.object; 
	    	DataTimeSlider ts = (DataTimeSlider) o;
	    	// Acts only once the slider is released, so layers are updated once per adjustment
	    	// rather than at each intermediate value.
	    	if(!ts.isAdjusting()){
	    		setTime(event.dataHandler, event.time);
	    		repaint();
	    	}
	   } catch (Exception ex) {
		   GUIUtilities.displayException(ex);
	   }
	}
	  
	public void propertyChanged(DataChangeEvent event) {
	}


	/**
	 * Each layer is torn down between BUSY and IDLE notifications, and the finally block sends
	 * IDLE even if a step throws. The list and map are cleared only after the loop, so the indices
	 * stay stable while it runs.
	 */
	public void deleteAllDataLayers() throws DataException, PlotException {

		for (int i = 0; i < dataLayers.size(); i++) {
			ProfileDataLayer dataLayer = (ProfileDataLayer)dataLayers.get(i);
			if (dataLayer != null) {
				try {					
					this.notifyBusyListeners(this, BusyEvent.BUSY);
					zAxis.removePropertyChangeListener(dataLayer);
					PlotRegion pr = this.getPlotRegion(dataLayer);
					pr.removeDataLayer(dataLayer);
					dataLayer.removeBusyListener(this);
					dataLayer.removeBusyListener(this.getBusyListener());
					dataLayer = null;
					removePlotRegion(pr);
				} finally {
					this.notifyBusyListeners(this, BusyEvent.IDLE);
				}
			}
		}

		dataLayers.clear();
		dataLayerToPlotRegionMap.clear();
	}

	/**
	 * Painting is bracketed by BUSY and IDLE. With no layers, a five-line prompt is centred in the
	 * drawing component. Example: height 200 and line height 10 give a start of 100 - 25 = 75, and
	 * baselines at 85 through 125, since y advances before each line is drawn.
	 */
	@Override
	public synchronized void paint(Graphics g) {
		try {
			this.notifyBusyListeners(this, BusyEvent.BUSY);
			super.paint(g); 
			if(dataLayers.size()==0){
	    		final Component c = this.getDrawingComponent();
	    		Rectangle cr = c.getBounds();
	    	   	Dimension sz = c.getSize();
	    		final String[]text={"Click data","source on","map region","to show","profile."};
	    		// The created context is clipped and translated to the drawing component's bounds,
	    		// so coordinates are relative to it; it is disposed in finally.
	    		Graphics ng = g.create(cr.x,cr.y,cr.width,cr.height);
	    		try{
	    			ng.setColor(Color.black);
    		    	FontMetrics fm = ng.getFontMetrics();
	    			// Leading is left out so the lines sit tightly.
	    			float fh = fm.getHeight()-fm.getLeading();
	    			float y = sz.height/2-fh*text.length/2;
	    			for(int i=0;i<text.length;i++){
	    				float tw = fm.stringWidth(text[i]);
	    				y+=fh;
	    				Draw.string(ng,text[i],sz.width/2f-tw/2,y);
	    			}
	    		}finally{
	    			ng.dispose();
	    		}
			}
		} finally {
			this.notifyBusyListeners(this, BusyEvent.IDLE);
		}
	} 
	
	// Inner Class for Plot Panel Mouse Events
	
	protected class PlotPanelMouseEvents implements
			MouseListener, MouseMotionListener {
		/**
		 * Registers itself on the region's drawing component for both click and motion events.
		 */
		public PlotPanelMouseEvents(PlotRegion pr) {
			pr.getDrawingComponent().addMouseMotionListener(this);
			pr.getDrawingComponent().addMouseListener(this);
		}

		/**
		 * Converts the pointer through the default region to plot coordinates, where y is height,
		 * and shows that height in the status label. Layers are walked from last to first; each
		 * gets its own value collection, which is sent to the attribute pane. A null layer ends
		 * the handler before the status label is set.
		 */
		public synchronized void mouseMoved(MouseEvent e) {
			String statusStr = "";
			GeoPoint c = fromScreen(Screen.toLogical(e.getPoint()));

			attrSummaryPane.clear();

			statusStr = title + ": " + Formatting.convert(c.getY()) + "m ; ";

			if (dataLayers.size() > 0) {
				for (int i = dataLayers.size() - 1; i >= 0; i--) {
					ProfileDataLayer dl = (ProfileDataLayer) dataLayers.get(i);

					IndexMap collection = null;

					if (dl == null) {
						return;
					}

					collection = new IndexMap();
					int l = 0;

					// A single sample point, or no shift key held, reports sample 0 only; shift
					// with several points lists each point.
					if ((dl.getSamplePoints() != null && dl.getSamplePoints().elements() == 1) || !e.isShiftDown()) {//selected one location
						try {
							l = dl.findLayer(c.getY(), 0);
						} catch (DataException e1) {
							// A lookup failure is treated as no layer at this height.
							l = -1;
						}

						if (l >= 0) {
							double value = dl.getValueAt(l);

							collection.add("Layer", "k: " + new Integer(l).toString());

							String valueStr = "";

							if (!Double.isNaN(value)) {
								// Single values are shown to three decimals followed by the
								// variable's units.
								valueStr = Formatting.convert(value, 3);
								valueStr = valueStr + " " + dl.dv.getUnits();
							}

							collection.add(dl.getVariable(), valueStr);
						}
					} else if (e.isShiftDown()) {//selected multiple locations
						// l is still 0 here, so this heading always shows k: 0 with the units.
						collection.add("Layer", "k: " + new Integer(l).toString() + " | " + dl.dv.getUnits());

						SamplePoints sp = dl.getSamplePoints();

						for (int si = 0; si < sp.elements(); si++) {
							try {
								l = dl.findLayer(c.getY(), si);
							} catch (DataException e1) {
								l = -1;
							}

							if (l >= 0) {
								double value = dl.getValueAt(l, si);
								String valueStr = "";

								if (!Double.isNaN(value))
									valueStr = Formatting.convert(value);

								// Each row is keyed by its sample's colour, or black when the
								// sample has none.
								collection.add(sp.hasSampleColors(si) ? sp.getSampleColor(si) : Color.black, valueStr);
							}
						}
					} //end of selected multiple locations

					attrSummaryPane.setValue(dl.getVariable(), dl.getDataHandler(), dl.getUIProperties(), collection);
				}
			}
			frame.setStatusLabel(statusStr);
		}

		public void mouseDragged(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		/**
		 * Clears both the attribute pane and the status label when the pointer leaves.
		 */
		public synchronized void mouseExited(MouseEvent e) {
			attrSummaryPane.clear();
			frame.setStatusLabel("");
		}

		public void mousePressed(MouseEvent e) {
		}

		/**
		 * Always uses the default region's mapping; that region holds the shared zAxis, so the y
		 * value is a height for every region.
		 */
		public GeoPoint fromScreen(GeoPoint p) {
			return defaultProfilePR.fromScreen(p);
		}

	}

	/**
	 * A component switch changes titles and values, so the whole panel is rebuilt.
	 */
	public void vectorComponentChanged() {
		this.redrawPlotRegion();
		
	}
	
	   public AxisExtent getAxisExtent() {			
			return zAxis.getAxisExtent();
		}
	
    @Override
    public PlotRegion getDefaultPlotRegion() {
        return defaultProfilePR;
    }

	/**
	 * Returns whether the z axis is inverted.
	 */
	public boolean isInverted()
	{
		return inverted;
	}

	/**
	 * Sets whether the z axis is inverted, applying it to the axis if one exists.
	 */
	public void setInverted(boolean inverted)
	{
		// Stored even when there is no axis yet, so an axis created later is given it.
		this.inverted = inverted;
		if (zAxis != null)
			this.zAxis.setInverted(inverted);
	}
	
	/**
	 * Overrides setAxisExtent: an unchanged extent is a no-op, and a zero-height extent is widened
	 * by 1 at each end, e.g. (5, 5) becomes (4, 6). A veto, raised as PropertyVetoException,
	 * happens before the change and leaves the extent as it was. Listeners are told only after
	 * both bounds are set.
	 */
	protected class ZPlotAxis extends PlotAxis {
		public ZPlotAxis(){
			super(0,1,false,false);
		}
		
		public ZPlotAxis(boolean as){
			super(0,1,as,false);
		}
		
	    @Override
	    public void setAxisExtent(double l, double u) throws PropertyVetoException {
	        // Locking on the extent keeps the check, update and notification together for
	        // concurrent callers.
	        synchronized (extent){
		        if(extent.getLower()==l && extent.getUpper()==u)return;
		        AxisExtent oldValue = new AxisExtent(extent);
		        if(l==u){
			        l-=1;
			        u+=1;
		        }
		        vetos.fireVetoableChange("plot.axis.extent",oldValue,new AxisExtent(l,u));
		        extent.setLower(l);
		        extent.setUpper(u);
		        changes.firePropertyChange("plot.axis.extent",oldValue,extent);
	        }
	    }
	
	
	}

	/**
	 * Only layers created afterwards get this projection, through createDataLayer.
	 */
	@Override
	public void setDisplayProjection(MapProjection proj) {
		this.displayProjection = proj;
	}		
	
	@Override
	public MapProjection getDisplayProjection() {
		return this.displayProjection;
	}

	/**
	 * Starts from an empty range and, for each managed layer with a z array at its current record,
	 * widens it to the handler's vertical extent. The axis is set after every managed layer, so
	 * the final value is the union of all of them. Exceptions are printed and the loop goes on
	 * with the next layer.
	 */
	public void setYAxisExtentToAutoScale() {
	/*
	 * Set the z axis extent to the combined vertical extent of the managed data layers.
	 */	
		
		ZArray za = null;
		double lower = Double.POSITIVE_INFINITY;
		double upper = Double.NEGATIVE_INFINITY;
		ArrayList dls = this.getDataLayers();		
		Iterator it = dls.iterator();
		
		while (it.hasNext()){
		
			DataLayer dl = (DataLayer)it.next();
			try {
				if (dl instanceof ManagableDataLayer) {
					ManagableDataLayer mdl = (ManagableDataLayer)dl;
					za = mdl.getDataHandler().getZArray(mdl.getVariable(), mdl.getRecord());
					if (za!=null) {
						VerticalExtent ve = mdl.getDataHandler().getVerticalExtent(mdl.getVariable());			    			
			    		double dhMinHeight = ve.getMinHeight();				    						    		
			    		double dhMaxHeight = ve.getMaxHeight();	
						if (dhMinHeight<lower) lower=dhMinHeight;
						if (dhMaxHeight>upper) upper=dhMaxHeight;
					} 
					zAxis.setAxisExtent(lower,upper);
				}			
			} catch (DataException e) {				
				e.printStackTrace();
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}		
		}		
	}
	
}
