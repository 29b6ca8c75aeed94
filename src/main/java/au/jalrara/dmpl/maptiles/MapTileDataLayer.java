package au.jalrara.dmpl.maptiles;

import au.jalrara.data.DataException;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.plot.primitives.DataLayer;
import au.jalrara.dmpl.plot.primitives.MapPlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotRegionEvent;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotRegionListener;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A {@link DataLayer} that extracts and draws tiles via a {@link MapTileAccessor}.
 * 
 * <p>
 * This layer is also {@link PlotRegionListener} and listens extent and tile related events
 * as appropriate to trigger any updates.
 */
public class MapTileDataLayer extends DataLayer implements PlotRegionListener {

	/**
	 * The {@link MapTileAccessor} used to access tiles.
	 */
	private MapTileAccessor accessor = null;

	/**
	 * Properties for graphic drawing of tiles (zero or more allowed)
	 */
	private ArrayList<MapTileRenderProperties> renderProperties = new ArrayList<MapTileRenderProperties>();

	/**
	 * Null until the first prepareData(). A new set replaces it on every reload.
	 */
	private MapTileSet mapTiles;
	/**
	 * Starts true so the first prepareData() runs an extract.
	 */
	private boolean requiresReload = true;

	/**
	 * Creates a layer with a single render property set.
	 * 
	 * @param mapTileWrapper The accessor used to access tiles
	 * @param properties A single property set
	 */
	public MapTileDataLayer(MapTileAccessor mapTileWrapper, MapTileRenderProperties properties) {
		this.accessor = mapTileWrapper;
		renderProperties.add(properties);
	}

	/**
	 * Creates a layer with several render property sets.
	 * 
	 * @param mapTileWrapper The accessor used to access tiles
	 * @param propSet An array of property objects (of type {@link MapTileRenderProperties})
	 */
	public MapTileDataLayer(MapTileAccessor mapTileWrapper, MapTileRenderProperties[] propSet) {
		assert (propSet != null);
		this.accessor = mapTileWrapper;
		for (int i = 0; i < propSet.length; i++) {
			renderProperties.add(propSet[i]);
		}
	}

	@Override
	public void added(PlotRegion pr) {
		// Registering lets extentChanged() request a reload.
		pr.addPlotRegionListener(this);
	}

	@Override
	public void removed(PlotRegion pr) {
		pr.removePlotRegionListener(this);
	}

	@Override
	public void prepareData() throws DataException {
		super.prepareData();

		if (requiresReload) {
			// Cleared before the extent is read. extentChanged() sets it again for the next
			// prepareData(), including while the extract is running.
			synchronized (this) {
				requiresReload = false;
			}

			assert getPlotRegion() instanceof MapPlotRegionGraphics;

			MapPlotRegionGraphics mg = (MapPlotRegionGraphics)getPlotRegion();
			GeoExtent region = mg.getGeogExtent();
			// Geographic units per pixel. For example, a width of 10 degrees over 1000 pixels
			// gives 0.01 degrees per pixel.
			double maxRes = region.getWidth() / mg.getSize().getWidth();

			// make a new store with the new extent - do not clear the
			// old as this might have map tiles we can reuse
			mapTiles = MapTileFactory.getInstance().getMapTileSet();

			// add a listener to the store to update the GUI
			mapTiles.addMapTileDataListener(new MapTileSetListener() {
				public void mapTileAdded(MapTile tile) {
					markAsDirty();
				}

				public void mapTileRemoved(MapTile tile) {
					markAsDirty();
				}

				public void mapTileUpdated(MapTile tile) {
					markAsDirty();
				}

				public void mapTilesFinished(int status, String message) {
					// Aborted or errored completions do not trigger a redraw.
					if (status == MapTileSet.FINISHED) {
						markAsDirty();
					}
				}
			});

			// let the read go at it using the wrapper - the store will event
			// changes in the data as tiles become available.
			accessor.extract(region, maxRes, mapTiles);
		}
	}

	@Override
	public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
		assert (prg instanceof MapPlotRegionGraphics);

		super.drawData(g, prg);

		MapPlotRegionGraphics mg = (MapPlotRegionGraphics)prg;

		List<MapTile> tiles = mapTiles.getMapTiles();

		if (g instanceof Graphics2D && isAlphaSet()) {
			// A copy of the graphics carries the alpha composite, so the caller's g is left
			// unchanged. The copy is disposed after drawing.
			Graphics2D g2 = (Graphics2D)((Graphics2D)g).create();
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));

			// Each tile is drawn once per render property set, so later sets paint over earlier
			// ones for the same tile.
			for (int i = 0; i < tiles.size(); i++) {
				for (int j = 0; j < renderProperties.size(); j++) {
					tiles.get(i).draw(g2, mg, renderProperties.get(j));
				}
			}

			g2.dispose();
		} else {
			for (int i = 0; i < tiles.size(); i++) {
				for (int j = 0; j < renderProperties.size(); j++) {
					tiles.get(i).draw(g, mg, renderProperties.get(j));
				}
			}
		}
	}

	public void dataLayerAdded(PlotRegionEvent e) {
	}

	public void dataLayerEvent(PlotRegionEvent e) {
	}

	public void dataLayerLowered(PlotRegionEvent e) {
	}

	public void dataLayerRaised(PlotRegionEvent e) {
	}

	public void dataLayerRemoved(PlotRegionEvent e) {
	}

	/**
	 * Synchronized because it is set from plot-region events and read in prepareData().
	 */
	public synchronized void extentChanged(PlotRegionEvent e) {
		requiresReload = true;
	}

	public void plotRegionEditable(PlotRegionEvent e) {
	}

	public Object exportData(GeoExtent extent) {
		List<MapTile> tiles = mapTiles.getMapTiles();
		Vector data = new Vector();
		for (int i = 0; i < tiles.size(); i++) {
			// The same tile's extent data is added once per render property set, giving tiles ×
			// property sets entries.
			for (int j = 0; j < renderProperties.size(); j++) {
				data.add(tiles.get(i).get(extent));
			}
		}
		return data;
	}

}
