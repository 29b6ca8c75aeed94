package au.jalrara.dmpl.plot.primitives;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <code>SecondIterator</code> class iterates over the axis broken up into time
 * according to seconds. It assumes the axis given as input spans a period of
 * minutes or seconds.
 * 
 */
public class SecondIterator extends TimeIterator {

  /**
   * Create an SecondIterator for iterating over the given range.
   * 
   * @param min
   *          The minimum value to consider
   * @param max
   *          The maximum value to consider
   * @param freq
   *          The frequency to use
   * @param zoneOffset
   *          The timezone as a fraction of a day. Cannot be applied at sub-day
   *          precision.
   */
  public SecondIterator(Date min, Date max, int freq, double zoneOffset) {
    super(min, max, freq, zoneOffset);
    initialise();
  }

  /**
   * @param min
   *          The minimum value to consider
   * @param max
   *          The maximum value to consider
   * @param freq
   *          The frequency to use
   * @param tz
   *          The time zone to use
   */
  public SecondIterator(Date min, Date max, int freq, TimeZone tz) {
    super(min, max, freq, tz);
    initialise();
  }

  /*
   * Truncates the calendar to whole seconds and sets the previous and current
   * values two and one steps before it.
   */
  private void initialise() {
    int year = c.get(Calendar.YEAR);
    int month = c.get(Calendar.MONTH);
    int day = c.get(Calendar.DAY_OF_MONTH);
    int hour = c.get(Calendar.HOUR_OF_DAY);
    int minute = c.get(Calendar.MINUTE);
    int second = c.get(Calendar.SECOND);
    c.set(year, month, day, hour, minute, second);
    c.set(Calendar.MILLISECOND, 0);
    // prevValue is two steps back and curValue one step back. For example, freq 5 at 12:00:10
    // gives 12:00:00 and 12:00:05.
    c.add(Calendar.SECOND, -2 * freq);
    // Milliseconds since the epoch are divided by 1000.0, so values are in seconds.
    prevValue = c.getTime().getTime() / 1000.0;
    c.add(Calendar.SECOND, freq);
    curValue = c.getTime().getTime() / 1000.0;
  }

  public double nextValue() {
    // This delegates with seconds as the step field.
    return super.nextValue(Calendar.SECOND);
  }

}
