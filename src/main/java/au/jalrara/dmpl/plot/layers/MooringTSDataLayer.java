/*
 * Plots one mooring variable at a fixed height as a time series, drawing values from a mooring or
 * multi-block mooring handler against the handler's time array. Both constructors store the height
 * and call setVariable. setVariable resolves the variable by descriptive name and then by actual
 * name, clears the cached values and reads them again. computeYAxisExtent spans the finite cached
 * values, while getValueAt reads single samples from the handler rather than from the cache.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.MooringDataHandler;
import au.jalrara.dmpl.data.handlers.MultiBlockMooringDataHandler;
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

public class MooringTSDataLayer extends TSDataLayer {

	/**
	 * Reported by getHeight; value reading in this class does not depend on it.
	 */
	private double height;
	/**
	 * Cached series with one value per time step, read only while null.
	 */
	private transient double[] data = null;


	public MooringTSDataLayer(DataHandler dataHandler, String variable,
			SamplePoints samplePositions, Color plotColour, double height,
			AxisExtent axisExtent, UIProperties props) throws DataException,
			PlotException {

		super(dataHandler, variable, samplePositions, plotColour, axisExtent, props);

		// The same narrowing appears in both constructors; readData only reads through these two
		// types.
		if (dataHandler instanceof MooringDataHandler){
			this.dataHandler = (MooringDataHandler)dataHandler;
		}else if (dataHandler instanceof MultiBlockMooringDataHandler){
			this.dataHandler = (MultiBlockMooringDataHandler)dataHandler;
		}

		this.height = height;
		setVariable(variable);
		
	}

	public MooringTSDataLayer(DataHandler dataHandler, String variable,
			SamplePoints samplePositions, Color plotColour, double height,
			AxisExtent axisExtent, UIProperties props, PlotLineStyleProvider plsProvider) 
	throws DataException, PlotException {
		super(dataHandler, variable, samplePositions, plotColour, axisExtent, props, plsProvider);
		
		if (dataHandler instanceof MooringDataHandler){
			this.dataHandler = (MooringDataHandler)dataHandler;
		}else if (dataHandler instanceof MultiBlockMooringDataHandler){
			this.dataHandler = (MultiBlockMooringDataHandler)dataHandler;
		}

		this.height = height;
		setVariable(variable);
	}
	

	/**
	 * Set the current variable. The passed name can be either the 'description'
	 * name or the actual variable name
	 * 
	 * @param variable
	 * @throws PlotException
	 * @throws DataException
	 * @see au.jalrara.dmpl.data.handlers.DataHandler
	 */
	public void setVariable(String variable) throws PlotException, DataException {
		// Look up by descriptive name first, then by actual name
		dv = dataHandler
				.getVariableByDescName(variable);
		if (dv == null) {
			dv = dataHandler.getVariableByName(variable);
		}

		// Clearing first forces readData to fetch, since it skips the read while data is set.
		data = null;
		readData();
	}
	
	public double getHeight() {
		return height;
	}

	
	public void drawData(Graphics g, PlotRegionGraphics prg)
			throws PlotException {

		if (data == null)return;

		try {
		// Without a time array nothing is drawn. Times and values are paired index by index, and
		// the point count is the length of the time array, so data is expected to be at least that
		// long.
		if (dataHandler.getTimes() == null)
			return;
		
		Color origColor = g.getColor();
	
		g.setColor(plotColour);

		
			prg.drawPolyline(g, dataHandler.getTimes(), data, dataHandler
					.getTimes().length);
			g.setColor(origColor);

		}catch (DataException de) {
			// A read failure is shown to the user rather than thrown to the caller.
			GUIUtilities.displayMessage(de.getMessage());
		}
	}
	


	
	public void readData() throws DataException {
		if (data == null) {
			// Multi-block handlers are checked first and read without a record; plain mooring
			// handlers read the current record.
			if (dataHandler instanceof MultiBlockMooringDataHandler){
				data = ((MultiBlockMooringDataHandler)dataHandler).getData(dv.getName());
			}
			else if (dataHandler instanceof MooringDataHandler){
				data = ((MooringDataHandler)dataHandler).getData(dv.getName(), record);
			}
		}
	}

	public AxisExtent computeYAxisExtent() {
		double l = -0.5, u = 0.5;
		boolean allNaN = true;
		boolean first = true;

		if (data == null)
			return null;

		// Skips NaN and infinite samples. For {2, Infinity, -1} this gives l = -1 and u = 2 before
		// rounding, and a series with no finite value yields null.
		for (int j = 0; j < data.length; j++) {
			if (!Double.isNaN(data[j]) && !Double.isInfinite(data[j])) {
				if (first) {
					l = data[j];
					u = data[j];
					first = false;
				} else {
					if (data[j] < l)
						l = data[j];
					if (data[j] > u)
						u = data[j];
				}
				allNaN = false;
			}
		}

		if (allNaN)
			return null;

		return PlotUtilities.roundExtent(new AxisExtent(l, u));
	}

	public String toString() {
		return "MooringTSDataLayer";

	}

	/**
	 * record here is the sample index into the series and shadows the field; index is ignored.
	 */
	@Override
	public double getValueAt(int record, int index) {

		double value  = 0.0;

		try {
			if (dataHandler instanceof MultiBlockMooringDataHandler){
				// Reads the whole series from the handler on each call instead of using data.
				value = ((MultiBlockMooringDataHandler)dataHandler).getData(dv.getName())[record];
			}
			else if (dataHandler instanceof MooringDataHandler){
				value = ((MooringDataHandler)dataHandler).getData(dv.getName(), this.record)[record];
			}
		} catch (DataException e) {
			// On failure the stack trace is printed and 0.0 is returned, which looks the same as a
			// real zero.
			e.printStackTrace();
		}

		return value;
	}

	public void propertyChange(PropertyChangeEvent event) {
	}

	public boolean containsData() {
		return data != null;
	}

	public void setLayer(int layer) throws PlotException, DataException {
	}
	
	@Override
	public int getVectorComponent() {
		return -1;
	}

}
