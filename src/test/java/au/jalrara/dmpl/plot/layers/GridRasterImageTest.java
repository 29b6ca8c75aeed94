/*
 * Writes small NetCDF grids into a temporary folder and builds GridRasterImage from them. The
 * grids come in a GMT 4.1 style x/y/z layout, with a fill value and an optional actual_range, and
 * a GMT 4.0 style layout with range, spacing and dimension variables and one flat z vector. A
 * one-dimensional file is also written, and it must be refused. The tests check bounds, size, the
 * colour index in band 0 of the raster, transparency of missing cells, readings by column and row,
 * and how prefixed Properties set the colour range. They also check the window that main opens.
 */
package au.jalrara.dmpl.plot.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.jalrara.dmpl.geom.GeoBounds;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.NetcdfFileWriteable;

/** Grid files (NetCDF, GMT 4.1 and GMT 4.0 layouts) turned into colour-indexed images. */
public class GridRasterImageTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * GMT 4.1: lon 140..143 (x), lat -40..-38 (y), z(y, x) with actual_range 0..100 and fill value
   * -9999. Rows: 0 25 50 100 / fill NaN 99.99 200 / 10 20 30 40.
   */
  private File gmt41() throws Exception {
    // The default variant carries actual_range 0..100.
    return gmt41(true);
  }

  private File gmt41(boolean withRange) throws Exception {
    File f = new File(tmp.getRoot(), withRange ? "gmt41.nc" : "norange.nc");
    NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(f.getPath(), false);
    nc.addDimension("x", 4);
    nc.addDimension("y", 3);
    nc.addVariable("x", DataType.DOUBLE, "x");
    nc.addVariable("y", DataType.DOUBLE, "y");
    nc.addVariable("z", DataType.FLOAT, "y x");
    // -9999 is declared as the fill value, separate from the NaN that also sits in the data.
    nc.addVariableAttribute("z", "_FillValue", Float.valueOf(-9999f));
    if (withRange) {
      nc.addVariableAttribute("z", "actual_range",
          Array.factory(DataType.DOUBLE, new int[] { 2 }, new double[] { 0, 100 }));
    }
    nc.create();
    nc.write("x", Array.factory(new double[] { 140, 141, 142, 143 }));
    nc.write("y", Array.factory(new double[] { -40, -39, -38 }));
    // The values are stored row-major with y outer, so the index is row × 4 + column. Row 1 holds
    // -9999 in column 0, NaN in column 1 and 200, above the range, in column 3.
    float[] z = { 0, 25, 50, 100, -9999f, Float.NaN, 99.99f, 200, 10, 20, 30, 40 };
    nc.write("z", Array.factory(DataType.FLOAT, new int[] { 3, 4 }, z));
    nc.close();
    return f;
  }

  /**
   * GMT 4.0: 21 x 11 nodes over 140..150 E (spacing 0.5) and 40..30 S (spacing 1), z_range 0..20,
   * each node holding its column number.
   */
  private File gmt40() throws Exception {
    File f = new File(tmp.getRoot(), "gmt40.nc");
    NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(f.getPath(), false);
    nc.addDimension("side", 2);
    // The 21 × 11 = 231 nodes lie along one dimension.
    nc.addDimension("xysize", 21 * 11);
    for (String v : new String[] { "x_range", "y_range", "z_range", "spacing" }) {
      nc.addVariable(v, DataType.DOUBLE, "side");
    }
    nc.addVariable("dimension", DataType.INT, "side");
    nc.addVariable("z", DataType.FLOAT, "xysize");
    nc.create();
    nc.write("x_range", Array.factory(new double[] { 140, 150 }));
    nc.write("y_range", Array.factory(new double[] { -40, -30 }));
    nc.write("z_range", Array.factory(new double[] { 0, 20 }));
    nc.write("spacing", Array.factory(new double[] { 0.5, 1.0 }));
    nc.write("dimension", Array.factory(new int[] { 21, 11 }));
    float[] z = new float[21 * 11];
    for (int i = 0; i < z.length; i++) {
      // Read row by row with 21 columns, node i lies in column i % 21; for example node 70 is row
      // 3, column 7, and holds 7.
      z[i] = i % 21;
    }
    nc.write("z", Array.factory(z));
    nc.close();
    return f;
  }

  private static int index(GridRasterImage g, int x, int y) throws InterruptedException {
    // The sample in band 0 is the colour index, not an RGB value.
    Raster r = g.getImage().getData();
    return r.getSample(x, y, 0);
  }

  @Test
  public void mainShowsEachGridInAWindow() throws Exception {
    File f = gmt41();
    // main takes file paths and shows each one in a frame titled with its path.
    GridRasterImage.main(new String[] { f.getPath() });
    Frame shown = null;
    for (Frame frame : Frame.getFrames()) {
      // Only displayable frames count, because Frame.getFrames also lists frames already disposed.
      if (frame.isDisplayable() && f.getPath().equals(frame.getTitle())) {
        shown = frame;
      }
    }
    assertNotNull("no window titled " + f.getPath(), shown);
    try {
      JLabel label = find(shown);
      Icon icon = label.getIcon();
      assertEquals(4, icon.getIconWidth());
      assertEquals(3, icon.getIconHeight());
      // rows are stored south first: the window shows the northern row (10 20 30 40) on top
      BufferedImage rows = new GridRasterImage(f, new Properties(), null).getImage().getAsBufferedImage();
      BufferedImage shownImage = (BufferedImage) ((ImageIcon) icon).getImage();
      for (int x = 0; x < 4; x++) {
        assertEquals(rows.getRGB(x, 2), shownImage.getRGB(x, 0));
        assertEquals(rows.getRGB(x, 0), shownImage.getRGB(x, 2));
      }
    } finally {
      final Frame dispose = shown;
      // Disposed on the event dispatch thread, in finally, so the window closes even when an
      // assertion fails.
      SwingUtilities.invokeAndWait(() -> dispose.dispose());
    }
  }

  /**
   * Returns the first JLabel met depth-first, or null.
   */
  private static JLabel find(Container c) {
    for (Component child : c.getComponents()) {
      if (child instanceof JLabel) {
        return (JLabel) child;
      }
      if (child instanceof Container) {
        JLabel l = find((Container) child);
        if (l != null) {
          return l;
        }
      }
    }
    return null;
  }

  @Test
  public void gmt41GridIsBoundedAndColourIndexed() throws Exception {
    // Property keys are read as "g." plus a name; the Properties are empty here, so only the
    // file's attributes apply.
    GridRasterImage g = new GridRasterImage(gmt41(), new Properties(), "g.");
    // half a cell beyond the first and last nodes: (143 - 140) / 8 and (-38 + 40) / 6; the
    // first row (40 S) is the image's top row, so it is named north
    GeoBounds b = g.getBounds();
    assertEquals(140 - 0.375, b.getWest(), 1e-9);
    assertEquals(143 + 0.375, b.getEast(), 1e-9);
    assertEquals(-40 - 1.0 / 3, b.getNorth(), 1e-9);
    assertEquals(-38 + 1.0 / 3, b.getSouth(), 1e-9);
    assertEquals(4, g.getWidth());
    assertEquals(3, g.getHeight());

    // 127 colours over the actual range 0..100; fill and NaN take index 128
    int[] row0 = { 0, 31, 63, 126 };
    // The expected indexes fit floor(fraction × 127), capped at 126. 25 of 0..100 gives 31.75, so
    // 31; 99.99 gives 126.98, so 126; 100 and 200 are capped at 126.
    int[] row1 = { 128, 128, 126, 126 };
    for (int x = 0; x < 4; x++) {
      assertEquals("(" + x + ",0)", row0[x], index(g, x, 0));
      assertEquals("(" + x + ",1)", row1[x], index(g, x, 1));
    }
    // which is transparent: drawn on white, the fill cells stay white
    BufferedImage onWhite = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
    Graphics2D gr = onWhite.createGraphics();
    gr.setColor(Color.WHITE);
    gr.fillRect(0, 0, 4, 3);
    gr.drawImage(g.getImage().getAsBufferedImage(), 0, 0, null);
    gr.dispose();
    // The alpha byte is masked off; columns 0 and 1 of row 1 are the fill cell and the NaN cell.
    assertEquals(0xFFFFFF, onWhite.getRGB(0, 1) & 0xFFFFFF);
    assertEquals(0xFFFFFF, onWhite.getRGB(1, 1) & 0xFFFFFF);
    // readings come from the file's (row, column) cells
    assertEquals(25, g.getData(1, 0), 1e-6);
    assertEquals(30, g.getData(2, 2), 1e-6);
    assertTrue(Double.isNaN(g.getData(4, 0)));
    assertEquals("99.99", g.getDataString(2, 1));
  }

  @Test
  public void selectionRangeReplacesTheFileRangeWhenAutoIsOff() throws Exception {
    Properties p = new Properties();
    // The keys are the prefix "g." followed by min, max and auto.
    p.setProperty("g.min", "0");
    p.setProperty("g.max", "50");
    // With auto set to false, the range 0..50 is used instead of the file's actual_range of
    // 0..100.
    p.setProperty("g.auto", "false");
    GridRasterImage g = new GridRasterImage(gmt41(), p, "g.");
    assertEquals(63, index(g, 1, 0)); // 25 of 0..50
    assertEquals(126, index(g, 2, 0)); // 50 is the top
    assertEquals(0, index(g, 0, 0));
  }

  @Test
  public void aGridWithoutActualRangeTakesTheSelectionRange() throws Exception {
    Properties p = new Properties();
    p.setProperty("g.min", "0");
    p.setProperty("g.max", "100");
    // No g.auto key is set: the file has no actual_range, so the selection range 0..100 applies.
    GridRasterImage g = new GridRasterImage(gmt41(false), p, "g.");
    assertEquals(31, index(g, 1, 0)); // 25 of 0..100
    assertEquals(126, index(g, 3, 0));
  }

  @Test
  public void gmt40GridPadsEachAxisByItsOwnSpacingAndSpreadsItsRange() throws Exception {
    GridRasterImage g = new GridRasterImage(gmt40(), new Properties(), "g.");
    GeoBounds b = g.getBounds();
    // The x spacing of 0.5 pads each side by 0.25 and the y spacing of 1 by 0.5. Here -40 lies on
    // the south side, while the GMT 4.1 grid names its first row north.
    assertEquals(139.75, b.getWest(), 1e-9);
    assertEquals(150.25, b.getEast(), 1e-9);
    assertEquals(-40.5, b.getSouth(), 1e-9);
    assertEquals(-29.5, b.getNorth(), 1e-9);
    assertEquals(21, g.getWidth());
    assertEquals(11, g.getHeight());
    // z_range 0..20 spreads the columns over the colours, west to east
    assertEquals(0, index(g, 0, 5));
    assertEquals(63, index(g, 10, 5));
    assertEquals(126, index(g, 20, 5));
    // nodes are read row by row from the one z vector
    assertEquals(7, g.getData(7, 3), 1e-6);
  }

  @Test
  public void filesWithoutAGridLayoutAreRefused() throws Exception {
    // only an x dimension: neither x and y nor lon and lat
    File f = new File(tmp.getRoot(), "line.nc");
    NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(f.getPath(), false);
    nc.addDimension("x", 3);
    nc.addVariable("z", DataType.FLOAT, "x");
    nc.create();
    nc.write("z", Array.factory(new float[] { 1, 2, 3 }));
    nc.close();
    try {
      // The constructor must fail with an IOException, whose message is checked below.
      new GridRasterImage(f, new Properties(), "g.");
      fail("a file without a grid layout was taken");
    } catch (IOException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Don't recognise file"));
    }
  }
}
