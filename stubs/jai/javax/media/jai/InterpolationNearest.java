/*
 * Stand-in for javax.media.jai.InterpolationNearest (Java Advanced Imaging): nearest-neighbour
 * sampling for the "warp" operation. See JAI.java.
 */
package javax.media.jai;

import java.awt.image.Raster;

public class InterpolationNearest {

  public InterpolationNearest() {
  }

  /**
   * The data elements of the source pixel that holds the position (x, y), or null when the
   * position lies outside the source.
   */
  Object sample(Raster src, float x, float y, Object buffer) {
    int sx = (int) Math.floor(x);
    int sy = (int) Math.floor(y);
    if (sx < src.getMinX() || sy < src.getMinY() || sx >= src.getMinX() + src.getWidth()
        || sy >= src.getMinY() + src.getHeight()) {
      return null;
    }
    return src.getDataElements(sx, sy, buffer);
  }
}
