package au.jalrara.app.ui;

import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;

import java.util.Map;

/**
 * This class represents a page rendered by a PropertyEditor.
 */
public abstract class PropertySheet extends JLoggablePanel implements StateListener
{
    /**
     * The title of this PropertySheet.
     */
    protected String title;
    
    /**
     * This becomes true on the first initialised state event and is never set back to false in
     * this class.
     */
    protected boolean active = false;
    
    /**
     * Create and initialise to the specified title.
     * @param title String
     */
    public PropertySheet(String title)
    {
        this.title = title;
    }
    
    /**
     * Get the title of this PropertySheet.
     * @return String
     */
    public String getTitle()
    {
        return title;
    }
    
    /**
     * Set the title.
     * @param title String
     */
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    /**
     * Each PropertySheet can be initialised with a key-value
     * map of parameters. This supports, for example,
     * selective rendering of the sheet's contents based on the
     * special usage of the editor's target.
     * @param properties Map
     */
    public void setParameters(Map properties)
    {
    }
    
    /**
     * Convenience method to return a Map of property values.
     * @return Map
     */
    public Map getSettings()
    {
        // The default returns null, not an empty map, so callers must handle null.
        return null;
    }
    
    /**
     * Restore the settings.
     */
    public abstract void restoreSettings();

    /**
     * Apply the settings.
     * @throws PropertyException
     */
    public abstract void applySettings() throws PropertyException;
    
    public void stateChanged(StateEvent event)
    {
        // Events that are not initialisation events leave active unchanged.
        if (event.isInitialised())
        {
            active = true;
        }
    }
}
