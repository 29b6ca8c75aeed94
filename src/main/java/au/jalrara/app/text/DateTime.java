/*
 * Static helpers for time units, epoch-relative values and date strings. A unit word resolves
 * through units, whose array positions are the unit-type constants, to a scale in seconds.
 * getSeconds, convertToScaledUnits, convertTimes and getValue all scale by units[type].scale.
 * parseDate, removeTimeZone and toUTC handle date strings and zone offsets, with DATEFORMATS as
 * the shared list of patterns.
 */
package au.jalrara.app.text;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.util.ParserUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

import sun.util.calendar.ZoneInfo;

public class DateTime {

    /**
     * Each constant is an index into units, so units[MINUTE] (index 8) is the "minute" entry with
     * scale 60. Changing a value or reordering units changes both the lookup and the name printed
     * by convertToScaledUnits.
     */
    public static final int MICROSECOND = 1;
    public static final int MILLISECOND = 3;
    public static final int SECOND = 6;
    public static final int MINUTE = 8;
    public static final int HOUR = 11;
    public static final int DAY = 13;
    public static final int WEEK = 14;
    public static final int MONTH = 15;
    public static final int YEAR = 17;

    private DateTime() {
    };

    /**
     * parseDate and DateFormatVerificator try these in this order, so the first pattern that
     * parses a string fixes its date, and patterns with a time come before date-only ones.
     */
    public static final SimpleDateFormat[] DATEFORMATS = {
            new SimpleDateFormat("dd.MM.yyyy HH:mm:ss"),
            new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"),
            new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"),
            new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"),
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
            new SimpleDateFormat("yyyy.MM.dd HH:mm:ss"),
            new SimpleDateFormat("yyyyMMdd'.'HHmmss"),
            new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss z"),
            new SimpleDateFormat("yyMMddHHmmssZ"),
            new SimpleDateFormat("EEE, MMM d', 'yy"),
            new SimpleDateFormat("dd.MM.yyyy"),
            new SimpleDateFormat("dd-MM-yyyy"),
            new SimpleDateFormat("dd/MM/yyyy"),
            new SimpleDateFormat("yyyy/MM/dd"),
            new SimpleDateFormat("yyyy.MM.dd"),
            new SimpleDateFormat("yyyy-MM-dd")

    };

    public static final long MILLISEC_TO_01011970 = 62167392000000L;

    // the entry at each unit type's index carries that type's canonical name
    protected static final TimeUnits[] units = { new TimeUnits("us", 1E-6, MICROSECOND),
            new TimeUnits("usec", 1E-6, MICROSECOND), new TimeUnits("ms", 1E-3, MILLISECOND),
            new TimeUnits("msec", 1E-3, MILLISECOND), new TimeUnits("s", 1.0, SECOND),
            new TimeUnits("sec", 1.0, SECOND), new TimeUnits("second", 1.0, SECOND),
            new TimeUnits("min", 60.0, MINUTE), new TimeUnits("minute", 60.0, MINUTE),
            new TimeUnits("h", 60. * 60., HOUR),
            new TimeUnits("hr", 60. * 60., HOUR),
            new TimeUnits("hour", 60. * 60., HOUR),
            new TimeUnits("d", 60. * 60. * 24., DAY),
            new TimeUnits("day", 60. * 60. * 24., DAY),
            new TimeUnits("week", 60. * 60. * 24. * 7., WEEK),
            new TimeUnits("mon", 60. * 60. * 24. * 30., MONTH),
            new TimeUnits("month", 60. * 60. * 24. * 30., MONTH),
            new TimeUnits("yr", 60. * 60. * 24. * 365., YEAR),
            new TimeUnits("year", 60. * 60. * 24. * 365., YEAR) };
    protected static final int[] unitTypes = { YEAR, MONTH, WEEK, DAY, HOUR,
            MINUTE, SECOND, MILLISECOND, MICROSECOND };

    /**
     * A leading number sets the scale and a following word sets the unit, which defaults to
     * seconds. "2.5 min" gives 150, "hour" gives 3600 and a bare "5" gives 5. A second token that
     * doesn't start with a letter is ignored. A bad number or blank input raises ParseException.
     */
    public static double getSeconds(final String scaledUnits)
            throws ParseException {

        final StringTokenizer st = new StringTokenizer(scaledUnits);
        double scale = 1.0;
        int utype = SECOND;
        if (st.hasMoreTokens()) {
            String token = st.nextToken();

            if (!Character.isLetter(token.charAt(0))) {
                try {

                    scale = Double.valueOf(token).doubleValue();
                    if (st.hasMoreTokens()) {
                        token = st.nextToken();
                    } else
                        return scale;
                } catch (final Exception e) {
                    throw new ParseException(e.getMessage(), 0);
                }
            }
            if (Character.isLetter(token.charAt(0))) {
                utype = getUnitType(token);
            }
            scale = scale * units[utype].scale;
            return scale;
        } else
            throw new ParseException("Invalid time units (" + scaledUnits
                    + ") specified.", 0);
    }

