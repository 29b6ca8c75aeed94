/*
 * Callback that PolicyContainer runs with the triggering event object.
 */
package au.jalrara.app.ui.policy;

import java.util.EventObject;

    public interface PolicyExecutor {

        public void executPolicy(EventObject event);
    }
