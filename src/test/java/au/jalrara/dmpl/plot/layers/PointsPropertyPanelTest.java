/*
 * Checks that a points property panel hides its Keep Track check box while it has a null data
 * handler, and shows it once a handler is given. It finds the box by its label and tests its
 * visibility with helpers from other tests.
 */
package au.jalrara.dmpl.plot.layers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.jalrara.dmpl.ui.ImportWizardTest;

import javax.swing.JCheckBox;

import org.junit.Test;

public class PointsPropertyPanelTest {

  @Test
  public void withoutADataHandlerThePanelIsBlankUntilOneIsGiven() {
    PointsPropertyPanel panel = new PointsPropertyPanel();
    // Found once, before any setPropertyPanel call, so both checks test the same component.
    JCheckBox keepTrack = ImportWizardTest.find(panel, JCheckBox.class, "Keep Track");
    panel.setPropertyPanel("track", null, null);
    assertFalse(TemporalPropertyPanelTest.shownIn(keepTrack, panel));
    // Same variable name; only the handler changes between the two calls.
    panel.setPropertyPanel("track", TemporalPropertyPanelTest.handler(), null);
    assertTrue(TemporalPropertyPanelTest.shownIn(keepTrack, panel));
  }
}
