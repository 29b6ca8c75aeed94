/*
 * Builds a ColourPropertyPanel whose provider names only the variable temp, records every
 * DataChangeEvent it sends, and finds its limit fields by walking the component tree. The tests
 * press Enter in a field or call focusLost, then check the limits, the auto-scale flag and the
 * recorded events. Parse errors are captured by pointing GUIUtilities.messageOS at a StringWriter,
 * and the finally block sets it back to null so later tests are unaffected.
 */
package au.jalrara.dmpl.plot.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.ui.DataChangeEvent;
import au.jalrara.dmpl.ui.DataPropertyChangeListener;
import au.jalrara.dmpl.ui.UIProperties;
import au.jalrara.dmpl.ui.VariablePropertiesProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

import org.junit.Test;

public class ColourPropertyPanelTest {

  /** The text fields in the order they were added: lower limit, then upper limit. */
  static void fields(Container c, List<JTextField> found) {
    // A JTextField is itself a Container, so the instanceof test comes first: text fields are
    // collected and not searched, and every other container is searched recursively.
    for (Component k : c.getComponents()) {
      if (k instanceof JTextField)
        found.add((JTextField) k);
      else if (k instanceof Container)
        fields((Container) k, found);
    }
  }

  static ColourPropertyPanel panel(final List<DataChangeEvent> events) {
    // The provider returns null for the UI properties and the data handler; only the variable name
    // is supplied.
    ColourPropertyPanel panel = new ColourPropertyPanel(new VariablePropertiesProvider() {
      public UIProperties getSelectedUIProperties() { return null; }
      public DataHandler getSelectedDataHandler() { return null; }
      public String getSelectedVariable() { return "temp"; }
    });
    panel.addEventListener(new DataPropertyChangeListener() {
      public void propertyChanged(DataChangeEvent e) { events.add(e); }
      public void stateChanged(ChangeEvent e) { }
    });
    return panel;
  }

  @Test
  public void enterWithAnUnreadableUpperLimitShowsWhyAndKeepsBothLimits() {
    List<DataChangeEvent> events = new ArrayList<DataChangeEvent>();
    ColourPropertyPanel panel = panel(events);
    List<JTextField> fields = new ArrayList<JTextField>();
    fields(panel, fields);
    StringWriter messages = new StringWriter();
    // Autoflush makes each message reach the StringWriter at once.
    GUIUtilities.messageOS = new PrintWriter(messages, true);
    try {
      fields.get(0).setText("0.5");
      fields.get(1).setText("abc");
      fields.get(1).postActionEvent();
    } finally {
      GUIUtilities.messageOS = null;
    }
    assertEquals("For input string: \"abc\"", messages.toString().trim());
    // A new panel's limits of -1 and 1 are kept. The readable 0.5 typed in the lower field is not
    // applied either, because the upper field could not be parsed.
    assertEquals(-1, panel.getColourLower(), 0);
    assertEquals(1, panel.getColourUpper(), 0);
    assertTrue(panel.isAutoScale());
    assertEquals(0, events.size());
  }

  @Test
  public void leavingAnUneditedLimitKeepsAutoScalingAndTheUnroundedLimit() {
    List<DataChangeEvent> events = new ArrayList<DataChangeEvent>();
    ColourPropertyPanel panel = panel(events);
    ColourPropertyModel model = new ColourPropertyModel();
    model.setColourExtent(new AxisExtent(12.34567, 20));
    panel.refresh(model);
    List<JTextField> fields = new ArrayList<JTextField>();
    fields(panel, fields);
    // focusLost is called directly with a synthetic event from the lower field, whose text was not
    // edited after the refresh.
    panel.focusLost(new FocusEvent(fields.get(0), FocusEvent.FOCUS_LOST));

    assertTrue(panel.isAutoScale());
    // Exact comparison: the unedited field must not round 12.34567 when focus is lost.
    assertEquals(12.34567, panel.getColourLower(), 0);
    assertEquals(0, events.size());
  }
}
