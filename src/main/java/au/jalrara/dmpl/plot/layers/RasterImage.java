package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.Loggable;
import au.jalrara.app.ui.ImageFrame;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.NetCDFAccessor;
import au.jalrara.dmpl.geom.GeoBounds;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.plot.primitives.DataSelectionEvent;
import au.jalrara.dmpl.plot.primitives.DataSelectionListener;
import au.jalrara.dmpl.plot.primitives.IndexSelectionEvent;
import au.jalrara.dmpl.proj.CompoundProjection;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.proj.ScaleProjection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.media.jai.PlanarImage;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Base for image layers backed by a single file. Instances order by file path through compareTo,
 * and the image is loaded lazily on first use.
 */
public abstract class RasterImage extends Loggable implements Comparable {

  /**
   * Creates an image layer representing a file.
   *
   * @param selection a Properties object holding at least the key "file".
   * @param prefix prefix used for looking up keys in the <tt>selection</tt>.
   */
  public static RasterImage create(Properties selection, String prefix) {
    // Named file
    String filename = selection.getProperty(prefix + "file");
    if (filename == null) {
      System.out.println("Filename required");
      return null;
    }

    // If the name is not a readable file and the "mountpoint" system property is set, it is
    // rebuilt under that property.
    // Both '/' and '\' count as separators, so "maps\a/b.tif" becomes mountpoint/maps/a/b.tif.
    File file = new File(filename);
    if (!file.isFile() && System.getProperty("mountpoint") != null) {
      file = new File(System.getProperty("mountpoint"));
      StringTokenizer tokens = new StringTokenizer(filename, "/\\");
      while (tokens.hasMoreTokens()) {
        file = new File(file, tokens.nextToken());
      }
    }

    // If neither path exists, the user picks the file, starting in the folder of the rebuilt path.
    // Cancelling returns null.
    if (!file.isFile()) {
      JFileChooser chooser = new JFileChooser(file.getParentFile());
      chooser.setDialogTitle("Please locate file: " + file.getName());
      int returnVal = chooser.showOpenDialog(null);
      if (returnVal != JFileChooser.APPROVE_OPTION) {
        return null;
      }
      file = chooser.getSelectedFile();
    }

    // First assume a grid
    DataAccessor source = null;
    // The file is read as a grid first. An I/O error, a rejected argument or a missing optional
    // class all fall back to a plain image, so any file that got this far yields a layer.
    try {
      return new GridRasterImage(file, selection, prefix);
    } catch (IOException | IllegalArgumentException | NoClassDefFoundError e) {
      try {
        source = new NetCDFAccessor(filename);
      } catch (IllegalArgumentException | NoClassDefFoundError e1) {
      }
      return new PlainRasterImage(file, selection, prefix);
    }
  }

  protected File file_;
  protected PlanarImage image_;
  protected GeoBounds bounds_;

  public String toString() {
    return file_.getName();
  }

  /**
   * The image is created on the first call and kept, so later calls reuse the same instance. Width
   * and height read 0 until this has run.
   */
  public PlanarImage getImage() throws InterruptedException {
    if (image_ == null) {
      return (image_ = createImage());
    }
    return image_;
  }

  public abstract PlanarImage createImage() throws InterruptedException;

  /**
   * Returns the projection of the pixel location to zero-based pixel values, or null if no such
   * transformation is needed.
   *
   * @return a MapProjection or null.
   */
  public MapProjection getImageProjection() {
    return null;
  }

