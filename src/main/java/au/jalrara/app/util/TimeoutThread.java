/*
 * Sleeps in DEFUALT_STEP slices and counts elapsed time in timestep until it reaches timeout or
 * cancel sets stop. On expiry it sends a TIMEOUT StateEvent to the listener. When there is no
 * listener, it throws IllegalStateException to the uncaught-exception handler.
 */
package au.jalrara.app.util;

import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;

public class TimeoutThread extends LoggableThread implements Runnable
{
	protected static long DEFUALT_STEP = 5000;

	private long timeout;
	private long timestep = 0;
	private volatile boolean stop = false;
	private StateListener listener = null;
	String context = null;

	public TimeoutThread( long timeout, UncaughtExceptionHandler uhandler )
	{
		this.timeout = timeout;
		setUncaughtExceptionHandler( uhandler );
	}

	public TimeoutThread( long timeout, StateListener l, String context, UncaughtExceptionHandler uhandler )
	{
		this.timeout = timeout;
		listener = l;
		this.context = context;
		setUncaughtExceptionHandler( uhandler );
	}

	public TimeoutThread( long timeout )
	{
		this.timeout = timeout;
	}

	public TimeoutThread( long timeout, StateListener l, String context )
	{
		this.timeout = timeout;
		listener = l;
		this.context = context;
	}

	public void run()
	{
		metric( "run", "Starting timeout for: " + timeout );

		while( !stop )
		{
			// wait at least once
			try
			{
				sleep( DEFUALT_STEP );
			}
			catch( Exception e )
			{}

			// stop is volatile, so a cancel takes effect at the next wake-up, up to one step
			// later.
			if( stop )
			{
				return;
			}

			// timestep is checked before it grows, so expiry comes one step late. With timeout
			// 12000 the checks see 0, 5000, 10000 and 15000, and it fires after four 5000 ms
			// sleeps.
			if( timestep >= timeout && !stop )
			{
				if( listener != null )
				{
					listener.stateChanged( new StateEvent(
							StateEvent.TIMEOUT,
							this, context ) );
					stop = true;
					return;
				}
				else
				{
					// The message shows whole seconds; 12000 gives 12.
					throw new IllegalStateException( "Reached time out: "
							+ (int) ( timeout / 1000 ) + "!" );
				}
			}
			timestep += DEFUALT_STEP;
		}
	}

	public void cancel()
	{
		stop = true;
		metric( "run", "Stopped timeout for: " + timeout );
	}
	
	protected final void setTimeOut( long milliesec )
	{
		timeout = milliesec;
	}
}
