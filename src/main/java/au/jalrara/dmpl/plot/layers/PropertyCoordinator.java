/*
 * Keeps a map from each data layer to the property model built for it, and keeps related colour
 * models in step. getPropertyModel(MapDataLayerInterface) builds a model through
 * PropertyModelFactory, stores it and subscribes the listening property panels to it. When a panel
 * reports a change, propertyChanged finds the stored model, applies the panel's values, then
 * gathers the models of layers with the same variable name (or the same data type from
 * variableDatatypeMap) and the same colour-plot flag, and gives them shared colour settings and
 * one range. showProperty hands the matching model to each refresh handler, and stateChanged
 * merges colour ranges after dimension changes.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.plot.event.ContextChangeEvent;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.ui.DataChangeEvent;
import au.jalrara.dmpl.ui.DataPropertyChangeListener;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.PropertyUpdateListener;
import au.jalrara.dmpl.ui.UIConstants;
import au.jalrara.dmpl.ui.UIProperties;
import au.jalrara.dmpl.ui.VariablePropertiesProvider;

import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.ChangeEvent;

/**
 * This PropertyCoordinater class manages the property models, show property panel and synchronising range for
 * {@link ColourPropertyModel#setColourExtent(AxisExtent)} property when the data layer enter/is 
 * visible on the screen at a stretch. The property model will be updated once the changes made on the 
 * show property panel by the user. It is also to synchronise the colour range for {@link ColourPropertyModel}
 * similar data layers (temp(bottom), temp(Surface) etc..) when one of the data layers range is changed via
 * the show property.
 *
 */
public class PropertyCoordinator implements DataPropertyChangeListener {
	
	/*
	 * HashMap to store data layer and property model key value pair
	 */
	private HashMap propertyMap=null;
	
	/*
	 * Vector of property panels show the layer properties to the user 
	 */
	private Vector<VariablePropertiesProvider> propertiesPanels=null;
	
	/*
	 * HashMap to store meta data which consists of the specific data types of and its relevant variables 
	 */
	private HashMap variableDatatypeMap;
	
	/**
	 * Handlers called by showProperty with the looked-up model, which may be null; the vector
	 * itself may also be null.
	 */
	private Vector<PropertyRefreshHandler> propertyRefreshHandlers;
	
	/**
	 * Initialise parameters and create the {@link HashMap} property store
	 */
	public PropertyCoordinator (Vector<VariablePropertiesProvider> propertiesPanels,
	  Vector<PropertyRefreshHandler> refreshHandlers,
	  HashMap variableDatatypeMap) {
		this.propertiesPanels=propertiesPanels;
		this.variableDatatypeMap=variableDatatypeMap;
		this.propertyRefreshHandlers= refreshHandlers;
		
		// Starts empty; entries are only added by getPropertyModel(MapDataLayerInterface) and
		// removed by deletePropertyModel.
		propertyMap=new HashMap();
		
	}
	
	/**
	 * Get relevant property model from {@link PropertyModelFactory} and add it
	 * to the map store.
	 * @param mapDataLayer
	 * @return  a propertyModel
	 */
	public PropertyModel getPropertyModel(MapDataLayerInterface mapDataLayer){
		PropertyModel propertyModel = null;
		// The factory yields null for layer types it does not handle; then nothing is stored and
		// null is returned.
		propertyModel=PropertyModelFactory.getInstance().getPropertyModel(mapDataLayer);
		
		if(propertyModel!=null){
			// An entry already held for an equal layer key is replaced by this new model.
			propertyMap.put(mapDataLayer,propertyModel);
			
			//add property panel who need to be notified when the property models state changed
			Enumeration e=propertiesPanels.elements();
			while (e.hasMoreElements()) {
				VariablePropertiesProvider propertiesPanel = (VariablePropertiesProvider) e.nextElement();
				// Panels that are not PropertyChangeListeners are skipped and get no change
				// notifications from this model.
				if(propertiesPanel instanceof PropertyChangeListener){
					propertyModel.addPropertyChangeListener((PropertyChangeListener)propertiesPanel);
				}
			}
			return propertyModel;
		}
		return propertyModel;
	}
	
