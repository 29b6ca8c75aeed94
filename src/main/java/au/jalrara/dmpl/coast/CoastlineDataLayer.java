package au.jalrara.dmpl.coast;

import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.plot.primitives.DataLayer;
import au.jalrara.dmpl.plot.primitives.DataLayerEvent;
import au.jalrara.dmpl.plot.primitives.MapPlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.ProjectedLine;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A class that acts as a bridge between <code>CoastlineReader</code> and
 * <code>DataLayer</code>. This class allows a <code>CoastlineReader</code> to
 * be inserted into a <code>PlotCanvas</code>.
 */

public class CoastlineDataLayer extends DataLayer implements Serializable {

	private transient CoastlineReader reader;

	protected transient Color landColor = new Color(204, 255, 204);

	protected transient Color lakeColor = Color.cyan;

	protected transient Color coastColor = Color.black;

	protected transient boolean drawLand = true;

	protected transient boolean drawCoastline = true;

	public CoastlineDataLayer(CoastlineReader reader) {
		this(reader, true, true);
	}

	public CoastlineDataLayer(CoastlineReader reader, boolean drawCoastline, boolean drawLand) {
		this.reader = reader;
		this.drawCoastline = drawCoastline;
		this.drawLand = drawLand;
	}

	public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
		MapPlotRegionGraphics mg = null;

