/*
 * Shows a Mercator map with coastline, a dashed shape layer and coloured tiled-image layer inside
 * a plot panel group set to area selection, and turns selections into geographic extents. When the
 * user drags out an area, the group reports a screen rectangle to stateChanged, which converts
 * both corners back to longitude and latitude and fires a GEO-SELECTION property change carrying a
 * GeoExtent. In the other direction, propertyChange takes a rectangle or coordinate properties
 * from elsewhere, projects them to screen points and draws a zoom box. setDomainLimits adds,
 * replaces or removes a red outline of the data domain, and subclasses supply the plot key.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.ui.ColourTable;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.JLoggablePanel;
import au.jalrara.app.util.containers.TypedProperties;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;
import au.jalrara.dmpl.DMPLFeatureManager;
import au.jalrara.dmpl.coast.CoastlineDataLayer;
import au.jalrara.dmpl.coast.CoastlineReader;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolylineSet;
import au.jalrara.dmpl.geom.readers.ShapeDataLayer;
import au.jalrara.dmpl.geom.readers.ShapeManager;
import au.jalrara.dmpl.maptiles.CachedMapTileReader;
import au.jalrara.dmpl.maptiles.MapTileDataLayer;
import au.jalrara.dmpl.maptiles.MapTileFactory;
import au.jalrara.dmpl.maptiles.MapTileReader;
import au.jalrara.dmpl.maptiles.readers.RecurrentNestedTiledImageReader;
import au.jalrara.dmpl.maptiles.readers.TiledImageRenderProperties;
import au.jalrara.dmpl.plot.BasicMapPlotPanel;
import au.jalrara.dmpl.plot.PlotConstants;
import au.jalrara.dmpl.plot.PlotPanelGroup;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.GeogPolylineDataLayer;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotKey;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.SymbolPlotKey;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.proj.Mercator;
import au.jalrara.dmpl.util.Screen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import org.jdesktop.swingx.JXDialog;

/**
 * A simple panel allowing selection via rubber-banding or editing of the coordinates
 * 
 */
