package au.jalrara.app.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This class provides event log functionality.
 *
 */
public class EventLog {

	/**
	 * Error importance.
	 */
	public static final int LOG_FAILURE = -1;
	/**
	 * Event importance.
	 */
	public static final int TRANSIENT = 0x01;
	/**
	 * Event importance.
	 */
	public static final int MINOR = 0x02;
	/**
	 * Event importance.
	 */
	public static final int SIGNIFICANT = 0x04;
	/**
	 * Event importance.
	 */
	public static final int ERROR = 0x08;
	/**
	 * Event importance.
	 */
	public static final int FATAL = 0x10;
	/**
	 * Event importance.
	 */
	public static final int MANAGEMENT = 0x80;
	/**
	 * Event type.
	 */
	public static final int MESSAGE_EVENT = 1;
	/**
	 * Event type.
	 */
	public static final int EXCEPTION_EVENT = 2;
	/**
	 * Event type.
	 */
	public static final int MANAGEMENT_EVENT = 4;
	
	/**
	 * The vector is also the lock guarding lastId and the cached time extent. Entries are kept in
	 * ascending time order.
	 */
	private Vector<EventEntry> events = new Vector<EventEntry>();
	/**
	 * Pre-incremented before each add, so the first id handed out is 1.
	 */
	private int lastId = 0;
	/**
	 * Cached extent of the list; null means it must be recomputed from the first and last entries.
	 * Every clearEvents resets it.
	 */
	private Date firstTime = null;
	private Date lastTime = null;
	
	/**
	 * Add message event now.
	 * 
	 * @param theme event theme
	 * @param importance the event importance
	 * @param message the message
	 * @return returns eventid (-1 = failed)
	 */
	public int addMessage(String theme, int importance, String message) {
		// The check, the increment and the return stay under one lock, so the returned id is the
		// one given to this entry even with concurrent adders.
		synchronized (events) {
			if (!ParserUtils.valid(message))
				return -1;

			addEvent(new MessageEvent(++lastId, new Date(), theme, importance,
					message, null));

			return lastId;
		}
	}
	
	/**
	 * Add message event.
	 * 
	 * @param time the time of the event
	 * @param theme event theme
	 * @param importance the event importance
	 * @param message the message
	 * @return returns eventid (-1 = failed)
	 */
	public int addMessage(Date time, String theme, int importance, String message) {
		synchronized (events) {
			if (!ParserUtils.valid(message))
				return -1;

			addEvent(new MessageEvent(++lastId, time, theme, importance,
					message, null));

			return lastId;
		}
	}

	/**
	 * Add exception event now.
	 * 
	 * @param theme event theme
	 * @param importance the event importance
	 * @param ex exception to log
	 * @return returns eventid (-1 = failed)
	 */
	public int addException(String theme, int importance, Exception ex) {
		synchronized (events) {
			if (!ParserUtils.valid(ex))
				return -1;

			addEvent(new ExceptionEvent(++lastId, new Date(), theme, importance,
					ex, null));

			return lastId;
		}
	}
	
	/**
	 * Add an alarm.
	 * 
	 * @param theme event theme
	 * @param importance the importance
	 * @param message the message
	 * @param replyCode acknowledgement code (specific to calling process)
	 * @return returns eventid (-1 = failed)
	 */
	public int addManagement(String theme, int importance, String message, String replyCode) {
		return addManagement(theme, new Date(), importance, message, replyCode);
	}


	/**
	 * Add an alarm at the given time.
	 * @param theme event theme
	 * @param time time of alarm
	 * @param importance the importance
	 * @param message the message
	 * @param replyCode acknowledgement code (specific to calling process),
	 * stored as the event's user data
	 * @return returns eventid (-1 = failed)
	 */
	public int addManagement(String theme, Date time, int importance, String message, String replyCode) {
		synchronized (events) {
			if (!ParserUtils.valid(message))
				return -1;

			addEvent(new ManagementEvent(++lastId, time, theme, importance,
					message, replyCode));

			return lastId;
		}
	}
	
