package au.jalrara.dmpl.geom.readers;

import au.jalrara.app.util.event.BusyListener;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoTiffTag;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads a GeoTIFF file with the JDK's own TIFF reader: the image and its bounding box in model
 * (map) coordinates, from the ModelTransformationTag or else from the ModelPixelScaleTag with the
 * first ModelTiepointTag.
 */
public class GeoTiffReader implements GeoTiffTag
{
  protected File file;
  protected BusyListener listener;
  protected int width;
  protected int height;
  protected GeoExtent boundingBox;
  protected BufferedImage image = null;

  /**
   * @param file the GeoTIFF file
   * @param listener told of the progress, may be null
   * @param headerOnly if true only the header is read now; the image is read when first asked for
   * @throws IOException if the file is no TIFF, or has no georeferencing tags
   */
  public GeoTiffReader(File file, BusyListener listener, boolean headerOnly) throws IOException
  {
    this.file = file;
    this.listener = listener;
    if (listener != null)
      listener.busyStatusIncrement(this, 0, "Reading GeoTIFF header " + file.getName());
    ImageInputStream in = ImageIO.createImageInputStream(file);
    if (in == null)
      throw new IOException("Cannot open " + file);
    try {
      ImageReader reader = tiffReader(in);
      try {
        width = reader.getWidth(0);
        height = reader.getHeight(0);
        TIFFDirectory dir = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
        boundingBox = findBoundingBox(dir);
        if (!headerOnly)
          image = readImage(reader);
      } finally {
        reader.dispose();
      }
    } finally {
      in.close();
    }
  }

  public GeoExtent getBoundingBox()
  {
    return boundingBox;
  }

  /**
   * @return the image of the file
   * @throws IOException if it cannot be read
   */
  public BufferedImage getTIFFImage() throws IOException
  {
    if (image == null) {
      ImageInputStream in = ImageIO.createImageInputStream(file);
      if (in == null)
        throw new IOException("Cannot open " + file);
      try {
        ImageReader reader = tiffReader(in);
        try {
          image = readImage(reader);
        } finally {
          reader.dispose();
        }
      } finally {
        in.close();
      }
    }
    return image;
  }

  private ImageReader tiffReader(ImageInputStream in) throws IOException
  {
    Iterator readers = ImageIO.getImageReadersByFormatName("tiff");
    if (!readers.hasNext())
      throw new IOException("No TIFF reader available");
    ImageReader reader = (ImageReader) readers.next();
    reader.setInput(in, true, false);
    try {
      reader.getNumImages(false);
      reader.getWidth(0);
    } catch (IOException ex) {
      reader.dispose();
      throw new IOException(file + " is not a TIFF file: " + ex.getMessage());
    }
    return reader;
  }

  private BufferedImage readImage(ImageReader reader) throws IOException
  {
    if (listener != null)
      listener.busyStatusIncrement(this, 50, "Reading GeoTIFF image " + file.getName());
    return reader.read(0);
  }

  /**
   * The extent of the pixel corners in model space. With a transformation matrix (4x4, row
   * major) x = m0*i + m1*j + m3 and y = m4*i + m5*j + m7; with a tie point (I,J,K, X,Y,Z) and
   * pixel scales (sx, sy) x = X + (i - I)*sx and y = Y - (j - J)*sy.
   */
  private GeoExtent findBoundingBox(TIFFDirectory dir) throws IOException
  {
    TIFFField transform = dir.getTIFFField(ModelTransformationTag);
    TIFFField scale = dir.getTIFFField(ModelPixelScaleTag);
    TIFFField tiepoint = dir.getTIFFField(ModelTiepointTag);
    double[] xs = new double[4];
    double[] ys = new double[4];
    double[] is = { 0, width, 0, width };
    double[] js = { 0, 0, height, height };
    if (transform != null && transform.getCount() >= 8) {
      for (int k = 0; k < 4; k++) {
        xs[k] = transform.getAsDouble(0) * is[k] + transform.getAsDouble(1) * js[k] + transform.getAsDouble(3);
        ys[k] = transform.getAsDouble(4) * is[k] + transform.getAsDouble(5) * js[k] + transform.getAsDouble(7);
      }
    } else if (scale != null && tiepoint != null && scale.getCount() >= 2 && tiepoint.getCount() >= 6) {
      double sx = scale.getAsDouble(0), sy = scale.getAsDouble(1);
      double ti = tiepoint.getAsDouble(0), tj = tiepoint.getAsDouble(1);
      double tx = tiepoint.getAsDouble(3), ty = tiepoint.getAsDouble(4);
      for (int k = 0; k < 4; k++) {
        xs[k] = tx + (is[k] - ti) * sx;
        ys[k] = ty - (js[k] - tj) * sy;
      }
    } else {
      throw new IOException(file + " has no GeoTIFF georeferencing (ModelTransformationTag, or ModelPixelScaleTag and ModelTiepointTag)");
    }
    return new GeoExtent(xs, ys, 4);
  }
}
