/*
 * Lays out and draws a horizontal time axis whose values are seconds since the epoch.
 * computeMajorStep picks a calendar field for major ticks from the axis range, then a frequency
 * and a label format whose widest sample text fits in the pixels one step spans. computeMinorBins
 * must run afterwards, because it sizes minor steps from the major step and frequency that the
 * first call stored. The step, frequency, format index and label position are kept in fields that
 * the iterators, the label methods and the inner renderer read at paint time. Label patterns and
 * sample texts live in tables keyed by field times 1024 plus a format index, and initialise builds
 * them.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.app.util.Assert;
import au.jalrara.dmpl.DMPLFeatureManager;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.beans.PropertyVetoException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * Time steps are java.util.Calendar field constants (YEAR, MONTH, DATE, HOUR, MINUTE, SECOND). In
 * every table, format index 0 means no label, and indexes 1 to 3 give sample texts that never grow
 * longer as the index rises.
 */
public class TimeSeriesAxisView extends StandardAxisView {

    /**
     * Property names that the four time-step setters fire and that sharedAxisPropertyChanged
     * matches when it copies a value from a linked view.
     */
    public static final String MAJOR_TIME_STEP = "basic.axis.major.time.step";

    public static final String MAJOR_TIME_FREQ = "basic.axis.major.time.freq";

    public static final String MINOR_TIME_STEP = "basic.axis.minor.time.step";

    public static final String MINOR_TIME_FREQ = "basic.axis.minor.time.freq";

    /**
     * Multiplier combining a time step and a format index into a lookup key
     */
    private static final int formatHashScale = 1024;

    /**
     * The number of different formats available for major labels for a given
     * time-step
     */
    private static final int numMajorFormats = 4;

    /**
     * The number of different formats available for minor labels for a given
     * time-step
     */
    private static final int numMinorFormats = 4;

    /**
     * Calendar field of one major step, or 0 until one is set; with 0, getIterator returns null
     * and no major interval is produced.
     */
    protected int majorTimeStep;

    /**
     * Number of major time steps per major tick; the automatic layout only stores 1, 10, 100 and
     * so on.
     */
    protected int majorTimeStepFreq = 1;

    /**
     * Calendar field of one minor step, normally derived from the major step by
     * determineMinorTimeStep.
     */
    protected int minorTimeStep;

    /**
     * The automatic minor layout leaves this at 1.
     */
    protected int minorTimeStepFreq = 1;

    /**
     * A value of 2 centres each major label in its interval using the interval's midpoint; any
     * other value puts the label at the tick using the interval's upper value.
     */
    private transient float majorLabelPosition;

    private transient float minorLabelPosition;

    /**
     * Index into majorLabelFormatLookup for the current major step; 0 hides the text because its
     * pattern is empty.
     */
    private transient int majorLabelFormat;

    private transient int minorLabelFormat;

    /**
     * Maps field*1024+index to a SimpleDateFormat pattern; it is transient and rebuilt in
     * initialise, so labels cannot be made before initialise has run.
     */
    private transient Hashtable majorLabelFormatLookup;

    /**
     * Maps the same keys to a sample label formatted from a fixed date; the font metrics measure
     * it to decide whether a format fits.
     */
    private transient Hashtable majorLabelWidthLookup;

    /**
     * Minor counterpart of majorLabelFormatLookup, with shorter patterns.
     */
    private transient Hashtable minorLabelFormatLookup;

    /**
     * Minor counterpart of majorLabelWidthLookup, built from the same sample date.
     */
    private transient Hashtable minorLabelWidthLookup;

    public TimeSeriesAxisView() {
        super();
        // Sizes are made non-negative because the renderer adds or subtracts them by the side of
        // the axis so that ticks point inward.
        majorTickSize = Math.abs(majorTickSize);
        minorTickSize = Math.abs(minorTickSize);
    }

    public TimeSeriesAxisView(PlotPanel plotPanel, PlotAxis plotAxis,
            int just) {
        // The orientation is fixed to HORIZONTAL; initialise asserts it.
        super(plotPanel, plotAxis, HORIZONTAL, just);

        majorTickSize = Math.abs(majorTickSize);
        minorTickSize = Math.abs(minorTickSize);
    }

    /**
     * The renderer passed in is ignored, and a TSXAxisViewRenderer is installed in its place. The
     * four lookup tables are built here, and every layout and label method reads them.
     */
    @Override
    protected void initialise(StandardAxisViewRenderer renderer) {
        // TimeSeries plots can only be drawn horizontally
        Assert.that(orientation == HORIZONTAL);

        // must initialise TimeSeries renderer
        super.initialise(new TSXAxisViewRenderer());

        setToolTipText("Time");

        // Set major label gap
        majorLabelGap = 5;

        // The format tables must exist before their width tables, because the width builders
        // format the sample date with each stored pattern.
        createMajorLabelFormatLookup();
        createMajorLabelWidthLookup();
        createMinorLabelFormatLookup();
        createMinorLabelWidthLookup();

    }

    @Override
    public PropertyEditor getPropertyEditor() {
        return new TimeSeriesAxisViewPropertyEditor(this);
    }

