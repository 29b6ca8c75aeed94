/*
 * Stand-in for javax.media.jai.PlanarImage (Java Advanced Imaging): an image held as one raster
 * and its colour model, with the members this project calls (size, getData, getExtendedData,
 * getAsBufferedImage). See JAI.java.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class PlanarImage {

  final ColorModel colorModel;

  /** The pixels, located at the image's minimum x and y. */
  final Raster raster;

  PlanarImage(ColorModel colorModel, Raster raster) {
    this.colorModel = colorModel;
    this.raster = raster;
  }

  public int getWidth() {
    return raster.getWidth();
  }

  public int getHeight() {
    return raster.getHeight();
  }

  /** A copy of the whole image, located at the image's minimum x and y. */
  public Raster getData() {
    return copy(raster.getBounds());
  }

  /**
   * A copy of the region, in image coordinates. Only a null extender is taken (the one the
   * callers pass): the region must lie inside the image.
   */
  public Raster getExtendedData(Rectangle region, Object extender) {
    return copy(region);
  }

  /** A copy of the whole image whose minimum x and y are 0. */
  public BufferedImage getAsBufferedImage() {
    WritableRaster copy = (WritableRaster) getData();
    return new BufferedImage(colorModel, copy.createWritableTranslatedChild(0, 0),
        colorModel.isAlphaPremultiplied(), null);
  }

  private Raster copy(Rectangle region) {
    WritableRaster copy = raster.createCompatibleWritableRaster(region.x, region.y, region.width,
        region.height);
    copy.setRect(raster.createChild(region.x, region.y, region.width, region.height, region.x,
        region.y, null));
    return copy;
  }
}
