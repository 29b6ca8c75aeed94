package au.jalrara.app.ui;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * A simple frame which can contain a single <code>Image</code>
 * within a scrollable pane. This class can be used to quickly display
 * simple images using a given Image and title for the frame.
 */
public class ImageFrame extends JFrame {
    
    /**
     * Creates an image viewer frame for the specified image.
     * @param   image   The image to be used in the frame.
     * @param title     The title of the frame.
     */
    public ImageFrame(Image image, String title) {
        super(title);
        getContentPane().add(new JScrollPane(new JLabel(
                new ImageIcon(image, title))));
        // Closing the frame releases it without ending the application.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Pack sizes the frame to the image. The caller still has to make it visible.
        pack();
    }
}
