/*
 * Callback for objects that react when a data layer or a data variable changes; it also inherits
 * the PlotConstants values.
 */
package au.jalrara.dmpl.plot;

import au.jalrara.dmpl.plot.primitives.DataLayerEvent;
import au.jalrara.dmpl.ui.DataChangeEvent;

/**
 * Interface for data manager objects.
 *
 */
public interface DataViewManagerInterface extends PlotConstants {

	public abstract void dataLayerChanged(DataLayerEvent e);

	public abstract void dataVariableChanged(DataChangeEvent e);
}
