/*
 * Declares one no-argument callback, doCancel, that implementers carry out.
 */
package au.jalrara.app.util.event;

public interface CancelHandler {
    public void doCancel();
}
