/*
 * Builds section plot layers for a variable through one lazily created shared instance.
 * getDataLayer is the entry point. It accepts only NDimDataHandler sources whose height arrays
 * exist for record 0. It then hands off to createNDimDataLayer, which maps the requested time to a
 * record and picks a contour or colour section layer from the UI properties. Failures are logged
 * and give null, so callers must check the result.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.Loggable;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.NDimDataHandler;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;

public class SectionDataLayerFactory extends Loggable {
	
	/**
	 * Constructor
	 */
	private SectionDataLayerFactory() {
	}

	private static SectionDataLayerFactory _THIS = null;

	/**
	 * Returns a singleton instance of this class
	 * 
	 * @return section data layer factory
	 */
	public static SectionDataLayerFactory getInstance() {
		// Created on the first call; every later call returns that same instance.
		if (_THIS == null) {
			_THIS = new SectionDataLayerFactory();
		}
		return _THIS;
	}
	
	public SectionDataLayer getDataLayer(
			DataHandler dataHandler, 
			String variable, 
			double time, 
			double height, 
			UIProperties props, 
			Color plotColour, 
			PropertyModel propertyModel, 
			PlotLineStyleProvider plsp) 
	{
		SectionDataLayer mapDataLayer = null;
		try {
			if (dataHandler instanceof NDimDataHandler) {
				// Record 0 is read here only to confirm that the variable has height arrays. The
				// layer itself is built for the record that matches the requested time.
				ZArray[][] za = dataHandler.getZArrays(variable, 0);
				if ( za != null) {
					mapDataLayer = createNDimDataLayer(variable, time, height, dataHandler, props, propertyModel, plsp);
				}
			}
		} catch (PlotException | DataException e) {
			// Errors from this check or from the layer constructors are logged instead of thrown,
			// so the method returns null.
			error("getDataLayer", e);
		}
		return mapDataLayer;
	}

	private SectionDataLayer createNDimDataLayer(String varName, double time, double height, DataHandler dataHandler,
			UIProperties props, PropertyModel propertyModel, PlotLineStyleProvider plsp) throws DataException, PlotException {
		SectionDataLayer mapDataLayer = null;
		
		// The time is turned into a record index once, here, and passed to the layer constructor,
		// which marks the layer as needing a data read.
		int record = DataHandlerUtilities.getRecord(dataHandler, time);
		
		// Contour is tested before colour, so a contour layer is built when both flags are set. A
		// null property model means this method sets none on the layer.
		if (props.isContourPlot()) {
			mapDataLayer = new ContourSectionDataLayer(dataHandler, varName, record, null, props, plsp);
			if  (propertyModel != null) {
				mapDataLayer.setPropertyModel(propertyModel);
			}
		}
		else if (props.isColourPlot()) {
			// Unlike the contour branch, no line style provider is passed to this constructor.
			mapDataLayer = new ColourSectionDataLayer(dataHandler, varName, record, null, props);
			if  (propertyModel != null) {
				mapDataLayer.setPropertyModel(propertyModel);
			}
		}
		else {
			// When neither a contour nor a colour plot is requested, no layer is made.
			return null;
		}
		return mapDataLayer;
	}

	private SectionDataLayer createUnderwayDataLayer(String varName, double time, double height, DataHandler dataHandler,
			UIProperties props) throws DataException, PlotException {
		SectionDataLayer mapDataLayer = null;

		String colourTableName = "Red, White and Blue";

		return mapDataLayer;
	}

	private SectionDataLayer createCTDDataLayer(String varName, double time, double height, DataHandler dataHandler,
			UIProperties props, Color plotColour) throws DataException, PlotException {
		return null;
	}

	private SectionDataLayer createMooringDataLayer(String varName, double time, double height, DataHandler dataHandler,
			UIProperties props, Color plotColour) throws DataException, PlotException {
		return null;
	}

	private SectionDataLayer createSFFDataLayer(String varName, double time, double height, DataHandler dataHandler,
			UIProperties props, Color plotColour) throws DataException, PlotException {
		return null;
	}

	private SectionDataLayer createImageDataLayer(String variable, DataHandler dataHandler, UIProperties props)
			throws DataException, PlotException {
		return null;
	}	

}
