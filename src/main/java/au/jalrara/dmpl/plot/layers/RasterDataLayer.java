package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ImageDataLayer;
import au.jalrara.dmpl.plot.primitives.IndexSelectionEvent;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotRegionEvent;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.ProjectionPlotRegion;
import au.jalrara.dmpl.proj.CompoundProjection;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.proj.ScaleProjection;
import au.jalrara.dmpl.util.Screen;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.ImageLayout;
import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.TileCache;
import javax.media.jai.WarpGrid;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * Implements a DataLayer that contains image data. This class reprojects the
 * RasterImage to the current plot region whenever the region, its extent or
 * this layer changes.
 */
public class RasterDataLayer extends ImageDataLayer {

  protected String name_;

  protected RasterImage image_;

  protected MapProjection projection_;

  /* world projectn */ protected MapProjection worldProjection_;

  /* screen projectn */ protected MapProjection screenProjection_;

  protected PlanarImage projectedImage_;

  protected BufferedImage croppedImage_;

  protected BufferedImage preparedImage_;

  protected int x_;

  protected int y_;

  /**
   * Constructs this image layer with the image data to be plotted and its
   * projection. Nothing is drawn while the image or the projection is null.
   * 
   * @param name
   *          the name of this data layer
   * @param image
   *          the RasterImage
   * @param projection
   *          the projectn
   */
  public RasterDataLayer(final String name, final RasterImage image,
      final MapProjection projection) {
    name_ = name;
    image_ = image;
    projection_ = projection;
    final TileCache cache = JAI.getDefaultInstance().getTileCache();
    // This runs on every construction and changes JVM-wide JAI defaults: the shared tile cache is
    // capped at 64 MB and the default tile size becomes 512x512 for all later JAI work, not just
    // this layer.
    final long size = 64L * 1024L * 1024L; // 64 megs
    cache.setMemoryCapacity(size);
    JAI.setDefaultTileSize(new Dimension(512, 512));
  }

