/*
 * Writes small images and side files into a per-test folder and checks PlainRasterImage and
 * RasterImage.create. It covers bounds read from a world file, a .region file or prefixed
 * properties, and how create finds a file named in properties, including under the mountpoint
 * system property. It also checks that the display's label gets the picture after its load thread
 * ends, and how pixels read back as strings and numbers.
 */
package au.jalrara.dmpl.plot.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.jalrara.dmpl.geom.GeoBounds;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Image files as raster images: where their bounds come from, how they are found, readings. */
public class PlainRasterImageTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The format name is the text after the last dot, so "scan.tif" is written as "tif". The pixels
   * are all zero; only size and type matter.
   */
  private File image(String name, int type, int w, int h) throws Exception {
    File f = new File(tmp.getRoot(), name);
    ImageIO.write(new BufferedImage(w, h, type), name.substring(name.lastIndexOf('.') + 1), f);
    return f;
  }

  private void write(String name, String... lines) throws Exception {
    try (PrintWriter w = new PrintWriter(new File(tmp.getRoot(), name))) {
      for (String l : lines) {
        w.println(l);
      }
    }
  }

  /**
   * Arguments run west, east, south, north, each compared to within 1e-9.
   */
  private static void assertBounds(double w, double e, double s, double n, GeoBounds b) {
    assertEquals(w, b.getWest(), 1e-9);
    assertEquals(e, b.getEast(), 1e-9);
    assertEquals(s, b.getSouth(), 1e-9);
    assertEquals(n, b.getNorth(), 1e-9);
  }

  @Test
  public void boundsFromWorldFileRegionFileOrProperties() throws Exception {
    // a world file: pixel size, two rotations, negative row size, the upper-left corner
    File tif = image("scan.tif", BufferedImage.TYPE_BYTE_GRAY, 20, 10);
    // 20 by 10 pixels of 0.5 degrees from the corner at 140, -30: east is 140 + 20 × 0.5 = 150 and
    // south is -30 - 10 × 0.5 = -35.
    write("scan.tfw", "# pixel sizes first", "0.5", "0", "0", "-0.5", "140", "-30");
    // With null properties, the world file alone gives the bounds.
    assertBounds(140, 150, -35, -30, new PlainRasterImage(tif, null, "p.").getBounds());

    // a .region file whose name starts the image's name
    File png = image("bass_strait.png", BufferedImage.TYPE_INT_RGB, 8, 8);
    // The keywords are in mixed case, one with a colon and one with a trailing "deg". The name
    // "bass" begins "bass_strait", which is how the file matches.
    write("bass.region", "West 143.5", "east: 149 deg", "SOUTH -41.5", "north -38");
    PlainRasterImage fromRegion = new PlainRasterImage(png, new Properties(), "p.");
    assertBounds(143.5, 149, -41.5, -38, fromRegion.getBounds());

    // stored bounds win only when asked for, and only with all four edges
    Properties p = new Properties();
    p.setProperty("p.west", "0");
    p.setProperty("p.east", "10");
    p.setProperty("p.south", "-5");
    p.setProperty("p.north", "5");
    // Four stored edges without p.bounds.use still leave the region file's bounds.
    assertBounds(143.5, 149, -41.5, -38, new PlainRasterImage(png, p, "p.").getBounds());
    p.setProperty("p.bounds.use", "TRUE");
    // The flag is written in capitals, "TRUE", and the stored edges now win.
    assertBounds(0, 10, -5, 5, new PlainRasterImage(png, p, "p.").getBounds());
    p.remove("p.north");
    // With north gone, only three edges remain, and the region file is used again.
    assertBounds(143.5, 149, -41.5, -38, new PlainRasterImage(png, p, "p.").getBounds());

    // what store writes reads back as the same image and bounds
    Properties stored = new Properties();
    // Stored under a different prefix, "q.", to show that create reads whatever prefix it is
    // given.
    fromRegion.store(stored, "q.");
    // The region file is deleted first, so the bounds read back can come only from the stored
    // properties.
    new File(tmp.getRoot(), "bass.region").delete();
    RasterImage again = RasterImage.create(stored, "q.");
    assertTrue(again instanceof PlainRasterImage);
    assertEquals(png.getPath(), again.getPath());
    assertBounds(143.5, 149, -41.5, -38, again.getBounds());

    // nothing to go by
    assertNull(new PlainRasterImage(png, null, "p.").getBounds());
  }

  @Test
  public void createNeedsAFileAndLooksUnderTheMountpoint() throws Exception {
    // Without a file property under the prefix, create returns null.
    assertNull(RasterImage.create(new Properties(), "p."));

    File dir = tmp.newFolder("maps", "coast");
    File png = new File(dir, "shore.png");
    ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
    // The old value is kept so the finally block restores it, and later tests in the same JVM do
    // not see this temporary root.
    String old = System.getProperty("mountpoint");
    System.setProperty("mountpoint", tmp.getRoot().getPath());
    try {
      Properties p = new Properties();
      // The relative path mixes a backslash and a forward slash; the assertions expect it to
      // resolve to the file under the mountpoint.
      p.setProperty("p.file", "maps\\coast/shore.png");
      RasterImage found = RasterImage.create(p, "p.");
      assertEquals(png.getPath(), found.getPath());
      // A width of 4 shows the picture itself was read, not just the path.
      assertEquals(4, found.getImage().getWidth());
    } finally {
      if (old == null) {
        System.clearProperty("mountpoint");
      } else {
        System.setProperty("mountpoint", old);
      }
    }
  }

  @Test
  public void theDisplayShowsThePictureOnceLoaded() throws Exception {
    PlainRasterImage image = new PlainRasterImage(image("shown.png", BufferedImage.TYPE_INT_RGB, 12, 7), null, "p.");
    RasterImage.Display display = image.getDisplay();
    // Waits up to 5 seconds for the load thread. The empty invokeAndWait then lets any label
    // update already queued on the event thread run before the checks.
    display.loadThread_.join(5000);
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals(12, display.imageLabel_.getIcon().getIconWidth());
    assertEquals(7, display.imageLabel_.getIcon().getIconHeight());
  }

  @Test
  public void readingsOfByteAndShortPixels() throws Exception {
    BufferedImage rgb = new BufferedImage(3, 2, BufferedImage.TYPE_3BYTE_BGR);
    // setRGB takes 0xRRGGBB, so 0x010203 is red 1, green 2, blue 3.
    rgb.setRGB(1, 1, 0x010203);
    rgb.setRGB(2, 0, 0xFF80FF);
    File f = new File(tmp.getRoot(), "rgb.png");
    ImageIO.write(rgb, "png", f);
    PlainRasterImage image = new PlainRasterImage(f, null, "p.");
    // The image is loaded before any pixel is read.
    image.getImage();
    assertEquals("1,2,3", image.getDataString(1, 1));
    // The numeric reading is the packed RGB value, compared exactly.
    assertEquals(0x010203, image.getData(1, 1), 0);
    assertEquals("255,128,255", image.getDataString(2, 0));
    assertEquals(0xFF80FF, image.getData(2, 0), 0);
    // x = 3 is past the 3-pixel width, so the string is null; y = -1 gives NaN.
    assertNull(image.getDataString(3, 0));
    assertTrue(Double.isNaN(image.getData(0, -1)));

    BufferedImage grey = new BufferedImage(2, 1, BufferedImage.TYPE_USHORT_GRAY);
    // Band 0 gets 65535, the largest 16-bit sample.
    grey.getRaster().setSample(1, 0, 0, 65535);
    f = new File(tmp.getRoot(), "grey.png");
    ImageIO.write(grey, "png", f);
    image = new PlainRasterImage(f, null, "p.");
    image.getImage();
    // Read as the unsigned value 65535, not as a negative short.
    assertEquals("65535", image.getDataString(1, 0));
    assertEquals(65535, image.getData(1, 0), 0);
  }
}
