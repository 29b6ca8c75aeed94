package au.jalrara.dmpl.geom;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.dmpl.plot.primitives.ColourAxis;
import au.jalrara.dmpl.plot.primitives.GeoSegment;
import au.jalrara.dmpl.plot.primitives.MapPlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.proj.EastNorth;
import au.jalrara.dmpl.proj.LatLong;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Static drawing helpers for gridded fields, cross sections, vectors and contours on a plot
 * region.
 */
public class GridUtilities {
	/**
	 * Vector style codes are bit flags: drawVectorGrid accepts exactly ARROW | SQRT_ARROW (0x11),
	 * ARROW or FLAG.
	 */
	public static final int SQRT_ARROW = 1;
	public static final int ARROW = 0x10;
	public static final int FLAG = 0x20;

	/**
	 * Closed arrow outline in unit coordinates, from the tail at -0.5 to the tip at 0.5 along x,
	 * so the drawn length equals the scale factor.
	 */
	public static final float[][] arrowSymbol = new float[][] { { -0.5f, -0.05f }, { 0.22f, -0.05f }, { 0.2f, -0.15f },
			{ 0.5f, 0.0f }, { 0.2f, 0.15f }, { 0.22f, 0.05f }, { -0.5f, 0.05f } };

	public static Font contourFont = GUIUtilities.getFontByLabel("contour.font", "dialog-bold-12");

