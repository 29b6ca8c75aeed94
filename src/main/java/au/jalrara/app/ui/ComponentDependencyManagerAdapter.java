package au.jalrara.app.ui;

import au.jalrara.app.Loggable;

import java.awt.Component;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * The Class ComponentDependencyManagerAdapter.
 */
public abstract class ComponentDependencyManagerAdapter extends Loggable implements ComponentDependencyManager {

    /** The receipients. */
    Vector<Component> receipients;

    /** The actors. */
    Vector<Component> actors;

    /** The mode. */
    int mode ;

    /**
     * Instantiates a new component dependency manager adapter.
     */
    protected ComponentDependencyManagerAdapter() {
        // Mode stays 0 until setMode is called.
        super();
    }

    /**
     * Instantiates a new component dependency manager adapter.
     *
     * @param mode the mode
     */
    protected ComponentDependencyManagerAdapter(int mode){
        this.mode = mode;
    }

    /* (non-Javadoc)
     * @see au.jalrara.app.ui.ComponentDependencyManager#addActor(java.awt.Component)
     */
    public void addActor(Component c){
        // The actor is listed before its listener is attached, so a subclass handler that checks
        // getActors().contains already finds it.
        getActors().add(c);
        addListener(c);
    }

    /* (non-Javadoc)
     * @see au.jalrara.app.ui.ComponentDependencyManager#addActors(java.util.Collection)
     */
    public void addActors(Collection<Component> c){
        // Each element is listed and hooked in turn. A null collection throws before anything is
        // added.
        Iterator<Component> it = c.iterator();
        while (it.hasNext()){
            Component cTemp = it.next();
            getActors().add(cTemp);
            addListener(cTemp);
        }
    }

    /* (non-Javadoc)
     * @see au.jalrara.app.ui.ComponentDependencyManager#addReceipient(java.awt.Component)
     */
    public void addReceipient(Component c){
        getReceipients().add(c);
    }

    /* (non-Javadoc)
     * @see au.jalrara.app.ui.ComponentDependencyManager#addReceipients(java.util.Collection)
     */
    public void addReceipients(Collection<Component> c){
        Iterator<Component> it = c.iterator();
        while (it.hasNext()){
            getReceipients().add(it.next());
        }
    }

    /* (non-Javadoc)
     * @see au.jalrara.app.ui.ComponentDependencyManager#removeActor(java.awt.Component)
     */
    public void removeActor(Component c){
        // Without a vector no actor was ever added, so there is no listener to remove. Returning
        // here also avoids creating an empty vector.
        if (actors==null) return;
        // Vector.remove drops only the first occurrence, so an actor added twice stays listed
        // once.
        actors.remove(c);
        removeListener(c);
    }

    /* (non-Javadoc)
     * @see au.jalrara.app.ui.ComponentDependencyManager#removeReceipient(java.awt.Component)
     */
    public void removeReceipient(Component c){
        if (receipients==null) return;
        receipients.remove(c);
    }

    /**
     * Gets the actors.
     *
     * @return the actors
     */
    protected Vector<Component> getActors() {
        // Created on first use. Callers get the live vector, not a copy.
        return actors==null?actors=new Vector<Component>():actors;
    }

    /**
     * Gets the receipients.
     *
     * @return the receipients
     */
    protected Vector<Component> getReceipients() {
        return receipients==null?receipients=new Vector<Component>():receipients;
    }

    /* (non-Javadoc)
     * @see au.jalrara.app.ui.ComponentDependencyManager#setMode(int)
     */
    public void setMode(int mode){
        this.mode=mode;
    }

    /**
     * Adds the listener.
     *
     * @param c the c
     */
    protected abstract void addListener(Component c);

    /**
     * Removes the listener.
     *
     * @param c the c
     */
    protected abstract void removeListener(Component c);
}
