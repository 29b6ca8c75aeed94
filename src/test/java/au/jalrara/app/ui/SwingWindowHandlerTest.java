/*
 * Shows a solid blue panel in a frame, points the current user's home directory at a temp folder,
 * and fires the Export command of SwingWindowHandler.MediaActionListenr. The test then reads
 * componentExport.png back from that folder and checks its size and a pixel.
 */
package au.jalrara.app.ui;

import static org.junit.Assert.assertEquals;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.user.User;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SwingWindowHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exportWritesTheComponentAsPngInTheUsersHome() throws Exception {
        // A panel filled with one colour, so any pixel of the export can be checked against it.
        JPanel drawing = new JPanel() {
            protected void paintComponent(Graphics g) {
                g.setColor(Color.BLUE);
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        };
        drawing.setPreferredSize(new java.awt.Dimension(40, 30));
        javax.swing.JFrame frame = new javax.swing.JFrame();
        frame.add(drawing);
        // The frame is packed and shown so the panel is laid out at its 40 × 30 preferred size
        // before export.
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            frame.pack();
            frame.setVisible(true);
        });
        // setHomeDir is not accessible from here, so reflection redirects the user's home to the
        // temp folder. The old value is restored in the finally block so later code sees the real
        // home.
        User user = ApplicationManager.getInstance().getCurrentUser();
        Method setHome = User.class.getDeclaredMethod("setHomeDir", String.class);
        setHome.setAccessible(true);
        String home = user.getHomeDir();
        setHome.invoke(user, tmp.getRoot().getPath());
        try {
            // The file is read straight after this call, so the test relies on the export
            // finishing before actionPerformed returns.
            new SwingWindowHandler.MediaActionListenr(drawing).actionPerformed(new ActionEvent(this, 0, "Export"));
        } finally {
            setHome.invoke(user, home);
            frame.dispose();
        }
        // The image must match the panel's 40 × 30 size and be blue at its centre, (20, 15).
        BufferedImage img = ImageIO.read(new File(tmp.getRoot(), "componentExport.png"));
        assertEquals(40, img.getWidth());
        assertEquals(30, img.getHeight());
        assertEquals(Color.BLUE.getRGB(), img.getRGB(20, 15));
    }
}