    /**
     * Only the first word counts. It is lowercased, and a trailing s is dropped if the word is
     * longer than two letters, so "Hours" becomes "hour" and "ms" stays. Aliases return their
     * canonical type: "hr" gives HOUR.
     */
    public static int getUnitType(final String unit) throws ParseException {
        final StringTokenizer st = new StringTokenizer(unit);
        String token;
        if (st.hasMoreTokens()) {

            token = st.nextToken();

            if (Character.isLetter(token.charAt(0))) {
                token = token.toLowerCase();
                if (token.length() > 2 && token.endsWith("s"))
                    token = token.substring(0, token.length() - 1);
                for (int i = 0; i < units.length; i++)
                    if (token.equals(units[i].name))
                        return units[i].unitType;
            }
        }
        throw new ParseException("Invalid time units (" + unit + ") specified.",
                0);
    }

    /**
     * Accepts only the nine unit-type constants, so alias indices of units are refused. 7200
     * seconds with HOUR gives "2.0 hour", the double as string concatenation prints it.
     */
    public static String convertToScaledUnits(final double secs,
            final int unitType) {

        switch (unitType) {
        case MICROSECOND:
        case MILLISECOND:
        case SECOND:
        case MINUTE:
        case HOUR:
        case DAY:
        case WEEK:
        case MONTH:
        case YEAR:
            return secs / units[unitType].scale + " "
                    + units[unitType].name;
        default:
            throw new IllegalArgumentException(
                    "An invalid time unit type was specified.");
        }
    }

    /**
     * Takes the largest unit not above seconds and falls back to seconds unless the value is a
     * whole multiple of it. 7200 gives "2.0 hour", while 5400 rescales to 3600 and gives "5400.0
     * second". The int truncation lets values under one second keep the sub-second unit they
     * matched.
     */
    public static String convertToScaledUnits(final double seconds) {

        int unitType = SECOND;
        for (int i = 0; i < unitTypes.length; i++)
            if (seconds >= units[unitTypes[i]].scale) {
                unitType = unitTypes[i];
                break;
            }

        final double scale = units[unitType].scale;

        final double rescaledValue = Math.floor(seconds / scale) * scale;

        if ((int) seconds != (int) rescaledValue)
            unitType = SECOND;

        return DateTime.convertToScaledUnits(seconds, unitType);
    }

    public static double convertTime(final double oldValue,
            final String oldEpoch, final String newEpoch,
            final DateFormat df) throws ParseException {
        final double[] temp = new double[1];
        temp[0] = oldValue;
        return DateTime.convertTimes(temp, oldEpoch, newEpoch, df)[0];
    }

    public static double[] convertTimes(final double[] oldValues,
            final String oldEpoch, final String newEpoch, final DateFormat df)
            throws ParseException {
        return convertTimes(oldValues, oldEpoch, newEpoch, df, false);
    }

    /**
     * One epoch string supplies both values after StringSupport.removeAllQuotes: its first word
     * gives the unit through getUnitType, and df.parse of the same string gives the base date.
     */
    public static double[] convertTimes(final double[] oldValues,

    final String oldEpoch, final String newEpoch, final DateFormat df,
            final boolean ignoreLeap) throws ParseException {


        final String oldEpochString = StringSupport.removeAllQuotes(oldEpoch);
        final String newEpochString = StringSupport.removeAllQuotes(newEpoch);

        final int oldUnitType = getUnitType(oldEpochString);
        final int newUnitType = getUnitType(newEpochString);

        final Date oldDate = df.parse(oldEpochString);
        final Date newDate = df.parse(newEpochString);

        return convertTimes(oldValues, oldUnitType, oldDate, newUnitType,
                newDate, ignoreLeap);
    }

    public static double convertTime(final double oldValue,
            final int oldUnitType, final Date oldEpoch,
            final int newUnitType, final Date newEpoch) {
        final double[] temp = new double[1];
        temp[0] = oldValue;
        return convertTimes(temp, oldUnitType, oldEpoch, newUnitType, newEpoch)[0];
    }

    public static double[] convertTimes(final double[] oldValues,
            final int oldUnitType, final Date oldEpoch,
            final int newUnitType, final Date newEpoch) {
        return convertTimes(oldValues, oldUnitType, oldEpoch, newUnitType,
                newEpoch, false);
    }

