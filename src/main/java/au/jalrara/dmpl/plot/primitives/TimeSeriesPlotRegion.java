package au.jalrara.dmpl.plot.primitives;

import au.jalrara.dmpl.geom.GeoPoint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A time series plot region.
 */
public class TimeSeriesPlotRegion extends PlotRegion {

  /**
   * Formats in UTC so the zone offset can be applied by hand below.
   */
  static SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");

  static {
    // UTC
    df.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  public TimeSeriesPlotRegion() {
    super(new PlotAxis(), new PlotAxis());
  }

  public TimeSeriesPlotRegion(PlotAxis xa, PlotAxis ya) {
    super(xa, ya);
  }

  /**
   * Override to return a textual representation of time in the given position.
   * 
   * @return a text representation of the time at position c
   */
  public String getXPositionAsText(GeoPoint c) {
    double zoneOffset = 0.0;
    if (xaxis instanceof TimeAxis) {
      zoneOffset = ((TimeAxis) xaxis).getTimeZoneOffset();
    }
    // x is in seconds; e.g. x 3600 with offset 3600 formats as 01 January 1970 00:00:00.
    return "Time "
        + df.format(new Date((long) ((c.getX() - zoneOffset) * 1000.0)));
  }

  public String toString() {
    return "Timeseries plot region";
  }
}
