package au.jalrara.app.util.event;

import au.jalrara.app.util.ParserUtils;

import java.io.Serializable;
import java.util.EventObject;

/** The <code>BusyEvent</code> represents a change in the busy state of a single object or a group of objects.
 */
public class BusyEvent extends EventObject implements Serializable {
    //----------------- fields ---------------

    /**
    * Ordinal event id.
    */
    public static final int BUSY           = 0x10;
    public static final int IDLE           = 0x20;
    /**
     * This is 0x11, that is BUSY plus 0x01. isLongBusy needs exactly this value.
     */
    public static final int LONGBUSY       = BUSY|0x01;
    //----------------- internal  -------------
    protected int           ident;
    protected String        message        = null;
    /**
     * -1 means no progress. CompositeBusyEvent.getProgress skips children that report it.
     */
    protected int           progress       = -1;

    //---------------- constructors ------------
    /**
    * Default constructor.
    * @param source is the object which this event is originated from.
    * @param id is the ordinal identifier of this event.
    */
    public BusyEvent(Object source, int id) {
    super(source);
    ident = id;
    }

    /**
    * Simple constructor.
    * @param source is the object which this event is originated from.
    * @param id is the ordinal identifier of this event.
    * @param message is the message to display for this application.
    */
    public BusyEvent(Object source, int id, String message) {
    this(source,id);
    this.message = message;
    }

    /**
    * Simple constructor.
    * @param source is the object which this event is originated from.
    * @param id is the ordinal identifier of this event.
    * @param message is the message to display for this application.
    * @param progress is the state of progress. If <code>-1</code> this is set to ignore.
    */
    public BusyEvent(Object source, int id, String message, int progress) {
        this(source,id,message);
        this.progress = progress;
    }

    //------------ Read accessors ------------------

    /**
    * Returns the identifier of this event.
    * @return the identifier of this event.
    */
    public int getID() {return ident;}

    /**
    * Returns a message describing the reason for this event's thrown.
    * @return a message describing the reason for this event's thrown.
    */
    public String getMessage() {return message;}

    /**
     * BusySupport applies the same test to choose between setBusy(true) and setBusy(false).
     */
    public boolean isBusy(){return ParserUtils.isTrue(ident, BUSY);}

    public boolean isLongBusy(){
        // Exact match only, so another id carrying the 0x01 bit is not long busy.
        if (ident == LONGBUSY) return true;
        else return false;
    }

    /**
    * Returns the current state of progress.
    * @return the current state progress.
    */
    public int getProgress() {return progress;}
}
