/*
 * Base for profile layers over gridded data. data holds one row of values per sample point and
 * dataHeights holds the matching heights, both indexed by sample. When drawAsLayers is set,
 * drawData draws each row as a stepped layer outline; otherwise it draws polylines, coloured by a
 * single line style or per sample point through the line style provider. setRecord and setVariable
 * store their argument and reload through readData, turning UnsupportedDataView into
 * PlotException. getValueAt and computeXAxisExtent read the cached rows.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.Draw;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.handlers.CoordinateDataHandler;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.ZArray;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotLineStyle;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotUtilities;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A profile data layer plots a profile (a view in (XZ) planes) of a variable at a specified location
 *
 */
public abstract class NDimProfileDataLayer extends ProfileDataLayer {
	/**
	 * Used by setVariable for variable lookups; each constructor takes it from the main handler.
	 */
	protected transient CoordinateDataHandler coordDataHandler = null;
	protected int record;
	
	/**
	 * Row i holds the values for sample point i and matches dataHeights[i] and
	 * samplePoints.getPoints()[i].
	 */
	protected transient double[][] data = null;
	
	public NDimProfileDataLayer(DataHandler dataHandler, String variable, 
			SamplePoints samplePoints, Color plotColour, int record, AxisExtent axisExtent, UIProperties props) 
					throws au.jalrara.data.DataException, PlotException {
		super(dataHandler, variable, samplePoints, plotColour, axisExtent, props);

		// For vector data layers
		if (this instanceof VectorProfileDataLayer){
			setVectorComponent(props);
		}

		coordDataHandler = dataHandler.getCoordinateDataHandler();
		this.record = record;
	}
	
	public NDimProfileDataLayer(DataHandler dataHandler, String variable, 
			SamplePoints samplePoints, Color plotColour, int record, AxisExtent axisExtent, UIProperties props, PlotLineStyleProvider plsProvider) 
					throws au.jalrara.data.DataException, PlotException {
		
		super(dataHandler, variable, samplePoints, plotColour, axisExtent, props, plsProvider);
		
		// For vector data layers
		if (this instanceof VectorProfileDataLayer){
			setVectorComponent(props);
		}
		
		coordDataHandler = dataHandler.getCoordinateDataHandler();
		this.record = record;
	}
	
	public double[][] getData() {
		return data;
	}
	
	public int getRecord() {
		return record;
	}
	
	public AxisExtent computeXAxisExtent() {		
		double l = -0.5, u = 0.5;
		boolean allNaN = true;
		boolean first = true;

		if (data == null) return null;
		// A missing first row means nothing was read, so null is returned.
		if (data[0] == null) return null;

		for (int i = 0; i < data.length; i++) {
			// Every row is taken to be as long as row 0; NaN and infinite values are skipped.
			for (int j = 0; j < data[0].length; j++) {
				if (!Double.isNaN(data[i][j]) && !Double.isInfinite(data[i][j])) {
					if (first) {
						l = data[i][j];
						u = data[i][j];
						first = false;
					}
					else {
						if (data[i][j] < l) l = data[i][j];
						if (data[i][j] > u) u = data[i][j];
					}
					allNaN = false;
				}
			}
		}	

		if (allNaN) return null;

		return PlotUtilities.roundExtent(new AxisExtent(l, u));		
	}	
	
