/*
 * Base for map layers whose geometry comes from the handler as a projected grid or polygon patch
 * for the current variable and record. setNDimVariable stores the name, flags a re-read, resolves
 * the variable by descriptive name then actual name, and notifies listeners. readGeometry fetches
 * the geometry only while csg is null. The axis extents come from that geometry: the coordinate
 * range of a grid, or the extent of a patch.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoPolygonPatch;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.ui.UIProperties;

import java.io.Serializable;

import javax.swing.event.ChangeListener;

public abstract class NDimMapDataLayer extends MapDataLayer implements
		ChangeListener, Serializable {

	public NDimMapDataLayer(DataHandler dataHandler, String varName, int record,
			int layer, UIProperties properties) throws PlotException,
			DataException {

		super(dataHandler, varName, record, layer, properties);
	}

	protected void setNDimVariable(String varName) throws PlotException,
			DataException {

		this.varName = varName;
		// Set even when varName is null, so a later read still happens; dataVariable is then left
		// as it was.
		requiresRead = true;
		if (varName != null) {
			// Look up by descriptive name first, then by actual name
			dataVariable = dataHandler.getVariableByDescName(varName);
			if (dataVariable == null) {
				dataVariable = dataHandler.getVariableByName(varName);
			}
		}
		// Listeners hear of the change after the lookup, whether or not a variable was found.
		notifyDataLayerListeners(StateEvent.CHANGED);
	}
	
	@Override
	public AxisExtent computeXAxisExtent() {
		if (csg == null) {
			return null;
		}
		double l = Double.NaN, u = Double.NaN;

		if (csg instanceof GeoGrid) {
			double[][] x = ((GeoGrid) csg).getXCoords();

			int ni = x[0].length - 1;
			int nj = x.length - 1;

			l = Double.NaN;
			u = Double.NaN;
			// i and j are shared by both passes; the seed search walks rows j and columns i.
			int i = -1, j = -1;

			// Seed the extent with the first non-NaN value
			search:
			for (j = 0; j <= nj; j++) {
				for (i = 0; i <= ni; i++) {
					if (!Double.isNaN(x[j][i])) {
						l = x[j][i];
						u = x[j][i];
						break search;
					}
				}
			}

			// NaN comparisons are always false, so NaN cells never move l or u. Columns are
			// counted from row 0, so every row is taken to be as long as row 0. A grid of only NaN
			// gives an extent of NaN to NaN.
			for (i = 0; i < x.length; i++) {
				for (j = 0; j < x[0].length; j++) {
					if (x[i][j] < l)
						l = x[i][j];
					if (x[i][j] > u)
						u = x[i][j];
				}
			}
		} else if (csg instanceof GeoPolygonPatch) {
			GeoExtent e = ((GeoPolygonPatch) csg).getExtent();
			l = e.getMinX();
			u = e.getMaxX();
		}

		// Any other geometry type leaves both bounds NaN. Unlike the profile layers, this extent
		// is not rounded.
		return new AxisExtent(l, u);
	}

	@Override
	public AxisExtent computeYAxisExtent() {
		if (csg == null) {
			return null;
		}

		double l = Double.NaN, u = Double.NaN;

		if (csg instanceof GeoGrid) {
			double[][] y = ((GeoGrid) csg).getYCoords();

			int ni = y[0].length - 1;
			int nj = y.length - 1;

			l = Double.NaN;
			u = Double.NaN;
			int i = -1, j = -1;

			// Seed the extent with the first non-NaN value
			search:
			for (j = 0; j <= nj; j++) {
				for (i = 0; i <= ni; i++) {
					if (!Double.isNaN(y[j][i])) {
						l = y[j][i];
						u = y[j][i];
						break search;
					}
				}
			}

			// Same scan as the X extent, run over the Y coordinates.
			for (i = 0; i < y.length; i++) {
				for (j = 0; j < y[0].length; j++) {
					if (y[i][j] < l)
						l = y[i][j];
					if (y[i][j] > u)
						u = y[i][j];
				}
			}
		} else if (csg instanceof GeoPolygonPatch) {
			GeoExtent e = ((GeoPolygonPatch) csg).getExtent();
			l = e.getMinY();
			u = e.getMaxY();
		}

		return new AxisExtent(l, u);
	}

	public String toString() {
		return "MapDataLayer";
	}

	@Override
	protected void readGeometry() throws DataException {

		if (csg == null) {

			// Projected for the current plot region. While csg is set, this method keeps the old
			// geometry even if the region has changed.
			csg = dataHandler.getMapProjectedGeometry(varName, record,
					getPlotRegion());

		}

	}

}
