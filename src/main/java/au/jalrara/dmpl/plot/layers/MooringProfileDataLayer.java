/*
 * Plots one mooring variable as a profile layer. Values come from a mooring or multi-block mooring
 * handler, and heights come from the handler's Z array for the current variable and record.
 * setVariable and setRecord clear the cached values (setRecord clears the heights too) and call
 * readData. readData fills data only while it is null and then refreshes the first row of
 * dataHeights. drawData marks the first height as a dashed horizontal line across the plot region,
 * computeXAxisExtent spans the finite values, and findLayer maps a height to an index in that
 * first row.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.MooringDataHandler;
import au.jalrara.dmpl.data.handlers.MultiBlockMooringDataHandler;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotUtilities;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;

public class MooringProfileDataLayer extends ProfileDataLayer {

	
	/**
	 * One value per level, filled by readData. It stays null unless the handler is one of the two
	 * mooring types, and then containsData reports false.
	 */
	protected transient double[] data = null;

	private transient String variable = null;
	
	protected transient double time;
	
	/**
	 * Size passed to Draw.symbol for both end markers of the drawn line.
	 */
	protected transient float symbolSize = 10;
	protected transient Symbol symbol = null;
	
	public MooringProfileDataLayer(DataHandler dataHandler, String variable, 
			SamplePoints positions, Color plotColour, double time, AxisExtent axisExtent, UIProperties props) 
					throws au.jalrara.data.DataException, PlotException {
		super(dataHandler, variable, positions, plotColour, axisExtent, props);

		// Narrows the handler to a mooring type. readData only reads values through these two
		// types, so any other handler leaves data null.
		if (dataHandler instanceof MooringDataHandler){
			this.dataHandler = (MooringDataHandler)dataHandler;
		}
		else if (dataHandler instanceof MultiBlockMooringDataHandler){
			this.dataHandler = (MultiBlockMooringDataHandler)dataHandler;
		}
		
		this.time = time;
		// Runs after time is stored and reads values and heights straight away, so a new layer
		// already holds data.
		setVariable(variable);
	}

	public void setVariable(String variable) throws PlotException, DataException {

		this.variable = variable;
		dv = dataHandler.getVariable(variable);
		data = null;
		try{
			readData();
		}catch (UnsupportedDataView ev){
			throw new PlotException(ev);
		}
		
	}
	
	public double getTime() {
		return time;
	}
	
	public double[] getData() {
		return data;
	}
	
	/**
	 * Returns the name of the looked-up variable, which may differ from the string given to
	 * setVariable; getVerticalExtent uses that stored string instead.
	 */
	public String getVariable() {
		return dv.getName();
	}
	
	public AxisExtent computeXAxisExtent() {		
		double l = -0.5, u = 0.5;
		boolean allNaN = true;
		boolean first = true;

		if (data == null) return null;

		for (int i = 0; i < data.length; i++) {
			// NaN and infinite values are skipped. For data {3, NaN, 7} the loop ends with l = 3
			// and u = 7 before rounding.
			if (!Double.isNaN(data[i]) && !Double.isInfinite(data[i])) {
				if (first) {
					l = data[i];
					u = data[i];
					first = false;
				}
				else {
					if (data[i] < l) l = data[i];
					if (data[i] > u) u = data[i];
				}
				allNaN = false;
			}
		}	

		// With no finite value l and u are never seeded, so null is returned and the -0.5 and 0.5
		// starting values never escape.
		if (allNaN) return null;

		return PlotUtilities.roundExtent(new AxisExtent(l, u));		
	}	
	
	public void readData()
			throws UnsupportedDataView, DataException {
		
		if (data == null) {	
			
			// The multi-block type is tested first, so it wins for a handler of both types, and
			// its read ignores the record.
			if (dataHandler instanceof MultiBlockMooringDataHandler){
				data = ((MultiBlockMooringDataHandler)dataHandler).getData(dv.getName());
			}
			else if (dataHandler instanceof MooringDataHandler){
				data = ((MooringDataHandler)dataHandler).getData(dv.getName(), record);
			}
			
		}
		
		// Heights are refreshed on every call, even when data was already cached.
		ZArray zarray = dataHandler.getZArray(getVariable(), getRecord());
		if (zarray != null) {
			if (dataHeights == null) {
				dataHeights = new double[][] { dataHandler.getZArray(getVariable(), getRecord()).getHeights()};
			}
			else{
				// Refresh the heights of the existing row
				dataHeights[0] = zarray.getHeights();
			}
		}
		else {
			dataHeights = null;
		}
	}
	

	
	public void drawData(Graphics g, PlotRegionGraphics prg)
			throws PlotException {

		if (data == null)
			return;
		
		try{
		// Heights are fetched lazily if readData left none; with no Z array nothing is drawn.
		if (dataHeights == null) {
			ZArray zarray = dataHandler.getZArray(getVariable(), getRecord());
			if (zarray == null) return;
			dataHeights = new double[][] { zarray.getHeights()};
		}
		}
		catch (DataException de){
			throw new PlotException(de);
		}
		
		symbol =  Symbols.getStandardSymbol(Symbols.FILLED_SQUARE);
		
		if (prg == null) {
			return;
		}
		
		
		Color origColor = g.getColor();
		g.setColor(plotColour);
		GeoExtent bounds = prg.getExtent();
		
		float x[] = new float[2];
		float y[] = new float[2];
		
		// Both end points use the first height with the region's minimum and maximum X, so the
		// marker is a horizontal line across the full plot width.
		GeoPoint p = prg.toScreen(new GeoPoint(bounds.getMinX(), dataHeights[0][0]));
		x[0] = (float) p.getX();
		y[0] = (float) p.getY();
		
		Draw.symbol(g, symbol, x[0], y[0], symbolSize);
		
		p = prg.toScreen(new GeoPoint(bounds.getMaxX(), dataHeights[0][0]));
		
		x[1] = (float) p.getX();
		y[1] = (float) p.getY();
				
		Draw.symbol(g, symbol, x[1], y[1], symbolSize);
		Draw.setStroke(g, 1.0f, Draw.LS_DASHED);
		Draw.line(g, x[0], y[0], x[1], y[1]);
		// Restores the solid stroke and the caller's colour so later drawing on the same Graphics
		// is unaffected.
		Draw.setStroke(g, 1.0f, Draw.LS_SOLID);
		g.setColor(origColor);
		
	}
	
	
	
	/**
	 * Only the first row of heights is searched, in either order. With descending heights {0, -10,
	 * -20}, x = 5 gives -1, x = -5 gives 0 because -5 > -10, and x = -25 gives 2. With ascending
	 * heights {0, 10, 20}, x = 15 gives 1 and x = 20 gives 2.
	 */
	public int findLayer(double x) throws DataException {		
		
		if (dataHeights == null){
			ZArray zarray = dataHandler.getZArray(getVariable(), getRecord());
			if (zarray == null) return -1;
			dataHeights = new double[][] { zarray.getHeights()};	
			
		}
		if (dataHeights == null) return -1;
		
		int start = 0, end = dataHeights[0].length -1;
		
		if (dataHeights[0][start] > dataHeights[0][end]){
			if (x > dataHeights[0][start]) return -1;
			if (x <= dataHeights[0][end]) return end;
			for (int i = start; i < end; i++) {
				if (x > dataHeights[0][i+1]) return i;
			}
		}
		else {
			if (x < dataHeights[0][start]) return -1;
			if (x >= dataHeights[0][end]) return end;
			for (int i = start; i < end; i++) {
				if (x < dataHeights[0][i+1]) return i;
			}			
		}

		return -1;
		
	}
	
	
	public void setRecord(int record) throws PlotException, DataException {
		this.record = record;
		// Fetches the values and the Z array of the new record.
		dataHeights = null;
		data = null;
		try{
			readData();
		}catch (UnsupportedDataView ev){
			throw new PlotException(ev);
		}
	}
	
	public boolean containsData() {
		return data != null;
	}
	
	public void propertyChange(PropertyChangeEvent event) {}

	@Override
	protected VerticalExtent getVerticalExtent() {
		return dataHandler.getVerticalExtent(this.variable);
	}
	
	@Override
	public int getVectorComponent() {
		return -1;
	}

	@Override
	public double getValueAt(int layer) {
		double value  = 0.0;
		// layer indexes data directly, so it must be below data.length.
		value = this.data[layer];
		return value;
	}

	@Override
	public double getValueAt(int layer, int index) {
		// index is ignored because data holds a single row of values.
		return getValueAt(layer);
	}
	
}
