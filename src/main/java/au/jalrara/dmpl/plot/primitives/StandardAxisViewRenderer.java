package au.jalrara.dmpl.plot.primitives;

import java.awt.Graphics;

/**
 * This interface defines the interface that AxisViewRenderers should implement.
 */
public interface StandardAxisViewRenderer extends AxisViewRenderer {

    /**
     * Draw the major labels for this axis on the specified graphics object.
     * 
     * @param g
     *            the graphics object to draw labels onto
     */
    public void drawMajorLabels(Graphics g);

    /**
     * Draw the minor labels for this axis on the specified graphics object.
     * 
     * @param g
     *            the graphics object to draw labels onto
     */
    public void drawMinorLabels(Graphics g);

    /**
     * Draw the major label at the specified offset
     * 
     * @param g
     *            the graphics object to draw labels onto
     */
    public void drawMajorLabel(Graphics g, String Label, float offset,
            float contentSize);

    /**
     * Draw the minor label at the specified offset
     * 
     * @param g
     *            the graphics object to draw labels onto
     */
    public void drawMinorLabel(Graphics g, String Label, float offset,
            float contentSize);

}