	/**
	 * Add exception event.
	 * 
	 * @param time the time of the event
	 * @param theme event theme
	 * @param importance the event importance
	 * @param ex exception to log
	 * @return returns eventid (-1 = failed)
	 */
	public int addException(Date time, String theme, int importance, Exception ex) {
		synchronized (events) {
			if (!ParserUtils.valid(ex))
				return -1;

			addEvent(new ExceptionEvent(++lastId, time, theme, importance,
					ex, null));

			return lastId;
		}
	}
	
	
	/**
	 * Return a subset of this event log. The selected events are cloned
	 * into the new log. This method allows filtering using
	 * occurrence times, theme, importance and type.
	 * @param from take from this date onwards (null to ignore)
	 * @param to take up to this date (null to ignore)
	 * @param theme theme of the event (null to ignore)
	 * @param minImportance importance threshold (0x00 includes all)
	 * @param eventType bit mask of the event types to include
	 * @return an event log with the filtered events
	 */
	public EventLog getSubset(Date from, Date to, String theme, int minImportance, int eventType) {
		// Selected entries are cloned and keep their original ids. The clones copy references, so
		// user data, messages and exceptions are shared with this log.
		EventLog newEventLog = new EventLog();
		synchronized (events) {
			for (int i=0;i<events.size();i++) {
				// Filters: from and to are inclusive, theme must match exactly, importance is
				// compared numerically, and eventType is a bit mask. The importance constants are
				// single bits in rising order, so minImportance ERROR (0x08) keeps ERROR, FATAL
				// and MANAGEMENT. An eventType of MESSAGE_EVENT | EXCEPTION_EVENT (3) keeps both
				// kinds.
				EventEntry ee = events.get(i);

				//Apply the filters, if one fails, exclude the particular event...

				//Time filters...
				if ((from != null) && (ee.getEventTime().getTime() < from.getTime()))
					continue;
				
				if ((to != null) && (ee.getEventTime().getTime() > to.getTime()))
					continue;
				
				//Theme filter...
				if ((theme != null) && (!ee.getEventTheme().equals(theme)))
					continue;
				
				//Importance filter...
				if (ee.getEventImportance() < minImportance)
					continue;
				
				//Type filter...
				if ((ee.getEventType() & eventType) == 0)
					continue;

				//Apparently this event has to be included, so lets add
				//a clone into the newEventLog...
				newEventLog.addClonedEvent(ee);
			}
			
			//Adjust the last id...
			if (!newEventLog.events.isEmpty())
				for (EventEntry e : newEventLog.events)
					newEventLog.lastId = Math.max(newEventLog.lastId, e.id);
			
			return newEventLog;
		}
	}

	/**
	 * Get user data from event entry.
	 * 
	 * @param id event id
	 * @return user specific data
	 */
	public Object getUserData(int id) {
		synchronized (events) {
			for (int i = 0; i < events.size(); i++) {
				EventEntry ee = events.get(i);

				// The first entry with this id wins. A null result means either no such id or no
				// user data.
				if (id == ee.getEventId())
					return ee.getEventUserData();
			}
			return null;
		}
	}

	/**
	 * Update an event entry.
	 * @param id current id of event
	 * @param data the updated object
	 */
	public void setUserData(int id, Object data) {
		synchronized (events) {
			for (int i=0;i<events.size();i++) {
				EventEntry ee = events.get(i);

				// Ids can repeat after importEventEntry or copyFrom, so every entry with this id
				// is updated.
				if (id == ee.getEventId())
					ee.setEventUserData(data);
			}
		}
	}
	
	/**
	 * Removes all events from this log.
	 */
	public void clearEvents() {
		synchronized (events) {
			events.clear();
			firstTime = null;
			lastTime = null;
		}
	}
	
	/**
	 * @param importance clears all events with this importance
	 */
	public void clearEvents(int importance) {
		synchronized (events) {
			// i advances only when nothing is removed, because remove shifts the next entry into
			// slot i.
			for (int i=0;i<events.size();) {
				EventEntry ee = events.get(i);

				//If it is to be cleared, remove it, else move to next one...
				if (ee.getEventImportance() == importance)
					events.remove(i);
				else
					++i;
			}
			
			firstTime = null;
			lastTime = null;
		}
	}
	
