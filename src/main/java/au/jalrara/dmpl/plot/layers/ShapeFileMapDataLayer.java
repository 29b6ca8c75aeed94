/*
 * Map layer whose shapes come from a shape reader rather than from its own geometry. readData asks
 * the reader factory for the reader keyed by the handler's data source name and hands it to the
 * superclass, wrapping any IOException in a DataException. readGeometry does nothing, because the
 * reader supplies the shapes.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.readers.ShapeManager;
import au.jalrara.dmpl.geom.readers.ShapeReaderFactory;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.ui.UIProperties;

import java.io.IOException;

/**
 * a DataLayer for "mapped" representation of (spatial) data read through a
 * shape reader.
 * 
 */
public class ShapeFileMapDataLayer extends MapDataLayer {
	/**
	 * A squared radius of 5 screen units, compared directly with squared distances so that hit
	 * tests avoid a square root.
	 */
	protected static double PROXIMITY_RANGE_SQR = 5 * 5;
	/**
	 * Constructor
	 * 
	 * @param dataHandler
	 * @param varName
	 * @param time
	 * @param height
	 * @param props
	 * @throws PlotException
	 */
	public ShapeFileMapDataLayer(DataHandler dataHandler, String varName, double time, double height,
			UIProperties props) throws PlotException, DataException {
		super(dataHandler, varName, time, height, props);

	}

	@Override
	public boolean hasShapeTracking() {
		return true;
	}

	@Override
	public void readData() throws DataException, UnsupportedDataView {
		try {
			ShapeManager reader = ShapeReaderFactory.getInstance().getShapeReader(dataHandler.getDataSourceName());
			super.setShapeReader(reader);
		} catch (IOException e) {
			throw new DataException(e);
		}
	}

	@Override
	protected void readGeometry() throws DataException {
	}

	@Override
	public GeoPoint screenToNative(GeoPoint p2d) {
		return super.screenToNative(p2d);
	}
	public ShapeManager getShapeReader() {
		return this.reader;
	}

}
