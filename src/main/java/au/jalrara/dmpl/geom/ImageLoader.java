package au.jalrara.dmpl.geom;

import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.app.util.event.BusyListener;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

/** Waits for an image to be prepared, reporting progress to a listener.
*/
class ImageLoader implements ImageObserver {
	private BusyListener blistener = null;
	private Image image;
    private volatile boolean finished;
    private int imageHeight;
    /** prepare the image and wait until loading has finished
     * 
     * @param pDialog	listener for progress reports (may be null)
     * @param image		image to prepare
     */
	public ImageLoader(BusyListener pDialog, Image image) {
		blistener = pDialog;
		this.image = image;
        this.finished = false;
        this.imageHeight = -1;
        // prepareImage returns true when the image is already complete; otherwise this blocks
        // until imageUpdate reports ABORT, ALLBITS or FRAMEBITS.
        if (!Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, this)) {
            synchronized (this) {
                do {
                    try {
                        // Polling every 100 ms ends the wait even without a notify. Interrupts are
                        // ignored and waiting continues.
                        wait(100);
                    } catch (InterruptedException ignore) {
                    }
                } while (!finished);
            }
        }
	}
    
    public int getWidth() {
        return image.getWidth(this);
    }

    public int getHeight() {
        return image.getHeight(this);
    }
    
	public boolean imageUpdate(Image img, int flags, int x, int y, int width,
			int height) {
		if ((flags & ImageObserver.PROPERTIES) != 0) {
			// The height arrives with PROPERTIES and is needed before progress can be reported.
			imageHeight = getHeight();
		} else if ((blistener != null) && (imageHeight > 0)) {
			// With y=50, height=10 and imageHeight=200, this reports 30 percent.
			int percent = (int) ((100 * (y + height)) / (double) imageHeight);
			blistener.busyStatus(new BusyEvent(this,
					BusyEvent.LONGBUSY, "Converting Image", percent));

		}
		finished = ((flags & (ImageObserver.ABORT | ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) != 0);
		// Returning false tells the producer that no further updates are needed.
		return !finished;
	}

}