	/**
	 * Clears all events with the given theme and importance.
	 * @param theme the theme of the events to clear
	 * @param importance the importance of the events to clear
	 */
	public void clearEvents(String theme, int importance) {
		synchronized (events) {
			for (int i=0;i<events.size();) {
				EventEntry ee = events.get(i);

				//If it is to be cleared, remove it, else move to next one...
				if ((ee.getEventImportance() == importance) && (ee.getEventTheme().equals(theme)))
					events.remove(i);
				else
					++i;
			}
		
			firstTime = null;
			lastTime = null;
		}
	}

	
	/**
	 * @param c a collection of EventEntry items to be removed from this log... 
	 */ 
	public void clearEvents(Collection<EventEntry> c) {
		synchronized (events) {
			for (Iterator<EventEntry> it = c.iterator();it.hasNext();) {
				EventEntry ee = it.next();
				
				// Vector.remove matches by equals, which EventEntry does not override. Only the
				// same instances are removed, such as those from getEvents, not clones from
				// getSubset.
				events.remove(ee);
			}
			
			//Clear last values...
			firstTime = null;
			lastTime = null;
		}
	}
	
	/**
	 * @param from the EventLog to copy...
	 */
	public void copyFrom(EventLog from) {
		// Takes a snapshot of the source, then locks this log. Clones keep their source ids and
		// lastId is not advanced, so ids may repeat.
		EventEntry[] copied = from.getEvents();
		synchronized (events) {
			for (int i=0;i<copied.length;i++) {
				EventEntry ee = copied[i];
				
				addClonedEvent(ee);
			}
		}
	}
	
	/**
	 * @return the list of events in ascending order
	 */
	public EventEntry[] getEvents() {
		synchronized (events) {
			if (events == null)
				return null;

			// A snapshot array of the stored entries themselves; changing an entry changes the
			// log.
			EventEntry[] enteries = new EventEntry[events.size()];
			for (int i = 0; i < enteries.length; i++)
				enteries[i] = events.get(i);

			return enteries;
		}
	}

	/**
	 * @param type event type
	 * @return the list events of a particular type
	 */
	public Vector<EventEntry> getEvents(int type) {
		return getEvents(new int[]{type});
	}

	
	/**
	 * @param type event type
	 * @return the list events of particular type
	 */
	public Vector<EventEntry> getEvents(int[] type) {
		synchronized (events) {
			if (events == null)
				return null;

			Vector<EventEntry> v = new Vector<EventEntry>();
			for (int i = 0; i < events.size(); i++) {
				EventEntry e = events.get(i);
				// Types are matched exactly, not as a mask. A type listed twice adds each matching
				// event twice.
				for (int j=0;j<type.length;j++) {
					if (e.getEventType() == type[j])
						v.add(e);
				}
			}

			// Returns null rather than an empty vector when nothing matches.
			return v.isEmpty() ? null : v;
		}
	}
	
	/**
	 * @param type event type
	 * @return true if the events have the type specified
	 */
	public boolean hasEvents(int type) {
		synchronized (events) {
			if (events == null)
				return false;

			for (int i = 0; i < events.size(); i++) {
				EventEntry e = events.get(i);
				if (e.getEventType() == type)
					return true;
			}

			return false;
		}
	}

	/**
	 * @return the time of the first event
	 */
	public Date getFirstEventTime() {
		// The extent is computed lazily and cached; returns null when the log is empty.
		synchronized (events) {
			//If the first or last times have not been set, get them now...
			if ((firstTime == null) || (lastTime == null))
				calculateTimeExtent();

			return firstTime;
		}
	}
		
	/**
	 * @return the time of the last event
	 */
	public Date getLastEventTime() {
		synchronized (events) {
			//If the first or last times have not been set, get them now...
			if ((firstTime == null) || (lastTime == null))
				calculateTimeExtent();

			return lastTime;
		}
	}

	/**
	 * Check to see if a particular time occurs within the boundaries
	 * of the events in the log.
	 * @param time a date object
	 * @return true if the time is between the first and last event times
	 */
	public boolean withinEventPeriod(Date time) {
		// Both bounds are inclusive. An empty log has no period and gives false.
		synchronized (events) {
			//If the first or last times have not been set, get them now...
			if ((firstTime == null) || (lastTime == null))
				calculateTimeExtent();

			//If there are no events then there is no period
			if (firstTime == null)
				return false;
			
			//Check to see if the time is within this period of time.
			return ((time.getTime() >= firstTime.getTime()) && 
					(time.getTime() <= lastTime.getTime()));
		}
	}
	
