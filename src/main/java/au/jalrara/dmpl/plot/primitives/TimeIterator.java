package au.jalrara.dmpl.plot.primitives;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.TimeZone;

/**
 * An abstract time iterator.
 * 
 */
public abstract class TimeIterator implements AxisIterator {

  /** Calendar representing the current position of this iterator */
  protected Calendar c;

  /** The frequency of this iterator */
  protected int freq;

  /** True if there are any more times in this sequence */
  protected boolean next;

  /** Current axis value */
  protected double curValue;

  /** Previous value */
  protected double prevValue;

  /** The extent */
  protected AxisExtent extent;

  /** Extent length */
  protected float extentLength;

  /**
   * Create a new time iterator.
   * 
   * @param min
   *          the first time
   * @param max
   *          the last time (inclusive)
   * @param freq
   *          the time interval (Calendar units)
   */
  public TimeIterator(java.util.Date min, java.util.Date max, int freq,
      double zoneOffset) {

    // We need to use a time zone independent of local time zone
    // so that we don't end up with problems crossing daylight savings
    // etc. We use UTC and set the raw offset to the zone offset.
    TimeZone tz = TimeZone.getTimeZone("UTC");
    // The raw offset is in milliseconds and negated: a zoneOffset of 3600 seconds gives -3,600,000
    // ms.
    tz.setRawOffset((int) (-zoneOffset * 1000));

    c = GregorianCalendar.getInstance(tz);
    c.setTime(new Date(min.getTime()));
    // The extent is in seconds since the epoch, the same unit as curValue.
    extent = new AxisExtent(min.getTime() / 1000.0, max.getTime() / 1000.0);
    this.freq = freq;
    extentLength = 0.0f;
    // Starts true even when min is at or past max, so the first nextValue call always succeeds.
    next = true;
  }

  /**
   * Create a new time iterator with a time zone
   * 
   * @param min
   *          the first time
   * @param max
   *          the last time (inclusive)
   * @param freq
   *          the time interval (Calendar units)
   */
  public TimeIterator(java.util.Date min, java.util.Date max, int freq,
      TimeZone tz) {
    c = GregorianCalendar.getInstance(tz);
    c.setTime(new Date(min.getTime()));
    extent = new AxisExtent(min.getTime() / 1000.0, max.getTime() / 1000.0);
    this.freq = freq;
    extentLength = 0.0f;
    next = true;
  }

  /**
   * True if there are any more times
   */
  public boolean hasNext() {
    return next;
  }

  /**
   * Get the next time
   */
  public Object next() {
    return new Double(nextValue());
  }

  public void remove() {
  };

  /**
   * Get the next time value.
   */
  public double nextValue(int timeTag) {

    if (!next)
      throw new NoSuchElementException();

    // Kept so nextAxisExtent can span from the previous tick to this one.
    prevValue = curValue;

    synchronized (c) {
      c.add(timeTag, freq);
      curValue = c.getTime().getTime() / 1000.0;
    }
    // The step that reaches or passes the upper limit is still returned, so the last value may lie
    // beyond max.
    next = !(curValue >= extent.getUpper());
    return curValue;

  }

  /**
   * Return distance along the axis of the current position (0.0-1.0)
   */
  public float getDistanceAlong() {
    // For example lower 0, upper 100 and current 25 give 0.25; values past the upper limit exceed
    // 1.0.
    return (float) ((curValue - extent.getLower()) / extent.getRange());
  }

  /**
   * Get the next axis extent in the sequence
   */
  public AxisExtent nextAxisExtent() {
    double nvalue = nextValue();
    // The fraction of the whole axis range covered by this step, e.g. a 10 s step on a 100 s axis
    // gives 0.1.
    extentLength = (float) ((nvalue - prevValue) / extent.getRange());
    return new AxisExtent(prevValue, nvalue);
  }

  /**
   * Get the length of the current axis extent
   */
  public float getAxisExtentLength() {
    return extentLength;
  }

}
