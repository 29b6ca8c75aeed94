/*
 * Holds the data for a bar chart: an origin, an optional bounding rectangle, labels and one
 * BarChartSymbol per bar, each built from a data value and a colour. The constructors fill these
 * fields and the properties read and replace them. In this class draw paints nothing and both size
 * queries return 0.
 */
package au.jalrara.app.ui;

import au.jalrara.app.Loggable;
import au.jalrara.app.ui.symbols.BarChartSymbol;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class BarChart extends Loggable
{
    protected Rectangle dimensions = null;
    protected   Point origin = null;
    String[] labels;
    double scale = 1.0;
    BarChartSymbol[] dataSymbols;

    public BarChart()
    {
    }
    
    /**
     * The bar count comes from cc, so data must hold at least cc.length values or the loop throws;
     * extra values are ignored, so three colours and four values give three bars. The origin is
     * the rectangle's top-left corner.
     */
    public BarChart(double[] data, Color[] cc, String[] ll, Rectangle dims)
    { 
        origin = dims.getLocation();
        dimensions = dims;
        labels = ll;
        dataSymbols = new  BarChartSymbol[cc.length];
       for(int i=0; i< cc.length; i++)
       {
           dataSymbols[i] = new BarChartSymbol(data[i]);
           dataSymbols[i].setColor(cc[i]);
       }
    }
    
    /**
     * Same as the rectangle form, but dimensions stays null until setDimensions is called.
     */
    public BarChart(double[] data, Color[] cc, String[] ll, Point o)
    { 
        origin = o;
        labels = ll;
        dataSymbols = new  BarChartSymbol[cc.length];
       for(int i=0; i< cc.length; i++)
       {
           dataSymbols[i] = new BarChartSymbol(data[i]);
           dataSymbols[i].setColor(cc[i]);
       }
    }
    
    /**
     * Keeps the given symbol array itself, and labels and dimensions stay null.
     */
    public BarChart(BarChartSymbol[] dataSymbols, Point o)
    { 
        origin = o;
        this.dataSymbols = dataSymbols; 
    }

   
    // ------------------ Properties ------------------------
    
    public Rectangle getDimensions()
    {
        return dimensions;
    }

    public void setDimensions(Rectangle dimensions)
    {
        this.dimensions = dimensions;
    }

    public String[] getLabels()
    {
        return labels;
    }

    public void setLabels(String[] labels)
    {
        this.labels = labels;
    }


    public Point getOrigin()
    {
        return origin;
    }

    public void setOrigin(Point origin)
    {
        this.origin = origin;
    }

    public void draw(Graphics g)
    {
    }
    
    public double getMaxHeight()
    {
        
        return 0;
    }
    
    public double getMaxWidth()
    {       
        return 0;
    }
}
