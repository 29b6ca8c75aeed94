package au.jalrara.app.ui;

import java.awt.Point;

/**
 * Interface for components which can dynamically define tooltip text.
 */
public interface TTProvider {

    /**
     * Tooltip text for a location, as two coordinates or a Point.
     */
    public String getToolTipText(int mx, int my);
    public String getToolTipText(Point pt);

}
