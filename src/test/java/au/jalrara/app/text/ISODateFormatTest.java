/*
 * Checks ISODateFormat's parsing of dates, including an optional "<unit> since" prefix, fractional
 * fields and zone suffixes. It also checks the main method, whose printed output is captured and
 * compared. A date without a zone parses as GMT here, since 1970-01-01 00:01:30.5 gives 90500 ms.
 * Zone offsets move the instant as local time at that offset.
 */
package au.jalrara.app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ISODateFormatTest {

    /**
     * Redirects System.out to a buffer while ISODateFormat.main runs. The finally block restores
     * the old stream even if main throws.
     */
    static String main(String... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            ISODateFormat.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void mainPrintsTheEpochAndItsMillisecondsFromYearZero() {
        String one = main("days since 1970-01-01");
        assertTrue(one, one.startsWith("Date: "));
        String two = main("hours since 1970-01-02 00:00:00");
        // Adding 10 skips the length of "mseconds: ". The two epochs are one day apart, so the
        // printed values differ by 86,400,000 ms whatever the unit word.
        long a = Long.parseLong(one.substring(one.indexOf("mseconds: ") + 10).trim());
        long b = Long.parseLong(two.substring(two.indexOf("mseconds: ") + 10).trim());
        assertEquals(86400000L, b - a);
    }

    @Test
    public void mainReportsABadOrMissingEpoch() {
        // Text that does not parse as a date gets the "No valid epoche" message, and no argument
        // at all gets "No epoche supplied".
        assertEquals("No valid epoche supplied: days since banana", main("days since banana").trim());
        assertEquals("No epoche supplied", main().trim());
    }

    @Test
    public void unitsNeedSinceAndNumbersMustParse() throws Exception {
        ISODateFormat df = new ISODateFormat();
        // 1 minute 30.5 seconds is 90,500 ms, and the "minutes since" prefix leaves the date
        // itself unchanged.
        assertEquals(90500L, df.parse("minutes since 1970-01-01 00:01:30.5").getTime());
        // A fraction on the last field scales that field, so 00.75 minutes is 45 s, or 45,000 ms.
        assertEquals(45000L, df.parse("1970-01-01 00:00.75").getTime());
        // Each string must be refused: a unit without "since", a date with only two parts, a
        // non-numeric month, and an unknown zone word.
        for (String bad : new String[] {"days after 1970-01-01", "1970-01", "1970-xx-01", "1970-01-01 00:00 Mars"})
            try {
                df.parse(bad);
                org.junit.Assert.fail(bad);
            } catch (java.text.ParseException expected) {
            }
    }

    @Test
    public void zoneMinutesCountAsMinutes() throws Exception {
        ISODateFormat df = new ISODateFormat();
        long hours = df.parse("1970-01-01 00:00 +03").getTime();
        // Adding ":40" to +03 moves the instant by 40 minutes, or 2,400,000 ms. Adding ":30" to
        // -05 moves it by 30 minutes, or 1,800,000 ms.
        assertEquals(2400000L, Math.abs(df.parse("1970-01-01 00:00 +03:40").getTime() - hours));
        long back = df.parse("1970-01-01 00:00 -05").getTime();
        assertEquals(1800000L, Math.abs(df.parse("1970-01-01 00:00 -05:30").getTime() - back));
    }

    @Test
    public void zoneOffsetsAreLocalTimeAtThatOffset() throws Exception {
        ISODateFormat df = new ISODateFormat();
        long noon = df.parse("2000-01-01 12:00:00").getTime();
        // Noon at -05:30 is 5.5 hours later than noon GMT, a difference of 19,800,000 ms. Noon at
        // GMT+10 is 10 hours earlier, or 36,000,000 ms.
        assertEquals(noon + 19800000L, df.parse("2000-01-01 12:00:00 -05:30").getTime());
        assertEquals(noon - 36000000L, df.parse("2000-01-01 12:00:00 GMT+10").getTime());
        // getTimeZoneOffset gives seconds east of GMT, so -05:30 is -19800.
        assertEquals(-19800.0, df.getTimeZoneOffset("2000-01-01 12:00:00 -05:30"), 0);
        // Value 0 in the first unit is the reference instant itself. Converted to seconds since
        // 1970, it equals that instant's milliseconds divided by 1000.
        assertEquals((noon - 36000000L) / 1000., DateTime.convertTime(0, "hours since 2000-01-01 12:00 +10",
                "seconds since 1970-01-01 00:00:00", df), 0);
    }
}