	/**
	 * @param importance the importance id
	 * @return the string representation of the event importance
	 */
	public static final String getEventImportanceAsString(int importance) {
		// Only exact single values are named. Anything else, including combined bits like 0x0C or
		// LOG_FAILURE, gives "".
		switch (importance) {
		case TRANSIENT:
			return "transient";
		case MINOR:
			return "minor";
		case SIGNIFICANT:
			return "significant";
		case ERROR:
			return "error";
		case FATAL:
			return "fatal";
		case MANAGEMENT:
			return "management";
		}

		return "";
	}
	
	/**
	 * @param ee the event entry
	 * @return the string representation of the event importance
	 */
	public static final String getEventImportanceAsString(EventEntry ee) {
		return ee.getEventImportanceAsString();
	}
	
	/**
	 * @param importance the importance as a string value
	 * @return the id of this event importance (as given by the static field values)
	 */
	public static final int getEventImportanceAsId(String importance) {
		// Case-insensitive. Unknown names give -1, and a null argument throws
		// NullPointerException.
		if (importance.equalsIgnoreCase("transient"))
			return TRANSIENT;
		else if (importance.equalsIgnoreCase("minor"))
			return MINOR;
		else if (importance.equalsIgnoreCase("significant"))
			return SIGNIFICANT;
		else if (importance.equalsIgnoreCase("error"))
			return ERROR;
		else if (importance.equalsIgnoreCase("fatal"))
			return FATAL;
		else if (importance.equalsIgnoreCase("management"))
			return MANAGEMENT;
		return -1;
	}
	
	/**
	 * Writes the events out in plain text format.
	 * 
	 * @param out writer
	 */
	public void printEvents(PrintWriter out) {
		synchronized (events) {
			for (int i = 0; i < events.size(); i++) {
				EventEntry ee = events.get(i);
				out.print("event(" + ee.getEventTime());
				out.print(", " + ee.getEventTheme() + ", ");
				out.print(getEventImportanceAsString(ee.getEventImportance()));
				if (ee.getEventType() == EXCEPTION_EVENT) {
					out.println(", exception)");
					((ExceptionEvent)ee).getEventException().printStackTrace(out);
				} else if (ee.getEventType() == MESSAGE_EVENT) {
					out.print(", message) = ");
					out.println(((MessageEvent)ee).getEventMessage());
				} else if (ee.getEventType() == MANAGEMENT_EVENT) {
					out.print(", management) = ");
					out.println(ee.getEventMessage());
				}
			}
		}
	}

	/**
	 * Create an event entry given the parameters.
	 * @param type the type of event
	 * @param id the unique event id
	 * @param message the message
	 * @param d time of event
	 * @param importance importance of event
	 * @param theme message theme
	 * @param userData userData object (includes alarm information if any)
	 * @return the event created as described by the parameters
	 */
	public static EventEntry createEventEntry(int type, int id, Object message,
			Date d, int importance, String theme, Object userData) {		
		// A null message becomes "" for message and management events. For exception events,
		// anything that is not an Exception gives a null exception. Unknown types return null.
		switch (type) {
		case EventLog.MESSAGE_EVENT:		
			return new MessageEvent(id, d, theme, importance, message != null?message.toString():"", userData);		
		case EventLog.EXCEPTION_EVENT:
			return new ExceptionEvent(id, d, theme, importance, message instanceof Exception?(Exception)message:null, userData);		
		case EventLog.MANAGEMENT_EVENT:
			return new ManagementEvent(id, d, theme, importance, message != null?message.toString():"", userData);
		}

		return null;
	}
	
