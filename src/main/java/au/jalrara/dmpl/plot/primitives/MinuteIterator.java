package au.jalrara.dmpl.plot.primitives;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * An Iterator that allows you to traverse a range of times in
 * steps of a minute (or a multiple of a minute).
 * <p/>
 * See the documentation for {@link TimeIterator} for more information
 * on how this class is used.
 *
 */
public class MinuteIterator extends TimeIterator
{
    /**
     * Creates an Iterator that can be used to traverse a time range with
     * a step size specified in minutes.
     *
     * @param min      The lower end of the time range.
     * @param max      The upper end of the time range.
     * @param freq     The interval in minutes.
     * @param timeZone The time zone offset used to determine local time.
     */
    public MinuteIterator(Date min, Date max, int freq, double timeZone)
    {
        super(min, max, freq, timeZone);
        initialise();
    }

    /**
     * Creates an Iterator that can be used to traverse a time range with
     * a step size specified in minutes.
     *
     * @param min      The lower end of the time range.
     * @param max      The upper end of the time range.
     * @param freq     The interval in minutes.
     * @param timeZone The time zone used to determine local time.
     */
    public MinuteIterator(Date min, Date max, int freq, TimeZone timeZone)
    {
        super(min, max, freq, timeZone);
        initialise();
    }

    /**
     * Initialise the bounds of the Iterator.
     */
    private void initialise()
    {
        // Truncates to the whole minute, then steps back two intervals. For example, 10:07:30 with
        // freq 5 gives prevValue 09:57:00 and curValue 10:02:00.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        c.set(year, month, day, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, -2 * freq);
        // Values are seconds since the epoch, as doubles.
        prevValue = c.getTime().getTime() / 1000.0;
        c.add(Calendar.MINUTE, freq);
        curValue = c.getTime().getTime() / 1000.0;
    }

    /**
     * Get the next time in the increment.
     *
     * @return Time at the next time interval.
     */
    public double nextValue()
    {
        // Steps through Calendar.MINUTE, so the field arithmetic is done by the calendar.
        return super.nextValue(Calendar.MINUTE);
    }
}
