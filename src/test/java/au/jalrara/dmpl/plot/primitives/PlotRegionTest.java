/*
 * Exercises a plot region's layers within a level group and its painting when layers fail. The
 * ordering tests add, replace, raise and lower layers at level 7 and then read them back with the
 * group's iterator, bottom first. In the painting tests, layers at levels -2 and -1 are drawn into
 * a cached image and the level 7 layer is drawn live. The helpers build a 20x20 region, plus
 * layers that count their draws, fail in prepareData or fail in drawData. Logged painting swaps
 * the default logger for a file logger and restores it afterwards.
 */
package au.jalrara.dmpl.plot.primitives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.jalrara.app.util.LogManager;
import au.jalrara.app.util.Logger;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.plot.BasicXYPlotPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
    // The replacement sits between bottom and top, where middle was, rather than being added at
    // the top.
    pr.replaceDataLayer(middle, replacement);
    DataLayerIterator it = pr.getDataLayerIterator(7);
    assertSame(bottom, it.nextDataLayer());
    assertSame(replacement, it.nextDataLayer());
    assertSame(top, it.nextDataLayer());
  }

  @Test
  public void aRaisedLayerMovesUpItsGroupAndALoweredOneDown() throws Exception {
    PlotRegion pr = new BasicXYPlotPanel().getDefaultPlotRegion();
    PointDataLayer bottom = new PointDataLayer();
    PointDataLayer top = new PointDataLayer();
    pr.addDataLayer(bottom, 7);
    pr.addDataLayer(top, 7);
    // By these assertions, a raise or lower that moves the layer answers false, while one that
    // cannot move it, because the layer is already at the end, answers true.
    assertFalse(pr.raiseDataLayer(bottom));
    DataLayerIterator it = pr.getDataLayerIterator(7);
    assertSame(top, it.nextDataLayer());
    assertSame(bottom, it.nextDataLayer());
    assertTrue(pr.raiseDataLayer(bottom));
    assertFalse(pr.lowerDataLayer(bottom));
    it = pr.getDataLayerIterator(7);
    assertSame(bottom, it.nextDataLayer());
    assertSame(top, it.nextDataLayer());
    assertTrue(pr.lowerDataLayer(bottom));
  }

  @Test
  public void aFailingCachedLayerLeavesTheCachedImageAndTheLiveLayersDrawn() throws Exception {
    PlotRegion pr = region();
    final int[] liveDraws = new int[1];
    pr.addDataLayer(new PointDataLayer() {
      @Override
      public void drawData(Graphics g, PlotRegionGraphics prg) {
        g.setColor(Color.RED);
        g.fillRect(0, 0, 20, 20);
      }
    }, -2);
    // The failing layer sits in the cached group next to the red level -2 layer, so the test shows
    // that one failing cached layer does not wipe out what the others drew.
    pr.addDataLayer(failingToDraw(), -1);
    pr.addDataLayer(counting(liveDraws), 7);
    BufferedImage screen = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
    try {
      // drawData still throws the PlotException, but only after the cached image is shown and the
      // live layer is drawn.
      pr.drawData(screen.getGraphics());
      fail("the failing layer is not reported");
    } catch (PlotException expected) {
    }
    assertEquals(Color.RED.getRGB(), screen.getRGB(10, 10));
    assertEquals(1, liveDraws[0]);
  }

  @Test
  public void aZoomThatKeepsTheTopLeftCornerRedrawsTheCachedImage() throws Exception {
    PlotRegion pr = region();
    final int[] cachedDraws = new int[1];
    pr.addDataLayer(counting(cachedDraws), -1);
    // Auto scaling is turned off so that the extents set below are kept and not recomputed from
    // the layers.
    pr.getXPlotAxis().setAutoScaling(false);
    pr.getYPlotAxis().setAutoScaling(false);
    pr.getXPlotAxis().setAxisExtent(0, 10);
    pr.getYPlotAxis().setAxisExtent(0, 10);
    pr.drawData(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB).getGraphics());
    // The new extents 0..20 and -10..10 keep the left edge at 0 and the top at 10, so the top-left
    // corner stays where it was while the scale changes.
    pr.getXPlotAxis().setAxisExtent(0, 20);
    pr.getYPlotAxis().setAxisExtent(-10, 10);
    pr.drawData(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB).getGraphics());
    // One draw per call, so the cached layer was redrawn after the zoom rather than reused.
    assertEquals(2, cachedDraws[0]);
  }

  @Test
  public void aLayerFailingToPrepareOrDrawIsReportedAndTheOthersArePainted() throws Exception {
    PlotRegion pr = region();
    final int[] draws = new int[1];
    pr.addDataLayer(failingToPrepare(), 7);
    pr.addDataLayer(failingToDraw(), 7);
    pr.addDataLayer(counting(draws), 7);
    // paint reports the failures to the log instead of throwing, and the counting layer is still
    // drawn once.
    String messages = logged(() -> pr.paint(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB).getGraphics()));
    assertEquals(1, draws[0]);
    assertTrue(messages.contains("DataException"));
    assertTrue(messages.contains("PlotException"));
  }

  @Test
  public void aGraticuleFailingToPrepareIsReportedAndTheOthersArePainted() throws Exception {
    PlotRegion pr = region();
    final int[] draws = new int[1];
    // Graticules are painted apart from the other layers, through paintGraticules, and a failure
    // there is logged the same way.
    pr.addDataLayer(failingToPrepare(), PlotRegion.GRATICULE_LEVEL);
    pr.addDataLayer(counting(draws), PlotRegion.GRATICULE_LEVEL);
    String messages = logged(() -> pr.paintGraticules(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB).getGraphics()));
    assertEquals(1, draws[0]);
    assertTrue(messages.contains("DataException"));
  }

  /** The default region of a 20x20 plot panel. */
  private static PlotRegion region() {
    BasicXYPlotPanel panel = new BasicXYPlotPanel();
    // Without a size the drawing component would have no area to paint.
    panel.getDrawingComponent().setSize(20, 20);
    return panel.getDefaultPlotRegion();
  }

  /** A layer that counts how often it is drawn. */
  private static PointDataLayer counting(final int[] draws) {
    return new PointDataLayer() {
      @Override
      public void drawData(Graphics g, PlotRegionGraphics prg) {
        draws[0]++;
      }
    };
  }

  private static PointDataLayer failingToPrepare() {
    return new PointDataLayer() {
      @Override
      public void prepareData() throws DataException {
        throw new DataException("cannot read");
      }
    };
  }

  private static PointDataLayer failingToDraw() {
    return new PointDataLayer() {
      @Override
      public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
        throw new PlotException("cannot draw");
      }
    };
  }

  /** Runs the painting with the default logger writing to a file, and returns what it logged. */
  private static String logged(Runnable painting) throws Exception {
    File log = File.createTempFile("paint", ".log");
    log.deleteOnExit();
    // The default logger is released before the file logger takes its name; the finally block
    // restores the default class, so later tests do not write to the temporary file.
    LogManager.getInstance().release(LogManager.DEFAULT_LOGGER);
    LogManager.getInstance().add(LogManager.DEFAULT_LOGGER, new Logger(log.getPath(), null));
    try {
      painting.run();
    } finally {
      LogManager.getInstance().release(LogManager.DEFAULT_LOGGER);
      LogManager.getInstance().add(LogManager.DEFAULT_LOGGER, LogManager.DEFAULT_CLASS);
    }
    // The file is read only after the file logger has been released in the finally block.
    return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
  }
}
