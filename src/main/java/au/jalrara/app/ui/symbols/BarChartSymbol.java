package au.jalrara.app.ui.symbols;

import au.jalrara.app.ui.Draw;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A specialised symbol for bar charts
 * Data is to be set through the setData(Object data) method.
 * This will be cast to a double, and will determine the height (or width) of the 
 * bar.
 * This symbol is designed to represent a whole area occupied by a bar
 * It determines it on it's horizontal or vertical orientation.
 * In both cases, width (or height) represent the area of space devoted to the entire bar
 * The height (or width) of the bar, is then derived from the value of the data.  
 * Rotation provides the anchor to use for the bar attach (bottom, top or side), e.g.
 * If rotation is 0 or 360, then the bottom of the bar is attached to the coordinate, the 
 * bar is drawn vertically from there, and the height of the bar is the data value height, and the width is the 
 * size of the drawing region.
 * Setting rotation to 90, means the bar is drawn to the right from the coordinate, and the width is the
 * data value.  i.e. the bar is drawn in the direction of the x-axis.  The height of the bar is the 
 * size of the drawing region.
 * Setting rotation to 180 attaches the top end of the bar to the coordinate, and project to below.
 * the height is the data value, the width is the size of the drawing region.
 * Setting rotation to 270 attaches the bar to the coordinate on the right end, and projects to the left
 * the width is the data value, the height is the size of the drawing region.
 * In all cases, a color gradient is drawn across the bar to simulate a 3-D effect.
 *
 */


public class BarChartSymbol extends AbstractSymbol {

    /**
     * Bar length before scaling; drawing multiplies it by scaling.
     */
    double data = 0;
    Color borderColor = Color.black;
    boolean stacked = false;

    /**
     * Create a default BarChartSymbol.  This does nothing
     */
    public BarChartSymbol() {
    }

    /**
     * Create the BarChartSymbol from the given data value
     * @param d The data value to set
     */
    public BarChartSymbol(double d) {
        data = d;
    }
    
    /**
     * Create the BarChartSymbol from the given data value and width value to set
     * @param d The data value to set
     * @param w The width value to set
     */
    public BarChartSymbol(double d, double w) {
        this(d);
        // Width is replaced on every draw, so this value only matters before the first draw and
        // when cloning.
        width = w;
    }

    /**
     * Create the BarChartSymbol from the given rotation value
     * @param rot The value to set
     */
    public BarChartSymbol(int rot) {
        rotation=rot;
    }
    
    /**
     * Create the BarChartSymbol from the given data, width and color value
     * @param d The data value to set
     * @param w The width value to set
     * @param c The color value to set
     */
    public BarChartSymbol(double d, double w, Color c) {
        this(d, w);
        setColor(c);
    }
    
    
    /**
     * Write the BarChartSymbol to the given drawing object.
     * Data is supplied relative to the current base scaling used by the 
     * plotting library.
     * @param g The graphics object to draw upon
     * @param x The axis position to draw the symbol upon
     * @param y The axis position to draw the symbol upon
     * @param size The extent of the bar across its data direction
     * The code to draw any derived symbols goes here.... 
     * Clearly this method can be overridden by symbol classes based on this
     * 
     */
    public void doDraw(Graphics g, float x, float y, float size) {
        Color lastColor = g.getColor();
        if(isXOR()) {
            // Colours are XORed against white until the graphics' paint mode is restored.
            g.setXORMode(Color.white);
        }

        // For example, data 5 with scaling 2 gives a bar 10 units long.
        double scaledData = this.data*this.scaling;
        // rotation 

        boolean gradientVertical=true;     // set to anything for the default.
        // Rotations 0, 180 and 360 give a vertical bar (width = size, height = data). Every other
        // value, including angles not listed, gives a horizontal bar (width = data, height =
        // size).
        switch (rotation) {
            case 0:
            case 180:
            case 360:
                this.width = size;
                this.height = scaledData;
                gradientVertical=true;
                break;
            case 90:
            case 270:
                this.width = scaledData;
                this.height = size;
                gradientVertical=false;
                break;
            default:
                this.width = scaledData;
                this.height = size;
                gradientVertical=false;
                break;
        }

        float xtopleft;
        float ytopleft;




        // Chooses the corner that anchors the bar. 0, 360 and unlisted angles put the bottom-left
        // at (x, y). 180 hangs the bar down from y. 270 puts its right end at x. For example,
        // rotation 0 at (20, 100) with size 8 and length 30 draws the rectangle (20, 70, 8, 30).
        switch (rotation) {
            case 0:
            case 90:
                xtopleft = x;
                ytopleft = (float)(y - this.height);
                break;
            case 180:            
                xtopleft = x;
                ytopleft = y;
                break;
            case 270:
                xtopleft = (float)(x - width);
                ytopleft = (float)(y - height);
                break;        
            default:
                xtopleft = x;
                ytopleft = (float)(y - height);
        }

        // Uses the graphics' current colour, which draw has already set from getColor when one is
        // given.
        Draw.drawGradientRectangle (g,xtopleft, ytopleft, (float)width, (float)height, g.getColor(),gradientVertical);

        g.setColor(lastColor);
    }
    
    
    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public double getData() {
        return data;
    }

    public void setData(double data) {
        this.data = data;
    }

    /**
     * A String that does not parse leaves data unchanged. Null and other non-Number types are
     * ignored.
     */
    public void setData(Object v) {
        if(v instanceof String) {
            try {
                data = Double.valueOf((String)v);
            }catch(Exception e) {}
        } else if (v instanceof Number) {
            data = ((Number)v).doubleValue();
        }
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public AbstractSymbol cloneSymbol(Color c){
        // Copies data, width, rotation and alpha only; scaling, stacked, border colour and XOR
        // mode start at their defaults.
        BarChartSymbol es = new BarChartSymbol(getData(), width);
        es.setColor(c);
        es.setRotation(this.rotation);
        es.setAlpha(this.alpha);
        return es;
    }
    
    
    public boolean isStacked() {
        return stacked;
    }
    
    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }
    
    /**
     * descriptive name for the lexicon
     */
    public String toString() {
        return "BarChartSymbol "+String.valueOf(data);
    }
    
    /**
     * Unscaled data value, unlike the drawn length.
     */
    public double getCompositeAxisExtent() {
        return data;
    }

    /**
     * Always false, so setDiffuse has no effect on bars.
     */
    public boolean isDiffuse() {
        return false;
    }
}
