/*
 * Callback interface that receives StateEvent notifications.
 */
package au.jalrara.app.util.event;

import java.util.EventListener;

public interface StateListener extends EventListener{
    public void stateChanged(StateEvent e);
}
