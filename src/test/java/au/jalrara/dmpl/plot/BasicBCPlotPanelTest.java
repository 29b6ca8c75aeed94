package au.jalrara.dmpl.plot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.primitives.BarChartDataLayer;
import au.jalrara.dmpl.plot.primitives.PlotAxis;
import au.jalrara.dmpl.plot.primitives.PlotKey;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * The bar chart panel: bins on a categorical bottom axis, one bar a set in each bin.
 */
public class BasicBCPlotPanelTest {

  @Test
  public void binsAndLabelsOfANewPanelGiveTheBarsTheirBins() throws Exception {
    final BasicBCPlotPanel panel = DataPlotPanelGroupTest.edt(new Callable<BasicBCPlotPanel>() {
      public BasicBCPlotPanel call() {
        return new BasicBCPlotPanel();
      }
    });
    // the bin axis and its view are those built while the panel was constructed
    panel.setNumberBins(3);
    assertEquals(3, panel.getNumberBins());
    panel.setBinLabels(new String[] {"spring", "summer", "autumn"});
    assertArrayEquals(new String[] {"spring", "summer", "autumn"}, panel.getBinLabels());
    final BarChartDataLayer bars = panel.createDataLayer();
    assertEquals(3, bars.numberBins());
    bars.setData(new double[][] {{1, 2, 4}});
    bars.setColours(new Color[] {Color.red});

    final JFrame frame = new JFrame();
    BufferedImage image = DataPlotPanelGroupTest.edt(new Callable<BufferedImage>() {
      public BufferedImage call() {
        frame.getContentPane().add(panel);
        frame.setSize(400, 300);
        frame.setVisible(true);
        frame.validate();
        Component c = panel.getDrawingComponent();
        BufferedImage im = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.paint(im.getGraphics());
        return im;
      }
    });
    try {
      int red = Color.red.getRGB();
      // inside the third bar (bin 2, value 4), and above the first one (bin 0, value 1)
      assertEquals(red, rgb(panel, image, 2.5, 3));
      assertTrue(rgb(panel, image, 0.5, 3) != red);
      assertEquals(red, rgb(panel, image, 0.5, 0.5));
    } finally {
      frame.dispose();
    }
  }

  @Test
  public void dataWithAnotherNumberOfSetsTakesTheOldLabelsOffTheKey() throws Exception {
    BarChartDataLayer bars = new BarChartDataLayer(new PlotAxis(0, 3));
    bars.setData(new double[][] {{1, 2, 4}});
    bars.setLabels(new String[] {"2019"});
    PlotKey key = bars.getPlotKey();
    assertTrue(key.isVisible());
    // two sets: the labels and colours of the one set are dropped, and the key shows none
    bars.setData(new double[][] {{1, 2, 4}, {2, 1, 3}});
    assertFalse(key.isVisible());
  }

  static int rgb(BasicBCPlotPanel panel, BufferedImage image, double x, double y) {
    GeoPoint p = panel.getDefaultPlotRegion().toScreen(new GeoPoint(x, y));
    return image.getRGB((int) p.getX(), (int) p.getY());
  }
}