	/** Display an irregular grid using shaded cells.
	 * 
	 * @param g	graphics context
	 * @param prg	Plotting region
	 * @param ca	color axis
	 * @param proj	mapping projection (may be null)
	 * @param x		grid x coordinates
	 * @param y		grid y coordinates
	 * @param v		values
	 */
	public final static void drawShadedGrid(Graphics g, PlotRegionGraphics prg, ColourAxis ca,
			MapProjection proj, double[][] x, double[][] y, double[][] v) {
		// x and y hold cell corners, so there is one fewer cell than nodes in each direction; v is
		// indexed by cell.
		int nce2 = x.length - 1;
		int nce1 = x[0].length - 1;

		double xpoints[] = new double[4];
		double ypoints[] = new double[4];
		double[][] nx = x;
		double[][] ny = y;

		boolean inGeogs = false;
		MapPlotRegionGraphics mg = null;
		MapProjection prProjection = null;

		if (prg instanceof MapPlotRegionGraphics) {
			mg = (MapPlotRegionGraphics) prg;
			prProjection = mg.getProjection();
		}
		// Geographic drawing is used on a map region when the data and region projections differ
		// and at least one exists. With no data projection, x and y are taken as already
		// geographic.
		inGeogs = (mg != null) && (proj != prProjection) && ((proj != null) || (prProjection != null));

		// Nodes are inverse projected into new arrays so the caller's x and y are left unchanged.
		if (inGeogs && (proj != null)) {
			// nce2/nce1 count cells, the node arrays need one more row and column
			nx = new double[nce2 + 1][nce1 + 1];
			ny = new double[nce2 + 1][nce1 + 1];
			for (int i = 0; i <= nce2; i++)
				proj.inverse(x[i], y[i], nce1 + 1, nx[i], ny[i]);
		}

		Color[] colourMap = ca.getColourArray();
		Color lastColour = null;
		Color c;

		for (int i = 0, k = 0; i < nce2; i++) {
			int ip1 = i + 1;
			for (int j = 0; j < nce1; j++, k++) {
				int jp1 = j + 1;
				// shade with nice solid colours
				try {
					// The NaN test reads the untransformed x. An index error, such as v having
					// fewer cells than x, is printed and that cell is skipped.
					if (Double.isNaN(v[i][j]) || Double.isNaN(x[i][j]) || Double.isNaN(x[ip1][j])
							|| Double.isNaN(x[ip1][jp1]) || Double.isNaN(x[i][jp1]))
						continue;
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				c = colourMap[ca.getColourIndex(v[i][j])];
				// Colours come from one shared array, so a reference comparison is enough to skip
				// redundant setColor calls.
				if (lastColour == null || c != lastColour) {
					g.setColor(c);
					lastColour = c;
				}
				// Corners go round the cell in order, so the quadrilateral never crosses itself.
				xpoints[0] = nx[i][j];
				ypoints[0] = ny[i][j];
				xpoints[1] = nx[ip1][j];
				ypoints[1] = ny[ip1][j];
				xpoints[2] = nx[ip1][jp1];
				ypoints[2] = ny[ip1][jp1];
				xpoints[3] = nx[i][jp1];
				ypoints[3] = ny[i][jp1];
				if (inGeogs)
					mg.drawGeogPolygon(g, xpoints, ypoints, 4, true);
				else
					prg.drawPolygon(g, xpoints, ypoints, 4, true);
			}
		}
	}

	/** Display an irregular cross section using shaded cells.
	 * 
	 * @param g	graphics context
	 * @param prg	Plotting region
	 * @param ca	color axis
	 * @param segments		list of GeoSegment objects holding i,j projection of cross section
	 * @param y		depth coordinates of cell corners
	 * @param v		values
	 */
	public final static void drawCrossSectionShadedGrid(Graphics g, PlotRegionGraphics prg,
			ColourAxis ca, final  Vector<GeoSegment> segments,  double[] y,  double[][] v) {
		int numSegs = segments.size();
		int numDepths = y.length;

		double xpoints[] = new double[4];
		double ypoints[] = new double[4];
		double cumLeftDist;
		double cumRightDist;
		Color[] colourMap;
		// A missing colour axis draws nothing.
		if (ca == null)
			return;
		colourMap = ca.getColourArray();
		Color lastColour = null;
		Color c;
		cumLeftDist = 0.0f;
		cumRightDist = 0.0f;
		for (int s = 0; s < numSegs; s++) {
			GeoSegment seg = segments.elementAt(s);
			// Segments shorter than one unit add no width. Segments with invalid indices still
			// advance the distance, leaving a blank column.
			if (seg.getLength() < 1.0f)
				continue;
			cumLeftDist = cumRightDist;
			cumRightDist += seg.getLength();
			if (!seg.validIJ())
				continue;
			// y lists cell boundaries, so there is one fewer cell than depths. Here v is indexed
			// [depth][segment index].
			for (int d = 0; d < numDepths - 1; d++)
			{
				int segToDataIndex = seg.getIndex();
				if (Double.isNaN(v[d][segToDataIndex]))
					continue;
				c = colourMap[ca.getColourIndex(v[d][segToDataIndex])];
				if (lastColour == null || c != lastColour) {
					g.setColor(c);
					lastColour = c;
				}
				xpoints[0] = cumLeftDist;
				ypoints[0] = y[d];
				xpoints[1] = cumRightDist;
				ypoints[1] = y[d];
				xpoints[2] = cumRightDist;
				ypoints[2] = y[d + 1];
				xpoints[3] = cumLeftDist;
				ypoints[3] = y[d + 1];
				prg.drawPolygon(g, xpoints, ypoints, 4, true);
			}
		}
	}

	/** Display an irregular cross section using shaded cells.
	 * 
	 * @param g	graphics context
	 * @param prg	Plotting region
	 * @param ca	color axis
	 * @param segments		list of GeoSegment objects holding i,j projection of cross section
	 * @param depthData		depth coordinates of cell corners
	 * @param v		values
	 */
	public final static void drawCrossSectionShadedGrid(Graphics g, PlotRegionGraphics prg,
			ColourAxis ca, final  Vector<GeoSegment> segments,  ZArray[] depthData,  double[][] v) {
		drawCrossSectionShadedGrid(g, prg, ca, segments, depthData, v, false);
	}

	/** Display an irregular cross section using shaded cells.
	 * 
	 * @param g	graphics context
	 * @param prg	Plotting region
	 * @param ca	color axis
	 * @param segments		list of GeoSegment objects holding i,j projection of cross section
	 * @param depthData		depth coordinates of cell corners
	 * @param v		values
	 * @param invertZ	use heights instead of coordinates, drawn from the top down
	 */
	public final static void drawCrossSectionShadedGrid(Graphics g, PlotRegionGraphics prg,
			ColourAxis ca, final  Vector<GeoSegment> segments,  ZArray[] depthData,  double[][] v,
			boolean invertZ) {
		int numSegs = segments.size();
		// Here v is indexed [segment index][depth]. Every depthData entry needs at least
		// v[0].length values, e.g. 5 values give cells 0 to 3.
		int numDepths = v[0].length;

		double xpoints[] = new double[4];
		double ypoints[] = new double[4];
		double cumLeftDist;
		double cumRightDist;
		Color[] colourMap;
		// Unlike the overload taking double[] y, ca must not be null here.
		colourMap = ca.getColourArray();
		Color lastColour = null;
		Color c;
		cumLeftDist = 0.0f;
		cumRightDist = 0.0f;
		for (int s = 0; s < numSegs; s++) {
			GeoSegment seg = segments.elementAt(s);
			if (seg.getLength() < 1.0f)
				continue;
			cumLeftDist = cumRightDist;
			cumRightDist += seg.getLength();
			if (!seg.validIJ())
				continue;
			// Heights are drawn from the topmost cell downward. Otherwise depth coordinates are
			// drawn from the first cell on.
			if (invertZ)
			{
				int segToDataIndex = seg.getIndex();
				double[] z = depthData[segToDataIndex].getHeights();

				for (int d = numDepths - 2; d >= 0; d--)
				{
					if (Double.isNaN(v[segToDataIndex][d]))
						continue;
					c = colourMap[ca.getColourIndex(v[segToDataIndex][d])];
					if (lastColour == null || c != lastColour) {
						g.setColor(c);
						lastColour = c;
					}
					xpoints[0] = cumLeftDist;
					ypoints[0] = z[d];
					xpoints[1] = cumRightDist;
					ypoints[1] = z[d];
					xpoints[2] = cumRightDist;
					ypoints[2] = z[d + 1];
					xpoints[3] = cumLeftDist;
					ypoints[3] = z[d + 1];
					prg.drawPolygon(g, xpoints, ypoints, 4, true);
				}
			}
			else
			{
				int segToDataIndex = seg.getIndex();
				double[] z = depthData[segToDataIndex].getCoords();

				for (int d = 0; d < numDepths - 1; d++)
				{
					if (Double.isNaN(v[segToDataIndex][d]))
						continue;
					c = colourMap[ca.getColourIndex(v[segToDataIndex][d])];
					if (lastColour == null || c != lastColour) {
						g.setColor(c);
						lastColour = c;
					}
					xpoints[0] = cumLeftDist;
					ypoints[0] = z[d];
					xpoints[1] = cumRightDist;
					ypoints[1] = z[d];
					xpoints[2] = cumRightDist;
					ypoints[2] = z[d + 1];
					xpoints[3] = cumLeftDist;
					ypoints[3] = z[d + 1];
					prg.drawPolygon(g, xpoints, ypoints, 4, true);
				}
			}
		}
	}

	/** Display an irregular grid as a mesh of lines.
	 * 
	 * @param g	graphics context
	 * @param prg	Plotting region
	 * @param proj	mapping projection (may be null)
	 * @param x		grid x coordinates
	 * @param y		grid y coordinates
	 */
	public final static void drawGrid(Graphics g, PlotRegionGraphics prg, MapProjection proj,
			double[][] x, double[][] y) {

		// x is indexed [row][column]: ni is the column count and nj the row count.
		int ni = x[0].length;
		int nj = x.length;

		double[][] gx = x;
		double[][] gy = y;

		boolean inGeogs = false;
		MapPlotRegionGraphics mg = null;
		MapProjection prProjection = null;

		if (prg instanceof MapPlotRegionGraphics) {
			mg = (MapPlotRegionGraphics) prg;
			prProjection = mg.getProjection();
		}
		inGeogs = (mg != null) && (proj != prProjection) && ((proj != null) || (prProjection != null));

		if (inGeogs && (proj != null)) {
			gx = new double[nj][ni];
			gy = new double[nj][ni];
			for (int i = 0; i < nj; i++) {
				proj.inverse(x[i], y[i], ni, gx[i], gy[i]);
			}
		}

		double[] xLine = new double[ni];
		double[] yLine = new double[ni];
		int n = 0;
		// A NaN node ends the current line, which is drawn, and a new run starts after it. Only gx
		// is tested.
		for (int j = 0; j < nj; j++) {
			n = 0;
			for (int i = 0; i < ni; i++) {
				if (Double.isNaN(gx[j][i])) {
					if (inGeogs)
						mg.drawGeogPolyline(g, xLine, yLine, n);
					else
						prg.drawPolyline(g, xLine, yLine, n);
					n = 0;
				} else {
					xLine[n] = gx[j][i];
					yLine[n] = gy[j][i];
					n++;
				}
			}
			if (inGeogs)
				mg.drawGeogPolyline(g, xLine, yLine, n);
			else
				prg.drawPolyline(g, xLine, yLine, n);
		}

		// Column lines need buffers as long as the row count.
		xLine = new double[nj];
		yLine = new double[nj];

		for (int i = 0; i < ni; i++) {
			n = 0;
			for (int j = 0; j < nj; j++) {
				if (Double.isNaN(gx[j][i])) {
					if (inGeogs)
						mg.drawGeogPolyline(g, xLine, yLine, n);
					else
						prg.drawPolyline(g, xLine, yLine, n);
					n = 0;
				} else {
					xLine[n] = gx[j][i];
					yLine[n] = gy[j][i];
					n++;
				}
			}
			if (inGeogs)
				mg.drawGeogPolyline(g, xLine, yLine, n);
			else
				prg.drawPolyline(g, xLine, yLine, n);
		}
	}

	public final static void drawVectorGrid(Graphics g, PlotRegionGraphics prg, MapProjection proj,
			double[][] x, double[][] y, double[][] u, double[][] v, double arrowScale, int type,
			int stridei, int stridej) {

		int nce2 = u.length;
		int nce1 = u[0].length;
		double[][] cx = x;
		double[][] cy = y;

		Dimension bounds;

		// Vectors beyond the extent of the coordinate arrays are ignored.
		if (nce2 > x.length)
			nce2 = x.length;
		if (nce1 > x[0].length)
			nce1 = x[0].length;

		MapProjection prProjection = null;

		if (prg instanceof MapPlotRegionGraphics)
			prProjection = ((MapPlotRegionGraphics) prg).getProjection();

		// Coordinates are copied first because inverse and forward write in place. The data is
		// then taken to geographic with proj and into region coordinates with the region's
		// projection.
		if ((proj != prProjection) && (proj != null || prProjection != null)) {
			// convert to required projection coordinates
			cx = new double[nce2][nce1];
			cy = new double[nce2][nce1];
			for (int i = 0; i < nce2; i++) {
				System.arraycopy(x[i], 0, cx[i], 0, nce1);
				System.arraycopy(y[i], 0, cy[i], 0, nce1);
			}
			for (int i = 0; i < nce2; i++) {
				if (proj != null)
					proj.inverse(cx[i], cy[i], nce1, cx[i], cy[i]);
				if (prProjection != null)
					prProjection.forward(cx[i], cy[i], nce1, cx[i], cy[i]);
			}

		}

		// Non-positive strides mean every node.
		if (stridei <= 0)
			stridei = 1;
		if (stridej <= 0)
			stridej = 1;

		bounds = prg.getSize();
		for (int i = 0; i < nce2; i += stridei) {
			float[] sx = new float[nce1];
			float[] sy = new float[nce1];
			prg.toScreen(cx[i], cy[i], nce1, sx, sy);
			for (int j = 0; j < nce1; j += stridej) {
				// Only vectors whose screen position lies in [0, width) by [0, height) are drawn.
				// An unknown type throws only once such a node is reached.
				if (!Double.isNaN(u[i][j]) && (sx[j] >= 0.f) && (sx[j] < bounds.width)
						&& (sy[j] >= 0.f) && (sy[j] < bounds.height)) {
					if (type == (ARROW | SQRT_ARROW))
						drawSqrtArrow(g, sx[j], sy[j], u[i][j], v[i][j], arrowScale);
					else if (type == ARROW)
						drawArrow(g, sx[j], sy[j], u[i][j], v[i][j], arrowScale);
					else if (type == FLAG)
						; // flags are accepted but not drawn
					else
						throw	new IllegalArgumentException(
								"Unknown Vector presentation type " + type);
				}
			}
		}

	}

	public final static void drawSqrtArrow(Graphics g, float x, float y, double u, double v,
			double arrowScale) {
		// A zero vector has no direction. In drawSqrtArrow it would also divide by zero.
		if (u == 0.0 && v == 0.0)
			return;
		int n = arrowSymbol.length;
		float[] xc = new float[n];
		float[] yc = new float[n];
		// sr is the fourth root of the magnitude, so the arrow length is sqrt(magnitude) /
		// arrowScale. For u=3, v=4, the magnitude is 5 and the length is about 2.24 / arrowScale.
		double sr = Math.sqrt(Math.sqrt(u * u + v * v));
		double s = v / (sr * arrowScale);
		double c = u / (sr * arrowScale);
		for (int i = 0; i < n; i++) {
			// This rotates the outline to the vector direction. Screen y grows downward, so a
			// positive v points up.
			xc[i] = (float) (x + c * arrowSymbol[i][0] + s * arrowSymbol[i][1]);
			yc[i] = (float) (y + c * arrowSymbol[i][1] - s * arrowSymbol[i][0]);
		}
		Draw.polygon(g, xc, yc, n, true);
	}

	public final static void drawArrow(Graphics g, float x, float y, double u, double v,
			double arrowScale) {
		if (u == 0.0 && v == 0.0)
			return;
		int n = arrowSymbol.length;
		float[] xc = new float[n];
		float[] yc = new float[n];
		// The length is linear in magnitude: u=3, v=4 with arrowScale 0.1 gives 50 pixels.
		double s = v / (arrowScale);
		double c = u / (arrowScale);
		for (int i = 0; i < n; i++) {
			xc[i] = (float) (x + c * arrowSymbol[i][0] + s * arrowSymbol[i][1]);
			yc[i] = (float) (y + c * arrowSymbol[i][1] - s * arrowSymbol[i][0]);
		}
		Draw.polygon(g, xc, yc, n, true);
	}

	public final static void drawWindFlag(Graphics g, float x, float y, double u, double v,
			double arrowScale) {
		if (u == 0.0 && v == 0.0)
			return;
		int n = arrowSymbol.length;
		float[] xc = new float[n];
		float[] yc = new float[n];
		double s = v / (arrowScale);
		double c = u / (arrowScale);
		for (int i = 0; i < n; i++) {
			xc[i] = (float) (x + c * arrowSymbol[i][0] + s * arrowSymbol[i][1]);
			yc[i] = (float) (y + c * arrowSymbol[i][1] - s * arrowSymbol[i][0]);
		}
		Draw.polygon(g, xc, yc, n, true);
	}

	public final static void drawContours(Graphics g, PlotRegionGraphics prg, MapProjection proj,
			Contours[] cl) {
		drawContours(g, prg, proj, cl, null);
	}

	public final static void drawContours(Graphics g, PlotRegionGraphics prg, MapProjection proj,
			Contours[] cl, Color[] colours) {
		MapPlotRegionGraphics mg = null;
		MapProjection prProjection = null;

		boolean inGeog = false;

		EastNorth en = new EastNorth();
		LatLong ll = new LatLong();

		if (prg instanceof MapPlotRegionGraphics) {
			mg = (MapPlotRegionGraphics) prg;
			prProjection = mg.getProjection();
		}
		if ((mg != null) && (proj != prProjection) && ((proj != null) || (prProjection != null))) {
			inGeog = true;
		}
		// Colours are used only when there is one per contour level. Otherwise the current colour
		// is used.
		if (colours != null && colours.length != cl.length)
			colours = null;

		Font ofont = g.getFont();
		g.setFont(contourFont);

		for (int c = 0; c < cl.length; c++) {

			// contour value as label text
			String strValue = Formatting.convert(cl[c].getContourValue());

			// number of segments
			int nseg = cl[c].size();

			if (colours != null)
				g.setColor(colours[c]);

			for (int n = 0; n < nseg; n++) {
				ContourPolyline cs = cl[c].getContourPolyline(n);
				// Polylines with fewer than two points draw nothing and get no label.
				if (cs != null && cs.npoints > 1) {
					// x values
					double[] x = cs.xpoints;
					// y values
					double[] y = cs.ypoints;
					if ((proj != null) && inGeog) {
						x = new double[cs.npoints];
						y = new double[cs.npoints];
						proj.inverse(cs.xpoints, cs.ypoints, cs.npoints, x, y);
					}
					if (inGeog) {
						mg.drawGeogPolyline(g, x, y, cs.npoints);
					} else {
						prg.drawPolyline(g, x, y, cs.npoints);
					}
					// location of the label
					GeoPoint coord = cs.getLabelPosition();

					if (coord != null) {
						en.setLocation(coord.getX(), coord.getY());

						// The label position is taken as latitude/longitude and projected with the
						// region's projection.
						if (inGeog && (prProjection != null)) {
							ll.setLocation(en.getX(), en.getY());
							prProjection.forward(ll, en);
						}
						Color oc = g.getColor();
						// The label is drawn two shades darker than the line. The line colour is
						// restored afterwards for the next polyline.
						g.setColor(g.getColor().darker().darker());
						GeoPoint labelPoint = prg.toScreen(en);
						if (Draw.allowStringRotation(g))
							Draw.string(g, strValue, labelPoint.getX(), labelPoint.getY(), 0.5, 0.5,
									cs.getLabelAngle());
						else
							Draw.string(g, strValue, labelPoint.getX(), labelPoint.getY(), 0.5, 0.0);

						g.setColor(oc);
					}
				}
			}
		}
		g.setFont(ofont);
	}

	/** convert from grid cell centre coordinates to cell corners.
	 * gx and gy must have one more row and column than cx and cy.
	 * Inner corners are the average of the four surrounding centres;
	 * edge and corner values are extrapolated from them.
	 * @param cx		grid or cell centre x
	 * @param cy		grid or cell centre y
	 * @param gx		grid corner x
	 * @param gy		grid corner y
	 */
	public final static void centreToCorner(double[][] cx, double[][] cy, double[][] gx,
			double[][] gy) {
		// Inner corners are computed first, then edges, then corners, because each step reads
		// values from the previous one. Needs at least two centres in each direction.
		int nce1 = cx[0].length;
		int nce2 = cx.length;

		// calculate inner values
		for (int j = 1; j < nce2; j++)
			for (int i = 1; i < nce1; i++) {
				// Centres at 0 and 1 in both surrounding rows give a corner at 0.5.
				gx[j][i] = (cx[j][i] + cx[j][i - 1] + cx[j - 1][i] + cx[j - 1][i - 1]) / 4.0;
				gy[j][i] = (cy[j][i] + cy[j][i - 1] + cy[j - 1][i] + cy[j - 1][i - 1]) / 4.0;
			}
		// calculate edges
		for (int j = 1; j < nce2; j++) {
			// This reflects the inner corner through the midpoint of the two edge centres: centres
			// 0 and 0 with inner corner 0.5 give -0.5.
			gx[j][0] = cx[j][0] + cx[j - 1][0] - gx[j][1];
			gy[j][0] = cy[j][0] + cy[j - 1][0] - gy[j][1];

			gx[j][nce1] = cx[j][nce1 - 1] + cx[j - 1][nce1 - 1] - gx[j][nce1 - 1];
			gy[j][nce1] = cy[j][nce1 - 1] + cy[j - 1][nce1 - 1] - gy[j][nce1 - 1];
		}
		for (int i = 1; i < nce1; i++) {
			gx[0][i] = cx[0][i] + cx[0][i - 1] - gx[1][i];
			gy[0][i] = cy[0][i] + cy[0][i - 1] - gy[1][i];
			gx[nce2][i] = cx[nce2 - 1][i] + cx[nce2 - 1][i - 1] - gx[nce2 - 1][i];
			gy[nce2][i] = cy[nce2 - 1][i] + cy[nce2 - 1][i - 1] - gy[nce2 - 1][i];
		}
		// calculate corners
		gx[0][0] = gx[1][0] + gx[0][1] - gx[1][1];
		gy[0][0] = gy[1][0] + gy[0][1] - gy[1][1];

		gx[0][nce1] = gx[0][nce1 - 1] + gx[1][nce1] - gx[1][nce1 - 1];
		gy[0][nce1] = gy[0][nce1 - 1] + gy[1][nce1] - gy[1][nce1 - 1];

		gx[nce2][0] = gx[nce2][1] + gx[nce2 - 1][0] - gx[nce2 - 1][1];
		gy[nce2][0] = gy[nce2][1] + gy[nce2 - 1][0] - gy[nce2 - 1][1];

		gx[nce2][nce1] = gx[nce2][nce1 - 1] + gx[nce2 - 1][nce1] - gx[nce2 - 1][nce1 - 1];
		gy[nce2][nce1] = gy[nce2][nce1 - 1] + gy[nce2 - 1][nce1] - gy[nce2 - 1][nce1 - 1];

	}

	/**
	 * Returns one flag per node, where true keeps the node. Each kept node clears later nodes
	 * closer than tol; squared distances avoid a square root.
	 */
	public final static boolean[][] thinGrid(double[][] gx, double[][] gy, double tol) {
		double tol2 = tol * tol;
		double dx, dy, d;
		int nce2 = gx.length;
		int nce1 = gx[0].length;
		boolean[][] marker = new boolean[nce2][nce1];
		// initialise all cells as active 
		for (int i = 0; i < nce2; i++)
			for (int j = 0; j < nce1; j++)
				marker[i][j] = true;
		// Nodes in the last row or column are never reference nodes, but they can still be
		// cleared.
		for (int i = 0; i < (nce2 - 1); i++)
			for (int j = 0; j < (nce1 - 1); j++)
				if (marker[i][j])
					// test nodes with higher indices deactivating them if they are 
					// sufficiently close.
					for (int ic = i; ic < nce2; ic++)
						for (int jc = j; jc < nce1; jc++) {
							if (!marker[ic][jc])
								continue;
							if (i == ic && j == jc)
								continue;
							dx = gx[i][j] - gx[ic][jc];
							dy = gy[i][j] - gy[ic][jc];
							d = dx * dx + dy * dy;
							// With tol 2, tol2 is 4, so a node 1.5 away (d 2.25) is cleared. The
							// first node at or beyond tol ends the scan of that row only.
							if (d < tol2)
								marker[ic][jc] = false;
							else
								break;
						}
		return marker;
	}
}
