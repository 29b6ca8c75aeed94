/*
 * Map plot panel set up to show grids over optional coastline, shape and tiled topography layers.
 * Both constructors use the same projections, set both axes to autoscale with a margin of 1.05,
 * and give the panel a black line border. Grids are added by name: a rectangular grid whose name
 * is already present updates that layer in place, while other grids get a new GeoGridDataLayer.
 * The panel can register itself as its own status presenter and keeps a status text.
 */
package au.jalrara.dmpl.plot;

import au.jalrara.app.ui.ColourTable;
import au.jalrara.app.ui.Draw;
import au.jalrara.dmpl.DMPLFeatureManager;
import au.jalrara.dmpl.coast.CoastlineDataLayer;
import au.jalrara.dmpl.coast.CoastlineReader;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoGridBase;
import au.jalrara.dmpl.geom.GeoRectangularGrid;
import au.jalrara.dmpl.geom.GridDataLayer;
import au.jalrara.dmpl.geom.GridUtilities;
import au.jalrara.dmpl.geom.RectangularGridDataLayer;
import au.jalrara.dmpl.geom.readers.ShapeDataLayer;
import au.jalrara.dmpl.geom.readers.ShapeManager;
import au.jalrara.dmpl.maptiles.MapTileDataLayer;
import au.jalrara.dmpl.maptiles.MapTileFactory;
import au.jalrara.dmpl.maptiles.MapTileReader;
import au.jalrara.dmpl.maptiles.readers.TiledImageRenderProperties;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.DataLayerInterface;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.Mercator;
import au.jalrara.dmpl.ui.StatusPresenterInterface;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.border.LineBorder;

/**
 * Plot Panel configured for Grids
 * 
 * 
 */
public class GridPanel extends BasicMapPlotPanel implements StatusPresenterInterface {

  protected boolean status = false;
  protected String statustext = null;
  protected Color fontColor;
  protected int verticalOffset = 5;
  protected int horizontalOffset = 5;
  protected int fontMap = java.awt.Font.PLAIN;

  /**
   * Adds the coastline and topography layers from the shared feature manager when they exist. Each
   * add reports its own failure, so one failing does not stop the other.
   */
  public GridPanel() {
    super(new Mercator(135.0), new LatLong(), 1E7, false, false);
    DataLayerInterface coastdl = DMPLFeatureManager.getInstance().getCoastLineDataLayer();
    if (coastdl != null) {
      try {
        addDataLayer(coastdl, COASTLINE_LEVEL);
      } catch (PlotException pe) {
        error(pe, true);
      }
    } else {
      debug("No default coastline found");
    }
    DataLayerInterface topodl = DMPLFeatureManager.getInstance().getTopoDataLayer();
    if (topodl != null) {
      try {
        addDataLayer(topodl, TOPO_LEVEL);
      } catch (PlotException pe) {
        error(pe, true);
      }
    } else {
      debug("No default topography found");
    }
    // default settings
    try {
      // A vetoed autoscaling change is ignored. The margin lines below still run, so the margin is
      // set even when autoscaling was not.
      getDefaultPlotRegion().getXPlotAxis().setAutoScaling(true);
    } catch (PropertyVetoException e) {
      // ignore
    }
    try {
      getDefaultPlotRegion().getYPlotAxis().setAutoScaling(true);
    } catch (PropertyVetoException e) {
      //ignore
    }
    getDefaultPlotRegion().getXPlotAxis().setAutoScaleMargin(1.05);
    getDefaultPlotRegion().getYPlotAxis().setAutoScaleMargin(1.05);
    setBorder(LineBorder.createBlackLineBorder());
  }

  public GridPanel(CoastlineReader clr, ShapeManager topoReader, MapTileReader topoImageReader) {
    super(new Mercator(135.0), new LatLong(), 1E7, false, false);
    // Everything runs in one try block. An exception at any step is reported and skips all later
    // steps, including the axis settings, the border and the topography.
    try {
      if (clr != null) {
        addDataLayer(new CoastlineDataLayer(clr, true, false), COASTLINE_LEVEL);
      }

      if (topoReader != null) {
        // Wraps the shape layer so it draws with a dashed 1.0 stroke, then sets a solid 1.0 stroke
        // afterwards rather than the stroke in use before.
        addDataLayer(new ShapeDataLayer(topoReader) {
          public void drawData(java.awt.Graphics g, PlotRegionGraphics prg) throws PlotException {
            Draw.setStroke(g, 1.0F, Draw.LS_DASHED);
            super.drawData(g, prg);
            Draw.setStroke(g, 1.0F, Draw.LS_SOLID);
          }

          @Override
          public AxisExtent computeXAxisExtent() {
            // Reports no x extent for this shape layer; the y method below does the same.
            return null;
          }

          @Override
          public AxisExtent computeYAxisExtent() {
            return null;
          }

        }, SHAPE_LEVEL);
      }
      // default settings
      getDefaultPlotRegion().getXPlotAxis().setAutoScaling(true);
      getDefaultPlotRegion().getXPlotAxis().setAutoScaleMargin(1.05);

      getDefaultPlotRegion().getYPlotAxis().setAutoScaling(true);
      getDefaultPlotRegion().getYPlotAxis().setAutoScaleMargin(1.05);
      setBorder(LineBorder.createBlackLineBorder());

      // set the topography
      setTopograhy(topoImageReader);
    } catch (Exception e1) {
      error(e1, true);
    }
  }

