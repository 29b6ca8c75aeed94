package au.jalrara.dmpl.plot.primitives;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * An interface that defines the operations that need to be defined by
 * the rendering code for an axis view.
 *
 */
public interface AxisViewRenderer {

	/**
	 * Set the axis view that this renderer supports
	 * 
	 * @param axisView		The axis view
	 */
	public void setAxisView(PlotAxisView axisView);
	
	/**
	 * Calculate and return the preferred size of this component.
	 *
	 * @return	The preferred size of the component: Dimension (w x h).
	 */
	public Dimension getPreferredSize();
	
    /**
     * Define the size of the axis.
     *
     * @param width		The width of the axis.
     * @param length	The length of the axis.
     */
    public void setSize(int width, int length);
    
    /**
     * Obtain the axis length.
     * 
     * @return	The length of the axis in screen coordinates.
     */
    public float getAxisLength();
    
    /**
     * Draw the labels for the axis using the graphics context supplied as 
     * an argument.
     *
     * @param g The graphics context used in drawing.
     */
    public void drawLabels(Graphics g);
    
    /**
     * Draw the title of the axis view.
     *
     * @param g      the graphics context used in drawing.
     * @param title  the title text.
     */
    public void drawTitle(Graphics g, String title);
    
    /**
     * Draw the graphic that represents this axis.   This usually consists of 
     * a series of lines or a background filled area.
     * 
     * @param g			The graphic context.
     */
    public void drawBackground(Graphics g);
    
    /**
     * This method allows a renderer to paint other stuff before the 
     * rendering of tags and title.
     */
    public void prePaint(Graphics g);
} //	end	interface