	/**
	 * Export the event entry, including any user data. 
	 * 
	 * @param e the event entry
	 * @return the event exported as a map
	 */
	public static Map exportEventEntry(EventEntry e) {
		//id, message, time, theme, importance, userData...
		HashMap map = new HashMap();
		// Every value is a String except userData, which is stored as the object itself. Time is
		// in epoch milliseconds, e.g. "1000" for one second after the epoch. The message may be
		// null for an exception without a message.
		map.put("id", new Integer(e.getEventId()).toString());		
		map.put("type", new Integer(e.getEventType()).toString());		
		map.put("time", String.valueOf(e.getEventTime().getTime()));
		map.put("theme", e.getEventTheme());
		map.put("importance", e.getEventImportanceAsString());
		map.put("message", e.getEventMessage());
		
		if (e instanceof ExceptionEvent)
			map.put("exception", new String(XMLUtils.encodeObject(((ExceptionEvent)e).exception)));
		else if (e instanceof ManagementEvent)
			map.put("expired", String.valueOf(((ManagementEvent)e).isExpired()));		
		
		if (e.getEventUserData()!=null)
			map.put("userData", e.getEventUserData());
		
		return map;
	}
	
	/**
	 * Import the event from the map and add to the event list. 
	 * @param m the event as a map
	 * @return true for successful import
	 */
	public boolean importEventEntry(Map m) {
		// Only id and type are required. A missing key reads as "null" through String.valueOf, so
		// a missing time throws NumberFormatException and a missing importance maps to -1.
		if (m.containsKey("id") && m.containsKey("type")) {
			EventEntry e = null;
			
			String sid = m.get("id").toString();		
			String stype = m.get("type").toString();		
			String message = m.get("message") != null ? m.get("message").toString() : "";
			String theme = String.valueOf(m.get("theme"));
			String impo = String.valueOf(m.get("importance"));
			String time = String.valueOf(m.get("time"));
			// The id from the map is kept as is and lastId does not advance, so it may match ids
			// already in this log.
			int id = Integer.valueOf(sid).intValue();
			int type = Integer.valueOf(stype).intValue();
			Date d = new Date(Long.valueOf(time).longValue());
			Object userData = m.get("userData"); 
			
			switch (type) {
			case EventLog.MESSAGE_EVENT:		
				e = new MessageEvent(id, d, theme, getEventImportanceAsId(impo), message != null?message:"", userData);
				break;		
			// An exported exception event comes back as a MessageEvent holding the exception's
			// message text; the "exception" entry of the map is not read.
			case EventLog.EXCEPTION_EVENT:
				e = new MessageEvent(id, d, theme, getEventImportanceAsId(impo), message, userData);
				break;		
			case EventLog.MANAGEMENT_EVENT:
				ManagementEvent me = new ManagementEvent(id, d, theme, getEventImportanceAsId(impo), message != null?message:"", userData);
				// A missing "expired" key reads as "null", which Boolean.valueOf turns into false.
				me.setExpired(Boolean.valueOf(String.valueOf(m.get("expired"))));
				e = me;
				break;
			}

			if (e != null) {
				addEvent(e);
				return true;
			} 
		}
		
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringWriter swriter = new StringWriter();
		PrintWriter writer = new PrintWriter(swriter);
		
		printEvents(writer);
		
		return swriter.toString();
	}
	
	private void addClonedEvent(EventEntry ee) {
		addEvent((EventEntry)ee.clone());
	}
	
	/**
	 * Import an event into this event log.
	 * @param ee a cloned version of this event. 
	 * @return the new id of the event (-1 means the event was not added).
	 */
	public int importEvent(EventEntry ee) {
		// The caller's entry itself is stored, not a clone. Its id is overwritten with this log's
		// next id, so with lastId at 7 it becomes 8.
		if (ee == null)
			return -1;

		//Usually the same event log can hold very similar alarms
		//so we need to make the id unique to this event log.
		synchronized (events) {
			ee.id = ++lastId;
			
			addEvent(ee);	
		
			return ee.id;
		}
	}
	
