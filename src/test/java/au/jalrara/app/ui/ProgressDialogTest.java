/*
 * Checks ProgressDialog. run executes an activity on a thread other than the event thread.
 * setValue updates the bar's value and text. The Cancel button reaches the handler and sets the
 * aborted flag. Values past the maximum wrap. finished hides the dialog and resets the bar.
 * Cross-thread results come back through arrays and CountDownLatch, with Swing work done in
 * invokeAndWait.
 */
package au.jalrara.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ProgressDialogTest {

    @Test
    public void showsTheBarBesideCancelAndCancelReachesTheHandler() throws Exception {
        // One-element arrays let the lambdas write results that the test thread reads afterwards.
        final boolean[] cancelled = new boolean[1];
        final ProgressDialog[] pd = new ProgressDialog[1];
        // Range 0 to 100, with a cancel handler that only records that it was called.
        SwingUtilities.invokeAndWait(() -> pd[0] = new ProgressDialog(null, "Exporting", "frames", 0, 100, () -> cancelled[0] = true));
        try {
            // the activity runs on its own thread, so the test waits for it
            final CountDownLatch set = new CountDownLatch(1);
            pd[0].run(() -> {
                pd[0].setValue(70, "70 %");
                set.countDown();
            });
            // Waiting on the latch guarantees setValue has been called before the bar is
            // inspected.
            assertTrue(set.await(5, TimeUnit.SECONDS));
            // Lets any bar update that setValue posted to the event thread run before the bar is
            // read.
            SwingUtilities.invokeAndWait(() -> { });
            JProgressBar bar = ComponentEnabledManagerTest.all(pd[0], JProgressBar.class, new ArrayList<JProgressBar>()).get(0);
            assertTrue(pd[0].isVisible());
            assertEquals(70, bar.getValue());
            assertEquals("70 %", bar.getString());
            // A non-zero size shows the bar has been laid out inside the visible dialog.
            assertTrue(bar.getHeight() > 0 && bar.getWidth() > 0);

            // The first JButton found in the dialog is clicked as Cancel.
            SwingUtilities.invokeAndWait(
                    () -> ComponentEnabledManagerTest.all(pd[0], JButton.class, new ArrayList<JButton>()).get(0).doClick());
            assertTrue(cancelled[0]);
            assertTrue(pd[0].isAborted());
        } finally {
            // Disposal happens on the event thread even when an assertion fails.
            SwingUtilities.invokeAndWait(() -> pd[0].dispose());
        }
    }

    @Test
    public void runDoesTheActivityOffTheEventDispatchThread() throws Exception {
        final ProgressDialog[] pd = new ProgressDialog[1];
        SwingUtilities.invokeAndWait(() -> pd[0] = new ProgressDialog(null, null, null));
        // It starts as true, so false can only come from the activity's own check.
        final boolean[] onDispatchThread = {true};
        final CountDownLatch done = new CountDownLatch(1);
        try {
            pd[0].run(() -> {
                onDispatchThread[0] = SwingUtilities.isEventDispatchThread();
                done.countDown();
            });
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertFalse(onDispatchThread[0]);
        } finally {
            SwingUtilities.invokeAndWait(() -> pd[0].dispose());
        }
    }

    @Test
    public void valuesWrapAtTheMaximumAndFinishedResets() throws Exception {
        // Built and driven off the event thread, with the three-argument constructor's default
        // range.
        final ProgressDialog pd = new ProgressDialog(null, null, null);
        try {
            JProgressBar bar = ComponentEnabledManagerTest.all(pd, JProgressBar.class, new ArrayList<JProgressBar>()).get(0);
            // 250 lies past the default maximum and reads back as 50.
            pd.setValue(250, null);
            assertEquals(50, bar.getValue());
            // Adds 20 to the current 50, giving 70, and sets the bar's text to "more".
            pd.busyStatusIncrement(this, 20, "more");
            assertEquals(70, bar.getValue());
            assertEquals("more", bar.getString());
            // After this call the bar reads 100.
            pd.setIncrement(50);
            assertEquals(100, bar.getValue());
            // finished both hides the dialog and returns the bar to 0.
            pd.finished();
            assertFalse(pd.isVisible());
            assertEquals(0, bar.getValue());
        } finally {
            pd.dispose();
        }
    }
}
