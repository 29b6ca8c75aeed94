package au.jalrara.dmpl.data.containers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import au.jalrara.dmpl.data.accessors.ColumnFileDataVariable;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoRectangle;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.proj.Mercator;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** A geographic image remapped into a map projection, as map tiles are drawn. */
public class GeoDataImageTest {

  @Test
  public void remapKeepsEveryRowInItsPlace() {
    // a column of four pixels over 0..1 E and 0..8 N, each holding its row number
    short[][] rows = { { 1 }, { 2 }, { 3 }, { 4 } };
    ImageData data = new ImageData(rows, Short.MIN_VALUE, (short) 0, (short) 10, 1, 0);
    GeoDataImage image = new GeoDataImage(data, new ColumnFileDataVariable("height"), new ColourAxis(0, 10),
        new GeoRectangle(0, 0, 1, 8));
    short[][] remapped = image.remap(new Mercator(0)).getImageData().getData();
    // no row is lost at either edge (a lost edge row left a blank line between rows of tiles)
    for (int j = 0; j < 4; j++) {
      assertArrayEquals("row " + j, rows[j], remapped[j]);
    }
  }

  @Test
  public void remapPutsEveryRowAtItsOwnLatitude() {
    // sixteen rows of 5 degrees over 0..80 N, row 0 at the bottom as getImage draws it
    short[][] rows = new short[16][1];
    for (int j = 0; j < 16; j++) {
      rows[j][0] = (short) j;
    }
    ImageData data = new ImageData(rows, Short.MIN_VALUE, (short) 0, (short) 20, 1, 0);
    GeoDataImage image = new GeoDataImage(data, new ColumnFileDataVariable("height"), new ColourAxis(0, 20),
        new GeoRectangle(0, 0, 1, 80));
    Mercator m = new Mercator(0);
    GeoDataImage remapped = image.remap(m);
    GeoRectangle r = remapped.getRegion();
    for (int j = 0; j < 16; j++) {
      GeoPoint p = new GeoPoint();
      m.forward(new GeoPoint(0.5, 5 * j + 2.5), p);
      int row = (int) ((p.getY() - r.getMinY()) * 16 / r.getHeight());
      // where Mercator squeezes rows together, a neighbouring row may win the shared cell
      assertEquals("row at " + (5 * j + 2.5) + " N", j, remapped.getImageData().getData()[row][0], 1);
    }
  }

  @Test
  public void eachPixelGetsTheColourOfItsOwnValue() {
    ColourAxis axis = new ColourAxis(0, 1);
    ImageData data = new ImageData(new short[][] { { 0 } }, Short.MIN_VALUE, (short) 0, (short) 10, 1, 0);
    GeoDataImage image = new GeoDataImage(data, new ColumnFileDataVariable("height"), axis, new GeoRectangle(0, 0, 1, 1));
    assertEquals(axis.getColour(0).getRGB(), ((BufferedImage) image.getImage(0, 1)).getRGB(0, 0));
  }
}
