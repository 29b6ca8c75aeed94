package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Constants;
import au.jalrara.app.exceptions.NestedException;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.Print;
import au.jalrara.app.ui.SwingWindowHandler;
import au.jalrara.app.util.LogManager;
import au.jalrara.app.util.LoggerInterface;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.app.util.event.BusyListener;
import au.jalrara.app.util.event.BusySupport;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.PlotConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * {@code PlotPanel} is the primary means by which a graph is managed and
 * represented graphically.
 * <p>
 * It lays out a title, a central drawing area and four surrounding axis
 * panels, and manages the PlotRegions, PlotAxisViews and PlotKeys attached to
 * it.
 */
public class PlotPanel extends JComponent 
    implements
        Serializable,
        ActionListener,
        BusyListener,
        PlotConstants,
        PropertyChangeListener,
        PlotRegionListener,
        Constants {
  public static final String TITLE = "plot.panel.title";
  public static final String TITLE_FONT = "plot.panel.title.font";

  protected BusySupport busySupport = new BusySupport();
  
  /**
   * This vector is reset when an external call is made to a function which will
   * change the axes such as zoomByScale(). It is filled with the PlotAxis
   * encountered on the first pass of markAxisAsUpdated() and prevents any axis
   * from being redefined more than once while traversing all the PlotRegions.
   */
  protected Vector updatedAxes = null;
  
  protected JPopupMenu popupMenu;
  protected JMenuItem propMenuItem;
  protected PlotPanelPropertyFrame propertyFrame;
  protected boolean userChangeProps = true;
  private boolean allowLiftOut = true;
  private JButton liftout = null;
  
  protected transient DrawingContainer drawingArea = new DrawingContainer();
  
  /*
   * The four panels around the drawing area, holding axis views and docked
   * keys.
   */
  private transient AxisPanel[] axisPanels = new AxisPanel[4];
  
  /**
   * The PlotAxisViews added to this PlotPanel.
   */
  private Vector views = new Vector();
  
  /**
   * All the dockable components and what edge they are docked on.
   */
  private Hashtable dockedLocations = new Hashtable();
  
  /**
   * The PlotRegions currently admitted to this PlotPanel.
   */
  protected Vector regions = new Vector();
  
  /**
   * The PlotKeys currently admitted to this PlotPanel.
   */
  protected Vector keys = new Vector();
  protected String title = "";
  protected Font titleFont = GUIUtilities.getFontByLabel(TITLE_FONT, "dialog-bold-14");
  protected JComponent titleContainer = null;
  protected PropertyChangeSupport changes = new PropertyChangeSupport(this);
  protected Vector plListeners = null;
  protected DragLayer dragLayer = null;

  public PlotPanel() {
    this.initialise();
  }

  /**
   *
   * @param lift whether the panel may be lifted out
   */
  public PlotPanel(boolean lift) {
    this.allowLiftOut = lift;
    this.initialise();
  }

  /**
   *
   * @param title String
   */
  public PlotPanel(String title) {
    this.title = title;
    this.initialise();
  }

  /**
   *
   * @param title String
   * @param lift whether the panel may be lifted out
   */
  public PlotPanel(String title, boolean lift) {
    this.title = title;
    this.allowLiftOut = lift;
    this.initialise();
  }

  /**
   *
   * @param title String
   * @param da DrawingContainer
   */
  public PlotPanel(String title, DrawingContainer da) {
    this.title = title;
    this.initialise();
    // initialise installs the default drawing container first, and this call then swaps in da.
    this.setDrawingComponent(da);
  }

  protected void initialise() {
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    
    this.initialisePopuMenu();

    // The array index of each panel is the docking location used by setDockedLocation,
    // getAxisMinimumSize and setAxisMinimumSize. The directions make the first-added component sit
    // next to the drawing area on every edge.
    this.axisPanels[LEFT] = this.new YAxisPanel(1);
    this.axisPanels[RIGHT] = this.new YAxisPanel(0);
    this.axisPanels[BOTTOM] = this.new XAxisPanel(1);
    this.axisPanels[TOP] = this.new XAxisPanel(0);

    this.setLayout(gbl);

    // Left axis.
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    // Zero weight on the side axis panels sends all extra width to column 1, so the drawing area
    // takes the growth. Row 2 gets the vertical weight in the same way.
    gbc.weightx = 0;
    gbc.weighty = 1;
    gbc.fill = GridBagConstraints.BOTH;
    this.add(this.axisPanels[LEFT], gbc);

    // Right axis.
    gbc.gridx = 2;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0;
    gbc.weighty = 1;
    gbc.fill = GridBagConstraints.BOTH;
    this.add(this.axisPanels[RIGHT], gbc);

    // Bottom axis.
    gbc.gridx = 1;
    gbc.gridy = 3;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.BOTH;
    this.add(this.axisPanels[BOTTOM], gbc);

    // Top axis.
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.fill = GridBagConstraints.BOTH;
    this.add(this.axisPanels[TOP], gbc);

    // Title for the plot.
    this.titleContainer = new JComponent() {
      @Override
      public void paint(Graphics g) {
        super.paint(g);

        Dimension sz = this.getSize();
        g.setColor(this.getBackground());
        g.fillRect(0, 0, sz.width, sz.height);

        if (!"".equals(PlotPanel.this.title) && PlotPanel.this.showTitle()) {
          float height = sz.height;
          float centre = sz.width / 2f;

          g.setFont(PlotPanel.this.getTitleFont());
          g.setColor(Color.black);
          Draw.string(g, PlotPanel.this.title, centre, height - 2, 0.5f, 0);
        }
      }

      @Override
      public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();

        // The row is the title font height plus 4 pixels, for example 17 + 4 = 21. When no title
        // is drawn the row has zero height, so the top axis reaches the panel's upper edge.
        if (!"".equals(PlotPanel.this.title) && PlotPanel.this.showTitle()) {
          d.height =
              this.getFontMetrics(PlotPanel.this.getTitleFont()).getHeight() +
                  4;
        } else {
          d.height = 0;
        }

        return d;
      }
    };
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.BOTH;
    // The title takes row 0 above the top axis in the centre column, so it spans only the drawing
    // area's width.
    this.add(this.titleContainer, gbc);

    // The drawing area in the middle.
    this.setDrawingComponent(this.drawingArea);
  }

  protected void initialisePopuMenu() {
    JMenuItem popupMenuItem;

    // Initialise the popup menu.
    this.popupMenu = new JPopupMenu();

    popupMenuItem = new JMenuItem("Zoom in", KeyEvent.VK_Z);
    popupMenuItem.addActionListener(this);
    popupMenuItem.setActionCommand("zoom_in");
    popupMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, 0));
    popupMenuItem.setEnabled(true);
    this.popupMenu.add(popupMenuItem);

    popupMenuItem = new JMenuItem("Zoom out");
    popupMenuItem.addActionListener(this);
    popupMenuItem.setActionCommand("zoom_out");
    popupMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
        KeyEvent.CTRL_MASK));
    popupMenuItem.setEnabled(true);
    this.popupMenu.add(popupMenuItem);

    popupMenuItem = new JMenuItem("Fit to data", KeyEvent.VK_F);
    popupMenuItem.addActionListener(this);
    popupMenuItem.setActionCommand("fit");
    popupMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, 0));
    popupMenuItem.setEnabled(true);
    this.popupMenu.add(popupMenuItem);

    // Secondary fitting options for X and Y.
    popupMenuItem = new JMenuItem("Fit X data");
    popupMenuItem.addActionListener(this);
    popupMenuItem.setActionCommand("fit_x_data");
    popupMenuItem.setEnabled(true);
    this.popupMenu.add(popupMenuItem);

    popupMenuItem = new JMenuItem("Fit Y data");
    popupMenuItem.addActionListener(this);
    popupMenuItem.setActionCommand("fit_y_data");
    popupMenuItem.setEnabled(true);
    this.popupMenu.add(popupMenuItem);

    // Print preview is offered only when printing itself is allowed.
    if (Print.allowPrinting()) {
      popupMenuItem = new JMenuItem("Print ...", KeyEvent.VK_P);
      popupMenuItem.addActionListener(this);
      popupMenuItem.setActionCommand("print");
      popupMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, 0));
      popupMenuItem.setEnabled(true);
      this.popupMenu.add(popupMenuItem);

      if (Print.allowPrintPreview()) {
        popupMenuItem = new JMenuItem("Print preview ...");
        popupMenuItem.addActionListener(this);
        popupMenuItem.setActionCommand("print_preview");
        popupMenuItem.setEnabled(true);
        this.popupMenu.add(popupMenuItem);
      }
    }

    this.propMenuItem = new JMenuItem("Properties ...");
    this.propMenuItem.addActionListener(this);
    this.propMenuItem.setActionCommand("properties");
    // The item starts enabled because userChangeProps is already true when initialise runs from
    // the constructors.
    this.propMenuItem.setEnabled(this.userChangeProps);
    this.popupMenu.add(this.propMenuItem);
  }
  
  /**
   * Override this method to allow subclasses not to show a title.
   *
   * @return boolean
   */
  protected boolean showTitle() {
    return true;
  }
  
  /**
   * Returns a reference to the popup menu associated with a PlotPanel.
   *
   * @return javax.swing.JPopupMenu
   */
  public JPopupMenu getPopupMenu() {
    return this.popupMenu;
  }

  //------------------------------------------------------------------
  // Popup menu
  //------------------------------------------------------------------
  /**
   * Handles a popup menu or keyboard command.
   *
   * @param e
   *          java.awt.event.ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
    // Run the command later on the event dispatch thread.
    SwingUtilities.invokeLater(new PerformAction(e.getActionCommand()));
  }

  class PerformAction implements Runnable {
    private String cmd;

    /**
     *
     * @param cmd the action command to perform
     */
    PerformAction(String cmd) {
      this.cmd = cmd;
    }

    public void run() {
      // Unknown commands do nothing. "properties" checks userChangeProps again here, because it
      // may have been cleared between the event and this deferred run.
      if (this.cmd.equals("zoom_in")) {
        // Zoom in by 2^1/2 (so that two zooms will do a doubling).
        double zoomFactor = 1 / Math.sqrt(2);
        // The zoom centre is the drawing area's centre in screen pixels, using integer division.
        // For example, width 401 gives x 200.
        Dimension d = PlotPanel.this.drawingArea.getSize();
        GeoPoint p = new GeoPoint(d.width / 2, d.height / 2);

        PlotPanel.this.zoomByScale(p, zoomFactor, zoomFactor);
      } else if (this.cmd.equals("zoom_out")) {
        // Zoom out by 2^1/2.
        double zoomFactor = Math.sqrt(2);
        Dimension d = PlotPanel.this.drawingArea.getSize();
        GeoPoint p = new GeoPoint(d.width / 2, d.height / 2);

        PlotPanel.this.zoomByScale(p, zoomFactor, zoomFactor);
      } else if (this.cmd.equals("fit")) {
        PlotPanel.this.fitToData(true, true);
      } else if (this.cmd.equals("fit_x_data")) {
        PlotPanel.this.fitToData(true, false);
      } else if (this.cmd.equals("fit_y_data")) {
        PlotPanel.this.fitToData(false, true);
      } else if (this.cmd.equals("print")) {
        Print.component("Print " + PlotPanel.this.toString(), PlotPanel.this);
      } else if (this.cmd.equals("print_preview")) {
        Print.preview("Print " + PlotPanel.this.toString(), PlotPanel.this);
      } else if (this.cmd.equals("properties") && PlotPanel.this.userChangeProps) {
        if (PlotPanel.this.propertyFrame == null) {
          // The frame is built once and reused until properties are disallowed, which disposes it
          // and clears this field.
          PlotPanel.this.propertyFrame = new PlotPanelPropertyFrame(PlotPanel.this);
          PlotPanel.this.propertyFrame.setSize(640, 450);
        }

        PlotPanel.this.propertyFrame.setVisible(true);
      }
    }
  }

  //------------------------------------------------------------------
  // Access methods for the principal properties of the plot panel.
  //------------------------------------------------------------------
  /**
   * Gets the title of the PlotPanel. Title is typically displayed above
   * the plot panel graph region.
   *
   * @return java.lang.String
   */
  public String getTitle() {
    return this.title;
  }

  /**
   * Sets the title of the plot panel. Title is typically displayed above
   * the plot panel graph region.
   *
   * @param t java.lang.String
   */
  public void setTitle(String t) {
    String oldValue = this.title;

    this.title = t;
    this.changes.firePropertyChange(TITLE, oldValue, this.title);
    // Property change listeners are told before plot panel listeners.
    this.notifyPlotPanelListeners(PlotPanelEvent.PLOT_PANEL_PROPERTY_CHANGED);
  }

  /**
   * Gets the Title Font of the PlotPanel.
   *
   * @return java.awt.Font
   */
  public Font getTitleFont() {
    return this.titleFont;
  }

  /**
   * Sets the Title Font of the PlotPanel.
   *
   * @param tf java.awt.Font
   */
  public void setTitleFont(Font tf) {
    Font oldValue = this.titleFont;

    this.titleFont = tf;
    this.changes.firePropertyChange(TITLE_FONT, oldValue, this.titleFont);
    this.notifyPlotPanelListeners(PlotPanelEvent.PLOT_PANEL_PROPERTY_CHANGED);
  }

  /**
   * Returns the current DragLayer associated with this PlotPanel.
   *
   * @return DragLayer
   */
  public DragLayer getDragLayer() {
    return this.dragLayer;
  }

  /**
   * @param dl
   *          DragLayer
   */
  public void setDragLayer(DragLayer dl) {
    this.dragLayer = dl;
  }

  /**
   * Sets whether the property dialog will be available via the use of the popup
   * menu.
   *
   * @param changeProps
   *          boolean
   */
  public void setUserAllowedToChangeProperties(boolean changeProps) {
    this.userChangeProps = changeProps;
    this.propMenuItem.setEnabled(this.userChangeProps);

    // Disallowing properties closes and drops any open frame, so allowing them again later builds
    // a fresh one.
    if (!this.userChangeProps && (this.propertyFrame != null)) {
      this.propertyFrame.setVisible(false);
      this.propertyFrame.dispose();
      this.propertyFrame = null;
    }
  }

  /**
   *
   * @return boolean
   */
  public boolean isUserAllowedToChangeProperties() {
    return this.userChangeProps;
  }

  //------------------------------------------------------------------
  // Access methods to the managed PlotKeys, PlotRegions.
  //------------------------------------------------------------------

  /**
   * Returns a {@code PlotKeyIterator} over the set of {@code PlotKey}s
   * registered with the PlotPanel.
   * 
   * @return Returns an iterator over all the plotkeys associated with this
   *         PlotPanel
   */
  public PlotKeyIterator getPlotKeyIterator() {
    return new PlotKeyIterator(this.keys);
  }

  /**
   * Returns a {@code PlotRegionIterator} over the set of {@code PlotRegion}s
   * registered with the PlotPanel.
   * 
   * @return Returns an iterator over all the plotregions associated with this
   *         PlotPanel
   */
  public PlotRegionIterator getPlotRegionIterator() {
    return new PlotRegionIterator(this.regions);
  }

  /**
   * Returns the {@code PlotRegion} for the PlotPanel that is structured after
   * the arguments {@code xaxis} and {@code yaxis}.
   * 
   * @param xaxis
   *          The {@code PlotAxis} to tie the {@code PlotRegion} to on the
   *          X-axis.
   * @param yaxis
   *          The {@code PlotAxis} to tie the {@code PlotRegion} to on the
   *          Y-axis.
   * @return Returns the first matching PlotRegion within this PlotPanel.
   * @exception PlotException if no region uses both axes
   */
  public PlotRegion getPlotRegion(PlotAxis xaxis, PlotAxis yaxis)
      throws PlotException {
    PlotRegionIterator it = this.getPlotRegionIterator();
    PlotRegion r = null;

    while (it.hasNext()) {
      r = it.nextPlotRegion();

      // The first match in region order is returned, with axes compared by equals. If nothing
      // matches, a PlotException is thrown, so null is never returned.
      if (r.getXPlotAxis().equals(xaxis) && r.getYPlotAxis().equals(yaxis)) {
        return r;
      }
    }

    // No plot region of the correct type has been located.
    throw new PlotException(
        "Unable to locate the requested plot axis\nwithin the dependent " +
            "PlotRegions associated\nwith this PlotPanel.");
  }

  /**
   * Adds the {@code PlotRegion} to the PlotPanel. The PlotRegion argument must
   * be unbound or already bound to this PlotPanel.
   * 
   * @param region
   *          The PlotRegion to register with this PlotPanel.
   * @exception PlotException if the region is bound to another PlotPanel
   * @see PlotRegion
   */
  public void addPlotRegion(PlotRegion region) throws PlotException {
    // Reject a plot region that is bound to a different plotpanel.
    PlotPanel parentPP = region.getPlotPanel();

    // An unbound region, or one already bound to this panel, is accepted. A region bound to
    // another panel is rejected before anything changes.
    if ((parentPP != null) && !parentPP.equals(this)) {
      throw new PlotException("The PlotRegion was not bound to this PanelPanel " +
          "when constructed.");
    }

    // Check whether the PlotRegion has already been added.
    if (this.regions.contains(region)) {
      // A region already in the list is left as it is: no second listener is added and no event is
      // sent.
      return;
    }

    // Add the region to the list, update the plot panel and register interest
    // in the events.
    this.regions.addElement(region);
    region.setPlotPanel(this);
    region.addPlotRegionListener(this);

    // Need to notify anyone of the change that has occured.
    this.notifyPlotPanelListeners(PlotPanelEvent.PLOT_REGION_ADDED, region);
  }

  /**
   * Removes the {@code PlotRegion} and ties that are no longer required with
   * the {@code PlotPanel}.
   * 
   * @param region
   *          The PlotRegion to remove from this PlotPanel.
   * @see PlotRegion
   */
  public void removePlotRegion(PlotRegion region) {
    // Need to scan to see if the removal of the PlotRegion will result in any
    // of the axes associated with the PlotRegion being left redundant.

    // Get the references to the two axes from the PlotRegion before its
    // removal.
    PlotAxis xaxis = region.getXPlotAxis();
    PlotAxis yaxis = region.getYPlotAxis();

    // Unbind the region from this PlotPanel and its event handling, and
    // indicate the removal before the associated plot axes are removed.
    region.setPlotPanel(null);
    region.removePlotRegionListener(this);
    // The region is unbound, loses this listener and event 2 is sent whether or not it was in the
    // list. Only the axis clean-up below depends on the removal.
    this.notifyPlotPanelListeners(PlotPanelEvent.PLOT_REGION_REMOVED, region);

    // Remove the region from the list.
    if (this.regions.removeElement(region)) {
      // Now try to find the x and y axes associated with this PlotRegion. They
      // are retained only if they are used elsewhere.
      boolean foundX = false;
      boolean foundY = false;

      PlotRegionIterator it = this.getPlotRegionIterator();

      // An X axis counts as still in use only if a remaining region has it as its X axis. Y is
      // matched only against Y axes in the same way.
      while (it.hasNext()) {
        PlotRegion r = it.nextPlotRegion();

        if (r.getXPlotAxis().equals(xaxis)) {
          foundX = true;
        }

        if (r.getYPlotAxis().equals(yaxis)) {
          foundY = true;
        }
      }

      // An axis not used by any remaining region has its views removed.
      if (!foundX) {
        this.removePlotAxisViews(xaxis);
      }

      if (!foundY) {
        this.removePlotAxisViews(yaxis);
      }

      // The drawing area is now completely dirty...
      GUIUtilities.markCompletelyDirty(this);
    }
  }

  /**
   * Moves a particular {@code PlotRegion} one position up (towards the start)
   * in the region order of the {@code PlotPanel}.
   * 
   * @param pr
   *          The PlotRegion that is to be raised.
   * @return Returns true if the PlotRegion is not in this PlotPanel or is
   *         already at the top, false if it was raised.
   */
  public boolean raisePlotRegion(PlotRegion pr) {
    boolean atTop = false;

    if (this.regions.contains(pr)) {
      try {
        int i = this.regions.indexOf(pr);
        // At index 0, elementAt(-1) throws ArrayIndexOutOfBoundsException, which is caught here as
        // an IndexOutOfBoundsException. Both reads come before either write, so the list is never
        // half-swapped, and no event is sent.
        PlotRegion prev = (PlotRegion) this.regions.elementAt(i - 1);
        PlotRegion cur = (PlotRegion) this.regions.elementAt(i);

        // Swap with the previous region in the list.
        this.regions.setElementAt(cur, i - 1);
        this.regions.setElementAt(prev, i);

        // Notify listeners of the change.
        this.notifyPlotPanelListeners(PlotPanelEvent.PLOT_REGION_RAISED, pr);
      } catch (IndexOutOfBoundsException e) {
        atTop = true;
      }
    } else {
      atTop = true;
    }

    return atTop;
  }

  /**
   * Moves a particular {@code PlotRegion} one position down (towards the end)
   * in the region order of the {@code PlotPanel}.
   * 
   * @param pr
   *          The PlotRegion that is to be lowered.
   * @return Returns true if the PlotRegion is not in this PlotPanel or is
   *         already at the bottom, false if it was lowered.
   */
  public boolean lowerPlotRegion(PlotRegion pr) {
    boolean atBottom = false;

    if (this.regions.contains(pr)) {
      try {
        int i = this.regions.indexOf(pr);
        // At the last index, elementAt(i + 1) throws before anything is written. In that case true
        // is returned, nothing moves and no event is sent.
        PlotRegion cur = (PlotRegion) this.regions.elementAt(i);
        PlotRegion next = (PlotRegion) this.regions.elementAt(i + 1);

        // Swap with the next region in the list.
        this.regions.setElementAt(cur, i + 1);
        this.regions.setElementAt(next, i);

        // Notify listeners of the change.
        this.notifyPlotPanelListeners(PlotPanelEvent.PLOT_REGION_LOWERED, pr);
      } catch (IndexOutOfBoundsException e) {
        atBottom = true;
      }
    } else {
      atBottom = true;
    }

    return atBottom;
  }

  //------------------------------------------------------------------
  // Access methods to the managed views of PlotAxis
  //------------------------------------------------------------------

  /**
   * Returns a {@code PlotAxisViewIterator} over the set of {@code PlotAxisView}
   * s registered with the PlotPanel.
   * 
   * @return Returns an iterator over all PlotAxisViews assigned to this
   *         PlotPanel.
   */
  public PlotAxisViewIterator getPlotAxisViewIterator() {
    return new PlotAxisViewIterator(this.views);
  }

  /**
   * Returns an iterator over {@code PlotAxisView}s defined on the
   * {@code PlotPanel} for a given {@code PlotAxis}.
   * 
   * @param axis
   *          The reference to the {@code PlotAxis} to use as a match for
   *          returning {@code PlotAxisView}s.
   * @return Returns an iterator over the PlotAxisViews associated with a given
   *         PlotAxis for this PlotPanel.
   */
  public PlotAxisViewIterator getPlotAxisViewIterator(PlotAxis axis) {
    PlotAxisView view;
    PlotAxisViewIterator it;
    // The matching views are collected into a new vector, so the returned iterator is unaffected
    // by later changes to views.
    Vector limitedViews = new Vector();

    it = this.getPlotAxisViewIterator();

    while (it.hasNext()) {
      view = it.nextPlotAxisView();

      if (view.getPlotAxis().equals(axis)) {
        limitedViews.addElement(view);
      }
    }

    return new PlotAxisViewIterator(limitedViews);
  }

  /**
   * Adds a {@code PlotAxisView} to the {@code PlotPanel} for a
   * {@code PlotAxis} that is already used by one of its PlotRegions. Views
   * that are {@code PlotPanelComponent}s are docked at the given location.
   * 
   * @param view
   *          The PlotAxisView (or subsidiary) to add to the PlotPanel for a
   *          {@code PlotAxis} already associated with it.
   * @param loc
   *          The location to dock the {@code PlotPanelComponent} at.
   * @exception PlotException if the view's axis is not used by this PlotPanel
   * @see #removePlotAxisView
   * @see #removePlotAxisViews
   */
  public void addPlotAxisView(PlotAxisView view, int loc) throws PlotException {
    // Check to see that the axis used is in use by the PlotRegion for this
    // panel.
    boolean found = false;
    // The axis must be the X or Y axis of at least one admitted region. Otherwise nothing is
    // registered and a PlotException is thrown.
    PlotAxis a = view.getPlotAxis();
    PlotRegion r;
    PlotRegionIterator it;

    it = this.getPlotRegionIterator();

    while (it.hasNext() && !found) {
      r = it.nextPlotRegion();
      found = r.getXPlotAxis().equals(a);

      if (!found) {
        found = r.getYPlotAxis().equals(a);
      }
    }

    if (!found) {
      throw new PlotException("The PlotAxis specified for this view is not " +
          "associated with the PlotPanel.");
    }

    view.addPropertyChangeListener(this);

    // For a PlotPanelComponent, loc must be 0 to 3. The property listener is already attached by
    // this point.
    if (view instanceof PlotPanelComponent) {
      this.setDockedLocation((PlotPanelComponent) view, loc);
    }

    // Finally we can actually add in the axis.
    this.views.addElement(view);
  }

  /**
   * Removes the {@code PlotAxisView} from the {@code PlotPanel}.
   * 
   * @param view
   *          The {@code PlotAxisView} to remove from this PlotPanel.
   * @see #addPlotAxisView
   */
  public void removePlotAxisView(PlotAxisView view) {
    // The listener is detached even when the view is not in this panel. Undocking and the dirty
    // mark happen only when it was.
    view.removePropertyChangeListener(this);

    if (this.views.removeElement(view)) {
      if (view instanceof PlotPanelComponent) {
        int l = this.getDockedLocation((PlotPanelComponent) view);

        if (l >= 0) {
          this.axisPanels[l].remove((PlotPanelComponent) view);
        }
      }

      this.dockedLocations.remove(view);

      // The drawing area is now completely dirty...
      GUIUtilities.markCompletelyDirty(this);
    }
  }

  /**
   * Removes all PlotAxisViews associated with a PlotAxis for this PlotPanel.
   * Called when a PlotRegion is removed and its axis is no longer used.
   * 
   * @param axis
   *          The PlotAxis to match for PlotAxisView removals.
   * @see #addPlotAxisView
   */
  public void removePlotAxisViews(PlotAxis axis) {
    // The iterator walks that separate vector, so removing entries from views inside this loop is
    // allowed. The panel is marked dirty even when nothing matched.
    PlotAxisViewIterator it = this.getPlotAxisViewIterator(axis);
    PlotAxisView view;

    while (it.hasNext()) {
      view = it.nextPlotAxisView();

      if (this.views.removeElement(view)) {
        view.removePropertyChangeListener(this);

        if (view instanceof PlotPanelComponent) {
          int l = this.getDockedLocation((PlotPanelComponent) view);

          if (l >= 0) {
            this.axisPanels[l].remove((PlotPanelComponent) view);
          }
        }

        this.dockedLocations.remove(view);
      }
    }

    // The drawing area is now completely dirty...
    GUIUtilities.markCompletelyDirty(this);
  }


  //------------------------------------------------------------------
  // Access methods to the keys associated with the plot panel.
  //------------------------------------------------------------------

  /**
   * Adds a {@code PlotKey} to the {@code PlotPanel}.
   * 
   * @param key
   *          The PlotKey to add to the PlotPanel.
   * @see PlotKey
   */
  public void addPlotKey(PlotKey key) {
    if (key == null) {
      return;
    }

    // Invalidating before the changes and validating after them means layout runs once for the
    // whole change rather than per step.
    GUIUtilities.invalidate(this);

    if (!this.keys.contains(key)) {
      this.keys.addElement(key);
    }

    // propertyChange calls removePlotKey then this method, which detaches and re-attaches the
    // listener. That keeps a single registration across refreshes.
    key.addPropertyChangeListener(this);

    if (key.isDocked()) {
      this.setDockedLocation(key, key.getDockedLocation());
    } else {
      // An undocked key goes into the drawing area, with its undocked location as the add
      // constraint.
      this.drawingArea.add(key, new Integer(key.getUndockedLocation()));
    }

    GUIUtilities.validate(this);
  }

  /**
   * Removes the {@code PlotKey} from the {@code PlotPanel}.
   * 
   * @param key
   *          The PlotKey to remove from the PlotPanel.
   * @see #addPlotKey
   */
  public void removePlotKey(PlotKey key) {
    if (key == null) {
      return;
    }

    if (this.keys.removeElement(key)) {
      GUIUtilities.invalidate(this);

      key.removePropertyChangeListener(this);

      // A docked key is taken off its axis panel and out of the map. Any other key is removed from
      // the drawing area.
      int l = this.getDockedLocation(key);

      if (l >= 0) {
        this.axisPanels[l].remove(key);
        this.dockedLocations.remove(key);
      } else {
        this.drawingArea.remove(key);
      }

      GUIUtilities.validate(this);
    }
  }

  /**
   * Returns the space separated String for all the locations an input GeoPoint
   * p refers to in each of the PlotRegions maintained by this PlotPanel.
   * 
   * @param p
   *          a {@code GeoPoint} reference for the target location on the
   *          PlotPanel being converted.
   * 
   * @return String of space spearated locations for use with status line etc...
   */
  public String getPositionAsText(GeoPoint p) {
    PlotRegionIterator it;
    PlotRegion pr;
    GeoPoint c;
    String text = "";

    it = this.getPlotRegionIterator();

    while (it.hasNext()) {
      pr = it.nextPlotRegion();
      c = pr.fromScreen(p);

      if (pr.independentAxes()) {
        text += pr.getXPositionAsText(c);
        text += " ";
        text += pr.getYPositionAsText(c);
      } else {
        text += pr.getPositionAsText(c);
      }

      // Every region's text is followed by a space, so the result ends in a space. With no regions
      // the result is "".
      text += " ";
    }

    return text;
  }

  //------------------------------------------------------------------
  // Standard access to property listeners etc. for changes to values.
  //------------------------------------------------------------------
  /**
   *
   * @param pcl PropertyChangeListener
   */
  public void addPropertyChangeListener(PropertyChangeListener pcl) {
    this.changes.addPropertyChangeListener(pcl);
  }

  /**
   *
   * @param pcl PropertyChangeListener
   */
  public void removePropertyChangeListener(PropertyChangeListener pcl) {
    this.changes.removePropertyChangeListener(pcl);
  }

  //------------------------------------------------------------------
  // Drawing area. The PlotRegions are bound to the PlotPanel rather than to
  // the drawing component, so the drawing component can be replaced.
  //------------------------------------------------------------------
  /**
   *
   * @return javax.swing.JComponent
   */
  public JComponent getDrawingComponent() {
    return this.drawingArea;
  }

  /**
   * @param da
   *          DrawingContainer
   */
  public void setDrawingComponent(DrawingContainer da) {
    // The same four keystrokes registered below are unregistered from the old container. Clearing
    // its panel reference then stops it calling back into this panel.
    if (this.drawingArea != null) {
      this.drawingArea.unregisterKeyboardAction(KeyStroke.getKeyStroke(
          KeyEvent.VK_Z, KeyEvent.CTRL_MASK));
      this.drawingArea.unregisterKeyboardAction(KeyStroke.getKeyStroke(
          KeyEvent.VK_Z, 0));
      this.drawingArea.unregisterKeyboardAction(KeyStroke.getKeyStroke(
          KeyEvent.VK_F, 0));
      this.drawingArea.unregisterKeyboardAction(KeyStroke.getKeyStroke(
          KeyEvent.VK_P, 0));
      this.remove(this.drawingArea);

      // Stop the old container from calling back into this plot panel.
      this.drawingArea.setPlotPanel(null);
    }

    // da must not be null. It takes the grid cell at column 1, row 2, between the four axis
    // panels.
    this.drawingArea = da;
    this.drawingArea.setPlotPanel(this);
    // WHEN_FOCUSED means these shortcuts act only while the drawing area has keyboard focus. The
    // popup menu accelerators show the same keys.
    this.drawingArea.registerKeyboardAction(this, "zoom_out", KeyStroke.getKeyStroke(
        KeyEvent.VK_Z, KeyEvent.CTRL_MASK),
        JComponent.WHEN_FOCUSED);
    this.drawingArea.registerKeyboardAction(this, "zoom_in", KeyStroke.getKeyStroke(
        KeyEvent.VK_Z, 0), JComponent.WHEN_FOCUSED);
    this.drawingArea.registerKeyboardAction(this, "fit", KeyStroke.getKeyStroke(
        KeyEvent.VK_F, 0), JComponent.WHEN_FOCUSED);
    this.drawingArea.registerKeyboardAction(this, "print", KeyStroke.getKeyStroke(
        KeyEvent.VK_P, 0), JComponent.WHEN_FOCUSED);

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.fill = GridBagConstraints.BOTH;
    this.add(this.drawingArea, gbc);
  }

  //------------------------------------------------------------------
  // Docking locations for keys and colour panels and things.
  //------------------------------------------------------------------

  /**
   * Returns the edge this component is docked at.
   * 
   * @return the docked location, or -1 if the component is not docked
   */
  public int getDockedLocation(PlotPanelComponent c) {
    try {
      // Hashtable.get returns null for a component that is not docked, and it throws for a null
      // key. Either way the unboxing fails with NullPointerException and -1 is returned.
      return ((Integer) this.dockedLocations.get(c)).intValue();
    } catch (NullPointerException e) {
      return -1;
    }
  }

  /**
   *
   * @param c PlotPanelComponent
   * @param loc int
   */
  public void setDockedLocation(PlotPanelComponent c, int loc) {
    // put returns the previous edge, so moving a component first takes it off its old axis panel.
    // Re-docking on the same edge removes and re-adds it, which moves it to the end of that
    // panel's component order.
    Object prev = this.dockedLocations.put(c, new Integer(loc));

    // Now delete it elsewhere!
    if (prev != null) {
      int oloc = ((Integer) prev).intValue();
      this.axisPanels[oloc].remove(c);
    }

    // loc is an index into axisPanels and must be 0 to 3: 0 left, 1 right, 2 bottom, 3 top. The
    // map entry is written before this line runs.
    this.axisPanels[loc].add(c);

    // The drawing area is now completely dirty...
    GUIUtilities.markCompletelyDirty(this);
  }

  //------------------------------------------------------------------
  // Overidden method for toString().
  //------------------------------------------------------------------

  /**
   * Returns the title of this PlotPanel, can be used in listings and menus.
   *
   * @return java.lang.String
   */
  public String toString() {
    // This text also names print jobs, as "Print " plus this string.
    return !"".equals(this.title) ? this.title : "Plot panel";
  }

  //------------------------------------------------------------------
  // Access to minimum sizes for the axis for layout conflicts.
  //------------------------------------------------------------------

  /**
   * @param loc
   *          int
   * @return Dimension
   */
  public Dimension getAxisMinimumSize(int loc) {
    // loc is 0 left, 1 right, 2 bottom, 3 top.
    return this.axisPanels[loc].getMinimumSize();
  }

  /**
   * @param loc
   *          int
   * @param d
   *          java.awt.Dimension
   */
  public void setAxisMinimumSize(int loc, Dimension d) {
    this.axisPanels[loc].setMinimumSize(d);
  }

  //------------------------------------------------------------------
  // Convenience functions to apply data fitting to the axis.
  //------------------------------------------------------------------

  /**
   * Fits the X and Y axis extents to the data held in the data layers
   * associated with the entire PlotPanel.
   * 
   * @param fitX
   *          A boolean indication of whether any X axes should have their
   *          autoscaling enabled.
   * @param fitY
   *          A boolean indication of whether any Y axes should have their
   *          autoscaling enabled.
   */
  public void fitToData(boolean fitX, boolean fitY) {
    PlotRegion pr;
    PlotRegionIterator it;

    it = this.getPlotRegionIterator();

    while (it.hasNext()) {
      pr = it.nextPlotRegion();

      if (fitX) {
        try {
          // A shared axis is set once per region using it. Since the value is always true, the
          // repetition gives the same result. updatedAxes is not used here.
          pr.getXPlotAxis().setAutoScaling(true);
        } catch (PropertyVetoException e) {
          // A vetoed change leaves the axis as it is.
        }
      }

      if (fitY) {
        try {
          pr.getYPlotAxis().setAutoScaling(true);
        } catch (PropertyVetoException e) {
          // A vetoed change leaves the axis as it is.
        }
      }
    }

    // The drawing area is now completely dirty...
    GUIUtilities.markCompletelyDirty(this);
  }

  //------------------------------------------------------------------
  // Scaling functions that turn off autoscaling for a particular axis.
  //------------------------------------------------------------------

  /**
   * Scale the axes of all PlotRegions by a given fraction, centring the
   * scaling at a particular screen coordinate.
   * 
   * The factors {@code scalex} and {@code scaley} multiply the corresponding
   * axes ranges: values below 1 zoom in, values above 1 zoom out. Autoscaling
   * is turned off for every axis that is changed.
   * 
   * @param p
   *          The screen co-ordinates of where to centre the scaling.
   * @param scalex
   *          The factor by which to scale the plot's X axes range.
   * @param scaley
   *          The factor by which to scale the plot's Y axes range.
   */
  public void zoomByScale(GeoPoint p, double scalex, double scaley) {
    PlotRegionIterator it;

    // Clear the vector of axes that have been updated for the prevention of any
    // later modifications.
    this.clearUpdatedAxes();

    // Regions are visited in list order, and a shared axis is zoomed only by the first region that
    // reaches it. That region's fromScreen mapping therefore decides where a shared axis is
    // centred.
    it = this.getPlotRegionIterator();

    while (it.hasNext()) {
      this.zoomByScale(it.nextPlotRegion(), p, scalex, scaley);
    }
  }

  /**
   * Changes the {@code AxisExtent} for the X and Y axes for all the PlotRegions
   * so that they match the arguments.
   * 
   * @param xextent
   *          The {@code AxisExtent} to apply to all X axes used by associated
   *          PlotRegions of the PlotPanel.
   * @param yextent
   *          The {@code AxisExtent} to apply to all Y axes used by associated
   *          PlotRegions of the PlotPanel.
   */
  public void scaleToExtent(AxisExtent xextent, AxisExtent yextent) {
    PlotRegionIterator it;

    // Clear the vector of axes that have been updated for the prevention of any
    // later modifications.
    this.clearUpdatedAxes();

    // Every region applies the same extents, so an axis shared by several regions ends up with the
    // same value whichever region sets it.
    it = this.getPlotRegionIterator();

    while (it.hasNext()) {
      this.scaleToExtent(it.nextPlotRegion(), xextent, yextent);
    }
  }

  /**
   * Changes the {@code AxisExtent} for the X and Y axes for a PlotRegion so
   * that they match the arguments. A null extent leaves that axis unchanged.
   * 
   * @param pr
   *          A {@code PlotRegion} used to provide a pair of X and Y axes
   *          together.
   * @param xextent
   *          The {@code AxisExtent} to apply to the X axis of the
   *          {@code PlotRegion}.
   * @param yextent
   *          The {@code AxisExtent} to apply to the Y axis of the
   *          {@code PlotRegion}.
   */
  public void scaleToExtent(PlotRegion pr,
                            AxisExtent xextent,
                            AxisExtent yextent) {
    PlotAxis xaxis = null;
    PlotAxis yaxis = null;

    // A veto from either call skips the rest of this block, so the axis keeps its old extent and
    // is not marked. This method does not consult axisNotUpdated, so it applies even to axes
    // already marked.
    if (xextent != null) {
      xaxis = pr.getXPlotAxis();

      try {
        xaxis.setAutoScaling(false);
        xaxis.setAxisExtent(xextent);
        this.markAxisAsUpdated(xaxis);
      } catch (PropertyVetoException e) {
      }
    }

    if (yextent != null) {
      yaxis = pr.getYPlotAxis();

      try {
        yaxis.setAutoScaling(false);
        yaxis.setAxisExtent(yextent);
        this.markAxisAsUpdated(yaxis);
      } catch (PropertyVetoException e) {
      }
    }
  }

  /**
   * Scale the axes of the specified plot region by a given fraction, centring
   * the scaling at a particular screen coordinate.
   * 
   * The factors {@code scalex} and {@code scaley} multiply the corresponding
   * axes ranges: values below 1 zoom in, values above 1 zoom out. An axis
   * already changed since the last {@link #clearUpdatedAxes()} is left alone.
   * Aspect preserving regions are scaled by a single factor.
   * 
   * @param pr
   *          The {@code PlotRegion} for a particular graph to zoom.
   * @param p
   *          The screen co-ordinates of where to centre the scaling.
   * @param scalex
   *          The factor by which to scale the plot's X axes range.
   * @param scaley
   *          The factor by which to scale the plot's Y axes range.
   */
  public void zoomByScale(PlotRegion pr,
                          GeoPoint p,
                          double scalex,
                          double scaley) {
    // Convert screen point into plot point.
    GeoPoint c = pr.fromScreen(p);
    PlotAxis xaxis = pr.getXPlotAxis();
    PlotAxis yaxis = pr.getYPlotAxis();

    // Aspect preserving regions only allow a pure zoom (equal scaling).
    if (pr instanceof AspectPreservingPlotRegion) {
      // Choose a single scale: the smaller factor when scalex >= 1, the
      // larger one otherwise.
      double scale = (scalex >= 1) ? ((scalex > scaley) ? scaley : scalex)
          : ((scalex < scaley) ? scaley : scalex);
      // The single scale chosen above is the smaller factor when scalex is at least 1 and the
      // larger factor otherwise. For example, scalex 1.5 and scaley 1.2 give 1.2, and scalex 0.5
      // and scaley 0.7 give 0.7. The menu zoom passes equal factors, so it uses 1/sqrt(2) or
      // sqrt(2) unchanged.
      AspectPreservingPlotRegion appr = (AspectPreservingPlotRegion) pr;

      // Turn off autoscaling for the associated axes and preserve the aspect.
      if (this.axisNotUpdated(xaxis) && this.axisNotUpdated(yaxis)) {
        // Both axes are marked before autoscaling is turned off, so a vetoed change still stops a
        // later region sharing either axis from zooming it again in this pass. If either axis was
        // already marked, this region changes neither axis.
        this.markAxisAsUpdated(xaxis);
        this.markAxisAsUpdated(yaxis);

        try {
          xaxis.setAutoScaling(false);
          yaxis.setAutoScaling(false);
        } catch (PropertyVetoException e) {
          // A vetoed change leaves the axis as it is.
        }

        // The new scale factor is the current one times scale, centred on the plot point under p.
        // For example, a factor of 2 zoomed in by 1/sqrt(2) becomes about 1.414.
        appr.setExtent(appr.getJustification(), c, appr.getScaleFactor() *
            scale);
      }
    }
    else {
      AxisExtent xe = xaxis.getAxisExtent();
      AxisExtent ye = yaxis.getAxisExtent();

      // Find the plane point where the new ranges are to be centred.
      double x = c.getX();
      double y = c.getY();
      // Each new extent is centred on the plot point under p, not on the old centre, so a zoom
      // also recentres. For example, with range 10, scalex 1/sqrt(2) and c.x 5, xdelta is about
      // 3.54 and the new X extent is about 1.46 to 8.54.
      double xdelta = (xe.getRange() * scalex) / 2.0;
      double ydelta = (ye.getRange() * scaley) / 2.0;

      AxisExtent newXExtent =
          new AxisExtent(x - xdelta, x + xdelta);
      AxisExtent newYExtent =
          new AxisExtent(y - ydelta, y + ydelta);

      // If the deltas are being set for any particular axis make sure autoscale
      // is zapped off.
      if (scalex != 1.0) {
        // A factor of exactly 1.0 leaves that axis, its autoscaling and its updated mark
        // untouched. Otherwise the axis is marked first, so a veto still blocks a second change in
        // the same pass.
        if (this.axisNotUpdated(xaxis)) {
          this.markAxisAsUpdated(xaxis);

          try {
            xaxis.setAutoScaling(false);
            xaxis.setAxisExtent(newXExtent);
          } catch (PropertyVetoException e) {
            // A vetoed change leaves the axis as it is.
          }
        }
      }

      if (scaley != 1.0) {
        if (this.axisNotUpdated(yaxis)) {
          this.markAxisAsUpdated(yaxis);

          try {
            yaxis.setAutoScaling(false);
            yaxis.setAxisExtent(newYExtent);
          } catch (PropertyVetoException e) {
            // A vetoed change leaves the axis as it is.
          }
        }
      }
    }
  }

  /**
   * Translate the axes by a given fraction of their respective ranges. The
   * factors {@code xoffset} and {@code yoffset}, multiplied by the range, are
   * added to the upper and lower end of the corresponding axes; the direction
   * is reversed for inverted axes. Autoscaling is turned off for every axis
   * that is shifted.
   * 
   * @param pr
   *          The {@code PlotRegion} assigned to a particular graph who's axes
   *          are to be shifted.
   * @param xoffset
   *          The fraction by which to shift the plot's X axes range.
   * @param yoffset
   *          The fraction by which to shift the plot's Y axes range.
   */
  public void shiftByOffset(PlotRegion pr, double xoffset, double yoffset) {
    // updatedAxes is not cleared here. An axis marked since the last clearUpdatedAxes() is
    // skipped, so callers shifting several regions should clear it first.
    PlotAxis xaxis = pr.getXPlotAxis();
    double mxoff = xaxis.isInverted() ? (-xoffset) : xoffset;
    AxisExtent xextent = xaxis.getAxisExtent();

    // The offset is a fraction of the current range, negated for an inverted axis. For example,
    // extent 0..10 with offset 0.1 becomes 1..11, or -1..9 when inverted. A zero offset or a zero
    // range leaves the axis unchanged below.
    mxoff = mxoff * xextent.getRange();

    AxisExtent newXExtent =
        new AxisExtent(xextent.getLower() + mxoff, xextent.getUpper() +
            mxoff);

    PlotAxis yaxis = pr.getYPlotAxis();
    double myoff = yaxis.isInverted() ? (-yoffset) : yoffset;
    AxisExtent yextent = yaxis.getAxisExtent();
    myoff = myoff * yextent.getRange();

    AxisExtent newYExtent =
        new AxisExtent(yextent.getLower() + myoff, yextent.getUpper() +
            myoff);

    // If the deltas are being set for any particular axis make sure auto scale
    // is zapped off.
    if (mxoff != 0.0) {
      if (this.axisNotUpdated(xaxis)) {
        this.markAxisAsUpdated(xaxis);

        try {
          xaxis.setAxisExtent(newXExtent);
          xaxis.setAutoScaling(false);
        } catch (PropertyVetoException e) {
          // A vetoed change leaves the axis as it is.
        }
      }
    }

    if (myoff != 0.0) {
      if (this.axisNotUpdated(yaxis)) {
        this.markAxisAsUpdated(yaxis);

        try {
          yaxis.setAxisExtent(newYExtent);
          yaxis.setAutoScaling(false);
        } catch (PropertyVetoException e) {
          // A vetoed change leaves the axis as it is.
        }
      }
    }
  }

  //------------------------------------------------------------------
  // Protocol for watching over the zoom functions that maybe associated with
  // more than one PlotRegion. Intended to stop the same axis being modified
  // more than once without stopping the update of all the axes by the effect
  // of the zoom.
  //------------------------------------------------------------------

  /**
   * Removes all the updated axis markers. Call before any external changes to
   * the PlotRegions/PlotAxes.
   */
  public void clearUpdatedAxes() {
    // A null vector means no axis is marked, so every axis may change until markAxisAsUpdated is
    // called.
    this.updatedAxes = null;
  }

  /**
   * Call to mark an axis As having been changed by an external change to
   * itself.
   * 
   * @param pa
   *          the responsible axis.
   */
  public void markAxisAsUpdated(PlotAxis pa) {
    // The vector is created on the first mark after a clear. Marking the same axis twice keeps a
    // single entry.
    if (this.updatedAxes == null) {
      this.updatedAxes = new Vector();
    }

    if (!this.updatedAxes.contains(pa)) {
      this.updatedAxes.addElement(pa);
    }
  }

  /**
   * Allows a test as to whether an axis may be updated as a result of a change
   * in one of the PlotRegions.
   * 
   * @param pa
   *          The axis to check.
   */
  public boolean axisNotUpdated(PlotAxis pa) {
    if (this.updatedAxes == null) {
      return true;
    }

    return !this.updatedAxes.contains(pa);
  }

  /**
   * Synchronized paint so that only one paint cycle can be done at a time;
   * busy listeners are told when painting starts and ends.
   */
  public synchronized void paint(Graphics g) {
    try {
      // finally guarantees the end notification (32) follows the start notification (16) even when
      // painting throws.
      notifyBusyListeners(this, BusyEvent.BUSY);
      super.paint(g);
    }
    finally {
      notifyBusyListeners(this, BusyEvent.IDLE);
    }
  }

  /**
   * Synchronized print so that only one paint cycle can be done at a time;
   * busy listeners are told when printing starts and ends.
   */
  public synchronized void print(Graphics g) {
    try {
      notifyBusyListeners(this, BusyEvent.BUSY);
      super.print(g);
    }
    finally {
      notifyBusyListeners(this, BusyEvent.IDLE);
    }
  }

  // implements BusyListener
  /**
   * Forwards a busy event to this panel's busy listeners.
   *
   * @param e BusyEvent
   */
  public void busyStatus(BusyEvent e) {
    // The event's id is passed on, but the source becomes this panel.
    notifyBusyListeners(this, e.getID());
  }

  /**
   *
   * @param bl BusyListener
   */
  public void addBusyListener(BusyListener bl) {
    this.busySupport.addBusyListener(bl);
  }

  /**
   *
   * @param bl BusyListener
   */
  public void removeBusyListener(BusyListener bl) {
    this.busySupport.removeBusyListener(bl);
  }

  /**
   *
   * @param o Object
   * @param id int
   */
  public void notifyBusyListeners(Object o, int id) {
    this.busySupport.notifyBusyListeners(o, id);
  }

  /**
   *
   * @param b boolean
   */
  public void setBusy(boolean b) {
    // true sends the same id that paint sends on start, and false the id it sends on end.
    this.busySupport.notifyBusyListeners(this,
        b ? BusyEvent.BUSY : BusyEvent.IDLE);
  }
  
  /**
   * Every increment is sent with the starting id 16, carrying the message and increment count.
   */
  public void busyStatusIncrement(Object source, int currentIncrement,
                                  String message) {
    // Cascade up the message
    this.busySupport.notifyBusyListeners(new BusyEvent(this,
        BusyEvent.BUSY, message, currentIncrement));
  }

  //------------------------------------------------------------------
  // Whenever a PropertyChange event is fired by a view or key the PlotPanel
  // is invalidated and validated again.
  //------------------------------------------------------------------

  public void propertyChange(PropertyChangeEvent pce) {
    // If the update came from one of the plot panel keys then remove and re-add
    // it so that its docking is refreshed.
    GUIUtilities.invalidate(this);

    // Any property change on a key removes the key and adds it back, so a changed docked state or
    // location takes effect. Other sources only trigger a re-layout.
    if (pce.getSource() instanceof PlotKey) {
      PlotKey key = (PlotKey) pce.getSource();

      this.removePlotKey(key);
      this.addPlotKey(key);
    }

    GUIUtilities.validate(this);
  }

  //------------------------------------------------------------------
  // Managed event listeners for plot panel operations. Protocol
  // for adding, removing and notifying those listeners.
  //------------------------------------------------------------------

  /**
   * Add a {@code PlotPanelListener} to the {@code PlotPanel}.
   * <p>
   * Actions that can be listened for:
   * <ul>
   * <li>PlotRegion addition/removal from the PlotPanel primitive list
   * (PlotRegion)</li>
   * <li>Z-order changes for PlotRegions (PlotRegion)</li>
   * <li>PlotPanel property modifications (PlotPanel)</li>
   * <li>PlotRegion events (PlotRegion)</li>
   * <li>DataLayer events (PlotRegion, DataLayer)</li>
   * <li>Nested exceptions</li>
   * </ul>
   * 
   * @param prl
   *          The PlotPanelListener to add to the PlotPanel event listener
   *          collection.
   */
  public void addPlotPanelListener(PlotPanelListener prl) {
    if (this.plListeners == null) {
      this.plListeners = new Vector();
    }

    this.plListeners.addElement(prl);
  }

  /**
   * Removes a {@code PlotPanelListener} from the {@code PlotPanel} event
   * listener collection.
   * 
   * @param prl
   *          The PlotPanelListener to remove from the PlotPanel event listener
   *          collection.
   */
  public void removePlotPanelListener(PlotPanelListener prl) {
    if (this.plListeners == null) {
      return;
    }

    this.plListeners.removeElement(prl);
  }

  /**
   * Invokes the {@code PlotPanelEvent} of the type supplied for the argument
   * {@code id}. This will result in all listeners registered with the
   * PlotPanel being notified.
   * 
   * @param id
   *          The type of PlotPanelEvent to notify all the listeners of.
   */
  protected void notifyPlotPanelListeners(int id) {
    this.notifyPlotPanelListeners(new PlotPanelEvent(this, id));
  }

  /**
   * Invokes the {@code PlotPanelEvent} of the type supplied for the argument
   * {@code id}. This will result in all the listeners registered with the
   * PlotPanel being notified.
   * 
   * @param id
   *          The type of PlotPanelEvent to notify all the listeners of.
   * @param pr
   *          The PlotRegion that generated the event.
   */
  protected void notifyPlotPanelListeners(int id, PlotRegion pr) {
    this.notifyPlotPanelListeners(new PlotPanelEvent(this, id, pr));
  }

  /**
   * Invokes the {@code PlotPanelEvent} for a {@code PlotRegionEvent} of the
   * type supplied for the argument {@code id}. This will result in all
   * the listeners registered with the PlotPanel being notified.
   * 
   * @param id
   *          The type of PlotPanelEvent to notify all the listeners of.
   * @param pr
   *          The PlotRegion that generated the event.
   * @param prEvent
   *          The PlotRegionEvent instance that prompted the PlotPanelEvent.
   */
  protected void notifyPlotPanelListeners(int id,
                                          PlotRegion pr,
                                          PlotRegionEvent prEvent) {
    this.notifyPlotPanelListeners(new PlotPanelEvent(this, id, pr, prEvent));
  }

  /**
   * Invokes the {@code PlotPanelEvent} for a {@code DataLayerEvent} of the
   * type supplied for the argument {@code id}. This will result in all the
   * listeners registered with the PlotPanel being notified.
   * 
   * @param id
   *          The type of PlotPanelEvent to notify all the listeners of.
   * @param pr
   *          The PlotRegion that generated the event.
   * @param dlEvent
   *          The DataLayerEvent instance that prompted the PlotPanelEvent.
   */
  protected void notifyPlotPanelListeners(int id,
                                          PlotRegion pr,
                                          DataLayerEvent dlEvent) {
    this.notifyPlotPanelListeners(new PlotPanelEvent(this, id, pr, dlEvent));
  }

  /**
   * Invokes the {@code PlotPanelEvent} for a {@code NestedException}.
   *
   * @param id
   *          The type of PlotPanelEvent to notify all the listeners of.
   * @param ne
   *          The exception to report.
   */
  protected void notifyPlotPanelListeners(int id, NestedException ne) {
    this.notifyPlotPanelListeners(new PlotPanelEvent(this, id, ne));
  }

  /**
   * Invokes the {@code PlotPanelEvent} for all the listeners registered with
   * the PlotPanel. The type of the event is taken from the
   * {@code PlotPanelEvent} instance argument.
   * 
   * @param ppEvent
   *          The PlotPanelEvent instance to be fired through the listeners.
   */
  protected void notifyPlotPanelListeners(PlotPanelEvent ppEvent) {
    PlotPanelListener l;
    Vector targets;

    // Clone the listeners so it can be handed in a threaded situation.
    synchronized (this) {
      // With no listener ever added, the method returns here, so an id 8 event is then not logged
      // below either.
      if (this.plListeners == null) {
        return;
      }

      // The listeners are copied under the lock and called outside it. A listener may therefore
      // add or remove listeners during dispatch without affecting this pass. The same monitor is
      // held by paint and print.
      targets = (Vector) this.plListeners.clone();
    }

    for (int i = 0; i < targets.size(); i++) {
      l = (PlotPanelListener) targets.elementAt(i);

      // Ids used in this class: 1 add, 2 remove, 3 lower, 4 raise, 5 title or title font, 6 region
      // events, 7 data layer events, 8 nested exception. Any other id reaches no listener.
      switch (ppEvent.getID()) {
        case PlotPanelEvent.PLOT_REGION_ADDED:
          l.plotRegionAdded(ppEvent);
          break;

        case PlotPanelEvent.PLOT_REGION_REMOVED:
          l.plotRegionRemoved(ppEvent);
          break;

        case PlotPanelEvent.PLOT_REGION_LOWERED:
          l.plotRegionLowered(ppEvent);
          break;

        case PlotPanelEvent.PLOT_REGION_RAISED:
          l.plotRegionRaised(ppEvent);
          break;

        case PlotPanelEvent.PLOT_PANEL_PROPERTY_CHANGED:
          l.plotPanelPropertyChanged(ppEvent);
          break;

        case PlotPanelEvent.PLOT_REGION_EVENT:
          l.plotRegionEvent(ppEvent);
          break;

        case PlotPanelEvent.DATA_LAYER_EVENT:
          l.dataLayerEvent(ppEvent);
          break;

        case PlotPanelEvent.NESTED_EXCEPTIONS:
          l.plotPanelNestedException(ppEvent);
          break;

        default:
      }
    }

    // Nested exceptions are logged after every listener has been told, whatever the listeners did
    // with them.
    if (ppEvent.getID() == PlotPanelEvent.NESTED_EXCEPTIONS) {
      this.error(ppEvent.getNestedException(), true);
    }
  }

  //------------------------------------------------------------------
  // Events fired by primitives in a PlotPanel
  //------------------------------------------------------------------

  /**
   * Fired when the minimum and maximum values for the X axis and Y axis of a
   * PlotRegion are changed.
   * 
   * @param e
   *          The PlotRegionEvent instance which describes the event fired by
   *          the PlotRegion.
   */
  public void extentChanged(PlotRegionEvent e) {
    this.notifyPlotPanelListeners(PlotPanelEvent.PLOT_REGION_EVENT, e.getPlotRegion(), e);
    GUIUtilities.markCompletelyDirty(this);
  }

  /**
   * Fires an event indicating that a {@code DataLayer} has been added to the
   * {@code PlotRegion}.
   * 
   * @param e
   *          The PlotRegionEvent instance which describes the event fired by
   *          the PlotRegion.
   */
  public void dataLayerAdded(PlotRegionEvent e) {
    this.notifyPlotPanelListeners(PlotPanelEvent.PLOT_REGION_EVENT, e.getPlotRegion(), e);

    GUIUtilities.markCompletelyDirty(this);
  }

  /**
   * Fires an event indicating that a {@code DataLayer} for the
   * {@code PlotRegion}has been removed.
   * 
   * @param e
   *          The PlotRegionEvent instance which describes the event fired by
   *          the PlotRegion.
   */
  public void dataLayerRemoved(PlotRegionEvent e) {
    this.notifyPlotPanelListeners(PlotPanelEvent.PLOT_REGION_EVENT, e.getPlotRegion(), e);

    GUIUtilities.markCompletelyDirty(this);
  }

  /**
   * Fires an event indicating that a {@code DataLayer} has been lowered.
   * 
   * @param e
   *          The PlotRegionEvent instance which describes the event fired by
   *          the PlotRegion.
   */
  public void dataLayerLowered(PlotRegionEvent e) {
    this.notifyPlotPanelListeners(PlotPanelEvent.PLOT_REGION_EVENT, e.getPlotRegion(), e);

    GUIUtilities.markCompletelyDirty(this);
  }

  /**
   * Fires an event indicating that a {@code DataLayer} has been raised.
   * 
   * @param e
   *          The PlotRegionEvent instance which describes the event fired by
   *          the PlotRegion.
   */
  public void dataLayerRaised(PlotRegionEvent e) {
    this.notifyPlotPanelListeners(PlotPanelEvent.PLOT_REGION_EVENT, e.getPlotRegion(), e);

    GUIUtilities.markCompletelyDirty(this);
  }

  /**
   * Fires an event indicating that the state of a {@code DataLayer} has changed.
   * 
   * @param e
   *          The PlotRegionEvent instance which describes the event fired by
   *          the PlotRegion.
   */
  public void dataLayerEvent(PlotRegionEvent e) {
    this.notifyPlotPanelListeners(PlotPanelEvent.DATA_LAYER_EVENT, e
        .getPlotRegion(), e.getDataLayerEvent());

    // Only the drawing area is repainted.
    drawingArea.repaint();
  }

  /**
   * Fires an event indicating that the editability of a {@code PlotRegion}
   * has changed.
   * 
   * @param e
   *          The PlotRegionEvent instance which describes the event fired by
   *          the PlotRegion.
   */
  public void plotRegionEditable(PlotRegionEvent e) {
    this.notifyPlotPanelListeners(PlotPanelEvent.PLOT_REGION_EVENT, e.getPlotRegion(), e);

    GUIUtilities.markCompletelyDirty(this);
  }

  //------------------------------------------------------------------
  // Drawing area panels
  //------------------------------------------------------------------

  /**
   * A panel on one edge of the drawing area holding axis views and docked
   * components.
   */
  protected class AxisPanel extends JComponent {
    protected GridBagLayout gbl;
    protected Dimension minsize = new Dimension(0, 0);
    protected int direction;

    /**
     * @param dir
     *          the order in which the components are stacked
     */
    public AxisPanel(int dir) {
      this.setLayout(new GridBagLayout());

      this.gbl = (GridBagLayout) this.getLayout();
      this.direction = dir;
    }

    /**
     * @param sz
     *          the minimum size
     */
    public void setMinimumSize(Dimension sz) {
      // The Dimension is stored as given, not copied, and getMinimumSize returns that same object.
      this.minsize = sz;
    }

    public Dimension getMinimumSize() {
      return this.minsize;
    }

    /**
     * Paints this component.
     *
     * @param g The graphics object to paint to.
     */
    public void paint(Graphics g) {
      Dimension sz = this.getSize();

      g.setColor(this.getBackground());
      g.fillRect(0, 0, sz.width, sz.height);

      g.setColor(this.getForeground());
      g.setFont(this.getFont());
      // The clip is widened to three times the panel size, starting one panel size left of and
      // above the origin. For example, a 50x200 panel gets a clip of (-50, -200, 150, 600), so
      // drawing is not cut off at the panel's own edges.
      g.setClip(-sz.width, -sz.height, 3 * sz.width, 3 * sz.height);

      super.paint(g);
    }

    /**
     * Prints this component.
     * 
     * @param g The graphics object to paint to.
     */
    public void print(Graphics g) {
      Dimension sz = this.getSize();

      g.setColor(this.getBackground());
      g.fillRect(0, 0, sz.width, sz.height);

      g.setColor(this.getForeground());
      g.setFont(this.getFont());
      g.setClip(-sz.width, -sz.height, 3 * sz.width, 3 * sz.height);

      super.print(g);
    }
  }

  /**
   *
   * @return int
   */
  public int getDrawingAreaX() {
    return this.drawingArea.getX();
  }

  /**
   *
   * @return int
   */
  public int getDrawingAreaY() {
    return this.drawingArea.getY();
  }

  /**
   * An axis panel stacking its components vertically.
   */
  protected class XAxisPanel extends AxisPanel {
    /**
     * @param dir
     *          the order in which the components are stacked
     */
    public XAxisPanel(int dir) {
      super(dir);
    }

    /**
     * @return Dimension
     */
    public Dimension getPreferredSize() {
      // Width is the widest child and height is the sum of the children, each raised to minsize.
      // For example, children 100x20 and 80x15 with minsize 0x50 give 100x50.
      Dimension psize = new Dimension(0, 0);

      Component[] c = this.getComponents();

      for (int i = 0; i < c.length; i++) {
        Dimension d = c[i].getPreferredSize();

        if (d.width > psize.width) {
          psize.width = d.width;
        }

        psize.height += d.height;
      }

      if (this.minsize.width > psize.width) {
        psize.width = this.minsize.width;
      }

      if (this.minsize.height > psize.height) {
        psize.height = this.minsize.height;
      }

      return psize;
    }

    public void doLayout() {
      // With direction 1 (bottom), component i goes in row i. With direction 0 (top), rows are
      // reversed, so for three components the first goes in row 2. Either way, the first component
      // is nearest the drawing area.
      GridBagConstraints gbc = new GridBagConstraints();
      Component[] c = this.getComponents();

      // Now layout all of them in the same vertical configuration.
      for (int i = 0; i < c.length; i++) {
        // Bottom-> up layout, need to reverse index.
        int j = (this.direction == 1 ? i
            : c.length - i - 1);

        gbc.gridx = 0;
        gbc.gridy = j;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;

        this.gbl.setConstraints(c[i], gbc);
      }

      super.doLayout();
    }
  }

  /**
   * An axis panel stacking its components horizontally.
   */
  protected class YAxisPanel extends AxisPanel {
    /**
     * @param dir
     *          the order in which the components are stacked
     */
    public YAxisPanel(int dir) {
      super(dir);
    }

    /**
     * @return Dimension
     */
    public Dimension getPreferredSize() {
      // Height is the tallest child and width is the sum of the children, each raised to minsize.
      // For example, children 30x100 and 20x80 with minsize 60x0 give 60x100.
      Dimension psize = new Dimension(0, 0);
      Component[] c = this.getComponents();

      for (int i = 0; i < c.length; i++) {
        Dimension d = c[i].getPreferredSize();

        if (d.height > psize.height) {
          psize.height = d.height;
        }

        psize.width += d.width;
      }

      if (this.minsize.width > psize.width) {
        psize.width = this.minsize.width;
      }

      if (this.minsize.height > psize.height) {
        psize.height = this.minsize.height;
      }

      return psize;
    }

    public void doLayout() {
      // With direction 0 (right), component i goes in column i. With direction 1 (left), columns
      // are reversed. Either way, the first component is nearest the drawing area.
      GridBagConstraints gbc = new GridBagConstraints();
      Component[] c = this.getComponents();

      // Now layout all of them in the same horizontal configuration.
      for (int i = 0; i < c.length; i++) {
        // Reverse the index for the other direction.
        int j = (this.direction == 0 ? i
            : c.length - i - 1);

        gbc.gridx = j;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;

        this.gbl.setConstraints(c[i], gbc);
      }

      super.doLayout();
    }
  }

  public boolean isAllowLiftOut() {
    return this.allowLiftOut;
  }

  /**
   *
   * @param b boolean
   */
  public void setEnabled(boolean b) {
    if (this.liftout != null) {
      this.liftout.setEnabled(b);
    }

    super.setEnabled(b);
  }

  /**
   * If this PlotPanel is placed inside a liftout wrapper panel, the wrapper is
   * shown or hidden along with it.
   *
   * @param b boolean
   */
  public void setVisible(boolean b) {
    // Call to lifted out self...
    if (this.getParent() instanceof SwingWindowHandler.LiftoutWrapperPanel) {
      // In a liftout wrapper, the wrapper is shown or hidden first, so the lifted-out window
      // follows the panel.
      this.getParent().setVisible(b);
    }

    super.setVisible(b);
  }

  //------------------------------------------------------------------
  // Logging helpers.
  //------------------------------------------------------------------
  /**
   * 
   * @param message
   *          java.lang.String
   */
  protected void warn(String message) {
    this.log(this, message, Constants.WARN, null);
  }

  /**
   * 
   * @param message
   *          java.lang.String
   */
  protected void debug(String message) {
    this.log(this, message, Constants.DEBUG, null);
  }

  /**
   * 
   * @param message
   *          java.lang.String
   */
  protected void trace(String message) {
    this.log(this, message, Constants.TRACE, null);
  }

  /**
   * 
   * @param message
   *          java.lang.String
   */
  protected void info(String message) {
    this.log(this, message, Constants.INFO, null);
  }

  /**
   * 
   * @param message
   *          java.lang.String
   * @param level
   *          int
   */
  protected void log(String message, int level) {
    this.log(this, message, level, null);
  }

  /**
   * 
   * @param origin
   *          java.lang.String
   * @param message
   *          java.lang.String
   * @param level
   *          int
   */
  protected void log(String origin, String message, int level) {
    this.log(origin, message, level, null);
  }

  /**
   * 
   * @param message
   *          java.lang.String
   * @param exc
   *          Throwable
   * @param level
   *          int
   */
  protected void log(String message, Throwable exc, int level) {
    this.log(this, message, level, exc);
  }

  /**
   *
   * @param clazz Object
   * @param message String
   * @param level int
   * @param ex Throwable
   */
  protected void log(Object clazz, String message, int level, Throwable ex) {
    this.logger().log(clazz, "", message, level, false, ex);
  }

  /**
   *
   * @param clazz Object
   * @param method String
   * @param message String
   * @param level int
   */
  protected void log(Object clazz, String method, String message, int level) {
    this.log(clazz, method, message, level, null);
  }

  /**
   *
   * @param clazz Object
   * @param method String
   * @param message String
   * @param level int
   * @param ex Throwable
   */
  protected void log(Object clazz, String method, String message, int level,
                     Throwable ex) {
    this.logger().log(clazz, method, message, level, false, ex);
  }

  /**
   * 
   * @param message
   *          java.lang.String
   */
  protected void error(String message) {
    this.log(this, message, Constants.ERROR, null);
  }

  /**
   * 
   * @param excpt
   *          Throwable
   */
  protected void error(Throwable excpt) {
    this.log(this, "Exception: ", Constants.ERROR, excpt);
  }

  /**
   * Logs the exception and shuts the application down.
   * 
   * @param excpt
   *          Throwable
   */
  protected void panic(Throwable excpt) {
    this.log(this, "Fatal Error: ", Constants.PANIC, excpt);
    // The message is logged before shutdown is requested, so it is written first.
    ApplicationManager.getInstance().shutdown(true);
  }

  /**
   * Logs the message and shuts the application down.
   * 
   * @param msg
   *          java.lang.String
   */
  protected void panic(String msg) {
    this.log(this, "Fatal Error: " + msg, Constants.PANIC, null);
    ApplicationManager.getInstance().shutdown(true);
  }

  /**
   *
   * @param method String
   * @param message String
   * @param ex Throwable
   * @param trace boolean
   * @param level int
   */
  protected void log(String method, String message, Throwable ex,
                     boolean trace, int level) {
    this.logger().log(this, method, message, level, trace, ex);
  }

  /**
   * Logs a multi-line message.
   *
   * @param method String
   * @param message String[]
   * @param delimiter String
   * @param level int
   */
  protected void log(String method, String[] message, String delimiter,
                     int level) {
    this.logger().log(this, method, message, level, false, null);
  }

  /**
   * 
   * @param method
   *          java.lang.String
   * @param message
   *          java.lang.String
   */
  protected void debug(String method, String message) {
    this.log(this, method, message, Constants.DEBUG);
  }

  /**
   *
   * @param method String
   * @param message String
   */
  protected void error(String method, String message) {
    this.log(this, method, message, Constants.ERROR);
  }

  /**
   *
   * @param method String
   * @param e Throwable
   */
  protected void error(String method, Throwable e) {
    this.log(this, method, e.getClass().getName() + ": " + e.getMessage(),
             Constants.ERROR);
  }

  /**
   * handle a Exception here
   *
   * @param method String
   * @param e Throwable
   * @param trace boolean
   */
  protected void error(String method, Throwable e, boolean trace) {
    this.log(method, e.getClass().getName() + ": ", e, trace, Constants.ERROR);
  }

  /**
   * handle a Exception here
   *
   * @param e Throwable
   * @param trace int
   */
  protected void error(Throwable e, int trace) {
    this.logger().log(this.getClass(), "", null, Constants.ERROR, trace, e);
  }

  /**
   * handle a Exception here
   *
   * @param method String
   * @param e Throwable
   * @param trace int
   */
  protected void error(String method, Throwable e, int trace) {
    this.logger().log(this.getClass(), "", method, Constants.ERROR, trace, e);
  }

  /**
   * handle a Exception here
   *
   * @param excpt Throwable
   * @param trace boolean
   */
  protected void error(Throwable excpt, boolean trace) {
    this.error("", excpt, trace);
  }

  /**
   *
   * @param method String
   * @param message String
   */
  protected void warn(String method, String message) {
    this.log(this, method, message, Constants.WARN);
  }

  /**
   * 
   * @param method
   *          java.lang.String
   * @param message
   *          java.lang.String
   */
  protected void major(String method, String message) {
    this.log(this, method, message, Constants.MAJOR);
  }

  /**
   * 
   * @param method
   *          java.lang.String
   * @param message
   *          java.lang.String
   */
  protected void info(String method, String message) {
    this.log(this, method, message, Constants.INFO);
  }

  /**
   * 
   * @param method
   *          java.lang.String
   * @param message
   *          java.lang.String
   */
  protected void panic(String method, String message) {
    // Unlike the one-argument panic methods, this only logs and does not shut the application
    // down.
    this.log(this, method, message, Constants.PANIC);
  }

  /**
   * 
   * @param method
   *          java.lang.String
   * @param message
   *          java.lang.String
   */
  protected void metric(String method, String message) {
    this.log(this, method, message, Constants.METRIC);
  }

  protected void trace(String method, String message) {
    this.log(this, method, message, Constants.TRACE);
  }

  protected LoggerInterface logger() {
    return LogManager.getInstance().getLogger();
  }

  /**
   * wraps ParserUtils.isTrue
   *
   * @return boolean
   * @param s
   *          The string to test.
   */
  protected boolean isTrue(String s) {
    return ParserUtils.isTrue(s);
  }

  /**
   * Check if an object is valid, using ParserUtils.valid.
   *
   * @param s
   *          The object to test.
   * @return boolean
   */
  protected boolean valid(Object s) {
    return ParserUtils.valid(s);
  }

  /**
   * Check if an object is valid, using ParserUtils.valid.
   *
   * @param s
   *          The object to test.
   * @return boolean
   */
  protected boolean isValid(Object s) {
    return ParserUtils.valid(s);
  }

  /**
   * Get the canonical form of an object.
   *
   * @param o
   *          The object to test.
   * @return String The object as a string, or "" if it is not valid.
   */
  protected String getCanonical(Object o) {
    // Objects that fail ParserUtils.valid become "" rather than their String.valueOf form.
    return this.valid(o) ? String.valueOf(o) : "";
  }

  /**
   * Tested before accessing log() is attempted.
   *
   * @return boolean
   * @param level
   *          int
   */
  protected boolean isLevelEnabled(int level) {
    return this.logger().isLevelEnabled(level);
  }

  protected class PaintRunner implements Runnable {
    Graphics g;

    /**
     *
     * @param g Graphics
     */
    protected PaintRunner(Graphics g) {
      super();
      this.g = g;
    }

    public void run() {
      // This paints through JComponent.paint, bypassing this class's synchronized paint. The busy
      // events are sent with the runner as their source.
      try {
        notifyBusyListeners(this, BusyEvent.BUSY);
        PlotPanel.super.paint(this.g);
      }
      finally {
        notifyBusyListeners(this, BusyEvent.IDLE);
      }
    }
  }
}