    /**
     * Steps by majorTimeStep, repeated majorTimeStepFreq times per tick, across the given extent.
     */
    @Override
    public AxisIterator getMajorAxisIterator(AxisExtent extent) {
        return getIterator(majorTimeStep, extent.getLower(), extent.getUpper(),
                majorTimeStepFreq);
    }

    /**
     * The renderer calls this once per major interval, so minor steps restart at each major tick.
     */
    @Override
    public AxisIterator getMinorAxisIterator(AxisExtent extent) {
        return getIterator(minorTimeStep, extent.getLower(), extent.getUpper(),
                minorTimeStepFreq);
    }

    /**
     * The value is in seconds and is scaled to milliseconds for Date; the scale argument is not
     * used. For example, MONTH with format 2 looks up key 2*1024+2 = 2050 and gets "MMM yyyy".
     */
    @Override
    protected String getMajorAxisLabel(double value, double scale) {
        String majorLabel = "";
        // Format 0 means hidden labels, so no lookup or formatting is done and the empty string is
        // returned.
        if (majorLabelFormat != 0) {
            int key = (majorTimeStep * formatHashScale) + majorLabelFormat;
            String format = (String) majorLabelFormatLookup.get(new Integer(
                    key));

            final SimpleDateFormat df = new SimpleDateFormat(format);
            // Labels are shown in the plot time zone taken from DMPLFeatureManager under the name
            // DMPL_PLOT.
            df.setTimeZone(DMPLFeatureManager.getInstance().getTimeZone(
                    "DMPL_PLOT"));
            majorLabel = df.format(new Date((long) (value * 1000)));
            // In the last major format, a month name is cut to its first letter, matching the
            // single character that the width table measures for it.
            if (majorTimeStep == Calendar.MONTH
                    && majorLabelFormat == numMajorFormats - 1) {
                majorLabel = majorLabel.substring(0, 1);
            }
        }
        return majorLabel;
    }

    @Override
    protected String getMinorAxisLabel(double value, double scale) {
        String minorLabel = "";
        if (minorLabelFormat != 0) {
            int key = (minorTimeStep * formatHashScale) + minorLabelFormat;
            String format = (String) minorLabelFormatLookup.get(new Integer(
                    key));
            SimpleDateFormat df = new SimpleDateFormat(format);
            df.setTimeZone(DMPLFeatureManager.getInstance().getTimeZone(
                    "DMPL_PLOT"));
            minorLabel = df.format(new Date((long) (value * 1000)));
            // The same one-letter rule as for major labels; the minor width table also holds "S"
            // under this key.
            if (minorTimeStep == Calendar.MONTH
                    && minorLabelFormat == numMinorFormats - 1) {
                minorLabel = minorLabel.substring(0, 1);
            }
        }
        return minorLabel;
    }

    /**
     * Example: a 5000-second range on 400 pixels gives HOUR, one hour spans 3600/5000*400 = 288
     * pixels, and the first hour format whose sample text plus the gaps is narrower than that is
     * chosen.
     */
    @Override
    protected void computeMajorStep(float length) {
        AxisExtent extent = axis.getAxisExtent();
        double majorRange = extent.getRange();

        setMajorTimeStep(estimateMajorAutoInterval(majorRange));
        getMajorFrequencyAndLabels(majorTimeStep, majorRange, length);
    }

    @Override
    protected void computeMinorBins(float length) {
        // Seconds covered by one major interval, using the approximate field lengths of
        // getSeconds.
        double minorRange = getSeconds(majorTimeStep) * majorTimeStepFreq;
        setMinorTimeStep(determineMinorTimeStep());

        // pixelRange is the pixel width of one major interval. Continuing the 5000-second example,
        // 3600/5000*400 = 288 pixels.
        double prop = minorRange / axis.getAxisExtent().getRange();
        float pixelRange = (float) (prop * length);
        // In that example MINUTE steps get 60/3600*288 = 4.8 pixels each, which no minute label
        // fits, so minor labels are hidden and the ticks stay on.
        getMinorFrequencyAndLabels(minorTimeStep, minorRange, pixelRange);
    }

