package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.util.event.BusyRunner;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.proj.CompoundProjection;
import au.jalrara.dmpl.proj.MapProjectable;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.util.Screen;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;

/**
 * ImageDataLayer displays an image. Provision is also made for mapping an
 * image on to a geographic projection
 * 
 */
public class ImageDataLayer extends DataLayer implements ComputableExtents,
		ImageObserver, PlotRegionListener, MouseListener, MouseMotionListener, MapProjectable
{
	/**
	 * Tracker ID for the source image. Waiting on it blocks until the whole source image has
	 * loaded.
	 */
	protected static final int ORIGINAL_IMAGE_ID = 0;

	/**
	 * Tracker ID for the cropped image. drawData draws only once this ID reports complete or
	 * aborted.
	 */
	protected static final int CROPPED_IMAGE_ID = 1;

	/**
	 * A media tracker to monitor image loading
	 */
	protected MediaTracker tracker;

	/**
	 * The source image
	 */
	protected Image image;

	/**
	 * The part of the source image that falls inside the plot extent. It is null until a
	 * BuildRunner has finished a crop.
	 */
	protected Image croppedImage;

	/**
	 * Bounds in world coordinates
	 */
	protected Rectangle2D worldBounds;

    /**
     * Bounds in projected coordinates
     */
    protected GeoExtent projectedWorldBounds;

	/**
	 * Bounds in screen coordinates
	 */
	protected Rectangle screenBounds;

	/**
	 * Bounds in the full source image coordinates
	 */
	protected Rectangle cropBounds;

	/**
	 * When false, both axis extent methods return null, so the axes are not fitted to this image.
	 */
	protected boolean allowFitting;
	
	protected ColourBarKey colourBar = null;

	protected BuildRunner buildRunner;

    protected MapProjection displayProjection;
	
	protected MapProjection projection = null;
	
	/**
	 * Constructor
	 */
	public ImageDataLayer()
	{
		this(null, null, true);
	}

	/**
	 * Constructor
	 * 
	 * @param allowFitting
	 *            fill the current layout?
	 */
	public ImageDataLayer(boolean allowFitting)
	{
		this(null, null, allowFitting);
	}

	/**
	 * Constructor
	 * 
	 * @param image
	 *            the input image
	 * @param region
	 *            the region covered by the image
	 */
	public ImageDataLayer(Image image, Rectangle2D region)
	{
		this(image, region, true);
	}

	/**
	 * Constructor
	 * 
	 * @param image
	 *            the input image
	 * @param region
	 *            the region covered by the image
	 * @param allowFitting
	 *            fill the current layout?
	 */
	public ImageDataLayer(Image image, Rectangle2D region, boolean allowFitting)
	{
		this.image = image;
		this.worldBounds = region;
		this.allowFitting = allowFitting;
	}

	/**
	 * Set layer image.
	 */
	public void setImage(Image im)
	{
		// Cleared before the image is replaced, so the old crop is removed from the tracker while
		// the tracker still exists.
		clearCroppedImage();

		image = im;

		// This blocks until the new image has loaded, so the builder can read its real width and
		// height.
		createMediaTracker();
		buildCroppedImage();

		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	/**
	 * Return layer image. This returns the image that this data layer is
	 * displaying. The safe way to treat this image is as read-only - this
	 * ensures that other data layers drawing the same image remain valid.
	 */
	public Image getImage()
	{
		return image;
	}
	
	public void setColourBar(ColourBarKey cb)
	{
		if(cb==colourBar)
			return;
		
		if(colourBar!=null && getPlotRegion()!=null)
			getPlotRegion().getPlotPanel().removePlotKey(colourBar);
		
		colourBar = cb;
		
		// The key is added to the panel only while the layer belongs to a plot region.
		if(colourBar!=null && getPlotRegion()!=null)
			getPlotRegion().getPlotPanel().addPlotKey(colourBar);
		
		notifyDataLayerListeners(StateEvent.CHANGED);
	}
	
	public ColourBarKey getColourBar()
	{
		return colourBar;
	}

	/**
	 * Returns the bounds of the image
	 */
	public Rectangle2D getRegion()
	{
		return worldBounds;
	}

	/**
	 * Sets the bounds of the image
	 */
	public void setRegion(Rectangle2D worldBounds)
	{
		clearCroppedImage();

		this.worldBounds = worldBounds;
		
		// Only the lower-left and upper-right corners are projected. For example,
		// (110,-45)->(1000,2000) and (155,-10)->(5000,6000) give x=1000, y=2000, width 4000,
		// height 4000. The width or height is negative if the projection reverses an axis.
		if(displayProjection!=null && worldBounds!=null)
		{
			GeoPoint en = new GeoPoint();
			GeoPoint ll = new GeoPoint(worldBounds.getMinX(), this.worldBounds.getMinY());
			displayProjection.forward(ll, en);
			projectedWorldBounds = new GeoExtent(en.x, en.y, 0, 0);
			
			ll.x = worldBounds.getMaxX(); ll.y = worldBounds.getMaxY();
			displayProjection.forward(ll, en);
			projectedWorldBounds.width = en.x-projectedWorldBounds.x;
			projectedWorldBounds.height = en.y-projectedWorldBounds.y;
		}
		else
		{
			projectedWorldBounds = null;
		}
		
		buildCroppedImage();

		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	/**
	 * Returns the X extent of the image
	 */
	public AxisExtent computeXAxisExtent()
	{
		// if we are allowing fitting then if required
		// return our extent so the axis can fit to us
		if (!allowFitting)
			return null;
		
		// Projected bounds take priority over the raw world bounds whenever a display projection
		// produced them.
		if(projectedWorldBounds!=null)
			return new AxisExtent(projectedWorldBounds.getMinX(), projectedWorldBounds
				.getMaxX());
		
		if(worldBounds!=null)
			return new AxisExtent(worldBounds.getMinX(), worldBounds
					.getMaxX());
		
		return null;
	}

	/**
	 * Returns the Y extent of the image
	 */
	public AxisExtent computeYAxisExtent()
	{
		if (!allowFitting)
			return null;
		
		if(projectedWorldBounds!=null)
			return new AxisExtent(projectedWorldBounds.getMinY(), projectedWorldBounds
				.getMaxY());
		
		if(worldBounds!=null)
			return new AxisExtent(worldBounds.getMinY(), worldBounds
					.getMaxY());

		return null;
	}

	public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h)
	{
		// This is true while the image is still incomplete. Returning true keeps AWT sending
		// updates until the image is fully loaded or aborted.
		boolean finished = ((flags & (ABORT | ALLBITS)) == 0);

		// Progress on images other than the source image, such as the cropped image, prompts
		// listeners to redraw.
		if (finished && img != image)
			notifyDataLayerListeners(StateEvent.CHANGED);

		return finished;
	}

	/**
	 * Draw the image
	 */
	public synchronized void drawData(Graphics g, PlotRegionGraphics prg)
			throws PlotException
	{
		// render if visible
		if (tracker == null || image == null || worldBounds == null
				|| screenBounds == null)
			return;

		super.drawData(g, prg);

		// This does not wait. While the crop is still loading nothing is drawn, and the builder's
		// notice once the crop is ready triggers the redraw.
		int status = tracker.statusID(CROPPED_IMAGE_ID, false);
		switch (status)
		{
			case MediaTracker.ABORTED:
			case MediaTracker.COMPLETE:
				// A NullPointerException while drawing is ignored, so that pass simply shows no
				// image.
				try
				{
					// draw the cropped image
					g.drawImage(croppedImage, screenBounds.x, screenBounds.y,
							screenBounds.width, screenBounds.height, this);
				}
				catch (NullPointerException e)
				{
				}
				break;
		}

	}

	/**
	 * Called when added to a plot region
	 */
	public void added(PlotRegion pr)
	{
		// add mouse and extent listeners to plot region
		pr.getDrawingComponent().addMouseMotionListener(this);
		// These listeners are removed again in removed().
		pr.getDrawingComponent().addMouseListener(this);
		pr.addPlotRegionListener(this);

		// create the media tracker for the drawing component
		createMediaTracker();

		// get an image cropping ready
		buildCroppedImage();

		super.added(pr);
	}

	/**
	 * Called when removed from a plot region
	 */
	public void removed(PlotRegion pr)
	{
		// remove listeners
		pr.removePlotRegionListener(this);
		pr.getDrawingComponent().removeMouseMotionListener(this);
		pr.getDrawingComponent().removeMouseListener(this);

		// stop any running builder; added() starts a new one
		if (buildRunner != null)
		{
			buildRunner.cancel();
			buildRunner.interrupt();
		}

		// clean up the media tracker even though we may be
		// added again to another panel.
		removeMediaTracker();

		super.removed(pr);
	}

	/**
	 * Every change of the plot extent re-crops the image on a background thread.
	 */
	public synchronized void extentChanged(PlotRegionEvent e)
	{
		buildCroppedImage();
	}

	/**
	 * Dummy rendering events
	 */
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

	/**
	 * Create a new media tracker and add the original image to the tracker
	 */
	protected void createMediaTracker()
	{
		if (image != null)
		{
			// The old tracker is dropped and its images flushed first. The wait blocks the caller,
			// and an interrupt is ignored, so the image may still be incomplete afterwards.
			removeMediaTracker();
			tracker = new MediaTracker(getDrawingComponent());
			tracker.addImage(image, ORIGINAL_IMAGE_ID);
			try
			{
				tracker.waitForID(ORIGINAL_IMAGE_ID);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * Clean up the media tracker, if one exists
	 */
	protected void removeMediaTracker()
	{
		// The crop must be cleared while the tracker is still set, because clearCroppedImage only
		// untracks it when a tracker exists.
		clearCroppedImage();

		// remove the background image
		if (tracker != null && image != null)
		{
			tracker.removeImage(image);
			image.flush();
		}

		tracker = null;
	}

	/**
	 * Clear out current cropped image, if any.
	 */
	protected void clearCroppedImage()
	{
		// cropBounds is reset as well, so the next build always makes a new crop instead of
		// returning early on equal bounds.
		if (tracker != null && croppedImage != null)
		{
			// remove cropped image from media tracker
			tracker.removeImage(croppedImage);
			croppedImage.flush();
		}

		croppedImage = null;
		cropBounds = null;
	}

	/**
	 * Build a new cropped image from the original full image.
	 */
	protected void buildCroppedImage()
	{
		// Only one builder runs at a time. The previous one is cancelled and interrupted to
		// release it from waitForID, and the new one waits for it to end, as both read and write
		// the crop fields. Its crop stays tracked, so a new build of the same bounds keeps it.
		// Any exception here is printed, and the new build still starts.
		BuildRunner previous = buildRunner;
		if (buildRunner != null)
		{
			metric("buildCroppedImage", "Restarting...");
			try
			{
				// interrupt current builder
				buildRunner.cancel();
				buildRunner.interrupt();
				buildRunner = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		buildRunner = new BuildRunner(new BusyRunner(this));
		buildRunner.previous = previous;
		buildRunner.start();
	}

	public void mouseMoved(MouseEvent e)
	{
	}

	public void mouseDragged(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	/**
	 * Thread that builds the cropped image and sends an update.
	 */
	protected class BuildRunner extends Thread
	{
		/**
		 * Checked only at two points in run. Once the second check is passed, the build runs to
		 * the end.
		 */
		protected boolean cancel = false;

		protected BusyRunner brunner = null;

		/** The builder this one replaces; it is waited for before anything is read. */
		protected BuildRunner previous = null;

		protected BuildRunner()
		{
		}

		public BuildRunner(BusyRunner br)
		{
			brunner = br;
		}

		public void cancel()
		{
			cancel = true;
			if (brunner != null)
				brunner.cancel();
		}

		public void run()
		{
			metric("BuildRunner.run", "Started: " + getId());
			// An interrupt from a newer build does not end the wait: that build waits for this one.
			while (previous != null && previous.isAlive())
			{
				try
				{
					previous.join();
				}
				catch (InterruptedException e)
				{
				}
			}
			previous = null;

			// nothing to crop without a tracker, image and bounds
			if (tracker == null || image == null || worldBounds == null)
			{
			}
			else
			{
				// calculate size per pixel
				Rectangle origBounds = new Rectangle(0, 0, image.getWidth(null),
						image.getHeight(null));
				// Size of one pixel in world units. For example, a width of 100 over 500 pixels
				// gives dx = 0.2.
				Rectangle2D wBounds = projectedWorldBounds!=null ? projectedWorldBounds : worldBounds;
				double dx = (wBounds.getWidth())
						/ origBounds.width;
				double dy = (wBounds.getHeight())
						/ origBounds.height;

				// get the graph area that we will be updating.
				GeoExtent extent = getPlotRegion().getExtent();
				Rectangle2D cropRegion = extent.createIntersection(wBounds);
				// No part of the image lies in the plot (as for a crop started before the layer has
				// its display projection): an empty crop cannot be produced, so none is made.
				if (cropRegion.isEmpty())
				{
					clearCroppedImage();
					cancel();
					return;
				}

				// cropBounds is the part of the image which maps to the graph
				// area
				int ix0 = (int) ((cropRegion.getMinX() - wBounds.getMinX()) / dx);
				int iy0 = (int) ((cropRegion.getMinY() - wBounds.getMinY()) / dy);

				// The start index is truncated and the end index rounded up, so every partly
				// visible pixel is kept. For example, 12.3 gives 12 and 47.2 gives 48.
				int ix1 = (int) ((cropRegion.getMaxX() - wBounds.getMinX()) / dx + 0.9999999);
				int iy1 = (int) ((cropRegion.getMaxY() - wBounds.getMinY()) / dy + 0.9999999);

				// within original image bounds?
				ix0 = Math.max(0, ix0);
				iy0 = Math.max(0, iy0);

				// End indices are inclusive, so they are clamped to the last valid pixel, width-1.
				ix1 = Math.min(origBounds.width - 1, ix1);
				iy1 = Math.min(origBounds.height - 1, iy1);

				// calculated again to make sure it's within image
				double x0 = wBounds.getMinX()
						+ (ix0 - 0.5) * dx;
				double y0 = wBounds.getMinY()
						+ (iy0 - 0.5) * dy;
				double x1 = wBounds.getMinX()
						+ (ix1 + 0.5) * dx;
				double y1 = wBounds.getMinY()
						+ (iy1 + 0.5) * dy;

				cropRegion.setRect(x0, y0, x1 - x0, y1 - y0);

				// shall we get out of here?
				if (cancel)
				{
					metric("BuildRunner.run", "Got out  bfore " + getId());
					return;
				}

				GeoPoint p2d = getPlotRegion().toScreen(new GeoPoint(cropRegion.getMinX(), cropRegion.getMinY()));
				Point p1 = Screen.toDevice(p2d);

				p2d = getPlotRegion().toScreen(new GeoPoint(cropRegion.getMaxX(), cropRegion.getMaxY()));
				Point p2 = Screen.toDevice(p2d);

				// Image rows count from the top while world y counts up from the bottom. With
				// height 400, iy0 10 and iy1 49, the crop has y 350 and height 40.
				Rectangle newCropBounds = new Rectangle(ix0, origBounds.height
						- iy1 - 1, ix1 - ix0 + 1, iy1 - iy0 + 1);

				// The maximum world y maps to the smaller screen y, so p2.y is the top edge. The
				// +1 makes the size include both corner pixels.
				screenBounds = new Rectangle(p1.x, p2.y, p2.x - p1.x + 1, p1.y
						- p2.y + 1);

				// if same crop bounds then bail.
				if ((cropBounds != null
						&& newCropBounds.equals(cropBounds))
						|| cancel)
				{
					metric("BuildRunner.run", "Got out  bfore 2 " + getId());
					if (brunner != null)
						brunner.cancel();
					return;
				}

				clearCroppedImage();

				cropBounds = newCropBounds;

				// create the cropped image from the current crop bounds
				croppedImage = getDrawingComponent().createImage(
						new FilteredImageSource(image.getSource(),
								new CropImageFilter(cropBounds.x, cropBounds.y,
										cropBounds.width, cropBounds.height)));				

				// make sure a media tracker is looking at the new cropped
				// image.
				tracker.addImage(croppedImage, CROPPED_IMAGE_ID);

				// wait until the cropped image is ready
				try
				{
					// Blocks this builder thread. An interrupt from buildCroppedImage ends the
					// wait early.
					tracker.waitForID(CROPPED_IMAGE_ID);
				}
				catch (InterruptedException e)
				{
				}
				// the crop is ready: listeners redraw the layer with it
				notifyDataLayerListeners(StateEvent.CHANGED);
			}

			// stop the busy runner
			if (brunner != null)
				brunner.cancel();

			metric("BuildRunner.run", "Finnished:  " + getId());
		}
	}

	public MapProjection getDisplayProjection()
	{
	    return displayProjection;
	}

	public void setDisplayProjection(MapProjection projection)
	{
	    // When a data projection is set, the display projection is combined with it, and setRegion
	    // later uses that combination.
	    if(projection!=null && this.projection!=null)
	        this.displayProjection = new CompoundProjection(this.projection, projection, true);
	    else
	        this.displayProjection = projection;
	    
		if(this.displayProjection!=null && worldBounds!=null)
		{
			GeoPoint en = new GeoPoint();
			GeoPoint ll = new GeoPoint(worldBounds.getMinX(), worldBounds.getMinY());
			this.displayProjection.forward(ll, en);
			projectedWorldBounds = new GeoExtent(en.x, en.y, 0, 0);
			
			ll.x = worldBounds.getMaxX(); ll.y = worldBounds.getMaxY();
			this.displayProjection.forward(ll, en);
			projectedWorldBounds.width = en.x-projectedWorldBounds.x;
			projectedWorldBounds.height = en.y-projectedWorldBounds.y;
		}
		else
		{
		    // Without a projection or bounds, the axis extents fall back to the raw world bounds.
		    projectedWorldBounds = null;
		}
		// the crop started when the layer was added used the bounds before this projection
		buildCroppedImage();
	}
    
    public MapProjection getDataProjection()
    {
        return projection;
    }

    /**
     * Only stored. It takes effect at the next setDisplayProjection call.
     */
    public void setDataProjection(MapProjection projection)
    {
        this.projection = projection;
    }
}
