/*
 * Opens Print.preview, which blocks in a modal dialog. A Swing Timer firing on the event thread
 * meanwhile checks the dialog's size and the colour at its centre, then presses Close so preview
 * returns.
 */
package au.jalrara.app.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.Timer;

import org.junit.Test;

public class PrintTest {

    @Test
    public void previewShowsThePageUntilClosed() throws Exception {
        final List<String> seen = new ArrayList<String>();
        // Robot reads real screen pixels, so this test needs a display.
        final Robot robot = new Robot();
        // a second after it opens the page is painted white in the middle of the dialog
        Timer closer = new Timer(1000, e -> {
            // Only the showing JDialog titled "Print preview" is inspected. For it, the size and
            // whether the centre pixel is white are recorded once per button labelled Close, and
            // then the button is clicked.
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && "Print preview".equals(((JDialog) w).getTitle()))
                    for (AbstractButton b : ComponentEnabledManagerTest.all(w, AbstractButton.class, new ArrayList<AbstractButton>()))
                        if ("Close".equals(b.getText())) {
                            Point p = w.getLocationOnScreen();
                            Color c = robot.getPixelColor(p.x + w.getWidth() / 2, p.y + w.getHeight() / 2);
                            seen.add(w.getWidth() + "x" + w.getHeight() + " " + Color.white.equals(c));
                            b.doClick();
                        }
        });
        closer.start();
        try {
            // the dialog is modal: preview returns once Close was pressed
            Print.preview("label", new JLabel("printed"));
        } finally {
            // The Timer repeats every second until it is stopped, so it is stopped here even if
            // preview throws.
            closer.stop();
        }
        // Exactly one entry means the dialog was seen open once, at 800 × 600, with white at its
        // centre.
        assertEquals("[800x600 true]", seen.toString());
    }
}
