package au.jalrara.dmpl.plot.primitives;

import au.jalrara.dmpl.plot.PlotConstants;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.Serializable;

import javax.swing.JComponent;

/**
 * Base for parts drawn inside a PlotPanel. The panel and listener supports are transient, so they
 * are not written when serialized and nothing here restores them on reading.
 */
public abstract class PlotPanelComponent extends JComponent implements PlotConstants, Serializable {
	protected transient PlotPanel panel;  // reference to the panel this is a part of
	protected transient PropertyChangeSupport changes;
	protected transient VetoableChangeSupport vetos;  

	private float alpha = 1.0f; // by default there is no transparency

	/**
	 *  Constructor for the PlotPanelComponent object
	 */
	public PlotPanelComponent() {
		// Stays null until setPlotPanel is called.
		panel = null;
		changes = new PropertyChangeSupport(this);
		vetos = new VetoableChangeSupport(this);
	}

	/**
	 *  Constructor for the PlotPanelComponent object
	 *
	 *@param  pp  PlotPanel this is a component of
	 */
	public PlotPanelComponent(PlotPanel pp) {
		panel = pp;
		changes = new PropertyChangeSupport(this);
		vetos = new VetoableChangeSupport(this);
	}

	/**
	 *  Sets the panel this component belongs to.
	 *
	 *@param  pp  The panel this component belongs to
	 */
	protected void setPlotPanel(PlotPanel pp) {
		panel = pp;
	}

	/**
	 *  get a reference to the panel this is a part of.
	 *
	 *@return    The plotPanel value
	 */
	public PlotPanel getPlotPanel() {
		return panel;
	}

	/**
	 *  Adds a PropertyChangeListener. 
	 *
	 *@param  pcl  The feature to be added to the PropertyChangeListener attribute
	 */
	public void addPropertyChangeListener( PropertyChangeListener pcl ) {
		changes.addPropertyChangeListener( pcl );
	}

	/**
	 *  Removes a PropertyChangeListener
	 *
	 *@param  pcl  The feature to be removed from the PropertyChangeListener attribute
	 */
	public void removePropertyChangeListener( PropertyChangeListener pcl ) {
		changes.removePropertyChangeListener( pcl );
	}

	/**
	 *  Adds a VetoableChangeListener.
	 *
	 *@param  vcl  The feature to be added to the VetoableChangeListener attribute
	 */
	public void addVetoableChangeListener( VetoableChangeListener vcl ) {
		vetos.addVetoableChangeListener(vcl);
	}

	/**
	 *  Removes a VetoableChangeListener.
	 *
	 *@param  vcl  The feature to be removed from the VetoableChangeListener attribute
	 */
	public void removeVetoableChangeListener( VetoableChangeListener vcl ) {
		vetos.removeVetoableChangeListener(vcl);
	}

	/**
	 * Makes sure that the background colour is cleared before calling JComponent::paint
	 */
	public synchronized void paint( Graphics g ) {
		Dimension sz = getSize();
		// Filling the whole area before super.paint means anything drawn after it lands on a
		// cleared background.
		g.setColor( getBackground() );
		g.fillRect( 0, 0, sz.width, sz.height );
		g.setColor( getForeground() );
		g.setFont( getFont() );
		// The clip is widened to one full size beyond each edge. For example, a 100x50 component
		// gets the clip (-100,-50) 300x150. This replaces any clip the caller set.
		g.setClip( -sz.width, -sz.height, 3 * sz.width, 3 * sz.height );
		super.paint( g );
	}

	/**
	 * Makes sure that the background colour is cleared before calling JComponent::print
	 * 
	 * @param g The graphics context
	 */
	public void print( Graphics g ) {
		Dimension sz = getSize();
		g.setColor( getBackground() );
		g.fillRect( 0, 0, sz.width, sz.height );
		g.setColor( getForeground() );
		g.setFont( getFont() );
		g.setClip( -sz.width, -sz.height, 3 * sz.width, 3 * sz.height );
		super.print( g );
	}

	// helper functions for alpha transparency
	protected Graphics prePaintTestGraphics(Graphics g) {
		if (!isAlphaSet() || 
			!(g instanceof Graphics2D))
			return g;
		// Works on a copy so the caller's Graphics keeps its composite. Pass the returned Graphics
		// to postPaintTestGraphics when done.
		Graphics2D gr = (Graphics2D) ((Graphics2D) g).create();
		gr.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));
		return gr;
	}
	
	protected void postPaintTestGraphics(Graphics g) {
		// This mirrors the test in prePaintTestGraphics, so only a copy made there is disposed.
		// Alpha must not change between the two calls.
		if (!(isAlphaSet() &&
				g instanceof Graphics2D))
			return;
		g.dispose();
	}
	
	/**
	 * get the alpha transparency for this component
	 * @return alpha (0.0 -> 1.0)
	 */
	public float getAlpha() {
		return alpha;
	}
	
	/**
	 * set the alpha transparency for this component
	 * @param alpha (0.0 -> 1.0)
	 */
	public void setAlpha(float alpha) {
		// The value is not range-checked.
		this.alpha = alpha;
	}
	
	/**
	 * check if alpha is set
	 * @return true if alpha is less than 1.0
	 */
	public boolean isAlphaSet() {
		// Exactly 1.0 or above counts as opaque. Below 0, AlphaComposite.getInstance throws
		// IllegalArgumentException.
		if (getAlpha() < 1.0f)
			return true;
		return false;
	}	
}