  /*
   * Use for setting a background image
   */
  public void setTopograhy(MapTileReader topoImageReader) {
    // A null reader adds nothing. Any exception while building or adding the layer is reported,
    // and the layer is not added.
    try {
      if (topoImageReader != null) {
        // The first of two render property sets: the Bathymetry colour table on a colour axis from
        // -4000 to 0, with bounds -10000 and 0. The second uses the Topography table on 0.1 to
        // 1250, with bounds 1 and 15000.
        TiledImageRenderProperties bathyProps = new TiledImageRenderProperties(
            new ColourAxis(-4000.0D, 0.0D, new ColourTable("Bathymetry"), false), -10000.0D, 0.0D);

        TiledImageRenderProperties topoProps = new TiledImageRenderProperties(
            new ColourAxis(0.1D, 1250D, new ColourTable("Topography"), false), 1.0D, 15000.0D);

        MapTileDataLayer topoDL = new MapTileDataLayer(MapTileFactory.getInstance().getMapTileAccessor(topoImageReader),
            new TiledImageRenderProperties[] { bathyProps, topoProps });

        addDataLayer(topoDL, TOPO_LEVEL);
      }
    } catch (Exception e) {
      error(e, true);
    }

  }

  public void removeGrid(String name) {
    // Only the default plot region is searched; a name that is not there does nothing.
    DataLayerInterface dlif = defaultPR.findDataLayerByName(name);
    if (dlif != null) {
      try {
        removeDataLayer(dlif);
      } catch (PlotException pe) {
        error(pe);
      }
    }
  }

  public void addGridLayer(String name, GeoGridBase grid, int level) {
    // Defaults to a full (not border-only) light gray grid.
    addGridLayer(name, grid, level, false, Color.lightGray);
  }

  public void addGridLayer(String name, GeoGridBase grid, int level, boolean borderOnly, Color gridColor) {
    // Check if it is a rectangular grid?
    if (grid instanceof GeoRectangularGrid) {
      // Only the default plot region is searched for the name. If a layer with that name exists
      // but is not a RectangularGridDataLayer, a new layer is created beside it.
      DataLayerInterface dlif = defaultPR.findDataLayerByName(name);
      // Already exists? then update
      if (dlif != null && dlif instanceof RectangularGridDataLayer) {
        // Updating in place keeps the layer at its current level; the level argument is not used
        // on this path.
        RectangularGridDataLayer dl = (RectangularGridDataLayer) dlif;
        dl.setGrid(grid);
        dl.setGridColour(gridColor);
        dl.setDrawAsBorder(borderOnly);
        // create a new one
      } else {
        RectangularGridDataLayer dl = new RectangularGridDataLayer((GeoRectangularGrid) grid, borderOnly);
        dl.setGridColour(gridColor);
        dl.setName(name);
        // add the data layer for rendering
        try {
          addDataLayer(dl, level);
        } catch (PlotException pe) {
          error(pe, true);
        }
      }

    } else {
      // Add a new datalayer for the grid!
      GeoGridDataLayer dl = new GeoGridDataLayer(name, grid, gridColor);
      // add the data layer for rendering
      try {
        addDataLayer(dl, level);
      } catch (PlotException pe) {
        error(pe, true);
      }
    }
  }

  protected class GeoGridDataLayer extends GridDataLayer {
    protected Color colour = null;

    protected GeoGridDataLayer(String name, GeoGrid geom) {
      super(geom);
      setName(name);
    }

    protected GeoGridDataLayer(String name, GeoGrid geom, Color c) {
      super(geom);
      setName(name);
      colour = c;
    }

    @Override
    public void drawData(Graphics g, PlotRegionGraphics prg) {
      // Saves the graphics colour and restores it after drawing; a null colour draws with whatever
      // colour is already set.
      Color c = g.getColor();
      if (colour != null) {
        g.setColor(colour);
      }
      GridUtilities.drawGrid(g, prg, null, grid.getXCoords(), grid.getYCoords());
      g.setColor(c);
    }

    public void actionPerformed(ActionEvent e) {
      // do nothing

    }
  }

  public void setStatusLabel(String text) {
    // Text that fails valid clears the status to null.
    if (!valid(text)) {
      statustext = null;
    } else {
      statustext = text;
    }

  }

  public void setEnableStatus(boolean b) {
    // Enabling registers this panel as the status presenter; disabling passes null.
    if (b) {
      setStatusPresenter(this);
    } else {
      setStatusPresenter(null);
    }

    status = b;
  }

  public boolean isStatusEnabled() {
    return status;
  }

  public void paint(Graphics g) {
    super.paint(g);

    if ((isStatusEnabled()) && (this.statustext != null)) {
      return;
    }
  }

  public Color getFontColor() {
    return this.fontColor;
  }

  public void setFontColor(Color fontColor) {
    this.fontColor = fontColor;

  }

  public int getFontMap() {
    return fontMap;
  }

  public void setFontMap(int fontMap) {
    this.fontMap = fontMap;
  }

  public int getHorizontalOffset() {
    return horizontalOffset;
  }

  public void setHorizontalOffset(int horizontalOffset) {
    this.horizontalOffset = horizontalOffset;
  }

  public int getVerticalOffset() {
    return verticalOffset;
  }

  public void setVerticalOffset(int verticalOffset) {
    this.verticalOffset = verticalOffset;
  }

}
