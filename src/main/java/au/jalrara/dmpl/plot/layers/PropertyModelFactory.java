/*
 * Chooses and creates an empty property model for a data layer from its runtime type, through one
 * shared instance created on first request.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.dmpl.plot.primitives.PointValueDataLayer;
import au.jalrara.dmpl.ui.PropertyModel;

/**
 * Factory class for creating the property model objects 
 */
public class PropertyModelFactory {
	
	private static PropertyModelFactory factory=null;

	private PropertyModelFactory(){
	
	}
	
	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static PropertyModelFactory getInstance(){
		if(factory==null)
			factory=new PropertyModelFactory();
		return factory;
	}
	
	/**
	 * The first matching type check wins; unknown layer types get null.
	 */
	public PropertyModel getPropertyModel(MapDataLayerInterface mapDataLayer){
		
		PropertyModel propertyModel=null;
		if(mapDataLayer instanceof ScalarMapDataLayer){
			// The colour flag is checked first, so a scalar layer flagged both colour and contour
			// gets a colour model, and one flagged neither gets null.
			if(((ScalarMapDataLayer) mapDataLayer).getUIProperties().isColourPlot()){
				propertyModel=new ColourPropertyModel();
			}else if (((ScalarMapDataLayer) mapDataLayer).getUIProperties().isContourPlot()){
				propertyModel=new ContourPropertyModel();
			}
		} else if(mapDataLayer instanceof VectorMapDataLayer){
			propertyModel=new VectorPropertyModel();
		}
		else if(mapDataLayer instanceof UnderwayMapDataLayer){
			propertyModel=new ColourPropertyModel();
		}
		else if(mapDataLayer instanceof HandlerImageMapDataLayer){
			propertyModel=new ColourPropertyModel();
		}else if(mapDataLayer instanceof PointValueDataLayer){
			propertyModel=new PointsPropertyModel();
		}
		return propertyModel;
	}
}