public abstract class GraphicalSelectionPanel extends JLoggablePanel
  implements PropertyChangeListener, PlotConstants, StateListener
{
	/**
	 * Property name fired by stateChanged with the selected GeoExtent; propertyChange ignores
	 * events carrying this name.
	 */
	public static final String PROPERTY_KEY = "GEO-SELECTION";
  /**
   * These four keys are read from a TypedProperties event value in propertyChange; the two extent
   * keys give the second corner itself, not a width and height.
   */
  public static final String XORIGIN      = "x-origin";
  public static final String YORIGIN      = "y-origin";
  public static final String XEXTENT      = "x-extent";
  public static final String YEXTENT      = "y-extent";

  /**
   * Tiled-image layer, created only when a tile reader is available; it sits at TOPO_LEVEL below
   * the other layers.
   */
  private MapTileDataLayer topoDL          = null;
  private MapTileReader topoImageReader = null;
  private StatusPresenterInterface statusPresenter;

  /**
   * Wraps pp, adds the toolbar button, and reports rubber-band rectangles to stateChanged because
   * this panel registers as its state listener.
   */
  private SelectPlotPanelGroup    ppg                = null;
  private BasicMapPlotPanel         pp               = null;
  private SymbolPlotKey           plotKey            = null;
  private GeogPolylineDataLayer   domainDatalayer    = null;

  /**
   * Render properties for the tiled layer, one with a colour axis from -4000 to 0 and one from 0
   * to 1250.
   */
  private TiledImageRenderProperties bathyProps      = null;
  private TiledImageRenderProperties topoProps       = null;

  
  protected PropertyChangeSupport propertyChangeSupport = null;

  
/**
 * Passing no readers makes the main constructor fall back to the feature manager's coastline and
 * topography readers.
 */
protected GraphicalSelectionPanel()
{
  this(null, null, null, null);
}
/**
 * Centres the map on the given point but, like the no-argument form, takes readers from the
 * feature manager and adds no shape layer.
 */
protected GraphicalSelectionPanel(GeoPoint origin)
{
  this(null, null, null, origin);
}

  /**
	 * Creates a graphical selection panel.
	 * 
	 * @param clr Coastline reader.
	 * @param topoReader Shapefile topography reader.
	 * @param topoImageReader Topography tiled image reader.
	 */
  public GraphicalSelectionPanel(CoastlineReader clr, ShapeManager topoReader, MapTileReader topoImageReader)
  {
    // The map opens at the default LatLong centre because no origin is given.
    this(clr, topoReader, topoImageReader, null);
  }
  public GraphicalSelectionPanel(CoastlineReader clr, ShapeManager topoReader, MapTileReader topoImageReader, GeoPoint origin)
  {
    // A null image reader falls back to the feature manager's topography reader, and a null
    // coastline reader likewise; a null shape manager is not replaced, so that layer is simply
    // left out.
    if (topoImageReader != null)
      this.topoImageReader = topoImageReader;
    else
      this.topoImageReader = DMPLFeatureManager.getInstance().getTopographyReader();
    
    if (clr == null)
      clr = DMPLFeatureManager.getInstance().getCoastlineReader();

    
    setBackground(Color.white);
    GridBagLayout gbl         = new GridBagLayout();
    GridBagConstraints gbc       = new GridBagConstraints();
    Insets insets = new Insets(1,1,1,1);
    setLayout(gbl);
    try 
    {
      //** Display plots as:
      MapProjection displayProjection = new Mercator(135.0);

      // The origin's x and y are passed straight to LatLong as the centre; without an origin the
      // default LatLong is used.
      pp = new BasicMapPlotPanel(displayProjection, origin!=null?new LatLong(origin.x, origin.y):new LatLong(), 1e7, true, false);
      if (clr != null)
        pp.addDataLayer(new CoastlineDataLayer(clr, true, false), COASTLINE_LEVEL);
      
      if (topoReader != null)
        pp.addDataLayer(new ShapeDataLayer(topoReader)
        {
          // Draws the shapes dashed, then restores a solid stroke so later layers are not drawn
          // dashed.
          public void drawData(Graphics g, PlotRegionGraphics pPlotRegionGraphics) throws PlotException
          {
            Draw.setStroke(g, 1.0f, Draw.LS_DASHED);
            super.drawData(g, pPlotRegionGraphics);
            Draw.setStroke(g, 1.0f, Draw.LS_SOLID);
          }
          // Returning null gives the layer no extent of its own to feed into the axis
          // auto-scaling.
          public AxisExtent computeXAxisExtent()
          {
            return null;
          }
          public AxisExtent computeYAxisExtent()
          {
            return null;
          }
          
        }, SHAPE_LEVEL);
      
      // Both axes auto-scale with a 1.1 margin around the extents the layers report.
      pp.getDefaultPlotRegion().getXPlotAxis().setAutoScaling(true);
      pp.getDefaultPlotRegion().getXPlotAxis().setAutoScaleMargin(1.1);
      pp.getDefaultPlotRegion().getYPlotAxis().setAutoScaling(true);
      pp.getDefaultPlotRegion().getYPlotAxis().setAutoScaleMargin(1.1);
      // The abstract getPlotKey runs here, during construction, so a subclass implementation runs
      // before the subclass's own fields are initialised.
      pp.addPlotKey(getPlotKey());

      ppg = new SelectPlotPanelGroup(pp);
      ppg.setDefaultSelectMode(SELECT_AREA);
      ppg.addStateListener(this);
      ppg.setAlignmentY(0f);
      ppg.setBorder(null);
      //Position the plot panel group in the top right of the ui panel
      gbc.gridx     = 0;
      gbc.gridy     = 0;
      gbc.weightx   = 1.0;
      gbc.weighty   = 1.0;
      gbc.fill      = GridBagConstraints.BOTH;
      gbc.anchor    = GridBagConstraints.NORTHEAST;
      gbc.insets    = insets;
      add(ppg,gbc);
      
      if (this.topoImageReader != null)
      {
        bathyProps = new TiledImageRenderProperties(new ColourAxis(-4000.0, 0.0, new ColourTable("Bathymetry"), false), -10000.0, 0.0);
        topoProps  = new TiledImageRenderProperties(new ColourAxis(0.0, 1250.0, new ColourTable("Topography"), false), 0.0, 15000.0);
        topoDL = new MapTileDataLayer(MapTileFactory.getInstance().getMapTileAccessor(this.topoImageReader), new TiledImageRenderProperties[] { bathyProps, topoProps });

        pp.addDataLayer(topoDL, TOPO_LEVEL); // lowest layer
      }
      
      // statusPresenter is still null at this point; setStatusPresenter passes any later value on
      // to pp.
      pp.setStatusPresenter(statusPresenter);
    }
    catch (Exception ex)
    {
      // Any failure here is only printed, leaving the panel with whatever was built before the
      // exception.
      ex.printStackTrace();
    }
  }

	/**
	 * Registers the rectangular extent of the data domain of the underlying data files and
	 * shows it as an outline on the map. A null extent removes the outline.
	 * 
	 * @param extent The data domain extent in degrees longitude and latitude.
	 */
  public void setDomainLimits(GeoExtent extent)
  {
    // A null extent removes an existing outline; a null extent with no outline does nothing.
    if (extent == null && domainDatalayer != null)
    {
      try
      {
        pp.removeDataLayer(domainDatalayer);
        domainDatalayer = null;
      }
      catch(PlotException pe)
      {
        error(pe);
      }
    }
    else if (extent != null)
    {
      // The five points trace a closed rectangle; for min (110, -45) and max (155, -10) they run
      // (110,-45), (155,-45), (155,-10), (110,-10) and back to (110,-45).
      if (domainDatalayer != null)
      {
        // update
        double[] x = new double[5];
        double[] y = new double[5];
        x[0] = extent.getMinX();
        x[1] = extent.getMaxX();
        x[2] = extent.getMaxX();
        x[3] = extent.getMinX();
        x[4] = extent.getMinX();
        y[0] = extent.getMinY();
        y[1] = extent.getMinY();
        y[2] = extent.getMaxY();
        y[3] = extent.getMaxY();
        y[4] = extent.getMinY();
        
        // An existing outline layer keeps its place and only receives the new polyline.
        GeoPolylineSet gset[] = { new GeoPolylineSet(x, y, 5)};
        domainDatalayer.setPolylineSets(gset);
      }
      else
      {
        double[] x = new double[5];
        double[] y = new double[5];
        x[0] = extent.getMinX();
        x[1] = extent.getMaxX();
        x[2] = extent.getMaxX();
        x[3] = extent.getMinX();
        x[4] = extent.getMinX();
        y[0] = extent.getMinY();
        y[1] = extent.getMinY();
        y[2] = extent.getMaxY();
        y[3] = extent.getMaxY();
        y[4] = extent.getMinY();
        
        GeoPolylineSet gset[] = { new GeoPolylineSet(x, y, 5)};

        Color[] domainColor = new Color[] {
            Color.red.brighter()
        };
        // Null axis extents keep the outline from widening the auto-scaled view.
        domainDatalayer = new GeogPolylineDataLayer(gset, domainColor, null, null)
        {
          public AxisExtent computeXAxisExtent() { return null; }
          public AxisExtent computeYAxisExtent() { return null; }
        };

        try
        {
            // Added at plot level 10; a failure is passed to error with its second argument set to
            // true.
            pp.addDataLayer(domainDatalayer, 10);
        }
        catch (PlotException pe)
        {
          error(pe, true);
        }
      }
    }
  }

	public abstract PlotKey getPlotKey();

  /**
   * Stores the presenter and, when the plot panel exists, hands it on so status messages reach it.
   */
  public void setStatusPresenter(StatusPresenterInterface stp)
  {
    statusPresenter = stp;
    if (pp != null)
      pp.setStatusPresenter(statusPresenter);
  }
  
  /**
   * Only events from ppg are handled; their new object is the selected screen rectangle.
   */
  public void stateChanged(StateEvent e)
  {
    if (e.getSource() == ppg)
    {
      Rectangle screen = (Rectangle)e.getNewObject();
      Point origin = screen.getLocation();
      // Both corners go from device to logical screen units and then to projection coordinates, so
      // the extent matches the map at its current zoom.
      GeoPoint xy0 = pp.getMapPlotRegion().fromScreen(Screen.toLogical(origin));
      GeoPoint xy1 = pp.getMapPlotRegion().fromScreen(Screen.toLogical(new Point(origin.x+screen.width, origin.y+screen.height)));
      //NOTE: Conversion out of projection space into geographic space need to be applied unless using null projection
      if (pp.getDisplayProjection() != null)
      {
        GeoPoint ll = new GeoPoint();
        pp.getDisplayProjection().inverse(xy0, ll);
        xy0 = ll; 
        ll = new GeoPoint();
        pp.getDisplayProjection().inverse(xy1, ll);
        xy1 = ll;
      }
      // The extent is built from the first corner plus the corner differences; corners at (140,
      // -30) and (150, -40) give GeoExtent(140, -30, 10, -10), so width or height can come out
      // negative.
      firePropertyChange(PROPERTY_KEY, null, new GeoExtent(xy0.x, xy0.y, xy1.x-xy0.x, xy1.y-xy0.y));
    }
  }
  
  public void propertyChange(PropertyChangeEvent e)
  {
    // Events named with this panel's own selection key are skipped; all others are dispatched on
    // the type of their new value.
    if (!PROPERTY_KEY.equals(e.getPropertyName()))
    {
      if (e.getNewValue() instanceof Rectangle)
      {
        // Do direct zoom draw
        
        Rectangle r = (Rectangle)e.getNewValue();
        // The rectangle's location and size are used as geographic coordinates: its far corner is
        // the location plus width and height.
        Point origin = r.getLocation();
        GeoPoint xy0 = new GeoPoint();
        GeoPoint xy1 = new GeoPoint();
        
        if (pp.getDisplayProjection() != null)
        {
          GeoPoint ll = new GeoPoint(origin.x, origin.y);
          pp.getDisplayProjection().forward(ll, xy0);
          
          ll = new GeoPoint(origin.x+r.width, origin.y+r.height);
          pp.getDisplayProjection().forward(ll, xy1);
        }
        
        // Projection coordinates go to logical screen units and then device pixels, the reverse of
        // the path in stateChanged.
        xy0 = pp.getMapPlotRegion().toScreen(xy0);
        Point p0 = Screen.toDevice(xy0);
        xy1 = pp.getMapPlotRegion().toScreen(xy1);
        Point p1 = Screen.toDevice(xy1);
        
        ppg.drawDirectZoomBox(p0, p1);
      }
      else if (e.getNewValue() instanceof TypedProperties)
      {
        TypedProperties props = (TypedProperties)e.getNewValue();
        // Here the second corner is taken directly from the extent properties, unlike the
        // rectangle case which adds width and height to the origin.
        GeoPoint xy0 = new GeoPoint(props.getDouble(XORIGIN), props.getDouble(YORIGIN));
        GeoPoint xy1 = new GeoPoint(props.getDouble(XEXTENT), props.getDouble(YEXTENT));

        if (pp.getDisplayProjection() != null)
        {
          GeoPoint ll = new GeoPoint(xy0);
          pp.getDisplayProjection().forward(ll, xy0);
          
          ll = new GeoPoint(xy1);
          pp.getDisplayProjection().forward(ll, xy1);
        }

        xy0 = pp.getMapPlotRegion().toScreen(xy0);
        Point p0 = Screen.toDevice(xy0);
        xy1 = pp.getMapPlotRegion().toScreen(xy1);
        Point p1 = Screen.toDevice(xy1);
        
        ppg.drawDirectZoomBox(p0, p1);
      }
    }
  }

  private class SelectPlotPanelGroup extends PlotPanelGroup
  {
	/**
     * Constructor
     * @param pp the BasicMapPlotPanel those features can be represented by this
     * select plot panel group
     */
    protected SelectPlotPanelGroup(BasicMapPlotPanel pp)
    {
      super(pp);
    }

    /**
     * Adds a single Up button to the group's toolbar.
     */
    protected void addUserButtonsToToolbar(JToolBar tBar)
    {
      //** Create 'Up' button for a rapid zoom out
      ImageIcon icon = GUIUtilities.getImageIcon("find.gif", "Up");
      JButton  bb    = new JButton(icon);
      bb.setToolTipText("Rapid zoom out");
      bb.setMargin(new Insets(0,0,0,0));
      bb.setActionCommand("Up");
      tBar.add(bb);
      bb.addActionListener(new ActionListener() 
      {
        public void actionPerformed(ActionEvent e) 
        {
          // The fixed point (170, -26) and scale factors of 15.0 in each direction are passed
          // straight to zoomByScale.
          GeoPoint ll = new GeoPoint(170, -26);
          GraphicalSelectionPanel.this.pp.zoomByScale(ll, 15.0, 15.0);
        }
      });
    }
    
    public void moveTo(GeoPoint centreLocation)
    {
      // centreLocation is geographic; zoomByScale takes the screen point to centre on.
      BasicMapPlotPanel map = GraphicalSelectionPanel.this.pp;
      // The copy keeps the geographic values as they are when there is no display projection;
      // otherwise it is overwritten by the forward projection.
      GeoPoint xy = new GeoPoint(centreLocation);
      if (map.getDisplayProjection() != null)
        map.getDisplayProjection().forward(centreLocation, xy);
      map.zoomByScale(map.getMapPlotRegion().toScreen(xy), 1.0, 1.0);
    }
  }
  
  
  public static void main(String[] args) 
  {
    // args[0] and args[1] are read unconditionally, so at least two arguments are required;
    // args[2], an extra map tile reader, is optional.
    DMPLFeatureManager.getInstance().addCoastlineReader("__DEFAULT_COASTLINEREADER", args[0]);
    
    if (args.length>2)
      DMPLFeatureManager.getInstance().addMapTileReader("__DEFAULT_MAPTILEREADER", args[2]);

    // Longitude limits given to the nested tile reader, which is wrapped in a cache before being
    // registered.
    double[] extents = new double[]{ -360, 360 };
    
    try
    {
      MapTileReader topoReader = new CachedMapTileReader(new RecurrentNestedTiledImageReader(MapTileFactory.getInstance().getMapTileReader(args[1]), extents));
      
      DMPLFeatureManager.getInstance().addMapTileReader("__DEFAULT_TOPOGRAPHY", topoReader);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      return;
    }
        
    // The no-argument constructor is used, so the map relies on the readers registered with the
    // feature manager above; the anonymous subclass has no plot key and ignores property changes.
    JXDialog dialog = new JXDialog(new GraphicalSelectionPanel()
    {
			public PlotKey getPlotKey() { return null; }
      public void propertyChange(PropertyChangeEvent evt) { }
    });

    dialog.pack();
    // The fixed size replaces the size chosen by pack.
    dialog.setSize(DataSelectionDialogManager.DIALOG_SIZE);
    // Closing the dialog disposes it. The map-tile worker thread keeps the JVM running after its
    // last window, so the program ends itself then (JDialog takes no EXIT_ON_CLOSE).
    dialog.setDefaultCloseOperation(JXDialog.DISPOSE_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowClosed(WindowEvent e) { System.exit(0); }
    });
    dialog.setVisible(true);
  }
}
