package au.jalrara.dmpl.ui;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Replaces the step hook of a DataTimeSlider to record whether each call runs on the Swing event
 * thread. It starts stepping forward, waits up to five seconds for two steps, stops, and checks
 * that no step ran on another thread.
 */
public class DataTimeSliderTest {

  @Test
  public void steppingMovesTheSliderOnTheEventThread() throws Exception {
    // One-element array so the anonymous subclass can write to it; it starts true and any step off
    // the event thread clears it.
    final boolean[] onEventThread = {true};
    final CountDownLatch steps = new CountDownLatch(2);
    DataTimeSlider dts = new DataTimeSlider() {
      protected void doStepTime(int direction) {
        if (!SwingUtilities.isEventDispatchThread()) {
          onEventThread[0] = false;
        }
        steps.countDown();
      }
    };
    dts.startStepping(1);
    assertTrue(steps.await(5, TimeUnit.SECONDS));
    dts.stopStepping();
    // each step changes the slider, which only the event thread may touch
    assertTrue(onEventThread[0]);
  }
}
