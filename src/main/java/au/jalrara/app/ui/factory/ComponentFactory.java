/*
 * Single shared factory that turns component descriptors into objects. It delegates to a context
 * factory chosen by name and passes along one application-wide IAppComponentFactory. Context
 * factories live in a Hashtable keyed by name, and "DEFAULT" is the one used when no context
 * factory is given.
 */
package au.jalrara.app.ui.factory;

import au.jalrara.app.ui.UIConstants;
import au.jalrara.app.util.Manager;

import java.util.Hashtable;
import java.util.Map;

public class ComponentFactory extends Manager implements UIConstants{
    private static ComponentFactory _THIS=null;
    private IAppComponentFactory appComponentFactory=null;
    private Map contextFactories=null;

    protected ComponentFactory() {
        super();
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static ComponentFactory getInstance()
    {
            return (_THIS!=null)?_THIS:
                (_THIS=new ComponentFactory());
    }


    /**
     * Any exception from the context factory, a null context included, is logged and turned into a
     * null result.
     */
    public Object getComponent(IComponentDescriptor type,
        IComponentCntxtFactory context) {
        try
        {
            return context.getComponent(type, this.getAppComponentFactory());
        }catch(Exception e)
        {
            error(e);
        }
        return null;
    }

    /**
     * Returns null, after logging, when no DEFAULT factory has been registered.
     */
    public Object getComponent(IComponentDescriptor type){
        return this.getComponent(type,this.getDefaultContextFactory());
    }

    public IComponentCntxtFactory getDefaultContextFactory() {
        return getContextFatory("DEFAULT");
    }
    public void setDefaultContextFactory(IComponentCntxtFactory defaultContextFactory) {
        registerContextFatory("DEFAULT", defaultContextFactory);
    }

    public IAppComponentFactory getAppComponentFactory() {
        return appComponentFactory;
    }

    public void setAppComponentFactory(IAppComponentFactory appComponentFactory) {
        this.appComponentFactory = appComponentFactory;
    }
    
    public IComponentCntxtFactory getContextFatory(String type){
        return (IComponentCntxtFactory) this.getContextFactories().get(type);
        
    }
    
    public boolean registerContextFatory(String type,IComponentCntxtFactory factory){
        // Returns true when a factory already registered under this name has been replaced;
        // Hashtable rejects null names and null factories with NullPointerException.
        return (this.getContextFactories().put(type,factory) != null);
    }
    
    public void deregisterContextFatory(String type){
        this.getContextFactories().remove(type);
    }
    
    protected Map getContextFactories(){
        return (this.contextFactories==null) ? this.contextFactories=new Hashtable() : 
            this.contextFactories;   
    }
}
