/*
 * Grid variant of the scalar property model; it adds no fields and overrides only copy, clone and
 * update.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.PropertyUpdateListener;

public class GridPropertyModel extends ScalarPropertyModel {

	public void copy(PropertyModel propertyModel) {
	}

	
	public Object clone() {
		return null;
	}

	public void update(PropertyUpdateListener propPanel) {
	}

}