    /**
     * Converts the second-valued bounds to Dates and returns the iterator that matches the field;
     * fields not listed fall back to second steps. When the plot time zone is available the
     * iterator takes it; otherwise it takes the numeric offset.
     */
    protected AxisIterator getIterator(int timeStep, double x0, double x1,
            int frequency) {

        final TimeZone timeZone = DMPLFeatureManager.getInstance().getTimeZone(
                "DMPL_PLOT");

        // A time step of 0 means none has been chosen; the renderer loops check for the null
        // result.
        if (timeStep == 0)
            return null;

        // A TimeAxis supplies its own offset. Other axes negate the plot zone's raw offset and
        // convert it from milliseconds to seconds; for example, a raw offset of 36000000 ms gives
        // -36000.
        double zoneOffset = 0;
        if (axis instanceof TimeAxis) {
            TimeAxis timeAxis = (TimeAxis) axis;
            zoneOffset = timeAxis.getTimeZoneOffset();
        } else {
            zoneOffset = 0 - (timeZone.getRawOffset() / 1000);
        }

        Date start = new Date((long) (x0 * 1000));
        Date stop = new Date((long) (x1 * 1000));

        if (timeZone != null) {
            switch (timeStep) {
            case Calendar.YEAR:
                return new YearIterator(start, stop, frequency, timeZone);
            case Calendar.MONTH:
                return new MonthIterator(start, stop, frequency, timeZone);
            case Calendar.DATE:
                return new DayIterator(start, stop, frequency, timeZone);
            case Calendar.HOUR:
                return new HourIterator(start, stop, frequency, timeZone);
            case Calendar.MINUTE:
                return new MinuteIterator(start, stop, frequency, timeZone);
            case Calendar.SECOND:
                return new SecondIterator(start, stop, frequency, timeZone);
            default:
                return new SecondIterator(start, stop, frequency, timeZone);
            }
        } else {
            switch (timeStep) {
            case Calendar.YEAR:
                return new YearIterator(start, stop, frequency, zoneOffset);
            case Calendar.MONTH:
                return new MonthIterator(start, stop, frequency, zoneOffset);
            case Calendar.DATE:
                return new DayIterator(start, stop, frequency, zoneOffset);
            case Calendar.HOUR:
                return new HourIterator(start, stop, frequency, zoneOffset);
            case Calendar.MINUTE:
                return new MinuteIterator(start, stop, frequency, zoneOffset);
            case Calendar.SECOND:
                return new SecondIterator(start, stop, frequency, zoneOffset);
            default:
                return new SecondIterator(start, stop, frequency, zoneOffset);
            }
        }
    }

    /**
     * Attempts to identify how often 'major' time steps should occur along the
     * axis given the range provided.
     */
    public int estimateMajorAutoInterval(double range) {
        if (range < 60) { // numSeconds in a minute
            return Calendar.SECOND;
        } else if (range < 3600) { // numSeconds in a hour
            return Calendar.MINUTE;
        } else if (range < 86400) { // numSeconds in a day
            return Calendar.HOUR;
        } else if (range < 172800) { // numSeconds in 2 days
            // A range of one to two days steps by day.
            return Calendar.DATE;
        } else if (range < 31557600) { // numSeconds in a year
            // Example: ten days (864000 s) land here and step by month.
            return Calendar.MONTH;
        } else
            return Calendar.YEAR;
    }

    /**
     * Identifies how often 'minor' time steps should occur along the axis. The
     * general rule is that a minor time-step is subsumed by a major time-step.
     */
    public int determineMinorTimeStep() {

        // With more than 4 major time-steps per major tick the minor
        // time-step stays the same as the major one.
        if (majorTimeStepFreq > 4)
            return majorTimeStep;

        // Otherwise the minor step is the next finer field. MINUTE, SECOND and any other field map
        // to SECOND, so a SECOND major step keeps SECOND minor steps.
        switch (majorTimeStep) {
        case Calendar.YEAR:
            return Calendar.MONTH;
        case Calendar.MONTH:
            return Calendar.DATE;
        case Calendar.DATE:
            return Calendar.HOUR;
        case Calendar.HOUR:
            return Calendar.MINUTE;
        case Calendar.MINUTE:
            return Calendar.SECOND;
        default:
            return Calendar.SECOND;
        }
    }

    /**
     * Tests formats 1 to 3 in order and keeps the first whose sample text plus twice
     * majorLabelSeparationGap is narrower than one interval in pixels. While none fits, the
     * frequency is multiplied by ten and the test is repeated. The loop ends only when a format
     * fits. The results are stored through the setters, which fire property events.
     */
    private void getMajorFrequencyAndLabels(int timeStep, double dataRange,
            float pixelRange) {

        boolean notFound = true;

        // Fraction of the range covered by one time step
        double prop = getSeconds(timeStep) / dataRange;
        // How many pixels that one time step takes
        float minPixelWidth = (float) (prop * pixelRange);

        int freq = 1;
        boolean tickVisible = false;
        boolean labelVisible = false;
        FontMetrics fm = getFontMetrics(getMajorFont());
        // These are reset before the search; position may change to 1 below.
        majorLabelPosition = getDefaultLabelPosition(timeStep);
        majorLabelFormat = 0;

        // We adjust the format if the labels are too large for the gap
        while (notFound) {

            // Index 0 is skipped because its pattern is empty.
            for (int i = 1; i < numMajorFormats; i++) {
                int key = (timeStep * formatHashScale) + i;
                String text = (String) majorLabelWidthLookup
                        .get(new Integer(key));
                float lWidth = fm.stringWidth(text) + majorLabelSeparationGap
                        * 2;

                if (lWidth < minPixelWidth) {
                    majorLabelFormat = i;
                    labelVisible = true;
                    tickVisible = true;
                    notFound = false;
                    break;
                }
            }

            // If we have still not found a suitable set of formats then
            // try increasing the time step by an order of magnitude
            if (notFound) {
                // Once the frequency grows, labels are placed at the tick with the upper value
                // instead of being centred.
                majorLabelPosition = 1;
                freq *= 10;
                // Example: SECOND steps over 600 s on 300 pixels are 0.5 pixels wide; at frequency
                // 10 an interval is 5 pixels, and at 100 it is 50 pixels.
                prop = getSeconds(timeStep) * freq / dataRange;
                minPixelWidth = (float) (prop * pixelRange);
            }
        }

        if (notFound)
            freq = 1;

        // Set before the tick and label flags, so listeners of MAJOR_TIME_FREQ see the new
        // frequency first.
        setMajorTimeStepFrequency(freq);
        setMajorTickVisible(tickVisible);
        setMajorLabelVisible(labelVisible);
    }

