package au.jalrara.app.ui.symbols;

import au.jalrara.app.Constants;
import au.jalrara.app.ui.UIComponent;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Implements a (default) symbol graphics drawing part of an abstract class on which
 * all others are based.  Derived symbols should extend AbstractSymbol.
 * Derived symbols should override {@link #doDraw(Graphics, float, float, float)}
* Symbols have an alpha channel to control their overlap effect.
 *
 */

public abstract class AbstractSymbol implements Symbol, Constants, UIComponent{


    /** The alpha channel of the symbol.
     * Default is 1, i.e. fully opaque. This can range from 0..1 inclusive, 0 is
     * fully transparent, and 1 is default opacity.
     */
    protected float alpha = 1;

    /** The color to apply to this symbols palette entry
     */
    protected Color color = null;
    
    /**
     * The descriptive name for lexicons that use this symbol
     */
    protected String description = null;
    
    /**
     * Whether drawing is performed in xor mode
     */
    protected boolean xor = false;
    
    /**
     * When diffuse, draw paints the symbol once per gradient entry at size + size/entry. Entries
     * must be non-zero because each divides the size. An empty array makes diffuse drawing paint
     * nothing.
     */
    protected boolean diffuse = false;
    protected double [] diffuseGradient={6.0,Double.POSITIVE_INFINITY,-6.0,-4.0};
    
    /** width and height of this symbol.  Some symbols can alter this, but in general
     * these are simply extents of 10 pixels - general icon size.
     */
    protected double width = 10;
    protected double height = 10;

    /**
     * orientation of the symbol.   Default is 0, i.e. drawn the same as if coordinate axes
     */
    protected int rotation = 0;

    /**
     * scaling is the factor applied by derived symbols to their drawn extent.
     */
    protected double scaling = 1;

    /**
      * Gradient factor of the symbol; 0 means no effect.
     */
    protected double gradient = 0;

    /**
     * Default constructor
     */
    protected AbstractSymbol() {
    }

    /**
     * Constructor to set the symbol color
     * @param c  the color to apply to the symbol
     */
    protected AbstractSymbol(Color c){
        this();
        setColor (c);
    }
    
    /**
     * draw the symbol
     * This is the only act you need to implement to make a fully functional
     * {@link Symbol}.  You may also wish to provide empty implementations
     * of options not provided
     * @param g the graphics object to draw plot symbol onto
     * @param x the x position of the symbol
     * @param y the y position of the symbol
     * @param size  the size of the symbol in the graphics object axis units.
     */
    public abstract void doDraw(Graphics g, float x, float y, float size);
    
    
    public void draw(Graphics g, float x, float y, float size) {
        Color c = g.getColor();

        // Overwritten with the drawn size on every call, so getWidth and getHeight report the last
        // draw. Derived symbols may overwrite them again in doDraw.
        width = size;
        height = size;

        // Drawing happens on a copy so colour and composite changes do not leak into the caller's
        // graphics. g must be a Graphics2D, or this cast throws.
        Graphics2D g2 = (Graphics2D)g.create();
        // Alpha takes precedence: a symbol with alpha below 1 is never drawn diffuse.
        if(isAlphaSet() && g instanceof Graphics2D) {
            if(getColor() != null) {
                g2.setColor(getColor());
            }
            Graphics2D g3 = g2;
            // AlphaComposite.getInstance throws IllegalArgumentException for alpha outside 0..1,
            // so a negative alpha fails here.
            g3.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));
            doDraw(g3, x, y, size);   
            g3.dispose();
        } else if (isDiffuse()) {
            if(getColor() != null) {
                g2.setColor(getColor());
            }
            // With the default four entries the opacities are 0.25, 0.5, 0.75, 1.0. At size 10 the
            // drawn sizes are about 11.67, 10, 8.33 and 7.5, so the smaller, more opaque copies
            // are drawn over the larger, fainter ones.
            float opacityStep = 1f / diffuseGradient.length;
            for (int i = 0; i < diffuseGradient.length; ++i) {
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (opacityStep * (i+1))));
                doDraw(g2, x, y, (float)(size + size/diffuseGradient[i]));
            }
            g2.dispose();
        } else {
            if(getColor() != null) {
                g2.setColor(getColor());
            }
            doDraw(g2, x, y, size);
            g2.dispose();
        }
        g.setColor(c);
    }

    /**
     * Tell us if this {@link Symbol} has been set for alpha effects or not
     * @return  true if alpha is set, or false if not
     */
    public boolean isAlphaSet() {
        // Only values below 1 switch on the alpha path; exactly 1 draws with the graphics' normal
        // composite.
        if(alpha < 1) {
            return true;
        }
        return false;
    }

    /**
     * Gets the alpha channel for this symbols graphics - the amount of overlap
     * the color doesn't it just replace, but is semi-transparent.
     * @return value for alpha setting
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Sets the alpha channel for this symbols graphics
     * @param alpha float {0.0..1.0} inclusive sets the amount of overlap
     */
    public void setAlpha(float alpha) {
        // No range check here; a value outside 0..1 only fails when drawn.
        this.alpha = alpha;
    }

    /**
     * Gets the color set to this symbol
     * @return the color
     */
    public Color getColor() {
        return color;
    }

    /**
     * Sets the color that this symbol will be drawn as in all drawing methods
     * @param color the Color to set
     */
    public void setColor(Color color) {
        this.color = color;
    }
    
    /**
     * descriptive name for the lexicon
     */
    public String toString() {
        // A null or empty description falls back to Object.toString.
        if (description != null && description.length()>0) {
            return description;
        }
        return super.toString();
    }

    /**
     * clone the symbol - returns a new object with the same symbol properties as this one.
     * The base class returns null; derived symbols override this.
     * @param c The color to set to the returned Symbol
     * @return  A clone of the symbol object
     */
    public AbstractSymbol cloneSymbol(Color c){
        // Callers must handle null for symbols that do not override this.
        return null;
    }

    /**
     * sets data to this symbol, for any of its purposes
     * @param data the Object to apply as the data, for whch class can be cast
     * into what ever the data is
     *
     * In practice derived Symbol classes override this method, and use it to
     * drive their draw method for symbol area, color or size etc.
     *
     * Generic symbols ignore this.
     *
     */
    public void setData(Object data) {
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rot) {
        this.rotation = rot;
    }

    /**
     * Determine if drawing should be performed in xor mode or not.  Default
     * is not to do xor mode.
     *
     * @return true of xor is true
     */
    public boolean isXOR() {
        return xor;
    }

    /**
     * Sets xor drawing to true or false.  The default is false - i.e. not to
     * do xor mode.
     * @param b xor the drawing
     */
    public void setXOR(boolean b) {
        xor = b;
    }

    /**
     * Gets the width of the symbol
     *
     * @return the width
     */
    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * Zero by default; bar symbols report their data value instead.
     */
    public double getCompositeAxisExtent() {
        return 0;
    }
    
    /** 
     * get the scaling factor of the symbol.  Defaults to 1, i.e. as big as the default size.
     */
    public double getScaling() {
        return scaling;
    }

    public void setScaling(double scaling) {
        this.scaling = scaling;
    }
    
    public boolean isDiffuse() {
        return diffuse;
    }
    
    public void setDiffuse(boolean diffuse) {
        this.diffuse = diffuse;
    }
    
    public void setDiffuseGradient(double [] gradient) {
        // The array is kept by reference, so later changes to it affect drawing.
        diffuseGradient = gradient;
    }
}
