package au.jalrara.dmpl.geom;

import au.jalrara.app.ui.ButtonModelAction;
import au.jalrara.app.ui.ComponentPublisher;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.app.ui.PublishableComponents;
import au.jalrara.dmpl.plot.primitives.DataLayer;
import au.jalrara.dmpl.plot.primitives.PlotRegion;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * <p>
 * Base class for editable data layers that react to mouse input on their plot region.<br>
 * <br>
 * Registers itself as mouse listener when added to a plot region and publishes its tool
 * controls through an optional <code>ComponentPublisher</code>.
 * </p>
 */
@SuppressWarnings("serial")
public abstract class ShapeEditorDataLayer extends DataLayer implements MouseListener, MouseMotionListener, ActionListener,
		PublishableComponents {

	/** current edit mode */
	private int editMode = DEFAULT_EDIT_MODE;
	
	/** default edit mode; editing is not restarted when switching to it */
	private static final int DEFAULT_EDIT_MODE = 0;

	/** DEFAULT CONSTRUCTOR */
	protected ShapeEditorDataLayer() {
		// Layers of this kind start editable; subclasses may change this afterwards.
		setEditable( true );
	}

	/**
	 * Method to set up any GUI components used by data layer
	 */
	protected abstract void initActions();
	
	/** Overrides superclass to register mouse listeners with plot region */
	@Override
	public void added(PlotRegion pr) {
		// Both listeners go on the drawing component, so events arrive in that component's device
		// coordinates.
		pr.getDrawingComponent().addMouseListener(this);
		pr.getDrawingComponent().addMouseMotionListener(this);
		// Controls are rebuilt on every add, because registerControls calls initActions each time.
		registerControls();
	}

	@Override
	public void removed(PlotRegion pr) {
		// Mirrors added; AWT ignores removal of a listener that was never registered.
		pr.getDrawingComponent().removeMouseListener(this);
		pr.getDrawingComponent().removeMouseMotionListener(this);
		deregisterControls();
	}


	/**
	 * Changes the mode in which the user is currently editing. Any editing in progress is
	 * cancelled and restarted in the new mode, unless the new mode is the default one.
	 * @param editMode the new edit mode
	 */
	public void setEditMode( int editMode) {
		// Editing is cancelled before the mode changes, so the cancellation runs under the old
		// mode.
		boolean wasEditing = isEditing();
		if ( wasEditing ) cancelEditing();
		this.editMode = editMode;
		// Editing restarts only if it was active and the new mode is not DEFAULT_EDIT_MODE;
		// otherwise it stays stopped.
		if ( wasEditing && editMode != DEFAULT_EDIT_MODE) startEditing();
		// The layer is marked dirty even when the mode value is unchanged.
		markAsDirty();
	}

	
	/**
	 * Returns the current edit mode for this shape builder 
	 * */
	public int getEditMode() {
		return editMode;
	}

	/** No property editor is provided by this class */
	@Override
  public PropertyEditor getPropertyEditor() {
	  // Callers must accept null here.
	  return null;
  }  

	/**
	 * Retrieve a GUI component to provide access to settings that will change how drawing occurs.
	 * The precise action it provides is data-layer dependent.
	 */
	public Component getEditModeControls() {
	  return null;
	}
	
	/*
	 * Event Handlers
	 */
		
	/** MouseListener interface implemenation - no impl for this class */
	@Override
	public void mouseClicked(MouseEvent e) {}

	/** MouseListener interface implemenation - no impl for this class */
	@Override
	public void mousePressed(MouseEvent e) {}

	/** Mouse listener interface implemenation */
	@Override
	public void mouseReleased(MouseEvent e) {}

	/** Mouse listener interface implemenation */
	@Override
	public void mouseEntered(MouseEvent e) {}

	/** Mouse listener interface implemenation */
	@Override
	public void mouseExited(MouseEvent e) {}

	/** Mouse motion listener interface implementation - no impl for this class */
	@Override
	public void mouseDragged(MouseEvent e) {}
 	
	/** Mouse motion listener impelementation */
	@Override
	public void mouseMoved(MouseEvent e) {}

	
	/*------------------------------------------------------------*
	 * Interface Publisher/Listener implementation
	 * -----------------------------------------------------------*/

	/** Component Publisher impelementation */
	protected ComponentPublisher componentPublisher = null;

	protected void registerControls() {
		// Without a publisher, the actions are still initialised but nothing is published.
		initActions();
		if (componentPublisher != null) {
			this.componentPublisher.addGroup(this);
		}
	}

	protected void deregisterControls() {
		if (componentPublisher != null) {
			componentPublisher.removeGroup(this);
		}
	}

	/** PublishableComponents implemenation */
	public void setComponentPublisher(ComponentPublisher cp) {
		this.componentPublisher = cp;
	}


	/** Component publisher implemenation for use during composite plot editing */
	protected class InternalComponentPublisher extends JToolBar implements
			ComponentPublisher {
		/**
		 * Each owner key maps to its components; Hashtable rejects a null key.
		 */
		Hashtable<Object, Vector<Component>> groups;

		public InternalComponentPublisher() {
			groups = new Hashtable<Object, Vector<Component>>();
		}

		@Override
		public void addToGroup(Object o, Component c) {
			// getGroup creates the group on first use, so the component is always recorded before
			// it joins the toolbar.
			getGroup(o).add(c);
			super.add(c);
		}

		@Override
		public void addToGroup(Object o, Action c) {
			JToggleButton b = new JToggleButton();
			// With an icon, the action text is hidden and cleared so the button shows only the
			// icon.
			if (c.getValue(Action.SMALL_ICON) != null) {
				b.putClientProperty("hideActionText", new Boolean(true));
				b.setAction(c);
				b.setText(null);
			} else {
				b.setAction(c);
			}
			// The action is given the button model so it can track the button's selection.
			if (c instanceof ButtonModelAction)
				((ButtonModelAction) c).addSelectable(b.getModel());
			getGroup(o).add(b);
			super.add(b);
		}

		@Override
		public void removeGroup(Object o) {
			// Removal takes the components off the toolbar but keeps them in the group, so
			// addGroup can put them back.
			if (!hasGroup(o))
				return;
			Vector<Component> v = getGroup(o);
			for (int i = 0; i < v.size(); i++)
				super.remove(v.elementAt(i));
		}

		@Override
		public void addGroup(Object o) {
			// An unknown or empty group is ignored, so only components added through addToGroup
			// can be re-published.
			if (!hasGroup(o))
				return;
			// The group is removed first, so each component is appended once, at the end, in
			// stored order.
			removeGroup(o);
			Vector<Component> v = getGroup(o);
			for (int i = 0; i < v.size(); i++)
				super.add(v.elementAt(i));
		}

		@Override
		public void publishResults(Object origin, Object o) {
		}

		/** convenience method - does this group exist and have anything in it */
		protected boolean hasGroup(Object o) {
			Vector v = groups.get(o);
			// False both for a key never seen and for a group that getGroup created empty.
			return (v != null && !v.isEmpty()) ? true : false;
		}

		protected Vector<Component> getGroup(Object key) {
			Vector<Component> v = groups.get(key);
			// Never returns null; an empty group is created and stored on first lookup.
			if (v == null)
				groups.put(key, v = new Vector<Component>());
			return v;
		}

	}

	/** convenience method to create tool actions based on a registered <code>ActionListerner</code> */
	protected ButtonModelAction createToolAction(ComponentPublisher tBar, String tag, String name, String toolTip) {

		ButtonModelAction a = new ButtonModelAction();
		// This layer receives the action events; the action command set below tells the tools
		// apart.
		a.addActionListner(this);
		try {
			a.putValue(Action.SMALL_ICON, GUIUtilities.getImageIcon(name, name));
			// A missing icon falls back to a one-letter name, e.g. "select" gives "S"; an empty
			// name makes substring throw.
			if ( a.getValue(Action.SMALL_ICON)==null )
				a.putValue(Action.NAME, name.toUpperCase().substring(0, 1) );
		} catch (Exception e) {
			error(e, true);
			// The same one-letter fallback applies when the icon lookup throws.
			a.putValue(Action.NAME, name.toUpperCase().substring(0, 1) );
		}
		a.putValue(Action.SHORT_DESCRIPTION, toolTip);
		a.putValue(Action.ACTION_COMMAND_KEY, tag );

		return a;
	}

	// own property change listener list
	protected Vector<PropertyChangeListener> propListener;

	/**
	 * Add a <code>PropertyChangeListener</code> to the listener list. The
	 * listener is registered for all properties.
	 * 
	 * @param l
	 *          The <code>PropertyChangeListener</code> to be added
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		// The list is created lazily; a listener already present is not added twice.
		if (propListener == null) {
			propListener = new Vector<PropertyChangeListener>();
			propListener.add(l);
		} else if (!propListener.contains(l))
			propListener.add(l);
	}

	/**
	 * Remove a <code>PropertyChangeListener</code> from the listener list.
	 * This removes a <code>PropertyChangeListener</code> that was registered
	 * for all properties.
	 * 
	 * @param l
	 *          The <code>PropertyChangeListener</code> to be removed
	 */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		// Removing before any listener was added does nothing.
		if (propListener != null)
			propListener.remove(l);
	}
	
	/**
	 * Notifies all registered property listeners about a change.
	 * 
	 * @param poperty
	 *          The property name for the change
	 * @param oldo
	 *          The object before the change (incl. null)
	 * @param newo
	 *          The object after the change (incl. null)
	 */
	protected void notifyPropertyListener(String poperty, Object oldo, Object newo) {

		// No event is built when nobody listens.
		if (propListener == null || propListener.isEmpty())
			return;
		PropertyChangeEvent e = new PropertyChangeEvent(this, poperty, oldo, newo);

		// Listeners are called in registration order with one shared event.
		for (int i = 0; i < propListener.size(); i++)
			propListener.elementAt(i).propertyChange(e);

	}
	
}
