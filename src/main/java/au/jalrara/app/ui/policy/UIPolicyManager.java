/*
 * Contract for handling policy events and testing an action policy, which answers true or false.
 */
package au.jalrara.app.ui.policy;

public interface UIPolicyManager {

    public void handleUIPolicyEvent(UIPolicyEvent event);
    public boolean testPolicy(ActionPolicy policy);

}
