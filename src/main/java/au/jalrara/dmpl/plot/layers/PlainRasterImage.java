/*
 * Wraps one image file as a raster image with geographic bounds. The constructor takes bounds from
 * getBounds, which tries the superclass bounds first, then a world file beside a .tif or .tiff
 * image, then a .region file in the same folder. Stored north, south, east and west properties
 * replace these bounds when none were found or "bounds.use" is true. Pixels are loaded lazily
 * through JAI's "fileload" operation and cached in image_. store writes the path and bounds back
 * under the same prefix, so the constructor can read those bounds again.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.dmpl.geom.GeoBounds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class PlainRasterImage extends RasterImage {

    public PlainRasterImage(File file, Properties selection, String prefix) {
        file_ = file;
        
        // With a world file, getBounds has to load the image to learn its size, so building this
        // object may read the whole image.
        GeoBounds bounds = getBounds();
        if(selection != null) {
	        // Use the stored bounds if none were found or they are explicitly requested.
	        String useBounds = selection
	                .getProperty(prefix + "bounds.use");
	        // Boolean.valueOf gives false for a missing "bounds.use", so computed bounds are kept
	        // unless none were found.
	        if (bounds == null || Boolean.valueOf(useBounds).booleanValue()) {
	            String nth = selection.getProperty(prefix + "north");
	            String sth = selection.getProperty(prefix + "south");
	            String est = selection.getProperty(prefix + "east");
	            String wst = selection.getProperty(prefix + "west");
	            
	            // All four edges must be present, otherwise bounds stays as found and may be null;
	            // GeoBounds takes west, east, south, north in that order.
	            if (nth != null && sth != null && est != null && wst != null)
	                bounds = new GeoBounds(Double.parseDouble(wst), Double
	                        .parseDouble(est), Double.parseDouble(sth), Double
	                        .parseDouble(nth));
	        }
        }
        
        bounds_ = bounds;
    }

    @Override
    public String toString() {
        return file_.getName();
    }

    @Override
    public PlanarImage getImage() throws InterruptedException {
        // Only a non-null result is cached, so after a cancelled chooser or a failed load the next
        // call tries again.
        return image_ == null ? (image_ = createImage()) : image_;
    }

    @Override
    public PlanarImage createImage() throws InterruptedException {
        // Ask the user to locate the file if it is missing.
        if (!file_.isFile()) {
            // When the file is missing, the user is asked to find it, starting in its old folder;
            // cancelling returns null and leaves image_ untouched.
            JFileChooser chooser = new JFileChooser(file_.getParentFile());
            chooser.setDialogTitle("Please locate file: " + file_.getName());
            int returnVal = chooser.showOpenDialog(null);

            if (returnVal != JFileChooser.APPROVE_OPTION)
                return null;

            // The chosen file replaces file_, so toString, getBounds and store use the new path
            // from then on.
            file_ = chooser.getSelectedFile();
        }

        // Cleared first so that a failed load returns null rather than an earlier image.
        image_ = null;
        try {
            image_ = new JaiImage("fileload", file_.getPath()).getImage();
            // A preview window opens only when the system property "verbosity" is above 3 or the
            // METRIC level is enabled.
            if (image_ != null
                    && (Integer.getInteger("verbosity", 0).intValue() > 3 || isLevelEnabled(METRIC))) {
                JFrame frame = new JFrame("Image loaded");
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                JLabel label = new JLabel(new ImageIcon(image_.getAsBufferedImage()));
                frame.getContentPane().add(label);
                frame.pack();
                frame.setVisible(true);
            }

        } catch (NoClassDefFoundError ncdfe) {
            // Missing JAI classes are reported in a dialog, and image_ stays null.
            ncdfe.printStackTrace();
            JOptionPane
                    .showMessageDialog(
                            null,
                            "Could not load image " + file_.getPath() + "\n" + ncdfe + "\n" + "\n"
                             ,
                            "Required library not found", JOptionPane.ERROR_MESSAGE);

        } catch (OutOfMemoryError oome) {
            // On running out of memory, a collection is requested, the failure is reported and
            // null is returned.
            System.gc();
            System.err.println("RasterImage: unable to load image: " + file_.getPath());
            oome.printStackTrace();

            JOptionPane
                    .showMessageDialog(
                            null,
                            "Could not load image "
                                    + file_.getPath()
                                    + "\nout of memory.\n\n"
                                    + "Try removing unwanted datasets or\n"
                                    + "restarting with -Xmx1000m or larger.",
                            "Out of Memory", JOptionPane.ERROR_MESSAGE);

        }

        return image_;
    }

    @Override
    public GeoBounds getBounds() {
        if (super.getBounds() != null)
            return super.getBounds();

        // Is there a .tfw file?
        String filename = file_.getName();
        String tfw = null;
        // The world file path swaps the extension, e.g. "map.tif" becomes "map.tfw"; the test
        // ignores case but the suffix written is always lower case.
        if (filename.toLowerCase().endsWith(".tif")) {
            tfw = file_.getPath();
            tfw = tfw.substring(0, tfw.length() - 3) + "tfw";
        }

        // For "map.tiff", four characters are cut, leaving "map.", and "tfw" is appended.
        if (filename.toLowerCase().endsWith(".tiff")) {
            tfw = file_.getPath();
            tfw = tfw.substring(0, tfw.length() - 4) + "tfw";
        }

        // Read the .tfw file.
        if (tfw != null && new File(tfw).isFile()) {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(
                        tfw)));
                double[] tfwd = new double[6];
                String line = in.readLine();
                // Six values are read one per line, and lines starting with "#" are skipped; any
                // value not reached stays zero.
                for (int i = 0; i < 6 && line != null; i++, line = in.readLine()) {
                    while (line != null && line.startsWith("#"))
                        line = in.readLine();

                    tfwd[i] = Double.parseDouble(line.trim());
                }
                in.close();

                try {
                    // The image supplies the pixel width and height; an interruption is ignored,
                    // and a missing image yields no bounds.
                    getImage();
                } catch (InterruptedException ie) {
                }

                if (image_ == null)
                    return null;

                int height = image_.getHeight();
                int width = image_.getWidth();

                if (height < 0)
                    return null;

                // In world file order, tfwd[0] is pixel width, tfwd[3] pixel height (normally
                // negative), and tfwd[4] and tfwd[5] are the upper-left x and y; the rotation
                // terms are ignored. For {0.01,0,0,-0.01,140,-10} with a 500 by 200 image this
                // gives west 140, east 145, south -12, north -10.
                return new GeoBounds(tfwd[4], tfwd[4] + width * tfwd[0], tfwd[5] + height * tfwd[3],
                        tfwd[5]);
            } catch (IOException ioe) {
            }
        }

        // Otherwise look for a matching .region file.
        File[] regions = file_.getParentFile().listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".region");
            }
        });

        // listFiles returns null when the folder can't be listed.
        if (regions == null)
            return null;

        for (int i = 0; i < regions.length; i++) {
            String regName = regions[i].getName();
            // Cutting ".region" (7 characters) gives a stem, e.g. "bay.region" matches
            // "bay_north.png"; the first match in listing order wins.
            if (filename.startsWith(regName.substring(0, regName.length() - 7)))
                try {
                    String[] compass = {
                            "west", "east", "south", "north"
                    };
                    double[] bound = new double[compass.length];
                    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(
                            regions[i])));
                    while (true) {
                        String line = in.readLine();
                        if (line == null)
                            break;
                        line = line.toLowerCase();
                        // A line is lower-cased and matched by its leading compass word, and its
                        // first token that parses as a number is kept, e.g. "West = 140.5" gives
                        // 140.5; edges not found stay 0.
                        for (int j = 0; j < compass.length; j++) {
                            if (!line.startsWith(compass[j]))
                                continue;

                            StringTokenizer tokens = new StringTokenizer(line);
                            while (tokens.hasMoreTokens()) {
                                String token = tokens.nextToken();
                                try {
                                    bound[j] = Double.parseDouble(token);
                                    break;
                                } catch (Exception exc) {
                                }
                            }
                        }
                    }

                    in.close();
                    return new GeoBounds(bound[0], bound[1], bound[2], bound[3]);
                } catch (IOException ioe) {
                }
        }

        return null;
    }

    @Override
    public int compareTo(Object o) {
        // A null argument sorts after this image; other RasterImages compare by path, and anything
        // else by its toString.
        if (o == null)
            return -1;
        if (o instanceof RasterImage)
            return file_.getPath().compareTo(((RasterImage) o).getPath());
        else
            return file_.getPath().compareTo(o.toString());

    }

    @Override
    public void store(Properties properties, String prefix) {
        properties.setProperty(prefix + "file", file_.getPath());
        // "bounds.use" is written as true, so reloading with these properties uses the stored
        // bounds ahead of world or region files.
        properties.setProperty(prefix + "bounds.use", "true");
        properties.setProperty(prefix + "north", "" + bounds_.getNorth());
        properties.setProperty(prefix + "south", "" + bounds_.getSouth());
        properties.setProperty(prefix + "east", "" + bounds_.getEast());
        properties.setProperty(prefix + "west", "" + bounds_.getWest());
    }

    /**
     * Holds a JAI operation name, one parameter and a hint; getImage passes them to JAI.create on
     * each call.
     */
    public static class JaiImage {
        String opName_;

        Object param_;

        Object hint_;

        public JaiImage(String name, Object param) {
            this(name, param, null);
        }

        public JaiImage(String name, Object param, Object hint) {
            opName_ = name;
            param_ = param;
            hint_ = hint;
        }

        public PlanarImage getImage() {
            return JAI.create(opName_, param_, hint_);
        }
    }

    /**
     * Adds nothing to RasterImage.Display; getDisplay creates a new one on each call.
     */
    public class PlainDisplay extends RasterImage.Display {
    }

    @Override
    public RasterImage.Display getDisplay() {
        return new PlainDisplay();
    }
}
