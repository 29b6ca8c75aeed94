/*
 * Keeps one PolicyExecutor per ActionPolicy; executePolicies runs every stored executor in index
 * order with the same event, whichever policy it is keyed by.
 */
package au.jalrara.app.ui.policy;

import au.jalrara.app.util.containers.IndexMap;

import java.util.EventObject;

public class PolicyContainer {

    IndexMap<ActionPolicy, PolicyExecutor> policies = new IndexMap<ActionPolicy, PolicyExecutor>();


    void executePolicies(EventObject event){
        for(int i=0;i<policies.size();i++){
            policies.valueAt(i).executPolicy(event);
        }
    }

    public void addPolicy(ActionPolicy policy, PolicyExecutor executor){
        policies.add(policy, executor);
    }

    public void removePolicy(ActionPolicy policy){
        policies.remove(policy);
    }


}
