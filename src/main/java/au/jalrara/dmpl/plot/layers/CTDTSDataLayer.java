/*
 * Marks one CTD cast on a time-series plot. At the cast time it draws a dashed vertical line
 * across the plot extent, with a filled triangle at the bottom. setVariable resolves the variable,
 * clears the cached values and calls readData. readData refreshes the cast times and loads the
 * values when none are cached. computeYAxisExtent derives the value axis from those values.
 * getValueAt reads from the handler again on every call.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.handlers.CTDDataHandler;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.MultiBlockCTDDataHandler;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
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

public class CTDTSDataLayer extends TSDataLayer {

    private double height;
        
    // transient variables
    private transient double [] data = null;
    private transient String variable = null;
    private transient double[] times = null;
 
    private transient float symbolSize = 15.0f;
    private transient Symbol symbol = null;

    public CTDTSDataLayer(DataHandler dataHandler, String variable, SamplePoints samplePositions, Color plotColour, double height, AxisExtent axisExtent, UIProperties props)
            throws DataException, PlotException {
        super(dataHandler, variable, samplePositions, plotColour, axisExtent, props);
        if (dataHandler instanceof CTDDataHandler) 
            this.dataHandler = (CTDDataHandler) dataHandler;
        else if (dataHandler instanceof MultiBlockCTDDataHandler)
            this.dataHandler = (MultiBlockCTDDataHandler) dataHandler;
        this.height = height;
        this.variable = variable;
        setVariable(variable);
    }

    public CTDTSDataLayer(DataHandler dataHandler, String variable, SamplePoints samplePositions, Color plotColour, double height, AxisExtent axisExtent, UIProperties props, PlotLineStyleProvider plsProvider)
            throws DataException, PlotException {
        super(dataHandler, variable, samplePositions, plotColour, axisExtent, props, plsProvider);
        if (dataHandler instanceof CTDDataHandler) 
            this.dataHandler = (CTDDataHandler) dataHandler;
        else if (dataHandler instanceof MultiBlockCTDDataHandler)
            this.dataHandler = (MultiBlockCTDDataHandler) dataHandler;
        this.height = height;
        this.variable = variable;
        setVariable(variable);
    }

    /**
     * Tries the descriptive name first and falls back to the plain name.
     */
    public void setVariable(String variable) throws PlotException, DataException  {
        dv = dataHandler.getVariableByDescName(variable);
        if (dv == null)
            dv = dataHandler.getVariableByName(variable);
        data = null;
        readData();
    }
    
    public String getVariable()
    {
        return dv.getName();
    }
    
    public double getHeight() {
        return height;
    }

    /**
     * Both points use the first cast time, so the line is vertical. It runs from the screen
     * position of the extent's maximum Y to that of its minimum Y, and the triangle is drawn at
     * the second point.
     */
    public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {

        symbol = Symbols.getStandardSymbol(Symbols.FILLED_TRIANGLE);
        
        // sanity check
        if (prg == null)
            return;
        
        Color origColor = g.getColor();
        g.setColor(plotColour);
        
        GeoExtent bounds = prg.getExtent();
        
        // first find location where profile plotted at?
        float x[] = new float[2];
        float y[] = new float[2];
        GeoPoint p = prg.toScreen(new GeoPoint(times[0], bounds.getMaxY()));
        // The x positions are shifted left by half the symbol size. For example, a screen x of 100
        // with size 15 gives 92.5.
        x[0] = (float) p.getX() - (symbolSize / 2);
        y[0] = (float) p.getY();
        
        p = prg.toScreen(new GeoPoint(times[0], bounds.getMinY()));
        x[1] = (float) p.getX() - (symbolSize / 2);
        y[1] = (float) p.getY();
 
        Draw.symbol(g, symbol, x[1], y[1], symbolSize);
        Draw.setStroke(g, 1.0f, Draw.LS_DASHED);
        Draw.line(g, x[0], y[0], x[1], y[1]);
        // The stroke is reset to solid so later drawing on the same Graphics is not dashed.
        Draw.setStroke(g, 1.0f, Draw.LS_SOLID);
        
        g.setColor(origColor);
    }

    
    /**
     * The times are refreshed on every call, but the values only while data is null. With a
     * variable set, which both constructors do before calling setVariable, times holds only the
     * first time reported by the CTD handler. Without one, it holds all the handler's times.
     */
    public void readData() throws DataException
    {   
        if (variable == null)
            times = dataHandler.getTimes();
        else {
               times = new double[1];
               if (dataHandler instanceof CTDDataHandler)
                    times[0] = ((CTDDataHandler) dataHandler).getTimes()[0];
               else if (dataHandler instanceof MultiBlockCTDDataHandler) 
                   times[0] = ((MultiBlockCTDDataHandler) dataHandler).getTimes()[0];
        }
        
        // sanity check
        if (times == null)
            return;
        
        if (data == null)  {
            if (dataHandler instanceof CTDDataHandler)
                data = ((CTDDataHandler) dataHandler).getData(dv.getName(), record);
            else if (dataHandler instanceof MultiBlockCTDDataHandler)
                data = ((MultiBlockCTDDataHandler) dataHandler).getData(dv.getName());
        }
    }
    
   
    /**
     * Same rule as the profile extent: only finite values count, null is returned when there is
     * none, and for example [2, NaN, 8] gives 2 to 8 before rounding.
     */
    public AxisExtent computeYAxisExtent() {
        double l = -0.5;
        double u = 0.5;
        boolean allNaN = true;
        boolean first = true;
        
        if (data == null)
            return null;
        
        // skip NaN and infinite values when computing the extent
        for (int j = 0; j < data.length; j++) {
            if ((!Double.isNaN(data[j]) && (!Double.isInfinite(data[j])))) {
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
        else
            return PlotUtilities.roundExtent(new AxisExtent(l, u));
    }

    public String toString() {
        return "CTDTSDataLayer";
    }
    
    /**
     * The record argument is used as the index into the values the handler returns; index is not
     * used. A CTD handler is read for this layer's own record field. A DataException is printed
     * and the result is 0.
     */
    @Override
    public double getValueAt(int record, int index) {
        double value = 0;
        
        try {
            if (dataHandler instanceof MultiBlockCTDDataHandler)
                value = ((MultiBlockCTDDataHandler) dataHandler).getData(dv.getName())[record];
            else if (dataHandler instanceof CTDDataHandler)
                value= ((CTDDataHandler) dataHandler).getData(dv.getName(), this.record)[record];
        } catch (DataException e) {
            e.printStackTrace();
        }
        
        return value;
    }
    
    public void propertyChange(PropertyChangeEvent event)
    {
    }

    @Override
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
