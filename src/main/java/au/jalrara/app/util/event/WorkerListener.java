/*
 * Callbacks for a Worker being added, removed or finished, each passing an int id along with the
 * Worker.
 */
package au.jalrara.app.util.event;

import au.jalrara.app.util.Worker;

import java.util.EventListener;

public interface WorkerListener extends EventListener{

    public void workerAdded(int id,Worker w);

    public void workerRemoved(int id,Worker w);

    public void workerFinished(int id,Worker w);
}
