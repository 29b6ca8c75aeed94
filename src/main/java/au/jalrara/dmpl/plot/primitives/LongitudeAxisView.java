package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.math.MoreMath;

import java.awt.FontMetrics;
import java.text.DecimalFormat;

/**
 * Axis view that labels longitudes in degrees, minutes, seconds and hundredths of a second, with a
 * W or E suffix on major labels.
 */
public class LongitudeAxisView
    extends StandardAxisView
{
  protected DecimalFormat df = new DecimalFormat();

  // Label format bits: DEGREES, MINUTES, SECONDS and HUNDTHSEC (fraction)
  protected int majorLabelFormat = DEGREES;
  protected int minorLabelFormat = MINUTES;

  public LongitudeAxisView(PlotPanel plotPanel, PlotAxis axis,
                           int justification)
  {
    super(plotPanel, axis, HORIZONTAL, justification);
    df.setMaximumIntegerDigits(20);
    df.setDecimalSeparatorAlwaysShown(true);
    df.applyPattern("#0");

    title = "";
    units = "";

    setToolTipText("Longitude");
  }

  /**
   * Calculate the most appropriate <code>majorStep</code> value, in
   * degrees, given the axis length provided as a parameter.
   * @param len float The axis length in points
   */
  protected void computeMajorStep(float len)
  {
    double step = 0;
    AxisExtent e = getAxisExtent();

    double range = e.getRange(); // range in degrees
    double scale = 1; // scaling factor for range
    // Each level multiplies the scale until the range is at least one unit. For example, a range
    // of 0.5 degrees becomes 30 minutes (scale 60, format degrees plus minutes), and 0.01 degrees
    // becomes 36 seconds (scale 3600).
    majorLabelFormat = DEGREES;
    if (range < 1)
    {
      scale *= 60;
      majorLabelFormat |= MINUTES;
      if (range * scale < 1)
      {
        scale *= 60;
        majorLabelFormat |= SECONDS;
        if (range * scale < 1)
        {
          scale *= 100;
          majorLabelFormat |= HUNDTHSEC;
        }
      }
    }

    // Use upper axis extent value for filter function - worst case.
    FontMetrics fm = getFontMetrics(getMajorFont());
    float minSep =
        fm.stringWidth(getMajorAxisLabel(e.getUpper(), 1)) +
        2 * majorLabelSeparationGap;

    // From here on, range and step are in the units chosen above, not in degrees.
    range *= scale;
    int numIntervals = (int)(len / minSep);
    if (numIntervals > 0)
    {
      // Calculate initial step
      for (step = MoreMath.getCeiling(range / numIntervals);
           range / step > numIntervals;
           step *= 2)
        ;

      // We have at least start that is bigger than numIntervals,
      // so reduce by powers of two (which gives best chance of getting
      // nice numbers for steps) while staying bigger.
      for (; step < scale; step *= 2)
        ;
      // Halve the step while one step still spans more than twice the label width. For example,
      // step 8, len 400, range 40 gives 80 points per step; with minSep 30 it halves to 4 (40
      // points) and stops. Integer halving never goes below 1.
      for (; step > 1 && step * len / range > 2 * minSep; )
      {
        int nstep = (int)(step / 2);
        step = nstep != 0 ? nstep : 1;
      }
    }
    else
    {
      // Just pick a step so that we always return something big enough.
      step = 1;
    }
    // Convert the step back to degrees.
    majorStep = step / scale;
  }

  /**
   * Calculate the most appropriate number of minor bins given the axis length
   * @param length float The axis length in points
   */
  protected void computeMinorBins(float length)
  {
    AxisExtent e = getAxisExtent();
    // Length in points of one major step.
    float l = (float)(length * majorStep / e.getRange());
    double range = majorStep;
    double scale = 1;
    float minSep = 2 * minorLabelSeparationGap;
    if (minorLabelVisible)
    {
      FontMetrics fm = getFontMetrics(getMinorFont());
      minSep += (float)fm.stringWidth(getMinorAxisLabel(e.getUpper(), scale));
    }
    int numIntervals = 10;
    minorLabelFormat = NONE;
    if (range <= 1.0)
    {
      numIntervals = 60;
      minorLabelFormat = MINUTES;
      if ( (majorLabelFormat & MINUTES) != 0)
      {
        numIntervals = 60;
        minorLabelFormat = SECONDS;
      }
      if ( (majorLabelFormat & SECONDS) != 0)
      {
        numIntervals = 0;
        minorLabelFormat = HUNDTHSEC;
      }
    }
    else
    {
      minorLabelFormat = DEGREES;
    }

    minSep *= 2; // minimum pixel gap between labels, *2 for safety first
    // Sixty-based steps are split into 30, 12 or 4 parts, and decimal ones into 10 or 5. Each
    // split is tried in turn until the labels fit, and 0 means no minor bins. A count of 0 also
    // passes the %6 test and stays 0.
    if ( (numIntervals % 6) == 0)
    {
      if (l < minSep * numIntervals)
      {
        numIntervals = 30;
      }
      if (l < minSep * numIntervals)
      {
        numIntervals = 12;
      }
      if (l < minSep * numIntervals)
      {
        numIntervals = 4;
      }
      if (l < minSep * numIntervals)
      {
        numIntervals = 0;
      }
    }
    else
    {
      if (l < minSep * numIntervals)
      {
        numIntervals = 5;
      }
      if (l < minSep * numIntervals)
      {
        numIntervals = 0;
      }
    }
    minorBins = numIntervals;
  }

  protected String getMinorAxisLabel(double value, double scale)
  {
    // Adding 900 (720 plus 180) before the mod folds any value from -900 upward into -180..180.
    // For example, 190 becomes -170.
    value = MoreMath.mod(value + 900, 360) - 180;
    return getAxisLabel(minorLabelFormat, value, scale);
  }

  protected String getMajorAxisLabel(double value, double scale)
  {
    value = MoreMath.mod(value + 900, 360) - 180;
    String label =
        getAxisLabel(majorLabelFormat, value, scale);
    if (value < 0)
    {
      label = label + "W";
    }
    else
    {
      label = label + "E";
    }
    return label;
  }

  private String getAxisLabel(int format, double value, double scale)
  {
    double deg = Math.abs(value);
    int i_deg = (int) Math.floor(deg);
    double min = (deg - Math.floor(deg))*60;
    int i_min = (int) Math.floor(min);
    double sec = (min - Math.floor(min))*60;
    int i_sec = (int) Math.floor(sec);
    // Hundredths of a second, rounded. For example, 59.996 seconds gives 100 hundredths, which the
    // carry below turns into the next minute.
    int i_frac = (int) (((sec - i_sec) * 100) + 0.5);

    if (i_frac >= 100)
    {
      i_frac = 0;
      if (++i_sec >= 60)
      {
        i_sec = 0;
        if (++i_min >= 60)
        {
          i_min = 0;
          i_deg++;
        }
      }
    }

    String label = "";
    if ( (format & DEGREES) != 0)
    {
      label = label + df.format(i_deg) + "\u00B0";
    }
    if ( (format & MINUTES) != 0)
    {
      label = label + df.format(i_min) + "\'";
    }
    if ( (format & SECONDS) != 0)
    {
      label = label + df.format(i_sec);
      // The seconds mark is left off when a fraction follows, giving "12.34" rather than
      // "12''.34".
      if ( (format & HUNDTHSEC) == 0)
      {
        label = label + "''";
      }
    }
    if ( (format & HUNDTHSEC) != 0)
    {
      label = label + "." + df.format(i_frac);
    }
    return label;
  }
}
