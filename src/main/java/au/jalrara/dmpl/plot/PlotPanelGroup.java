/*
 * Hosts a set of plot panels in one Swing panel, laying them out on a GridBagLayout as a tile
 * grid, a row, a column or by caller-supplied constraints, under a title and a mode toolbar. The
 * plots and layoutBags lists are kept parallel by index, and every change to either ends in
 * setupDrawingPane, which rebuilds the drawing pane from them. Mouse and key input on each panel's
 * drawing component goes to one PlotPanelUIEvents instance, which acts on the shared inputMode
 * that startInput sets and stopInput clears. Zoom and area drags draw an XOR box through
 * ZoomDragLayer using the shared first and last points. Events from member panels are re-sent to
 * group listeners wrapped in PlotPanelGroupEvent, and area selections go to state listeners.
 */
package au.jalrara.dmpl.plot;

import au.jalrara.app.exceptions.NestedException;
import au.jalrara.app.ui.ButtonModelAction;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.JLoggablePanel;
import au.jalrara.app.ui.Print;
import au.jalrara.app.ui.SwingWindowHandler;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;
import au.jalrara.dmpl.plot.primitives.DataLayerEvent;
import au.jalrara.dmpl.plot.primitives.DragLayer;
import au.jalrara.dmpl.plot.primitives.PlotPanel;
import au.jalrara.dmpl.plot.primitives.PlotPanelEvent;
import au.jalrara.dmpl.plot.primitives.PlotPanelIterator;
import au.jalrara.dmpl.plot.primitives.PlotPanelListener;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotRegionEvent;
import au.jalrara.dmpl.plot.primitives.PlotRegionIterator;
import au.jalrara.dmpl.ui.ExportMediaDialog;
import au.jalrara.dmpl.util.Screen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * PlotPanelGroup acts as a placeholder and manager for a list of PlotPanels. It can
 * provide toolbars to allow interaction with all the PlotPanels in it.
 *
 * @see PlotPanel
 */
