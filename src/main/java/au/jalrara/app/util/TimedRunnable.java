/*
 * Runs doRun on the calling thread while a TimeoutThread counts toward the limit. The timeout only
 * reports and never stops doRun. With a listener, a TIMEOUT event is passed on with this object
 * and the context as its source. Without one, the timeout's IllegalStateException reaches the
 * empty uncaughtException.
 */
package au.jalrara.app.util;

import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;

public abstract class TimedRunnable implements Runnable, StateListener, Thread.UncaughtExceptionHandler
{
	TimeoutThread timeout = null;
	StateListener listener = null;
	String context = null;

	protected TimedRunnable( long millsec_timeout )
	{
		timeout = new TimeoutThread( millsec_timeout, this );
	}
	
	protected TimedRunnable( long millsec_timeout, StateListener l, String context )
	{
		listener = l;
		this.context = context;
		timeout = new TimeoutThread( millsec_timeout, this, context, this );
	}
	
	public void run()
	{
		try
		{
			timeout.start();
			doRun();
		}
		catch( Exception e )
		{
			// Exceptions from doRun are passed on to the running thread.
			throw e;
		}
		finally
		{
			timeout.cancel();
			// Once timeout is null, run and setTimeOut can no longer be used.
			timeout = null;			
		}
	}
	
	protected abstract void doRun();
	
	public void stateChanged( StateEvent e )
	{
		if( listener != null )
		{
			listener.stateChanged( new StateEvent( e.getID(), this, context ) );
		}
	}

	@Override
	public void uncaughtException( Thread t, Throwable e )
	{}
	
	protected final void setTimeOut( long milliesec )
	{
		timeout.setTimeOut( milliesec );
	}
}
