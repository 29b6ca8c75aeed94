package au.jalrara.app.ui;

import static org.junit.Assert.assertFalse;

import java.awt.Point;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ToolTipWindowTest {

    @Test
    public void aTextTipGivenADelayGoesAwayAfterIt() throws Exception {
        final ToolTipWindow[] tip = new ToolTipWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            tip[0] = new ToolTipWindow("depth 10 m", new Point(0, 0), 100L);
            tip[0].setVisible(true);
        });
        try {
            for (int i = 0; i < 100 && tip[0].isVisible(); i++) {
                Thread.sleep(50);
            }
            assertFalse(tip[0].isVisible());
        } finally {
            SwingUtilities.invokeAndWait(() -> tip[0].dispose());
        }
    }

    @Test
    public void aTextTipToBeDisposedIsDisposedAfterItsDelay() throws Exception {
        final ToolTipWindow[] tip = new ToolTipWindow[1];
        SwingUtilities.invokeAndWait(() -> {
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
}
