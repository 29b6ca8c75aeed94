package au.jalrara.app.util.event;

import java.util.Vector;

/**
 * A class storing a set of BusyEvents.
 */
public class CompositeBusyEvent extends BusyEvent{
    /** Storage for list of all contained busy events. */
    protected transient Vector<BusyEvent> events;
    
    public CompositeBusyEvent(Object o, int id) {
	super(o, id);
    }
    
    public CompositeBusyEvent(Object o, int id, String message){
        this(o, id);
        this.message = message;
    }
    
    public CompositeBusyEvent(Object o, int id, String message, int progress){
        this(o, id, message);
        this.progress = progress;
    }
    
    public CompositeBusyEvent(Object o, int id, String message, int progress, BusyEvent e){
        this(o, id, message, progress);
        addEvent(e);
    }

    /**
     * Stores the given vector itself, so addEvent later adds into the caller's vector.
     */
    public CompositeBusyEvent(Object o, int id, String message, int progress, Vector<BusyEvent> es){
        this(o, id, message, progress);
	events = es;
    }
    
    /**
     * A merge function for a list of <code>BusyEvent</code>s. Note that
     * the ID of this <code>CompositeBusyEvent</code> will
     * be overwritten, when the added <code>BusyEvent</code> is busy while
     * this one is not, or when the added one is long busy while this one is not.
     * A non-busy event is rejected while this event is busy.
     * @param e to add by priority rules.
     * @return true, if the event was added.
     */
    public boolean addEvent(BusyEvent e) {
    // For example, starting from IDLE, adding BUSY makes this BUSY and adding LONGBUSY then makes
    // it LONGBUSY. A later IDLE is rejected.
    if (isBusy() && !e.isBusy()) return false;
    if (!isBusy() && e.isBusy()) ident = e.getID();
    if (!isLongBusy() && e.isLongBusy()) ident = e.getID();
	getEvents().add(e);
	return true;
    }

    protected Vector<BusyEvent> getEvents(){
	// Created lazily. Because events is transient, only this event's own progress remains after
	// deserialisation.
	if (events == null) return events=new Vector<BusyEvent>();
	else return events;
    }
    
    /**
     * Returns the average of all the filled progress states.
     * @return the average of all the filled progress states.
     */
    public int getProgress() {
	if (events==null || events.isEmpty()) return super.getProgress();
	// Own progress always counts, even when -1, while children at -1 are skipped. For example, own
	// 20 with children 50 and -1 gives (20+50)/2 = 35, using integer division.
	int pi=1, p=progress;
	for (int i=0; i<events.size(); i++ ) {
	    BusyEvent e = events.elementAt(i);
	    if (e.getProgress() > -1){
		p+= e.getProgress();
		pi++;
	    }
	}
	return p/pi;
    }
}
