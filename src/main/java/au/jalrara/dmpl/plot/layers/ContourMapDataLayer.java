/*
 * Draws contour lines over a scalar map grid. Levels come from computeAutoScale, which rounds the
 * data range into evenly stepped values, from setContourLevels, or from a ContourPropertyModel
 * through propertyChange. Each accepted change runs buildContours, which traces and caches lines
 * only for GeoGrid geometry, and drawData then draws that cache. The property model is cast to
 * ContourPropertyModel, so it must be one.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.math.MoreMath;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.geom.BMPolygonPatch3D;
import au.jalrara.dmpl.geom.Contours;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GridContour;
import au.jalrara.dmpl.geom.GridUtilities;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.MapPlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;

public class ContourMapDataLayer extends ScalarMapDataLayer {

	/**
	 * The constructor seeds these with -1 and 1; auto scaling replaces them with ascending, evenly
	 * stepped values.
	 */
	private transient double[] clevels = null;

	/**
	 * Traced lines for clevels; null when there are no levels, when the geometry is not a GeoGrid,
	 * or after a variable change.
	 */
	private transient Contours[] contours = null;

	PlotLineStyleProvider plotLineStyleProvider;

	/**
	 * Padded data range from the last auto scale; it stays null until computeAutoScale has run on
	 * data that holds a non-NaN value.
	 */
	private AxisExtent extent = null;

	public ContourMapDataLayer(DataHandler dataHandler, String variable,
			int record, int layer, UIProperties properties,
			PlotLineStyleProvider plsp) throws PlotException, DataException {

		super(dataHandler, variable, record, layer, properties);
		this.autoScale = true;
		this.plotLineStyleProvider = plsp;
		this.clevels = new double[] { -1.0, 1.0 };
	}

	public void setPropertyModel(PropertyModel propertyModel) {
		super.setPropertyModel(propertyModel);
		// Pushing the layer's levels makes the model fire a levels event, so a panel showing the
		// model stays in step.
		ContourPropertyModel contourModel = (ContourPropertyModel) propertyModel;
		contourModel.setContourLevel(this.clevels);

	}

	public void setVariable(String variable) throws PlotException, DataException {

		super.setVariable(variable);
		// Cleared so lines traced for the previous variable are not drawn before the next rebuild.
		this.contours = null;
	}

	public synchronized void drawData(Graphics g, PlotRegionGraphics prg)
			throws PlotException {

		super.drawData(g, prg);
		MapProjection prProjection = null;
		Color origColor = g.getColor();
		// Several contour layers are told apart by the style provider's colour for this variable;
		// a single layer draws in black.
		if (this.plotLineStyleProvider != null
				&& this.plotLineStyleProvider.hasMultipleContourDataLayers()) {
			g.setColor(this.plotLineStyleProvider
					.getPlotLineStyle(this.dataVariable).getAxisColour());
		} else {
			g.setColor(Color.BLACK);
		}

		if (prg instanceof MapPlotRegionGraphics) {
			prProjection = ((MapPlotRegionGraphics) prg).getProjection();
		}

		if (this.clevels != null) {
			if (this.contours != null) {
				// Nothing is drawn until both levels and traced contours exist.
				GridUtilities.drawContours(g, prg, displayProjection,
						this.contours);
			}
		}

		// Restoring the colour keeps it from carrying over into whatever draws next with the same
		// Graphics.
		g.setColor(origColor);
	}

	public void setContourLevels(double[] cl) {
		// Retracing happens only when the levels really differ, since tracing the whole grid is
		// costly.
		if (contoursChanged(cl)) {
			clevels = cl;
			buildContours();
		}
	}

	/**
	 * Two arrays count as equal when they are the same reference or have the same length with
	 * every pair within 1e-6. So {1, 2} and {1, 2.0000005} are unchanged, while a null against a
	 * non-null array, or a different length, counts as a change.
	 */
	private boolean contoursChanged(double[] cl) {
		if (cl == clevels)
			return false;

		if (cl == null && clevels != null)
			return true;

		if (cl != null && clevels == null)
			return true;

		if (clevels.length == cl.length) {
			for (int i = 0; i < cl.length; i++)
				if (Math.abs(cl[i] - clevels[i]) > 1e-6)
					return true;
			return false;
		}
		return true;
	}

	public double[] getContourLevels() {
		return clevels;
	}

	public void computeAutoScale() {
		if (this.data == null)
			return;

		// With auto scaling off, the existing levels are kept but traced again against the current
		// data.
		if (!autoScale) {
			buildContours();
			return;
		}

		double lower = Double.MAX_VALUE;
		double upper = -Double.MAX_VALUE;

		int ni = data.length;
		int nj = data[0].length;

		for (int i = 0; i < ni; i++) {
			for (int j = 0; j < nj; j++) {
				// NaN cells are skipped, so gaps in the grid do not affect the range.
				if (!Double.isNaN(data[i][j])) {
					if (this.data[i][j] < lower) {
						lower = this.data[i][j];
					}
					if (this.data[i][j] > upper) {
						upper = this.data[i][j];
					}
				}
			}
		}

		// Every cell is NaN, so there is nothing to trace.
		if (lower > upper) {
			this.contours = null;
			return;
		}

		// A flat field (all values equal) is widened by half its magnitude on each side: 10 gives
		// the range 5 to 15, and zero gives -1 to 1.
		if (lower >= upper) {
			lower = upper;
			double half = (upper == 0.0) ? 1.0 : 0.5 * Math.abs(upper);
			lower = lower - half;
			upper = upper + half;
		}

		this.extent = new AxisExtent(lower, upper);

		// The level count is (nupper - nlower) / step, so the rounded top is not itself a level.
		// Given a step of 10, a range of 3 to 97 becomes 0 to 100, n is 10 and the levels are 0,
		// 10, …, 90.
		double step = computeContourStep(lower, upper);

		double nlower = Math.floor(lower / step) * step;
		double nupper = Math.ceil(upper / step) * step;

		int n = (int) ((nupper - nlower) / step);

		// At least one level is always produced.
		n = (n > 0) ? n : 1;

		double[] cl = new double[n];
		for (int i = 0; i < n; i++)
			cl[i] = nlower + i * step;

		clevels = cl;
		buildContours();

		// The model is given the new levels so its panel can show them.
		if (this.propertyModel != null) {
			((ContourPropertyModel) this.propertyModel).setContourLevel(cl);
		}
	}

	/**
	 * Splits the range into eight intervals (nine levels) and passes the interval to
	 * MoreMath.getFloor; a range of 0 to 100 gives 12.5 before that call.
	 */
	public double computeContourStep(double lower, double upper) {
		int minNumberLevels = 9;

		return MoreMath.getFloor((upper - lower) / (minNumberLevels - 1));
	}

	private void buildContours() {
		this.contours = null;

		if (clevels != null) {
			// Only a GeoGrid is traced, using the projected draw coordinates and the data; other
			// geometry leaves no contours.
			if (this.csg instanceof GeoGrid) {
				Contours[] contours = GridContour.trace(this.drawXcoords,
						this.drawYcoords, this.data, clevels, true);
				this.contours = contours;
			} else if (csg instanceof BMPolygonPatch3D) {
				this.contours = null;
			} else {
				this.contours = null;
			}
		} else {
			this.contours = null;
		}
	}

	/**
	 * Notifies the data layer when some change has occurred.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getPropertyName().equalsIgnoreCase(
				"grid.scalar.contour.levels")) {
			setContourLevels((double[]) event.getNewValue());
		} else if (event.getPropertyName().equalsIgnoreCase(
				"grid.scalar.contour.auto.scaling")) {
			// The auto-scaling flag is set before the current levels are pushed back to the model,
			// so the model's panel shows the levels the layer holds.
			setAutoScaling((Boolean) event.getNewValue());
			((ContourPropertyModel) this.propertyModel)
					.setContourLevel(getContourLevels());
			setAutoScaling((Boolean) event.getNewValue());
		}

		// Every event marks the layer dirty, including events with other property names.
		markAsDirty();
	}

	public AxisExtent getAxisExtent() {
		return extent;
	}

	public Object getData() {
		// The traced contours are returned, not the grid values.
		return contours;
	}

	public PlotLineStyleProvider getPlotLineStyleProvider() {
		return plotLineStyleProvider;
	}

	public String toString() {
		return "ContourMapDataLayer(" + getVariable() + ")";
	}

}
