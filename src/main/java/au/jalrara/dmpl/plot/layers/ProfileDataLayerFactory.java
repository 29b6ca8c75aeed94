/*
 * Chooses and builds the profile layer that matches a data handler's type. getProfileDataLayer
 * tests the handler against six handler classes in a fixed order and passes the request to a
 * builder. The builder converts the requested time to a record index and constructs the layer. An
 * unlisted handler type, a null variable name, or a PlotException or DataException during
 * construction yields null; exceptions are only printed, so callers must check the result.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.handlers.CTDDataHandler;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.MooringDataHandler;
import au.jalrara.dmpl.data.handlers.MultiBlockCTDDataHandler;
import au.jalrara.dmpl.data.handlers.MultiBlockMooringDataHandler;
import au.jalrara.dmpl.data.handlers.NDimDataHandler;
import au.jalrara.dmpl.data.handlers.SparseDataHandler;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;

public class ProfileDataLayerFactory {

	/**
	 * Shared instance, created on the first getInstance call and returned on every later call.
	 */
	private static ProfileDataLayerFactory factory = null;

	private ProfileDataLayerFactory() {

	}

	public static ProfileDataLayerFactory getInstance() {
		if (factory == null) {
			factory = new ProfileDataLayerFactory();
		}
		return factory;
	}

	/**
	 * The instanceof tests run in this order and the first match wins, so a handler that is an
	 * instance of more than one listed class is built by the earliest matching branch. Multi-block
	 * CTD and mooring handlers share the builders of their single-block forms. Only n-dimensional
	 * layers receive the line-style provider, only sparse layers receive the property model, and
	 * the CTD and mooring layers use plotColour.
	 */
	public ProfileDataLayer getProfileDataLayer(final DataHandler dataHandler,
			final String variable, final double time, final double height,
			final UIProperties props, final AxisExtent axisExtent,
			final SamplePoints samplePositions, final Color plotColour,
			final PlotLineStyleProvider plsProvider,
			final PropertyModel propertyModel) {
		ProfileDataLayer dataLayer = null;
		try {
			if (dataHandler instanceof NDimDataHandler) {
				dataLayer = createNDimDataLayer(variable, time, height,
						dataHandler, props, axisExtent, samplePositions,
						plotColour, plsProvider);
			} else if (dataHandler instanceof CTDDataHandler) {
				dataLayer = createCTDDataLayer(variable, time, height,
						dataHandler, props, axisExtent, samplePositions,
						plotColour);
			} else if (dataHandler instanceof MultiBlockCTDDataHandler) {
				dataLayer = createCTDDataLayer(variable, time, height,
						dataHandler, props, axisExtent, samplePositions,
						plotColour);
			} else if (dataHandler instanceof MooringDataHandler) {
				dataLayer = createMooringDataLayer(variable, time, height,
						dataHandler, props, axisExtent, samplePositions,
						plotColour);
			} else if (dataHandler instanceof MultiBlockMooringDataHandler) {
				dataLayer = createMooringDataLayer(variable, time, height,
						dataHandler, props, axisExtent, samplePositions,
						plotColour);
			} else if (dataHandler instanceof SparseDataHandler) {
				dataLayer = createSparseDataLayer(variable, time, height,
						dataHandler, props, axisExtent, samplePositions, propertyModel);
			}
		} catch (PlotException | DataException e) {
			e.printStackTrace();
		}
		return dataLayer;
	}

	/**
	 * Builds a vector or a scalar profile depending on whether the handler reports the variable as
	 * a vector. Both kinds need sample positions, and without them the result is null.
	 */
	private ProfileDataLayer createNDimDataLayer(final String varName,
			final double time, final double height,
			final DataHandler dataHandler, final UIProperties props,
			final AxisExtent axisExtent, final SamplePoints samplePositions,
			final Color plotColour, final PlotLineStyleProvider plsProvider)
			throws DataException, PlotException {
		ProfileDataLayer dataLayer = null;
		// The layer is given the record that DataHandlerUtilities finds for the time, not the time
		// itself.
		final int record = DataHandlerUtilities.getRecord(dataHandler, time);
		if (varName == null) {
			return null;
		}
		if (samplePositions != null) {
			if (dataHandler.isVector(varName)) {
				dataLayer = new VectorProfileDataLayer(dataHandler, varName,
						samplePositions, plotColour, record, axisExtent, props,
						plsProvider);
			} else {
				dataLayer = new ScalarProfileDataLayer(dataHandler, varName,
						samplePositions, plotColour, record, axisExtent, props,
						plsProvider);
			}
		}
		return dataLayer;
	}

	/**
	 * No sample-position check is made here; the positions go to CTDProfileDataLayer as given.
	 */
	private ProfileDataLayer createCTDDataLayer(final String varName,
			final double time, final double height,
			final DataHandler dataHandler, final UIProperties props,
			final AxisExtent axisExtent, final SamplePoints samplePositions,
			final Color plotColour) throws DataException, PlotException {
		ProfileDataLayer dataLayer = null;
		final int record = DataHandlerUtilities.getRecord(dataHandler, time);
		if (varName == null) {
			return null;
		}
		dataLayer = new CTDProfileDataLayer(dataHandler, varName,
				samplePositions, plotColour, record, axisExtent, props);
		return dataLayer;
	}

	private ProfileDataLayer createMooringDataLayer(final String varName,
			final double time, final double height,
			final DataHandler dataHandler, final UIProperties props,
			final AxisExtent axisExtent, final SamplePoints samplePositions,
			final Color plotColour) throws DataException, PlotException {
		ProfileDataLayer dataLayer = null;
		final int record = DataHandlerUtilities.getRecord(dataHandler, time);
		if (varName == null) {
			return null;
		}
		dataLayer = new MooringProfileDataLayer(dataHandler, varName,
				samplePositions, plotColour, record, axisExtent, props);
		return dataLayer;
	}

	/**
	 * Sparse data becomes a PointProfileDataLayer that takes its colouring from the property model
	 * instead of a single plot colour.
	 */
	private ProfileDataLayer createSparseDataLayer(final String varName,
			final double time, final double height,
			final DataHandler dataHandler, final UIProperties props,
			final AxisExtent axisExtent, final SamplePoints samplePositions,
			final PropertyModel propertyModel) throws DataException,
			PlotException {
		ProfileDataLayer dataLayer = null;
		final int record = DataHandlerUtilities.getRecord(dataHandler, time);
		if (varName == null) {
			return null;
		}
		dataLayer = new PointProfileDataLayer(dataHandler, varName,
				samplePositions, propertyModel, record, axisExtent, props);
		return dataLayer;
	}
}
