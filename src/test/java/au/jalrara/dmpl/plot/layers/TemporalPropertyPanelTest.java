/*
 * Checks the temporal property panel in two ways. First, refreshing it from a model with an offset
 * turned on and a start time set enables its "apply offset" button. Second, with a null data
 * handler the button is hidden, and it shows again once a handler is given. The button is found by
 * its text through the import wizard test's search helper.
 */
package au.jalrara.dmpl.plot.layers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.ui.ImportWizardTest;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.JButton;

import org.junit.Test;

public class TemporalPropertyPanelTest {

  /** Whether c and every container between it and top are visible. */
  static boolean shownIn(Component c, Container top) {
    // Walks the parent chain from c up to top, and top itself is never checked; top must be an
    // ancestor of c, or the walk reaches a null parent and throws NullPointerException.
    for (; c != top; c = c.getParent()) {
      if (!c.isVisible())
        return false;
    }
    return true;
  }

  /** A data handler whose methods all answer null. */
  static DataHandler handler() {
    return (DataHandler) Proxy.newProxyInstance(DataHandler.class.getClassLoader(),
        new Class<?>[] {DataHandler.class}, new InvocationHandler() {
          // Null answers suit methods returning objects; a proxied method with a primitive return
          // type would throw NullPointerException instead.
          public Object invoke(Object proxy, Method method, Object[] args) { return null; }
        });
  }

  @Test
  public void aRestoredOffsetCanBeAppliedWithItsButton() {
    TemporalPropertyModel model = new TemporalPropertyModel();
    model.setOffset(true);
    model.setOffsetStartTime(1000);
    TemporalPropertyPanel panel = new TemporalPropertyPanel();
    panel.refresh(model);
    assertTrue(ImportWizardTest.find(panel, JButton.class, "apply offset").isEnabled());
  }

  @Test
  public void withoutADataHandlerThePanelIsBlankUntilOneIsGiven() {
    TemporalPropertyPanel panel = new TemporalPropertyPanel();
    JButton apply = ImportWizardTest.find(panel, JButton.class, "apply offset");
    // A null handler is given first, so the later check proves that giving a real handler is what
    // shows the button again.
    panel.setPropertyPanel(null);
    assertFalse(shownIn(apply, panel));
    panel.setPropertyPanel(handler());
    assertTrue(shownIn(apply, panel));
  }
}
