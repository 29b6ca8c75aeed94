/*
 * Checks that JInfoToolBar.busyStatus shows a spinning JXBusyLabel for a BUSY event and hides and
 * stops it for an IDLE event; the events are delivered on the event thread.
 */
package au.jalrara.app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.util.event.BusyEvent;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXBusyLabel;
import org.junit.Test;

public class JInfoToolBarTest {

    @Test
    public void aBusyEventShowsTheBusyIconAndAnIdleEventHidesIt() throws Exception {
        final JInfoToolBar[] bar = new JInfoToolBar[1];
        // The one-element array lets the lambda hand the bar built on the event thread back to the
        // test thread.
        SwingUtilities.invokeAndWait(() -> {
            bar[0] = new JInfoToolBar();
            bar[0].busyStatus(new BusyEvent(this, BusyEvent.BUSY, "Opening file..."));
        });
        // The same label instance is checked after both events, so the toolbar reuses one label
        // rather than replacing it.
        JXBusyLabel label = busyLabel(bar[0]);
        assertTrue(label.isVisible());
        assertTrue(label.isBusy());
        SwingUtilities.invokeAndWait(() -> bar[0].busyStatus(new BusyEvent(this, BusyEvent.IDLE)));
        assertFalse(label.isVisible());
        assertFalse(label.isBusy());
    }

    /**
     * Searches only the toolbar's direct children and returns the first JXBusyLabel, or null if
     * there is none.
     */
    static JXBusyLabel busyLabel(JInfoToolBar bar) {
        for (Component c : bar.getComponents()) {
            if (c instanceof JXBusyLabel) {
                return (JXBusyLabel) c;
            }
        }
        return null;
    }
}
