/*
 * Stand-in for javax.media.jai.JAI (Java Advanced Imaging), which no registry serves here. Only
 * the members this project calls, written from its callers: the default instance and its tile
 * cache, the default tile size, KEY_IMAGE_LAYOUT, and create for the operations
 * "url" (an image read from a java.net.URL), "fileload" (an image read from a file name) and
 * "warp" (a source resampled through a WarpGrid by nearest neighbour into the rectangle of the
 * ImageLayout hint). Images are read with javax.imageio and computed whole, not in tiles.
 */
package javax.media.jai;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public final class JAI {

  /** Hint key whose value, an ImageLayout, gives the bounds of an operation's result. */
  public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new RenderingHints.Key(1) {
    public boolean isCompatibleValue(Object val) {
      return val instanceof ImageLayout;
    }
  };

  private static final JAI defaultInstance = new JAI();

  /** Kept as set; the stand-in computes whole images and does not tile them. */
  private static Dimension defaultTileSize = new Dimension(512, 512);

  private final TileCache tileCache = new TileCache();

  private JAI() {
  }

  public static JAI getDefaultInstance() {
    return defaultInstance;
  }

  public TileCache getTileCache() {
    return tileCache;
  }

  public static void setDefaultTileSize(Dimension tileDimensions) {
    defaultTileSize = tileDimensions == null ? null : new Dimension(tileDimensions);
  }

  /** "url" with a URL, or "fileload" with a file name. */
  public static PlanarImage create(String opName, Object param) {
    return create(opName, param, (Object) null);
  }

  /**
   * A two-parameter operation: "url" (URL, decode parameter) or "fileload" (file name, decode
   * parameter). The decode parameter is not used: javax.imageio picks the decoder.
   */
  public static PlanarImage create(String opName, Object param1, Object param2) {
    ParameterBlock pb = new ParameterBlock();
    pb.add(param1);
    pb.add(param2);
    return create(opName, pb, null);
  }

  public static PlanarImage create(String opName, ParameterBlock args, RenderingHints hints) {
    String op = opName.toLowerCase();
    if (op.equals("url")) {
      URL url = (URL) args.getObjectParameter(0);
      BufferedImage image;
      try {
        image = ImageIO.read(url);
      } catch (IOException e) {
        throw new IllegalArgumentException("url: can't read " + url + ": " + e, e);
      }
      if (image == null) {
        throw new IllegalArgumentException("url: no decoder for " + url);
      }
      return new RenderedImageAdapter(image);
    }
    if (op.equals("fileload")) {
      String name = (String) args.getObjectParameter(0);
      File file = new File(name);
      if (!file.isFile()) {
        throw new IllegalArgumentException("fileload: file not found: " + name);
      }
      BufferedImage image;
      try {
        image = ImageIO.read(file);
      } catch (IOException e) {
        throw new IllegalArgumentException("fileload: can't read " + name + ": " + e, e);
      }
      if (image == null) {
        throw new IllegalArgumentException("fileload: no decoder for " + name);
      }
      return new RenderedImageAdapter(image);
    }
    if (op.equals("warp")) {
      PlanarImage source = (PlanarImage) args.getSource(0);
      WarpGrid warp = (WarpGrid) args.getObjectParameter(0);
      InterpolationNearest interp = (InterpolationNearest) args.getObjectParameter(1);
      ImageLayout layout = hints == null ? null : (ImageLayout) hints.get(KEY_IMAGE_LAYOUT);
      if (layout == null) {
        throw new IllegalArgumentException("warp: this stand-in needs an ImageLayout hint");
      }
      return warp(source, warp, interp, layout);
    }
    throw new IllegalArgumentException("operation not in this stand-in: " + opName);
  }

  /**
   * Each destination pixel (x, y) of the layout's rectangle takes the source pixel that holds
   * the grid's source position of the pixel's centre (x + 0.5, y + 0.5). Pixels whose position
   * falls outside the source stay 0, the background.
   */
  private static PlanarImage warp(PlanarImage source, WarpGrid warp, InterpolationNearest interp,
      ImageLayout layout) {
    Raster src = source.raster;
    Rectangle bounds = new Rectangle(layout.minX, layout.minY, layout.width, layout.height);
    WritableRaster dst = src.createCompatibleWritableRaster(bounds.x, bounds.y, bounds.width,
        bounds.height);
    float[] pos = new float[2];
    Object pixel = null;
    for (int y = bounds.y; y < bounds.y + bounds.height; y++) {
      for (int x = bounds.x; x < bounds.x + bounds.width; x++) {
        warp.mapDestPoint(x + 0.5f, y + 0.5f, pos);
        pixel = interp.sample(src, pos[0], pos[1], pixel);
        if (pixel != null) {
          dst.setDataElements(x, y, pixel);
        }
      }
    }
    return new PlanarImage(source.colorModel, dst);
  }
}
