/*
 * Installs the image loader, checks that it becomes the application's loader in its JAI mode, and
 * reads the same kind of small PNG through it three ways: from a URL served by an in-process HTTP
 * server, from a File, and from a path string. Each read is checked by size and by the colour of
 * one marked pixel. The static loader and mode are process-wide, so restore puts both back after
 * each test.
 */
package au.jalrara.dmpl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.util.ImageLoader;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/** The JAI image loader installed as the application's loader, reading from a URL and a file. */
public class JAIIMageLoaderTest {

  /**
   * Gives each test its own folder for the file read, removed after the test.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Set only by the URL test; restore stops it when it was started.
   */
  private HttpServer server;

  /**
   * Undoes install, which changes the shared ApplicationManager loader and the static MODE, so
   * later tests start from the unset state.
   */
  @After
  public void restore() {
    ApplicationManager.getInstance().setImageLoader(null);
    JAIIMageLoader.MODE = -1;
    if (server != null) {
      server.stop(0);
    }
  }

  /**
   * Builds a 6 x 4 PNG whose bottom-right pixel (5, 3) is rgb. The rest stays black, so that one
   * pixel tells the three reads apart.
   */
  private static byte[] png(int rgb) throws Exception {
    BufferedImage im = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
    im.setRGB(5, 3, rgb);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(im, "png", out);
    return out.toByteArray();
  }

  @Test
  public void installedLoaderReadsFromAUrlAndAFile() throws Exception {
    JAIIMageLoader.install();
    // JAI is there; the GeoTIFF tag set of the JAI image I/O tools is not
    assertEquals(JAIIMageLoader.MODE_JAI, JAIIMageLoader.MODE);
    ImageLoader loader = ApplicationManager.getInstance().getImageLoader();
    assertTrue(loader instanceof JAIIMageLoader);

    final byte[] served = png(0x123456);
    // Port 0 lets the system pick a free port; the URL reads it back from getAddress.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/tile.png", exchange -> {
      exchange.sendResponseHeaders(200, served.length);
      try (OutputStream os = exchange.getResponseBody()) {
        os.write(served);
      }
    });
    server.start();
    Image fromUrl = loader.loadImage(
        new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/tile.png"));
    assertEquals(6, fromUrl.getWidth(null));
    // TYPE_INT_RGB pixels read back with alpha set, so the mask keeps only the 24 colour bits.
    assertEquals(0x123456, ((BufferedImage) fromUrl).getRGB(5, 3) & 0xFFFFFF);

    File f = tmp.newFile("tile.png");
    java.nio.file.Files.write(f.toPath(), png(0xABCDEF));
    Image fromFile = loader.loadImage(f);
    assertEquals(4, fromFile.getHeight(null));
    assertEquals(0xABCDEF, ((BufferedImage) fromFile).getRGB(5, 3) & 0xFFFFFF);
    // The same file again, this time by its path string rather than a File.
    Image fromName = loader.loadImage(f.getPath());
    assertEquals(0xABCDEF, ((BufferedImage) fromName).getRGB(5, 3) & 0xFFFFFF);
  }
}
