/*
 * Checks that a geographic plot region reports the x position of a point as "Long" followed by its
 * longitude and the y position as "Lat" followed by its latitude, each formatted as LatLong
 * formats it.
 */
package au.jalrara.dmpl.plot.primitives;

import static org.junit.Assert.assertEquals;

import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.proj.LatLong;

import org.junit.Test;

/** A region plotted in degrees of longitude (x) and latitude (y). */
public class GeogPlotRegionTest {

  @Test
  public void theXPositionIsTheLongitudeAndTheYPositionTheLatitude() {
    GeogPlotRegion pr = new GeogPlotRegion(new PlotAxis(140, 150), new PlotAxis(-40, -30), new LatLong(145, -35), 72);
    GeoPoint c = new GeoPoint(145.5, -35.25);
    assertEquals("Long " + new LatLong(c).getLongString(), pr.getXPositionAsText(c));
    assertEquals("Lat " + new LatLong(c).getLatString(), pr.getYPositionAsText(c));
  }
}
