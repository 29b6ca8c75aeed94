/*
 * Extends the object descriptor with a UI type code, a context, content and a display name for a
 * component.
 */
package au.jalrara.app.ui.factory;

import au.jalrara.app.ui.UIConstants;

public interface IComponentDescriptor extends IObjectDescriptor, UIConstants {


    public int getUIType();


    public Object getContext();
    public Object getContent();


    public String getNiceName();

}
