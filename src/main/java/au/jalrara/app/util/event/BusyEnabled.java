/*
 * Callback contract for objects that can be switched busy or idle.
 */
package au.jalrara.app.util.event;

public interface BusyEnabled {
    public void setBusy(boolean b);
}
