package au.jalrara.dmpl.plot.primitives;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 
 * A time iterator that gives incremental increases in years.
 * 
 */
public class YearIterator extends TimeIterator {

  /**
   * Construct a time iterator that increments years.
   */
  public YearIterator(Date min, Date max, int freq, double zoneOffset) {
    super(min, max, freq, zoneOffset);
    // Runs after the superclass has set c and freq, which it reads.
    initialise();
  }

  /**
   * Construct a time iterator that increments years with the specified time
   * zone.
   */
  public YearIterator(Date min, Date max, int freq, TimeZone tz) {
    super(min, max, freq, tz);
    initialise();
  }

  /**
   * Move the iterator to the appropriate time for this type of iterator.
   */
  private void initialise() {

    // Find the year
    int year = c.get(Calendar.YEAR);
    // This rounds the year using integer arithmetic
    year = year / freq * freq;
    // Set calendar to first moment of the year
    c.set(year, Calendar.JANUARY, 1, 0, 0, 0);
    c.set(Calendar.MILLISECOND, 0);
    // We work backwards because the first next() will operate from
    // current time + step.
    c.add(Calendar.YEAR, -2 * freq);
    // For example, 2023 with freq 5 rounds to 2020; backing up gives prevValue 2010 and curValue
    // 2015, so the first nextValue returns 2020. A freq of zero throws when rounding.
    prevValue = c.getTime().getTime() / 1000.0;
    c.add(Calendar.YEAR, freq);
    curValue = c.getTime().getTime() / 1000.0;

  }

  /**
   * Return a double value of the next stepped time (seconds since epoch)
   */
  public double nextValue() {
    // Each call advances the calendar by freq years.
    return super.nextValue(Calendar.YEAR);
  }

}
