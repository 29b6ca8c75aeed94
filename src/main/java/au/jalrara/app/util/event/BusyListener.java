package au.jalrara.app.util.event;

import java.util.EventListener;

/**
 * Listeners also receive setBusy calls, because this extends BusyEnabled.
 */
public interface BusyListener extends EventListener,BusyEnabled {
    /** Receives an BusyEvent this object is listening to.
    * @param e the BusyEvent to process.
    */
    public void busyStatus(BusyEvent e);
    public void busyStatusIncrement(Object origin, int type, String message);
}
