/*
 * Abstract plot key component that can be docked or undocked, with a separate location for each
 * state, and is driven by single-letter keystrokes while focused. Keystrokes arrive as action
 * commands in actionPerformed, which updates docking, location or visibility and fires the
 * matching property event. When tied to a data layer, the key hides while that layer is hidden and
 * is laid out again on layer changes.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.GUIUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class PlotKey
    extends PlotPanelComponent
    implements ActionListener, DataLayerListener
{
    public static final String DOCKED = "plot.key.docked";
    public static final String DOCKED_LOCATION = "plot.key.docked.location";
    public static final String UNDOCKED_LOCATION = "plot.key.undocked.location";
    
    private  boolean docked;
    private  int dockedLocation, undockedLocation;
    
    private DataLayerInterface dataLayer;
    /**
     * Tracks whether this key is currently registered with dataLayer, so addNotify and
     * removeNotify neither add it twice nor remove it when it is absent.
     */
    private boolean listening;
    
    public PlotKey()
    {
    	// The default has no data layer, a docked location of RIGHT, an undocked location of TOP,
    	// and starts undocked.
    	this(null, RIGHT, TOP, false);
    }
    
    public PlotKey(DataLayerInterface dataLayer, int dockedLocation, int undockedLocation, boolean docked)
    {
        this.dockedLocation = dockedLocation;
        this.undockedLocation = undockedLocation;
        this.docked = docked;
        this.dataLayer = dataLayer;
        
        registerKeyboardAction(this, "dock", 
                                KeyStroke.getKeyStroke(KeyEvent.VK_D, 0), JComponent.WHEN_FOCUSED);
        
        registerKeyboardAction(this, "undock", 
                                KeyStroke.getKeyStroke(KeyEvent.VK_U, 0), JComponent.WHEN_FOCUSED);
        
        registerKeyboardAction(this, "make_invisible", 
                                KeyStroke.getKeyStroke(KeyEvent.VK_I, 0), JComponent.WHEN_FOCUSED);
        
        registerKeyboardAction(this, "left", 
                KeyStroke.getKeyStroke(KeyEvent.VK_L, 0), JComponent.WHEN_FOCUSED);
        
        registerKeyboardAction(this, "right", 
                KeyStroke.getKeyStroke(KeyEvent.VK_R, 0), JComponent.WHEN_FOCUSED);
        
        registerKeyboardAction(this, "top", 
                KeyStroke.getKeyStroke(KeyEvent.VK_T, 0), JComponent.WHEN_FOCUSED);
        
        registerKeyboardAction(this, "bottom", 
                KeyStroke.getKeyStroke(KeyEvent.VK_B, 0), JComponent.WHEN_FOCUSED);
       
        
        MouseListener ml = new MouseAdapter() {
			public void mouseEntered(MouseEvent e)
			{
				// Requesting focus on mouse entry lets the focused-only shortcuts work as soon as
				// the pointer is over the key, without a click.
				PlotKey.this.requestFocus();
			}
        };
 
        addMouseListener(ml);

        // Registering lets layer changes trigger relayout. removeNotify removes this
        // registration and addNotify restores it.
        if (dataLayer != null) {
        	dataLayer.addDataLayerListener(this);
        	listening = true;
        }
    }
    
    public void addNotify()
    {
    	super.addNotify();
    	// The flag prevents a second registration when the constructor has already added this key.
    	if (dataLayer != null && !listening) {
    		dataLayer.addDataLayerListener(this);
    		listening = true;
    	}
    }
    
    public void removeNotify()
    {
    	if (dataLayer != null && listening) {
    		dataLayer.removeDataLayerListener(this);
    		listening = false;
    	}
    	super.removeNotify();
    }
    
    public void finalize() 
    {
    	// Removes the listener regardless of the listening flag, then drops the layer reference.
    	if (dataLayer != null) {
    		dataLayer.removeDataLayerListener(this);
    	}
    	dataLayer = null;
    }
    
    public boolean isVisible()
    {
    	// A hidden data layer hides its key even when the component itself is set visible.
    	if ( (dataLayer != null) && !dataLayer.isVisible()) {
    		return false;
    	}
    	return super.isVisible();
    }
    
    public boolean isDocked()
    {
        return docked;
    }
    
    public void setDocked(boolean docked)
    {
        // There is no early return here; PropertyChangeSupport itself drops events whose old and
        // new values are equal.
        Boolean oldValue = new Boolean(this.docked);
        Boolean newValue = new Boolean(docked);
        this.docked = docked;
        changes.firePropertyChange(DOCKED, oldValue, newValue);
    }
    
    public int getDockedLocation()
    {
        return this.dockedLocation;
    }
    
    public void setDockedLocation(int dockedLocation)
    {
        Integer oldValue = new Integer(this.dockedLocation);
        Integer newValue = new Integer(dockedLocation);
        this.dockedLocation = dockedLocation;
        changes.firePropertyChange(DOCKED_LOCATION, oldValue, newValue);
    }
    
    public int getUndockedLocation()
    {
        return undockedLocation;
    }
    
    public void setUndockedLocation(int undockedLocation)
    {
        Integer oldValue = new Integer(this.undockedLocation);
        Integer newValue = new Integer(undockedLocation);
        this.undockedLocation = undockedLocation;
        changes.firePropertyChange(UNDOCKED_LOCATION, oldValue, newValue);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        if (cmd.equals("dock")) { setDocked(true); }
        else if (cmd.equals("undock")) { setDocked(false); }
        else if (cmd.equals("make_invisible")) { setVisible(false); }
        else {
            // A value of -1 marks a command that names no side. Only a location of zero or more is
            // applied: to the docked location when docked, otherwise to the undocked one. For
            // example, L while undocked sets undockedLocation to LEFT.
            int location = -1;
            if (cmd.equals("left"))        { location = LEFT; }
            else if (cmd.equals("right"))        { location = RIGHT; }
            else if (cmd.equals("top"))        { location = TOP; }
            else if (cmd.equals("bottom"))        { location = BOTTOM; }
            if (location >= 0) {
                if (isDocked()) {
                    setDockedLocation(location);
                }
                else {
                    setUndockedLocation(location);
                }
            }
        }
    }
    
	public DataLayerInterface getDataLayer()
	{
		return dataLayer;
	}
    
	public void dataLayerChanged(DataLayerEvent e)
	{
		// Invalidating and then validating makes the key lay itself out again after its layer
		// changes.
		GUIUtilities.invalidate(this);
		GUIUtilities.validate(this);
	}

	/**
	 * Other layer events need no relayout and are ignored.
	 */
	public void dataLayerVisibility(DataLayerEvent e) {}
	public void dataLayerEditable(DataLayerEvent e) {}
	public void dataLayerEditStarted(DataLayerEvent e) {}
	public void dataLayerEditStopped(DataLayerEvent e) {}
	public void dataLayerEditCancelled(DataLayerEvent e) {}
}
