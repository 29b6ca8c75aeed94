/*
 * Event object for StateListener callbacks, carrying an integer subtype id plus an optional
 * message, context string, owner string, attached object and listener. Each constructor stores the
 * source through EventObject and sets only the fields its parameters name, leaving the rest null;
 * the source-only form also leaves id at 0. The is... queries compare id with one subtype
 * constant: most go through ParserUtils.isTrue, and three use plain equality. toLabel maps a
 * subtype back to a display name. Only owner and listener have setters.
 */
package au.jalrara.app.util.event;

import au.jalrara.app.util.ParserUtils;

import java.util.EventListener;
import java.util.EventObject;

public class StateEvent extends EventObject{

    public static final long serialVersionUID=12345678901241L;
    /**
     * OFFSET is 2^25 (33554432); every named subtype except PROGRESS adds a small number to it, so
     * PROGRESS (1) is the only one below it.
     */
    public static final int OFFSET=33554432;
    public static final int PROGRESS=(1);
    /**
     * The amounts added to OFFSET are small integers, not single bits: ADDING (+5) and ADDED (+4)
     * differ only in the lowest bit, and SELECTED (+9) contains CHANGED's +8.
     */
    public static final int REMOVED=(OFFSET+2);
    public static final int ADDED=(OFFSET+4);
    public static final int CHANGED=(OFFSET+8);
    public static final int INSERTED=(OFFSET+16);
    public static final int INSERTING=(OFFSET+17);
    public static final int CREATED=(OFFSET+20);
    public static final int FINISHED=(OFFSET+33);
    public static final int STARTED=(OFFSET+21);
    public static final int INTERRUPTED=(OFFSET+65);
    public static final int SELECTED=(OFFSET+9);
    public static final int DESELECTED=(OFFSET+11);
    public static final int ADDING=(OFFSET+5);
    public static final int SUSPENDED=(OFFSET+67);
    public static final int RESUMED=(OFFSET+85);
    public static final int INITIALISING=(OFFSET+513);
    public static final int ERRORED=(OFFSET+1025);
    public static final int CANCELLED=(OFFSET+259);
    public static final int EDITING=(OFFSET+2048);
    /**
     * EDITABLE has the same value as EDITING, so an event built with either cannot be told apart
     * by id, and toLabel names both "EDITING".
     */
    public static final int EDITABLE=(OFFSET+2048);
    public static final int EDIT_STARTED=(OFFSET+2560);
    public static final int EDIT_STOPPED=(OFFSET+2304);
    public static final int EDIT_CANCELLED=(OFFSET+2306);
    public static final int VISIBILITY=(OFFSET+4096);
    public static final int TIMEOUT=(OFFSET+8192);
    /**
     * INITIALISING already contains OFFSET, so OFFSET is counted twice here: 2*33554432+513+21 =
     * 67109398, and INITIALISED on the next line is 67109410.
     */
    public static final int INITIALISING_STARTED=OFFSET+(INITIALISING)+21;
    public static final int INITIALISED=OFFSET+(INITIALISING)+33;
    /**
     * 1<<20 = 1048576 lies between PROGRESS and OFFSET, so values counted up from it stay clear of
     * every named subtype as long as they stay below OFFSET.
     */
    protected static final int CUSTOMN_START=(1<<20);
    /**
     * Subtype code, 0 unless a constructor receives one; it has no setter, so only code with
     * access to this protected field can change it later.
     */
    protected int id=0;
    protected String message=null;
    protected String context=null;
    protected String owner=null;
    protected Object newObject=null;
    /**
     * Transient, so it is skipped when the event is serialized and a deserialized copy has a null
     * listener.
     */
    protected transient EventListener listener=null;

    /**
     * Source-only form: id stays 0, which matches no named subtype, so toLabel gives "UNKNOWN" and
     * isCancelled, isCreated and isTimeout are false.
     */
    public StateEvent(Object source){
        super(source);
    }

    /**
     * Forms without a message take the subtype first and the source second; forms with a message
     * put the String message between those two.
     */
    public StateEvent(int subtype,Object source){
        super(source);
        this.id=subtype;
    }

    public StateEvent(int subtype,Object source,Object obj){
        super(source);
        this.id=subtype;
        this.newObject=obj;
    }

    /**
     * A call such as new StateEvent(ADDED,"x","y") fits both this form and the (int,String,Object)
     * message form, so it fails to compile as ambiguous; cast one argument to choose a form.
     */
    public StateEvent(int subtype,Object source,String context){
        super(source);
        this.id=subtype;
        this.context=context;
    }

    /**
     * Reuses the object form and then adds the owner; message, context and listener stay null.
     */
    public StateEvent(int subtype,Object source,Object obj,String owner){
        this(subtype,source,obj);
        this.owner=owner;
    }

    public StateEvent(int subtype,Object source,Object obj,String owner,EventListener listener){
        this(subtype,source,obj);
        this.owner=owner;
        this.listener=listener;
    }

    /**
     * The parameter order differs from the owner-and-listener form above: here the listener comes
     * before the context string.
     */
    public StateEvent(int subtype,Object source,Object obj,EventListener listener,String context){
        this(subtype,source,obj);
        this.listener=listener;
        this.context=context;
    }

    public StateEvent(int subtype,Object source,String context,String owner){
        this(subtype,source,context);
        this.owner=owner;
    }

    /**
     * Chains to the context form, then sets owner and object, so only the listener and message
     * stay null.
     */
    public StateEvent(int subtype,Object source,Object obj,String owner,String context){
        this(subtype,source,context);
        this.owner=owner;
        this.newObject=obj;
    }

    public StateEvent(int subtype,Object source,String context,Object obj){
        this(subtype,source,context);
        this.newObject=obj;
    }

