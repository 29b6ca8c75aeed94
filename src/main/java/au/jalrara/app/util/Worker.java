package au.jalrara.app.util;

public interface Worker
{
	/**
	 * The work states are distinct single-bit values. ABORTED and FINISHED both count as finished.
	 */
	public final static int IN_PROGRESS = 1;
	public final static int FINISHED = 8;
	public final static int ABORTED = 4;

	/**
	 * Execute the working code supplied by the implementing class.
	 */
	public void work( int workerId );

	/**
	 * Notifies this worker that it should stop performing its work.
	 */
	public void abort();

	/**
	 * Gets the current "work" state of this worker
	 */
	public int getWorkState();

	/**
	 * True if this worker is working.
	 */
	public boolean isInProgress();

	/**
	 * True if this worker has finished.
	 */
	public boolean hasFinished();
}