	/**
	 * Update the property model object with the relevant for the changed property panels 
	 */
	@Override
	public void propertyChanged(DataChangeEvent event) {
		// event.object must be a PropertyUpdateListener, or the casts below fail.
		PropertyModel pm=getPropertyModel(event.dataHandler, event.variable,event.props);
		// The handler's variable name, not the raw event.variable key, is what the grouping
		// lookups compare against.
		String varName=event.dataHandler.getVariable(event.variable).getName();
		if(pm!=null) {
			pm.update((PropertyUpdateListener) event.object);
			synchroniseProperty(pm,varName,event.props);
		}
		
		// The model carried by the event is updated and synchronised as well, so both it and any
		// stored match receive the panel's values.
		if(event.getPropertyModel()!=null){
			event.getPropertyModel().update((PropertyUpdateListener) event.object);
			synchroniseProperty(event.getPropertyModel(),varName,event.props);
		}
	}
	
	/**
	 * Looks up the stored model by variable, data source and UI properties and passes it, possibly
	 * null, to every refresh handler in order.
	 */
	public void showProperty(DataChangeEvent event) {
		PropertyRefreshHandler refreshHandler = null;
		
		PropertyModel pm=getPropertyModel(event.dataHandler, event.variable,event.props);
		if(this.propertyRefreshHandlers != null){
			for(Enumeration e= this.propertyRefreshHandlers.elements();
				e.hasMoreElements() ;){
				refreshHandler = (PropertyRefreshHandler) e.nextElement();
				refreshHandler.refresh(pm);
			}
		}
		
		
		
	}

	
	/**
	 * delete the relevant property model 
	 * @param mapDataLayer
	 */
	public void deletePropertyModel(ManagableDataLayer mapDataLayer){
		// Removes the given layer's own key, but only when some stored layer matches its variable,
		// data source and UI properties.
		PropertyModel pm=getPropertyModel(mapDataLayer.getDataHandler(),mapDataLayer.getVariable(),mapDataLayer.getUIProperties());
		if(pm!=null){
			propertyMap.remove(mapDataLayer);
		}
	}
	
	/**
	 * Get the property model for the relevant data are from the property map
	 * @param dh
	 * @param variable
	 * @param props
	 * @return
	 */
	private PropertyModel getPropertyModel(DataHandler dh,String variable,UIProperties props){
		PropertyModel pm=null;
		ManagableDataLayer dl=null;
		boolean found=false;
		Set dlSet=propertyMap.keySet();
		Iterator it=dlSet.iterator();
		while (it.hasNext()) {
			Object d = it.next();
			if(d instanceof ManagableDataLayer){
				dl=(ManagableDataLayer)d;
				// Variable and data source names compare case-insensitively; UI properties must be
				// equal.
				if(dl.getVariable().equalsIgnoreCase(variable)
						&&dl.getDataHandler().getDataSourceName().equalsIgnoreCase(dh.getDataSourceName())
						&&dl.getUIProperties().equals(props)){
					// Returns the layer's own model, not the value held in the map.
					return dl.getPropertyModel();
				}
				if(found){
					pm=(PropertyModel)propertyMap.get(dl);
				}
			}
		}
		// Null when no stored layer matches.
		return pm;
	}
	