  @Override
  protected synchronized void buildCroppedImage() {
    // Cleared first so that every early return below leaves nothing prepared and getScreenExtent
    // returns null.
    preparedImage_ = null;
    screenProjection_ = null;
    worldProjection_ = null;
    if (image_ == null || projection_ == null) {
      croppedImage_ = null;
      return;
    }
    final PlotRegion plotRegion = getPlotRegion();
    if (plotRegion == null) {
      croppedImage_ = null;
      return;
    }

    // first, determine the world projectn.

    MapProjection projectn;

    if (plotRegion instanceof ProjectionPlotRegion) {
      projectn = ((ProjectionPlotRegion) plotRegion).getProjection();
      // Chains the layer projection with the plot region's projection, so image coordinates end up
      // in the region's world coordinates.
      projectn = new CompoundProjection(projection_, projectn, true);
    } else {
      // plot region contains mercator coordinates; so simply use
      // the current projectn.
      projectn = projection_;
    }

    worldProjection_ = projectn;

    GeoExtent extent = null;

    // When set through setRegion, worldBounds takes precedence over the plot region's own extent.
    if (worldBounds != null) {
      extent = new GeoExtent(worldBounds);
    } else {
      extent = plotRegion.getExtent();
    }

    final Dimension screenDim = plotRegion.getDrawingComponent().getSize();
    final GeoExtent screenExtent = new GeoExtent(0, 0, screenDim.width,
        screenDim.height);

    // The y axis is inverted because screen y grows downward while world y grows upward.
    final ScaleProjection screenProj = new ScaleProjection(extent, // mercator
        screenExtent/* screen dims */, true/* invert y axis */);

    projectn = new CompoundProjection(projectn, screenProj);

    screenProjection_ = projectn;

    // not to exceed the bounds of the screen.
    final Rectangle2D cropRegion = getScreenExtent().createIntersection(
        (Rectangle2D) screenExtent);
    // Anything under half a pixel in either direction is treated as no overlap, so nothing is
    // drawn.
    if (cropRegion.getHeight() <= 0.5 || cropRegion.getWidth() <= 0.5) {
      // no intersection...
      croppedImage_ = null;
      return;
    }

    // The drawn image is placed at this offset, because the cropped image starts at the crop
    // rectangle and not at the screen origin.
    x_ = (int) (cropRegion.getX() + 0.5);
    y_ = (int) (cropRegion.getY() + 0.5);

    // crop/warp only the required portion.

    // warp grid spacing in pixels
    final int step = 50;

    // get the start screen coords
    final int xStart = ((int) screenExtent.x / step) * step;
    // The screen extent always starts at the origin, so both starts are 0 here. Rounding down to a
    // step multiple keeps grid points aligned to cell corners.
    final int yStart = ((int) screenExtent.y / step) * step;

    // Adding one step before dividing makes the grid reach past the far edge. For example, a width
    // of 820 gives 870 / 50 = 17 cells, so 18 grid columns span 0..850 and the whole screen is
    // covered.
    final int xNumCells = (int) ((screenExtent.width + step) / step);
    final int yNumCells = (int) ((screenExtent.height + step) / step);

    // grid points
    final int numCells = (xNumCells + 1) * (yNumCells + 1);

    // Holds interleaved (x, y) source pairs, two floats for each grid point, which is the layout
    // WarpGrid takes.
    final float[] warpPositions = new float[2 * numCells];
    // same positions list packed as doubles; for the inverse projectn
    final double[] sourcex = new double[numCells];
    final double[] sourcey = new double[numCells];
    final double[] destx = new double[numCells];
    final double[] desty = new double[numCells];

    for (int i = 0; i < numCells; i++) {
      // Grid points are laid out row-major, (xNumCells + 1) points per row. WarpGrid expects the
      // same order, so the index maths here and in the packing loop must agree.
      destx[i] = xStart + step * (i % (xNumCells + 1));
      desty[i] = yStart + step * (i / (xNumCells + 1));
    }

    // first find the inverse coordinates of the destination grid on
    // the source image. The Java WarpGrid API subdivides the destination
    // into cells, and the source coordinates are supplied at the
    // corners of the cells.
    projectn.inverse(destx, desty, numCells, sourcex, sourcey);
    for (int i = 0; i < numCells; i++) {
      warpPositions[2 * i] = (float) sourcex[i];
      warpPositions[2 * i + 1] = (float) sourcey[i];
    }

    PlanarImage image = null;
    try {
      image = image_.getImage();
    } catch (final InterruptedException e) {
      // interrupted while loading
      Thread.currentThread().interrupt();
    }

    // A failed or interrupted load leaves image null, which is handled the same as having no
    // image.
    if (image == null) {
      croppedImage_ = null;
      return;
    }

    final WarpGrid warp = new WarpGrid(xStart, step, xNumCells, yStart, step,
        yNumCells, warpPositions);

    final ParameterBlock pb = new ParameterBlock();
    pb.addSource(image);
    pb.add(warp);
    pb.add(new InterpolationNearest());

    try {

      // The output layout is limited to the rounded crop rectangle, so the warp computes only
      // on-screen pixels and not the full image.
      final ImageLayout iLayout = new ImageLayout((int) (cropRegion.getX() + 0.5), (int) (cropRegion.getY() + 0.5), (int) (cropRegion.getWidth() + 0.5), (int) (cropRegion.getHeight() + 0.5));

      final RenderingHints rh = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, iLayout);
      projectedImage_ = JAI.create("warp", pb, rh);
      croppedImage_ = projectedImage_.getAsBufferedImage();
    } catch (final IllegalArgumentException iae) {
      System.err.println(new StringBuilder("cropRegion: ").append(cropRegion)
          .toString());
      iae.printStackTrace();

      croppedImage_ = null;
      return;

    } catch (final Exception ioe) {
      System.err.println(new StringBuilder("cropRegion: ").append(cropRegion)
          .toString());
      ioe.printStackTrace();
      croppedImage_ = null;
      return;
    }

