/*
 * Event whose source is the ActionPolicy that fired, optionally carrying the Swing ActionEvent
 * behind it; getEvent returns null when the one-argument constructor was used.
 */
package au.jalrara.app.ui.policy;

import java.awt.event.ActionEvent;
import java.util.EventObject;

public class UIPolicyEvent extends EventObject {

    private ActionEvent event;

    public UIPolicyEvent(ActionPolicy policy) {
        super(policy);
    }

    public UIPolicyEvent(ActionPolicy policy, ActionEvent e) {
        super(policy);

        this.event = e;
    }

    public ActionPolicy getPolicy(){
        return (ActionPolicy)getSource();
    }

    public EventObject getEvent(){
        return event;
    }
}
