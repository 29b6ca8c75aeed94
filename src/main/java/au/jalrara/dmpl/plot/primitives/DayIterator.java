/*
 * Steps through day boundaries `freq` days apart, as seconds since the epoch, on the calendar set
 * up by TimeIterator.
 */
package au.jalrara.dmpl.plot.primitives;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DayIterator extends TimeIterator {

	public DayIterator(Date min, Date max, int freq, double zoneOffset) {
		super(min, max, freq, zoneOffset);
		initialise();
	}

	public DayIterator(Date min, Date max, int freq, TimeZone tz) {
		super(min, max, freq, tz);
		initialise();
	}

	private void initialise() {

		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH);
		int d = c.get(Calendar.DATE);

		// Truncate to midnight, step back two periods, then forward one. For example, freq 1 on
		// the 10th gives prevValue the 8th and curValue the 9th.
		c.set(y, m, d, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, -2 * freq);

		prevValue = c.getTime().getTime() / 1000.0;

		c.add(Calendar.DATE, freq);

		curValue = c.getTime().getTime() / 1000.0;

	}

	public double nextValue() {
		return super.nextValue(Calendar.DATE);
	}

}
