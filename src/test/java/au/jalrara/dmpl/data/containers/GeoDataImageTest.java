package au.jalrara.dmpl.data.containers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import au.jalrara.dmpl.data.accessors.ColumnFileDataVariable;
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
  public void eachPixelGetsTheColourOfItsOwnValue() {
    ColourAxis axis = new ColourAxis(0, 1);
    ImageData data = new ImageData(new short[][] { { 0 } }, Short.MIN_VALUE, (short) 0, (short) 10, 1, 0);
    GeoDataImage image = new GeoDataImage(data, new ColumnFileDataVariable("height"), axis, new GeoRectangle(0, 0, 1, 1));
    assertEquals(axis.getColour(0).getRGB(), ((BufferedImage) image.getImage(0, 1)).getRGB(0, 0));
  }
}
