package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ComputableExtents;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.io.Serializable;

/**
 * The interface for data layers which visualise a dimensionless variable
 * (e.g. Temperature) for a fixed location against time.
 * 
 */
public abstract class TSDataLayer 
	extends ManagedDataLayer 
	implements ComputableExtents, Serializable {

	/**
	 * Indicates the desired visibility of this layer.
	 */
	protected boolean show = true;
	
	/**
	 * basically a time table of the data, so we don't have to keep reloading it
	 */
	protected transient double [] dataTimes = null;
	
	/**
	 * Create an TSDataLayer.
	 * 
	 * @param dataHandler	the data handler to be managed.
	 * @param variable the requested variable, null for the first found
	 * @param samplePositions	position of the associated sampling point in 
	 * 							real-world coordinates.
	 * @param plotColour	the colour used to plot the line on the screen.
	 * @throws DataException
	 * @throws PlotException
	 */
	public TSDataLayer(
		DataHandler dataHandler, 
		String variable,		
		SamplePoints samplePositions,
		Color plotColour, 
		AxisExtent axisExtent,
		UIProperties props) 
	throws DataException, PlotException {
		super(dataHandler, variable, samplePositions, plotColour, axisExtent, props);
	}
		
	/**
	 * Create an TSDataLayer.
	 * 
	 * @param dataHandler	the data handler to be managed.
	 * @param variable the requested variable, null for the first found
	 * @param samplePositions	position of the associated sampling point in 
	 * 							real-world coordinates.
	 * @param plotColour	the colour used to plot the line on the screen.
	 * @throws DataException
	 * @throws PlotException
	 */
	public TSDataLayer(
		DataHandler dataHandler, 
		String variable,
		SamplePoints samplePositions,
		Color plotColour, 
		AxisExtent axisExtent,
		UIProperties props,
		PlotLineStyleProvider plsProvider) 
	throws DataException, PlotException {
		super(dataHandler, variable, samplePositions, plotColour, axisExtent, props, plsProvider);
	}
	
	/*
	 * @see au.jalrara.dmpl.utilities.LayerAttributes#getAttributes()
	 */
	public IndexedProperties getAttributes() {
		// Returns null, so callers must accept a layer with no attributes.
		return(null);
	}
	
	/*
	 * @see au.jalrara.dmpl.utilities.LayerAttributes#setAttributes()
	 */
	public void setAttributes(IndexedProperties a) {
		// Do nothing.
	}

	/*
	 * @see au.jalrara.dmpl.plot.Layer#doShow()
	 */
	public boolean doShow() {
		return(show);
	}
	
	/**
	 * Compute the extent of the layer's data.
	 * 
	 * @return the range of the layer's data times, or null if there are no valid data times.
	 */
	public AxisExtent computeXAxisExtent() {
		double l = 0;
		double u = 0;
		boolean allNaN = true;

		// A DataException from getTimes is swallowed, so a failed read also ends in a null return.
		double [] times = null;
		try {
			times = dataHandler.getTimes();
		} catch (DataException e) { }
		if (times == null)
			return null;
		
		// Seeds both bounds from the first time that is neither NaN nor infinite. With {NaN, 3,
		// 1}, l and u both start at 3.
		for (int i = 0; i < times.length; i++)
			if (!(Double.isNaN(times[i]) || Double.isInfinite(times[i]))) {
				l = times[i];
				u = times[i];
				allNaN = false;
				break;
			}
		if (allNaN) {
			return null;
		}

		// NaN entries compare false in both tests, so they never move a bound. Continuing {NaN, 3,
		// 1}, this gives l = 1 and u = 3.
		for (int i = 1; i < times.length; i++) {
			if (times[i] < l)
				l = times[i];
			if (times[i] > u)
				u = times[i];
		}
		
		AxisExtent e = null;
		e = new AxisExtent(l, u);
		return e;
	} // computeXAxisExtent
	
	/**
	 * Find the record whose time interval contains x.
	 *
	 * @param x 	The x coordinate.
	 * @return  The record index, or -1 if none is found.
	 */
	public int findRecord(double x) {
		double [] times = null;
		try {
			times = dataHandler.getTimes();
		} catch (DataException e) {
			e.printStackTrace();
		}
		if(times != null) {
			if (times == null)
				return -1;
			// Record i covers [times[i], times[i+1]), and the last record covers everything from
			// the last time on, so times must be non-empty and ascending. With {0, 10, 20}: x = -1
			// gives -1, x = 5 gives 0, x = 10 gives 1, and x = 25 gives 2.
			if (x < times[0])
				return -1;
			else if (x >= times[times.length - 1])
				return times.length - 1;
			for (int i = 0; i < times.length - 1; i++) {
				if (x < times[i + 1]) {
					return  i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	} // findRecord
	
	/**
	 * Set the data record index to be displayed. Does nothing here.
	 *
	 * @param record the data record index
	 * @throws PlotException
	 * @throws DataException
	 */
	public void setRecord(int record) 
		throws PlotException, DataException {		
	} // setRecord

	/*
	 * @see au.jalrara.dmpl.plot.layers.TSDataLayer#containsData()
	 */
	public abstract boolean containsData();
	
	public abstract int getVectorComponent();

	/*
	 * @see au.jalrara.dmpl.plot.layers.TSDataLayer#getValueAt(int)
	 */
	public double getValueAt(int record) {
		// The single-value form reads component 0.
		return(getValueAt(record, 0));
	}

	/**
	 * get the value of a vector at a record from a specific component.
	 * 
	 * @param record
	 * @param component
	 * @return
	 */
	public abstract double getValueAt(int record, int component);
}
