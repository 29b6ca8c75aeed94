package au.jalrara.dmpl.plot.primitives;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * StandardAxisViewBeanInfo the bean info for a standard axis. This publishes
 * the fact that the Standard axis is parameterised by the property editor.
 */
public class StandardAxisViewBeanInfo extends SimpleBeanInfo {

	/**
	 * @see java.beans.BeanInfo#getBeanDescriptor()
	 */
	public BeanDescriptor getBeanDescriptor() {
		// Names StandardAxisViewPropertyEditor as the customizer class for StandardAxisView, so
		// bean tools open it for this bean.
		return new BeanDescriptor(StandardAxisView.class,
				StandardAxisViewPropertyEditor.class);
	}

}
