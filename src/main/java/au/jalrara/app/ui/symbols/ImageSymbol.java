/*
 * Wraps an AWT image as a symbol that is drawn centred on a point at the image's own pixel size.
 * Two static factories first look up a filename in a shared static cache. On a miss they search
 * classpath resources, then files under the "mountpoint" system property and a remembered
 * directory, and finally ask the user with a file chooser. A loaded image is cached under the
 * requested filename. The remembered directory is shared by both factories and moves to wherever
 * the user last picked a file.
 */
package au.jalrara.app.ui.symbols;

import au.jalrara.app.ApplicationManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.filechooser.FileFilter;

/**
 * A symbol based on an image file.
 */
public class ImageSymbol extends AbstractSymbol {
	/** Used to hold symbol data */
	protected static Map symbols__;
	/** Loading alternative */
	protected static File altPath__;
	/** my name */
	protected String name_;
	/** The image to draw */
	protected Image image_;
	/** Image width */
	protected int x_;
	/** Image height */
	protected int y_;

	/**
	 * Construct a new ImageSymbol
	 * 
	 * @param image Image to draw (or copy from)
	 */
	public ImageSymbol(Image image, String name) {
		image_ = image;
		name_ = name;
		// getWidth(null) and getHeight(null) return -1 while the image's size is not yet known, so
		// x_ and y_ can start negative; width and height keep whatever is read here, and only x_
		// and y_ are refreshed by doDraw.
		x_ = image.getWidth(null);
		y_ = image.getHeight(null);
		width = x_;
		height = y_;
	}

	@Override
	public String toString() {
		return name_;
	}

	/**
	 * Draw the ImageSymbol
	 * 
	 * @param g    Graphics context
	 * @param x    X coordinate of block centre
	 * @param y    Y coordinate of block centre
	 * @param size side to draw in pixels
	 */
	@Override
	public void doDraw(Graphics g, float x, float y, float size) {
		// A null image draws nothing, and the method returns before the size check.
		if (image_ == null) {
			return;
		}
		// Re-reads the size for images that were not fully loaded when the symbol was built.
		if (x_ <= 0 || y_ <= 0) {
			x_ = image_.getWidth(null);
			y_ = image_.getHeight(null);
		}
		// The size argument is ignored and the image is centred on (x, y); for example, centre
		// (100, 50) with a 20x10 image gives a top-left corner of (90, 45).
		int x0 = (int) (x - (x_ / 2.0));
		int y0 = (int) (y - (y_ / 2.0));
		g.drawImage(image_, x0, y0, x_, y_, null);
	}

