package au.jalrara.dmpl.plot.primitives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.BasicMapPlotPanel;
import au.jalrara.dmpl.plot.DataViewManagerInterface;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.Mercator;
import au.jalrara.dmpl.ui.DataChangeEvent;
import au.jalrara.dmpl.ui.JAIIMageLoader;
import au.jalrara.dmpl.util.Screen;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The adaptor turns a GeoTIFF into an image layer and hands it to the view manager, which shows it
 * on a map plot.
 */
public class DataLayerUIAdaptorTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private final List<DataLayerEvent> events = new CopyOnWriteArrayList<DataLayerEvent>();

  private final DataViewManagerInterface manager = new DataViewManagerInterface() {
    public void dataLayerChanged(DataLayerEvent e) {
      events.add(e);
    }

    public void dataVariableChanged(DataChangeEvent e) {
    }
  };

  @After
  public void restore() {
    ApplicationManager.getInstance().setImageLoader(null);
    JAIIMageLoader.MODE = -1;
  }

  /** A 30x20 GeoTIFF with 0.2 degree pixels whose upper-left corner is at 140 E, 34 S. */
  private File geoTiff() throws Exception {
    BufferedImage im = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
    im.setRGB(0, 0, 0xFF0000);
    ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
    ImageWriteParam param = writer.getDefaultWriteParam();
    IIOMetadata md = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(im),
        param);
    TIFFDirectory dir = TIFFDirectory.createFromMetadata(md);
    dir.addTIFFField(new TIFFField(new TIFFTag("ModelPixelScale", 0x830e,
        1 << TIFFTag.TIFF_DOUBLE), TIFFTag.TIFF_DOUBLE, 3, new double[] { 0.2, 0.2, 0 }));
    dir.addTIFFField(new TIFFField(new TIFFTag("ModelTiepoint", 0x8482,
        1 << TIFFTag.TIFF_DOUBLE), TIFFTag.TIFF_DOUBLE, 6, new double[] { 0, 0, 0, 140, -34, 0 }));
    File f = new File(tmp.getRoot(), "bass.tif");
    try (ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
      writer.setOutput(out);
      writer.write(null, new IIOImage(im, null, dir.getAsMetadata()), param);
    }
    writer.dispose();
    return f;
  }

  private void awaitEvents(int n) throws InterruptedException {
    long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
    while (events.size() < n && System.nanoTime() < end) {
      Thread.sleep(20);
    }
    assertEquals(n, events.size());
  }

  private static void assertGeoTiffLayer(DataLayerEvent e) {
    assertTrue(e.getDataLayer() instanceof ImageDataLayer);
    ImageDataLayer layer = (ImageDataLayer) e.getDataLayer();
    assertEquals(140, layer.computeXAxisExtent().getLower(), 1e-6);
    assertEquals(146, layer.computeXAxisExtent().getUpper(), 1e-6);
    assertEquals(-38, layer.computeYAxisExtent().getLower(), 1e-6);
    assertEquals(-34, layer.computeYAxisExtent().getUpper(), 1e-6);
    BufferedImage image = (BufferedImage) layer.getImage();
    assertEquals(30, image.getWidth());
    assertEquals(0xFF0000, image.getRGB(0, 0) & 0xFFFFFF);
  }

  @Test
  public void geoTiffBecomesAnImageLayerForEachTarget() throws Exception {
    // the JAI loader reads the image; the GeoTIFF header gives the bounds
    JAIIMageLoader.install();
    JToggleButton button = new JToggleButton("bass", true);
    new DataLayerUIAdaptor(button, geoTiff().getPath(), manager, new String[] { "map", "inset" },
        null);
    awaitEvents(2);
    for (int i = 0; i < 2; i++) {
      DataLayerEvent e = events.get(i);
      assertEquals(StateEvent.ADDED, e.getID());
      assertEquals(i == 0 ? "map" : "inset", e.getOwner());
      assertEquals(Integer.valueOf(2), e.getNewObject());
      assertGeoTiffLayer(e);
    }
    ImageDataLayer layer = (ImageDataLayer) events.get(0).getDataLayer();
    BufferedImage out = drawnOnAMercatorMap(layer);
    // the image's north-west pixel is red, the rest black
    assertEquals(0xFFFF0000, out.getRGB(pixel(140, -34.2).x, pixel(140, -34.2).y));
    assertEquals(0xFF000000, out.getRGB(pixel(143, -36).x, pixel(143, -36).y));
    assertEquals("nothing east of the image", 0, out.getRGB(pixel(147, -36).x, pixel(147, -36).y));

    // the button shows and hides the layer
    button.doClick();
    assertFalse(layer.isVisible());
  }

  private BasicMapPlotPanel map;

  /** How often the map's region heard that the layer changed, so the map is redrawn. */
  private final AtomicInteger redraws = new AtomicInteger();

  /**
   * Puts the layer on a 200x160 Mercator map plot of 138..148 E, 40..32 S, as a view manager
   * does, and draws it into an image once its crop is built.
   */
  private BufferedImage drawnOnAMercatorMap(final ImageDataLayer layer) throws Exception {
    map = new BasicMapPlotPanel(new Mercator(143), new LatLong(143, -36), 1e7, false, false);
    final PlotRegion pr = map.getDefaultPlotRegion();
    pr.getXPlotAxis().setAutoScaling(false);
    pr.getYPlotAxis().setAutoScaling(false);
    map.getDrawingComponent().setSize(200, 160);
    SwingUtilities.invokeAndWait(() -> { });
    double[] e = new double[2], n = new double[2];
    new Mercator(143).forward(new double[] { 138, 148 }, new double[] { -40, -32 }, 2, e, n);
    pr.getXPlotAxis().setAxisExtent(e[0], e[1]);
    pr.getYPlotAxis().setAxisExtent(n[0], n[1]);
    SwingUtilities.invokeAndWait(() -> { });
    // the region's listeners hear of the layer before the region hands it its projection; the
    // crop the layer started on being added is let finish there, as on a busy event thread
    pr.addPlotRegionListener(new PlotRegionListener() {
      public void dataLayerAdded(PlotRegionEvent ev) {
        try {
          layer.buildRunner.join();
        } catch (InterruptedException x) {
        }
        redraws.set(0);
      }

      public void extentChanged(PlotRegionEvent ev) { }
      public void dataLayerRemoved(PlotRegionEvent ev) { }
      public void dataLayerLowered(PlotRegionEvent ev) { }
      public void dataLayerRaised(PlotRegionEvent ev) { }
      public void dataLayerEvent(PlotRegionEvent ev) {
        redraws.incrementAndGet();
      }

      public void plotRegionEditable(PlotRegionEvent ev) { }
    });
    SwingUtilities.invokeAndWait(() -> {
      try {
        map.addDataLayer(layer, 10);
      } catch (PlotException x) {
        throw new IllegalStateException(x);
      }
    });
    layer.buildRunner.join();
    // the finished crop of the projected bounds told the map to redraw
    assertEquals(1, redraws.get());
    BufferedImage out = new BufferedImage(200, 160, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = out.createGraphics();
    layer.drawData(g, null);
    g.dispose();
    return out;
  }

  @Test
  public void aRebuildOfTheSameCropKeepsTheImageAndAPlotMissingTheImageGetsNoCrop() throws Exception {
    JAIIMageLoader.install();
    new DataLayerUIAdaptor(null, geoTiff().getPath(), manager, null, null);
    awaitEvents(1);
    ImageDataLayer layer = (ImageDataLayer) events.get(0).getDataLayer();
    drawnOnAMercatorMap(layer);
    // a build of the same bounds, as a repeated extent change starts, leaves the crop drawn
    layer.buildCroppedImage();
    layer.buildRunner.join();
    BufferedImage out = new BufferedImage(200, 160, BufferedImage.TYPE_INT_ARGB);
    layer.drawData(out.createGraphics(), null);
    assertEquals(0xFFFF0000, out.getRGB(pixel(140, -34.2).x, pixel(140, -34.2).y));
    // a plot east of the image: nothing to crop, and no empty crop is made
    double[] e = new double[2], n = new double[2];
    new Mercator(143).forward(new double[] { 150, 160 }, new double[] { -40, -32 }, 2, e, n);
    map.getDefaultPlotRegion().getXPlotAxis().setAxisExtent(e[0], e[1]);
    layer.buildRunner.join();
    assertEquals(null, layer.croppedImage);
  }

  @Test
  public void panningWithTheWholeImageInViewMovesTheImageAndEndsTheBuild() throws Exception {
    JAIIMageLoader.install();
    new DataLayerUIAdaptor(null, geoTiff().getPath(), manager, null, null);
    awaitEvents(1);
    ImageDataLayer layer = (ImageDataLayer) events.get(0).getDataLayer();
    drawnOnAMercatorMap(layer);
    // one degree east: the whole image stays in view, so its crop is unchanged
    double[] e = new double[2], n = new double[2];
    new Mercator(143).forward(new double[] { 139, 149 }, new double[] { -40, -32 }, 2, e, n);
    map.getDefaultPlotRegion().getXPlotAxis().setAxisExtent(e[0], e[1]);
    layer.buildRunner.join();
    BufferedImage out = new BufferedImage(200, 160, BufferedImage.TYPE_INT_ARGB);
    layer.drawData(out.createGraphics(), null);
    assertEquals(0xFFFF0000, out.getRGB(pixel(140, -34.2).x, pixel(140, -34.2).y));
    // and the layer is no longer busy with that build
    layer.buildRunner.brunner.join(2000);
    assertFalse(layer.buildRunner.brunner.isAlive());
  }

  private Point pixel(double lon, double lat) {
    return Screen.toDevice(((ProjectionPlotRegion) map.getDefaultPlotRegion())
        .geogToScreen(new GeoPoint(lon, lat)));
  }

  @Test
  public void withTheToolkitLoaderTheTiffReaderReadsTheImage() throws Exception {
    // the default loader gives no BufferedImage, so the whole file is read by the GeoTIFF reader
    new DataLayerUIAdaptor(null, geoTiff().getPath(), manager, null, null);
    awaitEvents(1);
    assertEquals(Integer.valueOf(1), events.get(0).getNewObject());
    assertGeoTiffLayer(events.get(0));
  }

  @Test
  public void aFileThatIsNoImageFails() throws Exception {
    File notes = tmp.newFile("notes.txt");
    Files.write(notes.toPath(), "no image here\n".getBytes("US-ASCII"));
    DataLayerUIAdaptor adaptor = new DataLayerUIAdaptor(null, notes.getPath(), manager, null, null);
    long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
    while (adaptor.state != 1 && System.nanoTime() < end) {
      Thread.sleep(20);
    }
    assertEquals(1, adaptor.state);
    assertTrue(events.isEmpty());
  }
}
