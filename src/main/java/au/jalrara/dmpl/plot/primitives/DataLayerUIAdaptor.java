package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Loggable;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.app.util.event.BusyListener;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.accessors.DataAccessor;
import au.jalrara.dmpl.data.accessors.DataAccessorFactory;
import au.jalrara.dmpl.geom.GeoBounds;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.readers.GeoTiffReader;
import au.jalrara.dmpl.geom.readers.ShapeManager;
import au.jalrara.dmpl.geom.readers.ShapeReaderFactory;
import au.jalrara.dmpl.plot.DataViewManagerInterface;
import au.jalrara.dmpl.plot.PlotConstants;
import au.jalrara.dmpl.plot.layers.RasterImage;
import au.jalrara.dmpl.ui.PlotVisibilityChangeListener;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.media.jai.PlanarImage;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;

/**
 * This class manages the automatic builder of objects based on a button/menu item. It builds the objects based on the source (file/URL etc).
 */
public class DataLayerUIAdaptor extends Loggable implements DataLayerListener, DataSelectionListener, PlotVisibilityChangeListener, PlotPanelListener, ActionListener, PlotConstants {

	// The button object that will need to initiate the build
	private AbstractButton button = null;
	// The source of the object data. e.g. file/url etc
	String source = null;
	// The datalayer to build
	volatile DataLayerInterface datalayer;
	// The target to add the datalayer to
	DataViewManagerInterface viewManager = null;
	// The targets to add the datalayer to (if on VIEW MANAGER)
	String[] targets = null;
	// Global busy indicator
	au.jalrara.app.util.event.BusyListener blistener;
	// State of adaptor
	int state = -1;
	// Adaptor's state listener
	au.jalrara.app.util.event.StateListener slistener;
	// Bit flags selecting the popup menu items
	int doPopup = -1;
	// Popup
	JPopupMenu pmenu = null;

	public DataLayerUIAdaptor(AbstractButton button, String source,
			DataViewManagerInterface viewManager, String[] targets,
			au.jalrara.app.util.event.BusyListener blistener) throws DataException {
		// Passing -1 as the menu flags means no popup is built, because init only builds one for
		// positive values.
		this(button, source, viewManager, targets, blistener, -1);
	}

	public DataLayerUIAdaptor(AbstractButton button, String source,
			DataViewManagerInterface viewManager, String[] targets,
			au.jalrara.app.util.event.BusyListener blistener, int doMenu) throws DataException {
		super();
		this.button = button;
		this.source = source;
		this.viewManager = viewManager;
		this.targets = targets;
		this.blistener = blistener;
		this.doPopup = doMenu;
		// The datalayer is built on a separate thread after this returns, so it may still be null
		// when the constructor completes.
		init();
	}

	/**
	 * Hooks up the button (and its popup menu if required) and builds the datalayer from the source on a background thread
	 */
	protected void init() throws DataException {
		// With no button, no listeners are hooked up, but the layer is still built.
		if (button != null) {
			// Capture click command
			button.addActionListener(this);
			// Build the pop-up menu - if required
			if (doPopup > 0) {
				// Only positive flag values reach here; each flag bit selects one popup item.
				applyButtonMenu();
			}
		}

		// New thread. Don't hold up the UI
		new Thread(new InitRunner()).start();
	}

	/**
	 * Builds the datalayer from the source and hands it to the view manager. If a data accessor or
	 * shape reader is found for the source, the run ends with state 0 before any layer is built or
	 * any listener is told.
	 */
	protected class InitRunner implements Runnable {

