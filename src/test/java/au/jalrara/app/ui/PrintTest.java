package au.jalrara.app.ui;

import static org.junit.Assert.assertEquals;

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
        Timer closer = new Timer(100, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && "Print preview".equals(((JDialog) w).getTitle()))
                    for (AbstractButton b : ComponentEnabledManagerTest.all(w, AbstractButton.class, new ArrayList<AbstractButton>()))
                        if ("Close".equals(b.getText())) {
                            seen.add(w.getWidth() + "x" + w.getHeight());
                            b.doClick();
                        }
        });
        closer.start();
        try {
            // the dialog is modal: preview returns once Close was pressed
            Print.preview("label", new JLabel("printed"));
        } finally {
            closer.stop();
        }
        assertEquals("[800x600]", seen.toString());
    }
}