    /**
     * A single pass with no frequency growth. If no format fits, minorLabelFormat stays 0, labels
     * are hidden, and ticks stay visible at frequency 1.
     */
    private void getMinorFrequencyAndLabels(int timeStep, double dataRange,
            float pixelRange) {

        // dataRange is one major interval in seconds and pixelRange its width, so this is the
        // pixel width of one minor step.
        double prop = getSeconds(timeStep) / dataRange;
        float minPixelWidth = (float) (prop * pixelRange);

        int freq = 1;
        boolean tickVisible = true;
        boolean labelVisible = false;
        FontMetrics fm = getFontMetrics(getMinorFont());
        minorLabelPosition = getDefaultLabelPosition(timeStep);
        minorLabelFormat = 0;

        // Adjust the format
        for (int i = 1; i < numMinorFormats; i++) {
            int key = (timeStep * formatHashScale) + i;
            String text = (String) minorLabelWidthLookup.get(new Integer(key));

            float lWidth = fm.stringWidth(text) + minorLabelSeparationGap * 2;
            if (lWidth < minPixelWidth) {
                minorLabelFormat = i;
                labelVisible = true;
                tickVisible = true;
                freq = 1;
                break;
            }
        }

        setMinorTimeStepFrequency(freq);
        setMinorTickVisible(tickVisible);
        setMinorLabelVisible(labelVisible);
    }

    /**
     * Builds 24 entries, four for each of six fields. Because the index stays below 1024, keys of
     * different fields never collide; for example, DATE (5) with index 2 is 5122 and maps to "d
     * MMM".
     */
    private void createMajorLabelFormatLookup() {

        majorLabelFormatLookup = new Hashtable();

        majorLabelFormatLookup.put(new Integer(Calendar.YEAR
                * formatHashScale), "");
        majorLabelFormatLookup.put(new Integer(
                (Calendar.YEAR * formatHashScale) + 1), "yyyy");
        majorLabelFormatLookup.put(new Integer(
                (Calendar.YEAR * formatHashScale) + 2), "yyyy");
        majorLabelFormatLookup.put(new Integer(
                (Calendar.YEAR * formatHashScale) + 3), "yyyy");

        majorLabelFormatLookup.put(new Integer(
                Calendar.MONTH * formatHashScale), "");
        majorLabelFormatLookup.put(new Integer((Calendar.MONTH * formatHashScale) + 1),
                "MMMM yyyy");
        majorLabelFormatLookup.put(new Integer((Calendar.MONTH * formatHashScale) + 2),
                "MMM yyyy");
        majorLabelFormatLookup.put(new Integer((Calendar.MONTH * formatHashScale) + 3),
                "MMM");

        majorLabelFormatLookup.put(new Integer(Calendar.DATE
                * formatHashScale), "");

        majorLabelFormatLookup.put(new Integer((Calendar.DATE * formatHashScale) + 1),
                "d MMMM yyyy");
        majorLabelFormatLookup.put(new Integer((Calendar.DATE * formatHashScale) + 2),
                "d MMM");
        majorLabelFormatLookup.put(new Integer((Calendar.DATE * formatHashScale) + 3),
                "d");

        majorLabelFormatLookup.put(new Integer(Calendar.HOUR
                * formatHashScale), "");
        // The ":00" is literal text, so hour labels show zero minutes whatever the value's minutes
        // are.
        majorLabelFormatLookup.put(new Integer((Calendar.HOUR
                * formatHashScale)
                + 1), "dd MMMM yy HH:00");
        majorLabelFormatLookup.put(new Integer((Calendar.HOUR
                * formatHashScale)
                + 2), "dd MMM yy HH:00");
        majorLabelFormatLookup.put(new Integer((Calendar.HOUR
                * formatHashScale)
                + 3), "dd/M/yy HH:00");

        majorLabelFormatLookup
                .put(new Integer(Calendar.MINUTE * formatHashScale), "");
        majorLabelFormatLookup.put(new Integer((Calendar.MINUTE * formatHashScale) + 1),
                "d MMMM yy HH:mm");
        majorLabelFormatLookup.put(new Integer((Calendar.MINUTE * formatHashScale) + 2),
                "d MMM yy HH:mm");
        majorLabelFormatLookup.put(new Integer((Calendar.MINUTE * formatHashScale) + 3),
                "d/M/yy HH:mm");

        majorLabelFormatLookup
                .put(new Integer(Calendar.SECOND * formatHashScale), "");
        majorLabelFormatLookup.put(new Integer((Calendar.SECOND * formatHashScale)
                + 1), "d MMMM yy HH:mm:ss");
        majorLabelFormatLookup.put(new Integer((Calendar.SECOND * formatHashScale)
                + 2), "d MMM yy HH:mm:ss");
        majorLabelFormatLookup.put(new Integer((Calendar.SECOND * formatHashScale)
                + 3), "d/M/yy HH:mm:ss");
    }

