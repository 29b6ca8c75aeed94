package au.jalrara.dmpl.text.param;

import javax.swing.JPanel;

/**
* Abstract class implemented by all Command Parameter GUI interface objects.
*/
public abstract class ParameterComponent extends JPanel
{

  /**
   * Read the parameter field
   * Note: this method does not return a result, you 
   * should get values once readAndSet has been called
   */
  public abstract void readAndSet();

}
