/*
 * Steps through hourly tick times every freq hours, as seconds since the epoch, using the calendar
 * TimeIterator sets up.
 */
package au.jalrara.dmpl.plot.primitives;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HourIterator extends TimeIterator {
	public HourIterator(Date min, Date max, int freq, double zoneOffset) {
		super(min, max, freq, zoneOffset);
		initialise();
	}
	public HourIterator(Date min, Date max, int freq, TimeZone tz) {
		super(min, max, freq, tz);
		initialise();
	}
	private void initialise() {
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// Truncates to the whole hour, then steps back so prev is two steps and cur one step
		// before it; e.g. 10:37 with freq 3 gives 04:00 and 07:00.
		c.set(year,month,day,hour,0,0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.HOUR_OF_DAY, -2 * freq);
		prevValue = (double) c.getTime().getTime() / 1000.0;
		c.add(Calendar.HOUR_OF_DAY, freq);
		curValue = (double) c.getTime().getTime() / 1000.0;		
	}

	public double nextValue() {
		return super.nextValue(Calendar.HOUR_OF_DAY);
	}
}