    /**
     * Formats the sample date with each of the field's four patterns and stores each text under
     * the same key, so width keys mirror format keys. All four patterns must already be in the
     * format table.
     */
    private void computeMajorLabelWidthLookup(Date date, int field) {
        for (int i = 0; i < numMajorFormats; i++) {
            Integer key = new Integer((field * formatHashScale) + i);
            String format = (String) majorLabelFormatLookup.get(key);
            // This formatter uses the default time zone, as the Calendar that built the sample
            // date does, so the sample keeps its 23:59:59 fields.
            SimpleDateFormat df = new SimpleDateFormat(format);
            majorLabelWidthLookup.put(key, df.format(date));
        }
    }

    private void createMajorLabelWidthLookup() {

        majorLabelWidthLookup = new Hashtable();

        // The sample date is 30 September 2000 at 23:59:59. It gives two-digit day, hour, minute
        // and second fields and the longest English month name, so the sample widths act as upper
        // bounds for real labels.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2000);
        c.set(Calendar.MONTH, Calendar.SEPTEMBER);
        c.set(Calendar.DAY_OF_MONTH, 30);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        Date date = c.getTime();

        // One pass per field the layout can choose, covering every key that
        // getMajorFrequencyAndLabels may read.
        computeMajorLabelWidthLookup(date, Calendar.YEAR);
        computeMajorLabelWidthLookup(date, Calendar.MONTH);
        computeMajorLabelWidthLookup(date, Calendar.DATE);
        computeMajorLabelWidthLookup(date, Calendar.HOUR);
        computeMajorLabelWidthLookup(date, Calendar.MINUTE);
        computeMajorLabelWidthLookup(date, Calendar.SECOND);

        // Replaces the three-letter month sample for format 3 so that the fit test measures the
        // single letter the label is cut to. It must follow the MONTH pass, which would otherwise
        // overwrite it.
        majorLabelWidthLookup
                .put(new Integer((Calendar.MONTH * formatHashScale) + 3), "S");
    }

    private void createMinorLabelFormatLookup() {

        minorLabelFormatLookup = new Hashtable();

        minorLabelFormatLookup.put(new Integer(Calendar.YEAR
                * formatHashScale), "");
        minorLabelFormatLookup.put(new Integer((Calendar.YEAR * formatHashScale) + 1),
                "yyyy");
        // Indexes 2 and 3 share "yy", so a year that fails index 2 also fails index 3.
        minorLabelFormatLookup.put(new Integer((Calendar.YEAR * formatHashScale) + 2),
                "yy");
        minorLabelFormatLookup.put(new Integer((Calendar.YEAR * formatHashScale) + 3),
                "yy");

        minorLabelFormatLookup.put(new Integer(Calendar.MONTH
                * formatHashScale), "");
        minorLabelFormatLookup.put(new Integer((Calendar.MONTH * formatHashScale) + 1),
                "MMMM");
        minorLabelFormatLookup.put(new Integer((Calendar.MONTH * formatHashScale) + 2),
                "MMM");
        minorLabelFormatLookup.put(new Integer((Calendar.MONTH * formatHashScale) + 3),
                "MMM");

        minorLabelFormatLookup.put(new Integer(Calendar.DATE
                * formatHashScale), "");
        minorLabelFormatLookup.put(new Integer((Calendar.DATE * formatHashScale) + 1),
                "d");
        minorLabelFormatLookup.put(new Integer((Calendar.DATE * formatHashScale) + 2),
                "d");
        minorLabelFormatLookup.put(new Integer((Calendar.DATE * formatHashScale) + 3),
                "d");

        minorLabelFormatLookup.put(new Integer(Calendar.HOUR
                * formatHashScale), "");
        minorLabelFormatLookup.put(new Integer((Calendar.HOUR
                * formatHashScale)
                + 1), "HH:00");
        minorLabelFormatLookup.put(new Integer((Calendar.HOUR
                * formatHashScale)
                + 2), "H");
        minorLabelFormatLookup.put(new Integer((Calendar.HOUR
                * formatHashScale)
                + 3), "h");

        minorLabelFormatLookup
                .put(new Integer(Calendar.MINUTE * formatHashScale), "");
        minorLabelFormatLookup.put(new Integer((Calendar.MINUTE * formatHashScale) + 1),
                "mm");
        minorLabelFormatLookup.put(new Integer((Calendar.MINUTE * formatHashScale) + 2),
                "mm");
        minorLabelFormatLookup.put(new Integer((Calendar.MINUTE * formatHashScale) + 3),
                "m");

        minorLabelFormatLookup
                .put(new Integer(Calendar.SECOND * formatHashScale), "");
        minorLabelFormatLookup.put(new Integer((Calendar.SECOND * formatHashScale)
                + 1), "ss");
        minorLabelFormatLookup.put(new Integer((Calendar.SECOND * formatHashScale)
                + 2), "ss");
        minorLabelFormatLookup.put(new Integer((Calendar.SECOND * formatHashScale)
                + 3), "s");
    }