		try {
			// Busy listeners get BUSY before drawing; the finally block always sends IDLE, even when
			// drawing fails.
			notifyBusyListeners(this, BusyEvent.BUSY);

			if (reader != null) {
				Color oldc = g.getColor();

				GeoExtent r = null;
				if (prg instanceof MapPlotRegionGraphics) {
					mg = (MapPlotRegionGraphics) prg;
					r = mg.getGeogExtent();
				} else {
					r = prg.getExtent();
				}

				// Resolution is extent units per pixel: a width of 360 drawn across 800 pixels
				// gives 0.45.
				double max_res = (r.getWidth() / prg.getSize().width);

				try {
					TileIterator tileIterator = reader.getTileIterator(r, CoastlineReader.ALL_LEVELS, max_res);

					/*
					 * Do not bother if both land and coast are not to be
					 * drawn.
					 */
					if (drawLand || drawCoastline) {

						while ((tileIterator != null) && tileIterator.hasNext()) {

							TileIndex mti = tileIterator.nextTileIndex();

							CoastPolylineIterator fit = reader.getPolylineIterator(mti);

							while ((fit != null) && fit.hasNext()) {

								CoastPolyline c = fit.nextCoastPolyline();

								int[][] indices = c.getCoastIndices();

								// Map plots project each polyline once and draw in screen
								// coordinates. Other plots draw in data coordinates through prg.
								if (mg != null) {
									ProjectedLine lineData = mg.geogLineToScreen(c.xpoints, c.ypoints, c.npoints, true);

									// draw land
									if (drawLand && c.isClosed()) {
										// Even levels are filled as lakes and odd levels as land,
										// so level 1 is land and level 2 a lake.
										g.setColor((c.getLevel() % 2) == 0 ? lakeColor : landColor);
										// Passes copies, so Draw.polygon works on arrays separate
										// from the projected ones that the coast segments below
										// still read.
										Draw.polygon(g, lineData.sx.clone(), lineData.sy.clone(), lineData.n, true);
									}

									// draw coast
									if (drawCoastline && (indices != null)) {
										g.setColor(coastColor);

										for (int i = 0; i < indices.length; i++) {
											drawProjectedPolyline(g, lineData, indices[i][0], indices[i][1]);
										}
									}
								} else {
									// draw land
									if (drawLand && c.isClosed()) {
										g.setColor((c.getLevel() % 2) == 0 ? lakeColor : landColor);
										prg.drawPolygon(g, c.xpoints, c.ypoints, c.npoints, true);
									}

									// draw coast
									if (drawCoastline && (indices != null)) {
										g.setColor(coastColor);

										for (int i = 0; i < indices.length; i++) {
											double[] x = c.getXCoords(indices[i][0], indices[i][1]);
											double[] y = c.getYCoords(indices[i][0], indices[i][1]);
											prg.drawPolyline(g, x, y, x.length);
										}
									}
								}
							}
						}
					}
				} catch (Exception ex) {
					GUIUtilities.displayException(ex);
				}

				g.setColor(oldc);

			}
		} finally {
			notifyBusyListeners(this, BusyEvent.IDLE);
		}
	}

	public CoastlineReader getCoastReader() {
		return reader;
	}

	/**
	 * Gets whether to draw the coast line.
	 */
	public boolean getDrawCoast() {
		return drawCoastline;
	}

	/**
	 * Sets whether to draw the coast line.
	 */
	public void setDrawCoast(boolean drawCoastline) {
		this.drawCoastline = drawCoastline;
		// Every setter sends the same change code, CHANGED, to data layer listeners.
		notifyDataLayerListeners(DataLayerEvent.CHANGED);
	}

	/**
	 * Gets the color to draw the coastline.
	 */
	public Color getCoastColor() {
		return coastColor;
	}

	/**
	 * Sets the color to draw the coastline.
	 */
	public void setCoastColor(Color c) {
		coastColor = c;
		notifyDataLayerListeners(DataLayerEvent.CHANGED);
	}

	/**
	 * Gets whether to draw land.
	 */
	public boolean getDrawLand() {
		return drawLand;
	}

	/**
	 * Sets whether to draw the land.
	 */
	public void setDrawLand(boolean drawLand) {
		this.drawLand = drawLand;
		notifyDataLayerListeners(DataLayerEvent.CHANGED);
	}

	/**
	 * Gets the color to fill land areas.
	 */
	public Color getLandColor() {
		return landColor;
	}

	/**
	 * Sets the color to fill land areas.
	 */
	public void setLandColor(Color c) {
		landColor = c;
		notifyDataLayerListeners(DataLayerEvent.CHANGED);
	}

	/**
	 * Gets the color to fill lake areas.
	 */
	public Color getLakeColor() {
		return lakeColor;
	}

	/**
	 * Sets the color to fill lake areas.
	 */
	public void setLakeColor(Color c) {
		lakeColor = c;
		notifyDataLayerListeners(DataLayerEvent.CHANGED);
	}

	public String toString() {
		return "Coastline data layer";
	}

	// draws the polyline between indices start and end inclusive.
	private final void drawProjectedPolyline(Graphics g, ProjectedLine line, int start, int end) {
		// remap the coordinates
		int[] s = new int[2];
		int[] e = new int[2];

		if (start >= end) {
			// we have to wrap around the ends if we go backwards.
			s[0] = line.indexMap[start];
			e[0] = line.indexMap[line.x.length - 1];
			s[1] = 0;
			e[1] = line.indexMap[end];
		} else {
			s[0] = line.indexMap[start];
			e[0] = line.indexMap[end];
			s[1] = -1; // index to second array is -ve
			// so it is ignored (see below)
			e[1] = -2;
		}

		// The second range counts only when s[1] >= 0; with -1 and -2 its loop runs no times.
		int totalLength = e[0] - s[0] + 1;
		if (s[1] >= 0) {
			totalLength += e[1] - s[1] + 1;
		}

		float[] nx = new float[totalLength];
		float[] ny = new float[totalLength];

		int k = 0;
		for (int i = 0; i < 2; i++) {
			for (int j = s[i]; j <= e[i]; j++) {
				nx[k] = line.sx[j];
				ny[k] = line.sy[j];
				k++;
			}
		}

		Draw.polyline(g, nx, ny, totalLength);
	}

	// -------- serialization

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Only colours and flags are written. The reader is transient, so a deserialized layer has
		// a null reader and draws nothing.
		out.writeObject(landColor);
		out.writeObject(lakeColor);
		out.writeObject(coastColor);

		out.writeBoolean(drawLand);
		out.writeBoolean(drawCoastline);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		landColor = (Color) in.readObject();
		lakeColor = (Color) in.readObject();
		coastColor = (Color) in.readObject();

		drawLand = in.readBoolean();
		drawCoastline = in.readBoolean();
	}
	// -------- end of serialization
}
