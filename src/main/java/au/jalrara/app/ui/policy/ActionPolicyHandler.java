/*
 * Maps each ActionPolicy to a PolicyContainer and, for an event whose source is a registered
 * policy, has that container run all its executors with the event.
 */
package au.jalrara.app.ui.policy;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.containers.IndexMap;

public class ActionPolicyHandler extends Loggable implements UIPolicyManager{

    IndexMap<ActionPolicy, PolicyContainer> policies = new IndexMap<ActionPolicy, PolicyContainer>();


    public void handleUIPolicyEvent(UIPolicyEvent event){
        if(policies.containsKey(event.getSource()))
            applyPolicy(event);

    }
    
    /**
     * Accepts every policy without checking it.
     */
    public boolean testPolicy(ActionPolicy policy){
        return true;
    }


    protected void applyPolicy(UIPolicyEvent event){

        // getPolicy() is the same source object that handleUIPolicyEvent checked against the map.
        PolicyContainer pc = policies.get(event.getPolicy());
        pc.executePolicies(event);
    }

    public void addActionPolicy(ActionPolicy policy, PolicyContainer container){
        policies.add(policy, container);
    }
    public void removeActionPolicy(ActionPolicy policy){
        policies.remove(policy);
    }



}