		public void run() {
			// Init
			datalayer = null;

			// User feedback
			if (blistener != null) {
				// The finally block sends the matching end event, so every exit path pairs this
				// start event, including the early returns.
				blistener.busyStatus(new au.jalrara.app.util.event.BusyEvent(DataLayerUIAdaptor.this, BusyEvent.BUSY));
			}

			try {

				// Check type and values
				DataAccessor da = au.jalrara.dmpl.data.accessors.DataAccessorFactory.getDataAccessor(source);
				if (da != null) {
					state = 0;
					return;
				}

				// Check type and values
				ShapeManager sm = ShapeReaderFactory.getInstance().getShapeReader(source);
				if (sm != null) {
					state = 0;
					return;
				}

				// Temp holder
				BufferedImage image = null;

				// Try tiff
				GeoTiffReader gtr = new GeoTiffReader(new File(source), blistener, true);
				if (blistener != null) {
					blistener.setBusy(true);
				}
				GeoExtent gb = gtr.getBoundingBox();
				// If the image load or the BufferedImage cast fails, the error is logged and the
				// second reader below is tried.
				if (datalayer == null) {
					try {
						image = (BufferedImage) ApplicationManager.getInstance().getImageLoader().loadImage(source);
						datalayer = new ImageDataLayer(image, gb);
					} catch (Exception ex) {
						datalayer = null;
						error(ex);
					}
				}
				// Fallback: reads the file again with the reader flag false and wraps its raster.
				// An exception here goes to the outer catch and sets state 1.
				if (datalayer == null) {
					gtr = new GeoTiffReader(new File(source), blistener, false);
					image = new BufferedImage(gtr.getTIFFImage().getColorModel(),
							(WritableRaster) gtr.getTIFFImage().getData(), true,
							null);
					gb = gtr.getBoundingBox();
					datalayer = new ImageDataLayer(image, gb);
				}

				if (datalayer == null) {
					throw new IllegalStateException("No valid handler found for: " + source);
				}

				// Attach the listeners
				datalayer.addDataLayerListener(DataLayerUIAdaptor.this);
				// The listeners are attached before the view manager is told, so any events raised
				// in response already reach this adaptor.
				datalayer.addDataSelectionListener(DataLayerUIAdaptor.this);

				if (blistener != null) {
					datalayer.addBusyListener(blistener);
				}

				// Roll the changes in
				if (targets != null) {
					// One event is sent per target. A null viewManager throws at this point and is
					// handled as a failure.
					for (int i = 0; i < targets.length; i++) {
						viewManager.dataLayerChanged(new DataLayerEvent(datalayer,
								StateEvent.ADDED,
								targets[i], new Integer(2), DataLayerUIAdaptor.this));
					}
				} else {
					viewManager.dataLayerChanged(new DataLayerEvent(datalayer, StateEvent.ADDED,
							null, new Integer(1), DataLayerUIAdaptor.this));
				}

				if (slistener != null) {
					slistener.stateChanged(new au.jalrara.app.util.event.StateEvent(StateEvent.FINISHED, DataLayerUIAdaptor.this));
				}
			} catch (Exception ex) {
				// Any failure leaves state 1 and tells the state listener, if one is set.
				state = 1;
				error(ex, true);
				if (slistener != null) {
					slistener.stateChanged(new au.jalrara.app.util.event.StateEvent(StateEvent.ERRORED, DataLayerUIAdaptor.this));
				}
			} finally {
				if (blistener != null) {
					// Runs on every exit, so the busy indicator is always released.
					blistener.busyStatus(new au.jalrara.app.util.event.BusyEvent(DataLayerUIAdaptor.this, BusyEvent.IDLE));
				}
			}

		}

	}

	/**
	 * Add a popup to the button Apply menu items to popup
	 */
	protected void applyButtonMenu() {
		if (button == null) {
			return;
		}

		// Create menu instance
		pmenu = new JPopupMenu();

		// Attach the listener
		button.addMouseListener(new MouseListener() {

			// Both the click and the press of the right button show the menu. It opens at a fixed
			// (2,2) offset from the button's corner, not at the cursor.
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					pmenu.show(button, 2, 2);
				}
			}

			public void mousePressed(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					pmenu.show(button, 2, 2);
				}
			}