  /**
   * Returns the image-to-map projection of this RasterImage. This is equivalent to
   * <tt>new CompoundProjection(getImageProjection(), new ScaleProjection(getBounds(), new
   * GeoExtent(0,0, getWidth(), getHeight())))</tt>, if the transform returned by
   * <tt>getImageProjection()</tt> is not null. If no bounds are available the result of
   * <tt>getImageProjection()</tt> is returned, which may be null.
   */
  public MapProjection getProjection() {
    // The image projection goes first and the scale into world bounds second, so pixel coordinates
    // are normalised before they are scaled.
    MapProjection proj = getImageProjection();
    GeoBounds worldBounds = getBounds();
    if (worldBounds == null) {
      return proj;
    }
    GeoExtent imageBounds = new GeoExtent(0, 0, getWidth(), getHeight());
    ScaleProjection scale = new ScaleProjection(worldBounds, imageBounds, true);
    if (proj == null) {
      return scale;
    }
    return new CompoundProjection(proj, scale);
  }

  /**
   * Returns DMPL bounds of this RasterImage (excluding any deprojection it may require). May return
   * null if no bounds are available.
   */
  public GeoBounds getBounds() {
    return bounds_;
  }

  /**
   * This sorts before null. Any other object is compared by its toString against this path.
   */
  public int compareTo(Object o) {
    if (o == null) {
      return -1;
    }
    if (o instanceof RasterImage) {
      return file_.getPath().compareTo(((RasterImage) o).file_.getPath());
    } else {
      return file_.getPath().compareTo(o.toString());
    }
  }

  public void store(Properties state, String prefix) {
    // nothing to do
  }

  public int getWidth() {
    if (image_ == null) {
      return 0;
    }
    return image_.getWidth();
  }

  public int getHeight() {
    if (image_ == null) {
      return 0;
    }
    return image_.getHeight();
  }

  public String getPath() {
    return file_.getPath();
  }

  /**
   * Returns string representing the value at a given point in this image.
   *
   * @param point integer co-ordinates within the image, as {x, y}
   */
  public String getDataString(int[] point) {
    return getDataString(point[0], point[1]);
  }

  /**
   * Returns string representing the value at a given point in this image, with the data elements
   * separated by commas.
   *
   * @param x integer x co-ordinate within the image
   * @param y integer y co-ordinate within the image
   */
  public String getDataString(int x, int y) {
    // Returns null before the image is loaded or for a point outside it.
    if (image_ == null) {
      return null;
    }
    if (x < 0 || x >= getWidth()) {
      return null;
    }
    if (y < 0 || y >= getHeight()) {
      return null;
    }

    String retval = null;
    try {
      // Each data element of the 1x1 sample becomes one comma-separated field. If a transfer type
      // is not handled, its field is left empty. On an exception, the fields built so far are
      // returned.
      Raster data = image_.getExtendedData(new Rectangle(x, y, 1, 1), null);
      Object obj = data.getDataElements(x, y, null);
      for (int i = 0; i < data.getNumDataElements(); i++) {
        if (retval == null) {
          retval = "";
        } else {
          retval += ",";
        }
        switch (data.getTransferType()) {
          case DataBuffer.TYPE_BYTE:
            // Bytes are shown unsigned, so a stored -1 shows as 255.
            retval += 0xFF & ((byte[]) obj)[i];
            break;
          case DataBuffer.TYPE_USHORT:
            // Unsigned shorts are masked in the same way, so -1 shows as 65535.
            retval += 0xFFFF & ((short[]) obj)[i];
            break;
          case DataBuffer.TYPE_SHORT:
            retval += ((short[]) obj)[i];
            break;
          case DataBuffer.TYPE_INT:
            retval += ((int[]) obj)[i];
            break;
          case DataBuffer.TYPE_FLOAT:
            retval += ((float[]) obj)[i];
            break;
          case DataBuffer.TYPE_DOUBLE:
            retval += ((double[]) obj)[i];
            break;
          default:
            break;
        }
      }
      return retval;
    } catch (Exception e) {
      e.printStackTrace();
      return retval;
    }
  }

  /** Returns double representing the value at a given point in this image. */
  public double getData(int[] point) {
    return getData(point[0], point[1]);
  }

