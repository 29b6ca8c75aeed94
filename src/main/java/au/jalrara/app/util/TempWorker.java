/*
 * A worker that idles in 250 ms sleeps until abort is called or a sleep is interrupted.
 */
package au.jalrara.app.util;

import au.jalrara.app.util.event.WorkerListener;

class TempWorker implements Worker, WorkerListener
{
	private volatile int runState = IN_PROGRESS;

	public void work( int workerId )
	{
		while( isInProgress() )
		{
			try
			{
				Thread.sleep( 250 );
			}
			catch( Exception ex )
			{
				runState = ABORTED;
			}
		}
		// Set even after an abort, so a finished work call always leaves FINISHED.
		runState = FINISHED;
	}

	public void abort()
	{
		runState = ABORTED;
	}

	public int getWorkState()
	{
		return runState;
	}

	public boolean isInProgress()
	{
		return !hasFinished();
	}

	public boolean hasFinished()
	{
		if( runState == ABORTED || runState == FINISHED )
		{
			return true;
		}
		return false;
	}

	public void workerAdded( int workerId, Worker worker ) {}

	public void workerRemoved( int workerId, Worker worker ) {}

	public void workerFinished( int workerId, Worker worker )
	{
		System.out.println( "Worker: " + workerId + " has finished." );
	}
}