	/**
	 * Appends the entry, then re-sorts by time when its time is not after the last event time.
	 * This keeps the list in the ascending order that calculateTimeExtent and the first and last
	 * time queries rely on. The lock is reentrant, so calls from methods already holding it are
	 * fine.
	 */
	private void addEvent(EventEntry ee) {
		synchronized (events) {
			events.add(ee);
			firstTime = null;
			lastTime = null;
			
			// The new entry is compared with the entry before it, so the first entry added after
			// a clear needs no sort.
			if (events.size() > 1 && ee.getEventTime().getTime() <= events.get(events.size()-2).getEventTime().getTime()) {
				//This event does not exist in the list order so needs to be
				//inserted in order
				ArrayUtilities.sort(events, new Comparator() {
					public int compare(Object arg0, Object arg1) {
						EventEntry e0 = (EventEntry)arg0;
						EventEntry e1 = (EventEntry)arg1;
						
						// Equal times compare as 0, so entries sharing a time keep whatever
						// relative order the sort leaves them in.
						if (e0.getEventTime().equals(e1.getEventTime()))
							return 0;
							
						return e0.getEventTime().before(e1.getEventTime())?-1:1;
					}					
				});
			}
		}		
	}
	
	/**
	 * Relies on the ascending order kept by addEvent and on the caller holding the lock. An empty
	 * list leaves both times null.
	 */
	private void calculateTimeExtent() {
		//Obtain the new first time...
		this.firstTime = null;
		this.lastTime = null;

		if (events.size() != 0) {
			this.firstTime = events.get(0).getEventTime();
			this.lastTime = events.get(events.size()-1).getEventTime();
		}
	}
	
	
	/**
	 * A management event allows the use of alarms within the event log.
	 */
	public static class ManagementEvent extends EventEntry {
		
		String message;
		boolean expired = false;
		
		/**
		 * @param id
		 * @param time
		 * @param theme
		 * @param importance
		 * @param message
		 * @param userData 
		 */
		public ManagementEvent(int id, Date time, String theme, int importance,
				String message, Object userData) {
			super(id, time, theme, importance, userData);
			this.message = message;
		}

		/**
		 * Leaves every field at its default, with a null time and theme, so the entry cannot be
		 * added to a log until setLogTime has run.
		 */
		public ManagementEvent() {
			super();
		}
		
		/*
		 * (non-Javadoc)
		 * @see au.jalrara.app.util.EventLog.EventEntry#getEventMessage()
		 */
		public String getEventMessage() {
			return message;
		}

		/*
		 * (non-Javadoc)
		 * @see au.jalrara.app.util.EventLog.EventEntry#getEventType()
		 */
		public int getEventType() {
			return MANAGEMENT_EVENT;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#clone()
		 */
		public Object clone() {
			return new ManagementEvent(getEventId(), getEventTime(),
					getEventTheme(), getEventImportance(),
					message, getEventUserData());
		}
		
		/**
		 * @param b true if the alarm has been acknowledged
		 */
		public void setExpired(boolean b) {
			expired = b;
		}

		/**
		 * @return true if the alarm has been acknowledged
		 */
		public boolean isExpired() {
			return expired;
		}
		
		/**
		 * @param message The message to set.
		 */
		public void setMessage(String message) {
			this.message = message;
		}
		
		/**
		 * @param importance The importance to set.
		 */
		public void setImportance(int importance) {
			this.importance = importance;
		}

		/**
		 * @param logTime The logTime to set.
		 */
		public void setLogTime(Date logTime) {
			// Changing an entry already in a log neither re-sorts it nor refreshes the cached time
			// extent.
			this.logTime = logTime;
		}

		/**
		 * @param theme The theme to set.
		 */
		public void setTheme(String theme) {
			this.theme = theme;
		}

		/**
		 * @param userData The userData to set.
		 */
		public void setUserData(Object userData) {
			this.userData = userData;
		}
	}

	/**
	 * An message event has a string message associated with it.
	 */
	public static class MessageEvent extends EventEntry {
		String message;
		
		/**
		 * @param id
		 * @param time
		 * @param theme
		 * @param importance
		 * @param message
		 * @param userData
		 */
		public MessageEvent(int id, Date time, String theme, int importance, String message, Object userData) {
			super(id, time, theme, importance, userData);
			this.message = message;
		}

		/*
		 * (non-Javadoc)
		 * @see au.jalrara.app.util.EventLog.EventEntry#getEventMessage()
		 */
		public String getEventMessage() {
			return message;
		}

