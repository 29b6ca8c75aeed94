/*
 * A Vector typed to hold ActionPolicy instances, adding nothing beyond the element type.
 */
package au.jalrara.app.ui.policy;

import java.util.Vector;

public class ActionPolicyList extends Vector<ActionPolicy> {


    public ActionPolicyList() {
    }

}
