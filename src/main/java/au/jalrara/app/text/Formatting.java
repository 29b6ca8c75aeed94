/*
 * Shared formatters for timestamps, numbers and error codes. The date formats and df are static
 * instances reused across calls, so the methods that use them are synchronized on the class.
 * convert(double) chooses the number of fraction digits, and whether to use an exponent, from the
 * value's magnitude, then hands the work to convert(double, int, boolean).
 */
package au.jalrara.app.text;

import au.jalrara.app.Constants;
import au.jalrara.app.math.MoreMath;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Formatting implements Constants {

    /**
     * convert reapplies its pattern on this shared instance on every call, so calls are serialized
     * on the class lock.
     */
    protected static DecimalFormat df = new DecimalFormat();
    protected static DateFormat __TIMESTAMP = new SimpleDateFormat(
            "dd-MM-yyyy HH:mm:ss.S");
    protected static DateFormat __TIMESTAMPSIMPLE = new SimpleDateFormat(
            "dd-MM-yyyy HH:mm");
    protected static SequenceFormat ERRORCODE_FORMATTER = new SequenceFormat(
            "00000");

    /**
     * The single "S" prints milliseconds with one to three digits, so the stamp is 21 to 23
     * characters long; padding to 23 gives it a fixed width.
     */
    public static String timestamp() {

        return pad(formatTimeStamp(new Date()), 23);

    }

    public static synchronized String formatTimeStamp(final Date d) {
        return __TIMESTAMP.format(d);
    }

    public static synchronized String formatTimeStampSimple(final Date d) {
        return __TIMESTAMPSIMPLE.format(d);
    }

    /**
     * 0.5 gets 4 fraction digits, 12.3456 gets 3 and prints "12.346", and 5000 gets 2. From ten
     * million up an exponent is used, and a nonzero magnitude under 1e-8 prints "0.0".
     */
    public static String convert(final double v) {
        final double av = Math.abs(v);
        if (av == 0.0)
            return "0";
        else if (av < 1e-8)
            return "0.0";
        else if (av < 1e-3)
            return convert(v, 6, true);
        else if (av < 1.0)
            return convert(v, 4, false);
        else if (av < 100.0)
            return convert(v, 3, false);
        else if (av < 10000.0)
            return convert(v, 2, false);
        else if (av < 10000000)
            return convert(v, 0, false);
        else
            return convert(v, 2, true);
    }

    public static String convert(final double v, final int nFrac) {
        return convert(v, nFrac, false);
    }

    /**
     * Builds "#0." followed by nFrac '#' signs, such as "#0.###" for 3. In exponent mode v is
     * first divided by 10 to the powFactor taken from MoreMath.log10, and that power is appended
     * after "E" as an integer.
     */
    public static synchronized String convert(double v, final int nFrac,
            final boolean exponent) {

        if (Double.isNaN(v))
            return "NaN";
        else if (Double.isInfinite(v))
            return "Infinite";

        double powFactor = 0.0;
        df.setMaximumIntegerDigits(20);
        df.setMaximumFractionDigits(nFrac);
        String pattern = nFrac > 0 ? "#0." : "#0";
        for (int i = 0; i < nFrac; i++)
            pattern += "#";

        if (exponent) {
            powFactor = Math.floor(MoreMath.log10(Math.abs(v)));
            v /= Math.pow(10.0, powFactor);
        }
        df.applyPattern(pattern);

        String text = df.format(v);

        // Trailing zeros are trimmed only when the text holds a '.', so an integer such as "100"
        // keeps its zeros.
        if (text.indexOf('.') >= 0) {
            int length = text.length();
            for (int i = length - 1; i >= 0; i--)
                if (text.charAt(i) == '0')
                    length--;
                else
                    break;
            text = text.substring(0, length);
        }
        if (exponent) {
            df.applyPattern("#0");
            text += "E" + df.format(powFactor);
        }
        return text;
    }

    /**
     * null stays null, and a string already at or over length is returned unchanged.
     */
    public static String pad(String s, final int length) {
        if (s == null)
            return s;
        while (s.length() < length)
            s += " ";
        return s;
    }

    /**
     * Joins "(ERRORCODE =", context and error, each formatted by ERRORCODE_FORMATTER, with '-'
     * between the two and ')' at the end.
     */
    public static String createErrorCode(final int context, final int error) {
        return new StringBuilder("(ERRORCODE =").append(
                ERRORCODE_FORMATTER.format(context)).append('-').append(
                ERRORCODE_FORMATTER.format(error)).append(')').toString();
    }

}
