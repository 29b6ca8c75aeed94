/*
 * Declares how UI components are built from descriptors: assembled, initialised with content,
 * removed within a base and a context, finalized as a collection, and reset or refreshed.
 */
package au.jalrara.app.ui.factory;

import au.jalrara.app.ui.UIConstants;

import java.util.Collection;

public interface IAppComponentFactory extends UIConstants {

    public void assembleComponent(Object baseCntxt, Object cnxt, IComponentDescriptor des);
    public void removeComponent(Object baseCntxt, Object cntxt);
    public boolean finalizeComponents(Object base, Collection components, Object cntxt);


    public Object initComponent(Object baseCntxt, Object cntxt,
                                IComponentDescriptor des, Object content);
    public void reset();
    public void refresh();
}
