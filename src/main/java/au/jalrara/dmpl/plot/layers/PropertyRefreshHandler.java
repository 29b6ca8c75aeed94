package au.jalrara.dmpl.plot.layers;

import au.jalrara.dmpl.ui.PropertyModel;

/**
 * Interface PropertyRefreshHandler provides hook for users to handle the property refresh 
 * events of the data layer, receiving the property model to display.
 * 
 */
public interface PropertyRefreshHandler {
	/**
	 * Called from PropertyCoordinator.showProperty. pValue is null when no registered layer
	 * matches the event.
	 */
	public void refresh(PropertyModel pValue);
}