public class PlotPanelGroup extends JLoggablePanel
   implements PlotConstants, ActionListener, PlotPanelListener
  ,InputStateManagable
{

  /**
   * The mode the group falls back to after stopInput; plot regions are editable only while
   * inputMode equals it.
   */
  protected int defaultSelectMode = SELECT;
/**
 * Read by the mouse handlers, paint and repaint, and reset to defaultSelectMode by every
 * stopInput.
 */
protected  int inputMode = defaultSelectMode;

  /** Indicates whether the different tool modes are to hold or not.
   */
  protected  boolean lockModes = true;

  /** The title label component.
   */
  protected PPGTitle titlePanel = new PPGTitle();

  /*
   * Zoom and select variables
   */
  /** The PlotPanel that is currently having a zoom done to it.
  @see #startInput
   */
  protected transient PlotPanel activeZoomPlotPanel = null;

  /** Whether a zoom box is currently drawn.
   */
  protected transient boolean zoomBoxDrawn = false;

  /** The first point for a zoom.
  The zoom box will be the box defined by first and last.
   */
  protected transient Point first = new Point();

  /** The last point for a zoom.
  The zoom box will be the box defined by first and last.
   */
  protected transient Point last = new Point();

  /** The starting mouse position at which a panning operation began.
   */
  private transient Point panStart = null;

  /** The current mouse picture used in a panning operation.
   */
  private transient BufferedImage dragImage = null;

  /** The drawing picture used in a panning operation.
   */
  private transient BufferedImage dragPaintImage = null;

  /* Toolbar items */
  /** Icon (button) for locking tools onto themselves.
   */
  protected transient AbstractButton lockButton = null;
  /**
   * Called by the "movie" toolbar command; initialise installs a default one that opens an export
   * dialog.
   */
  protected transient PPGExportListener exportListener = null;


  /** Default zoom factor for single zoom operations.
   */
  protected double zoomFactor = Math.sqrt(2);

  /** Current object cursor.
   */
  protected Cursor currentCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

  /** The cursor used when pointing at objects.
   */
  protected Cursor selectCursor = null;

  /** The cursor used when panning.
   */
  protected Cursor panCursor = null;

  /** The cursor used by a panning drag.
   */
  protected Cursor panDragCursor = null;

  /** The cursor used when zooming into an area.
   */
  protected Cursor zoomInCursor = null;

  /** The cursor used when zooming out from an area.
   */
  protected Cursor zoomOutCursor = null;

  /**
   * Created on the first addStateListener; null means no listeners, which fireStateEvent checks
   * for.
   */
  protected Vector<StateListener> stateListeners = null;

  // Set some minimum insets for the PlotPanels to avoid the edges of axes
  // running off the panel.
  protected static int MININSETS = 2;

  /**
   * Holds PlotPanelGroupListener objects; created lazily and copied before each dispatch.
   */
  protected Vector pplListeners = null;

  /**
   * TILE, HORIZONTAL and VERTICAL make setupDrawingPane generate constraints; any other value uses
   * the per-plot constraints in layoutBags.
   */
  private int style = TILE;
  /**
   * Member panels in layout order; index i pairs with index i of layoutBags.
   */
  private Vector<PlotPanel> plots = new Vector<PlotPanel>();
  /**
   * GridBagConstraints by plot index; regenerated for the automatic styles, caller-supplied and
   * padded with defaults otherwise.
   */
  private Vector layoutBags=new Vector();
  private Component userComponent = null;
  /**
   * LEFT, RIGHT and BOTTOM place the user component inside the centre panel and TOP places it
   * under the toolbar; any other value leaves it unplaced.
   */
  private int userLocation = BOTTOM;

  /**
   * Holds only the plot panels, and is what the print commands print.
   */
  private transient JPanel drawingPane = null;
  private transient JPanel centrePanel = null;
  private transient JPanel northPanel = null;
  /**
   * Wrapper created around userComponent on each layout rebuild and kept so the next rebuild can
   * remove it.
   */
  private transient JPanel userPanel = null;
  /**
   * Created by addStandardButtonsToToolbar; startInput keeps their selected state in step with
   * inputMode when selectTb is non-null.
   */
  protected transient JToggleButton selectTb, panTb, zoomInTb, zoomOutTb;
  protected transient JButton export_movie;

  /**
   * One handler object shared by every member panel, created by initialise before any panel can be
   * added.
   */
  private transient PlotPanelUIEvents mevents = null;

  private transient JToolBar toolBar=null;

  /** Drag layer for painting the zoom box.
   */
  protected transient ZoomDragLayer activeDragLayer = new ZoomDragLayer();

  /** Construct an empty PlotPanelGroup.
   */
  public PlotPanelGroup()
  {
    // BorderLayout lets initialise put the toolbar at North and the title-and-plots panel at
    // Center.
    super(new BorderLayout());
    // Must run before any panel is added, since adding relies on mevents and drawingPane created
    // here.
    initialise();
  }

  /** Construct a PlotPanelGroup and add pp to it.
   */
  public PlotPanelGroup(PlotPanel pp)
  {
    this();
    addPlotPanel(pp);
  }

 /** Construct a PlotPanelGroup and add pp with gbc to it.
   */
  public PlotPanelGroup(PlotPanel pp, GridBagConstraints gbc)
  {
    this();
    addPlotPanel(pp, gbc);
  }

  public PlotPanelGroup(PlotPanel[] pps, int s)
  {
    this();
    // Set before addPlotPanels so the layout it builds uses s; with no constraints passed,
    // addPlotPanels leaves the style as set here.
    style = s;
    addPlotPanels(pps);
  }

  /** Construct a PlotPanelGroup and add the PlotPanels pps with GridBagConstraints gbcs to it.
   */
  public PlotPanelGroup(PlotPanel[] pps, GridBagConstraints[] gbcs)
  {
    this();
    addPlotPanels(pps, gbcs);
  }

  public void addPlotPanels(PlotPanel[] pps)
  {
    addPlotPanels(pps, null);
  }

  public void addPlotPanels(PlotPanel[] pps, GridBagConstraints[] gbcs)
  {
     // remove all existing PlotPanels first...
     removePlotPanels();
     // user supplied constraints: no automatic layout style
     if(gbcs!=null) style=CUSTOM;
     // A null array adds nothing but the group has still been cleared. When gbcs is given it must
     // have at least pps.length entries, as it is read by the same index.
     for(int i=0; pps!=null && i<pps.length; i++)
     {
        PlotPanel pp = pps[i];
        plots.addElement(pp);

        if(gbcs!=null){
          // GridBagConstraints.clone also copies the insets, so raising them below leaves the
          // caller's constraints untouched. Each side is raised to at least MININSETS: top 0, left
          // 5, bottom 1, right 2 become 2, 5, 2, 2.
          GridBagConstraints gbc = (GridBagConstraints)gbcs[i].clone();
          if(gbc.insets==null)
            gbc.insets = new Insets(MININSETS,MININSETS,MININSETS,MININSETS);
          else
          {
            if(gbc.insets.left<MININSETS) gbc.insets.left = MININSETS;
            if(gbc.insets.right<MININSETS) gbc.insets.right = MININSETS;
            if(gbc.insets.top<MININSETS) gbc.insets.top = MININSETS;
            if(gbc.insets.bottom<MININSETS) gbc.insets.bottom = MININSETS;
          }
          layoutBags.addElement(gbc);
        }
        // Hooks the panel's drawing component for mouse and key input and subscribes the group to
        // the panel's own events before telling group listeners.
        mevents.addPlotPanel(pp);
        pp.addPlotPanelListener(this);
        notifyPlotPanelGroupListeners(PlotPanelGroupEvent.PLOT_PANEL_ADDED, pp);
     }
     // New panels' regions take the editability of the current mode; the layout is rebuilt once
     // after the whole batch.
     setPlotRegionEditability();
     setupDrawingPane();
  }

  public void addPlotPanel(PlotPanel pp)
  {
    addPlotPanel(pp, null);
  }

  public void addPlotPanel(PlotPanel pp, GridBagConstraints gbc)
  {
     // A panel already in the group is not added again, though the layout is still rebuilt below.
     if(!plots.contains(pp)){

        plots.addElement(pp);

        // With no constraints nothing is appended to layoutBags; the automatic styles regenerate
        // constraints anyway, and the custom style pads the list with defaults.
        if(gbc!=null)
        {
          GridBagConstraints gbcc = (GridBagConstraints)gbc.clone();
          if(gbcc.insets==null)
            gbcc.insets = new Insets(MININSETS,MININSETS,MININSETS,MININSETS);
          else
          {
            if(gbcc.insets.left<MININSETS) gbcc.insets.left = MININSETS;
            if(gbcc.insets.right<MININSETS) gbcc.insets.right = MININSETS;
            if(gbcc.insets.top<MININSETS) gbcc.insets.top = MININSETS;
            if(gbcc.insets.bottom<MININSETS) gbcc.insets.bottom = MININSETS;
          }
          layoutBags.addElement(gbcc);
        }
        mevents.addPlotPanel(pp);
        pp.addPlotPanelListener(this);
        notifyPlotPanelGroupListeners(PlotPanelGroupEvent.PLOT_PANEL_ADDED, pp);
        setPlotRegionEditability();
     }
     setupDrawingPane();
  }

  public void removePlotPanels()
  {
     // The iterator runs over a copy of plots, so unhooking each panel here is not disturbed by
     // the clearing that follows.
     PlotPanelIterator it = getPlotPanelIterator();
     while(it.hasNext()){
       PlotPanel pp = it.nextPlotPanel();
       mevents.removePlotPanel(pp);
       pp.removePlotPanelListener(this);
       notifyPlotPanelGroupListeners(PlotPanelGroupEvent.PLOT_PANEL_REMOVED, pp);
     }
     layoutBags.removeAllElements();
     plots.removeAllElements();
     setupDrawingPane();
  }

  public void removePlotPanel(PlotPanel pp)
  {
     if(plots.contains(pp)){
        int index = plots.indexOf(pp);
        // Drops the constraint at the same index so the two lists stay paired; the bound check
        // covers panels added without a constraint.
        if(index>=0 && index < layoutBags.size())
           layoutBags.removeElementAt(index);

        plots.removeElement(pp);
       mevents.removePlotPanel(pp);
       pp.removePlotPanelListener(this);
      notifyPlotPanelGroupListeners(PlotPanelGroupEvent.PLOT_PANEL_REMOVED, pp);
     }
     setupDrawingPane();
  }

  public void replacePlotPanel(PlotPanel opp, PlotPanel npp)
  {
    // Does nothing when the old panel is absent, the new one is null, or the new one is already a
    // member.
    if(!plots.contains(opp) || npp==null || plots.contains(npp)) return;
    mevents.removePlotPanel(opp);
    opp.removePlotPanelListener(this);
    notifyPlotPanelGroupListeners(PlotPanelGroupEvent.PLOT_PANEL_REMOVED, opp);
    int index = plots.indexOf(opp);
    // The new panel takes the old one's index and so its entry in layoutBags, keeping the old
    // position in a custom layout.
    plots.setElementAt(npp, index);
    mevents.addPlotPanel(npp);
    npp.addPlotPanelListener(this);
    notifyPlotPanelGroupListeners(PlotPanelGroupEvent.PLOT_PANEL_ADDED, npp);
    setPlotRegionEditability();
    setupDrawingPane();
  }

  public void addComponent(Component c){
    addComponent(c, null);
  }

  public void addComponent(Component c, GridBagConstraints gbc){
     // Accepts only PlotPanels not yet present; any other component is ignored apart from the
     // rebuild. Unlike addPlotPanel, it hooks no input handling or listeners and fires no group
     // event.
     if((c instanceof PlotPanel)&&(!plots.contains(c))){
        plots.addElement((PlotPanel)c);
        // Cloned so later changes to gbc by the caller do not move the panel; insets are not
        // raised to MININSETS here.
        if(gbc!=null) layoutBags.addElement(gbc.clone());
     }
     setupDrawingPane();
  }

  public void removeComponent(Component c){
     if(plots.contains(c)){
        int index = plots.indexOf(c);
        if(index>=0 && index < layoutBags.size())
           layoutBags.removeElementAt(index);

        plots.removeElement(c);
     }
     setupDrawingPane();
  }

  public boolean contains(Component c){
     // False for a null component; otherwise true only for a current member panel.
     if(plots==null || c==null)       return false;
     boolean b = plots.contains(c);
     if(b) return true;
     return false;
  }

  /** Get the PlotPanel iterator.
   */
  public PlotPanelIterator getPlotPanelIterator()
  {
    return getPlotPanelIterator(PlotPanel.class);
  }

  /** Get an iterator over a specific class of the Plot panel (or super class).
   */
  public PlotPanelIterator getPlotPanelIterator(Class plotPanelClass)
  {
     // The iterator gets this new vector, not plots, so it reflects membership at the moment of
     // the call.
     Vector pps = new Vector();
     // A null class yields an empty iterator rather than every panel.
     if(plotPanelClass==null){  return new PlotPanelIterator(pps); }

     for(int i=0; i<plots.size(); i++){
       Object o = plots.elementAt(i);
       // Keeps panels whose class is plotPanelClass or a subtype of it.
       if(plotPanelClass.isAssignableFrom(o.getClass()))
         pps.addElement(o);
     }
     return new PlotPanelIterator(pps);
  }

  public void setUserComponent(Component c){
     userComponent = c;
     // The one-argument form always resets the placement to BOTTOM.
     userLocation = BOTTOM;
     setupDrawingPane();
  }

  public void setUserComponent(Component c, int location){
     userComponent = c;
     userLocation = location;
     setupDrawingPane();
  }

  public Component getUserComponent(){ return userComponent; }

  public void setTitle(String title)
  {
    titlePanel.setTitle(title);
  }

  public String getTitle()
  {
    return titlePanel.getTitle();
  }

  public void setLayoutStyle(int s){
     // An unchanged style skips the relayout.
     if(style==s) return;
     style = s;
     setupDrawingPane();
  }

  public void addPlotPanelGroupListener(PlotPanelGroupListener l) {
    if(pplListeners == null)
      pplListeners = new Vector();

    // Duplicates are not checked, so a listener added twice is called twice per event.
    pplListeners.addElement(l);
  }

  public void removePlotPanelGroupListener(PlotPanelGroupListener l) {
    if(pplListeners == null) {
        return;
    }
    // Vector.removeElement drops only the first occurrence of a listener added more than once.
    pplListeners.removeElement(l);
  }

  protected void notifyPlotPanelGroupListeners(int id, PlotPanel pp) {
    notifyPlotPanelGroupListeners(new PlotPanelGroupEvent(this, id, pp));
  }

  protected void notifyPlotPanelGroupListeners(int id, PlotPanel pp, PlotPanelEvent ppEvent) {
    notifyPlotPanelGroupListeners(new PlotPanelGroupEvent(this,id,pp,ppEvent));
  }

  protected void notifyPlotPanelGroupListeners(int id, PlotPanel pp, PlotRegionEvent prEvent) {
    notifyPlotPanelGroupListeners(new PlotPanelGroupEvent(this,id,pp,prEvent));
  }

  protected void notifyPlotPanelGroupListeners(int id, PlotPanel pp, DataLayerEvent dlEvent) {
    notifyPlotPanelGroupListeners(new PlotPanelGroupEvent(this,id,pp,dlEvent));
  }

  protected void notifyPlotPanelGroupListeners(int id, PlotPanel pp, NestedException ne) {
    notifyPlotPanelGroupListeners(new PlotPanelGroupEvent(this,id,pp,ne));
  }


  protected void notifyPlotPanelGroupListeners(PlotPanelGroupEvent pdEvent)
  {
    Vector targets;
    // The list is copied under the lock, so a listener that adds or removes listeners during
    // dispatch affects only later events.
    synchronized(this) {
      if(pplListeners == null) return;
      targets = (Vector)pplListeners.clone();
    }

    for(int i = 0; i < targets.size(); i++)   {
      PlotPanelGroupListener l = (PlotPanelGroupListener)targets.elementAt(i);
      // The event id picks the callback; an unknown id reaches no listener method.
      switch (pdEvent.getID()){
        case PlotPanelGroupEvent.PLOT_PANEL_ADDED:
          l.plotPanelAdded(pdEvent);
          break;
        case PlotPanelGroupEvent.PLOT_PANEL_REMOVED:
          l.plotPanelRemoved(pdEvent);
          break;
        case PlotPanelGroupEvent.PLOT_PANEL_EVENT:
          l.plotPanelEvent(pdEvent);
          break;
        case PlotPanelGroupEvent.PLOT_REGION_EVENT:
          l.plotRegionEvent(pdEvent);
          break;
        case PlotPanelGroupEvent.DATA_LAYER_EVENT:
          l.dataLayerEvent(pdEvent);
          break;
        case PlotPanelGroupEvent.NESTED_EXCEPTION:
          l.plotPanelNestedException(pdEvent);
          break;
        default:
          break;
      }
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    // The commands are the action-command names given to the toolbar buttons; "select" returns to
    // whatever defaultSelectMode currently is, not necessarily SELECT.
    if(cmd.equals("select"))       startInput(defaultSelectMode);
    else if(cmd.equals("pan"))     startInput(PANNING);
    else if(cmd.equals("zoom_in")) startInput(ZOOM_IN);
    else if(cmd.equals("zoom_out"))startInput(ZOOM_OUT);
    else if(cmd.equals("select_area")) startInput(SELECT_AREA);
    else if(cmd.equals("locked")){
      // The two-name addToolButton stores the locked icon as the selected icon and the unlocked
      // one as the disabled icon; the visible icon is swapped to match the flipped lockModes.
      Icon i1 = lockButton.getSelectedIcon();
      Icon i2 = lockButton.getDisabledIcon();
      lockModes = !lockModes;
      if(lockModes)
        lockButton.setIcon(i1);
      else
        lockButton.setIcon(i2);
    } else if(cmd.equals("print")) {
      // Only the drawing pane is printed, so the toolbar, title and user component are left out.
      if(Print.allowPrinting())  {
        Print.component(getTitle(), drawingPane);
      }
    } else if(cmd.equals("print_preview")) {
      if(Print.allowPrintPreview())  {
        Print.preview(getTitle(), drawingPane);
      }
    } else if(cmd.equals("movie")) {
      // Ignored when no export listener is set.
      if(exportListener!=null)
        exportListener.exportPlotPanelGroup(this);

    }
  }

  public Component getDrawingPane(){ return drawingPane; }

  public Component getCentrePane(){ return centrePanel; }

  /**
   * The same panel as getCentrePane: title, plots and any user component placed left, right or
   * below.
   */
  public Component getExportPane(){ return centrePanel; }

  public void initialise()
  {
    // Registers the icon folder before the GUIUtilities.getImageIcon lookups for cursors and
    // buttons below.
    GUIUtilities.addImagePath("au/jalrara/dmpl/images/icons/small", false);

   // north panel contains the toolbar...
    northPanel = new JPanel();
    northPanel.setLayout(new BorderLayout());

    // Created before the toolbar and before any panel is added; the protected factory lets a
    // subclass supply its own handler.
    mevents = getPlotPanelUIEvents();
    toolBar = createToolBar();

    // Each cursor falls back to the panel's current cursor when its image is not found. Hotspots:
    // the select cursor at its top-left corner, the pan cursors at (8,8), the zoom cursors at
    // (6,6).
    ImageIcon img = GUIUtilities.getImageIcon("select_cursor.gif");
    if(img!=null){
      selectCursor = Toolkit.getDefaultToolkit().createCustomCursor(
         img.getImage(), new Point(0,0), "Select");
    } else {
      selectCursor = getCursor();
    }
    img = GUIUtilities.getImageIcon("pan_cursor.gif");
    if(img!=null){
      panCursor = Toolkit.getDefaultToolkit().createCustomCursor(
         img.getImage(), new Point(8,8), "Pan");
    } else {
      panCursor = getCursor();
    }
    img = GUIUtilities.getImageIcon("pan_drag_cursor.gif");
    if(img!=null){
      panDragCursor = Toolkit.getDefaultToolkit().createCustomCursor(
         img.getImage(), new Point(8,8), "Pan drag");
    } else {
      panDragCursor = getCursor();
    }
    img = GUIUtilities.getImageIcon("zoom_in_cursor.gif");
    if(img!=null){
      zoomInCursor = Toolkit.getDefaultToolkit().createCustomCursor(
         img.getImage(), new Point(6,6), "Zoom in");
    } else {
      zoomInCursor = getCursor();
    }
    img = GUIUtilities.getImageIcon("zoom_out_cursor.gif");
    if(img!=null){
      zoomOutCursor = Toolkit.getDefaultToolkit().createCustomCursor(
         img.getImage(), new Point(6,6), "Zoom out");
    } else {
      zoomOutCursor = getCursor();
    }
    // When createToolBar returns null there is no toolbar and the toggle fields stay null, which
    // startInput allows for.
    if(toolBar!=null){
       addStandardButtonsToToolbar(toolBar);
       addUserButtonsToToolbar(toolBar);
       northPanel.add("Center", toolBar);
    }
    add("North", northPanel);

    centrePanel = new JPanel(new BorderLayout());
    centrePanel.add("North", titlePanel);
    drawingPane = new JPanel();
    centrePanel.add("Center", drawingPane);

    add("Center", centrePanel);

    // Runs after the toggle buttons exist so the select button starts selected and the cursor is
    // set.
    startInput(defaultSelectMode);

    setExportListener(new TestExportListener());
  }

  private synchronized void setupDrawingPane(){

    // Rebuilds from scratch: all children are removed and re-added from plots and layoutBags on
    // each call.
    drawingPane.removeAll();
    drawingPane.setBackground(getBackground());

    // With no plots the drawing pane stays empty, but the user component below is still placed.
    if(plots.size()>0){
       int nrows = 0;
       int ncols = 0;
       GridBagConstraints gbc = new GridBagConstraints();
       switch (style){
         case TILE:
           // display all maps in an area
           int n = (int)Math.ceil(Math.sqrt(plots.size()));
           ncols = n;
           nrows = n;

           // we prefer to have more columns than rows...
           while(ncols*(nrows-1) - plots.size() >= 0) nrows--;

           // Caller-supplied constraints are discarded in the automatic styles.
           layoutBags.removeAllElements();
           // Columns are the outer loop, so constraint k lands at column k / nrows, row k % nrows
           // and panels fill down each column first; with 3 by 2, the third panel goes to column
           // 1, row 0. Cells beyond the plot count get constraints that are never used.
           for(int i=0; i<ncols; i++){
             for(int j=0; j<nrows; j++){
               gbc = new GridBagConstraints();
               gbc.gridx=i;
               gbc.gridy=j;
               gbc.weightx = 1.0;
               gbc.weighty = 1.0;
               gbc.fill = java.awt.GridBagConstraints.BOTH;
               layoutBags.addElement(gbc);
             }
           }
           break;

         case HORIZONTAL:
           ncols = plots.size();
           nrows = 1;
           layoutBags.removeAllElements();
           for(int i=0; i<ncols; i++){
               gbc = new GridBagConstraints();
               gbc.gridx=i;
               gbc.gridy=0;
               gbc.weightx = 1.0;
               gbc.weighty = 1.0;
               gbc.fill = java.awt.GridBagConstraints.BOTH;
               layoutBags.addElement(gbc);
           }
           break;

         case VERTICAL:
           ncols = 1;
           nrows = plots.size();
           layoutBags.removeAllElements();
           for(int i=0; i<nrows; i++){
             gbc = new GridBagConstraints();
             gbc.gridx=0;
             gbc.gridy=i;
             gbc.weightx = 1.0;
             gbc.weighty = 1.0;
             gbc.fill = java.awt.GridBagConstraints.BOTH;
             layoutBags.addElement(gbc);
           }
           break;

         // Any other style uses layoutBags as one constraint per plot, in the same order as plots;
         // plots without a supplied constraint get a default one so elementAt(i) exists for each.
         default:
           // keep the supplied GridBagConstraints and fill in any missing ones...
           while(layoutBags.size()<plots.size()){
             gbc = new GridBagConstraints();
             gbc.weightx = 1.0;
             gbc.weighty = 1.0;
             gbc.fill = java.awt.GridBagConstraints.BOTH;
             layoutBags.addElement(gbc);
           }
           break;
       }

       drawingPane.setLayout(new GridBagLayout());

       for(int i=0; i<plots.size(); i++){
         PlotPanel p = plots.elementAt(i);
         // Each panel gets the constraint with its own index; a panel that allows lift-out is
         // added inside the component SwingWindowHandler builds for it instead of directly.
         if (p.isAllowLiftOut())
		   drawingPane.add(SwingWindowHandler.createLiftOutComponent(p, null),(GridBagConstraints)layoutBags.elementAt(i));
		 else 
		   drawingPane.add(p, (GridBagConstraints)layoutBags.elementAt(i));
       }
    }
    // The previous wrapper may sit in either the centre panel or the north panel, depending on the
    // old location, so it is removed from both.
    if(userPanel!=null){
      try { centrePanel.remove(userPanel); } catch (Exception e){}
      try { northPanel.remove(userPanel); } catch (Exception e){}
    }
    if(userComponent!=null){
      // A fresh wrapper is made on each rebuild; with an unknown location it is created but never
      // added.
      userPanel = new JPanel();
      switch (userLocation){
        case LEFT: centrePanel.add("West", userPanel);  break;
        case RIGHT: centrePanel.add("East", userPanel);  break;
        case BOTTOM: centrePanel.add("South", userPanel); break;
        case TOP: northPanel.add("South", userPanel);  break;
        default: break;
      }
      userPanel.add(userComponent);
    } else {
      userPanel = null;
    }
    // Invalidate, mark the drawing pane for a full repaint, then validate, so the new children are
    // laid out and painted.
    GUIUtilities.invalidate(this);
    GUIUtilities.markCompletelyDirty(drawingPane);
    GUIUtilities.validate(this);
  }

  /**
   * Does nothing in this class; the text the mouse handlers pass is discarded unless a subclass
   * overrides it.
   */
  public void setLocationLabel(String text){}

  /**
   * Does nothing in this class; the messages from startInput, stopInput and the drag handler are
   * discarded unless a subclass overrides it.
   */
  public void setStatusLabel(String text){}

  /**
   * Factory hook; returning null leaves the group without a toolbar or mode buttons.
   */
  protected JToolBar createToolBar(){ return new JToolBar(); }

  /**
  Add all the buttons necessary for the PlotPanels to the toolbar.
  @see #createToolBar
  @see #addToolButton
  @see #addToolToggleButton
   */
  protected void addStandardButtonsToToolbar(JToolBar tBar)
  {
    // The print buttons and their separator appear only when Print allows printing, and preview
    // also needs Print to allow it.
    if(( Print.allowPrinting()))
    {
      addToolButton(tBar, "print", "Print");
      if(Print.allowPrintPreview())
         addToolButton(tBar, "print_preview", "Print preview");
      tBar.addSeparator();
    }

    // Each name is both the icon file stem and the action command that actionPerformed dispatches
    // on.
    selectTb = addToolToggleButton(tBar,"select","Select");
    panTb = addToolToggleButton(tBar, "pan", "Move origin");
    zoomInTb = addToolToggleButton(tBar, "zoom_in", "Zoom in");
    zoomOutTb = addToolToggleButton(tBar, "zoom_out", "Zoom out");

    tBar.setFloatable(false);
  }

  protected void addUserButtonsToToolbar(JToolBar tBar)
  {
      tBar.addSeparator();
      
      // Its "movie" command is routed to exportListener.
      export_movie = addToolButton(tBar, "movie", "Export images and movies");
  }
 
  protected JButton addToolButton(JToolBar tBar, String name, String toolTip)
  {
    // Icon loaded from name.gif; the button's command is name, and its clicks go to this group's
    // actionPerformed.
    JButton bb = new JButton(GUIUtilities.getImageIcon(name+".gif",name));
    bb.setToolTipText(toolTip);
  	bb.setMargin(new Insets(0,0,0,0));
    bb.setActionCommand(name);
    bb.addActionListener(this);
    return (JButton)tBar.add(bb);
  }

  protected JButton addToolButton(JToolBar tBar, String name1, String name2
     , String toolTip)
  {
    Icon enabled  = GUIUtilities.getImageIcon(name1+".gif",name1);
    Icon disabled = GUIUtilities.getImageIcon(name2+".gif",name2);
    // The icon shown depends on lockModes at creation time; both icons are kept, as selected and
    // disabled icons, so the "locked" command can swap between them.
    JButton bb = new JButton(lockModes? enabled: disabled);
    bb.setSelectedIcon(enabled);
    bb.setDisabledIcon(disabled);
  	bb.setMargin(new Insets(0,0,0,0));
    bb.setToolTipText(toolTip);
    bb.setActionCommand(name1);
    bb.addActionListener(this);
    return (JButton)tBar.add(bb);
  }

  protected JToggleButton addToolToggleButton(JToolBar tBar, String name, String toolTip)
  {
    JToggleButton bb = new JToggleButton(GUIUtilities.getImageIcon(name+".gif",name));
    bb.setToolTipText(toolTip);
  	bb.setMargin(new Insets(0,0,0,0));
    bb.setActionCommand(name);
    bb.addActionListener(this);
    return (JToggleButton)tBar.add(bb);
  }
  
  protected JToggleButton addToolToggleButton(JToolBar tBar, Action a)
  {
	  JToggleButton b = new JToggleButton();
	  if (a.getValue(Action.SMALL_ICON)!=null) {
		  // With an icon present the action's text is hidden, leaving an icon-only button.
		  b.putClientProperty("hideActionText", new Boolean(true));
		  b.setAction(a);
		  b.setText(null);
	  } else b.setAction(a);

	  // A ButtonModelAction is handed this button's model; other actions are only attached.
	  if (a instanceof ButtonModelAction)
		  ((ButtonModelAction)a).addSelectable(b.getModel());
	  b.setMargin(new Insets(0,0,0,0));
	  tBar.add(b);
	  return b;
  }

  protected JToggleButton addToolToggleButton(JToolBar tBar, String name1, String name2
     , String toolTip)
  {
    Icon enabled  = GUIUtilities.getImageIcon(name1+".gif",name1);
    Icon disabled = GUIUtilities.getImageIcon(name2+".gif",name2);
    JToggleButton bb = new JToggleButton(lockModes? enabled: disabled);
    bb.setSelectedIcon(enabled);
    bb.setDisabledIcon(disabled);
  	bb.setMargin(new Insets(0,0,0,0));
    bb.setToolTipText(toolTip);
    bb.setActionCommand(name1);
    bb.addActionListener(this);
    return (JToggleButton)tBar.add(bb);
  }

  public synchronized int getInputMode(){ return inputMode; }

  /** Set the cursor to the appropriate action.
   */
  public void startInput(int mode)
  {
    // stopInput erases any zoom box and clears the drag state of the previous mode, and it also
    // resets inputMode, which is why mode is assigned only afterwards.
    stopInput();
    inputMode = mode;

    activeZoomPlotPanel = null;
    zoomBoxDrawn = false;
	panStart = null;
	dragImage = null;
	dragPaintImage = null;

	// The four toggles mirror the mode like a radio group and are created together, so checking
	// selectTb covers all four. SELECT_AREA has no button, so in that mode all four are deselected
	// unless it is the default.
	if(selectTb!=null){
	   selectTb.setSelected(inputMode==defaultSelectMode);
	   panTb.setSelected(inputMode==PANNING);
	   zoomInTb.setSelected(inputMode==ZOOM_IN);
	   zoomOutTb.setSelected(inputMode==ZOOM_OUT);
	}

	setPlotRegionEditability();

    // Modes not listed keep the select cursor that stopInput set.
    switch (mode)
      {
        case PANNING: // pan
          currentCursor = panCursor;
          setStatusLabel("Click left mouse and drag to relocate the origin.");
          break;
        case SELECT:   // select
        case SELECT_AREA:  // select area
          currentCursor = selectCursor;
          setStatusLabel("Click to select.");
          break;
        case ZOOM_IN:  // zoom in
          currentCursor = zoomInCursor;
          setStatusLabel("Click left mouse button and drag to select region to zoom in.");
          break;
        case ZOOM_OUT:  // zoom out
          currentCursor = zoomOutCursor;
          setStatusLabel("Click left mouse button and drag to select region to zoom out.");
          break;
      }
  }

  /** Cancel any input operations in progress.
   */
  public void cancelInput()
  {
    // The cancelled message is set after startInput, which has already replaced the status text,
    // so this message is the one left.
    startInput(defaultSelectMode);
    setStatusLabel("Input cancelled");
  }

  /** Stop (end) any input operations in progress.
   */
  public void stopInput()
  {
    setStatusLabel("");
    // Only the zoom modes erase a drawn box here; redrawing the same XOR rectangle restores the
    // pixels under it. This must happen before activeZoomPlotPanel is cleared, since drawing needs
    // it.
    switch (inputMode)
      {
        case ZOOM_IN:
        case ZOOM_OUT:
          if(zoomBoxDrawn) drawZoomBox(first, last); // erase rectangle.
          break;
        default:
          break;
      }
    currentCursor = selectCursor;
    zoomBoxDrawn = false;
    panStart = null;
	dragImage = null;
	dragPaintImage = null;
	// Detaches the zoom drag layer from the panel that had it.
	if(activeZoomPlotPanel!=null) activeZoomPlotPanel.setDragLayer(null);
    activeZoomPlotPanel = null;
    inputMode = defaultSelectMode;
    setPlotRegionEditability();
  }


  /** End any current input mode and restart the default one.
   */
   public void resetInputMode()
   {
     cancelInput();
     startInput(defaultSelectMode);
   }

  /** Draw (or erase, as it uses XOR drawing) the zoom box through the active drag layer.
  @see #drawDirectZoomBox
   */
  protected void drawZoomBox(Point p1, Point p2)
  {
      // Nothing is drawn unless a panel is being zoomed.
      if(activeZoomPlotPanel==null || activeDragLayer==null) return;
      activeDragLayer.drawZoomBox(p1,p2);
 	}

  /** Draw or erase a zoom box.
   */
  public void drawDirectZoomBox(Point p1, Point p2)
  {
    if(activeZoomPlotPanel==null) return;
    // The panel holds the drag layer while the box is shown; stopInput detaches it.
    activeZoomPlotPanel.setDragLayer(activeDragLayer);
    drawZoomBox(p1, p2);
  }

  public void paint(Graphics g)
  {
    // 64 flags the drag (box drawing) input modes
    if(ParserUtils.isTrue(AREA, inputMode)){
      // In box-drawing modes the box is drawn again after the normal paint, which has painted over
      // the earlier XOR box.
      super.paint(g);
      drawZoomBox(first, last);
    } else {
      super.paint(g);
    }
  }

  public void repaint(long tm, int x, int y, int width, int height)
  {
    // Same redraw as in paint, so a repaint request in a box-drawing mode puts the box back.
    if(ParserUtils.isTrue(AREA, inputMode)){
      super.repaint(tm, x, y, width, height);
      drawZoomBox(first, last);
    } else {
       super.repaint(tm, x, y, width, height);
    }
  }

  /** Set the editable statuses of the PlotRegions.
   */
  protected void setPlotRegionEditability()
  {
    // Regions are editable only in the default select mode; this runs after every mode change and
    // whenever panels or regions are added.
    PlotPanelIterator i = getPlotPanelIterator();
    while(i.hasNext()){
      PlotPanel pp = i.nextPlotPanel();
      PlotRegionIterator j = pp.getPlotRegionIterator();
      while(j.hasNext()){
        j.nextPlotRegion().setEditable(inputMode==defaultSelectMode);
      }
    }
  }

  /**
   * Forwards the panel event to group listeners and gives the new region the editability of the
   * current mode.
   */
  public void plotRegionAdded(PlotPanelEvent e)
  {
    notifyPlotPanelGroupListeners(PlotPanelGroupEvent.PLOT_PANEL_EVENT,e.getPlotPanel(),e);
    setPlotRegionEditability();
  }

  public void plotRegionRemoved(PlotPanelEvent e)
  {
    notifyPlotPanelGroupListeners(PlotPanelGroupEvent.PLOT_PANEL_EVENT,e.getPlotPanel(),e);
  }

  public void plotRegionLowered(PlotPanelEvent e)
  {
    notifyPlotPanelGroupListeners(PlotPanelGroupEvent.PLOT_PANEL_EVENT,e.getPlotPanel(),e);
  }

  public void plotRegionRaised(PlotPanelEvent e)
  {
    notifyPlotPanelGroupListeners(PlotPanelGroupEvent.PLOT_PANEL_EVENT,e.getPlotPanel(),e);
  }

  /**
   * Also marks the panel for a full repaint after the property change.
   */
  public void plotPanelPropertyChanged(PlotPanelEvent e)
  {
    notifyPlotPanelGroupListeners(PlotPanelGroupEvent.PLOT_PANEL_EVENT,e.getPlotPanel(),e);
    GUIUtilities.markCompletelyDirty(e.getPlotPanel());
  }

  /**
   * Forwards the inner region event, not the panel event, under the PLOT_REGION_EVENT id.
   */
  public void plotRegionEvent(PlotPanelEvent e)
  {
    notifyPlotPanelGroupListeners(PlotPanelGroupEvent.PLOT_REGION_EVENT,e.getPlotPanel(),e.getPlotRegionEvent());
  }

  /**
   * Forwards the inner data layer event under the DATA_LAYER_EVENT id.
   */
  public void dataLayerEvent(PlotPanelEvent e)
  {
    notifyPlotPanelGroupListeners(PlotPanelGroupEvent.DATA_LAYER_EVENT,e.getPlotPanel(),e.getDataLayerEvent());
  }

  /**
   * Forwards the inner exception under the NESTED_EXCEPTION id.
   */
  public void plotPanelNestedException(PlotPanelEvent e)
  {
    notifyPlotPanelGroupListeners(PlotPanelGroupEvent.NESTED_EXCEPTION,e.getPlotPanel(),e.getNestedException());
  }

  public JToolBar getToolBar()
  {
    return toolBar;
  }

  /**
   * Factory hook called once from initialise.
   */
  protected PlotPanelUIEvents getPlotPanelUIEvents()  {
    return new PlotPanelUIEvents();
  }

  public void setExportListener(PPGExportListener exportListener) {
    this.exportListener = exportListener;
  }

  /**
   * One instance serves every member panel and finds the source panel by comparing the event's
   * component with each panel's drawing component. It reads and writes the outer group's mode,
   * zoom points, pan images and cursors directly.
   */
  protected class PlotPanelUIEvents implements ActionListener,
		 MouseListener,MouseMotionListener{

    /**
     * Its own list of hooked panels, separate from the group's plots, searched by findPlotPanel.
     */
    private Vector plots = new Vector(); // contains PlotPanels
    /**
     * The latest mouse event of any kind, whose point the zoom key commands use as the zoom
     * centre.
     */
    private MouseEvent lastMouseEvent = null;
    public PlotPanelUIEvents() {}

    public void addPlotPanel(PlotPanel p){
      JComponent c = p.getDrawingComponent();
      // These bindings fire only while the drawing component has focus; mouseEntered requests
      // focus so the arrows and Escape work under the pointer.
      c.registerKeyboardAction(this, "left", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), JComponent.WHEN_FOCUSED);
      c.registerKeyboardAction(this, "right", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), JComponent.WHEN_FOCUSED);
      c.registerKeyboardAction(this, "up", KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);
      c.registerKeyboardAction(this, "down", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);
      c.registerKeyboardAction(this, "cancel", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_FOCUSED);
      c.addMouseMotionListener(this);
      c.addMouseListener(this);
      plots.addElement(p);
    }

    public void removePlotPanel(PlotPanel p){
      JComponent c = p.getDrawingComponent();
      // Unregisters the same five keystrokes that addPlotPanel registered.
      c.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0));
      c.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0));
      c.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
      c.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
      c.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
      c.removeMouseMotionListener(this);
      c.removeMouseListener(this);
      plots.removeElement(p);
    }

    /** Process any action button events.
     * <p/>
     * If a event is fired from one of the short-cut keys then the mouse position
     * is taken in account.
     */
    public void actionPerformed(ActionEvent e){
      String cmd = e.getActionCommand();

      if(cmd.equals("left") || cmd.equals("right") || cmd.equals("up") || cmd.equals("down")){
        double xoffset = 0.0;
        double yoffset = 0.0;
        // The offsets go to shiftByOffset for every region. Mouse panning passes its drag divided
        // by the component size, so 0.1 equals a drag across a tenth of the width or height; the
        // right arrow matches dragging left and the up arrow matches dragging down.
        if(cmd.equals("left"))       xoffset = -0.1; // pan left
        else if(cmd.equals("right")) xoffset =  0.1; // pan right
        else if(cmd.equals("up"))    yoffset =  0.1; // pan up
        else if(cmd.equals("down"))  yoffset = -0.1; // pan down
        // The source is the drawing component the key binding was registered on, which
        // findPlotPanel maps back to its panel.
        PlotPanel pp = findPlotPanel((Component)e.getSource());
        // clearUpdatedAxes is called before each batch of region shifts or zooms throughout this
        // handler.
        pp.clearUpdatedAxes();
        PlotRegionIterator it = pp.getPlotRegionIterator();
				while(it.hasNext()){
					PlotRegion pr = it.nextPlotRegion();
					pp.shiftByOffset(pr, xoffset, yoffset);
				}
      } else if(cmd.equals("zoom_in") || cmd.equals("zoom_out")){
        int mode = cmd.equals("zoom_in")? ZOOM_IN: ZOOM_OUT;
        PlotPanel pp = findPlotPanel((Component)e.getSource());
        pp.clearUpdatedAxes();
        PlotRegionIterator it = pp.getPlotRegionIterator();
        while(it.hasNext()){
          PlotRegion pr = it.nextPlotRegion();
				  // Zooms about the last mouse position by zoomFactor; before any mouse event has
				  // been seen the command does nothing.
				  if(lastMouseEvent!=null)
				    zoomByScale(pr, mode, lastMouseEvent.getPoint(), zoomFactor, zoomFactor, lastMouseEvent);
        }
      } else if(cmd.equals("select_area")){
        PlotPanelGroup.this.debug("actionPerformed", "finished Select Area");
      } else if(cmd.equals("cancel")){
        PlotPanelGroup.this.cancelInput();
      }
    }

    /**
     * Linear search; null when the component belongs to no hooked panel.
     */
    protected synchronized PlotPanel findPlotPanel(Component c){
      for(int i=0; i<plots.size(); i++){
        PlotPanel pp = (PlotPanel)plots.elementAt(i);
        if(pp.getDrawingComponent()==c) return pp;
      }
      return null;
    }

    /** Set the position column text.
     */
    protected synchronized void setLocationLabel(MouseEvent e)
    {
      // A null event, as sent by mouseExited, clears the location text.
      if(e==null){
        PlotPanelGroup.this.setLocationLabel("");
        return;
      }
      PlotPanel pp = findPlotPanel(e.getComponent());
      if(pp!=null){
  		  // The mouse point goes through Screen.toLogical before the panel formats it.
  		  PlotPanelGroup.this.setLocationLabel( pp.getPositionAsText(Screen.toLogical(e.getPoint())));
      } else { PlotPanelGroup.this.setLocationLabel(""); }
    }

    /** Whether the x-axis can be changed (ie. not locked).
     */
    protected boolean allowChangeToXAxis(MouseEvent e)
    {
      // Holding Control locks the x axis; a null event locks nothing.
      return e==null || !e.isControlDown();
    }

    /** Whether the y-axis can be changed (ie. not locked).
     */
    protected boolean allowChangeToYAxis(MouseEvent e)
    {
      // Holding Shift locks the y axis; a null event locks nothing.
      return e==null || !e.isShiftDown();
    }

    protected void setOrigin(PlotRegion pr, MouseEvent e){
      // Scale factors of 1.0 keep the current scale; only the clicked point is passed on to the
      // panel's zoomByScale.
      zoomByScale(pr, ZOOM_IN, e.getPoint(), 1.0,1.0, e);
    }

    protected void zoomByScale(PlotRegion pr, int mode,
												 Point p, double zoomx, double zoomy, MouseEvent e)
    {
      // the point p is the target of the zoom operation: ie. it should be kept
      // at the same position in screen coordinates.

      double scalex = mode==ZOOM_OUT? zoomx: 1/zoomx;
      // Zooming in divides by the factor and zooming out multiplies by it: with zoomFactor
      // sqrt(2), zoom in passes about 0.707 per axis and zoom out about 1.414. A locked axis is
      // forced to 1.0.
      double scaley = mode==ZOOM_OUT? zoomy: 1/zoomy;
      if(!allowChangeToXAxis(e)) scalex = 1.0;
      if(!allowChangeToYAxis(e)) scaley = 1.0;
      // The target point goes through Screen.toLogical before reaching the panel.
      pr.getPlotPanel().zoomByScale(pr,Screen.toLogical(p),scalex, scaley);
    }

    protected void zoomByExtent(PlotRegion pr, int mode,
												Point f, Point s, MouseEvent e)
    {
      // The factors are region size over box size: a 400 by 300 region and a 100 by 50 box give 4
      // and 6, so zoom in passes 0.25 and about 0.167, centred on the middle of the box.
      Dimension d = pr.getSize();
      // get the sizes of the trace region required...
      int diffx = Math.abs(f.x-s.x);
      int diffy = Math.abs(f.y-s.y);

      double scalex = ((double)d.width)/diffx;
      double scaley = ((double)d.height)/diffy;
      // A box of 3 pixels or less on either side counts as a click and zooms by zoomFactor about
      // the first point. The factors above are infinite when a side is 0, as double division does
      // not throw, but that branch does not use them.
      if(diffx>3 && diffy>3){
        zoomByScale(pr, mode, new Point((f.x+s.x)/2, (f.y+s.y)/2)
          , scalex, scaley, e);
      } else {
        zoomByScale(pr, mode, f, zoomFactor, zoomFactor, e); // single click zoom
      }
    }


  	public void mouseMoved(MouseEvent e){
      // Every handler records its event so the key zoom commands know the latest pointer position.
      lastMouseEvent = e;

      // update the position in the Position label
      setLocationLabel(e);
      // Reapplied on each move so a cursor change by startInput shows without leaving the
      // component.
      e.getComponent().setCursor(currentCursor);

  	}

  	public void mouseDragged(MouseEvent e) {
      lastMouseEvent = e;

      Point p = e.getPoint();
	  Component c = e.getComponent();
	  PlotPanel pp = findPlotPanel(c);
      if(pp==null) return;
	  switch (inputMode){

		case ZOOM_IN:
		case ZOOM_OUT:
		case SELECT_AREA:
		  // The first drag event on a panel only anchors first and last there and attaches the
		  // drag layer; later events erase the previous XOR box and draw the box to the new point.
		  // A drag event from a different panel anchors afresh on that panel.
		  if(activeZoomPlotPanel==pp){
		    if(zoomBoxDrawn)  drawZoomBox(first, last); // erase rectangle.
		      drawZoomBox(first, p);            // draw new rectangle
		      last.x = p.x;
		      last.y = p.y;
		    } else {
		      // set the origin of the rectangle draw.
		      first.x = last.x = p.x;
		      first.y = last.y = p.y;
		      activeZoomPlotPanel = pp;
		      activeZoomPlotPanel.setDragLayer(activeDragLayer);
		      setStatusLabel( "Drag the cursor to define the zoom box.");
		    }
		    if(inputMode==SELECT_AREA){
		      Rectangle rect = null;
					// Width and height are signed: starting at (100,80) and dragging to (60,90)
					// gives width -40 and height 10.
					rect = new Rectangle(first.x, first.y, p.x-first.x, p.y-first.y);
		      // the rectangle is in screen coordinates, not world coordinates.
		      fireStateEvent(new StateEvent(StateEvent.PROGRESS, PlotPanelGroup.this, "select_area", rect));
		    }
		    break;
  		case PANNING:
		   // The first pan drag snapshots the component into dragImage; later drags fill white,
		   // draw the snapshot shifted by the drag distance, and copy the result straight onto the
		   // component. The axes do not move until mouseReleased.
		   if(panStart==null){
			   // first draw - need to create a new image to draw...
			   panStart = new Point(p.x, p.y);

			   // Both images take the component's size at the start of the drag.
			   dragImage = new BufferedImage(
				 c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
			   dragPaintImage = new BufferedImage(
				 c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
			   Graphics dg = dragImage.getGraphics();
			   c.paint(dg);
			   dg.dispose();
		   } else {
			   int dx = p.x-panStart.x;
			   int dy = p.y-panStart.y;
			   Graphics g = dragPaintImage.getGraphics();
			   g.setColor(Color.white);
			   g.fillRect(0,0, c.getWidth(), c.getHeight());
			   g.drawImage(dragImage, dx,dy, new ImageObserver(){
				 public boolean imageUpdate(Image img, int infoflags,
										  int x, int y, int width, int height){
				   return true;
				 }
			   });
			   Graphics gc = c.getGraphics();
			   gc.drawImage(dragPaintImage, 0,0, new ImageObserver(){
				 public boolean imageUpdate(Image img, int infoflags,
										  int x, int y, int width, int height){
				   return true;
				 }
			   });
			   g.dispose();
			   gc.dispose();
		   }
		   // The drag cursor replaces the pan cursor until startInput or stopInput sets another.
		   currentCursor = panDragCursor;
		   c.setCursor(currentCursor);
		   break;
	    }
	    // update the position in the Position label
	    setLocationLabel(e);
	    c.setCursor(currentCursor);
  	}

  	public void mouseReleased(MouseEvent e)
    {
      lastMouseEvent = e;

      boolean finishedInput = false;
      Point p = e.getPoint();
	  Component c = e.getComponent();
	  PlotPanel pp = findPlotPanel(c);
      switch (inputMode){
        case ZOOM_IN:
        case ZOOM_OUT:
          // Zooms only on a left-button release over the panel the box started on, fitting each
          // region to the box from first to the release point.
          if( (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 && activeZoomPlotPanel==pp){
	         pp.clearUpdatedAxes();
	         PlotRegionIterator it = pp.getPlotRegionIterator();
	         while(it.hasNext()){
	            PlotRegion pr = it.nextPlotRegion();
	            zoomByExtent(pr, inputMode, first, p, e);
            }
            zoomBoxDrawn = false;
            finishedInput = true;
						GUIUtilities.markCompletelyDirty(pp);
          }
          // the zoom modes also report the area (falls through)
        // do selection even if going from an output view...
        case SELECT_AREA:
	      // Reports the finished box in screen coordinates, signed like the progress rectangle,
	      // when the box was dragged on this panel.
	      if(activeZoomPlotPanel==pp){
	        zoomBoxDrawn = false;
          finishedInput = true;
          fireStateEvent(new StateEvent(StateEvent.FINISHED, PlotPanelGroup.this,
						   "select_area"
						   ,new Rectangle(first.x,
												   first.y,
												   p.x-first.x, p.y-first.y)));

	      }
	      break;
        case PANNING:
	        if(panStart!=null){
	          pp.clearUpdatedAxes();
	          PlotRegionIterator it = pp.getPlotRegionIterator();
	          while(it.hasNext()){
	            PlotRegion pr = it.nextPlotRegion();
	            // The drag becomes a fraction of the component size: 50 pixels right on a
	            // 500-pixel-wide component gives 0.1, which is passed negated, while y is passed
	            // unchanged.
	            double dx = (p.getX()-panStart.getX())/c.getWidth();
	            double dy = (p.getY()-panStart.getY())/c.getHeight();
	            pp.shiftByOffset(pr, -dx, dy);
	          }
	          panStart = null;
	          finishedInput = true;
  		   	  GUIUtilities.markCompletelyDirty(pp);
	        }
	      break;
      }
      // After a completed gesture the mode is stopped; with lockModes it restarts in the same
      // mode, otherwise the group stays in the default mode that stopInput left.
      if(finishedInput){
        int currentMode = inputMode;
        stopInput();
        if(lockModes) startInput(currentMode);
      }
  	    c.setCursor(currentCursor);
  	}

  	public void mouseClicked(MouseEvent e){
      lastMouseEvent = e;
      Point p = e.getPoint();
      boolean finishedInput = false;
	  Component c = e.getComponent();
	  PlotPanel pp = findPlotPanel(c);
      switch (inputMode){
          case ZOOM_IN:
          case ZOOM_OUT:

        	  // A left click zooms each region by zoomFactor about the click point.
        	  if( (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0){
        		  pp.clearUpdatedAxes();

	          PlotRegionIterator it = pp.getPlotRegionIterator();
	          while(it.hasNext()){
	            PlotRegion pr = it.nextPlotRegion();
	            zoomByScale(pr, inputMode, p, zoomFactor, zoomFactor, e);
	          }
	          finishedInput = true;
  		   	  GUIUtilities.markCompletelyDirty(pp);
	        }
	        break;
          case PANNING:
		      // A left double-click in pan mode calls setOrigin for each region at the click
		      // point.
		      if( e.getClickCount()==2 && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0){
		           pp.clearUpdatedAxes();
		          PlotRegionIterator it = pp.getPlotRegionIterator();
		          while(it.hasNext()){
		            PlotRegion pr = it.nextPlotRegion();
		            setOrigin(pr, e);
		          }
		          panStart = null;
		          finishedInput = true;
		  		  GUIUtilities.markCompletelyDirty(pp);
		        }
		        break;
      }
      if(finishedInput){
        int currentMode = inputMode;
        stopInput();
        if(lockModes) startInput(currentMode);
      }
  	  c.setCursor(currentCursor);
  	}

  	public void mouseEntered(MouseEvent e){
      lastMouseEvent = e;
      e.getComponent().setCursor(currentCursor);
  	  // Focus is needed for the WHEN_FOCUSED arrow and Escape bindings.
  	  e.getComponent().requestFocus();
  	}

  	public void mouseExited(MouseEvent e){
      lastMouseEvent = e;
      // Drops the mode cursor and clears the location text.
      e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      setLocationLabel(null);
  	}

  	public void mousePressed(MouseEvent e){
      lastMouseEvent = e;
      if(e.getSource() instanceof Component)
        ((Component)e.getSource()).repaint();
      // If a zoom is active on a plot panel, make sure it is repainted.
      if(activeZoomPlotPanel!=null)
        activeZoomPlotPanel.getDrawingComponent().repaint();
    }
  }

  /** A DragLayer to draw zoom box.
   *
   */
  protected class ZoomDragLayer implements DragLayer {
    /**
     * Resolves to this class's own drawZoomBox, redrawing the current box from first to last.
     */
    public void paint(Graphics g) {
      drawZoomBox(first, last);
    }

    /** Draws a zoom box around the rectangle defined by p1-p2.
     */
    public synchronized void drawZoomBox(Point p1, Point p2)
    {
      if(activeZoomPlotPanel!=null){

        Component c = activeZoomPlotPanel.getDrawingComponent();

        // Draws straight onto the component's graphics and returns quietly when there are none, as
        // happens when the component is not displayable.
        Graphics g = c.getGraphics();
        if(g==null) return;

        // XOR against the background makes a second identical call restore the pixels. The box
        // covers both points inclusively: (10,20) and (5,40) give x 5, y 20, width 6, height 21.
        g.setXORMode(c.getBackground());
        float x = p1.x<p2.x? p1.x: p2.x;
        float y = p1.y<p2.y? p1.y: p2.y;
        float width = Math.abs(p2.x-p1.x)+1;
        float height = Math.abs(p2.y-p1.y)+1;
        Draw.rectangle(g, x, y, width, height, false);
        g.setPaintMode();
        g.dispose();
        // Set on every call, an erasing one included, so callers that erase clear zoomBoxDrawn
        // themselves.
        zoomBoxDrawn = true;
      }
    }
  }

  /** A Component that paints the PlotPanelGroup title.
  The title text is stored in PPGTitle.title and can
  be accessed through the PlotPanelGroup.getTitle and PlotPanelGroup.setTitle methods.
  */
  public class PPGTitle extends JPanel
  {
    protected Font titleFont = GUIUtilities.getFontByLabel("ppg.title.font", "dialog-bold-14");
    // gap above and below the title text
    protected float labelSeparationGap = 2.0f;

    protected String title = "";

    public PPGTitle()
    {
      super();
    }

    public Dimension getPreferredSize()
    {
      FontMetrics fmt = getFontMetrics(titleFont);
      // The zero width lets the BorderLayout north slot stretch it; the height is the font's line
      // height plus the gap above and below, e.g. 17 + 2*2 = 21.
      return new Dimension(0, (int)(fmt.getHeight()+2*labelSeparationGap));
    }

    public void setTitle(String title)
    {
      // Invalidating before and validating after the change makes the containing layout be redone
      // as well as the panel repainted.
      GUIUtilities.invalidate(this);
      this.title = title;
      GUIUtilities.validate(this);
      repaint();
    }

    public String getTitle()
    {
      return title;
    }

    public void paint(Graphics g)
    {
        super.paint(g);
        Dimension d = getSize();
        g.setFont(titleFont);
        // The title is centred both ways on the middle of the panel.
        Draw.string(g, title, d.width/2.0f, d.height/2.0f, 0.5f, 0.5f);
    }

	 }

  // State listener support
  public void addStateListener(StateListener l) {
    if(stateListeners==null)
       stateListeners  = new Vector<StateListener>();

    // Duplicates are ignored here, unlike in addPlotPanelGroupListener.
    if(!stateListeners.contains(l)){
      stateListeners.add(l);
    }
  }

  public void removeStateListener(StateListener l) {
    if(stateListeners==null) return;
    stateListeners.remove(l);
  }

  protected void fireStateEvent(StateEvent e){
    if(stateListeners==null) return;
    // Listeners are called in registration order on the calling thread, straight from the mouse
    // handlers.
    for(int i=0; i<stateListeners.size(); i++){
      StateListener l = stateListeners.elementAt(i);
      l.stateChanged(e);
    }
  }
  
  private class TestExportListener
  	implements PPGExportListener
  {
	 public void exportPlotPanelGroup(PlotPanelGroup pg) {
		 // Opens the export dialog for the group whose "movie" button was pressed.
		 ExportMediaDialog dialog = new ExportMediaDialog(null, null, pg);
		 dialog.setVisible(true);
	 }
  }
  
  public void setDefaultSelectMode(int defaultInputMode)
  {
	  // stopInput resets inputMode to the new default and updates editability; it does not call
	  // startInput, so the cursor stays the select cursor and the toolbar toggles keep their
	  // previous state.
	  defaultSelectMode = defaultInputMode;
	  stopInput();
  }
}


// EOF
