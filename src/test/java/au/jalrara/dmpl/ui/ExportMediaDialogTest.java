/*
 * Builds ExportMediaDialog twice on the Swing thread and reads the button texts of its
 * insetsPanel1. With no parent and no time slider it offers only Dismiss and Save image; with a
 * parent frame and a DataTimeSlider it also offers the animation buttons. It checks that the
 * dialog is placed 100 pixels right of and below the parent and that 1.5 spinner units convert to
 * 90000 ms.
 */
package au.jalrara.dmpl.ui;

import static org.junit.Assert.assertEquals;

import au.jalrara.dmpl.plot.PlotPanelGroup;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ExportMediaDialogTest {

  /**
   * Reads the texts in component order; a child of insetsPanel1 that is not an AbstractButton
   * would fail the cast.
   */
  static List<String> buttons(ExportMediaDialog d) {
    List<String> l = new ArrayList<String>();
    for (Component c : d.insetsPanel1.getComponents())
      l.add(((AbstractButton) c).getText());
    return l;
  }

  @Test
  public void withoutATimeSliderTheDialogOffersOnlyAnImageAndWithOneAlsoAnimations() throws Exception {
    // Results are gathered as strings inside invokeAndWait and asserted afterwards, on the test
    // thread.
    final List<String> result = new ArrayList<String>();
    final JFrame parent = new JFrame();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        parent.setBounds(20, 30, 200, 100);
        parent.setVisible(true);
      }
    });
    // the frame is placed on screen before the dialog reads its place
    for (int i = 0; i < 100 && !new Point(20, 30).equals(parent.getLocationOnScreen()); i++)
      Thread.sleep(50);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        PlotPanelGroup group = new PlotPanelGroup();
        // as the group's default export listener opens it
        ExportMediaDialog d = new ExportMediaDialog(null, null, group);
        result.add(buttons(d).toString());
        d.dispose();

        d = new ExportMediaDialog(parent, new DataTimeSlider(), group);
        result.add(buttons(d).toString());
        Point p = parent.getLocationOnScreen();
        p.translate(100, 100);
        // The expected place is the parent's screen corner moved 100 pixels right and 100 down.
        result.add(String.valueOf(p.equals(d.getLocation())));
        // the step interval is in the units of the spinner, minutes at first
        result.add(String.valueOf(d.convertToMsec(1.5)));
        d.dispose();
        // Disposes the parent too, as it was only made for placing the dialog.
        parent.dispose();
      }
    });
    assertEquals("[Dismiss, Save image]", result.get(0));
    assertEquals("[Dismiss, Play animation, Save animation, Save image]", result.get(1));
    assertEquals("true", result.get(2));
    assertEquals("90000", result.get(3));
  }
}
