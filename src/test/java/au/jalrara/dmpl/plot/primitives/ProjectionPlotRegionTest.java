package au.jalrara.dmpl.plot.primitives;

import static org.junit.Assert.assertTrue;

import au.jalrara.dmpl.plot.BasicMapPlotPanel;
import au.jalrara.dmpl.proj.LambertConformal;
import au.jalrara.dmpl.proj.LatLong;

import org.junit.Test;

/** Lines given in longitude and latitude, as drawn on a projected map. */
public class ProjectionPlotRegionTest {

  @Test
  public void aParallelOnAConicMapFollowsItsCurve() throws Exception {
    LambertConformal lcc = new LambertConformal(145, -30, -40);
    BasicMapPlotPanel map = new BasicMapPlotPanel(lcc, new LatLong(145, -35), 1e5, false, false);
    ProjectionPlotRegion pr = (ProjectionPlotRegion) map.getDefaultPlotRegion();
    pr.getXPlotAxis().setAutoScaling(false);
    pr.getYPlotAxis().setAutoScaling(false);
    map.getDrawingComponent().setSize(400, 300);
    double[] e = new double[2], n = new double[2];
    lcc.forward(new double[] { 125, 165 }, new double[] { -50, -20 }, 2, e, n);
    pr.getXPlotAxis().setAxisExtent(e[0], e[1]);
    pr.getYPlotAxis().setAxisExtent(n[0], n[1]);
    // the parallel at 35 S from 135 E to 155 E: its ends are level on the screen, its middle
    // bows towards the pole
    ProjectedLine line = pr.geogLineToScreen(new double[] { 135, 155 }, new double[] { -35, -35 }, 2, false);
    assertTrue(line.n > 2);
    assertTrue(Math.abs(line.sy[line.n / 2] - line.sy[0]) > 2);
  }
}
