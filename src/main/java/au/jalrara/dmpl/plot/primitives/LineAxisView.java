package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.Draw;
import au.jalrara.dmpl.plot.PlotConstants;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Line axis view renders an conforming axis with a line border.
 */
public class LineAxisView extends PlotPanelAxisView implements PlotConstants {
	
	/**
	 * Gap between edge of view and line, in pixels.
	 */
	public static final String OUTER_BORDER_GAP = "line.axis.outer.border.gap";
	
	/**
	 * Gap between line and plot panel area, in pixels.
	 */
	public static final String INNER_BORDER_GAP = "line.axis.inner.border.gap";
	
	/**
	 * Edge along which this view should be placed.
	 */
	public static final String EDGE = "line.axis.edge";
	
	/** Edge along which this view should be placed (0 left, 1 right, 2 bottom, 3 top). */
	protected int edge = BOTTOM;
	
	/** Gap between edge of view and line, in pixels. */
	protected float outerBorderGap = 2;
	
	/** Gap between line and plot panel area, in pixels. */
	protected float innerBorderGap = 0;
	
	/**
	 * Default constructor, only for Bean support.
	 */
	public LineAxisView() {
		// The edge keeps its default of 2, the bottom.
		initialise();
	}
	
	/**
	 * Construct a line axis view.
	 * @param pp The plot panel associated with this view.
	 * @param plotAxis The plot axis associated with this view.
	 * @param edge The position around the plot panel for this view.
	 */
	public LineAxisView(PlotPanel pp, PlotAxis plotAxis, int edge) {
		super(pp,plotAxis);
		this.edge = edge;
		initialise();
	}
	
	/**
	 * Component initialisation.
	 */
	protected void initialise() {
		// Mouse events reach processMouseEvent even when no mouse listener is registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}
	
	/**
	 * Get the gap between the edge of this view and the line in pixels.
	 * @return Outer border gap.
	 */
	public float getOuterBorderGap() {
		return outerBorderGap;
	}
	
	/**
	 * Set the gap between the edge of this view and the line in pixels.
	 * @param g New outer border gap.
	 */
	public void setOuterBorderGap(float g) {
		Float oldValue = new Float(outerBorderGap);
		Float newValue = new Float(g);
		outerBorderGap = g;
		changes.firePropertyChange(OUTER_BORDER_GAP,oldValue,newValue);
	}
	
	/**
	 * Get the gap between the line and the plot panel area in pixels.
	 * @return Inner border gap.
	 */
	public float getInnerBorderGap() {
		return innerBorderGap;
	}
	
	/**
	 * Set the gap between the line and the plot panel area in pixels.
	 * @param g New inner border gap.
	 */
	public void setInnerBorderGap(float g) {
		Float oldValue = new Float(innerBorderGap);
		Float newValue = new Float(g);
		innerBorderGap = g;
		changes.firePropertyChange(INNER_BORDER_GAP,oldValue,newValue);
	}
	
	/**
	 * Get the edge of the frame along which this view is located.
	 * @return Edge.
	 */
	public int getEdge() {
		return edge;
	}
	
	/**
	 * Set the edge of the frame along which this view is located, for
	 * example, LEFT, RIGHT, TOP or BOTTOM.
	 * @param e Edge.
	 */
	public void setJustification(int e) {
		Integer oldValue = new Integer(edge);
		Integer newValue = new Integer(e);
		edge = e;
		changes.firePropertyChange(EDGE,oldValue,newValue);
	}
	
	/**
	 * Determine if this view is located at the bottom of the frame.
	 * @return True if located at the bottom of the frame, false otherwise.
	 */
	protected boolean isBottom() {
		if(edge == BOTTOM)
			return true;
		return false;
	}
	
	/**
	 * Determine if this view is located at the top of the frame.
	 * @return True if located at the top of the frame, false otherwise.
	 */
	protected boolean isTop() {
		if(edge == TOP) return true;
		return false;
	}
	
	/**
	 * Determine if this view is located at the left of the frame.
	 * @return True if located at the left of the frame, false otherwise.
	 */
	protected boolean isLeft() {
		if(edge == LEFT) return true;
		return false;
	}
	
	/**
	 * Determine if this view is located at the right of the frame.
	 * @return True if located at the right of the frame, false otherwise.
	 */
	protected boolean isRight() {
		if(edge == RIGHT) return true;
		return false;
	}
	
	/**
	 * Get the preferred size of this component in the frame to which it
	 * is assigned.
	 * @return The preferred size of this component.
	 */
	public Dimension getPreferredSize() {
		// Thickness is both gaps plus one pixel for the line. With the defaults that is 0 + 2 + 1
		// = 3 pixels.
		float border = getInnerBorderGap() + getOuterBorderGap() + 1;
		Dimension d = null;
		// An edge outside 0 to 3 leaves d null, and null is returned.
		switch(edge) {
			case LEFT:
			case RIGHT:
				// Zero along the axis length, so only the thickness is asked for.
				d = new Dimension(Math.round(border),0);
				break;
			case BOTTOM:
			case TOP:
				d = new Dimension(0,Math.round(border));
		}
		return d;
	}
	
	/**
	 * Paint the content for this view.
	 * @param g Graphics context.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		Dimension s = getSize();
		// An edge outside 0 to 3 draws no line.
		switch(edge) {
			case LEFT:
				Draw.line(g,innerBorderGap,0,innerBorderGap,s.height);
				break;
			case RIGHT:
				// The last visible column is width - 1, so subtracting 1 keeps the line inside the
				// view when innerBorderGap is 0. The bottom edge does the same with rows.
				Draw.line(g,s.width-innerBorderGap - 1,0,
						s.width-innerBorderGap - 1,s.height);
				break;
			case BOTTOM:
				Draw.line(g,0,s.height-innerBorderGap - 1,s.width,
						s.height-innerBorderGap - 1);
				break;
			case TOP:
				Draw.line(g,0,innerBorderGap,s.width,innerBorderGap);
		}
	}
}
