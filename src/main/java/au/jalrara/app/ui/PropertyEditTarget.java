package au.jalrara.app.ui;

import java.util.Map;

/**
 * This interface represents an application source of properties to be configured.
 */
public interface PropertyEditTarget
{
    /**
     * Apply the specified settings to this object.
     * @param prop Map
     */
    public void applySettings(Map prop);
    
    /**
     * Store the specified settings.
     * @param prop Map
     */
    public void saveSettings(Map prop);
}
