/*
 * A Swing Action that can be given a UIPolicyManager.
 */
package au.jalrara.app.ui.policy;

import javax.swing.Action;

public interface ActionPolicy extends Action {

    public void setPolicyManager(UIPolicyManager manager);

}
