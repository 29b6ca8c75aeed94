package au.jalrara.dmpl.plot.primitives;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo for the time series axis view.
 */
public class TimeSeriesAxisViewBeanInfo extends SimpleBeanInfo {

  /**
   * Return the bean descriptor for this bean.
   */
  public BeanDescriptor getBeanDescriptor() {
    // The second argument names the customizer class that bean tools open for TimeSeriesAxisView.
    return new BeanDescriptor(TimeSeriesAxisView.class,
        TimeSeriesAxisViewPropertyEditor.class);
  }
}
