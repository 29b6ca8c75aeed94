package au.jalrara.app.util.event;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.ParserUtils;

import java.io.Serializable;
import java.util.Vector;

/**
* Implements a companion class for BusyEnabled implementations.
*/
public class BusySupport extends Loggable implements Serializable, BusyEnabled   {
    /* ---------- data -----------*/
    /** Listeners listening to busy events fired by this component.
     */
     protected Vector<BusyListener> busyListeners = null;
     protected Vector<BusyEnabled> busyEnabled   = null;

    /** Add a BusyEnabled to the list of BusyEnabled objects.
    * @param bl the BusyEnabled object.
    */
    public void addBusyEnabled(BusyEnabled bl) {
        // Created on first use. Duplicates and null are stored as given.
        if (busyEnabled == null) busyEnabled = new Vector<BusyEnabled>();
        busyEnabled.addElement(bl);
    }

    /** Removes a BusyEnabled from the list of BusyEnabled objects.
     * If this is not currently listed it is just ignored.
     * @param bl the BusyEnabled object.
    */
    public void removeBusyEnabled(BusyEnabled bl) {
        if (busyEnabled == null) return;
        if (bl        == null) return;
        // Removes only the first equal entry.
        busyEnabled.removeElement(bl);
    }

    /** Add a BusyListener to the list of BusyListeners.
     * @param bl the BusyListener object.
    */
    public void addBusyListener(BusyListener bl) {
        if (busyListeners == null) busyListeners = new Vector<BusyListener>();
        busyListeners.addElement(bl);
    }

    /** Removes a BusyListener from the list of BusyListeners.
     * If this is not currently listed it is just ignored.
     * @param bl the BusyListener object.
    */
    public void removeBusyListener(BusyListener bl) {
        if (busyListeners == null) return;
        if (bl        == null) return;
        busyListeners.removeElement(bl);
    }

    /** Adds the BusyListeners.
     * This function is for cases multiple Listeners are to be added.
     * @param bl the array (Vector) of BusyListeners.
     */
    public void addBusyListener(Vector<BusyListener> bl) {
        // The list is created even when bl is null.
        if (busyListeners == null) busyListeners = new Vector<BusyListener>();
        if (bl == null) return;
	busyListeners.addAll(bl);
    }

    /** Removes the a List of BusyListeners.
     * This function is for cases were a List of BusyListeners is to be removed.
     * If at least one of these listeners is not currently listed it is just ignored.
     * @param bl the BusyListeners object collection.
     */
    public void removeBusyListener(Vector<BusyListener> bl) {
        if (busyListeners == null) return;
        if (bl == null) return;
        busyListeners.removeAll(bl);
    }

    /** Returns the list of BusyListeners.
     * @return the collection of BusyListeners.
     */
    public Vector<BusyListener> getBusyListener() {return busyListeners;}

    /** Sets the list of BusyListeners.
     * If one has previously called add/removeBusyListener( ) this list will be overridden.
     * @param busyListener the busyListener collection object.
     */
    public void setBusyListener(Vector<BusyListener> busyListener) {busyListeners = busyListener;}

    /**
     * Sets the busy state of this component.
     * @param b the state of the busyIcon.
     */
    public void setBusy(boolean b) {
        // Only BUSY or IDLE is fired from here, never LONGBUSY.
        notifyBusyListeners(this,b?BusyEvent.BUSY:BusyEvent.IDLE);
    }

    /**
     * Fires an event with the specified id to all active BusyListeners and BusyEnabled.
     * @param o the source of the event.
     * @param id the ID of the event.
     */
    public void notifyBusyListeners(Object o, int id) {
        BusyEvent                   e;
        e           = new BusyEvent(o,id);
        notifyBusyListeners(e);
    }

    /**
     * Forces to fire the specified event to all active BusyListeners and BusyEnabled.
     * @param e the event itself.
     */
    public void notifyBusyListeners(BusyEvent e) {
        Vector<BusyListener>      targets = null;
        Vector<BusyEnabled>       targets2= null;
        BusyListener          l;
        // Snapshots are taken under the lock on this and dispatched outside it. A callback may
        // then add or remove targets without affecting the current round.
        synchronized (this) {
            if (busyListeners == null && busyEnabled == null) return;
            if (busyListeners != null) targets = (Vector<BusyListener>)busyListeners.clone();
            if (busyEnabled != null) targets2 = (Vector<BusyEnabled>)busyEnabled.clone();
        };
        if (targets != null) for (int i=0;i<targets.size();i++) {
            l = targets.elementAt(i);
            // Listeners get only BUSY, LONGBUSY and IDLE. Other ids still reach the BusyEnabled
            // targets below.
            switch (e.getID()) {
                case BusyEvent.BUSY:
                case BusyEvent.LONGBUSY:
                case BusyEvent.IDLE:
                    l.busyStatus(e); break;
            }
        }
        if (targets2 != null) {
            // Every id is reduced to one flag by testing it against BUSY.
            boolean b = ParserUtils.isTrue(e.getID(), BusyEvent.BUSY);
            for(int i=0;i<targets2.size();i++) targets2.elementAt(i).setBusy(b);
        }
    }
}