		/*
		 * (non-Javadoc)
		 * @see au.jalrara.app.util.EventLog.EventEntry#getEventType()
		 */
		public int getEventType() {
			return MESSAGE_EVENT;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#clone()
		 */
		public Object clone() {
			// The clone shares the message and user data references.
			return new MessageEvent(getEventId(), getEventTime(),
					getEventTheme(), getEventImportance(),
					message, getEventUserData());
		}
	}
	
	/**
	 * An exception event has an exception associated with it.
	 */
	public static class ExceptionEvent extends EventEntry {
		Exception exception;
		
		/**
		 * @param id
		 * @param time
		 * @param theme
		 * @param importance
		 * @param ex
		 * @param userData 
		 */
		public ExceptionEvent(int id, Date time, String theme, int importance, Exception ex, Object userData) {
			super(id, time, theme, importance, userData);
			this.exception = ex;
		}

		/**
		 * @return the exception associated with this event
		 */
		public Exception getEventException() {
			return exception;
		}

		/*
		 * (non-Javadoc)
		 * @see au.jalrara.app.util.EventLog.EventEntry#getEventType()
		 */
		public int getEventType() {
			return EXCEPTION_EVENT;
		}

		/* 
		 * Return the exception's message (may be null). 
		 * (non-Javadoc)
		 * @see au.jalrara.app.util.EventLog.EventEntry#getEventMessage()
		 */
		public String getEventMessage() {
			// Gives "" when there is no exception, but null when the exception has no message.
			return exception != null?exception.getMessage():"";
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#clone()
		 */
		public Object clone() {
			return new ExceptionEvent(getEventId(), getEventTime(),
					getEventTheme(), getEventImportance(),
					exception, getEventUserData());
		}
	}
	
	/**
	 * An event entry provides the static information for each event.
	 */
	public abstract static class EventEntry {
		/**
		 * Unique event identifier (reference number).
		 */
		protected int id;
		
		/**
		 * Time of the event.
		 */
		protected Date logTime;
		
		/**
		 * Theme of the event.
		 */
		protected String theme;
		
		/**
		 * Importance of event.
		 */
		protected int importance;
		
		/**
		 * User specific data (optionally provided at creation).
		 */
		protected Object userData;
		
		/**
		 * Default constructor.
		 * 
		 * @param id unique id of the event entry
		 * @param time time of creation for the event entry
		 * @param theme theme of the event
		 * @param importance importance of the event
		 * @param userData user defined data (may be null)
		 */
		public EventEntry(int id, Date time, String theme, int importance, Object userData) {
			// Importance is stored as given and is not checked against the constants.
			super();
			this.id = id;
			this.logTime = time;
			this.theme = theme;
			this.importance = importance;
			this.userData = userData;
		}
		
		private EventEntry() {
		}
		
		/**
		 * @return returns the unique event id
		 */
		public int getEventId() {
			return id;
		}
		
		/**
		 * @return returns the time the event occurred
		 */
		public Date getEventTime() {
			return logTime;
		}
		
		/**
		 * @return returns theme of the event
		 */
		public String getEventTheme() {
			return theme;
		}

		/**
		 * @return returns the importance of the event
		 */
		public int getEventImportance() {
			return importance;
		}
		
		/**
		 * @return returns the user specific data associated with this event
		 */
		public Object getEventUserData() {
			return userData;
		}
		
		/**
		 * @param data The user data to set.
		 */
		public void setEventUserData(Object data) {
			this.userData = data;
		}
		
		/**
		 * @return returns the type of event
		 */
		public abstract int getEventType();
		
		/**
		 * @return returns the event message associated with this event
		 */
		public abstract String getEventMessage();
		
		/* (non-Javadoc)
		 * @see java.lang.Object#clone()
		 */
		public abstract Object clone();
		
		/**
		 * @return the string representation of the event importance
		 */
		public String getEventImportanceAsString() {
			return EventLog.getEventImportanceAsString(importance);
		}
		
		/**
		 * @param importanceString the importance as a string value
		 * @return the id of this event importance (as given by the static field values)
		 */
		public int getEventImportanceAsId(String importanceString) {
			return EventLog.getEventImportanceAsId(importanceString);
		}	
	}
}