    /**
     * Each result is old × s + o, where s is oldScale/newScale and o is the epoch gap in seconds,
     * less the raw zone offsets, divided by newScale. Both offsets come from one default-zone
     * Calendar. For example, with DAY to HOUR and the old epoch one day after the new one, s and o
     * are both 24, so 2 days becomes 72 hours.
     */
    public static double[] convertTimes(final double[] oldValues,
            final int oldUnitType, final Date oldEpoch,
            final int newUnitType, final Date newEpoch,
            final boolean ignoreLeap) {

        final double[] newVals = new double[oldValues.length];

        Calendar c = null;
        c = Calendar.getInstance();

        c.setTime(oldEpoch);
        final double oldTZ = ((c.getTimeZone().getRawOffset()) / 1000.);

        final double oldScale = units[oldUnitType].scale;
        c.setTime(newEpoch);

        final double newOffset = (newEpoch.getTime()) / 1000.;
        final double newScale = units[newUnitType].scale;
        final double newTZ = ((c.getTimeZone().getRawOffset()) / 1000.);

        final double oldOffset = (oldEpoch.getTime()) / 1000.;

        final double s = (oldScale) / (newScale);
        final double o = ((oldOffset - oldTZ) - (newOffset - newTZ))
                / (newScale);


        for (int i = 0; i < oldValues.length; i++)
            newVals[i] = (oldValues[i] * s) + o;

        return newVals;
    }

    /**
     * The unit and the base date both come from epoche. Any failure, including a null date from
     * getEpocheDate, returns NaN instead of throwing.
     */
    public static double getValue(final Date value, final String epoche) {
        try {
            return DateTime.getValue(value, DateTime.getUnitType(epoche),
                    DateTime.getEpocheDate(epoche));
        } catch (final Exception e) {
            return Double.NaN;
        }
    }

    public static double getValue(final Date value, final int unitType,
            final String epoche) {
        try {
            return DateTime.getValue(value, unitType,
                    DateTime.getEpocheDate(epoche));
        } catch (final Exception e) {
            return Double.NaN;
        }
    }

    /**
     * Seconds from basedate to value, divided by the unit's scale: two hours later with HOUR gives
     * 2.0. A unitType outside the index range of units returns plain seconds.
     */
    public static double getValue(final Date value, final int unitType,
            final Date basedate) {
        final double offset = (basedate.getTime()) / 1000.;
        final double val = (value.getTime()) / 1000.;
        if (units.length > unitType && unitType >= 0)
            return (val - offset) / units[unitType].scale;
        else
            return val - offset;
    }

    public static Date getEpocheDate(final String unit) {

        try {
            return new ISODateFormat().parse(unit);
        } catch (final Exception e) {
            ApplicationManager.getInstance().error(DateTime.class,
                    "Parsing epoche failed!", e, false);
            return null;
        }

    }

    /**
     * The default-locale date format is tried first. Only if it throws are the DATEFORMATS tried
     * in order, each as a non-lenient clone, so the shared instances keep their settings. Returns
     * null when nothing parses.
     */
    public static Date parseDate(final String s) {
        try {
            return DateFormat.getDateInstance().parse(s);
        } catch (final Exception e) {
            for (int i = 0; i < DATEFORMATS.length; i++)
                try {
                    final SimpleDateFormat f = (SimpleDateFormat) DATEFORMATS[i]
                            .clone();
                    f.setLenient(false);
                    return f.parse(s);
                } catch (final Exception e1) {
                }
            return null;
        }
    }

    public static Date toUTC(final Date d) {
        if (ParserUtils.valid(ApplicationManager.TIME_ZONE))
            return toUTC(d, ApplicationManager.TIME_ZONE);
        return toUTC(d, null);
    }

    /**
     * When ParserUtils.valid rejects timz, d is returned unchanged. Otherwise the zone's raw
     * offset is subtracted, without daylight saving, so a zone ten hours ahead moves d ten hours
     * earlier. An ID that TimeZone doesn't know gives GMT and an offset of zero.
     */
    public static Date toUTC(final Date d, final String timz) {
        if (!ParserUtils.valid(timz))
            Calendar.getInstance();
        else {
            final GregorianCalendar here = new GregorianCalendar(
                    TimeZone.getTimeZone(timz));
            here.setTime(d);
            return new Date(d.getTime() - here.getTimeZone().getRawOffset());
        }
        return d;
    }

    /**
     * Drops the last word and its space when ZoneInfo.getTimeZone returns a zone for it, or when
     * it is UTC in any case: "12:00:00 UTC" becomes "12:00:00". Otherwise, or on an exception, the
     * trimmed string is returned.
     */
    public static String removeTimeZone(String formatstring) {
        formatstring = formatstring.trim();
        final int i = formatstring.lastIndexOf(' ');
        if (i < 0)
            return formatstring;
        final String possibleTimeZone = formatstring.substring(i).trim();
        try {

            final TimeZone tz = ZoneInfo.getTimeZone(possibleTimeZone);
            if (tz != null)
                return formatstring.substring(0, i);
            else
                if (possibleTimeZone.equalsIgnoreCase("UTC"))
                return formatstring.substring(0, i);
            else
                return formatstring;
        } catch (final Exception e) {
            return formatstring;
        }
    }

    public static String timestamp() {
        return Formatting.timestamp();
    }
}
