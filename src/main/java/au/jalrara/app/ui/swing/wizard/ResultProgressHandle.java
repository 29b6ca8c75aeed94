package au.jalrara.app.ui.swing.wizard;

import java.awt.Container;

/**
 * Handed to DeferredWizardResult.start so deferred work can report progress and end with finished
 * or failed. Work on another thread should check isRunning to stop once the user aborts.
 */
public interface ResultProgressHandle {
    /**
     *  Sets the current progress of the value
     *  >= 0.  If value exceeds max,  then max should be set to the
     * maximum value of value and then setProgress should be called.
     * max uses the same units as value.  That is, if value is measured in
     * kilobytes 1024 for half done means max should be 2048.
     *
     * DeferredWizardResult creator should thread it's own  call to setProgress
     *
     */
    public void setProgress (int value, int max);

    /**
     * Sets the current progress of the value
     * >= 0.  Display the string  message
     * If value exceeds max,  then max should be set to the
     * maximum value of value and then setProgress should be called.
     * max uses the same units as value.  That is, if value is measured in
     * kilobytes 1024 for half done means max should be 2048.
     *
     * DeferredWizardResult creator should thread it's own call to
     * setProgress
     *
     */
    public void setProgress (String string, int value, int max);

    /**
     * Shows only a message, with no value or maximum, for work whose total is not known.
     */
    public void setBusy(String string);

    /**
     * This should be called when the calculation has terminally finished
     */
    public void finished(Object result);

    /**
     * This should be called when the calculation has failed.
     * @param message          The message to be shown in the progress area
     *                         describing the possible cause/error.
     * @param isRetryAvailable if true then the (Re)try button becomes available
     */
    public void failed(String message, boolean isRetryAvailable);

    /**
     * Your code can request that additional components get displayed on the
     * progress pane.  Generally this would be a button or two.
     * It can even be used to allow retry, or some other user controlled restart
     */
    public void addProgressComponents(Container components);

    /**
     * Returns true if the  cancel or abort button has not been pressed
     */
    public boolean isRunning();
}
