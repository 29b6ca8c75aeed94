package au.jalrara.app.ui.swing.wizard;

import java.util.Map;

/**
 * DeferredWizardResult represents an extended WizardResult that has some
 * significant work to perform to complete, and so provides a mechanism for
 * giving user feedback while doing that.
 * 
 */
public abstract class DeferredWizardResult {

    /**
     * Both flags are fixed at construction; a subclass chooses them by the constructor it calls.
     */
    private final boolean canAbort;
    private final boolean useBusy;
    
    /**
     * Neither Abort nor busy mode: the progress indicator is determinate and the work cannot be
     * stopped by the user.
     */
    public DeferredWizardResult() {
        this.useBusy = false;
        this.canAbort = false;
    }
    
    
    public DeferredWizardResult(boolean canAbort) {
        this.canAbort = canAbort;
        this.useBusy = false;
    }
    
    /**
     * With useBusyProgress true the indicator is indeterminate, so values passed to setProgress
     * are not shown as a fraction.
     */
    public DeferredWizardResult(boolean canAbort, boolean useBusyProgress) {
        this.canAbort = canAbort;
        this.useBusy = useBusyProgress;
    }
    
    /**
     * A ResultProgressHandle is passed into start().  This object
     * provides methods that can be used to set the state of the
     * progress bar.
     * If further progress can be made on a worker thread then that would
     * usually be started here.
     */
    public abstract void start(Map properties, ResultProgressHandle progressHandle);
    
    /**
     * Final, so the progress panel always sees the value given at construction.
     */
    public final boolean canAbort() {
        return canAbort;
    }
    
    /**
     * Called if the user presses the Abort button on the progress
     * panel.  Does nothing by default.
     */
    public void abort() {
    }
    
    /**
     * If isUseBusy() then the progress indicator will be indeterminate.  If
     * not, it will be determinate, and the progress can be
     * updated through the ResultProgressHandle object passed to start
     */
    public final boolean isUseBusy() {
        return useBusy;
    }
}
