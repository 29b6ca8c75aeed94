/*
 * Runs one worker under its id and then tells the supervisor it has finished. State reads and
 * abort lock on the worker object, so they are serialised with other code that locks it.
 */
package au.jalrara.app.util;

public class WorkerContext implements Runnable
{
	private int workerId = -1;
	private Supervisor supervisor;
	private Worker worker;

	public WorkerContext( Supervisor supervisor, int workerId, Worker worker )
	{
		this.supervisor = supervisor;
		this.workerId = workerId;
		this.worker = worker;
	}

	public synchronized int getId()
	{
		return workerId;
	}

	public synchronized Supervisor getSupervisor()
	{
		return supervisor;
	}

	public synchronized Worker getWorker()
	{
		return worker;
	}

	public int getWorkState()
	{
		synchronized( worker )
		{
			return worker.getWorkState();
		}
	}

	public void abort()
	{
		synchronized( worker )
		{
			worker.abort();
		}
	}

	public void run()
	{
		worker.work( workerId );
		supervisor.workerFinished( worker );
	}

}
