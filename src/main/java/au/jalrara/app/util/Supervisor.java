package au.jalrara.app.util;

import au.jalrara.app.util.event.WorkerListener;

import java.util.ArrayList;

/**
 * Supervisor.java
 * 
 * Creates a new thread to supervise processes so that the calling function can wait for the
 * process to finish AND retain control of the user interface.
 * 
 */
public class Supervisor {

  /**
   * workers and workerThreads are parallel lists: the thread at index i runs the context at index
   * i. Both change together under the workers lock.
   */
  protected ArrayList workers = new ArrayList();

  protected ArrayList workerThreads = new ArrayList();

  private ArrayList listeners = new ArrayList();

  /**
   * Incremented for each new worker, so the first id is 1 and ids are not reused within one
   * Supervisor.
   */
  protected int lastWorkerId = 0;

  public final static int WORKER_ADDED = 1;
  public final static int WORKER_REMOVED = 2;
  public final static int WORKER_FINISHED = 3;


  /**
   * @param worker
   * 
   * @return int workerId
   */
  public int addWorker(Worker worker) {
    synchronized (workers) {
      // Adding a worker already present, by identity or equals, starts nothing and returns its
      // existing id.
      WorkerContext wc = getContextByWorker(worker);
      if (wc == null) {
        wc = new WorkerContext(this, getNextWorkerId(worker), worker);

        Thread workerThread = new Thread(wc);
        workers.add(wc);
        workerThreads.add(workerThread);
        // The thread starts before listeners hear WORKER_ADDED, so the worker may already be
        // running or done when they are told.
        workerThread.start();

        notifyListeners(WORKER_ADDED, wc);
      }
      return wc.getId();
    }
  }


  /**
   * @param worker
   * 
   * @return int workerId
   */
  public int addWorker(Worker worker, boolean deferStart) {
    synchronized (workers) {
      WorkerContext wc = getContextByWorker(worker);
      if (wc == null) {
        wc = new WorkerContext(this, getNextWorkerId(worker), worker);

        Thread workerThread = new Thread(wc);
        workers.add(wc);
        workerThreads.add(workerThread);
        // With deferStart true the thread stays unstarted until startDeferredWorker is called.
        if (!deferStart)
          startDeferredWorker(worker);

        notifyListeners(WORKER_ADDED, wc);
      }
      return wc.getId();
    }
  }


  /**
   * Starts the thread of a worker whose start was deferred, if it is not already running.
   * 
   * @param worker
   */
  public void startDeferredWorker(Worker worker) {
    synchronized (workers) {
      // An unregistered worker gives index -1, and the list lookup then throws
      // IndexOutOfBoundsException.
      int workerId = getIdByWorker(worker);
      int index = getIndexById(workerId);

      Thread workerThread = getThreadByIndex(index);
      getContextByIndex(index);

      // A thread that has run to completion is not alive either, so only a thread that was never
      // started is started here.
      if (workerThread.getState() == Thread.State.NEW) {
        workerThread.start();
      }
    }
  }


  /**
   * The worker is aborted if it is still running and the worker and context removed from the
   * collection.
   * 
   * @param Worker worker
   */
  public void removeWorker(Worker worker) {
    synchronized (workers) {
      int index = getIndexByWorker(worker);

      if (index >= 0) {
        WorkerContext wc = getContextByIndex(index);

        // Only a worker still in progress is aborted, and it is reported finished before the
        // removal notice.
        if (wc.getWorker().isInProgress()) {
          wc.abort();
          notifyListeners(WORKER_FINISHED, wc);
        }

        notifyListeners(WORKER_REMOVED, wc);
        workers.remove(wc);
        // index was found before the context was removed and still matches workerThreads, which
        // has not shrunk yet.
        workerThreads.remove(getThreadByIndex(index));
      }
    }
  }


  /**
   * Calls removeWorker on each remaining worker until there are no more remaining.
   */
  public void removeAllWorkers() {
    synchronized (workers) {
      // Every running worker is aborted before any of them is removed.
      for (int i = 0; i < workers.size(); i++) {
        WorkerContext wc = getContextByIndex(i);
        if (wc.getWorker().isInProgress()) {
          wc.abort();
          notifyListeners(WORKER_FINISHED, wc);
        }
      }
      // Always removes index 0, since each removal shifts the rest down.
      while (workers.size() > 0) {
        removeWorker(getWorkerByIndex(0));
      }
    }
  }


  /**
   * @return
   */
  public Worker[] getWorkers() {
    synchronized (workers) {
      Worker[] w = new Worker[workers.size()];

      for (int i = 0; i < w.length; i++) {
        WorkerContext wc = getContextByIndex(i);
        w[i] = wc.getWorker();
      }
      return w;
    }
  }


