/*
 * Contract for a context that supplies components for descriptors, optionally through an
 * IAppComponentFactory and a remove flag, adds components under an optional parent and reference,
 * and exposes its base and base menu.
 */
package au.jalrara.app.ui.factory;

public interface IComponentCntxtFactory {

    public Object getComponent(IComponentDescriptor des);
    public Object getComponent(IComponentDescriptor des, IAppComponentFactory factory);

    public Object getComponent(IComponentDescriptor des, IAppComponentFactory factory, boolean remove);

    public Object addComponent(Object component);
    public Object addComponent(Object component, Object parent);
    public Object addComponent(Object component, Object parent, Object referrence);

    public Object getBase();
    public Object getBaseMenu();
}
