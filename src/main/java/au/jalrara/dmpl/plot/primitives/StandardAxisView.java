package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.math.MoreMath;
import au.jalrara.app.text.Formatting;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.PropertyEditor;
import au.jalrara.app.util.Assert;
import au.jalrara.data.DataVariable;
import au.jalrara.dmpl.plot.PlotConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyVetoException;
import java.util.Vector;

/**
 * Visual representation of an axis attached to a PlotPanel. The ticks,
 * labels and title of the axis are drawn by a StandardAxisViewRenderer,
 * which reads its visual properties from this view. The view also acts as
 * a Graticule, supplying the major step and the major and minor bin counts.
 */
public class StandardAxisView extends PlotPanelAxisView implements Graticule,
    PlotConstants, MouseListener
{
  //definitional property change strings
  public static final String MAJOR_TICK_SIZE = "basic.axis.major.tick.size";
  public static final String MAJOR_TICK_VISIBLE =
      "basic.axis.major.tick.visible";
  public static final String MAJOR_LABEL_VISIBLE =
      "basic.axis.major.label.visible";
  public static final String MAJOR_FONT = "basic.axis.major.font";
  public static final String MAJOR_LABEL_GAP = "basic.axis.major.label.gap";
  public static final String MAJOR_LABEL_SEPARATION_GAP =
      "basic.axis.major.label.separation.gap";
  public static final String MINOR_TICK_SIZE = "basic.axis.minor.tick.size";
  public static final String MINOR_TICK_VISIBLE =
      "basic.axis.minor.tick.visible";
  public static final String MINOR_LABEL_VISIBLE =
      "basic.axis.minor.label.visible";
  public static final String MINOR_FONT = "basic.axis.minor.font";
  public static final String MINOR_LABEL_GAP = "basic.axis.minor.label.gap";
  public static final String MINOR_LABEL_SEPARATION_GAP =
      "basic.axis.minor.label.separation.gap";
  public static final String OUTER_BORDER_GAP =
      "basic.axis.outer.border.gap";
  public static final String INNER_BORDER_GAP =
      "basic.axis.inner.border.gap";
  public static final String AUTO_INTERVAL = "basic.axis.auto.interval";
  public static final String TITLE_FONT = "basic.axis.title.font";
  public static final String TITLE_GAP = "basic.axis.title.gap";
  public static final String JUSTIFICATION = "basic.axis.justification";
  public static final String MAJOR_LABEL_LENGTH_PATTERN =
      "basic.axis.major.label.length.pattern";
  public static final String MINOR_LABEL_LENGTH_PATTERN =
      "basic.axis.minor.label.length.pattern";
  /**
   * Pixels reserved per data variable line, used in addDataVariable.
   */
  protected static final int LINEOFFSET = 6;
  // smallest step size used when shrinking the major step
  public static double MIN_EPS = 1.E-4;
  /** cardinal orientation for this axis view, 2 is the x axis, 3 the y axis */
  protected int orientation = HORIZONTAL;
  /** justification: 0 left, 1 right, 2 bottom, 3 top */
  protected int justification = BOTTOM;
  protected int varOffset = 0;
  /**
   * graphics stuff for link to renderer
   */
  /** size of major tick in pixels */
  protected float majorTickSize = 10;
  /** size of minor tick in pixels */
  protected float minorTickSize = 5;
  protected boolean majorTickVisible = true;
  protected boolean minorTickVisible = true;
  protected boolean majorLabelVisible = true;
  protected boolean minorLabelVisible = false;
  protected boolean majorGraticuleVisible = false;
  protected boolean minorGraticuleVisible = false;
  //	optional collection of views to be painted across the entire area,
  //	rather than just the area of the axis view as with major and minor
  //	graticule bins.
  protected Vector graticuleViews = null;
  protected Font titleFont = GUIUtilities.getFontByLabel(
      "standard.axis.view.title.font", "dialog-bold-12");
  protected Font majorFont = GUIUtilities.getFontByLabel(
      "standard.axis.view.major.font", "dialog-12");
  ;
  protected Font minorFont = GUIUtilities.getFontByLabel(
      "standard.axis.view.minor.font", "dialog-10");
  ;
  protected boolean autoInterval = true;
  /**
   * spacing information
   */
  /** distance between title and label band */
  protected float outerBorderGap = 2; // in pixels
  /** distance between minor label and major label band */
  protected float innerBorderGap = 0;
  /** distance between major label band and minor tick line */
  protected float majorLabelGap = 3;
  /** distance between minor label band and minor tick line */
  protected float minorLabelGap = 2;
  /** distance between major labels in pixels */
  protected float majorLabelSeparationGap = 8;
  protected float minorLabelSeparationGap = 3;
  /** gap between the title and the labels */
  protected float titleGap = 2;
  protected double majorStep = 0;
  protected int majorBins = 1;
  protected boolean useMajorStep = true;
  protected int minorBins = 1;
  //	if user has specified a text pattern, then its width is used as
  //	the maximum label length.
  protected String majorLabelLengthPattern = "";
  protected String minorLabelLengthPattern = "";
  /**
   * colour of axis
   */
  protected Color axisColour = null;
  protected Vector<DataVariable> dataVariables = new Vector<DataVariable>();

  /**
   * Default constructor, sensible defaults for orientation and justification
   */
  public StandardAxisView()
  {
    initialise(null);
  }

  /**
   * Constructor, initialise the View and model
   *
   * @param pp the Plot Panel
   * @param axis the data axis it represents
   * @param orient the orientation of the view
   * @param just the justification of the view
   */
  public StandardAxisView(PlotPanel pp, PlotAxis axis, int orient, int just)
  {
    super(pp, axis);
    orientation = orient;
    justification = just;
    initialise(null);
  }

  public StandardAxisView(PlotPanel pp, PlotAxis axis,
                          StandardAxisViewRenderer renderer, int just)
  {
    super(pp, axis);
    // Orientation follows the renderer: a Y axis renderer gives 3, anything else keeps 2.
    if (renderer instanceof StandardYAxisViewRenderer)
      orientation = VERTICAL;
    justification = just;
    initialise(renderer);
  }

  /**
   * common things to initialise: the renderer, other parameters
   * set in the superclass
   */
  protected void initialise(StandardAxisViewRenderer r)
  {
    // Clicks on the view are handled by this class itself, see mouseClicked.
    addMouseListener(this);
    // With no renderer given, orientation 2 gets the X renderer and any other value gets the Y
    // renderer.
    if (r == null)
      if (orientation == HORIZONTAL)
        setAxisViewRenderer(new StandardXAxisViewRenderer());
      else
        setAxisViewRenderer(new StandardYAxisViewRenderer());
    else
      setAxisViewRenderer(r);
    ( (StandardAxisViewRenderer) renderer).setAxisView(this);
  }

  /* Overridden from PlotAxisView */
  public void setAxisViewRenderer(AxisViewRenderer r)
  {
    // The renderer must be a StandardAxisViewRenderer because this class casts it to that type
    // throughout.
    Assert.that(r instanceof StandardAxisViewRenderer);
    // The old renderer is detached first so it no longer refers to this view.
    if (renderer != null)
      ( (StandardAxisViewRenderer) renderer).setAxisView(null);
    super.setAxisViewRenderer(r);
    ( (StandardAxisViewRenderer) renderer).setAxisView(this);
  }

  /**
   * gets the size of the major tick
   *
   * @return the size
   */
  public float getMajorTickSize()
  {
    return majorTickSize;
  }

  /**
   * sets the size of the major tick
   *
   * @param size the size in pixels
   */
  public void setMajorTickSize(float s)
  {
    // fire any notifications of changes
    Float oldValue = new Float(majorTickSize);
    Float newValue = new Float(s);
    majorTickSize = s;
    changes.firePropertyChange(MAJOR_TICK_SIZE, oldValue, newValue);
  }

  /**
   * gets the size of the minor tick
   *
   * @return the size
   */
  public float getMinorTickSize()
  {
    return minorTickSize;
  }

  /**
   * sets the size of the minor tick
   *
   * @param size the size in pixels
   */
  public void setMinorTickSize(float s)
  {
    // fire any notifications of changes
    Float oldValue = new Float(minorTickSize);
    Float newValue = new Float(s);
    minorTickSize = s;
    changes.firePropertyChange(MINOR_TICK_SIZE, oldValue, newValue);
  }

  public float getOuterBorderGap()
  {
    return outerBorderGap;
  }

  /**
   * sets the size of the border gap
   *
   * @param size the size in pixels
   */
  public void setOuterBorderGap(float g)
  {
    // fire any notifications of changes
    Float oldValue = new Float(outerBorderGap);
    Float newValue = new Float(g);
    outerBorderGap = g;
    changes.firePropertyChange(OUTER_BORDER_GAP, oldValue, newValue);
  }

  /**
   * gets the size of the border gap
   *
   * @return the size
   */
  public float getInnerBorderGap()
  {
    return innerBorderGap;
  }

  /**
   * sets the size of the border gap
   *
   * @param size the size in pixels
   */
  public void setInnerBorderGap(float g)
  {
    // fire any notifications of changes
    Float oldValue = new Float(innerBorderGap);
    Float newValue = new Float(g);
    innerBorderGap = g;
    changes.firePropertyChange(INNER_BORDER_GAP, oldValue, newValue);
  }

  /**
   * get the gap
   *
   * @return the gap
   */
  public float getMajorLabelGap()
  {
    return majorLabelGap;
  }

  public float getMinorLabelGap()
  {
    return minorLabelGap;
  }

  /**
   * set the gap
   *
   * @param the gap
   */
  public void setMajorLabelGap(float g)
  {
    // fire any notifications of changes
    Float oldValue = new Float(majorLabelGap);
    Float newValue = new Float(g);
    majorLabelGap = g;
    changes.firePropertyChange(MAJOR_LABEL_GAP, oldValue, newValue);
  }

  public void setMinorLabelGap(float g)
  {
    // fire any notifications of changes
    Float oldValue = new Float(minorLabelGap);
    Float newValue = new Float(g);
    minorLabelGap = g;
    changes.firePropertyChange(MINOR_LABEL_GAP, oldValue, newValue);
  }

  /**
   * get the major label separation length
   *
   * @return the length
   */
  public float getMajorLabelSeparationGap()
  {
    return majorLabelSeparationGap;
  }

  /**
   * set the major label separation length
   *
   * @param the length
   */
  public void setMajorLabelSeparationGap(float g)
  {
    // fire any notifications of changes
    Float oldValue = new Float(majorLabelSeparationGap);
    Float newValue = new Float(g);
    majorLabelSeparationGap = g;
    changes.firePropertyChange(MAJOR_LABEL_SEPARATION_GAP, oldValue, newValue);
  }

  /**
   * get the minor label separation length
   *
   * @return the length
   */
  public float getMinorLabelSeparationGap()
  {
    return minorLabelSeparationGap;
  }

  /**
   * set the minor label separation length
   *
   * @param the length
   */
  public void setMinorLabelSeparationGap(float g)
  {
    // fire any notifications of changes
    Float oldValue = new Float(minorLabelSeparationGap);
    Float newValue = new Float(g);
    minorLabelSeparationGap = g;
    changes.firePropertyChange(MINOR_LABEL_SEPARATION_GAP, oldValue, newValue);
  }

  /**
   * get the gap between the title and the labels
   *
   * @return the gap
   */
  public float getTitleGap()
  {
    return titleGap;
  }

  /**
   * set the gap between the title and the labels
   *
   * @param the gap
   */
  public void setTitleGap(float g)
  {
    // fire any notifications of changes
    Float oldValue = new Float(titleGap);
    Float newValue = new Float(g);
    titleGap = g;
    changes.firePropertyChange(TITLE_GAP, oldValue, newValue);
  }

  /**
   * get the value of the minor tick visibility
   *
   * @return the visibility
   */
  public boolean getMinorTickVisible()
  {
    return minorTickVisible;
  }

  /**
   * set the visibility of the minor tick
   *
   * @param the visible
   */
  public void setMinorTickVisible(boolean b)
  {
    // fire any notifications of changes
    Boolean oldValue = new Boolean(minorTickVisible);
    Boolean newValue = new Boolean(b);
    minorTickVisible = b;
    changes.firePropertyChange(MINOR_TICK_VISIBLE, oldValue, newValue);
  }

  /**
   * get the value of the major tick visibility
   *
   * @return the visibility
   */
  public boolean getMajorTickVisible()
  {
    return majorTickVisible;
  }

  /**
   * set the visibility of the major tick
   *
   * @param the visible
   */
  public void setMajorTickVisible(boolean b)
  {
    // fire any notifications of changes
    Boolean oldValue = new Boolean(majorTickVisible);
    Boolean newValue = new Boolean(b);
    majorTickVisible = b;
    changes.firePropertyChange(MAJOR_TICK_VISIBLE, oldValue, newValue);
  }

  /**
   * get the value of the minor label visibility
   *
   * @return the visibility
   */
  public boolean getMinorLabelVisible()
  {
    return minorLabelVisible;
  }

  /**
   * set the visibility of the minor labels
   *
   * @param the visible
   */
  public void setMinorLabelVisible(boolean b)
  {
    // fire any notifications of changes
    Boolean oldValue = new Boolean(minorLabelVisible);
    Boolean newValue = new Boolean(b);
    minorLabelVisible = b;
    changes.firePropertyChange(MINOR_LABEL_VISIBLE, oldValue, newValue);
  }

  /**
   * get the value of the major label visibility
   *
   * @return the visibility
   */
  public boolean getMajorLabelVisible()
  {
    return majorLabelVisible;
  }

  /**
   * set the visibility of the major label
   *
   * @param the visible
   */
  public void setMajorLabelVisible(boolean b)
  {
    // fire any notifications of changes
    Boolean oldValue = new Boolean(majorLabelVisible);
    Boolean newValue = new Boolean(b);
    majorLabelVisible = b;
    changes.firePropertyChange(MAJOR_LABEL_VISIBLE, oldValue, newValue);
  }

  /**
   * get the font of the title
   *
   * @return the Font
   */
  public Font getTitleFont()
  {
    return titleFont == null ? getFont() : titleFont;
  }

  /**
   * sets the font of the title
   *
   * @param f the font
   */
  public void setTitleFont(Font f)
  {
    // fire changes
    Font oldValue = titleFont;
    Font newValue = f;
    titleFont = f;
    changes.firePropertyChange(TITLE_FONT, oldValue, newValue);
  }

  /**
   * get the font of the major label
   *
   * @return the Font
   */
  public Font getMajorFont()
  {
    return majorFont == null ? getFont() : majorFont;
  }

  /**
   * sets the font of the major label
   *
   * @param f the font
   */
  public void setMajorFont(Font f)
  {
    // fire changes
    Font oldValue = majorFont;
    Font newValue = f;
    majorFont = f;
    changes.firePropertyChange(MAJOR_FONT, oldValue, newValue);
  }

  /**
   * get the font of the minor label
   *
   * @return the Font
   */
  public Font getMinorFont()
  {
    return minorFont == null ? getFont() : minorFont;
  }

  /**
   * sets the font of the minor label
   *
   * @param f the font
   */
  public void setMinorFont(Font f)
  {
    // fire changes
    Font oldValue = minorFont;
    Font newValue = f;
    minorFont = f;
    changes.firePropertyChange(MINOR_FONT, oldValue, newValue);
  }

  /**
   * Query the orientation of the axis.
   */
  public int getOrientation()
  {
    return orientation;
  }

  /**
   * Query the justification of the axis.
   */
  public int getJustification()
  {
    return justification;
  }

  /**
   * set the justification
   *
   * @param j the justification
   */
  public void setJustification(int j)
  {
    // fire the change
    Integer oldValue = new Integer(justification);
    Integer newValue = new Integer(j);
    justification = j;
    changes.firePropertyChange(JUSTIFICATION, oldValue, newValue);
  }

  /** get the visibility of grid lines at the major grid bins */
  public boolean getMajorGraticuleVisible()
  {
    // Grid lines are reported visible only while at least one graticule view is attached, whatever
    // the flag holds.
    if (graticuleViews == null || majorGraticuleVisible == false)
      return false;
    else
      return true;
  }

  /** show grid lines at the major grid bins */
  public void setMajorGraticuleVisible(boolean v)
  {
    Boolean oldValue = new Boolean(majorGraticuleVisible);
    Boolean newValue = new Boolean(v);
    majorGraticuleVisible = v;
    changes.firePropertyChange("graticule.major.visible", oldValue, newValue);
  }

  public boolean getMinorGraticuleVisible()
  {
    if (graticuleViews == null || minorGraticuleVisible == false)
      return false;
    else
      return true;
  }

  /** toggle minor grat visibility */
  public void setMinorGraticuleVisible(boolean v)
  {
    Boolean oldValue = new Boolean(minorGraticuleVisible);
    Boolean newValue = new Boolean(v);
    minorGraticuleVisible = v;
    changes.firePropertyChange("graticule.minor.visible", oldValue, newValue);
  }

  /**
   * Add a graticule view; the view is given this axis view as its
   * graticule for this orientation.
   */
  public void addGraticuleView(GraticuleView gview)
  {
    if (graticuleViews == null)
      graticuleViews = new Vector();
    // A view that is already attached is ignored, so it is never added or registered twice.
    if (graticuleViews.contains(gview))
      return;
    graticuleViews.addElement(gview);
    // This view becomes the graticule for its own orientation in the attached view.
    gview.setGraticule(orientation, this);
  }

  /**
   * Remove a graticule view; the view's graticule for this orientation
   * is cleared.
   */
  public void removeGraticuleView(GraticuleView gview)
  {
    if (graticuleViews == null)
      return;
    if (!graticuleViews.contains(gview))
      return;
    graticuleViews.removeElement(gview);
    // The vector is dropped once it is empty, which makes both graticule visibility getters return
    // false.
    if (graticuleViews.size() == 0)
      graticuleViews = null;
    // Only this orientation's graticule is cleared in the removed view.
    gview.setGraticule(orientation, null);
  }

  /* methods from graticule interface */
  /** does this Graticule use a major step instead of bins? */
  public boolean usesMajorStep() {
    return useMajorStep;
  }

  /**
   * The major graticule expressed as an interval across the range of
   * the axis. Recomputed first when auto interval is on.
   */
  public double getMajorStep()
  {
    // With auto interval on, this getter recomputes the interval and so fires graticule property
    // changes on every call.
    if (autoInterval)
      computeAutoInterval();
    return majorStep;
  }

  /** set the major step */
  public void setMajorStep(double s) throws PropertyVetoException
  {
    Double oldValue = new Double(majorStep);
    Double newValue = new Double(s);
    // vetoes info
    vetos.fireVetoableChange("graticule.major.step", oldValue, newValue);
    // set
    useMajorStep = true;
    majorStep = s;
    AxisExtent e = getAxisExtent();
    // The bin count is truncated toward zero, so range 10 with step 4 gives 2 bins. A step of zero
    // or less leaves 1 bin.
    majorBins = majorStep > 0.0 ? (int) (e.getRange()/majorStep) : 1;
    // changes
    changes.firePropertyChange("graticule.major.step", oldValue, newValue);
  }

  /**
   * The major graticule expressed as a bin count across the range of
   * the axis. Recomputed first when auto interval is on.
   */
  public int getMajorBins()
  {
    // Like getMajorStep, this recomputes the interval and fires changes when auto interval is on.
    if (autoInterval)
      computeAutoInterval();
    return majorBins;
  }

  /** set the major bins, the major step is range/bincount */
  public void setMajorBins(int bins) throws PropertyVetoException
  {
    Integer oldValue = new Integer(majorBins);
    Integer newValue = new Integer(bins);
    // vetoes info
    vetos.fireVetoableChange("graticule.major.bins", oldValue, newValue);
    // set
    useMajorStep = false;
    majorBins = bins;
    AxisExtent e = getAxisExtent();
    // Zero bins make majorStep infinite, or NaN when the range is also zero. getMajorAxisIterator
    // returns null for zero bins in bin mode.
    majorStep = e.getRange()/majorBins;
    // changes
    changes.firePropertyChange("graticule.major.bins", oldValue, newValue);
  }

  /**
   * The minor graticule is a bincount within each major interval. This
   * value is computed so that the labels fit without overlapping.
   */
  public int getMinorBins()
  {
    // Like getMajorStep, this recomputes the interval and fires changes when auto interval is on.
    if (autoInterval)
      computeAutoInterval();
    return minorBins;
  }

  /** set the minor bins user can set this in order to impose minor graticules on axis view*/
  public void setMinorBins(int bins) throws PropertyVetoException
  {
    Integer oldValue = new Integer(minorBins);
    Integer newValue = new Integer(bins);
    // vetoes info
    vetos.fireVetoableChange("graticule.minor.bins", oldValue, newValue);
    // set
    minorBins = bins;
    // changes
    changes.firePropertyChange("graticule.minor.bins", oldValue, newValue);
  }

  /**
   * some methods relating to label style
   */
  public boolean getAutoInterval()
  {
    return autoInterval;
  }

  public void setAutoInterval(boolean ai)
  {
    Boolean oldValue = new Boolean(autoInterval);
    Boolean newValue = new Boolean(ai);
    autoInterval = ai;
    changes.firePropertyChange(AUTO_INTERVAL, oldValue, newValue);
  }

  /**
   * get the maximum label length pattern
   *
   * @return the pattern
   */
  public String getMajorLabelLengthPattern()
  {
    return majorLabelLengthPattern;
  }

  /**
   * set the maximum label length pattern
   *
   * @param pattern the pattern
   */
  public void setMajorLabelLengthPattern(String llp)
  {
    String oldValue = majorLabelLengthPattern;
    majorLabelLengthPattern = llp;
    changes.firePropertyChange(MAJOR_LABEL_LENGTH_PATTERN, oldValue,
                               majorLabelLengthPattern);
  }

  /**
   * get the maximum label length pattern
   *
   * @return the pattern
   */
  public String getMinorLabelLengthPattern()
  {
    return minorLabelLengthPattern;
  }

  /**
   * set the maximum label length pattern
   *
   * @param pattern the pattern
   */
  public void setMinorLabelLengthPattern(String llp)
  {
    String oldValue = minorLabelLengthPattern;
    minorLabelLengthPattern = llp;
    changes.firePropertyChange(MINOR_LABEL_LENGTH_PATTERN, oldValue,
                               minorLabelLengthPattern);
  }

  /**
   * get the title with the unit of measure appended.
   *
   * @return the appended string
   */
  public String getTitleAndUnits()
  {
    String t = getTitle();
    String u = getUnits();
    // For example, "Depth" and "m" give "Depth (m)". If one of them is empty, the other is
    // returned alone, and two empty strings give the title.
    if (t.length() == 0 || u.length() == 0)
      if (u.length() != 0)
        return u;
      else
        return t;
    return t + " (" + u + ")";
  }

  /**
   * Set the size of the component.  Updates the renderer
   *
   * @param width The width in pixels
   * @param height The height in pixels
   */
  public void setSize(int width, int height)
  {
    super.setSize(width, height);
    // Keeps the renderer's size matched to the component.
    renderer.setSize(width, height);
  }

  /**
   * Set the bounds of the component.  Updates the renderer
   *
   * @param x The top left x in pixels
   * @param y The top left y in pixels
   * @param width The width in pixels
   * @param height The height in pixels
   */
  public void setBounds(int x, int y, int width, int height)
  {
    super.setBounds(x, y, width, height);
    // Only the width and height are passed on to the renderer. The position stays with the
    // component.
    renderer.setSize(width, height);
  }

  /**
   * Returns our preferred size. Short-circuits down through the renderer
   *
   * @return The preferred dimensions
   */
  public java.awt.Dimension getPreferredSize()
  {
    // Space for the data variable lines is added across the axis: to the width for orientation 3,
    // and to the height otherwise.
    Dimension d = renderer.getPreferredSize();
    // room for the data variable lines, across the axis
    if (orientation == VERTICAL) {
      d.width += varOffset;
    }
    else {
      d.height += varOffset;
    }
    return d;
  }

  /**
   * Query if this axis is drawn at the bottom. Used by renderer
   */
  protected boolean isBottom()
  {
    if (justification == BOTTOM)
      return true;
    else
      return false;
  }

  /**
   * Query if this axis is drawn at the top of the panel.
   */
  protected boolean isTop()
  {
    if (justification == TOP)
      return true;
    else
      return false;
  }

  /**
   * Query if this axis is drawn on the Left side of the panel.
   * Used by the renderer to draw graphics in the correct places
   */
  protected boolean isLeft()
  {
    if (justification == LEFT)
      return true;
    else
      return false;
  }

  /**
   * Query if the axis is drawn on the right
   * Used by the renderer to draw graphics in the correct places
   */
  protected boolean isRight()
  {
    if (justification == RIGHT)
      return true;
    else
      return false;
  }

  /**
   * get the label that is displayed. By default uses the generic 'Formatting'
   */
  protected String getMinorAxisLabel(double value, double scale)
  {
    // The value is divided by scale before formatting. The label length measurements pass scale
    // 1.0.
    return Formatting.convert(value / scale);
  }

  /** simple delegate to the formatting */
  protected String getMajorAxisLabel(double value, double scale)
  {
    return Formatting.convert(value / scale);
  }

  /** get the length of the axis in pixels */
  public float getAxisLength()
  {
    return renderer.getAxisLength();
  }

  /**
   * Returns null if required extents are not defined!
   */
  public AxisIterator getMajorAxisIterator()
  {
    return getMajorAxisIterator(getAxisExtent());
  }

  public AxisIterator getMajorAxisIterator(AxisExtent e)
  {
    // In step mode only the step is checked, not the range. In bin mode both the bin count and the
    // range must be positive. Any other case returns null, so callers must handle null.
    if (useMajorStep) {
      if (majorStep > 0.0)
        return new StandardAxisIterator(e, majorStep, true, axis.isInverted(),
                                        transformFunction);
    }
    else if (majorBins > 0 && e.getRange() > 0) {
      return new StandardAxisIterator(e, e.getRange()/majorBins, false,
                                      axis.isInverted(),
                                      transformFunction);
    }
    return null;
  }

  public AxisIterator getMinorAxisIterator(AxisExtent e)
  {
    // The minor step is the given extent's range split into minorBins parts. It returns null for
    // zero bins or a range that is not positive.
    if (minorBins > 0 && e.getRange() > 0)
      return new StandardAxisIterator(e, e.getRange()/minorBins, false,
                                      axis.isInverted(), transformFunction);
    else
      return null;

  }

  /**
   * This method can be called by either the parent container or the own event thread (repaint)
   */
  public void paint(Graphics g)
  {
    // The incoming font is saved before super.paint changes the graphics attributes, and restored
    // at the end so the caller's Graphics is left as it was.
    Font of = g.getFont();
    super.paint(g); // sets attributes
    // The AWT tree lock is held for the whole draw, including the temporary change to
    // autoInterval.
    synchronized (getTreeLock()) {
      renderer.prePaint(g);
      // if using auto interval, then recalculate major step and bins, since
      // the label length calculation has changed
      if (autoInterval)
        computeAutoInterval();
      // keep the intervals fixed while drawing
      boolean ai = autoInterval;
      // The field is written directly rather than through setAutoInterval, so no AUTO_INTERVAL
      // change is fired. While it is false, the renderer's calls to getMajorStep, getMajorBins and
      // getMinorBins return the values computed just above instead of recomputing them mid-draw.
      autoInterval = false;
      renderer.drawLabels(g);
      renderer.drawBackground(g);
      // draw the title
      String tau = getTitleAndUnits();
      if (tau != null)
        renderer.drawTitle(g, tau);
      // Auto interval is restored to the caller's setting once drawing is done.
      autoInterval = ai;
    }
    g.setFont(of);
  }

  /**
   * overrides the uncustomised axis parameter editor
   */
  public PropertyEditor getPropertyEditor()
  {
    return new StandardAxisViewPropertyEditor(this);
  }

  /**
   * computes the major step and minor bins when
   * auto interval is on
   */
  protected void computeAutoInterval()
  {
    // This check is repeated here so that a direct call does nothing when auto interval is off.
    if (autoInterval) {
      // The order matters here. computeMinorBins reads majorStep, so the major step must be
      // recomputed first.
      computeMajorStep(getAxisLength());
      computeMinorBins(getAxisLength());
    }
  }

  /* computes the major step for this axis*/
  protected void computeMajorStep(float length)
  {
    double step = 0.0;
    double range = getAxisExtent().getRange();
    // need a separation between labels, divide up the available
    // space
    float minSep = getMaximumMajorLabelLength() +
        2* majorLabelSeparationGap;
    // see how many we could fit in
    int numIntervals = (int)(length/minSep);
    // can have zero intervals if the available space is too small
    if (numIntervals > 0) {
      // Fit as many labels as the axis length allows. For example, length 400 with a 40 pixel
      // widest label and a separation gap of 8 gives minSep 56 and 7 intervals, so the starting
      // step comes from range/7.
      step = MoreMath.getStep(range/numIntervals);
      // increase the step until the labels fit in the interval length
      while (length/(range/step) < minSep)
        step = MoreMath.stepUp(step);
      // always meaningful to have at least two bins, down-size step
      while (range/step < 2 && MIN_EPS < Math.abs(step))
        step = MoreMath.stepDown(step);
    }
    else {
      // The label does not fit even once in the available length, so the step is taken from the
      // whole range.
      step = MoreMath.getStep(range);
    }
    // set the auto step
    try {
      // The new step is stored in whichever form this view uses, a step or a bin count. Both
      // setters fire a vetoable change before touching any field, so a veto leaves the previous
      // values in place and is only displayed.
      if (useMajorStep)
        setMajorStep(step);
      else
        setMajorBins((step>0.0)? (int) (range/step) : 1);
    }
    catch (PropertyVetoException ex) {
      GUIUtilities.displayException(ex);
    }
  }

  /* computes the minor bins for this axis*/
  protected void computeMinorBins(float length)
  {
    // the length of a major interval is
    float l = (float) (length * majorStep / getAxisExtent().getRange());
    // need a separation between labels, divide up the available
    // space
    float minSep = 2* minorLabelSeparationGap;
    // Minor label width counts toward the spacing only when minor labels are shown. Otherwise only
    // the two separation gaps are reserved.
    if (minorLabelVisible)
      minSep += getMaximumMinorLabelLength();
    // divide interval into Standard 10,5,4,2  and less than 2
    int numIntervals = 10;
    // Each test divides by the count chosen so far, so the first of 10, 5, 4, 2, 1 that fits wins.
    if (l/numIntervals < minSep)
      numIntervals = 5;
    if (l/numIntervals < minSep)
      numIntervals = 4;
    if (l/numIntervals < minSep)
      numIntervals = 2;
    if (l/numIntervals < minSep)
      numIntervals = 1;
    // Even one minor interval is too narrow, so 0 bins are used. getMinorAxisIterator then returns
    // null.
    if (l/numIntervals < minSep)
      numIntervals = 0;
    try {
      setMinorBins(numIntervals);
    }
    catch (PropertyVetoException ex) {
      GUIUtilities.displayException(ex);
    }
  }

  /**
   * get the length of the longest label in pixels. Uses the width of the
   * length pattern if one is set, otherwise the larger of the label widths
   * at the upper value and at the middle of the extent.
   */
  protected float getMaximumMajorLabelLength()
  {
    FontMetrics fm = getFontMetrics(getMajorFont());
    // A length pattern that is set overrides the measured labels.
    if (!"".equals(majorLabelLengthPattern)) {
      return fm.stringWidth(majorLabelLengthPattern);
    }
    else {
      AxisExtent e = getAxisExtent();
      // Only the label at the upper end and the one at the midpoint are measured. For an extent of
      // 0 to 100, those are the labels for 100 and 50. Scale 1.0 measures the raw value.
      float upperWidth = fm.stringWidth(
          getMajorAxisLabel(e.getUpper(), 1.0));
      float iWidth = fm.stringWidth(
          getMajorAxisLabel(e.getLower() + e.getRange()/2.0, 1.0));
      return Math.max(iWidth, upperWidth);
    }
  }

  /** as before */
  protected float getMaximumMinorLabelLength()
  {
    FontMetrics fm = getFontMetrics(getMinorFont());
    // Same rule as the major labels, using the minor font and pattern.
    if (!"".equals(minorLabelLengthPattern)) {
      return fm.stringWidth(minorLabelLengthPattern);
    }
    else {
      AxisExtent e = getAxisExtent();
      float upperWidth = fm.stringWidth(getMinorAxisLabel(e.getUpper(),
          1.0));
      float iWidth = fm.stringWidth(
          getMinorAxisLabel(e.getLower() + e.getRange()/2.0, 1.0));
      return Math.max(iWidth, upperWidth);
    }
  }

  /**
   * Simple delegation to the font metrics of the label font
   */
  protected float getMaximumMajorLabelHeight()
  {
    return getFontMetrics(getMajorFont()).getHeight();
  }

  protected float getMaximumMinorLabelHeight()
  {
    return getFontMetrics(getMinorFont()).getHeight();
  }

  /**
   * property notifications
   */
  public void sharedAxisPropertyChanged(PlotAxisView pav, String prop)
  {
    // The superclass handles the change first. A property is then copied only from another
    // StandardAxisView, and unknown names are ignored.
    super.sharedAxisPropertyChanged(pav, prop);
    // copy the changed property from the other view
    try {
      if (pav instanceof StandardAxisView) {
        StandardAxisView view = (StandardAxisView) pav;
        // Reading the step from the other view may make it recompute its own interval first if its
        // auto interval is on.
        if (prop.equals("graticule.major.step"))
          setMajorStep(view.getMajorStep());
        else if (prop.equals("graticule.major.bins"))
          setMajorBins(view.getMajorBins());
        else if (prop.equals("graticule.minor.bins"))
          setMinorBins(view.getMinorBins());
        else if (prop.equals("graticule.major.visible"))
          setMajorGraticuleVisible(view.getMajorGraticuleVisible());
        else if (prop.equals(MAJOR_TICK_SIZE))
          setMajorTickSize(view.getMajorTickSize());
        else if (prop.equals(MAJOR_TICK_VISIBLE))
          setMajorTickVisible(view.getMajorTickVisible());
        else if (prop.equals(MAJOR_LABEL_VISIBLE))
          setMajorLabelVisible(view.getMajorLabelVisible());
        else if (prop.equals(MAJOR_FONT))
          setMajorFont(view.getMajorFont());
        else if (prop.equals(MAJOR_LABEL_GAP))
          setMajorLabelGap(view.getMajorLabelGap());
        else if (prop.equals(MAJOR_LABEL_SEPARATION_GAP))
          setMajorLabelSeparationGap(view.getMajorLabelSeparationGap());
        else if (prop.equals(MINOR_TICK_SIZE))
          setMinorTickSize(view.getMinorTickSize());
        else if (prop.equals(MINOR_TICK_VISIBLE))
          setMinorTickVisible(view.getMinorTickVisible());
        else if (prop.equals(MINOR_LABEL_VISIBLE))
          setMinorLabelVisible(view.getMinorLabelVisible());
        else if (prop.equals("graticule.minor.visible"))
          setMinorGraticuleVisible(view.getMinorGraticuleVisible());
        else if (prop.equals(MINOR_FONT))
          setMinorFont(view.getMinorFont());
        else if (prop.equals(MINOR_LABEL_GAP))
          setMinorLabelGap(view.getMinorLabelGap());
        else if (prop.equals(MINOR_LABEL_SEPARATION_GAP))
          setMinorLabelSeparationGap(view.getMinorLabelSeparationGap());
        else if (prop.equals(OUTER_BORDER_GAP))
          setOuterBorderGap(view.getOuterBorderGap());
        else if (prop.equals(INNER_BORDER_GAP))
          setInnerBorderGap(view.getInnerBorderGap());
        else if (prop.equals(AUTO_INTERVAL))
          setAutoInterval(view.getAutoInterval());
        else if (prop.equals(TITLE_FONT))
          setTitleFont(view.getTitleFont());
        else if (prop.equals(TITLE_GAP))
          setTitleGap(view.getTitleGap());
        else if (prop.equals(JUSTIFICATION))
          setJustification(view.getJustification());
        else if (prop.equals(MAJOR_LABEL_LENGTH_PATTERN))
          setMajorLabelLengthPattern(view.getMajorLabelLengthPattern());
        else if (prop.equals(MINOR_LABEL_LENGTH_PATTERN))
          setMinorLabelLengthPattern(view.getMinorLabelLengthPattern());
      }
    }
    catch (PropertyVetoException ex) {
      // A veto on any copied graticule value is only displayed, and this view keeps its previous
      // value.
      GUIUtilities.displayException(ex);
    }
  }

  /** overrides base class default representation */
  public String toString()
  {
    String t = getTitle();
    // Falls back to a fixed name when there is no title.
    if (t == null || t.length() == 0)
      return "standard axis view";
    else
      return t;
  }

  // properties dialog on a button 1 click
  public void mouseClicked(MouseEvent e)
  {
    // Any click that includes button 1 opens the properties dialog.
    if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
      changeProperties();
    }
  }

  // Mouse adapter methods:
  public void mousePressed(MouseEvent e)
  {}

  public void mouseReleased(MouseEvent e)
  {}

  public void mouseEntered(MouseEvent e)
  {}

  public void mouseExited(MouseEvent e)
  {}

  // End Mouse Adapter methods

  public Color getAxisColour() {
    return axisColour;
  }

  public void setAxisColour(Color axisColour) {
    this.axisColour = axisColour;
  }

  public Vector<DataVariable> getDataVariables() {
    return dataVariables;
  }

  public void addDataVariable(DataVariable dataVariable) {
    dataVariables.add(dataVariable);
    // The offset is 6 pixels per added variable, so three variables give 18. Duplicates are
    // counted too.
    varOffset = LINEOFFSET * dataVariables.size();
  }

  public static int getLineOffset() {
    return LINEOFFSET;
  }

} // end class