  /** Returns double representing the value at a given point in this image. */
  public double getData(int x, int y) {
    if (image_ == null) {
      return Double.NaN;
    }
    if (x < 0 || x >= getWidth()) {
      return Double.NaN;
    }
    if (y < 0 || y >= getHeight()) {
      return Double.NaN;
    }

    // getData copies the whole image raster on every call, not just the one pixel.
    Raster data = image_.getData();
    Object obj = data.getDataElements(x, y, null);
    double retval = Double.NaN;
    switch (data.getTransferType()) {
      // Byte elements are packed big-endian into one int. For example, (1, 2, 3) gives 0x010203 =
      // 66051. With four elements the sign bit can be set; from five on, the leading bytes shift
      // out.
      case DataBuffer.TYPE_BYTE:
        int val = 0;
        for (int i = 0; i < data.getNumDataElements(); i++) {
          val = val << 8;
          val |= 0xFF & ((byte[]) obj)[i];
        }
        retval = val;
        break;
      case DataBuffer.TYPE_USHORT:
        // The short holds an unsigned value, and adding 65536 restores it. For example, -1 becomes
        // 65535.
        retval = ((short[]) obj)[0];
        if (retval < 0) {
          retval += 65536;
        }
        break;
      case DataBuffer.TYPE_SHORT:
        retval = ((short[]) obj)[0];
        break;
      case DataBuffer.TYPE_INT:
        // For non-byte types only the first element is used.
        retval = ((int[]) obj)[0];
        break;
      case DataBuffer.TYPE_FLOAT:
        retval = ((float[]) obj)[0];
        break;
      case DataBuffer.TYPE_DOUBLE:
        retval = ((double[]) obj)[0];
        break;
    }
    return retval;
  }

  public Display getDisplay() {
    return new Display();
  }

  /**
   * Displays the image with the latitude, longitude and value of the selected raster cell above
   * it. The image itself is loaded in a background thread.
   */
  public class Display extends JComponent implements DataSelectionListener {

    protected NumberFormat format_ = NumberFormat.getInstance();

    protected JPanel dataLabelPane_, dataValuePane_;
    protected JTextField latitude_, longitude_, dataValue_;

    protected JComponent imagePanel_;
    protected Image pic_;
    protected Icon picIcon_;
    protected JLabel imageLabel_;
    protected Thread loadThread_;