	/**
	 * Return a suitable symbol. The returned Symbol is <em>not</em> unique, it
	 * belongs to an internal cache of predefined symbols. You may therefore want to
	 * modify the colour and alpha:<br>
	 * <code>symbol.setColor(myColor);
	 * symbol.setAlpha(myAlpha);</code>
	 * 
	 * @param filename Image file to load
	 * @return ImageSymbol
	 */
	public static Symbol getSymbol(String filename) {
		// The cache is created on first use and shared by getSymbol and getJAISymbol.
		if (symbols__ == null) {
			symbols__ = new Hashtable();
		}
		// A cache hit returns the same instance to every caller, so changes made by one caller are
		// seen by all.
		Symbol retval = (Symbol) symbols__.get(filename);
		if (retval != null)
			return retval;
		Image image = null;
		// Resources are tried in order: the bare filename, then under "symbols/", then under
		// "lib/symbols/".
		URL url = ApplicationManager.getClassLoader().getResource(filename);
		if (url == null) {
			url = ApplicationManager.getClassLoader().getResource("symbols/" + filename);
		}
		if (url == null) {
			url = ApplicationManager.getClassLoader().getResource("lib/symbols/" + filename);
		}
		if (url != null) {
			try {
				// Any failure from the loader leaves image null, so the search falls through to
				// the file system.
				image = ApplicationManager.getInstance().getImageLoader().loadImage(url);
			} catch (Exception ex) {
				// intentionally ignored
			}
		}
		if (image == null) {
			String mountpoint = System.getProperty("mountpoint");
			// Without the property, the paths become absolute from the root; for example, "a.png"
			// is next tried as "/symbols/a.png".
			if (mountpoint == null) {
				mountpoint = "";
			}
			File file = new File(filename);
			if (!file.isFile()) {
				file = new File(mountpoint + "/symbols/" + filename);
			}
			if (!file.isFile()) {
				file = new File(mountpoint + "/lib/symbols/" + filename);
			}
			// Set only once, to the mountpoint directory; after that, only a chooser selection
			// replaces it.
			if (altPath__ == null) {
				altPath__ = new File(mountpoint);
			}
			if (!file.isFile()) {
				file = new File(altPath__, filename);
			}
			if (file.isFile()) {
				try {
					image = ApplicationManager.getInstance().getImageLoader().loadImage(file.getAbsolutePath());
				} catch (Exception ex) {
					// intentionally ignored
				}
			}
		}
		if (image == null) {
			javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(altPath__);
			chooser.setDialogTitle("Please locate file: " + filename);
			FileFilter filter = new FileFilter() {
				@Override
				public String getDescription() {
					return "Raster images *.png *.jpg *.gif";
				}

				@Override
				public boolean accept(File f) {
					if (f.isDirectory() || f.getName().toLowerCase().endsWith(".png")
							|| f.getName().toLowerCase().endsWith(".jpg") || f.getName().toLowerCase().endsWith(".gif")) {
						return true;
					} else
						return false;
				}
			};
			chooser.addChoosableFileFilter(filter);
			// A modal dialog with no parent; if the user cancels, image stays null.
			int returnVal = chooser.showOpenDialog(null);
			if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
				File sfile = chooser.getSelectedFile();
				// Remembers the chosen directory, so later searches and dialogs start there.
				altPath__ = sfile.getParentFile();
				image = java.awt.Toolkit.getDefaultToolkit().createImage(sfile.getPath());
			}
		}
		// Only found images are cached, so a file that cannot be found returns null and triggers
		// the full search and dialog again on the next call.
		if (image != null) {
			retval = new ImageSymbol(image, filename);
			symbols__.put(filename, retval);
		}
		return retval;
	}

	/**
	 * Follows the same search as getSymbol, but every load goes through Toolkit.createImage, the
	 * bare filename is tried last on disk, and the chooser also offers .bmp and .tif files.
	 */
	public static Symbol getJAISymbol(String filename) throws NoClassDefFoundError {
		if (symbols__ == null) {
			symbols__ = new Hashtable();
		}
		Symbol retval = (Symbol) symbols__.get(filename);
		if (retval != null)
			return retval;
		Image image = null;
		URL url = ApplicationManager.getClassLoader().getResource(filename);
		if (url == null) {
			url = ApplicationManager.getClassLoader().getResource("symbols/" + filename);
		}
		if (url == null) {
			url = ApplicationManager.getClassLoader().getResource("lib/symbols/" + filename);
		}
		if (url != null) {
			image = java.awt.Toolkit.getDefaultToolkit().createImage(url);
		}
		if (image == null) {
			String mountpoint = System.getProperty("mountpoint");
			if (mountpoint == null) {
				mountpoint = "";
			}
			File file = new File(mountpoint + "/symbols/" + filename);
			if (!file.isFile()) {
				file = new File(mountpoint + "/lib/symbols/" + filename);
			}
			if (altPath__ == null) {
				altPath__ = new File(mountpoint);
			}
			if (!file.isFile()) {
				file = new File(altPath__, filename);
			}
			if (!file.isFile()) {
				// The bare filename is checked only after the mountpoint and remembered
				// directories, the reverse of getSymbol's order.
				file = new File(filename);
			}
			if (file.isFile()) {
				image = java.awt.Toolkit.getDefaultToolkit().createImage(file.getPath());
			}
		}
		if (image == null) {
			javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(altPath__);
			chooser.setDialogTitle("Please locate file: " + filename);
			FileFilter filter = new FileFilter() {
				@Override
				public String getDescription() {
					return "Raster images *.png *.jpg *.gif *.bmp *.tif";
				}

				@Override
				public boolean accept(File f) {
					if (f.isDirectory() || f.getName().toLowerCase().endsWith(".tif")
							|| f.getName().toLowerCase().endsWith(".bmp") || f.getName().toLowerCase().endsWith(".png")
							|| f.getName().toLowerCase().endsWith(".jpg") || f.getName().toLowerCase().endsWith(".gif")) {
						return true;
					} else
						return false;
				}
			};
			chooser.addChoosableFileFilter(filter);
			int returnVal = chooser.showOpenDialog(null);
			if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
				File sfile = chooser.getSelectedFile();
				altPath__ = sfile.getParentFile();
				image = java.awt.Toolkit.getDefaultToolkit().createImage(sfile.getPath());
			}
		}
		if (image != null) {
			retval = new ImageSymbol(image, filename);
			symbols__.put(filename, retval);
		}
		return retval;
	}

	/**
	 * This method is not required by an ImageSymbol. Return this.
	 * 
	 * @param c (not used)
	 * @return this
	 */
	@Override
	public AbstractSymbol cloneSymbol(Color c) {
		// Because cached instances are shared, the colour is ignored and no separate copy is made.
		return this;
	}
}
