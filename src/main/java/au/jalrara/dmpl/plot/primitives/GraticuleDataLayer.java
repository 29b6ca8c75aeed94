/*
 * Draws grid lines across the plot extent for a horizontal and a vertical graticule. For each
 * major interval the axis yields, it first draws the minor lines inside that interval in the minor
 * colour and style, then one major line at the interval's lower bound, then resets the stroke to
 * solid. It listens for property changes on each attached graticule and, like its own setters,
 * reports them as CHANGED so listeners redraw.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.Draw;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.dmpl.geom.GeoExtent;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Draws grid lines based on values in a corresponding axis.
 */
public class GraticuleDataLayer extends DataLayer implements GraticuleView,
		PropertyChangeListener {

	protected Graticule haxis = null;
	protected Graticule vaxis = null;
	protected Color majorColour = Color.black;
	protected Color minorColour = Color.lightGray;
	protected float[] majorStyle = Draw.LS_SOLID;
	protected float[] minorStyle = Draw.LS_SOLID; 
	
	/**
	 * Unhooks this layer from the graticule it replaces, so a detached graticule no longer
	 * triggers redraws; any orient other than HORIZONTAL replaces the vertical graticule.
	 */
	public void setGraticule(int orient, Graticule g) {
		// orientation 2 selects the horizontal axis
		Graticule previous = (orient == HORIZONTAL ? haxis : vaxis);
		if (previous != null) {
			previous.removePropertyChangeListener(this);
		}
		if (orient == HORIZONTAL)
			haxis = g;
		else
			vaxis = g;
		if (g != null) {
			g.addPropertyChangeListener(this);
		}
		notifyDataLayerListeners(StateEvent.CHANGED);
	}
	
	public Color getMajorGraticuleColour() {
		return majorColour;
	}
	public void setMajorGraticuleColour(Color majorColour) {
		this.majorColour = majorColour;
		notifyDataLayerListeners(StateEvent.CHANGED);
	}
	public Color getMinorGraticuleColour() {
		return minorColour;
	}
	public void setMinorGraticuleColour(Color minorColour) {
		this.minorColour = minorColour;
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	public float[] getMajorGraticuleStyle() {
		return majorStyle;
	}

	public void setMajorGraticuleStyle(float[] majorStyle) {
		this.majorStyle = majorStyle;
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	public float[] getMinorGraticuleStyle() {
		return minorStyle;
	}

	public void setMinorGraticuleStyle(float[] minorStyle) {
		this.minorStyle = minorStyle;
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	public void drawData(Graphics g, PlotRegionGraphics prg)
			throws PlotException {
		// These two-point arrays are reused for every grid line drawn.
		double[] x = new double[2];
		double[] y = new double[2];
		GeoExtent extent = prg.getExtent();
		if (haxis != null) {
			// Horizontal-axis values are x positions, so each line is vertical and spans the full
			// y range of the extent.
			AxisIterator majorIterator = haxis.getMajorAxisIterator(new AxisExtent(extent.getMinX(), extent.getMaxX()));
			while (majorIterator != null && majorIterator.hasNext()) {
				AxisExtent axisExtent = majorIterator.nextAxisExtent();
				if (haxis.getMinorGraticuleVisible()) {
					Draw.setStroke(g,1.0f, minorStyle);
					// Minor values are asked for only within the current major interval, so minor
					// lines fall between major lines.
					AxisIterator minorIterator = haxis.getMinorAxisIterator(axisExtent);
					g.setColor(minorColour);
					while (minorIterator != null && minorIterator.hasNext()) {
						double minorValue = minorIterator.nextValue();
						x[0] = minorValue;
						y[0] = extent.getMinY();
						x[1] = minorValue;
						y[1] = extent.getMaxY();
						prg.drawPolyline(g, x, y, 2);
					}
				}
				if (haxis.getMajorGraticuleVisible()) {
				Draw.setStroke(g,1.0f,majorStyle);
				// A major line is drawn only at the lower bound of each interval from the major
				// iterator.
				double majorValue = axisExtent.getLower();
				g.setColor(majorColour);
				x[0] = majorValue;
				y[0] = extent.getMinY();
				x[1] = majorValue;
				y[1] = extent.getMaxY();
				prg.drawPolyline(g, x, y, 2);
				}
				// Resetting to a solid stroke keeps dashed graticule styles from carrying into
				// later drawing.
				Draw.setStroke(g,1.0f, Draw.LS_SOLID);
			}
		}
		if (vaxis != null) {
			// Vertical-axis values are y positions, so these lines run horizontally across the
			// full x range.
			AxisIterator majorIterator = vaxis.getMajorAxisIterator(new AxisExtent(extent.getMinY(), extent.getMaxY()));
			while (majorIterator != null && majorIterator.hasNext()) {
				AxisExtent axisExtent = majorIterator.nextAxisExtent();
				if (vaxis.getMinorGraticuleVisible()) {
					Draw.setStroke(g,1.0f, minorStyle);
					AxisIterator minorIterator = vaxis.getMinorAxisIterator(axisExtent);
					g.setColor(minorColour);
					while (minorIterator != null
							&& minorIterator.hasNext()) {
						double minorValue = minorIterator.nextValue();
						x[0] = extent.getMinX();
						y[0] = minorValue;
						x[1] = extent.getMaxX();
						y[1] = minorValue;
						prg.drawPolyline(g, x, y, 2);
					}
				}
				if (vaxis.getMajorGraticuleVisible()) {
				Draw.setStroke(g,1.0f,majorStyle);
				double majorValue = axisExtent.getLower();
				g.setColor(majorColour);
				x[0] = extent.getMinX();
				y[0] = majorValue;
				x[1] = extent.getMaxX();
				y[1] = majorValue;
				prg.drawPolyline(g, x, y, 2);
				}
				Draw.setStroke(g,1.0f, Draw.LS_SOLID);
			} 
		}
 	}
	
	@Override
	public String toString() {
		return "GraticuleView";
	}

	/**
	 * Any property change on an attached graticule, such as its step or visibility, marks the
	 * layer as changed.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		notifyDataLayerListeners(StateEvent.CHANGED);		
	}
}
