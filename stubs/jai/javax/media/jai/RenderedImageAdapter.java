/*
 * Stand-in for javax.media.jai.RenderedImageAdapter (Java Advanced Imaging): a PlanarImage over
 * a RenderedImage. A BufferedImage's raster is shared, as the real adapter shares its source;
 * another RenderedImage is read once. See JAI.java.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

public class RenderedImageAdapter extends PlanarImage {

  public RenderedImageAdapter(RenderedImage im) {
    super(im.getColorModel(),
        im instanceof BufferedImage ? ((BufferedImage) im).getRaster() : im.getData());
  }
}
