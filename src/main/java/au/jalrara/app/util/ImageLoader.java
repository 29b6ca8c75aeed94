package au.jalrara.app.util;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * An ImageLoader is an interface which enables loading of an image from various
 * types of resource.
 */
public interface ImageLoader {

    /**
     * {@code loadImage} loads the image specified at the specified URL.
     *
     * @param u the URL containing the image
     * @return returns the image loaded from the required URL
     * @throws java.io.IOException thrown if an error occurred locating or
     * loading the image
     */
    public Image loadImage(URL u) throws IOException;

    /**
     * {@code loadImage} loads the image specified at the specified file.
     *
     * @param f the file containing the image
     * @return returns the image loaded from the required file
     * @throws java.io.IOException thrown if an error occurred locating or
     * loading the image
     */
    public Image loadImage(File f) throws IOException;

    /**
     * {@code loadImage} loads the image specified at the specified filename.
     *
     * @param filename the filename containing the image
     * @return returns the image loaded from the required file
     * @throws java.io.IOException thrown if an error occurred locating or
     * loading the image
     */
    public Image loadImage(String filename) throws IOException;
}
