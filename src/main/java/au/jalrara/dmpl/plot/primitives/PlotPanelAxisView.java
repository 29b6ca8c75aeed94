/*
 * Abstract base for axis components placed in a plot panel. One listener instance watches both the
 * bound PlotAxis and any linked peer views. Axis events mark this view completely dirty, and peer
 * events go to sharedAxisPropertyChanged, which does nothing here. Title and units changes update
 * the tooltip and fire events that linked peers receive. A modal property dialog is built once,
 * from the editor a subclass supplies, and its buttons report back to actionPerformed.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.app.ui.PropertyException;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class PlotPanelAxisView 
extends PlotPanelComponent
implements PlotAxisView, ActionListener
{
	public static final String TITLE = "plot.panel.axis.title";
	public static final String UNITS = "plot.panel.axis.units";
	
	private			Vector						shared	= null;
	
	protected String title = "";
	protected String units = "";
	protected transient PlotAxis	axis = null;
	protected transient JDialog	editorFrame = null;
	protected transient PropertyEditor
						propEditor = null;
	protected transient AxisViewRenderer renderer;
	protected TransformFunction transformFunction = TransformFunction.NO_TRANSFORM;
	
	private transient PropertyChangeListener	pcl = new AxisPropertyChangeListener();
	
	protected PlotPanelAxisView()
	{
	}
	
	protected PlotPanelAxisView(PlotPanel pp, PlotAxis a)
	{
		super(pp);
		setPlotAxis(a);
	}
	
	public void dispose()
	{
		if (editorFrame != null) {
			editorFrame.dispose();
			editorFrame = null;
		}
		if (axis != null) {
			axis.removePropertyChangeListener(pcl);
		}
		if (shared != null) {
			// Each unlink removes the first element from shared, so the list shrinks on every pass
			// until it is empty.
			while (shared.size() > 0) {
				dontShareAxisProperties((PlotAxisView) shared.elementAt(0));
			}
			shared = null;
		}
	}
	
	public synchronized boolean contains(PlotAxis a)
	{
		// PlotAxis does not override equals, so this is an identity test against the bound axis.
		return (axis != null) ? axis.equals(a) : false;
	}
	
	public synchronized PlotAxis getPlotAxis()
	{
		return axis;
	}
	
	public synchronized void setPlotAxis(PlotAxis a)
	{
		// Moves the listener from the old axis to the new one so that only the bound axis can mark
		// this view dirty; passing null unbinds.
		if (axis != null) {
			axis.removePropertyChangeListener(pcl);
		}
		axis = a;
		if (axis != null) {
			axis.addPropertyChangeListener(pcl);
		}
	}
	
	public AxisViewRenderer getAxisViewRenderer() {
		return renderer;
	}
	
	public void setAxisViewRenderer(AxisViewRenderer r) {
		renderer = r;
	}
	
    public void setTransformFunction(TransformFunction tf) {
    	if (transformFunction == tf) {
    		return;
    	}
    	// Stored only on this view, with no event fired; the bound PlotAxis keeps its own
    	// transform function.
    	transformFunction = (tf==null)?TransformFunction.NO_TRANSFORM:tf;
    }
    
    public TransformFunction getTransformFunction() {
    	return transformFunction;
    }
	
	public synchronized AxisExtent	getAxisExtent()
	{
		// Requires a bound axis, and returns that axis's live extent object.
		return axis.getAxisExtent();
	}
	
	public synchronized void		setAxisExtent(AxisExtent e)	throws PropertyVetoException
	{
		axis.setAxisExtent(e);
	}
	
	public String 				getTitle()		{ return title; }	
	public void				setTitle(String t)	
	{ 
		String oldValue = new String(title);
		title = t; 
		// Tooltip example: the title Depth with units m gives Depth(m), while null or empty units
		// leave just the title.
		if ((units != null) && (units.length() != 0)) {
		    setToolTipText(title + "(" + units + ")");
		}
		else {
		    setToolTipText(title);
		}
		changes.firePropertyChange(TITLE, oldValue, title);
	}
	
	public String 				getUnits()	{ return units; }		
	public void				setUnits(String u)
	{ 
		String oldValue = new String(units);
		units = u; 
		if ((units != null) && (units.length() != 0)) {
		    setToolTipText(title + "(" + units + ")");
		}
		else {
		    setToolTipText(title);
		}
		changes.firePropertyChange(UNITS, oldValue, units);
	}
	
	public synchronized void	setAxisExtent(double l, double u) throws PropertyVetoException
	{
		// Wraps the bounds and delegates, so PlotAxis applies its widening of equal bounds and may
		// veto the change.
		setAxisExtent(new AxisExtent(l,u));
	}

	public void changeProperties()
	{
		PlotPanel pp = getPlotPanel();
		if (pp == null) {
			return;
		}
		if (!pp.isUserAllowedToChangeProperties()) {
			return;
		}
		
		// The dialog is created only once. When getPropertyEditor returns null or a non-Component,
		// no dialog exists and nothing is shown.
		if (editorFrame == null) {
			propEditor = getPropertyEditor();
			if (propEditor instanceof Component) {
				// The dialog is modal, so setVisible(true) below blocks until a button hides it.
				editorFrame = new JDialog((Frame) null, propEditor.getEditorTitle(), true);
				JPanel buttonPanel = new JPanel();
				JButton	ok = new JButton("Ok");
				JButton	apply = new JButton("Apply");
				JButton	cancel = new JButton("Cancel");
				ok.addActionListener(this);
				apply.addActionListener(this);
				cancel.addActionListener(this);
				ok.setActionCommand("ok");
				apply.setActionCommand("apply");
				cancel.setActionCommand("cancel");
				buttonPanel.add(ok);
				buttonPanel.add(apply);
				buttonPanel.add(cancel);
				editorFrame.getContentPane().add((Component) propEditor);
				editorFrame.getContentPane().add("South", buttonPanel);
				editorFrame.setSize(350,400);
				// getLocationOnScreen requires the panel's parent to be showing on screen.
				editorFrame.setLocation(panel.getParent().getLocationOnScreen());
			}
		}
		
		if (editorFrame != null) {
			// Reloads the current values into the editor on every opening, discarding unapplied
			// edits from the previous one.
			propEditor.restoreSettings();
			editorFrame.setLocation(panel.getParent().getLocationOnScreen());
			editorFrame.setVisible(true);
		}
	}
	
	public PropertyEditor getPropertyEditor()
	{
		return null;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		// Apply keeps the dialog open, while OK hides it only when applySettings succeeds;
		// otherwise the error is shown and editing continues.
		if (cmd.equals("ok") || cmd.equals("apply")) {
			boolean errorOccured = false;
			try {
				propEditor.applySettings();
			} catch (PropertyException pe) {
				JOptionPane.showMessageDialog(editorFrame, pe.getMessage(), "Property input error", JOptionPane.ERROR_MESSAGE);
				errorOccured = true;
			}
			if (!errorOccured && cmd.equals("ok")) {
				editorFrame.setVisible(false);
			}
		}
		else if (cmd.equals("cancel")) {
			editorFrame.setVisible(false);
		}
	}
	
	public void shareAxisProperties(PlotAxisView pav)
	{
		if (pav == null) {
			return;
		}
		
		if (shared == null) {
			shared = new Vector();
		}
		
		if (shared.contains(pav)) {
			return;
		}
		
		// The peer is added before the reciprocal call, so the peer's call back to this view finds
		// it already present and returns, ending the recursion.
		shared.addElement(pav);
		
		pav.addPropertyChangeListener(pcl);
		pav.shareAxisProperties(this);
	}
	
	public void dontShareAxisProperties(PlotAxisView pav)
	{
		if (pav == null) {
			return;
		}
		
		if (shared == null) {
			return;
		}
		
		if (!shared.contains(pav)) {
			return;
		}
		
		// Removing the peer first makes its reciprocal call return at once.
		shared.removeElement(pav);
		
		pav.removePropertyChangeListener(pcl);
		pav.dontShareAxisProperties(this);
	}
	
	public void sharedAxisPropertyChanged(PlotAxisView pav, String prop)
	{
	}
	
	protected class AxisPropertyChangeListener
	implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent pce)
		{
			if (pce.getSource() instanceof PlotAxis) {
				PlotUtilities.markCompletelyDirty(PlotPanelAxisView.this);
			} else if (pce.getSource() instanceof PlotAxisView) {
				sharedAxisPropertyChanged((PlotAxisView) pce.getSource(), pce.getPropertyName());
			}
		}
	}
}
