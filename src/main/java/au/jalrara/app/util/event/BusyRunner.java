/*
 * Thread keeping a target busy, polling every 200 ms until cancel().
 */
package au.jalrara.app.util.event;

public class BusyRunner extends Thread {
    BusyEnabled be   = null;
    volatile boolean busy = true;

    public BusyRunner(BusyEnabled be) {
        this.be = be;
        if (be != null) start();
    }

    public void run() {
        be.setBusy(busy);
        while (busy) try {sleep(200);} catch (Exception e) {}
        // The flag is false here, so this sets idle.
        be.setBusy(busy);
    }
    
    public void cancel(){busy=false;}
}