	/**
	 * synchronise the colour property 
	 *  
	 * @param propertyModel
	 * @param variable
	 * @param props
	 */
	public void synchroniseProperty(PropertyModel propertyModel,String variable,UIProperties props){
		
		Vector propertyModels= getPropertyModels(variable,props);
		
		
		// Only colour models are synchronised; other model types leave the group unchanged.
		if(propertyModel instanceof ColourPropertyModel){
			synchroniseColourMapProperty(propertyModel,propertyModels);
		}
		
	}
	/**
	 * @param propertyModel
	 * @param propertyModels
	 */
	private void synchroniseColourMapProperty(PropertyModel propertyModel,Vector propertyModels){
	
		double lower=0.00d;
		double upper=0.00d;
		ColourPropertyModel cmpm;
		boolean autoScale=false;
		
		cmpm=(ColourPropertyModel)propertyModel;
		// Auto scale, colour table name and invert flag are copied from the source model to every
		// group member, which must all be ColourPropertyModels or the cast fails.
		autoScale=cmpm.isAutoScale();
		
		for (int i = 0; i < propertyModels.size(); i++) {
			ColourPropertyModel pm= (ColourPropertyModel)propertyModels.get(i);
			pm.setAutoScale(autoScale);
			pm.setColourTableName(cmpm.getColourTableName());
			pm.setInvertColour(cmpm.isInvertColour());
		}
		
		// With auto scale the shared range is the union of all group axes: axes [2,10] and [-1,8]
		// give [-1,10]. An empty group leaves every loop idle.
		if(autoScale){
			for (int j = 0; j < propertyModels.size(); j++) {
				ColourPropertyModel pm= (ColourPropertyModel)propertyModels.get(j);
				if(j==0){
					lower=pm.getColourAxis().getLower();
					upper=pm.getColourAxis().getUpper();
				}else{
					if(lower>pm.getColourAxis().getLower() )
						lower=pm.getColourAxis().getLower();
					if(upper<pm.getColourAxis().getUpper())
						upper=pm.getColourAxis().getUpper();
				}
			}
		}else{
			// Without auto scale the source model's own axis range is imposed on the whole group.
			lower=cmpm.getColourAxis().getLower();
			upper=cmpm.getColourAxis().getUpper();
		}
		
		for (int j = 0; j < propertyModels.size(); j++) {
			ColourPropertyModel pm= (ColourPropertyModel)propertyModels.get(j);
			// Each model gets its own AxisExtent instance.
			pm.setColourExtent(new AxisExtent(lower, upper));
		}
	}

	
	/**
	 * For a ColourMapDataLayer, finds a stored model by variable name and colour-plot flag. If it
	 * is an auto-scaling colour model, its range is widened to cover the layer's colour extent,
	 * with negative lower bounds replaced by the other side's. Returns a clone; null for other
	 * layer types or no match.
	 */
	private PropertyModel getExistingPropertyModel(MapDataLayerInterface mapDataLayer){
		PropertyModel propertyModel=null;
		double lower=0.00,upper=0.00;
		ColourMapDataLayer cmdl=null;
		UnderwayMapDataLayer uwdl=null;
		if(mapDataLayer instanceof ColourMapDataLayer){
			cmdl=(ColourMapDataLayer)mapDataLayer;
			String varName=cmdl.getDataHandler().getVariable(cmdl.getVariable()).getName();
			propertyModel=getPropertyModel(varName,cmdl.getUIProperties());
			if(propertyModel!=null && propertyModel instanceof ColourPropertyModel && ((ColourPropertyModel)propertyModel).isAutoScale()){
				lower=((ColourPropertyModel)propertyModel).getColourAxis().getLower();
				upper=((ColourPropertyModel)propertyModel).getColourAxis().getUpper();
				
				if(cmdl!=null){
					
					// Example: stored [-1,5], layer [2,8]: lower becomes 2, the layer keeps 2,
					// upper rises to 8, giving [2,8].
					if(lower<0)
						lower=cmdl.getColourExtent().getLower();
					
					if(cmdl.getColourExtent().getLower()<0)
						cmdl.getColourExtent().setLower(lower);
					
					if(lower>cmdl.getColourExtent().getLower())
						lower=cmdl.getColourExtent().getLower();
					
					if(upper<cmdl.getColourExtent().getUpper())
						upper=cmdl.getColourExtent().getUpper();
				}else if(uwdl!=null){
					if(lower>uwdl.getColourExtent().getLower())
						lower=uwdl.getColourExtent().getLower();
					
					if(upper<uwdl.getColourExtent().getUpper())
						upper=uwdl.getColourExtent().getUpper();
				}
				((ColourPropertyModel)propertyModel).setColourExtent(new AxisExtent(lower, upper));
			}
			
			if(propertyModel!=null)
				propertyModel=(PropertyModel)propertyModel.clone();
			return propertyModel;
		}
		return null;
	}
	
