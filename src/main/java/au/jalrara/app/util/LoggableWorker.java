/*
 * Tracks a worker's progress in one int state field that starts at -1 and is changed by abort and
 * setState; a worker counts as in progress exactly when hasFinished is false.
 */
package au.jalrara.app.util;

import au.jalrara.app.Loggable;

public abstract class LoggableWorker extends Loggable implements Worker
{
	int state = -1;

	protected int workId = -1;

	public LoggableWorker()
	{
		super();
	}

	public LoggableWorker(String name)
	{
		super(name);
	}

	public LoggableWorker(String name, String desc)
	{
		super(name, desc);
	}

	@Override
	public void abort()
	{
		state = ABORTED;
	}

	@Override
	public int getWorkState()
	{
		return state;
	}

	@Override
	public boolean isInProgress()
	{
		return !hasFinished();
	}

	@Override
	public boolean hasFinished()
	{
		// finished when the completed bit (8) or the aborted bit (4) is set
		return (isTrue(state, FINISHED) || isTrue(state, ABORTED));
	}

	protected void setState(int s)
	{
		state = s;
	}
}
