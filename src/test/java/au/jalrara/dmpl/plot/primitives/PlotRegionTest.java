package au.jalrara.dmpl.plot.primitives;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import au.jalrara.dmpl.plot.BasicXYPlotPanel;

import org.junit.Test;

/** The layers of a plot region, bottom to top. */
public class PlotRegionTest {

  @Test
  public void aReplacedLayerTakesTheOldLayersPlaceInItsGroup() throws Exception {
    PlotRegion pr = new BasicXYPlotPanel().getDefaultPlotRegion();
    PointDataLayer bottom = new PointDataLayer();
    PointDataLayer middle = new PointDataLayer();
    PointDataLayer top = new PointDataLayer();
    PointDataLayer replacement = new PointDataLayer();
    pr.addDataLayer(bottom, 7);
    pr.addDataLayer(middle, 7);
    pr.addDataLayer(top, 7);
    pr.replaceDataLayer(middle, replacement);
    DataLayerIterator it = pr.getDataLayerIterator(7);
    assertSame(bottom, it.nextDataLayer());
    assertSame(replacement, it.nextDataLayer());
    assertSame(top, it.nextDataLayer());
  }

  @Test
  public void aRaisedLayerMovesUpItsGroupUntilItIsOnTop() throws Exception {
    PlotRegion pr = new BasicXYPlotPanel().getDefaultPlotRegion();
    PointDataLayer bottom = new PointDataLayer();
    PointDataLayer top = new PointDataLayer();
    pr.addDataLayer(bottom, 7);
    pr.addDataLayer(top, 7);
    assertFalse(pr.raiseDataLayer(bottom));
    DataLayerIterator it = pr.getDataLayerIterator(7);
    assertSame(top, it.nextDataLayer());
    assertSame(bottom, it.nextDataLayer());
    assertTrue(pr.raiseDataLayer(bottom));
  }

  @Test
  public void aLoweredLayerMovesDownItsGroupUntilItIsAtTheBottom() throws Exception {
    PlotRegion pr = new BasicXYPlotPanel().getDefaultPlotRegion();
    PointDataLayer bottom = new PointDataLayer();
    PointDataLayer top = new PointDataLayer();
    pr.addDataLayer(bottom, 7);
    pr.addDataLayer(top, 7);
    assertFalse(pr.lowerDataLayer(top));
    DataLayerIterator it = pr.getDataLayerIterator(7);
    assertSame(top, it.nextDataLayer());
    assertSame(bottom, it.nextDataLayer());
    assertTrue(pr.lowerDataLayer(top));
  }
}