	/**
	 * First pass matches variable name case-insensitively plus the same colour-plot flag; on a
	 * hit, dl holds that layer for the final map lookup.
	 */
	private PropertyModel getPropertyModel(String variable,UIProperties props){
		PropertyModel propertyModel=null;
		ManagableDataLayer dl=null;
		boolean isExists=false;
		Set dlSet=propertyMap.keySet();
		Iterator it=dlSet.iterator();
		
		while (it.hasNext()) {
			Object d = it.next();
			if(d instanceof ManagableDataLayer){
				dl=(ManagableDataLayer)d;
				String varName=dl.getDataHandler().getVariable(dl.getVariable()).getName();
				if(varName.equalsIgnoreCase(variable)&&dl.getUIProperties().isColourPlot()==props.isColourPlot()){
					isExists=true;
					break;
				}
			}
		}
		
		// Falls back to any layer whose variable shares a data type in variableDatatypeMap.
		if(!isExists && variableDatatypeMap!=null){
			String dataType= getDataType(variable,variableDatatypeMap);
			if(dataType!=null){
				 dlSet=propertyMap.keySet();
				 it=dlSet.iterator();
				while (it.hasNext()) {
					
					if(!(dl instanceof MapDataLayer))
						break;
					dl=(MapDataLayer)it.next();
					String varName=dl.getDataHandler().getVariable(dl.getVariable()).getName();
					String dt= getDataType(varName,variableDatatypeMap);
					if(dt!=null){
						if(dataType.equalsIgnoreCase(dt)&&dl.getUIProperties().isColourPlot()==props.isColourPlot()){
							isExists=true;
							break;
						}
					}
				}
			}
			
		}
		
		if(isExists){
			propertyModel= (PropertyModel)propertyMap.get(dl);
		}
		return propertyModel;
	}
	
	/**
	 * Case-sensitive key lookup; returns the value's toString, or null when the map is null or
	 * lacks the variable.
	 */
	private String getDataType(String variable,HashMap variableDatatypeMap){
		String dataType=null;
		if(variableDatatypeMap != null){
			if(variableDatatypeMap.containsKey(variable))
				dataType=variableDatatypeMap.get(variable).toString();
		}
		return dataType;
	}
	
	
	/**
	 * Without a data type map, groups layers by variable name; with one, by data type, so
	 * differently named variables of one type share a group. Both need the same colour-plot flag.
	 */
	private Vector getPropertyModels(String variable,UIProperties props){
		PropertyModel[] propertyModels=null;
		Vector v=new Vector();
		ManagableDataLayer dl=null;
		
		if(variableDatatypeMap==null){
			Set dlSet=propertyMap.keySet();
			Iterator it=dlSet.iterator();
			while (it.hasNext()) {
				Object d = it.next();
				if(d instanceof ManagableDataLayer){
					dl=(ManagableDataLayer)d;
					String varName=dl.getDataHandler().getVariable(dl.getVariable()).getName();
					if(varName.equalsIgnoreCase(variable)&&dl.getUIProperties().isColourPlot()==props.isColourPlot()){
						PropertyModel pm=(PropertyModel)propertyMap.get(dl);
						v.add(pm);
					}
				}
			}
			return v;
		}else{
			String dataType=getDataType(variable,variableDatatypeMap);
			// A variable with no data type entry yields an empty vector, even if other layers use
			// the same name.
			if(dataType!=null){
				Set dlSet=propertyMap.keySet();
				Iterator it=dlSet.iterator();
				while (it.hasNext()) {
					Object d = it.next();
					if(d instanceof ManagableDataLayer){
						dl=(ManagableDataLayer)d;
						String varName=dl.getDataHandler().getVariable(dl.getVariable()).getName();
						String dt= getDataType(varName,variableDatatypeMap);
						if(dt!=null){
							if(dataType.equalsIgnoreCase(dt)&&dl.getUIProperties().isColourPlot()==props.isColourPlot()){
								PropertyModel pm=(PropertyModel)propertyMap.get(dl);
								v.add(pm);
							}
						}
						
					}
				}
				return v;
			}
		}
		return v;
	}

