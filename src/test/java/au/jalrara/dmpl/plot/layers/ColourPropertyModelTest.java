/*
 * Checks that copy takes over another model's colour extent without sharing it, so a later extent
 * set on the copy leaves the original's limits 1 and 2 in place.
 */
package au.jalrara.dmpl.plot.layers;

import static org.junit.Assert.assertEquals;

import au.jalrara.dmpl.plot.primitives.AxisExtent;

import org.junit.Test;

public class ColourPropertyModelTest {

  @Test
  public void aCopiedModelKeepsItsOwnColourExtent() {
    ColourPropertyModel original = new ColourPropertyModel();
    original.setColourExtent(new AxisExtent(1, 2));
    ColourPropertyModel copy = new ColourPropertyModel();
    copy.copy(original);
    copy.setColourExtent(new AxisExtent(5, 9));
    // the original's extent is untouched by a change to the copy
    assertEquals(1, original.getColourAxis().getLower(), 1e-9);
    assertEquals(2, original.getColourAxis().getUpper(), 1e-9);
    assertEquals(5, copy.getColourAxis().getLower(), 1e-9);
  }
}
