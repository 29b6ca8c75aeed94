/*
 * Checks ToolTipWindow both as a window built directly and through its static show and hide, which
 * reuse one text tip window and one component tip window. The cases cover a delay hiding or
 * disposing the tip, reuse of the shared text tip after it has faded, and a new show not being
 * hidden by an older delay. They also cover switching between text and component tips with an
 * intro delay, and a component tip replacing the previous one. Timers fire on the event thread, so
 * the test thread polls up to 100 times at 50 ms, about 5 seconds.
 */
package au.jalrara.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ToolTipWindowTest {

    @Test
    public void aTextTipGivenADelayGoesAwayAfterIt() throws Exception {
        final ToolTipWindow[] tip = new ToolTipWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            // Text tip at the origin with a 100 ms delay, created and shown on the event thread.
            tip[0] = new ToolTipWindow("depth 10 m", new Point(0, 0), 100L);
            tip[0].setVisible(true);
        });
        try {
            // Polls until the delay has hidden the tip, giving up after about 5 seconds.
            for (int i = 0; i < 100 && tip[0].isVisible(); i++) {
                Thread.sleep(50);
            }
            assertFalse(tip[0].isVisible());
        } finally {
            // The window is disposed even when the assertion fails.
            SwingUtilities.invokeAndWait(() -> tip[0].dispose());
        }
    }

    @Test
    public void aTextTipToBeDisposedIsDisposedAfterItsDelay() throws Exception {
        final ToolTipWindow[] tip = new ToolTipWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            // The fourth argument true makes the delay dispose the window, seen as isDisplayable
            // turning false, rather than just hide it.
            tip[0] = new ToolTipWindow("depth 10 m", new Point(0, 0), 100L, true);
            tip[0].setVisible(true);
        });
        try {
            for (int i = 0; i < 100 && tip[0].isDisplayable(); i++) {
                Thread.sleep(50);
            }
            assertFalse(tip[0].isDisplayable());
        } finally {
            SwingUtilities.invokeAndWait(() -> tip[0].dispose());
        }
    }

    @Test
    public void aTextAddedToTheSharedTipAfterItFadedIsShownAlone() throws Exception {
        // Puts the text in the shared text tip, and tipLabel then finds the label that shows it.
        SwingUtilities.invokeAndWait(() -> ToolTipWindow.show("salinity 35", new Point(0, 0), 100L));
        JLabel label = tipLabel("salinity 35");
        // The faded tip's label has its text cleared to null, which is what this loop waits for.
        for (int i = 0; i < 100 && label.getText() != null; i++) {
            Thread.sleep(50);
        }
        // Showing new text afterwards gives the same label only that text, with nothing left from
        // before.
        SwingUtilities.invokeAndWait(() -> ToolTipWindow.show("temp 18 C", new Point(0, 0), 100L, -1L, true));
        assertEquals("temp 18 C", label.getText());
    }

    @Test
    public void aTipShownTwiceThenHiddenIsNotHiddenByTheOldDelayWhenShownAgain() throws Exception {
        final ToolTipWindow[] tip = new ToolTipWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            // A 200 ms delay, with false so the delay does not dispose the window.
            tip[0] = new ToolTipWindow("depth 10 m", new Point(0, 0), 200L, false);
            // Shown twice, hidden, given a 20-second delay and shown again, all in one
            // event-thread task. The original 200 ms delay must not hide the new showing.
            tip[0].setVisible(true);
            tip[0].setVisible(true);
            tip[0].setVisible(false);
            tip[0].setTimer(20000L);
            tip[0].setVisible(true);
        });
        try {
            // 800 ms is four times the old delay and far below the new one, so the tip must still
            // be visible.
            Thread.sleep(800);
            assertTrue(tip[0].isVisible());
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                tip[0].setVisible(false);
                tip[0].dispose();
            });
        }
    }

    @Test
    public void aTipShownWithAnIntroRightAfterATipOfTheOtherKindAppears() throws Exception {
        final JTextArea area = new JTextArea("current 0.4 m/s");
        SwingUtilities.invokeAndWait(() -> {
            // A text tip and then a component tip, each with a 50 ms intro delay, in the same
            // task. The component tip's window must still appear after the text tip.
            ToolTipWindow.show("depth 10 m", new Point(0, 0), 4000L, 50L);
            ToolTipWindow.show(area, new Point(0, 0), 4000L, 50L);
        });
        // The window that now contains the text area is the component tip's window.
        Window component = SwingUtilities.getWindowAncestor(area);
        for (int i = 0; i < 100 && !component.isVisible(); i++) {
            Thread.sleep(50);
        }
        assertTrue(component.isVisible());
        SwingUtilities.invokeAndWait(() -> {
            // The reverse switch: the component is hidden and shown again, then a text tip
            // immediately follows, and the text tip's window must appear.
            ToolTipWindow.hide(area);
            ToolTipWindow.show(area, new Point(0, 0), 4000L, 50L);
            ToolTipWindow.show("depth 20 m", new Point(0, 0), 4000L, 50L);
        });
        Window text = SwingUtilities.getWindowAncestor(tipLabel("depth 20 m"));
        for (int i = 0; i < 100 && !text.isVisible(); i++) {
            Thread.sleep(50);
        }
        assertTrue(text.isVisible());
    }

    @Test
    public void aComponentTipShownAfterALabelTipReplacesIt() throws Exception {
        final JTextArea area = new JTextArea("current 0.4 m/s");
        final JLabel label = new JLabel("depth 10 m");
        final JTextArea next = new JTextArea("current 0.6 m/s");
        SwingUtilities.invokeAndWait(() -> {
            // Three component tips in a row with 20-second delays; each one replaces the previous
            // one in the same window.
            ToolTipWindow.show(area, new Point(0, 0), 20000L);
            ToolTipWindow.show(label, new Point(0, 0), 20000L);
            ToolTipWindow.show(next, new Point(0, 0), 20000L);
        });
        final ToolTipWindow window = (ToolTipWindow) SwingUtilities.getWindowAncestor(next);
        try {
            // Only the last component remains in the content pane.
            assertArrayEquals(new Object[] {next}, window.getContentPane().getComponents());
            // Hiding the label that was already replaced leaves the window showing the newer
            // component.
            SwingUtilities.invokeAndWait(() -> ToolTipWindow.hide(label));
            assertTrue(window.isVisible());
        } finally {
            // Hides the last tip so the shared window is not left on screen for later tests.
            SwingUtilities.invokeAndWait(() -> ToolTipWindow.hide(next));
        }
    }

    /** The label of the tip window showing the text. */
    static JLabel tipLabel(String text) {
        // Searches every displayable ToolTipWindow for a JLabel whose text equals the given text
        // exactly, and returns null if none matches.
        for (Window w : Window.getWindows()) {
            if (w instanceof ToolTipWindow && w.isDisplayable()) {
                for (JLabel l : ComponentEnabledManagerTest.all(w, JLabel.class, new ArrayList<JLabel>())) {
                    if (text.equals(l.getText())) {
                        return l;
                    }
                }
            }
        }
        return null;
    }
}
