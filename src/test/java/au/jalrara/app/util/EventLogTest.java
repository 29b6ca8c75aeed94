/*
 * Adds events at times 10, 20 and then 15. getEvents must return them sorted by time, putting 15
 * at index 1. The last event time is the latest one, 20, not the one added last.
 */
package au.jalrara.app.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class EventLogTest {

    @Test
    public void anEarlierEventAddedLateIsSortedIn() {
        EventLog log = new EventLog();
        for (long t : new long[] {10, 20, 15})
            log.addMessage(new Date(t), "theme", 1, "at " + t);
        EventLog.EventEntry[] events = log.getEvents();
        assertEquals(15, events[1].getEventTime().getTime());
        assertEquals(20, log.getLastEventTime().getTime());
    }
}
