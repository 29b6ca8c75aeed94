/*
 * Shows one point of a column-file data set on a map by writing an in-memory SFF-2.0 description
 * of a styled point and giving it to the shape-file layer as its shape reader. readData fetches
 * and caches the points. It writes the first cached point into SFF text, installs a fresh
 * SFFV2Reader on the superclass, clears requiresRead and notifies listeners. setVariable clears
 * the cache so that the next readData fetches the new variable's point. Property changes are
 * ignored and both axis extents are null.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.handlers.ColumnFileDataHandler;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.readers.SFFV2Reader;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotUtilities;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.ParseException;

public class ColumnMapDataLayer extends ShapeFileMapDataLayer {

	private transient GeoPolyline geometry = null;

	private transient GeoPoint[] points = null;

	private transient GeoPoint point = null;

	/**
	 * Formats the location label with at most two decimals, so 145.678 is shown as 145.68.
	 */
	private DecimalFormat df = new DecimalFormat("##.##");

	private final static String POINT_SYMBOL = "circle";

	/**
	 * Creates and initialises a column data layer.
	 */
	public ColumnMapDataLayer(DataHandler dataHandler, String varName,
			double time, double height, UIProperties properties, Color plotColour)
			throws PlotException, DataException {
		// The superclass constructor runs before the handler type is checked below.
		super(dataHandler, varName, time, height, properties);
		this.plotColour = plotColour;

		// determine dataHandler type
		if (!(dataHandler instanceof ColumnFileDataHandler)) {
			// readData and readGeometry both cast the handler to ColumnFileDataHandler, so any
			// other handler is rejected here.
			throw new IllegalArgumentException(
					"DataHandler Argument must be of instance 'ColumnFileDataHandler' got: '"
							+ dataHandler.getClass().getName());
		}
	}

	public void setVariable(String varName) throws PlotException, DataException {
		// The cached point is the previous variable's, so it is read again.
		points = null;
		super.setVariable(varName);
	}

	public synchronized void readData() throws DataException,
			UnsupportedDataView {
		// set shapereader
		if (points == null) {
			// Points are read once per variable and cached. With no data variable, every point
			// comes from the handler. Otherwise only the variable's own point is used.
			if (dataVariable == null) {
				points = ((ColumnFileDataHandler) dataHandler).getPoints();
			} else {
				points = new GeoPoint[1];
				points[0] = ((ColumnFileDataHandler) dataHandler)
						.getPoint(dataVariable.getName());
			}
		}
		// Only the first cached point is written, even when the handler returned several.
		String sffStr = getSFFString(points[0], POINT_SYMBOL, 10f);
		try {
			// Parse and I/O failures from building the reader both reach callers as DataException.
			super.setShapeReader(new SFFV2Reader(new StringReader(sffStr)));
		} catch (ParseException e) {
			throw new DataException(e);
		} catch (IOException e) {
			throw new DataException(e);
		}

		// The flag is cleared before listeners are told, so a listener that redraws sees the layer
		// as read.
		requiresRead = false;
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	protected void readGeometry() throws DataException {
		if (dataHandler instanceof ColumnFileDataHandler) {
			// The geometry must be a GeoPolyline, or the cast throws ClassCastException; with any
			// other handler the field keeps its previous value.
			geometry = (GeoPolyline) ((ColumnFileDataHandler) dataHandler)
					.getGeometry();
		}
	}

	@Override
	public String[] getValueNames() {
		if (varName != null) {
			return new String[] { varName.toString() };
		} else {
			return null;
		}
	}

	@Override
	public boolean hasShapeTracking() {
		return true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {

	}

	@Override
	public AxisExtent computeXAxisExtent() {
		return null;
	}

	@Override
	public AxisExtent computeYAxisExtent() {
		return null;
	}

	/**
	 * Builds a lat/lon SFF document with a point style (colour from plotColour, symbol, size) and
	 * one points block. The block holds one "name  value" line per global attribute, a "location"
	 * label and then the raw coordinates. For x 145.678 and y -37.8 it writes "location  145.68
	 * -37.8" followed by "    145.678 -37.8".
	 */
	private String getSFFString(GeoPoint gp, String symbol, float symbolSize)
			throws DataException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("# SFF-2.0 \n");
		buffer.append("projection proj=latlon \n");
		buffer.append("\n");
		buffer.append("style points point_style \n");
		buffer.append("  colour " + PlotUtilities.getColourName(plotColour)
				+ "\n");
		buffer.append("  symbol " + symbol + "\n");
		buffer.append("  symbol_size " + symbolSize + "\n");
		buffer.append("end\n");
		buffer.append("# 2D points with labels.\n");
		buffer.append("  points\n");
		buffer.append("    style point_style\n");
		// The handler's global attributes are fetched again on each pass, for the size check and
		// for the element.
		for (int k = 0; k < dataHandler.getGlobalAttributes().size(); k++) {
			AttributeInfo attr = dataHandler.getGlobalAttributes()
					.attributeAt(k);
			buffer.append(attr.name + "  " + attr.getStringValue() + "\n");
		}
		buffer.append("location  " + df.format(gp.x) + " " + df.format(gp.y)
				+ "\n");
		buffer.append("    " + gp.x + " " + gp.y + "\n");
		buffer.append("  end\n");
		buffer.append("end\n");

		return buffer.toString();
	}

}
