package au.jalrara.dmpl.plot.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.jalrara.dmpl.plot.BasicMapPlotPanel;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.Mercator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A raster image file placed by its .region file, warped through the plot's projection onto a
 * Mercator map plot of 200x160 pixels and drawn into an image.
 */
public class RasterDataLayerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private BasicMapPlotPanel pp;

  private RasterDataLayer layer;

  /** A 40x20 picture in four quarters: red NW, green NE, blue SW, yellow SE, over 140..150 E, 40..30 S. */
  @Before
  public void quartersOnAMap() throws Exception {
    BufferedImage im = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = im.createGraphics();
    g.setColor(Color.RED);
    g.fillRect(0, 0, 20, 10);
    g.setColor(Color.GREEN);
    g.fillRect(20, 0, 20, 10);
    g.setColor(Color.BLUE);
    g.fillRect(0, 10, 20, 10);
    g.setColor(Color.YELLOW);
    g.fillRect(20, 10, 20, 10);
    g.dispose();
    File png = tmp.newFile("quarters.png");
    ImageIO.write(im, "png", png);
    try (PrintWriter w = new PrintWriter(tmp.newFile("quarters.region"))) {
      w.println("west 140");
      w.println("east 150");
      w.println("south -40");
      w.println("north -30");
    }
    Properties p = new Properties();
    p.setProperty("r.file", png.getPath());
    RasterImage image = RasterImage.create(p, "r.");
    assertTrue(image instanceof PlainRasterImage);
    // loaded before its projection is taken: the size is 0 until then
    image.getImage();

    pp = new BasicMapPlotPanel(new Mercator(145), new LatLong(145, -35), 1e7, false, false);
    pp.getDefaultPlotRegion().getXPlotAxis().setAutoScaling(false);
    pp.getDefaultPlotRegion().getYPlotAxis().setAutoScaling(false);
    pp.getDrawingComponent().setSize(200, 160);
    // the plot region hears of the new size on the event thread
    SwingUtilities.invokeAndWait(() -> { });
    layer = new RasterDataLayer("quarters", image, image.getProjection());
    pp.addDataLayer(layer, 10);
  }

  /**
   * Shows the plot over the given corners (the region keeps its aspect, so it widens east and
   * west about their middle) and draws the layer.
   */
  private BufferedImage draw(double west, double east, double south, double north)
      throws Exception {
    double[] e = new double[2], n = new double[2];
    new Mercator(145).forward(new double[] { west, east }, new double[] { south, north }, 2, e, n);
    PlotRegion pr = pp.getDefaultPlotRegion();
    pr.getXPlotAxis().setAxisExtent(e[0], e[1]);
    pr.getYPlotAxis().setAxisExtent(n[0], n[1]);
    SwingUtilities.invokeAndWait(() -> { });
    layer.buildCroppedImage();
    layer.prepareData();
    BufferedImage out = new BufferedImage(200, 160, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = out.createGraphics();
    layer.drawData(g, null);
    g.dispose();
    return out;
  }

  private static int rgb(BufferedImage im, int x, int y) {
    return im.getRGB(x, y) & 0xFFFFFF;
  }

  @Test
  public void drawsTheImageWarpedOntoAMercatorMap() throws Exception {
    BufferedImage out = draw(140, 150, -40, -30);
    assertEquals(0xFF0000, rgb(out, 50, 40));
    assertEquals(0x00FF00, rgb(out, 150, 40));
    assertEquals(0x0000FF, rgb(out, 50, 120));
    assertEquals(0xFFFF00, rgb(out, 150, 120));
    // Mercator stretches northings away from the equator: the red/blue boundary (35 S) lies
    // 48.4% of the way down from 30 S to 40 S, at row 77.5, not half way.
    int boundary = 0;
    while (rgb(out, 50, boundary) == 0xFF0000) {
      boundary++;
    }
    assertTrue("boundary at " + boundary, boundary == 77 || boundary == 78);
    // the image's west edge, 140 E, is 5 degrees of the equator's 6378137 m radius west of 145 E
    assertEquals(-556597.45, layer.getWorldExtent().x, 0.01);

    // a point on screen maps back to the image pixel and its centre's latitude and longitude
    int[] index = layer.findNearestPoint(new Point(150, 120));
    assertNotNull(index);
    assertTrue(index[0] >= 20 && index[0] < 40 && index[1] >= 10 && index[1] < 20);
    LatLong ll = layer.getLatLong(index);
    assertTrue(ll.x > 145 && ll.x < 150 && ll.y < -35 && ll.y > -40);
  }

  @Test
  public void onlyThePartOnScreenIsWarpedAndPlaced() throws Exception {
    // a plot centred on the image's west edge, 140 E: the image starts in its middle
    BufferedImage out = draw(135, 145, -40, -30);
    assertEquals("left of the image nothing is drawn", 0, out.getRGB(50, 40));
    assertEquals(0xFF0000, rgb(out, 150, 40));
    assertEquals(0x0000FF, rgb(out, 150, 120));
    assertEquals(100, layer.getScreenExtent().x, 0.5);
    assertNull("a point left of the image", layer.findNearestPoint(new Point(50, 40)));

    // a plot wholly east of the image prepares nothing
    draw(155, 165, -40, -30);
    assertNull(layer.getImage());
  }
}
