package au.jalrara.dmpl.plot.layers;

import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.handlers.CTDDataHandler;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.MooringDataHandler;
import au.jalrara.dmpl.data.handlers.MultiBlockCTDDataHandler;
import au.jalrara.dmpl.data.handlers.MultiBlockMooringDataHandler;
import au.jalrara.dmpl.data.handlers.NDimDataHandler;
import au.jalrara.dmpl.data.handlers.UnderwayDataHandler;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;

/**
 * A factory for creating TSDataLayer objects.
 * 
 *
 */
public class TSDataLayerFactory {

	private static TSDataLayerFactory factory = null;
	
	private TSDataLayerFactory() {
		// empty Constructor
	}

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static TSDataLayerFactory getInstance() {
		if(factory == null) {
			factory = new TSDataLayerFactory();
		} 
		return factory;
	}
	
	/**
	 * get TS data layer.
	 * 
	 * @param dataHandler
	 * @param variable
	 * @param time
	 * @param height
	 * @param props
	 * @param axisExtent
	 * @param samplePositions
	 * @param plotColour
	 * @param plsProvider
	 * @return the layer, or null if none could be created
	 * @throws DataException
	 */
	public TSDataLayer getTSDataLayer(DataHandler dataHandler, 
			String variable, 
			double time, 
			double height, 
			UIProperties props,
			AxisExtent axisExtent,
			SamplePoints samplePositions,
			Color plotColour, 
			PlotLineStyleProvider plsProvider) 
		throws DataException {
		TSDataLayer tsDataLayer = null;
		try {
			// The first matching type wins, so the order of these checks decides which builder
			// handles a handler that is an instance of more than one of these types. A handler
			// matching none of them gives null.
			if(dataHandler instanceof NDimDataHandler) {
				tsDataLayer = createNDimDataLayer(variable, time, height, dataHandler, props, 
					axisExtent, samplePositions, plotColour, plsProvider);
			} else if(dataHandler instanceof UnderwayDataHandler) {
				tsDataLayer = createUnderwayDataLayer(variable, time, height, dataHandler, props, 
					axisExtent, samplePositions, plotColour);
			} else if(dataHandler instanceof CTDDataHandler) {
				// Both CTD handler types share one builder, and the two mooring types further down
				// do the same.
				tsDataLayer = createCTDDataLayer(variable, time, height, dataHandler, props, 
						axisExtent, samplePositions, plotColour);
			} else if(dataHandler instanceof MultiBlockCTDDataHandler) {
				tsDataLayer = createCTDDataLayer(variable, time, height, dataHandler, props, 
						axisExtent, samplePositions, plotColour);
			} else if(dataHandler instanceof MooringDataHandler) {
				tsDataLayer = createMooringDataLayer(variable, time, height, dataHandler, props, 
						axisExtent, samplePositions, plotColour);
			} else if(dataHandler instanceof MultiBlockMooringDataHandler) {
				tsDataLayer = createMooringDataLayer(variable, time, height, dataHandler, props, 
						axisExtent, samplePositions, plotColour);
			} 
		} catch(PlotException ex) {
			ex.printStackTrace();
		}
		// This is null when no type matched, when a builder returned null, or when a layer
		// constructor threw PlotException, which is caught and printed above. A DataException
		// still propagates to the caller.
		return(tsDataLayer);
	}

	/**
	 * Create a scalar or vector layer for an NDimDataHandler.
	 *
	 * @param varName
	 * @param time
	 * @param height
	 * @param dataHandler
	 * @param props
	 * @param axisExtent
	 * @param samplePositions
	 * @param plotColour
	 * @param plsProvider
	 * @return the layer, or null if there is no variable or no sample positions
	 * @throws DataException
	 * @throws PlotException 
	 */
	private TSDataLayer createNDimDataLayer(String varName, 
			double time, 
			double height,
			DataHandler dataHandler, 
			UIProperties props,
			AxisExtent axisExtent,
			SamplePoints samplePositions,
			Color plotColour, 
			PlotLineStyleProvider plsProvider)
		throws DataException, PlotException {
			TSDataLayer dataLayer = null;
			
			int layer = 
				DataHandlerUtilities.getLayer(dataHandler, height, varName);
			
			if(varName == null) {
				return(null);
			}
			
			// With no sample positions, no layer is built. Vector variables get a
			// VectorTSDataLayer and all others a ScalarTSDataLayer. Both receive the resolved
			// layer index, whereas the other builders pass height directly.
			if (samplePositions != null) {
				if(dataHandler.isVector(varName)) {
					dataLayer = 
						new VectorTSDataLayer(
							dataHandler, varName, samplePositions, plotColour, 
							layer, axisExtent, props, plsProvider);				
				} else {
					dataLayer = 
						new ScalarTSDataLayer(
							dataHandler, varName, samplePositions, plotColour, 
							layer, axisExtent, props, plsProvider);								
				}
			}
			return(dataLayer);
		}

	/**
	 * 
	 * @param varName
	 * @param time 
	 * @param height 
	 * @param props
	 * @param axisExtent
	 * @param samplePositions
	 * @param plotColour
	 * @return
	 * @throws DataException
	 * @throws PlotException
	 */
	private TSDataLayer createUnderwayDataLayer(String varName, 
			double time, 
			double height,
			DataHandler dataHandler, 
			UIProperties props,
			AxisExtent axisExtent,
			SamplePoints samplePositions,
			Color plotColour) 
		throws DataException, PlotException {
		TSDataLayer dataLayer = null;
		
		if(varName == null) {
			return(null);
		}
		
		dataLayer = new UnderwayTSDataLayer(
				dataHandler, varName, samplePositions, plotColour, 
				height, axisExtent, props);				
	
		return(dataLayer);
	}
	
	/**
	 * Create a CTD time series layer.
	 * 
	 * @param varName
	 * @param time
	 * @param height
	 * @param dataHandler
	 * @param props
	 * @param axisExtent
	 * @param samplePositions
	 * @param plotColour
	 * @return
	 * @throws DataException
	 * @throws PlotException 
	 */
	private TSDataLayer createCTDDataLayer(String varName, 
			double time, 
			double height,
			DataHandler dataHandler, 
			UIProperties props,
			AxisExtent axisExtent,
			SamplePoints samplePositions,
			Color plotColour) 
	throws DataException, PlotException {
		TSDataLayer dataLayer = null;
		// There is no null check on varName here, so a null variable reaches the CTD layer
		// constructor.
		dataLayer = new CTDTSDataLayer(
			dataHandler, varName, samplePositions, plotColour, height, 
			axisExtent, props);				
	
		return(dataLayer);
	}
	
	/**
	 * Create a mooring time series layer.
	 * 
	 * @param varName
	 * @param time
	 * @param height
	 * @param dataHandler
	 * @param props
	 * @param axisExtent
	 * @param samplePositions
	 * @param plotColour
	 * @return
	 * @throws DataException
	 * @throws PlotException 
	 */	private TSDataLayer createMooringDataLayer(String varName, 
			double time, 
			double height,
			DataHandler dataHandler, 
			UIProperties props,
			AxisExtent axisExtent,
			SamplePoints samplePositions,
			Color plotColour) 
	throws DataException, PlotException {
		TSDataLayer dataLayer = null;
		if(varName == null) {
			return(null);
		}
		dataLayer = new MooringTSDataLayer(
			dataHandler, varName, samplePositions, plotColour, 
			height, axisExtent, props);				
	
		return(dataLayer);
	}	
}
