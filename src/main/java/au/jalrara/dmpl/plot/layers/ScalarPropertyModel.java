/*
 * Abstract property model that adds an autoScale flag, which subclasses set and callers read
 * through isAutoScale.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.dmpl.ui.PropertyModel;

public abstract class ScalarPropertyModel extends PropertyModel {
  
  protected boolean autoScale;
  
  public boolean isAutoScale() {
    return this.autoScale;
  }
  
  
}