    public StateEvent(int subtype,String message,Object source){
        super(source);
        this.id=subtype;
        this.message=message;
    }

    public StateEvent(int subtype,String message,Object source,Object obj){
        super(source);
        this.id=subtype;
        this.newObject=obj;
        this.message=message;
    }

    public StateEvent(int subtype,String message,Object source,String context){
        super(source);
        this.id=subtype;
        this.context=context;
        this.message=message;
    }

    /**
     * The message forms mirror the ones above but assign message after the chained call, because
     * this(...) must be the first statement.
     */
    public StateEvent(int subtype,String message,Object source,Object obj,String owner){
        this(subtype,source,obj);
        this.owner=owner;
        this.message=message;
    }

    public StateEvent(int subtype,String message,Object source,Object obj,String owner,EventListener listener){
        this(subtype,source,obj);
        this.owner=owner;
        this.listener=listener;
        this.message=message;
    }

    public StateEvent(int subtype,String message,Object source,Object obj,EventListener listener,String context){
        this(subtype,source,obj);
        this.listener=listener;
        this.context=context;
        this.message=message;
    }

    public StateEvent(int subtype,String message,Object source,String context,String owner){
        this(subtype,source,context);
        this.owner=owner;
        this.message=message;
    }

    public StateEvent(int subtype,String message,Object source,Object obj,String owner,String context){
        this(subtype,source,context);
        this.owner=owner;
        this.newObject=obj;
        this.message=message;
    }

    public StateEvent(int subtype,String message,Object source,String context,Object obj){
        this(subtype,source,context);
        this.newObject=obj;
        this.message=message;
    }

    public int getID(){
        return id;
    }

    /**
     * Each of these queries passes id and its own subtype constant to ParserUtils.isTrue; what
     * counts as a match is decided there, not here.
     */
    public boolean isFinished(){
        return ParserUtils.isTrue(id,FINISHED);
    }

    public boolean isStarted(){
        return ParserUtils.isTrue(id,STARTED);
    }

    public boolean isInitialised(){
        return ParserUtils.isTrue(id,INITIALISED);
    }

    public boolean isInitialising(){
        return ParserUtils.isTrue(id,INITIALISING);
    }

    public boolean isChanged(){
        return ParserUtils.isTrue(id,CHANGED);
    }

    public boolean isSuspended(){
        return ParserUtils.isTrue(id,SUSPENDED);
    }

    public boolean isResumed(){
        return ParserUtils.isTrue(id,RESUMED);
    }

    public boolean isRemoved(){
        return ParserUtils.isTrue(id,REMOVED);
    }

    public boolean isAdded(){
        return ParserUtils.isTrue(id,ADDED);
    }

    public boolean isErrored(){
        return ParserUtils.isTrue(id,ERRORED);
    }

    public boolean isProgress(){
        return ParserUtils.isTrue(id,PROGRESS);
    }

    /**
     * Unlike the isTrue-based queries, this one needs id to equal CANCELLED exactly, and isCreated
     * and isTimeout do the same.
     */
    public boolean isCancelled(){
        if(id==CANCELLED){
            return true;
        }

        return false;
    }

    public boolean isCreated(){
        if(id==CREATED){
            return true;
        }

        return false;
    }

    public boolean isTimeout(){
        if(id==TIMEOUT){
            return true;
        }

        return false;
    }

    /**
     * Runs the same isTrue test as the named queries but with a subtype the caller picks, such as
     * a value counted up from CUSTOMN_START.
     */
    public boolean isType(int subtype){
        return ParserUtils.isTrue(id,subtype);
    }

    /**
     * Whether the context counts as present is decided by ParserUtils.valid; getContext still
     * returns whatever was stored, even null.
     */
    public boolean hasContext(){
        return ParserUtils.valid(context);
    }

    public String getContext(){
        return context;
    }

    public boolean hasOwner(){
        return ParserUtils.valid(owner);
    }

    public String getOwner(){
        return owner;
    }

    /**
     * Owner and listener are the only fields with setters, so whoever holds an event can change
     * them after it has been dispatched.
     */
    public void setOwner(String owner){
        this.owner=owner;
    }

    public Object getNewObject(){
        return newObject;
    }

    /**
     * Matches the exact subtype value only. PROGRESS, INTERRUPTED, SELECTED, DESELECTED,
     * INITIALISING and INITIALISING_STARTED have no case and return "UNKNOWN", as does any custom
     * or combined value.
     */
    public static String toLabel(int ev){
        switch(ev){
            case CHANGED:
                return "CHANGED";
            case EDIT_CANCELLED:
                return "EDIT_CANCELLED";
            case EDIT_STOPPED:
                return "EDIT_STOPPED";
            case EDIT_STARTED:
                return "EDIT_STARTED";
            case EDITING:
                return "EDITING";
            case VISIBILITY:
                return "VISIBILITY";
            case FINISHED:
                return "FINISHED";
            case ADDED:
                return "ADDED";
            case ADDING:
                return "ADDING";
            case REMOVED:
                return "REMOVED";
            case CANCELLED:
                return "CANCELLED";
            case SUSPENDED:
                return "SUSPENDED";
            case RESUMED:
                return "RESUMED";
            case CREATED:
                return "CREATED";
            case STARTED:
                return "STARTED";
            case ERRORED:
                return "ERRORED";
            case INSERTED:
                return "INSERTED";
            case INSERTING:
                return "INSERTING";
            case INITIALISED:
                return "INITIALISED";
            case TIMEOUT:
                return "TIMEOUT";
            default:
                return "UNKNOWN";
        }
    }

    public EventListener getListener(){
        return listener;
    }

    public void setListener(EventListener listener){
        this.listener=listener;
    }

    public String getMessage(){
        return message;
    }
}
