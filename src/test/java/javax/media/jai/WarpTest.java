package javax.media.jai;

import static org.junit.Assert.assertEquals;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;

import org.junit.Test;

/**
 * The "warp" operation of the Java Advanced Imaging stand-in, as RasterDataLayer calls it: known
 * source pixels land where the grid sends them.
 */
public class WarpTest {

  /** An 8x3 source whose pixel (x, y) holds 0x10000 + 16 * y + x. */
  private static PlanarImage source() {
    BufferedImage im = new BufferedImage(8, 3, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 3; y++) {
      for (int x = 0; x < 8; x++) {
        im.setRGB(x, y, 0x10000 + 16 * y + x);
      }
    }
    return new RenderedImageAdapter(im);
  }

  private static int src(int x, int y) {
    return 0x10000 + 16 * y + x;
  }

  private static BufferedImage warp(WarpGrid grid, int minX, int minY, int w, int h) {
    ParameterBlock pb = new ParameterBlock();
    pb.addSource(source());
    pb.add(grid);
    pb.add(new InterpolationNearest());
    RenderingHints rh = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, new ImageLayout(minX, minY, w, h));
    return JAI.create("warp", pb, rh).getAsBufferedImage();
  }

  /** Source positions of the grid points: x goes to a + b * x, y stays. */
  private static float[] positions(int xStep, int xCells, int yStep, int yCells, float a, float b) {
    float[] p = new float[2 * (xCells + 1) * (yCells + 1)];
    for (int j = 0, k = 0; j <= yCells; j++) {
      for (int i = 0; i <= xCells; i++) {
        p[k++] = a + b * i * xStep;
        p[k++] = j * yStep;
      }
    }
    return p;
  }

  @Test
  public void mirrorAndScaleTakeTheSourcePixelUnderEachCentre() {
    // source x = 8 - dest x: the centre of dest pixel x lies in source pixel 7 - x
    BufferedImage mirror = warp(new WarpGrid(0, 4, 2, 0, 3, 1, positions(4, 2, 3, 1, 8, -1)),
        0, 0, 8, 3);
    assertEquals(8, mirror.getWidth());
    assertEquals(3, mirror.getHeight());
    for (int y = 0; y < 3; y++) {
      for (int x = 0; x < 8; x++) {
        assertEquals("(" + x + "," + y + ")", src(7 - x, y), mirror.getRGB(x, y) & 0xFFFFFF);
      }
    }
    // source x = dest x / 2 over 16 columns: each source column is drawn twice
    BufferedImage scale = warp(new WarpGrid(0, 8, 2, 0, 3, 1, positions(8, 2, 3, 1, 0, 0.5f)),
        0, 0, 16, 3);
    for (int x = 0; x < 16; x++) {
      assertEquals("x=" + x, src(x / 2, 1), scale.getRGB(x, 1) & 0xFFFFFF);
    }
  }

  @Test
  public void layoutRectangleOutsideSourceAndOutsideGrid() {
    // Only the layout's rectangle is computed; its corner is pixel (0, 0) of the result.
    BufferedImage part = warp(new WarpGrid(0, 4, 2, 0, 3, 1, positions(4, 2, 3, 1, 8, -1)),
        2, 1, 3, 2);
    assertEquals(3, part.getWidth());
    assertEquals(2, part.getHeight());
    assertEquals(src(5, 1), part.getRGB(0, 0) & 0xFFFFFF);
    assertEquals(src(3, 2), part.getRGB(2, 1) & 0xFFFFFF);

    // source x = dest x + 6 on a grid over x 0..4: dest 0 and 1 read source 6 and 7, dest 2 and
    // 3 fall beyond the source and stay 0; dest 4.. lie beyond the grid and map to themselves.
    BufferedImage shift = warp(new WarpGrid(0, 2, 2, 0, 3, 1, positions(2, 2, 3, 1, 6, 1)),
        0, 0, 8, 3);
    assertEquals(src(6, 0), shift.getRGB(0, 0) & 0xFFFFFF);
    assertEquals(src(7, 0), shift.getRGB(1, 0) & 0xFFFFFF);
    assertEquals(0, shift.getRGB(2, 0) & 0xFFFFFF);
    assertEquals(0, shift.getRGB(3, 0) & 0xFFFFFF);
    assertEquals(src(4, 2), shift.getRGB(4, 2) & 0xFFFFFF);
    assertEquals(src(7, 2), shift.getRGB(7, 2) & 0xFFFFFF);
  }
}
