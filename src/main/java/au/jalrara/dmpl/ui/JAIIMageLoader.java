/*
 * Registers a JAI-based image loader with the application when the JAI class can be loaded, and
 * records in the static MODE flags which optional classes were found. URLs are read through JAI's
 * url operation; files and paths are read through its fileload operation, converting files to
 * absolute paths first, and each result is returned as a buffered image.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.util.ImageLoader;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.media.jai.JAI;

/**
 * Example of a class that supports loading of an image from various sources using JAI
 */
public class JAIIMageLoader implements ImageLoader
{
  public static int MODE_JAI   = 0x1;
  public static int MODE_TIFF  = 0x2;
  public static int MODE_GEOTIFF  = 0x4;
  
  /**
   * -1 until install finds JAI; then 1 for JAI only, or 7 when the GeoTIFF tag class also loads.
   */
  public static int MODE = -1;
  
  public Image loadImage(URL url) throws IOException
  {
    return JAI.create("url", url).getAsBufferedImage();
  }
  
  public Image loadImage(File f) throws IOException
  {
    return loadImage(f.getAbsolutePath());
  }
  
  public Image loadImage(String f) throws IOException
  {
    return JAI.create("fileload", f).getAsBufferedImage();
  }
  
  public static void install()
  {
    // Check for class availabilities
    try {
      Class c = ApplicationManager.getClassLoader().loadClass("javax.media.jai.JAI");
      
      // MODE is reset here on each call, so repeated installs do not keep adding the flag values.
      MODE = MODE_JAI;
      
      try {
        // The flags are distinct bits, so adding 2 and 4 to 1 gives the same 7 as OR-ing them.
        c = ApplicationManager.getClassLoader().loadClass("com.sun.media.imageio.plugins.tiff.GeoTIFFTagSet");
        MODE += MODE_TIFF;
        MODE += MODE_GEOTIFF;
      }
      catch(Exception ex) {
      }

      // all good, install image loader
      ApplicationManager.getInstance().setImageLoader(new JAIIMageLoader());
    }
    catch(Exception ex) {
    }
  }
}
