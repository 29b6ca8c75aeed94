package au.jalrara.dmpl.plot.layers;

import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.UnderwayDataHandler;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotUtilities;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;

/**
 * Render a raw data array as a time series, drawing every data point
 * of the underway dataset against its times.
 *
 */
public class UnderwayTSDataLayer extends TSDataLayer {

	private UnderwayDataHandler dataHandler = null;
	private double height;
	private transient double []data = null;

	/**
	 * Constructs this TSDataLayer from provided base data array
	 * @param dataHandler the dataHandler
	 * @param variable description of variable
	 * @param samplePositions     logical positions at which to sample in X-direction
	 * @param plotColour       plot colour
	 * @param height         plot height of the trend drawn by this layer
	 * @param axisExtent      layer visual extent in y direction
	 * @param props  renderer UIProperties
	 */
	public UnderwayTSDataLayer(DataHandler dataHandler,
			String variable,
			SamplePoints samplePositions,
			Color plotColour,
			double height,
			AxisExtent axisExtent,
			UIProperties props) throws DataException, PlotException {

		super(dataHandler, variable, samplePositions, plotColour, axisExtent, props);
		// The handler must be an UnderwayDataHandler.
		this.dataHandler = (UnderwayDataHandler)dataHandler;
		this.height = height;
		// Runs after the field is assigned, because setVariable and readData use this layer's
		// handler.
		setVariable(variable);
	}

	/**
	 * Constructs this TSDataLayer from provided base data array
	 * @param dataHandler the dataHandler
	 * @param variable description of variable
	 * @param samplePositions     logical positions at which to sample in X-direction
	 * @param plotColour       plot colour
	 * @param height         plot height of the trend drawn by this layer
	 * @param axisExtent      layer visual extent in y direction
	 * @param props  renderer UIProperties
	 * @param plsProvider line style provider
	 * @throws DataException, PlotException
	 */
	public UnderwayTSDataLayer(DataHandler dataHandler, String variable,
			SamplePoints samplePositions, Color plotColour, double height,
			AxisExtent axisExtent, UIProperties props,
			PlotLineStyleProvider plsProvider) throws DataException, PlotException {

		super(dataHandler, variable, samplePositions, plotColour, axisExtent, props, plsProvider);
		this.dataHandler = (UnderwayDataHandler)dataHandler;
		this.height = height;
		setVariable(variable);
	}


	public void setVariable(String variable) throws PlotException, DataException  {

		// The description name is tried first, then the plain variable name.
		dv = dataHandler.getVariableByDescName(variable);
		if (dv == null) {
			dv = dataHandler.getVariableByName(variable);
		}
		// readData loads only while data is null, so the held data is cleared to load the new variable.
		this.data = null;
		readData();
	}

	/**
	 * Returns the baseline height of this data layer.
	 * @return baseline height
	 */
	public double getHeight()
	{
		return height;
	}


	/**
	 * Draw data in the specified data region upon the specified graphics sink
	 * @param g   (physical) graphics sink
	 * @param prg plot data region in logical coordinates
	 * @see PlotElement#drawData(java.awt.Graphics, au.jalrara.dmpl.plot.primitives.PlotRegionGraphics)
	 */
	public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException
	{
		if (data==null) {
			return;
		}

		Color origColor = g.getColor();
		try {
			// Times are fetched on every draw. ts.length is the point count, so data needs at
			// least that many values.
			double []ts = dataHandler.getTimes();

			if (ts == null) {
				return;
			}
			g.setColor(plotColour);

			prg.drawPolyline(g, ts, data, ts.length);
		} catch (DataException de) {
			throw new PlotException(de);
		}
		g.setColor(origColor);
	}

	/**
	 * Implementation of abstract PlotElement method.
	 * @see PlotElement#readData()
	 */
	public void readData() throws DataException
	{
		if (this.data==null) {
			// Data is loaded once and kept until setVariable clears it.
			this.data = dataHandler.getData(dv.getName(), -1);
		}
	}

	/**
	 * Computes actual visual extent of the current dataLayer, in y direction. This is necessary because strigly speaking layers have
	 * no natural extent.
	 */
	public AxisExtent computeYAxisExtent() {
		double l = -0.5;
		double u = 0.5;
		boolean allNaN = true;
		boolean first = true;

		if (data == null) {
			return null;
		}

		// NaN and infinite values are skipped. For example, {2, NaN, 7} gives [2, 7] before
		// rounding, and the result is null when no value is finite.
		for (int j=0; j<data.length; ++j) {
			if (!Double.isNaN(data[j]) && !Double.isInfinite(data[j])) {
				if (first) {
					l = data[j];
					u = data[j];
					first = false;
				} else {
					if (data[j]<l) {
						l = data[j];
					}
					if (data[j]>u) {
						u = data[j];
					}
				}
				allNaN = false;
			}
		}
		if (allNaN) {
			return null;
		} else {
			return PlotUtilities.roundExtent(new AxisExtent(l, u));
		}
	}

	/**
	 * return human readable string representation of this class.
	 * @return human readable string
	 * @see Object#toString()
	 */
	public String toString()
	{
		return "UnderwayTSDataLayer";
	}


	/** @see TSDataLayer#getValueAt(int, int) */
	public double getValueAt(int record, int index)
	{
		// Returns NaN if the read fails.
		double value = Double.NaN;
		try {
			value = this.dataHandler.getData(this.dv.getName(), record)[record];
		} catch (DataException e) {
			e.printStackTrace();
		}
		return value;
	}

	/** @see TSDataLayer#containsData() */
	public boolean containsData()
	{
		return data != null;
	}

	/** @see TSDataLayer#setLayer(int) */
	public void setLayer(int k)throws PlotException, DataException {
		// dummy
	}

	/**
	 * Return vector component indicator, 0: indicates this data layer represents vector u component
	 * 1: indicates that this data layer represents data of vector v component.
	 * This layer always returns -1, as it is not a vector component.
	 */
	public int getVectorComponent(){
		// -1 marks a layer that is neither the u nor the v component.
		return -1; 
	}

	/**
	 * Property changes are ignored by this layer.
	 */
	public void propertyChange(PropertyChangeEvent event) {
	}

}