    /**
     * Clicks do nothing until the background load has set pic_.
     */
    public Display() {
      super();
      format_.setMaximumFractionDigits(6);

      dataLabelPane_ = new JPanel(new GridLayout(0, 1));
      dataValuePane_ = new JPanel(new GridLayout(0, 1));

      latitude_ = new JTextField(" ");
      latitude_.setEditable(false);
      latitude_.setToolTipText("Latitude of center of raster cell");
      dataLabelPane_.add(new JLabel("Latitude: "));
      dataValuePane_.add(latitude_);

      longitude_ = new JTextField(" ");
      longitude_.setEditable(false);
      longitude_.setToolTipText("Longitude of center of raster cell");
      dataLabelPane_.add(new JLabel("Longitude: "));
      dataValuePane_.add(longitude_);

      dataValue_ = new JTextField(" ");
      dataValue_.setEditable(false);
      dataValue_.setToolTipText("Data value of raster cell");
      dataLabelPane_.add(new JLabel("Value: "));
      dataValuePane_.add(dataValue_);

      JComponent northPane = new Box(BoxLayout.X_AXIS);
      northPane.add(dataLabelPane_);
      northPane.add(dataValuePane_);
      setLayout(new BorderLayout());
      add(northPane, BorderLayout.NORTH);

      imagePanel_ = new JPanel(new GridLayout(1, 1));

      imageLabel_ = new JLabel("", JLabel.CENTER);
      imageLabel_.setToolTipText(
          "Left click - new frame; middle click - full/half size; "
              + "right click - full size/to fit");
      imageLabel_.addMouseListener(
          new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
              if (pic_ == null) {
                return;
              }

              if (me.getButton() == MouseEvent.BUTTON1) {
                new ImageFrame(pic_, RasterImage.this.toString()).setVisible(true);
              } else if (me.getButton() == MouseEvent.BUTTON2) {
                // Middle click toggles between full size and half width. A height of -1 keeps the
                // aspect ratio, so 800x600 becomes 400x300.
                if (imageLabel_.getIcon() == picIcon_) {
                  Image halfPic =
                      pic_.getScaledInstance(pic_.getWidth(null) / 2, -1, Image.SCALE_DEFAULT);
                  imageLabel_.setIcon(new ImageIcon(halfPic, RasterImage.this.toString()));
                } else {
                  imageLabel_.setIcon(picIcon_);
                }
              } else if (me.getButton() == MouseEvent.BUTTON3) {
                // Right click fits the picture to the panel. w is the vertical ratio and h the
                // horizontal one. When w > h, width is the tighter limit. For example, a 400x300
                // panel and an 800x400 picture give w=0.75 and h=0.5, so the picture scales to
                // 400x200.
                if (imageLabel_.getIcon() == picIcon_) {
                  Dimension d = imagePanel_.getSize();
                  double w = (double) d.height / (double) pic_.getHeight(null);
                  double h = (double) d.width / (double) pic_.getWidth(null);
                  Image newPic = null;
                  if (w > h) {
                    newPic = pic_.getScaledInstance(d.width, -1, Image.SCALE_DEFAULT);
                  } else {
                    newPic = pic_.getScaledInstance(-1, d.height, Image.SCALE_DEFAULT);
                  }
                  imageLabel_.setIcon(new ImageIcon(newPic, RasterImage.this.toString()));

                  // When fitted, the label sits directly in the panel. At full size it is wrapped
                  // in a scroll pane so the whole picture can be reached.
                  imagePanel_.removeAll();
                  imagePanel_.add(imageLabel_);
                } else {
                  imagePanel_.removeAll();
                  imageLabel_.setIcon(picIcon_);
                  imagePanel_.add(new JScrollPane(imageLabel_));
                }
                imageLabel_.repaint();
                imagePanel_.revalidate();
              }
            }
          });
      // A zero minimum size lets the panel shrink below the picture size.
      imageLabel_.setMinimumSize(new Dimension(0, 0));
      imagePanel_.add(imageLabel_);

      add(imagePanel_, BorderLayout.CENTER);

      //  Do the image load in a thread...

      loadThread_ =
          new Thread(
              new Runnable() {
                public void run() {
                  setImage();
                }
              });
      loadThread_.start();
    }

    /**
     * This runs on the load thread. An interrupt leaves pic_ null, so clicks stay ignored.
     */
    protected void setImage() {
      try {
        pic_ = getImage().getAsBufferedImage();
        picIcon_ = new ImageIcon(pic_);
        SwingUtilities.invokeLater(
            new Runnable() {
              public void run() {
                imageLabel_.setIcon(picIcon_);
              }
            });
      } catch (InterruptedException e) {
      }
    }

    public void dataSelected(DataSelectionEvent dse) {
      // Only final selections are shown; intermediate adjusting events are skipped.
      if (dse.isAdjusting()) {
        return;
      }

      if (dse instanceof IndexSelectionEvent) {
        IndexSelectionEvent ise = (IndexSelectionEvent) dse;
        // Index selections are assumed to come from a RasterDataLayer.
        RasterDataLayer rdl = (RasterDataLayer) dse.getDataLayer();
        int[] point = ise.getIndex(0);
        LatLong latlon = rdl.getLatLong(point);
        latitude_.setText(format_.format(latlon.y));
        longitude_.setText(format_.format(latlon.x));
        // The empty-string prefix shows "null" for a point outside the image.
        dataValue_.setText("" + getDataString(point));
      }
    }
  }
}