    private void computeMinorLabelWidthLookup(Date date, int field) {
        for (int i = 0; i < numMinorFormats; i++) {
            Integer key = new Integer((field * formatHashScale) + i);
            String format = (String) minorLabelFormatLookup.get(key);
            SimpleDateFormat df = new SimpleDateFormat(format);
            minorLabelWidthLookup.put(key, df.format(date));
        }
    }

    /**
     * Uses the same sample moment as the major table, chosen for its wide two-digit fields.
     */
    private void createMinorLabelWidthLookup() {

        minorLabelWidthLookup = new Hashtable();

        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2000);
        c.set(Calendar.MONTH, Calendar.SEPTEMBER);
        c.set(Calendar.DAY_OF_MONTH, 30);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        Date date = c.getTime();

        computeMinorLabelWidthLookup(date, Calendar.YEAR);
        computeMinorLabelWidthLookup(date, Calendar.MONTH);
        computeMinorLabelWidthLookup(date, Calendar.DATE);
        computeMinorLabelWidthLookup(date, Calendar.HOUR);
        computeMinorLabelWidthLookup(date, Calendar.MINUTE);
        computeMinorLabelWidthLookup(date, Calendar.SECOND);

        // As for major labels, this runs after the MONTH pass so that the one-letter sample is the
        // one kept.
        minorLabelWidthLookup
                .put(new Integer((Calendar.MONTH * formatHashScale) + 3), "S");
    }

    /**
     * Returns the number of seconds in one of these
     */
    private double getSeconds(int time) {
        // Approximate lengths used only for pixel estimates and minor ranges; any other field
        // gives 0. The year value here is smaller than the 31557600-second year threshold in
        // estimateMajorAutoInterval.
        switch (time) {
        case Calendar.SECOND:
            return 1;
        case Calendar.MINUTE:
            return 60;
        case Calendar.HOUR:
            return 3600;
        case Calendar.DATE:
            return 86400;
        case Calendar.MONTH:
            // assuming 28 days in a month
            return 2419200;
        case Calendar.YEAR:
            // roughly 363 days
            return 31356000;
        }
        return 0;
    }

    /**
     * Fields of a day or longer centre labels in their interval (2), and shorter ones label the
     * tick (1). Any other field gives 0, which the renderer handles like 1 because it tests only
     * for 2.
     */
    private int getDefaultLabelPosition(int time) {
        switch (time) {
        case Calendar.SECOND:
            return 1;
        case Calendar.MINUTE:
            return 1;
        case Calendar.HOUR:
            return 1;
        case Calendar.DATE:
            return 2;
        case Calendar.MONTH:
            return 2;
        case Calendar.YEAR:
            return 2;
        }
        return 0;

    }

    public int getMajorTimeStep() {
        return majorTimeStep;
    }

    /**
     * Besides storing the field, this resets the label position to the field's default and the
     * format to 1, then fires MAJOR_TIME_STEP. During automatic layout, getMajorFrequencyAndLabels
     * overwrites both right after.
     */
    public void setMajorTimeStep(int timeStep) {
        Integer oldValue = new Integer(majorTimeStep);
        Integer newValue = new Integer(timeStep);

        majorTimeStep = timeStep;
        majorLabelPosition = getDefaultLabelPosition(majorTimeStep);
        majorLabelFormat = 1;

        changes.firePropertyChange(MAJOR_TIME_STEP, oldValue, newValue);
    }

    public int getMajorTimeStepFrequency() {
        return majorTimeStepFreq;
    }

    /**
     * The value becomes the per-tick step count passed to getIterator.
     */
    public void setMajorTimeStepFrequency(int frequency) {
        Integer oldValue = new Integer(majorTimeStepFreq);
        Integer newValue = new Integer(frequency);

        majorTimeStepFreq = frequency;

        changes.firePropertyChange(MAJOR_TIME_FREQ, oldValue, newValue);
    }

    public int getMinorTimeStep() {
        return minorTimeStep;
    }

    /**
     * Minor counterpart of setMajorTimeStep: resets the minor position and sets the format to 1
     * before firing MINOR_TIME_STEP.
     */
    public void setMinorTimeStep(int timeStep) {
        Integer oldValue = new Integer(minorTimeStep);
        Integer newValue = new Integer(timeStep);

        minorTimeStep = timeStep;
        minorLabelPosition = getDefaultLabelPosition(minorTimeStep);
        minorLabelFormat = 1;

        changes.firePropertyChange(MINOR_TIME_STEP, oldValue, newValue);
    }

    public int getMinorTimeStepFrequency() {
        return minorTimeStepFreq;
    }

    public void setMinorTimeStepFrequency(int frequency) {
        Integer oldValue = new Integer(minorTimeStepFreq);
        Integer newValue = new Integer(frequency);

        minorTimeStepFreq = frequency;

        changes.firePropertyChange(MINOR_TIME_FREQ, oldValue, newValue);
    }

    /**
     * You cannot set the major step. It is derived automatically.
     */
    @Override
    public void setMajorStep(double step) throws PropertyVetoException {
        // Every call is vetoed, since the step follows from the time step and its frequency.
        throw new PropertyVetoException(
                "The major TimeSeries axis step is changed using "
                        + "setMajorTimeStep and setMajorTimeStepFrequency", null);
    }

    /**
     * You cannot set the number of major bins directly.
     */
    public void setMajorBins(double bins) throws PropertyVetoException {
        throw new PropertyVetoException(
                "The number of major TimeSeries axis bins are changed using "
                        + "setMajorTimeStep and setMajorTimeStepFrequency", null);
    }

    /**
     * You cannot set the number of minor bins directly.
     */
    public void setMinorBins(double bins) throws PropertyVetoException {
        throw new PropertyVetoException(
                "The number of minor TimeSeries axis bins are changed using "
                        + "setMinorTimeStep and setMinorTimeStepFrequency", null);
    }

    /**
     * After the base handling, copies the named time property from another TimeSeriesAxisView
     * through the setters, which fire their own events; other view types get only the base
     * handling. Any exception is shown through GUIUtilities instead of being thrown.
     */
    @Override
    public void sharedAxisPropertyChanged(PlotAxisView otherView, String prop) {
        super.sharedAxisPropertyChanged(otherView, prop);

        try {
            if (otherView instanceof TimeSeriesAxisView) {
                TimeSeriesAxisView view = (TimeSeriesAxisView) otherView;

                if (prop.equals(MAJOR_TIME_STEP))
                    setMajorTimeStep(view.getMajorTimeStep());

                else if (prop.equals(MAJOR_TIME_FREQ))
                    setMajorTimeStepFrequency(view
                            .getMajorTimeStepFrequency());

                else if (prop.equals(MINOR_TIME_STEP))
                    setMinorTimeStep(view.getMinorTimeStep());

                else if (prop.equals(MINOR_TIME_FREQ))
                    setMinorTimeStepFrequency(view
                            .getMinorTimeStepFrequency());
            }
        } catch (Exception ex) {
            GUIUtilities.displayException(ex);
        }

    }

    /**
     * Renderer responsible for drawing tickmarks and labels.
     */
    public class TSXAxisViewRenderer extends StandardXAxisViewRenderer {

        /**
         * Assigns the axis view this renderer draws for.
         */
        public void setAxisView(StandardAxisView view) {
            // Stores the view in the inherited field that the draw methods use for their
            // iterators.
            this.view = view;
        }

        /**
         * Draws the major labels
         */
        @Override
        public void drawMajorLabels(Graphics g) {
            // These metrics belong to the font on g when the method starts, before the major font
            // is set, and are used only in the recentring room tests.
            FontMetrics fm = getFontMetrics(g.getFont());

            float ypos = (isBottom() ? bottom : top);
            // Moves the tick start inward by the inner border gap: up from the bottom edge, down
            // from the top edge.
            float borderOffset = getInnerBorderGap()
                    * (isBottom() ? -1 : 1);

            g.setFont(getMajorFont());
            AxisIterator iterator = view.getMajorAxisIterator();

            float length = getAxisLength();

            // Go through all the major extents and compute upper
            // and lower coordinates. Then clip to these values for
            // final painting.
            while (iterator != null && iterator.hasNext()) {
                AxisExtent me = iterator.nextAxisExtent();
                // The distance along is a 0 to 1 fraction that marks the end of the current
                // interval, so xpos is the interval's right edge in pixels.
                float xpos = left
                        + (iterator.getDistanceAlong() * length);

                // If the label visible then draw the major label
                if (getMajorLabelVisible()) {

                    String label = "";
                    float labelxpos = xpos;

                    // Centred labels
                    if (majorLabelPosition == 2) {

                        // The width of this major step
                        float majorLength = iterator.getAxisExtentLength()
                                * length;

                        // Centre between start and end of this interval
                        double value = (me.getUpper() + me.getLower()) / 2;
                        // The midpoint value keeps the label inside the period it names; a month
                        // interval, for example, is labelled from mid-month.
                        label = getMajorAxisLabel(value, 1);

                        // This places the label at the centre of the interval that ends at xpos.
                        // Example: with left 50, xpos 80 and majorLength 100, labelxpos is 30,
                        // left of the axis, so the visible 30 pixels are tried next.
                        labelxpos = xpos - (majorLength / 2);
                        if (labelxpos < left) {

                            // How much room left to play with
                            float diffx = Math.min(xpos, right) - left;

                            // If room then centre left
                            if (diffx >= fm.stringWidth(label)
                                    + majorLabelSeparationGap * 2) {
                                // In that example, a label that needs at most 30 pixels with gaps
                                // moves to 50 + 15 = 65; otherwise it stays at 30 and is dropped
                                // below.
                                labelxpos = left + (diffx / 2);
                            }

                        } else if (labelxpos > right) {

                            // How much room left to play with
                            float diffx = right
                                    - Math.max((xpos - majorLength), left);

                            // If room then centre right
                            if (diffx >= fm.stringWidth(label)
                                    + majorLabelSeparationGap * 2) {
                                // The visible part runs from the later of the interval start and
                                // left up to right, and the label is centred in it.
                                labelxpos = right - (diffx / 2);
                            }
                        }

                    } else {
                        // Tick placement labels with the interval's upper value, the time at xpos.
                        label = getMajorAxisLabel(me.getUpper(), 1);
                    }

                    // Labels still outside the axis after recentring are not drawn.
                    if (labelxpos >= left && labelxpos <= right)
                        drawMajorLabel(g, label, labelxpos, ypos);
                }

                // Ticks outside the axis are not drawn.
                if (xpos < left || xpos > right)
                    continue;

                if (getMajorTickVisible()) {
                    float y = (ypos + borderOffset);
                    // The tick runs down from the top edge or up from the bottom edge, toward the
                    // area between them.
                    if (isTop())
                        Draw.line(g, xpos, y, xpos, y
                                + getMajorTickSize());

                    else
                        Draw.line(g, xpos, y, xpos, y
                                - getMajorTickSize());
                }
            }
        }

        /**
         * Draws the minor labels and tickmarks.
         */
        @Override
        public void drawMinorLabels(Graphics g) {

            float ypos = (isBottom() ? bottom : top);
            float borderOffset = getInnerBorderGap()
                    * (isBottom() ? -1 : 1);

            FontMetrics fm = getFontMetrics(g.getFont());

            g.setFont(getMinorFont());
            // Minor ticks are drawn per major interval, with a minor iterator built from each
            // interval's extent.
            AxisIterator majorIterator = view.getMajorAxisIterator();
            float length = getAxisLength();

            // Major iterator
            while (majorIterator != null && majorIterator.hasNext()) {

                AxisExtent e = majorIterator.nextAxisExtent();

                float majorEnd = left + majorIterator.getDistanceAlong()
                        * length;

                // el is the major interval's fraction of the axis; minor distances are fractions
                // of that interval, so they are scaled by majorLength.
                float el = majorIterator.getAxisExtentLength();
                float majorLength = el * length;
                float majorStart = majorEnd - majorLength;

                // Minor iterator
                AxisIterator minorIterator = view
                        .getMinorAxisIterator(e);
                while (minorIterator != null && minorIterator.hasNext()) {

                    AxisExtent me = minorIterator.nextAxisExtent();

                    // Example: with majorStart 100, majorLength 200 and distance 0.25, the minor
                    // tick is at 150.
                    float xpos = majorStart + (majorLength * minorIterator.getDistanceAlong());

                    // The minor tick and label do not extend beyond the major
                    if (xpos < majorStart || xpos > majorEnd)
                        continue;

                    if (getMinorLabelVisible()) {

                        String label = "";
                        float labelxpos = xpos;

                        if (minorLabelPosition == 2) {

                            // The minor extent length is a fraction of the major interval, so it
                            // is scaled by el and by the axis length; 0.5 of an interval with el
                            // 0.25 on 400 pixels is 50 pixels.
                            float minorLength = length
                                    * minorIterator.getAxisExtentLength()
                                    * el;

                            // Centre between start and end of this interval
                            double value = (me.getUpper() + me
                                    .getLower()) / 2;
                            label = getMinorAxisLabel(value, 1);

                            labelxpos = xpos - (minorLength / 2);
                            // Unlike the major case, the room here runs from left to xpos without
                            // clamping xpos to right.
                            if (labelxpos < left) {

                                // How much room left to play with
                                float diffx = xpos - left;

                                // If room then centre left
                                if (diffx >= fm.stringWidth(label)
                                        + minorLabelSeparationGap * 2)
                                    labelxpos = left + (diffx / 2);

                            } else if (labelxpos > right) {

                                // How much room left to play with
                                float diffx = right
                                        - (xpos - minorLength);

                                // If room then centre right
                                if (diffx >= fm.stringWidth(label)
                                        + minorLabelSeparationGap * 2)
                                    labelxpos = right - (diffx / 2);
                            }

                        } else {
                            // As with major labels, tick placement uses the minor interval's upper
                            // value.
                            label = getMinorAxisLabel(me.getUpper(), 1);
                        }

                        // If the major labels are not centred then make sure
                        // this label is within the bounds of this major
                        // tick mark.
                        if (majorLabelPosition == 2)
                            drawMinorLabel(g, label, labelxpos, ypos);

                        else if (labelxpos > majorStart
                                && labelxpos < majorEnd)
                            drawMinorLabel(g, label, labelxpos, ypos);
                    }

                    // Ticks outside the axis are not drawn.
                    if (xpos < left || xpos > right)
                        continue;

                    // Ticks use the same inward direction as major ticks, with the minor size.
                    if (getMinorTickVisible()) {
                        float y = (ypos + borderOffset);
                        if (isTop())
                            Draw.line(g, xpos, y, xpos, y
                                    + getMinorTickSize());
                        else
                            Draw.line(g, xpos, y, xpos, y
                                    - getMinorTickSize());
                    }
                }
            }
        }
    }
}
