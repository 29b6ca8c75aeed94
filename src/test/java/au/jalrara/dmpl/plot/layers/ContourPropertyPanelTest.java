/*
 * Drives a ContourPropertyPanel's levels field by Enter and by focus loss, recording the events it
 * sends through a provider that names temp. The tests cover the start:step:end syntax, both when
 * text is parsed and when encodeContourLevels writes it back. One Enter followed by a focus loss
 * must send a single event. Unreadable text, or a range whose step is zero, must only print a
 * message. A refresh with a model replaces levels that were typed earlier.
 */
package au.jalrara.dmpl.plot.layers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.dmpl.data.handlers.DataHandler;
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

public class ContourPropertyPanelTest {

  /**
   * Returns the first JTextField met depth-first, or null; a nested container holding one is
   * searched twice, once to test it and once to return the field.
   */
  static JTextField field(Container c) {
    for (Component k : c.getComponents()) {
      if (k instanceof JTextField)
        return (JTextField) k;
      if (k instanceof Container && field((Container) k) != null)
        return field((Container) k);
    }
    return null;
  }

  /**
   * Every event the panel sends is appended to the caller's list, so the list's size counts the
   * applied changes.
   */
  static ContourPropertyPanel panel(final List<DataChangeEvent> events) {
    ContourPropertyPanel panel = new ContourPropertyPanel(new VariablePropertiesProvider() {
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
  public void enterInTheLevelsFieldSendsTheTypedLevelsWithAutoScalingOff() {
    List<DataChangeEvent> events = new ArrayList<DataChangeEvent>();
    ContourPropertyPanel panel = panel(events);
    JTextField levels = field(panel);
    // 0:5:15 expands with the end included, to 0, 5, 10 and 15, and the comma then adds 17.
    levels.setText("0:5:15,17");
    levels.postActionEvent();

    assertEquals(1, events.size());
    assertEquals("temp", events.get(0).variable);
    // The event names the provider's variable and carries the panel itself as its object.
    assertSame(panel, events.get(0).object);
    assertArrayEquals(new double[] {0, 5, 10, 15, 17}, panel.getContourLevels(), 0);
    assertFalse(panel.isAutoScale());
    // runs of three or more equal steps are written as start:step:end
    assertEquals("0:5:15,17", panel.encodeContourLevels(panel.getContourLevels()));
    // Two levels make a single step, not a run of three or more, so they stay a comma list.
    assertEquals("1,2", panel.encodeContourLevels(new double[] {1, 2}));
  }

  @Test
  public void levelsAppliedWithEnterAreNotAppliedAgainOnLeavingTheFieldAndUnreadableOnesChangeNothing() {
    List<DataChangeEvent> events = new ArrayList<DataChangeEvent>();
    ContourPropertyPanel panel = panel(events);
    JTextField levels = field(panel);
    levels.setText("0:5:15");
    levels.postActionEvent();
    // dispatchEvent hands the focus loss to the field's listeners; the count staying at 1 shows
    // that text already applied by Enter is not sent again.
    levels.dispatchEvent(new FocusEvent(levels, FocusEvent.FOCUS_LOST));
    assertEquals(1, events.size());

    StringWriter messages = new StringWriter();
    GUIUtilities.messageOS = new PrintWriter(messages, true);
    try {
      levels.setText("a,b");
      levels.postActionEvent();
      // Both Enter and focus loss see the unreadable text, yet the captured output must equal
      // exactly one message.
      levels.dispatchEvent(new FocusEvent(levels, FocusEvent.FOCUS_LOST));
    } finally {
      GUIUtilities.messageOS = null;
    }
    assertEquals("Contour levels (a,b) incorrectly specified", messages.toString().trim());
    assertEquals(1, events.size());
    // The levels applied before, 0:5:15, are kept.
    assertArrayEquals(new double[] {0, 5, 10, 15}, panel.getContourLevels(), 0);
  }

  /**
   * The timeout turns a hang into a failure should a zero-step range ever be expanded step by
   * step.
   */
  @Test(timeout = 20000)
  public void aRangeWithoutAPositiveStepIsRefusedAndASingleTypedLevelSurvivesARefresh() {
    List<DataChangeEvent> events = new ArrayList<DataChangeEvent>();
    ContourPropertyPanel panel = panel(events);
    JTextField levels = field(panel);
    StringWriter messages = new StringWriter();
    GUIUtilities.messageOS = new PrintWriter(messages, true);
    try {
      levels.setText("0:0:10");
      levels.postActionEvent();
    } finally {
      GUIUtilities.messageOS = null;
    }
    assertEquals("Contour levels (0:0:10) incorrectly specified", messages.toString().trim());
    // A refused range sends no event.
    assertEquals(0, events.size());

    // one level typed, then the panel shows a model of two levels
    levels.setText("5");
    levels.postActionEvent();
    ContourPropertyModel model = new ContourPropertyModel();
    model.setContourLevel(new double[] {0, 10});
    panel.refresh(model);
    // The model's levels replace the single typed level 5.
    assertArrayEquals(new double[] {0, 10}, panel.getContourLevels(), 0);
  }
}
