package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.Loggable;
import au.jalrara.app.ui.ColourTable;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;

public class SectionPointDataLayerFactory extends Loggable {
	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static SectionPointDataLayerFactory _THIS = null;

	private SectionPointDataLayerFactory() {

	}

	/**
	 * Gets an instance of SectionPointDataLayerFactory
	 * 
	 * @return Instance of SectionPointDataLayerFactory
	 */
	public static SectionPointDataLayerFactory getInstance() {
		if (_THIS == null)
			_THIS = new SectionPointDataLayerFactory();
		return _THIS;
	}

	/**
	 * Returns a DataLayer based on provided parameters.
	 * 
	 * @param dataHandler
	 * @param record
	 * @param variable
	 * @param time
	 * @param height
	 * @return A DataLayer, or null if the property model is not a colour
	 *         property model or creation failed
	 */
	public SectionPointDataLayer getDataLayer(DataHandler dataHandler, int record, String variable, double time,
			double height, UIProperties props, AxisExtent axisExtent, Color plotColour, PropertyModel propertyModel, PlotLineStyleProvider plsp) {

	 	SectionPointDataLayer mapDataLayer = null;
		try {

			// Only a ColourPropertyModel produces a layer. Any other model, and any logged
			// PlotException or DataException, returns null.
			if (propertyModel instanceof ColourPropertyModel) {
				ColourPropertyModel cpm = (ColourPropertyModel) propertyModel;
				// Each layer gets its own ColourAxis, built from the model's axis, colour table
				// and auto-scale flag.
				ColourAxis ca = new ColourAxis(cpm.getColourAxis(), new ColourTable(cpm.getColourTableName()),
						cpm.isAutoScale());
				mapDataLayer = createSectionPointDataLayer(variable, record, time, height, dataHandler, axisExtent,
						plotColour, props, plsp, propertyModel, ca);
				// Applied after construction, and the constructor has already read the table and
				// track settings from the same model.
				if (propertyModel != null)
					mapDataLayer.setPropertyModel(propertyModel);

			}
		} catch (PlotException pe) {
			error(pe, 1536);
		} catch (DataException de) {
			error(de, 1536);
		}
		return mapDataLayer;
	}

	/**
	 * Creates (from scratch) a new section point data layer.
	 * 
	 */
	private SectionPointDataLayer createSectionPointDataLayer(String varName, int record, double time, double depth,
			DataHandler dataHandler, AxisExtent axisExtent, Color plotColour, UIProperties props, PlotLineStyleProvider plsp,
			PropertyModel propertyModel, ColourAxis colourAxis) throws DataException, PlotException {

		SectionPointDataLayer mapDataLayer = null;
			mapDataLayer = new SectionPointDataLayer(dataHandler, varName, record, axisExtent, plotColour, props, plsp, propertyModel, colourAxis);
		// Runs before the layer is returned, so drawData always finds symbols set.
		mapDataLayer.init();
		return mapDataLayer;
	}
}
