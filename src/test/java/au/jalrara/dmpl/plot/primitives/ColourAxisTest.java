/*
 * Checks how a colour axis maps values onto its colour array. Values fall into equal bands over
 * the extent, the bands follow the transform function, and the colours reverse when the axis is
 * inverted. A new colour table rebuilds the colours and fires one property change.
 */
package au.jalrara.dmpl.plot.primitives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import au.jalrara.app.ui.ColourTable;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Values take the colour of their band on the axis; the ends and NaN take the end colours.
 */
public class ColourAxisTest {

  @Test
  public void aValueTakesTheColourOfItsBandAndOutsideValuesTheEndColours() throws Exception {
    ColourAxis axis = new ColourAxis(new AxisExtent(0, 4), new ColourTable("Purple to Red"), 4, false, false);
    assertEquals(4, axis.numberColours());
    Color[] colours = axis.getColourArray();
    assertEquals(4, colours.length);
    double[] values = {-1, 0, 0.99, 1, 2.5, 3.99, 4, 9, Double.NaN};
    // On 0..4 with 4 colours each band is 1 wide, so 0.99 falls in band 0 and 2.5 in band 2; -1
    // clamps to 0, while 4 and 9 clamp to the last band 3, and NaN takes band 0.
    int[] bands = {0, 0, 0, 1, 2, 3, 3, 3, 0};
    for (int i = 0; i < values.length; i++) {
      assertEquals("value " + values[i], bands[i], axis.getColourIndex(values[i]));
      assertSame(colours[bands[i]], axis.getColour(values[i]));
    }
    // a new extent moves the bands, the colours stay
    axis.setAxisExtent(10, 14);
    // On 10..14, the value 11.5 is 1.5 units in, which is band 1.
    assertEquals(1, axis.getColourIndex(11.5));
    // The same array object is returned, so changing the extent did not rebuild the colours.
    assertSame(colours, axis.getColourArray());
  }

  @Test
  public void theBandsFollowTheTransformAndAnInvertedAxisReversesTheColours() throws Exception {
    ColourAxis axis = new ColourAxis(1, 100, new ColourTable("Purple to Red"), false);
    assertEquals(ColourAxis.DEFAULT_NUMBER_COLOURS, axis.numberColours());
    axis.setTransformFunction(TransformFunction.LOG10);
    // Under log10 the extent 1..100 becomes 0..2, and 10 maps to 1, halfway along, which lands on
    // band 128.
    assertEquals(128, axis.getColourIndex(10));
    Color low = axis.getColour(1), high = axis.getColour(100);
    assertNotEquals(low, high);

    axis.setInverted(true);
    assertEquals(high, axis.getColour(1));
    assertEquals(low, axis.getColour(100));
  }

  @Test
  public void aNewTableGivesNewColoursAndTellsTheListeners() throws Exception {
    ColourAxis axis = new ColourAxis(0, 1);
    Color before = axis.getColour(1);
    final List<String> changes = new ArrayList<String>();
    axis.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        changes.add(e.getPropertyName());
      }
    });
    // With a two-colour table the lower end of the axis takes the first colour and the upper end
    // the last.
    axis.setColourTable(new ColourTable(new Color[] {Color.black, Color.white}));
    assertEquals(Color.white, axis.getColour(1));
    assertEquals(Color.black, axis.getColour(0));
    assertNotEquals(before, axis.getColour(1));
    // Exactly one event is heard, and it is named COLOUR_TABLE.
    assertEquals("[" + ColourAxis.COLOUR_TABLE + "]", changes.toString());
    // no table is the default table
    axis.setColourTable(null);
    // A null table brings back the colour that the default table gave before.
    assertEquals(before, axis.getColour(1));
  }
}
