package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyVetoException;

/**
 * A PlotKey instance that presents an inset map showing where the
 * currently shown geographic area of a MapPlotRegion fits into the whole.
 * The shown area can be moved by dragging and zoomed by clicking with
 * the mouse.
 */
public class MapInset
    extends PlotKey
    implements PlotRegionListener, MouseListener, MouseMotionListener
{
  /**
   * The image displayed as the map inset.
   */
  protected Image image;

  /**
   * The MediaTracker to manage loading of an image.
   */
  protected MediaTracker tracker;

  /**
   * Size of PlotKey the last time it was laid out.
   */
  protected Dimension lastParentSize;

  /**
   * The MapPlotRegion whose area is shown on the inset.
   */
  protected MapPlotRegion mapPR;

  /**
   * Geographic bounds of the map.
   */
  protected Rectangle2D imageBounds;

  /**
   * Projection of the map image (if projected) or null for lat/lon map.
   */
  protected MapProjection imageProj = null;

  /**
   * Pointer position where the drag began. dragRect is non-null only while a drag is in progress,
   * and both are guarded by lock.
   */
  protected Point dragPoint = null;

  protected Rectangle dragRect = null;

  protected double zoomFactor = Math.sqrt(2);

  protected Object lock = new Object(){};

  /**
   * Constructs an instance of this class.
   * @param mapPR MapPlotRegion the main map area being inset.
   * @param image Image to use as inset
   * @param imageBounds  Geographic bounds of inset image
   */
  public MapInset(MapPlotRegion mapPR, Image image, Rectangle2D imageBounds)
  {
    this(mapPR, image, imageBounds, null);
  }

  /**
   * Constructs an instance of this class.
   * @param mapPR MapPlotRegion the main map area being inset.
   * @param image Image to use as inset
   * @param imageBounds  Geographic bounds (projected if supplied) of inset image
   * @param imageProj MapProjection to be used if image bounds are projected.
   */
  public MapInset( MapPlotRegion mapPR,
                   Image image, Rectangle2D imageBounds,
                   MapProjection imageProj)
  {
    super(null, RIGHT, LEFT, false);
    this.image = image;
    this.mapPR = mapPR;
    this.imageBounds = imageBounds;
    this.imageProj = imageProj;
    mapPR.addPlotRegionListener(this);
    addMouseListener(this);
    addMouseMotionListener(this);
    tracker = new MediaTracker(this);
    tracker.addImage(image, 0);
    // Waits so that the image size is known before sizing. If interrupted, the image may not be
    // loaded yet and getWidth/getHeight can return -1.
    try
    {
         tracker.waitForID(0);
    }
    catch (InterruptedException e)
    {
    }
    Dimension d = getImageSize();
    setSize(d.width, d.height);
  }

  public Dimension getPreferredSize()
  {
    return getImageSize();
  }

  public Dimension getImageSize()
  {
    return new Dimension(image.getWidth(null), image.getHeight(null));
  }

  /**
   * Calls paint directly, without the default clearing step.
   */
  public void update(Graphics g)
  {
    paint(g);
  }

  public void paint(Graphics g)
  {
    /*
     * Cannot perform graphics operations if the MediaTracker has not
     * finished loading the inset image.
     */
    if (tracker.statusID(0, false) != MediaTracker.COMPLETE)
    {
      return;
    }

    g = prePaintTestGraphics(g);

    /*
     * Does painting of any border, background
     */
    super.paint(g);

    /*
     * Draw the image
     */
    Dimension d = getSize();
    // Sets a clip so that drawMapBounds always finds clip bounds to intersect with.
    g.setClip(0,0, d.width, d.height);
    g.drawImage(image, 0, 0, this);
    g.setColor(Color.red);
    // The current map extent is drawn in red, with any drag outline on top of it.
    drawMapBounds(g, getMapBounds());
    drawDraggedBounds(g);

    postPaintTestGraphics(g);
  }

  // Implementation of PlotRegionListener interface

  public void extentChanged(PlotRegionEvent e)
  {
    // A change of extent abandons any drag in progress, so a later mouseReleased does nothing.
    synchronized(lock)
    {
      dragRect = null;
    }
  }

  public void dataLayerAdded(PlotRegionEvent e)
  {
  }

  public void dataLayerRemoved(PlotRegionEvent e)
  {
  }

  public void dataLayerLowered(PlotRegionEvent e)
  {
  }

  public void dataLayerRaised(PlotRegionEvent e)
  {
  }

  public void dataLayerEvent(PlotRegionEvent e)
  {
  }

  public void plotRegionEditable(PlotRegionEvent e)
  {
  }

  // Implementation of MouseListener and MouseMotionListener interfaces

  public void mouseMoved(MouseEvent e)
  {
  }

  /**
   * Moves the position of the displayed bounds.
   * @param e MouseEvent
   */
  public void mouseDragged(MouseEvent e)
  {
    synchronized(lock)
    {
      if (dragRect != null)
      {
        Rectangle r = getMapBounds();
        Point np = e.getPoint();
        int dx = np.x-dragPoint.x;
        int dy = np.y-dragPoint.y;
        // In XOR mode, the first draw erases the old outline and the second draws the new one. The
        // new rectangle is the current map bounds plus the total offset from the press point, not
        // an accumulated sum.
        Graphics g = e.getComponent().getGraphics();
        drawDraggedBounds(g);
        dragRect = new Rectangle(r);
        dragRect.translate(dx,dy);
        drawDraggedBounds(g);
        g.dispose();
      }
    }
  }

  /**
   * Zooms in and out about the origin, or restores auto scaling on a
   * middle button click.
   * @param e MouseEvent
   */
  public void mouseClicked(MouseEvent e)
  {
    boolean isLeft = (e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0;
    boolean isMiddle = (e.getModifiers() & MouseEvent.BUTTON2_MASK) != 0;
    boolean isRight = (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0;

    PlotAxis xaxis = mapPR.getXPlotAxis();
    PlotAxis yaxis = mapPR.getYPlotAxis();

    if (isLeft || isRight)
    {
      // Scale factor is map units per pixel. Left divides it by sqrt(2) and zooms in; right
      // multiplies it and zooms out, so two right clicks double it.
      double scale = isRight ? zoomFactor : 1/zoomFactor;
      // Autoscaling is turned off before the new extent is set. A veto is reported, and the extent
      // is still set.
      try
      {
        xaxis.setAutoScaling(false);
        yaxis.setAutoScaling(false);
      }
      catch (PropertyVetoException ex)
      {
        GUIUtilities.displayException(ex);
      }
      mapPR.setExtent(mapPR.getJustification(), mapPR.getOrigin(),
                      mapPR.getScaleFactor() * scale);
    }
    else if (isMiddle)
    {
      try
      {
        xaxis.setAutoScaling(true);
        yaxis.setAutoScaling(true);
      }
      catch (PropertyVetoException ex)
      {
        GUIUtilities.displayException(ex);
      }
    }
  }

  /**
   * Grabs the bounds to drag.
   * @param e MouseEvent
   */
  public void mousePressed(MouseEvent e)
  {
    synchronized (lock)
    {
      if (dragRect == null)
      {
        Rectangle r = getMapBounds();
        // A drag starts only when the press falls inside the outline of the current map extent.
        if (r.contains(e.getPoint()))
        {
          dragPoint = new Point(e.getPoint());
          dragRect = r;
          drawDraggedBounds(e.getComponent().getGraphics());
        }
      }
    }
  }

  /**
   * Reposition the plot region based on new origin.
   * @param e MouseEvent
   */
  public void mouseReleased(MouseEvent e)
  {
    synchronized (lock)
    {
      if (dragRect != null)
      {
        // Erase the XOR outline before the drag state is cleared.
        drawDraggedBounds(e.getComponent().getGraphics());
        GeoPoint o = new LatLong();
        // The reference point sits at the region's offset fractions within the dragged rectangle.
        // The y offset is inverted because screen y grows downward.
        fromScreen(new Point(dragRect.x+(int)(dragRect.width*mapPR.getXOffset()),
                             dragRect.y+(int)(dragRect.height*(1-mapPR.getYOffset()))),
                   (LatLong)o);
        // Projection is 1:1 mapping assumed
        MapProjection mp = mapPR.getProjection();
        // The origin must be in the map's own coordinates, so projected maps get eastings and
        // northings.
        if (mp != null)
        {
          EastNorth en = new EastNorth();
          mp.forward((LatLong)o, en);
          o = en;
        }
        dragPoint = null;
        dragRect = null;
        try
        {
          mapPR.getXPlotAxis().setAutoScaling(false);
          mapPR.getYPlotAxis().setAutoScaling(false);
        }
        catch (PropertyVetoException ex)
        {
          GUIUtilities.displayException(ex);
        }
        mapPR.setOrigin(o);
      }
    }
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  // Private methods

  private final Rectangle getMapBounds()
  {
    GeoExtent ge = mapPR.getGeogExtent();
    Point p0 = new Point();
    Point p1 = new Point();
    toScreen(new LatLong(ge.getMinX(), ge.getMinY()), p0);
    toScreen(new LatLong(ge.getMaxX(), ge.getMaxY()), p1);
    // Maximum latitude maps to the smaller y, so p1.y is the top edge. The +1 includes both edge
    // pixels. For example, p0=(10,50) and p1=(30,20) give Rectangle(10,20,21,31).
    return new Rectangle(p0.x, p1.y, p1.x-p0.x+1, p0.y-p1.y+1);
  }

  /**
   * Maps lat/long to image pixels, going through imageProj first when one is set. For example,
   * bounds 360 wide on a 720-pixel image give 0.5 per pixel, so x=0 with minX -180 lands at pixel
   * 360. The y axis is flipped.
   */
  private final void toScreen(LatLong ll, Point p)
  {
    Dimension d = getImageSize();
    GeoPoint c = ll;
    if (imageProj != null)
    {
      EastNorth en = new EastNorth();
      imageProj.forward(ll, en);
      c = en;
    }
    double scalex = imageBounds.getWidth()/d.width;
    double scaley = imageBounds.getHeight()/d.height;
    p.x = (int)((c.getX()- imageBounds.getMinX())/scalex + 0.5);
    p.y = d.height - (int)((c.getY()- imageBounds.getMinY())/scaley + 0.5);
  }

  /**
   * Inverse of toScreen, without rounding.
   */
  private final void fromScreen(Point p, LatLong ll)
  {
    Dimension d = getImageSize();
    double scalex = imageBounds.getWidth()/d.width;
    double scaley = imageBounds.getHeight()/d.height;
    GeoPoint c = new GeoPoint(p.x*scalex + imageBounds.getMinX(),
                              (d.height-p.y)*scaley + imageBounds.getMinY());
    if (imageProj != null)
    {
      EastNorth en = new EastNorth(c.getX(), c.getY());
      imageProj.inverse(en, ll);
    }
    else
    {
      ll.setLocation(c.getX(),c.getY());
    }
  }

  /**
   * XOR mode means drawing the same rectangle twice restores the original pixels.
   */
  private final void drawDraggedBounds(Graphics g)
  {
    synchronized (lock)
    {
      if (dragRect != null)
      {
        g.setColor(Color.blue);
        g.setXORMode(Color.red);
        drawMapBounds(g, dragRect);
        g.setPaintMode();
      }
    }
  }

  private final void drawMapBounds(Graphics g, Rectangle r)
  {
    // Draws the outline, then hatches it with diagonal lines 10 pixels apart, clipped to the part
    // of r inside the existing clip. The clip is restored afterwards.
    Rectangle oc = g.getClipBounds();
    int x0 = (r.x < oc.x) ? oc.x : r.x;
    int y0 = (r.y < oc.y) ? oc.y : r.y;
    int x1 = (r.x+r.width-1 > oc.x+oc.width-1) ? oc.x+oc.width-1 : r.x+r.width-1;
    int y1 = (r.y+r.height-1 > oc.y+oc.height-1) ? oc.y+oc.height-1 : r.y+r.height-1;
    Draw.rectangle(g,r.x,r.y,r.width,r.height,false);
    g.clipRect(x0,y0,x1-x0+1,y1-y0+1);
    for (int x = r.x - r.height; x < r.x+r.width; x+=10)
    {
      Draw.line(g,x, r.y, (float)x+r.height, (float)r.y+r.height);
    }
    if (oc != null)
    {
      g.setClip(oc.x,oc.y,oc.width,oc.height);
    }
  }
}
