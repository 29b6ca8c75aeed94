/*
 * Swing control that shows a selected time window, lower to upper, as a draggable handle on a
 * track spanning minimum to maximum, with tick marks and date labels below. paint stores the
 * component size in width and height, and the mouse handlers reuse those values, so hit-testing
 * matches the last painted layout. Both label painters first pick a calendar unit from the full
 * range, then a step count so labels don't overlap, then walk TimeIterators to place each tick.
 * Dragging moves the window without changing its span, and non-left clicks zoom it about its
 * centre. Every change to the window or to the adjusting flag is reported to registered
 * ChangeListeners.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.dmpl.plot.PlotConstants;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.DayIterator;
import au.jalrara.dmpl.plot.primitives.HourIterator;
import au.jalrara.dmpl.plot.primitives.MinuteIterator;
import au.jalrara.dmpl.plot.primitives.MonthIterator;
import au.jalrara.dmpl.plot.primitives.SecondIterator;
import au.jalrara.dmpl.plot.primitives.TimeIterator;
import au.jalrara.dmpl.plot.primitives.YearIterator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

public class DateTimeSlider extends JComponent implements PlotConstants {

  /**
   * The selected window; painting and the mouse handlers assume minimum <= lower <= upper <=
   * maximum.
   */
  protected Date lower;
  protected Date upper;
  protected Date minimum;
  protected Date maximum;

  protected Font minorFont = GUIUtilities.standardFont(Font.PLAIN, 8);
  protected Font majorFont = GUIUtilities.standardFont(Font.BOLD, 12);
  protected float majorLabelSeparationGap = 4;
  protected float minorLabelSeparationGap = 4;

  protected Color highlightColor;
  protected Color shadowColor;
  protected Color focusColor;
  /**
   * True from a press inside the handle until the mouse is released; drags are ignored while it is
   * false.
   */
  protected boolean adjusting;

  protected float borderGap;
  protected float minorGap;
  protected float majorGap;
  protected float minorTick;
  protected float majorTick;
  protected float handleHeight;

  /**
   * Set only in paint, so mouse handling uses the size from the most recent paint.
   */
  protected float width;
  protected float height;

  /**
   * Created on the first addChangeListener call; while it is null, notifyStateChanged returns at
   * once.
   */
  protected Vector listeners = null;

  public DateTimeSlider(Date lower, Date upper, Date minimum, Date maximum) {
    this.lower = lower;
    this.upper = upper;
    this.minimum = minimum;
    this.maximum = maximum;
    LookAndFeel.installBorder(this, "Slider.border");
    LookAndFeel.installColors(this, "Slider.background", "Slider.foreground");
    highlightColor = UIManager.getColor("Slider.highlight");
    shadowColor = UIManager.getColor("Slider.shadow");
    focusColor = UIManager.getColor("Slider.focus");
    borderGap = 4;
    minorTick = 3;
    majorTick = 5;
    minorGap = 1;
    majorGap = 6;
    handleHeight = 14;
    addFocusListener(new FocusHandler());
    TrackListener tl = new TrackListener();
    addMouseListener(tl);
    addMouseMotionListener(tl);
  }

  public Date getLower() {
    return lower;
  }

  public Date getUpper() {
    return upper;
  }

  /**
   * Equal dates cause no repaint and no event, so repeated drag positions don't flood listeners;
   * this.lower and this.upper must not be null.
   */
  public void setSliderTime(Date lower, Date upper) {
    if (!this.lower.equals(lower) || !this.upper.equals(upper)) {
      this.lower = lower;
      this.upper = upper;
      repaint();
      notifyStateChanged();
    }
  }

  public Date getMinimum() {
    return minimum;
  }

  public Date getMaximum() {
    return maximum;
  }

  /**
   * Width is 0 so the layout manager decides it; the height stacks both border gaps, the handle,
   * the major tick and gap, and one line of each label font.
   */
  public Dimension getPreferredSize() {
    float majorHeight = getFontMetrics(majorFont).getHeight();
    float minorHeight = getFontMetrics(minorFont).getHeight();
    float h = borderGap * 2 + handleHeight + majorTick + majorGap
        + majorHeight + minorHeight;
    return new Dimension(0, Math.round(h));
  }

  public boolean isAdjusting() {
    return adjusting;
  }

  /**
   * Listeners are notified on every call, including each mouse release, so they can read
   * isAdjusting to tell a drag in progress from its end.
   */
  protected void setAdjusting(boolean adjusting) {
    this.adjusting = adjusting;
    notifyStateChanged();
  }

  public void addChangeListener(ChangeListener l) {
    if (listeners == null)
      listeners = new Vector();
    listeners.addElement(l);
  }

  public void removeChangeListener(ChangeListener l) {
    if (listeners == null)
      return;
    listeners.removeElement(l);
  }

  protected void notifyStateChanged() {
    Vector targets;
    synchronized (this) {
      if (listeners == null)
        return;
      // A snapshot is taken under the lock, so a listener that adds or removes listeners inside
      // stateChanged doesn't disturb the loop below.
      targets = (Vector) listeners.clone();
    }

    ChangeEvent changeEvent = new ChangeEvent(this);

    for (int i = 0; i < targets.size(); i++) {
      ChangeListener target = (ChangeListener) targets.elementAt(i);
      target.stateChanged(changeEvent);
    }
  }

  /**
   * The order matters: the track is painted under the handle, and both label rows are drawn after
   * them.
   */
  public void paint(Graphics g) {
    super.paint(g);
    Dimension size = getSize();
    width = size.width;
    height = size.height;
    paintTrack(g);
    paintHandle(g);
    paintMajorLabels(g);
    paintMinorLabels(g);
  }

  protected void paintTrack(Graphics g) {

    float sx = borderGap;
    float ex = width - borderGap;
    // The groove sits 2 pixels above the handle's centre line; shadow lines on top, a highlight
    // below and at the right end, and a black inner line give it a sunken look.
    float y = borderGap + handleHeight / 2 - 2;
    g.setColor(shadowColor);
    Draw.line(g, sx, y, ex - 1, y);
    Draw.line(g, sx, y + 1, ex, y + 1);
    g.setColor(highlightColor);
    Draw.line(g, sx, y + 3, ex, y + 3);
    Draw.line(g, ex, y, ex, y + 3);
    g.setColor(Color.black);
    Draw.line(g, sx + 1, y + 1, ex - 2, y + 1);
  }

  // Precondition 1, the lower date will be between minimum and upper.
  // Precondition 2, the upper date will be between lower and maximum.

  protected void paintHandle(Graphics g) {

    long l = lower.getTime();
    long u = upper.getTime();
    long mn = minimum.getTime();
    long mx = maximum.getTime();

    float trackLength = width - 2 * borderGap;

    // Dates map linearly to pixels; for example, with minimum 0 ms, maximum 1000 ms and width 408,
    // trackLength is 400, so lower 250 ms gives lx = 250 * 400 / 1000 + 4 = 104.
    float lx = (l - mn) * trackLength / (mx - mn) + borderGap;
    float ux = (u - mn) * trackLength / (mx - mn) + borderGap;
    float y = borderGap + handleHeight / 2;

    // Three rounded rectangles offset by one pixel each way form a bevel: shadow, then highlight,
    // then the face, which uses the foreground colour only while focused.
    g.setColor(shadowColor);
    Draw.roundRectangle(g, lx - 1, y - handleHeight / 2 - 1, ux - lx - 1,
        handleHeight, handleHeight / 4, handleHeight / 4, true);
    g.setColor(highlightColor);
    Draw.roundRectangle(g, lx + 1, y - handleHeight / 2 + 1, ux - lx + 1,
        handleHeight, handleHeight / 4, handleHeight / 4, true);
    if (hasFocus()) {
      g.setColor(getForeground());
    } else {
      g.setColor(getBackground());
    }
    Draw.roundRectangle(g, lx, y - handleHeight / 2, ux - lx, handleHeight,
        handleHeight / 4, handleHeight / 4, true);

    g.setColor(shadowColor);
    // Three 6-pixel circles at the handle's centre, offset the same way, draw a small grip mark.
    Draw.arc(g, lx + (ux - lx) / 2 - 4, y - 4, 6, 6, 0, 360, true);
    g.setColor(highlightColor);
    Draw.arc(g, lx + (ux - lx) / 2 - 2, y - 2, 6, 6, 0, 360, true);
    g.setColor(getBackground());
    Draw.arc(g, lx + (ux - lx) / 2 - 3, y - 3, 6, 6, 0, 360, true);
  }

  // Precondition 1, the lower date will be between minimum and upper.
  // Precondition 2, the upper date will be between lower and maximum.

  protected void paintMajorLabels(Graphics g) {

    float trackLeft = borderGap;
    float trackRight = width - borderGap - 1;
    float trackLength = width - 2 * borderGap;
    float ypos = borderGap + handleHeight;
    boolean labelDrawn = false;
    // The range is in seconds, which is the unit the step helpers and AxisExtent bounds use.
    double range = (maximum.getTime() - minimum.getTime()) / 1000.0;

    g.setColor(getForeground());
    g.setFont(majorFont);
    int majorTimeStep = estimateMajorTimeStep(range);
    int majorFreq = estimateMajorFrequency(majorTimeStep, range, trackLength);
    SimpleDateFormat df = new SimpleDateFormat(
        getMajorTimeFormat(majorTimeStep));
    FontMetrics fm = getFontMetrics(majorFont);

    for (TimeIterator iterator = getMajorIterator(majorTimeStep, minimum,
        maximum, majorFreq); iterator != null
        && iterator.hasNext();) {

      AxisExtent me = iterator.nextAxisExtent();
      float xpos = trackLeft + trackLength * iterator.getDistanceAlong();

      Draw.line(g, xpos, ypos, xpos, ypos + majorTick);

      String label = "";
      float labelxpos = xpos;
      float majorLength = iterator.getAxisExtentLength() * trackLength;
      // Each label formats the midpoint of its extent, which is converted back from seconds to
      // milliseconds.
      double value = (me.getUpper() + me.getLower()) / 2;
      boolean drawThisLabel = true;
      label = df.format(new Date((long) (value * 1000)));
      // The label is first centred half an extent to the left of the tick.
      labelxpos = xpos - majorLength / 2;
      // If that centre falls left of the track, the extent is clipped to the track and the label
      // is centred in the visible part only when it fits; for example, a tick at x 60 with
      // trackLeft 4 leaves 56 pixels, so a 40-pixel label with 8 pixels of gap is centred at 32.
      if (labelxpos < trackLeft) {
        float diffx = Math.min(xpos, trackRight) - trackLeft;
        if (diffx >= fm.stringWidth(label) + majorLabelSeparationGap * 2)
          labelxpos = trackLeft + diffx / 2;
        // If the label still lies outside the track, it moves to the track centre, but only the
        // first label drawn may take that fallback, so two fallback labels can't stack there.
        if (labelxpos < trackLeft || labelxpos > trackRight) {
          labelxpos = (trackLeft + trackRight) / 2;
          if (labelDrawn)
            drawThisLabel = false;
        }
      } else if (labelxpos > trackRight) {
        float diffx = trackRight - Math.max(xpos - majorLength, trackLeft);
        if (diffx >= fm.stringWidth(label) + majorLabelSeparationGap * 2)
          labelxpos = trackRight - diffx / 2;
        if (labelxpos < trackLeft || labelxpos > trackRight) {
          labelxpos = (trackLeft + trackRight) / 2;
          if (labelDrawn)
            drawThisLabel = false;
        }
      }
      if (drawThisLabel) {
        labelxpos = labelxpos - fm.stringWidth(label) / 2;
        Draw.string(g, label, labelxpos, ypos + majorTick + majorGap
            + fm.getHeight());
        labelDrawn = true;
      }
    }
  }

  // Precondition 1, the lower date will be between minimum and upper.
  // Precondition 2, the upper date will be between lower and maximum.

  protected void paintMinorLabels(Graphics g) {

    float trackLeft = borderGap;
    float trackRight = width - borderGap - 1;
    float trackLength = width - 2 * borderGap;
    float ypos = borderGap + handleHeight;
    // The same step and frequency are recomputed from the full range here, so minor ticks line up
    // with the major ones.
    double majorRange = (maximum.getTime() - minimum.getTime()) / 1000.0;

    g.setColor(getForeground());
    g.setFont(minorFont);
    int majorTimeStep = estimateMajorTimeStep(majorRange);
    int majorFreq = estimateMajorFrequency(majorTimeStep, majorRange,
        trackLength);
    int minorTimeStep = estimateMinorTimeStep(majorTimeStep, majorFreq);
    // Minor labels are all drawn or all left out, depending on whether one minor unit gives enough
    // pixels for its format pattern.
    boolean drawLabels = hasMinorLabels(minorTimeStep, majorRange, trackLength);
    SimpleDateFormat df = new SimpleDateFormat(
        getMinorTimeFormat(minorTimeStep));
    FontMetrics fm = getFontMetrics(minorFont);

    TimeIterator majorIterator = getMajorIterator(majorTimeStep, minimum,
        maximum, majorFreq);
    while (majorIterator != null && majorIterator.hasNext()) {

      float majorStart = trackLeft + trackLength
          * majorIterator.getDistanceAlong();
      AxisExtent e = majorIterator.nextAxisExtent();
      float el = trackLength * majorIterator.getAxisExtentLength();

      // Each major extent is walked again with a frequency of 1 at the minor unit, so every minor
      // unit inside it gets a tick.
      TimeIterator minorIterator = getMajorIterator(minorTimeStep, new Date(
          (long) (e.getLower() * 1000)),
          new Date((long) (e.getUpper() * 1000)), 1);

      while (minorIterator != null && minorIterator.hasNext()) {

        AxisExtent me = minorIterator.nextAxisExtent();
        float xpos = majorStart + el * minorIterator.getDistanceAlong();

        Draw.line(g, xpos, ypos, xpos, ypos + minorTick);

        if (drawLabels) {
          String label = "";
          float labelxpos = xpos;
          float minorLength = el * minorIterator.getAxisExtentLength();
          double value = (me.getUpper() + me.getLower()) / 2;
          label = df.format(new Date((long) (value * 1000)));
          labelxpos = xpos - minorLength / 2;
          // The same edge handling as the major labels is used, except there is no track-centre
          // fallback, so an unclipped label may still extend past the track.
          if (labelxpos < trackLeft) {
            float diffx = Math.min(xpos, trackRight) - trackLeft;
            if (diffx >= fm.stringWidth(label) + minorLabelSeparationGap * 2)
              labelxpos = trackLeft + diffx / 2;
          } else if (labelxpos > trackRight) {
            float diffx = trackRight - Math.max(xpos - minorLength, trackLeft);
            if (diffx >= fm.stringWidth(label) + minorLabelSeparationGap * 2)
              labelxpos = trackRight - diffx / 2;
          }
          labelxpos = labelxpos - fm.stringWidth(label) / 2.0f;
          Draw.string(g, label, labelxpos, ypos + minorTick + minorGap
              + fm.getHeight());
        }
      }
    }
  }

  // Time step codes: 1 year, 2 month, 5 day, 10 hour, 12 minute, 13 second.
  protected TimeIterator getMajorIterator(int timeStep, Date start,
      Date stop, int f) {
    switch (timeStep) {
    case Calendar.YEAR:
      return new YearIterator(start, stop, f, 0);
    case Calendar.MONTH:
      return new MonthIterator(start, stop, f, 0);
    case Calendar.DATE:
      return new DayIterator(start, stop, f, 0);
    case Calendar.HOUR:
      return new HourIterator(start, stop, f, 0);
    case Calendar.MINUTE:
      return new MinuteIterator(start, stop, f, 0);
    case Calendar.SECOND:
    default:
      return new SecondIterator(start, stop, f, 0);
    }
  }

  /**
   * The range is in seconds; for example, 7200 s is not under 3600 but is under 86400, so it gives
   * HOUR. Under two days (172800 s) gives DATE, and under 365.25 days gives MONTH.
   */
  protected int estimateMajorTimeStep(double range) {
    if (range < 60) {
      return Calendar.SECOND;
    } else if (range < 3600) {
      return Calendar.MINUTE;
    } else if (range < 86400) {
      return Calendar.HOUR;
    } else if (range < 172800) {
      return Calendar.DATE;
    } else if (range < 31557600) {
      return Calendar.MONTH;
    } else {
      return Calendar.YEAR;
    }
  }

  /**
   * The width of the format pattern itself, not of a formatted date, sets the spacing needed
   * between labels. Steps are tried as 1, 2, 5, 6, 7 and so on, until one step's pixel width is at
   * least minSep. For example, a 12-hour range on 400 pixels gives about 33.3 pixels per hour; if
   * minSep is 88, then 1 and 2 fail and 5 gives about 167, so 5 is returned.
   */
  protected int estimateMajorFrequency(int timeStep, double range,
      float pixelRange) {
    FontMetrics fm = getFontMetrics(majorFont);
    String s = getMajorTimeFormat(timeStep);
    float minSep = fm.stringWidth(s) + majorLabelSeparationGap * 2;
    double prop = getSeconds(timeStep) / range;
    int freq = 1;
    if (pixelRange * prop * freq < minSep)
      freq++;
    if (pixelRange * prop * freq < minSep)
      freq = 5;
    for (; pixelRange * prop * freq < minSep; freq++)
      ;
    return freq;
  }

  protected boolean hasMinorLabels(int timeStep, double range, float pixelRange) {
    FontMetrics fm = getFontMetrics(minorFont);
    String s = getMinorTimeFormat(timeStep);
    float minSep = fm.stringWidth(s) + minorLabelSeparationGap * 2;
    double prop = getSeconds(timeStep) / range;
    return !(pixelRange * prop < minSep);
  }

  /**
   * With a multi-unit major step, the minor ticks mark single units of that step, for example each
   * hour between 5-hour labels; with a step of 1 they use the next finer unit.
   */
  protected int estimateMinorTimeStep(int majorTimeStep, int f) {
    if (f > 1) {
      return majorTimeStep;
    }
    switch (majorTimeStep) {
    case Calendar.YEAR:
      return Calendar.MONTH;
    case Calendar.MONTH:
      return Calendar.DATE;
    case Calendar.DATE:
      return Calendar.HOUR;
    case Calendar.HOUR:
      return Calendar.MINUTE;
    default:
      return Calendar.SECOND;
    }
  }

  protected String getMajorTimeFormat(int timeStep) {
    switch (timeStep) {
    case Calendar.YEAR:
      return "yyyy";
    case Calendar.MONTH:
      return "MMM yy";
    case Calendar.DATE:
      return "d/M/yy";
    case Calendar.HOUR:
      return "d/M/yy HH:00";
    case Calendar.MINUTE:
      return "d/M/yy HH:mm";
    case Calendar.SECOND:
    default:
      return "d/M/yy HH:mm:ss";
    }
  }

  protected String getMinorTimeFormat(int timeStep) {
    switch (timeStep) {
    case Calendar.YEAR:
      return "yy";
    case Calendar.MONTH:
      return "MMM";
    case Calendar.DATE:
      return "d";
    case Calendar.HOUR:
      return "HH";
    case Calendar.MINUTE:
      return "mm";
    case Calendar.SECOND:
    default:
      return "ss";
    }
  }

  /**
   * These are approximate unit lengths used only for spacing estimates; a month is counted as 28
   * days.
   */
  private double getSeconds(int timeStep) {
    switch (timeStep) {
    case Calendar.YEAR:
      return 3.1356E07;
    case Calendar.MONTH:
      return 3600.0 * 24 * 28;
    case Calendar.DATE:
      return 3600.0 * 24;
    case Calendar.HOUR:
      return 3600.0;
    case Calendar.MINUTE:
      return 60.0;
    case Calendar.SECOND:
      return 1.;
    default:
      return 0.0;
    }
  }

  public class FocusHandler implements FocusListener {

    public void focusGained(FocusEvent e) {
      repaint();
    }

    public void focusLost(FocusEvent e) {
      repaint();
    }
  }

  public class TrackListener extends MouseInputAdapter {
    /**
     * The distance from the handle's left edge to the press point, so the grabbed spot stays under
     * the cursor while dragging.
     */
    protected transient int offset;
    protected transient int currentMouseX;
    protected transient int currentMouseY;

    public void mouseReleased(MouseEvent e) {
      if (!isEnabled()) {
        return;
      }
      // The drag state is cleared on every release, even if the press started no drag.
      offset = 0;
      setAdjusting(false);
      repaint();
    }

    public void mousePressed(MouseEvent e) {

      if (!isEnabled()) {
        return;
      }
      // Only a left press can start a drag.
      if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
        return;
      currentMouseX = e.getX();
      currentMouseY = e.getY();
      // Focus is requested so the handle face switches to the focus colour.
      requestFocus();

      long l = lower.getTime();
      long u = upper.getTime();
      long mn = minimum.getTime();
      long mx = maximum.getTime();

      int trackLength = (int) (width - 2 * borderGap);

      int lx = (int) ((l - mn) * trackLength / (mx - mn) + borderGap);
      int ux = (int) ((u - mn) * trackLength / (mx - mn) + borderGap);
      int y = (int) (borderGap + handleHeight / 2);

      Rectangle rect = new Rectangle(lx, (int) (y - handleHeight / 2), ux - lx,
          (int) handleHeight);
      // A press outside the handle does nothing; the track isn't click-to-jump.
      if (rect.contains(currentMouseX, currentMouseY)) {
        offset = currentMouseX - rect.x;
        setAdjusting(true);
        repaint();
      }
    }

    public void mouseClicked(MouseEvent e) {

      if (!isEnabled()) {
        return;
      }
      // Left clicks are ignored here; middle clicks zoom in and any other button zooms out.
      if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
        return;
      boolean zoomIn = (e.getModifiers() & InputEvent.BUTTON2_MASK) != 0;

      long l = lower.getTime();
      long u = upper.getTime();
      // diff is half the span; for example, lower 100 s and upper 200 s give m 150 s and diff 50
      // s, so zooming in gives 125 to 175 s and zooming out gives 50 to 250 s, clamped to minimum
      // and maximum.
      long m = (u + l) / 2;
      long diff = (u - l) / 2;
      if (zoomIn) {
        setSliderTime(new Date(Math.max(minimum.getTime(), m - diff / 2)),
            new Date(Math.min(maximum.getTime(), m + diff / 2)));
      } else {
        setSliderTime(new Date(Math.max(minimum.getTime(), m - diff * 2)),
            new Date(Math.min(maximum.getTime(), m + diff * 2)));
      }
    }

    public void mouseDragged(MouseEvent e) {

      if (!isEnabled()) {
        return;
      }
      if (!adjusting)
        return;
      if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
        return;

      long l = lower.getTime();
      long u = upper.getTime();
      long mn = minimum.getTime();
      long mx = maximum.getTime();
      long trackDiff = mx - mn;

      int y = (int) (borderGap + handleHeight / 2);
      int trackLength = (int) (width - 2 * borderGap);
      int trackLeft = (int) borderGap;
      int trackRight = trackLeft + (trackLength - 1);
      int lx = (int) ((l - mn) * trackLength / trackDiff + trackLeft);
      int ux = (int) ((u - mn) * trackLength / trackDiff + trackLeft);
      int handleWidth = ux - lx;

      Rectangle lowHandle = new Rectangle(lx, (int) (y - handleHeight / 2),
          handleWidth, (int) handleHeight);

      // The new left edge is clamped so the whole handle stays on the track, then both pixel edges
      // are mapped back to dates, which keeps the handle width.
      int handleLeft = e.getX() - offset;
      handleLeft = Math.max(handleLeft, trackLeft);
      handleLeft = Math.min(handleLeft, trackRight - handleWidth);
      setSliderTime(new Date((handleLeft - trackLeft) * trackDiff / trackLength
          + mn), new Date((handleLeft + handleWidth - trackLeft) * trackDiff
          / trackLength + mn));
    }
  }
}