  /**
   * @param id
   * 
   * @return
   */
  public Worker getWorkerById(int id) {
    synchronized (workers) {
      int index = getIndexById(id);
      if (index >= 0) {
        return getWorkerByIndex(index);
      }
      return null;
    }
  }


  /**
   * @param worker
   * 
   * @return
   */
  public int getIdByWorker(Worker worker) {
    synchronized (workers) {
      for (int i = 0; i < workers.size(); i++) {
        WorkerContext wc = getContextByIndex(i);
        // Matches by identity or equals, so an equal but distinct worker counts as the same one.
        if (wc.getWorker() == worker || wc.getWorker().equals(worker)) {
          return wc.getId();
        }
      }
      return -1;
    }
  }


  /**
   * @param listener
   */
  public void addWorkerListener(WorkerListener listener) {
    synchronized (listeners) {
      if (!listeners.contains(listener))
        listeners.add(listener);
    }
  }


  /**
   * @param listener
   */
  public void removeWorkerListener(WorkerListener listener) {
    synchronized (listeners) {
      if (listeners.contains(listener))
        listeners.remove(listener);
    }
  }


  /**
   * @param type
   * @param wc
   */
  protected void notifyListeners(int type, WorkerContext wc) {
    // Listeners run on the calling thread while this lock is held, often together with the workers
    // lock, so a listener that blocks holds up other callers.
    synchronized (listeners) {
      for (int i = 0; i < listeners.size(); i++) {
        WorkerListener listener = (WorkerListener) listeners.get(i);
        switch (type) {
        case WORKER_ADDED:
          listener.workerAdded(wc.getId(), wc.getWorker());
          break;
        case WORKER_REMOVED:
          listener.workerRemoved(wc.getId(), wc.getWorker());
          break;
        case WORKER_FINISHED:
          listener.workerFinished(wc.getId(), wc.getWorker());
          break;
        }
      }
    }
  }


  /**
   * @param worker
   */
  protected void workerFinished(Worker worker) {
    synchronized (workers) {
      // Ignored if the worker is no longer registered.
      int index = getIndexByWorker(worker);
      if (index >= 0)
        notifyListeners(WORKER_FINISHED, getContextByIndex(index));
    }
  }


  /**
   * @param index
   * 
   * @return
   */
  protected WorkerContext getContextByIndex(int index) {
    // Not synchronized itself; every caller already holds the workers lock.
    return (WorkerContext) workers.get(index);
  }


  /**
   * @param index
   * 
   * @return
   */
  protected Worker getWorkerByIndex(int index) {
    synchronized (workers) {
      return getContextByIndex(index).getWorker();
    }
  }


  /**
   * @param index
   * 
   * @return
   */
  protected Thread getThreadByIndex(int index) {
    return (Thread) workerThreads.get(index);
  }


  /**
   * @param id
   * 
   * @return
   */
  protected int getIndexById(int id) {
    for (int i = 0; i < workers.size(); i++) {
      WorkerContext wc = getContextByIndex(i);
      if (wc.getId() == id)
        return i;
    }
    return -1;
  }


  /**
   * @param worker
   * 
   * @return
   */
  protected int getIndexByWorker(Worker worker) {
    for (int i = 0; i < workers.size(); i++) {
      WorkerContext wc = getContextByIndex(i);
      if (wc.getWorker() == worker || wc.getWorker().equals(worker))
        return i;
    }
    return -1;
  }


  /**
   * @param worker
   * 
   * @return
   */
  protected WorkerContext getContextByWorker(Worker worker) {
    int index = getIndexByWorker(worker);
    return (index >= 0 ? getContextByIndex(index) : null);
  }


  /**
   * @param worker
   * 
   * @return
   */
  protected int getNextWorkerId(Worker worker) {
    // The worker argument is unused; ids depend only on call order.
    return ++lastWorkerId;
  }


  /**
   * For testing only.
   * 
   * @param args
   */
  public final static void main(String[] args) {
    Supervisor s = new Supervisor();
    TempWorker w1 = new TempWorker();
    TempWorker w2 = new TempWorker();

    int n = 10;

    int w1id = s.addWorker(w1);
    s.addWorker(w2);
    s.addWorkerListener(w1);

    for (int i = 0; i < n; i++) {
      System.out.println("Supervisor: loop count " + i);
      try {
        Thread.sleep(1000);
      } catch (Exception ex) {
        System.out.println(ex.getMessage());
      }

      // At i == 5 (n / 2) the first worker is removed; since it also listens, it hears its own
      // removal.
      if (i == (n / 2)) {
        System.out.println("Attempt to kill worker " + w1id + " ... waiting.");
        s.removeWorker(w1);
      }
    }
    System.out.println("Remove remaining workers");
    s.removeAllWorkers();
  }
}
