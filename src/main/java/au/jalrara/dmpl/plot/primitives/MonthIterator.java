package au.jalrara.dmpl.plot.primitives;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * An Iterator that allows you to traverse a range of times in
 * steps of a month (or a multiple of a month).
 * <p/>
 * See the documentation for {@link TimeIterator} for more information
 * on how this class is used
 *
 */
public class MonthIterator extends TimeIterator
{
    /**
     * Creates an Iterator that can be used to traverse a time range with
     * a step size specified in months.
     *
     * @param min      The lower end of the time range.
     * @param max      The upper end of the time range.
     * @param freq     The interval in months.
     * @param timeZone The time zone offset used to determine local time.
     */
    public MonthIterator(Date min, Date max, int freq, double timeZone)
    {
        super(min, max, freq, timeZone);
        initialise();
    }

    /**
     * Creates an Iterator that can be used to traverse a time range with
     * a step size specified in months.
     *
     * @param min      The lower end of the time range.
     * @param max      The upper end of the time range.
     * @param freq     The interval in months.
     * @param timeZone The time zone used to determine local time.
     */
    public MonthIterator(Date min, Date max, int freq, TimeZone timeZone)
    {
        super(min, max, freq, timeZone);
        initialise();
    }

    /**
     * Initialise the bounds of the Iterator.
     */
    private void initialise()
    {
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        // Truncates to midnight on the first of the month, so every step lands on a month start
        // whatever the month's length.
        c.set(year, month, 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Steps back two intervals. For example, March with freq 3 gives prevValue on 1 September
        // of the previous year and curValue on 1 December.
        c.add(Calendar.MONTH, -2 * freq);
        // Values are seconds since the epoch, as doubles.
        prevValue = c.getTime().getTime() / 1000.0;
        c.add(Calendar.MONTH, freq);
        curValue = c.getTime().getTime() / 1000.0;
    }

    /**
     * Get the next time in the increment.
     *
     * @return Time at the next time interval.
     */
    public double nextValue()
    {
        // Steps through Calendar.MONTH, so months of different lengths are handled by the
        // calendar.
        return super.nextValue(Calendar.MONTH);
    }
}
