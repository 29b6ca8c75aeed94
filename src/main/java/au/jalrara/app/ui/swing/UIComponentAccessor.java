/*
 * Contract for binding a value to a Swing component: createUI and populateUI build and fill the
 * component, while importData and exportData move the value in and out.
 */
package au.jalrara.app.ui.swing;

import javax.swing.JComponent;

public interface UIComponentAccessor {

  public abstract JComponent createUI();

  public abstract void populateUI(JComponent c);

  public abstract Object exportData(Object oldVal);

  public abstract Object importData(Object data);

  public abstract String toString(Object object);

  /** sets the specific type restriction of the component accesor
   */
  public abstract void setTypeLimit(Class clazz);

  public abstract void setLimits(Object obj);

}
