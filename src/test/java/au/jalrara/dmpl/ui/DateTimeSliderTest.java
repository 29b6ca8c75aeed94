package au.jalrara.dmpl.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Date;

import org.junit.Test;

/**
 * Paints a DateTimeSlider spanning 36 hours, 408 pixels wide, into a transparent image. It counts
 * the separate runs of drawn pixels along row 21 and expects one tick for each hour including both
 * ends.
 */
public class DateTimeSliderTest {

    @Test
    public void hourlyTicksOfA36HourSliderSpreadEvenlyOverTheTrack() {
        Date min = new Date(1577836800000L); // 2020-01-01 00:00 UTC
        Date max = new Date(min.getTime() + 36 * 3600000L);
        DateTimeSlider slider = new DateTimeSlider(min, max, min, max);
        slider.setSize(408, slider.getPreferredSize().height);
        BufferedImage image = new BufferedImage(408, slider.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        slider.paint(g);
        g.dispose();

        // Below the handle, above the labels: one mark per hour, 11.1 px apart, from x 4 to 404.
        int ticks = 0;
        // A drawn pixel starts a new tick only when there is a gap of more than one pixel after
        // the last drawn pixel. last starts at -99 so that the first drawn pixel always counts.
        for (int x = 0, last = -99; x < 408; x++) {
            if ((image.getRGB(x, 21) >>> 24) != 0) {
                ticks += x - last > 1 ? 1 : 0;
                last = x;
            }
        }
        // 36 hourly intervals have 37 marks, counting both ends.
        assertEquals(37, ticks);
    }
}
