package au.jalrara.dmpl.data.accessors;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.app.util.event.BusyListener;

/**
 * An adaptor class to partially implement the DataAccessor interface.
 * 
 */
public abstract class DataAccessorAdaptor extends Loggable implements
		DataAccessor {

	protected String datasource = null;
	protected BusyListener busyListener = null;

	/**
	 * Only use for sub-classes
	 */
	protected DataAccessorAdaptor() {
	};

	/**
	 * Constructor for a file based DataAccessor.
	 * 
	 * @param source
	 */
	protected DataAccessorAdaptor(String source) {
		this();
		// Quotes are stripped from the source name, so getDataSourceName returns the unquoted
		// form.
		datasource = ParserUtils.removeAllQuotes(source);
	}

	/**
	 * Constructor for a file based DataAccessor and a BusyListener.
	 * 
	 * @param source
	 * @param b
	 */
	protected DataAccessorAdaptor(String source, BusyListener b) {
		this();
		datasource = ParserUtils.removeAllQuotes(source);
		busyListener = b;
	}

	/**
	 * Default implementation, not valid for database or remote sources
	 */
	public String getDataSourceName() {
		return datasource;
	}

	/**
	 * fire a busy event without message or progress
	 * 
	 * @param start
	 *            true for start of event
	 */
	protected void fireBusyEvent(boolean start) {

		fireBusyEvent(start, null);

	}

	protected void fireBusyEvent(boolean start, String msg) {

		// The short forms send progress -1 and a short event.
		fireBusyEvent(start, msg, false, -1);

	}

	protected void fireBusyEvent(boolean start, String msg, boolean longEvent) {

		fireBusyEvent(start, msg, longEvent, -1);

	}

	/**
	 * @param start
	 *            start or end
	 * @param msg
	 *            message
	 * @param longEvent
	 *            long or short
	 * @param progress
	 *            progress
	 */
	protected void fireBusyEvent(boolean start, String msg, boolean longEvent,
			int progress) {
		// Without a listener, events are dropped. longEvent only matters for start events; every
		// end event uses the same code.
		if (busyListener != null) {
			// event codes: 17 long start, 16 short start, 32 end
			busyListener.busyStatus(new BusyEvent(this, start ? (longEvent ? BusyEvent.LONGBUSY
					: BusyEvent.BUSY)
					: BusyEvent.IDLE, msg, progress));
		}
	}

	public BusyListener getBusyListener() {
		return busyListener;
	}

	public void setBusyListener(BusyListener busyListener) {
		this.busyListener = busyListener;
	}
}