    // When the "verbosity" system property is above 5, each rebuild opens a debug window showing
    // the cropped image.
    if (Integer.getInteger("verbosity", 0).intValue() > 5) {
      final JFrame debug = new JFrame(new StringBuilder("debug").append(extent)
          .toString());
      debug.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      debug.getContentPane().add(new JLabel(new ImageIcon(croppedImage_)));
      debug.pack();
      debug.setVisible(true);
    }
  }

  @Override
  public void added(final PlotRegion pr) {
    pr.getDrawingComponent().addMouseMotionListener(this);
    pr.getDrawingComponent().addMouseListener(this);
    pr.addPlotRegionListener(this);
    notifyDataLayerListeners(StateEvent.ADDED);
  }

  @Override
  public void removed(final PlotRegion pr) {
    pr.getDrawingComponent().removeMouseMotionListener(this);
    pr.getDrawingComponent().removeMouseListener(this);
    pr.removePlotRegionListener(this);
    notifyDataLayerListeners(StateEvent.REMOVED);
  }

  /**
   * Returns the name of this layer.
   * 
   * @return the name of this layer
   */
  @Override
  public String getName() {
    return name_;
  }

  /**
   * Obtains the cropped extents of the image in SCREEN COORDINATES.
   * 
   * @return the GeoExtent in screen coordinates
   */
  public GeoExtent getScreenExtent() {
    // The field is read once so the null check and the later use see the same projection, even if
    // buildCroppedImage replaces it in the meantime.
    final MapProjection proj = screenProjection_; // backup
    if (proj == null) {
      return null;
    }
    return getExtent(proj);
  }

  /**
   * Obtains the cropped extents of the image in WORLD COORDINATES.
   * 
   * @return the GeoExtent in world coordinates
   */
  public GeoExtent getWorldExtent() {
    final MapProjection proj = worldProjection_; // backup
    if (proj == null) {
      return null;
    }
    return getExtent(proj);
  }

  public GeoExtent getExtent(final MapProjection proj) {
    // Requires image_ to be non-null; the result is the bounding box of the projected sample
    // points.
    final int width = image_.getWidth();
    final int height = image_.getHeight();

    // Samples the four corners and the four edge midpoints, because a projection can bow edges
    // outward. For a 100x60 image the midpoints are (0,30), (100,30), (50,0) and (50,60).
    final double[] imageXBounds = { 0, 0, width, width, 0, width, width / 2.0,
        width / 2.0 };
    final double[] imageYBounds = { 0, height, 0, height, height / 2.0,
        height / 2.0, 0, height };

    final double[] cropXBounds = new double[imageXBounds.length];
    final double[] cropYBounds = new double[imageXBounds.length];

    proj.forward(imageXBounds, imageYBounds, imageXBounds.length, cropXBounds,
        cropYBounds);

    double minx = cropXBounds[0], maxx = cropXBounds[0], miny = cropYBounds[0], maxy = cropYBounds[0];

    for (int i = 1; i < cropXBounds.length; i++) {
      if (cropXBounds[i] < minx) {
        minx = cropXBounds[i];
      }
      if (cropXBounds[i] > maxx) {
        maxx = cropXBounds[i];
      }
      if (cropYBounds[i] < miny) {
        miny = cropYBounds[i];
      }
      if (cropYBounds[i] > maxy) {
        maxy = cropYBounds[i];
      }
    }

    return new GeoExtent(minx, miny, maxx - minx, maxy - miny);
  }

  /**
   * Computes the index of the point (in the image UNcropped coordinates)
   * closest to the point on the screen. The point is in the SCREEN
   * COORDINATES. Method returns null if no match is found (e.g. point is
   * outside the image).
   * 
   * @param p
   *          the point in screen coordinates to query
   * @return the nearest data index (full image, not ignoring invalid values) to
   *         point p. Null is returned if no near point is found (e.g. the point
   *         is outside the image).
   */
  public int[] findNearestPoint(final Point p) {
    final MapProjection proj = screenProjection_; // backup
    if (proj == null) {
      return null;
    }

    final GeoPoint logicalPoint = Screen.toLogical(p);
    final GeoPoint imagePoint = new GeoPoint();
    proj.inverse(logicalPoint, imagePoint);
    // Flooring turns an inverse of -0.4 into index -1, so it fails the bounds test below.
    final int[] retval = { (int) Math.floor(imagePoint.x), (int) Math.floor(imagePoint.y) };
    if (retval[0] >= 0 && retval[0] < image_.getWidth() && retval[1] >= 0
        && retval[1] < image_.getHeight()) {
      return retval;
    } else {
      return null;
    }
  }

  /**
   * Converts image coords to nearest latlon
   */
  public LatLong getLatLong(final int[] p) {
    final MapProjection proj = projection_;
    if (proj == null) {
      return null;
    }
    // Adds 0.5 so the conversion uses the centre of the pixel rather than its corner.
    final double[] x = { p[0] + 0.5 };
    final double[] y = { p[1] + 0.5 };
    final double[] lon = new double[1];
    final double[] lat = new double[1];
    // proj is mercator to lat/lon, so this should be ok...
    proj.inverse(x, y, 1, lon, lat);
    return new LatLong(lon[0], lat[0]);
  }

  /**
   * Makes the last cropped image the one to be drawn, unless an image is
   * already prepared.
   */
  @Override
  public synchronized void prepareData() throws DataException {
    if (croppedImage_ == null) {
      preparedImage_ = null;
      return;
    }
    // A new image is taken up only after buildCroppedImage has cleared preparedImage_, so every
    // rebuild is picked up exactly once.
    if (preparedImage_ != null) {
      return;
    }
    preparedImage_ = croppedImage_;
  }

  @Override
  public void drawData(final Graphics g,
      final PlotRegionGraphics plotRegionGraphics) throws PlotException {
    if (preparedImage_ == null) {
      return;
    }
    // don't scale it.
    g.drawImage(preparedImage_, x_, y_, null);
  }

  public void setImage(final RasterImage image, final MapProjection projection) {
    image_ = image;
    projection_ = projection;
    // Flushing releases the resources held by the old image; markAsDirty then makes the layer
    // rebuild for the new data.
    if (preparedImage_ != null) {
      preparedImage_.flush();
      preparedImage_ = null;
    }
    markAsDirty();
    notifyDataLayerListeners(StateEvent.CHANGED);
  }

  @Override
  public Image getImage() {
    return preparedImage_;
  }

  @Override
  public void setRegion(final Rectangle2D worldBounds) {
    // Stored before rebuilding because buildCroppedImage reads worldBounds to choose the extent.
    this.worldBounds = worldBounds;
    buildCroppedImage();
    notifyDataLayerListeners(StateEvent.CHANGED);
  }

  //
  // DATA LAYER INTERFACE METHODS.
  //

  /**
   * Overrides the method in the superclass to provide extents based on the
   * image reprojectn, etc...
   */
  @Override
  public AxisExtent computeXAxisExtent() {
    final GeoExtent extent = getWorldExtent();
    if (extent == null) {
      return null;
    }
    return new AxisExtent(extent.x, extent.x + extent.width);
  }

  /**
   * Overrides the method in the superclass to provide extents based on the
   * image reprojectn, etc...
   */
  @Override
  public AxisExtent computeYAxisExtent() {
    final GeoExtent extent = getWorldExtent();
    if (extent == null) {
      return null;
    }
    return new AxisExtent(extent.y, extent.y + extent.height);
  }

  //
  // PLOT REGION LISTENER METHODS.
  //

  // --------------------- Interface PlotRegionListener ---------------------

  @Override
  public void dataLayerAdded(final PlotRegionEvent pre) {
    // Rebuilds only when the layer added is this one; other layers joining the region do not
    // change this image.
    if (pre.getDataLayer() == this) {
      buildCroppedImage();
    }
  }

  @Override
  public void extentChanged(final PlotRegionEvent e) {
    buildCroppedImage();
  }

  @Override
  public void dataLayerRemoved(final PlotRegionEvent e) {
  }

  @Override
  public void dataLayerLowered(final PlotRegionEvent e) {
  }

  @Override
  public void dataLayerRaised(final PlotRegionEvent e) {
  }

  @Override
  public void dataLayerEvent(final PlotRegionEvent e) {
    if (e.getDataLayer() == this) {
      buildCroppedImage();
    }
  }

  @Override
  public void plotRegionEditable(final PlotRegionEvent e) {
  }

  //
  // MOUSE LISTENER METHODS.
  //
  // --------------------- Interface MouseListener ---------------------

  @Override
  public void mouseClicked(final MouseEvent e) {
    final int[] index = findNearestPoint(e.getPoint());

    if (index != null) {
      // Clicks and mouse moves send the same selection event and differ only in the boolean flag.
      notifyDataSelectionListeners(new IndexSelectionEvent(this, e, false,
          new int[][] { index }));
    }
  }

  @Override
  public void mouseEntered(final MouseEvent e) {
  }

  @Override
  public void mouseExited(final MouseEvent e) {
  }

  @Override
  public void mousePressed(final MouseEvent e) {
  }

  @Override
  public void mouseReleased(final MouseEvent e) {
  }

  // --------------------- Interface MouseMotionListener ---------------------

  @Override
  public void mouseDragged(final MouseEvent e) {
  }

  @Override
  public void mouseMoved(final MouseEvent e) {
    final int[] index = findNearestPoint(e.getPoint());

    if (index != null) {
      notifyDataSelectionListeners(new IndexSelectionEvent(this, e, true,
          new int[][] { index }));
    }
  }
}