	/**
	 * update the property panels and physical data layer by synchronising the map property when one of these change
	 */
	@Override
	public void stateChanged(ChangeEvent event) {
		
		Set dlSet=propertyMap.keySet();
		Iterator it=dlSet.iterator();
		
		while (it.hasNext()) {
			// Every key must be a MapDataLayerInterface; each layer triggers a range merge for its
			// group, so groups of several layers are merged repeatedly.
			MapDataLayerInterface dataLayer = (MapDataLayerInterface) it.next();
			setProperty(dataLayer,event);
		}
	}
	
	private void setProperty(MapDataLayerInterface dataLayer,ChangeEvent event) {
		
		Vector v=new Vector();
		PropertyModel pm=null;
		// The infinite seeds let the i>0 comparisons adopt the first colour axis even when index 0
		// is not a colour model.
		double lower=Double.POSITIVE_INFINITY,upper=Double.NEGATIVE_INFINITY;
		ColourPropertyModel cmpm=null;
		Vector<String> limits=null;

		if(event instanceof ContextChangeEvent){
			ContextChangeEvent ccevent =(ContextChangeEvent)event;
			// Context events other than dimension value changes are ignored; a plain ChangeEvent
			// proceeds with no variable limit.
			if(ccevent.getType()!=UIConstants.CHANGE_DIMENSION_VALUE){
				return;
			}
			if(ccevent.getVariables()!=null){
				// A Vector is used as is; other collections are copied.
				if(ccevent.getVariables() instanceof Vector)
					limits=(Vector)ccevent.getVariables();
				else
					limits=new Vector(ccevent.getVariables());
			}
		}
		
		if(dataLayer instanceof ManagableDataLayer){
			String varName=((ManagableDataLayer)dataLayer).getDataHandler().getVariable(((ManagableDataLayer)dataLayer).getVariable()).getName();
			v=getPropertyModels(varName,((ManagableDataLayer)dataLayer).getUIProperties());
			// With a non-empty limit list, only layers whose variable name is listed (exact match)
			// are updated.
			if(limits!=null && !limits.isEmpty()){
				if(!limits.contains(varName)){
					return;
				}
			}
			
			if(v.size()>0){
				for (int i = 0; i < v.size(); i++) {
					pm=(PropertyModel)v.get(i);
					if(pm instanceof ColourPropertyModel){
						cmpm=(ColourPropertyModel) pm;
						if(i==0){
							lower=cmpm.getColourAxis().getLower();
							upper=cmpm.getColourAxis().getUpper();
						}else{
							if(lower>cmpm.getColourAxis().getLower() )
								lower=cmpm.getColourAxis().getLower();
							if(upper<cmpm.getColourAxis().getUpper())
								upper=cmpm.getColourAxis().getUpper();
						}
					}
				}
				
				// Every colour model in the group receives the merged range, e.g. [0,4] and [3,9]
				// both become [0,9].
				for (int j = 0; j < v.size(); j++) {
					pm= (PropertyModel)v.get(j);
					if(pm instanceof ColourPropertyModel){
						cmpm=(ColourPropertyModel) pm;
						cmpm.setColourExtent(new AxisExtent(lower, upper));
					}
				}
			}
		}
				
	}
}
