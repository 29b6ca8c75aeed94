/*
 * Paints the time axis of a time-series panel spanning three days and checks that something dark
 * is drawn in the middle fifth of the axis width, below its top third. All Swing work runs on the
 * event thread through invokeAndWait: building the panel, showing the frame and painting the view.
 * The painted image comes back through an AtomicReference.
 */
package au.jalrara.dmpl.plot.primitives;

import static org.junit.Assert.assertTrue;

import au.jalrara.dmpl.plot.BasicTSPlotPanel;

import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The time axis of a time-series panel, as drawn. */
public class TimeSeriesAxisViewTest {

  @Test
  public void theMonthOfAFewDaysIsLabelledBelowTheDays() throws Exception {
    final JFrame frame = new JFrame();
    final AtomicReference<BufferedImage> drawn = new AtomicReference<BufferedImage>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        BasicTSPlotPanel panel = new BasicTSPlotPanel();
        PlotAxis time = panel.getDefaultXPlotAxis();
        // With auto scaling off, the extent set next is kept as given.
        time.setAutoScaling(false);
        // 1 January 2000 12:00 to 4 January 12:00: day ticks, and January centred below them
        time.setAxisExtent(946728000, 946728000 + 3 * 86400);
        frame.getContentPane().add(panel);
        frame.setSize(600, 300);
        // Showing and validating the frame lays out the axis view, so it has the non-zero width
        // and height that a BufferedImage needs.
        frame.setVisible(true);
        frame.validate();
        PlotAxisViewIterator it = panel.getPlotAxisViewIterator();
        while (it.hasNext()) {
          PlotAxisView v = it.nextPlotAxisView();
          // Only time-series axis views are painted; if there were several, the last one found
          // would be the one kept.
          if (v instanceof TimeSeriesAxisView) {
            TimeSeriesAxisView view = (TimeSeriesAxisView) v;
            BufferedImage im = new BufferedImage(view.getWidth(), view.getHeight(),
                BufferedImage.TYPE_INT_RGB);
            view.paint(im.getGraphics());
            drawn.set(im);
          }
        }
      } catch (Exception x) {
        throw new IllegalStateException(x);
      } finally {
        // The frame is disposed even when painting throws.
        frame.dispose();
      }
    });
    // the month's label lies in the middle of the axis, under the day labels
    BufferedImage im = drawn.get();
    boolean label = false;
    // If no time-series view was found, drawn holds null and this line throws. Otherwise the test
    // scans x from 2/5 to 3/5 of the width, so for a 500-pixel view x runs 200..299, and y from a
    // third of the height down. A pixel counts as drawn when its blue channel is below 0x80.
    for (int x = im.getWidth() * 2 / 5; x < im.getWidth() * 3 / 5; x++)
      for (int y = im.getHeight() / 3; y < im.getHeight(); y++)
        label |= (im.getRGB(x, y) & 0xFF) < 0x80;
    assertTrue(label);
  }
}