	public synchronized void drawData(Graphics g, PlotRegionGraphics prg)
			throws PlotException {

		
		if (data == null)return;
		if (data[0] == null) return;
		if (dataHeights == null) return;
		
		Color origColor = g.getColor();
		
				
		if (drawAsLayers) {
			for (int i = 0; i < data.length; i++) {
				g.setColor(plotColour);
				
				// Draw the layer
				
				int n = data[i].length * 2;
				
				double[] drawData = new double[n];
				double[] drawHeightss = new double[n];
				
				// Turns a row into a staircase: each value is held from its own height to the next
				// one, then joins the next value at that height. Values {5, 7} with heights {0,
				// 10, 20} give the points (5,0), (5,10), (7,10) and (7,20).
				drawData[0] = data[i][0];
				drawHeightss[0] = dataHeights[i][0];
				
				for (int j = 0; j < data[i].length - 1; j++) {
					drawData[j * 2 + 1] = data[i][j];
					drawHeightss[j * 2 + 1] = dataHeights[i][j+1];
					
					drawData[j * 2 + 2] = data[i][j+1];
					drawHeightss[j * 2 + 2] = dataHeights[i][j+1];
				}
				
				// The last point takes the final entry of the height row, which can lie one beyond
				// the last value's own height.
				drawData[n-1] = data[i][data[i].length - 1];
				drawHeightss[n-1] = dataHeights[i][dataHeights[i].length - 1];
				
				if (drawData.length > 1) {
					prg.drawPolyline(g, drawData, drawHeightss, drawData.length);
				}
				else {
					GeoPoint p = prg.toScreen(new GeoPoint(drawData[0], drawHeightss[0]));
					Draw.oval(g, p.getX() - 1.0, p.getY() - 1.0, 3.0, 3.0, false);
				}
			}
			g.setColor(origColor);
			return;
		}
		else {
			PlotLineStyle pls = null;
			
			if (samplePoints==null){
				return;
			}
			
			GeoPoint[] sPointsLocations = samplePoints.getPoints();
			
			// Without a provider the default style applies; otherwise the provider gives the style
			// for this variable, which may hold subsets per sample point.
			if (plotLineStyleProvider==null){
				pls = getDefaultLineStyle();
			}else{
				pls = plotLineStyleProvider.getPlotLineStyle(this.dv);
			}

			// Test whether there is only one single line style we need to apply for the entire
			// data layer or whether there are many lines representing different sample points
			
			
			if (plotLineStyleProvider != null && plotLineStyleProvider.hasMultipleSamplePoints()){
				
				// Means some (or all sample points) have different line style
				lineData = pls.getLineData();
				
				for (int i = 0; i < data.length; i++) {
					// Row i is paired with sample point i; a row whose point is null or has no
					// style subset is not drawn.
					GeoPoint sPt = sPointsLocations[i];
					if (sPt==null){
						continue;
					}
					
					// Get corresponding line style 
					PlotLineStyle tempPls = pls.getSubset(sPt);
					if (tempPls != null){
						g.setColor(pls.getSubset(sPt).getAxisColour());
						// The dash pattern from lineData is applied to every subset line.
						Draw.setStroke(g, 1.0f, lineData);
						prg.drawPolyline(g, data[i], dataHeights[i], data[i].length);
					}
				}
			}
			else{
			
				// All rows share one colour and are drawn with whatever stroke is already on g.
				g.setColor(pls.getAxisColour());
				
				for (int i = 0; i < data.length; i++) {
				
					prg.drawPolyline(g, data[i], dataHeights[i], data[i].length);
	
				}
			}
		}
		
		g.setColor(origColor);
	}
	
	
	public void setRecord(int record) throws PlotException, DataException {
		// Unlike the mooring profile layer, the cached arrays are not cleared before readData is
		// called.
		this.record = record;
		
		try{
			readData();
		}catch (UnsupportedDataView ev){
			throw new PlotException(ev);
		}
	}

	public void setVariable(String variable) throws PlotException, DataException {
		// Looked up through the coordinate handler rather than dataHandler.
		dv = coordDataHandler.getVariable(variable);
		try{
			readData();
		}catch (UnsupportedDataView ev){
			System.out.println("Unsupported view");
			throw new PlotException(ev);
		}
	}
	
	
	protected ZArray getZArray(){
		try {
			// A read failure yields null, the same result as having no Z array.
			return dataHandler.getZArray(dv.getName(), record);
		} catch (DataException ex){
			return null;
		}
	}

	@Override
	protected VerticalExtent getVerticalExtent() {
		return dataHandler.getVerticalExtent(this.dv.getName());
	}

	@Override
	public double getValueAt(int layer, int index) {
		double value = 0.0;
		// index picks the sample row and layer the position within it. A missing first row gives
		// NaN, and a layer past the end of the row gives 0.0.
		if (data[0]==null){
			return Double.NaN;
		}
		
		if (data[index].length> layer){
			value = data[index][layer];
		}
		return value;
	}

	@Override
	public double getValueAt(int layer) {
		// Reads from the first sample point's row.
		return getValueAt(layer, 0);
	}
	

	public boolean containsData() {
		return data != null;
	}
	
	@Override
	public int getVectorComponent() {
		return -1;
	}
	
	/**
	 * Empty here; the constructors call it only for VectorProfileDataLayer instances.
	 */
	public void setVectorComponent(UIProperties props) {
		
	}
}
