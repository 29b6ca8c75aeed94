package au.jalrara.dmpl.plot.primitives;

/**
 * A special axis that has additional properties relating to time.
 * 
 */
public class TimeAxis extends PlotAxis {

  public static final String TIME_ZONE = "time.axis.zone";

  /**
   * Seconds offset from UTC; constructors without an offset leave it at 0.
   */
  protected double zoneOffset = 0.0;

  public TimeAxis() {
    super();
  }

  public TimeAxis(boolean as) {
    super(as);
  }

  public TimeAxis(AxisExtent e) {
    super(e);
  }

  /**
   * Construct a time axis with the specified time zone
   * 
   * @param zoneOffset
   *          seconds offset from UTC
   */
  public TimeAxis(double zoneOffset) {
    super();
    this.zoneOffset = zoneOffset;
  }

  public TimeAxis(double l, double u) {
    super(l, u);
  }

  public TimeAxis(AxisExtent e, boolean as) {
    super(e, as);
  }

  public TimeAxis(double l, double u, boolean as) {
    super(l, u, as);
  }

  public TimeAxis(AxisExtent e, boolean as, double zoneOffset) {
    super(e, as);
    this.zoneOffset = zoneOffset;
  }

  /**
   * Set the time zone offset in seconds relative to UTC
   * 
   * @param newOffset
   *          seconds offset from UTC
   */
  public void setTimeZoneOffset(double newOffset) {
    Double oldValue = new Double(zoneOffset);
    Double newValue = new Double(newOffset);
    zoneOffset = newOffset;
    // Fired after the field is updated, so listeners calling getTimeZoneOffset see the new value;
    // no event is sent when the offset is unchanged.
    changes.firePropertyChange(TIME_ZONE, oldValue, newValue);
  }

  /**
   * Get the time zone offset in seconds relative to UTC
   * 
   * @return seconds offset from UTC
   */
  public double getTimeZoneOffset() {
    return zoneOffset;
  }

  public String toString() {
    return "Time axis";
  }

}
