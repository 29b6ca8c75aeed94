/*
 * Checks that a VerticalSlider built from 0, -100 and 0 puts its inner slider at 1000.
 */
package au.jalrara.dmpl.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VerticalSliderTest {

    @Test
    public void aStartValueOfZeroAtTheTopOfTheRangePutsTheKnobAtTheTop() {
        VerticalSlider slider = new VerticalSlider(0, -100, 0);
        assertEquals(1000, slider.slider.getValue());
    }
}