			public void mouseReleased(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}
		});

		// Set the items to appear in the popup
		JMenuItem item;
		// Flag 1 adds Remove and flag 2 adds Edit. Flag 8 (Fit-to-Extent) is only checked when
		// flag 4, the separator, is also set.
		if (ParserUtils.isTrue(doPopup, REMOVE_MENU)) {
			item = new JMenuItem("Remove");
			pmenu.add(item);
			item.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					viewManager.dataLayerChanged(new DataLayerEvent(datalayer, StateEvent.REMOVED, null, null, DataLayerUIAdaptor.this));
					// The view manager is told first, then the button is taken out of its
					// container.
					button.getParent().remove(button);
				}
			});
		}
		if (ParserUtils.isTrue(doPopup, EDIT_MENU)) {
			item = new JMenuItem("Edit");
			pmenu.add(item);
			item.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					viewManager.dataLayerChanged(new DataLayerEvent(datalayer, StateEvent.EDIT_STARTED, null, null, DataLayerUIAdaptor.this));
				}
			});
		}
		if (ParserUtils.isTrue(doPopup, 4)) {

			pmenu.addSeparator();

			if (ParserUtils.isTrue(doPopup, EXTENT_MENU)) {
				item = new JMenuItem("Fit-to-Extent");
				pmenu.add(item);
				item.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						viewManager.dataLayerChanged(new DataLayerEvent(datalayer, DataLayerEvent.EXTENT, null, null, DataLayerUIAdaptor.this));
					}
				});
			}
		}

		// Packing after all items are added sizes the popup to them.
		pmenu.pack();
	}

	/**
	 * Only one state listener is held; setting another replaces it.
	 */
	public void setStateListener(au.jalrara.app.util.event.StateListener sl) {
		slistener = sl;
	}

	public void removeStateListener(au.jalrara.app.util.event.StateListener sl) {
		// Clears only when sl is the current listener, so removing an old listener does not detach
		// a newer one.
		if (slistener == sl) {
			slistener = null;
		}
	}

	/**
	 * Mirrors the button's selection onto layer visibility. Does nothing until the background
	 * build has set datalayer.
	 */
	public void actionPerformed(ActionEvent e) {
		DataLayerInterface layer = datalayer;
		if (layer != null) {
			layer.setVisible(button.isSelected());
		}
	}

	/*
	 * DataLayerListener, DataSelectionListener, PlotVisibilityChangeListener, PlotPanelListener, ActionListener
	 */
	public void dataLayerChanged(DataLayerEvent e) {
	}

	public void dataLayerEditCancelled(DataLayerEvent e) {
	}

	public void dataLayerEditStarted(DataLayerEvent e) {
	}

	public void dataLayerEditStopped(DataLayerEvent e) {
	}

	public void dataLayerEditable(DataLayerEvent e) {
	}

	/**
	 * Keeps the button in step with the layer's visibility. Only Boolean new values on this event
	 * type are applied.
	 */
	public void dataLayerVisibility(DataLayerEvent e) {
		if (e.isType(StateEvent.VISIBILITY)) {
			if (e.getNewObject() != null && e.getNewObject() instanceof Boolean && button != null) {
				button.setSelected((Boolean) e.getNewObject());
			}
		}
	}

	public void dataSelected(DataSelectionEvent e) {
	}

	public void plotVisibilityChanged(UIProperties props) {
	}

	public void stateChanged(ChangeEvent e) {
	}

	public void dataLayerEvent(PlotPanelEvent e) {
	}

	public void plotPanelNestedException(PlotPanelEvent e) {
	}

	public void plotPanelPropertyChanged(PlotPanelEvent e) {
	}

	public void plotRegionAdded(PlotPanelEvent e) {
	}

	public void plotRegionEvent(PlotPanelEvent e) {
	}

	public void plotRegionLowered(PlotPanelEvent e) {
	}

	public void plotRegionRaised(PlotPanelEvent e) {
	}

	public void plotRegionRemoved(PlotPanelEvent e) {
	}

	/**
	 * Wraps an already loaded image and its bounds, so createImage returns it without loading
	 * anything.
	 */
	protected class RRasterImage extends RasterImage {

		RRasterImage(PlanarImage pi, GeoBounds ge) {
			image_ = pi;
			bounds_ = ge;
		}

		@Override
		public PlanarImage createImage() throws InterruptedException {
			return image_;
		}
	}

}
