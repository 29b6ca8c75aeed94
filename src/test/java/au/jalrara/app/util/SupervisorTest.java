/*
 * Checks how Supervisor numbers its workers, how it aborts workers it removes, and the order in
 * which listeners hear events. The second test checks that a worker added as deferred does not run
 * until startDeferredWorker is called.
 */
package au.jalrara.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.util.event.WorkerListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SupervisorTest {

    @Test
    public void removingAWorkerAbortsItAndTellsTheListeners() throws Exception {
        Supervisor s = new Supervisor();
        final List<String> heard = new ArrayList<String>();
        s.addWorkerListener(new WorkerListener() {
            public void workerAdded(int id, Worker w) {
                heard.add("added " + id);
            }

            public void workerRemoved(int id, Worker w) {
                heard.add("removed " + id);
            }

            public void workerFinished(int id, Worker w) {
                heard.add("finished " + id);
            }
        });
        TempWorker w1 = new TempWorker(), w2 = new TempWorker();
        assertEquals(1, s.addWorker(w1));
        assertEquals(2, s.addWorker(w2));
        // Adding a worker that is already held returns its existing id, 1. No new added event is
        // sent.
        assertEquals(1, s.addWorker(w1));
        assertArrayEquals(new Worker[] {w1, w2}, s.getWorkers());
        // Removal first finishes the worker, then reports its removal. The expected event list
        // shows finished 1 before removed 1.
        s.removeWorker(w1);
        assertTrue(w1.hasFinished());
        assertEquals(w2, s.getWorkerById(2));
        // removeAllWorkers follows the same order for each worker still held, which here is only
        // w2.
        s.removeAllWorkers();
        assertTrue(w2.hasFinished());
        assertEquals(0, s.getWorkers().length);
        assertEquals("[added 1, added 2, finished 1, removed 1, finished 2, removed 2]", heard.toString());
    }

    @Test
    public void deferredWorkersStartOnRequest() throws Exception {
        Supervisor s = new Supervisor();
        final Thread[] ran = new Thread[1];
        // work records the thread it runs on, so the test can tell whether it has run.
        Worker w = new TempWorker() {
            public void work(int id) {
                ran[0] = Thread.currentThread();
            }
        };
        // true defers the start. After 100 ms work must still not have run.
        s.addWorker(w, true);
        Thread.sleep(100);
        assertEquals(null, ran[0]);
        s.startDeferredWorker(w);
        // Waits at most 50 rounds of 20 ms for the deferred worker to run.
        for (int i = 0; i < 50 && ran[0] == null; i++)
            Thread.sleep(20);
        assertTrue(ran[0] != null);
    }
}
