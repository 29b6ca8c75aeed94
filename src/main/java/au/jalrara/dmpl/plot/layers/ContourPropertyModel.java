/*
 * Holds the contour levels and the auto-scaling flag, and reports each change as a property event
 * that ContourMapDataLayer.propertyChange handles. Auto scaling starts on.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.PropertyUpdateListener;
import au.jalrara.dmpl.ui.UIConstants;

public class ContourPropertyModel extends ScalarPropertyModel {

	// Contouring properties
	private double[] contourLevel = { UIConstants.CONTOUR_LEVEL_LOWER, UIConstants.CONTOUR_LEVEL_UPPER };

	public ContourPropertyModel() {
		super();
		this.autoScale = true;
	}

	public void setAutoScale(boolean autoScale) {
		// The event fires before the field is assigned, so a listener calling the getter during
		// the event still sees the old value.
		changeSupport.firePropertyChange(
				"grid.scalar.contour.auto.scaling",
				this.autoScale, autoScale);
		this.autoScale = autoScale;
	}

	public double[] getContourLevel() {
		return contourLevel;
	}

	public void setContourLevel(double[] contourLevel) {
		// Fired before assignment, as in setAutoScale; the layer reads the array from the event's
		// new value.
		changeSupport.firePropertyChange("grid.scalar.contour.levels",
				this.contourLevel, contourLevel);
		this.contourLevel = contourLevel;

	}

	public void update(PropertyUpdateListener propPanel) {
		ContourPropertyPanel props = (ContourPropertyPanel) propPanel;

		// Levels are applied before auto scaling, so listeners get the levels event first.
		setContourLevel(props.getContourLevels());
		setAutoScale(props.isAutoScale());

	}

	public Object clone() {
		return null;
	}

	public void copy(PropertyModel propertyModel) {
	}
}
