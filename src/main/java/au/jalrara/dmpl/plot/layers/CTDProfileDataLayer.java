/*
 * Draws one CTD profile as a polyline of a variable's values against the heights of its block, and
 * answers axis and value queries about it. The constructor stores the time and calls setVariable,
 * which resolves the variable, clears the cached values and loads them through readData. readData
 * picks the handler call by handler type: a CTDDataHandler is read for the current record, a
 * MultiBlockCTDDataHandler by variable name alone. drawData and findLayer fetch heights
 * separately, taking the block name for multi-block handlers from the variable name.
 * computeXAxisExtent and getValueAt then work on the cached values.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.DataHandlerUtilities;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.handlers.CTDDataHandler;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.MultiBlockCTDDataHandler;
import au.jalrara.dmpl.data.views.UnsupportedDataView;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotUtilities;
import au.jalrara.dmpl.plot.primitives.SamplePoints;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;

public class CTDProfileDataLayer extends ProfileDataLayer {

    // data values for this layer
    private transient double [] data = null;
    private transient double time;
    
    
    public CTDProfileDataLayer(DataHandler dataHandler, String variable, SamplePoints positions,
            Color plotColour, double time, AxisExtent axisExtent, UIProperties props) throws DataException, PlotException {
        super(dataHandler, variable, positions, plotColour, axisExtent, props);
        if (dataHandler instanceof CTDDataHandler) 
            this.dataHandler = (CTDDataHandler) dataHandler;
        else if (dataHandler instanceof MultiBlockCTDDataHandler)
            this.dataHandler = (MultiBlockCTDDataHandler) dataHandler;
        this.time = time;
        // readData only loads while data is still null, so setVariable clears the values read
        // for any earlier variable before reading.
        setVariable(variable);
    }

    /**
     * Clearing data before readData forces a fresh load. An UnsupportedDataView from the read is
     * wrapped in a PlotException, so callers only see plot or data exceptions.
     */
    public void setVariable(String variable) throws PlotException, DataException {
        dv = dataHandler.getVariable(variable);
        data = null;
        try 
        {
            readData();
        } catch (UnsupportedDataView ev)
        {
            throw new PlotException(ev);
        }
    }
    
    public double getTime() {
        return time;
    }

    /**
     * Returns the data for this layer that has been read
     */
    public double [] getData() {
        return data;
    }
    
    @Override
    public String getVariable()
    {
        return dv.getName();
    }
        
    /**
     * Returns null when nothing was read or no value is finite. For example, values [NaN, 3, 1,
     * Infinity] give the range 1 to 3, which PlotUtilities.roundExtent then rounds.
     */
    public AxisExtent computeXAxisExtent() {
        // These starting bounds are always replaced by the first finite value, because an input
        // with no finite value returns null before they are used.
        double l = -0.5;
        double u = 0.5;
        boolean allNaN = true;
        boolean first = true;
        
        if (data == null)
            return null;
        
        // skip NaN and infinite values when computing the extent
        for (int i = 0; i < data.length; i++) {
            if ((!Double.isNaN(data[i]) && (!Double.isInfinite(data[i])))) {
                if (first) {
                    l = data[i];
                    u = data[i];
                    first = false;
                } else {
                    if (data[i] < l)
                        l = data[i];
                    if (data[i] > u)
                        u = data[i];
                }
                allNaN = false;
            }
        }
        if (allNaN)
            return null;
        else
            return PlotUtilities.roundExtent(new AxisExtent(l, u));
    }
    
    /**
     * Loads only while data is null and a handler is set. A handler of any other type leaves data
     * null.
     */
    public void readData() throws UnsupportedDataView, DataException {
        if (data == null &&  dataHandler != null)  {
            if (dataHandler instanceof CTDDataHandler) {
                data = ((CTDDataHandler) dataHandler).getData(dv.getName(), record);
            } else if (dataHandler instanceof MultiBlockCTDDataHandler) {
                data = ((MultiBlockCTDDataHandler) dataHandler).getData(dv.getName());
            }
        }
    }

    /**
     * A DataException while fetching heights is printed and leaves the heights null, so nothing is
     * drawn. The heights come from Z array 0 of the variable, or of its block for multi-block
     * handlers.
     */
    @Override
    public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
        // For CTD we need to get and have helper functions to plot heights along layer
        double heightsForBlock[] = null;
        try {
            if (dataHandler instanceof CTDDataHandler) {
                heightsForBlock = dataHandler.getZArray(dv.getName(), 0).getHeights();
            } else if (dataHandler instanceof MultiBlockCTDDataHandler) {
                // The block name is the first element that DataHandlerUtilities.splitVarName
                // returns for the variable name.
                String blockName= DataHandlerUtilities.splitVarName(dv.getName())[0];
                heightsForBlock = dataHandler.getZArray(blockName, 0).getHeights();
            }
        } catch (DataException e) {
            e.printStackTrace();
        }
        
        //sanity check
        if (data == null) 
            return; 
            
        if (heightsForBlock == null)
            return;
        
        // The original colour is restored afterwards, so later drawing on the same Graphics is not
        // tinted by this layer.
        Color origColor = g.getColor();
        g.setColor(plotColour);
        prg.drawPolyline(g, data, heightsForBlock, heightsForBlock.length);
        g.setColor(origColor);
    }

    /**
     * Maps a height x to the index of the interval of block heights that contains it, for heights
     * in either ascending or descending order. With descending heights [10, 5, 0]: x = 7 returns
     * 0, x = 0 returns 2 and x = 11 returns -1. With ascending heights [0, 5, 10]: x = 7 returns 1
     * and x = 10 returns 2.
     */
    public int findLayer(double x) throws DataException {
        double [] heightsForBlock = null;
        int start = 0;
        int end = 0;
        if (dataHandler instanceof CTDDataHandler) {
            heightsForBlock = ((CTDDataHandler) dataHandler).getHeights();
        } else if (dataHandler instanceof MultiBlockCTDDataHandler) {
            String blockName= DataHandlerUtilities.splitVarName(dv.getName())[0];
            heightsForBlock =  ((MultiBlockCTDDataHandler) dataHandler).getHeights(blockName);
        }
        
        if (heightsForBlock == null) {
            return -1;
        }
        
        
        start= 0;
        end=heightsForBlock.length-1;
        
        // The first and last heights decide the direction. A single height counts as ascending and
        // returns 0 for any x at or above it.
        if (heightsForBlock[start] > heightsForBlock[end]) {

            if (x > heightsForBlock[start]) {
                return -1;
            } else if (x <= heightsForBlock[end]) {
                return end;
            }

            for (int i = start; i < end; i++) {
                if (x > heightsForBlock[i+1]) {
                    return i;
                }
            }
        } else {
            if (x < heightsForBlock[start]) {
                return -1;
            } else if (x >= heightsForBlock[end]) {
                return end;
            }

            for (int i = start; i < end; i++) {
                if (x < heightsForBlock[i+1]) {
                    return i;
                }
            }
            
        }
        // Reached when no comparison holds, for example when x is NaN.
        return -1; 
    }
    
    /**
     * A multi-block handler is asked for its heights without a block name, unlike in findLayer.
     */
    private double [] getHeights() {
        double heights[] = null;
        if (dataHandler instanceof CTDDataHandler) {
            heights = ((CTDDataHandler) dataHandler).getHeights();
        } else if (dataHandler instanceof MultiBlockCTDDataHandler) {
            heights = ((MultiBlockCTDDataHandler) dataHandler).getHeights();
        }

        return heights;
    }
    
    public void propertyChange(PropertyChangeEvent event)
    {
    }

    public void setRecord(int record) throws PlotException, DataException {
    }
    
    @Override
    public boolean containsData() {
        return data != null;
    }

    @Override
    public int getVectorComponent() {
        return -1;
    }

    @Override
    protected VerticalExtent getVerticalExtent() {
        return dataHandler.getVerticalExtent(dv.getName());
    }

    /**
     * Expects a read profile and an index within the data array.
     */
    @Override
    public double getValueAt(int layer) {
        double value = 0;
        
        value = data[layer];
        
        return value;
    }

    /**
     * A profile has one value per layer, so index is ignored.
     */
    @Override
    public double getValueAt(int layer, int index) {
        return getValueAt(layer);
    }
}
