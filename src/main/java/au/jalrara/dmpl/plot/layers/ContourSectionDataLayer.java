/*
 * Draws a vertical section as contour lines. Each drawData call reads data if needed and sets a
 * colour, then rebuilds contour geometry from the section segments, heights and data and passes it
 * to GridUtilities. Levels arrive through setContourLevels, setAxisExtent (which derives evenly
 * stepped levels from the extent), property change events or a ContourPropertyModel. clevels and
 * contours are the shared state: contours is null whenever clevels is null, and a real change of
 * levels notifies listeners before the geometry is retraced.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.math.MoreMath;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.DataException;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.geom.Contours;
import au.jalrara.dmpl.geom.GridContour;
import au.jalrara.dmpl.geom.GridUtilities;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;
import au.jalrara.dmpl.plot.primitives.AxisExtent;
import au.jalrara.dmpl.plot.primitives.GeoSegment;
import au.jalrara.dmpl.plot.primitives.MapPlotRegionGraphics;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.UIProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.util.Vector;

public class ContourSectionDataLayer extends SectionDataLayer {
	/**
	 * Current contour levels; null means nothing is traced or drawn.
	 */
	double[] clevels = null;
	/**
	 * Traced geometry for clevels, replaced on each buildContours call.
	 */
	Contours[] contours = null;

	public ContourSectionDataLayer(DataHandler stda, String variable, int record, AxisExtent axisExtent, UIProperties props, PlotLineStyleProvider plsp) throws PlotException, DataException {
		super(stda, variable, record, axisExtent, props, plsp);
	}

	public void setContourLevels(double[] cl) {
		// Only a real change notifies listeners and retraces, so setting the same levels again
		// does nothing.
		if(contoursChanged(cl)) {			
			double[] oldValue = clevels;
			clevels = cl;
			
			notifyDataLayerListeners(StateEvent.CHANGED);
			buildContours();
		}
	}
	
	
	/**
	 * The same reference counts as unchanged, and one side null counts as changed. Differing
	 * lengths count as changed, while equal lengths count as changed only if some pair is more
	 * than 1.0E-6 apart. So {0, 10} against {0, 10.0000001} is unchanged.
	 */
	private boolean contoursChanged(double[] cl) {
		if (cl == clevels) return false;
		if (cl == null && clevels != null) return true;
		if (cl != null && clevels == null) return true;
		if(clevels.length == cl.length) {
			for(int i = 0; i < cl.length; i++) {
				if(Math.abs(cl[i] - clevels[i]) > 1.0E-6) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	
	public double[] getContourLevels() {
		return clevels;
	}
	
	
	public void drawData(Graphics g, PlotRegionGraphics prg) {
		// Data is loaded lazily; a failed read prints the trace and skips this draw.
		if(requiresRead) {
			try{
				readData();
			} catch(Exception ex) {
				ex.printStackTrace();
				return;
			}
		}
		MapProjection prProjection = null;
		if(data == null)
			return;
		Color origColor = g.getColor();
			// With several contour layers on one plot, each takes its own style colour so they can
			// be told apart; otherwise black. The original colour is restored at the end.
			if(plotLineStyleProvider != null &&( plotLineStyleProvider.hasMultipleContourDataLayers())){
			Color clr = plotLineStyleProvider.getPlotLineStyle(dv) .getAxisColour();
			g.setColor(plotLineStyleProvider.getPlotLineStyle(dv) .getAxisColour());
		} else {
			g.setColor(Color.BLACK);
		}
		if(prg instanceof MapPlotRegionGraphics) {
			prProjection =((MapPlotRegionGraphics) prg).getProjection();
		} 
		
		// Geometry is retraced on every draw, so levels set through setPropertyModel, which does
		// not call buildContours, still appear.
		buildContours();
		
		if(clevels != null && contours != null) {
			GridUtilities.drawContours(g, prg, null, contours);
		}
		
		
		g.setColor(origColor);
	}
	
	
	
	public boolean isAutoScaling() {
		return true;
	}

	
	/**
	 * Splits the range into eight intervals, giving nine levels, and rounds the step with
	 * MoreMath.getFloor.
	 */
	public double computeContourStep(double lower, double upper) {
		int minNumberLevels = 9;
		return MoreMath.getFloor((upper - lower) / (minNumberLevels - 1));
	}
	

	private void buildContours() {
		int numSegs;
		int numHeights;
		int validSegs = 0;
		Vector<GeoSegment> segs = null;
		double[][] xx = null;
		double[][] yy = null;
		double[][] contourData = null;
		double cumDist;
		GeoSegment seg;
		
		//Rebuild contours
		contours = null;
		// Because contours was cleared just before, a null level set leaves no contours.
		if(clevels != null) {
			segs = segments;
			numSegs = segments.size();
			numHeights = z.length;
			// Only segments with valid grid indices become columns of the contour grid.
			for(int i = 0; i < numSegs; i++) {
				if(segments.elementAt(i).validIJ())
					validSegs++;
			}

			xx = new double[numHeights][validSegs];
			yy = new double[numHeights][validSegs];
			contourData = new double[numHeights][validSegs];
			
			// cumDist adds every segment's length, invalid ones included, so x stays the true
			// distance along the section even where columns are skipped.
			cumDist = 0;
			int vs = -1;
			for(int s = 0; s < numSegs; s++) {
				seg = segments.elementAt(s);
				cumDist += seg.getLength();
				if(seg.validIJ()) {
					vs++;
					for(int d = 0; d < numHeights; d++) {
						xx[d][vs] = cumDist;
						yy[d][vs] = z[d];
						// Column vs of data is taken to line up with the vs-th valid segment.
						contourData[d][vs] = data[d][vs];
					}
				}
			}
			contours = GridContour.trace(xx, yy, contourData, clevels, true);
		}		
	}


	public void propertyChange(PropertyChangeEvent event) {
		// Every event, matched or not, marks the layer dirty and is passed on to the superclass.
		if(event.getPropertyName().equalsIgnoreCase("grid.scalar.contour.levels")) {
			setContourLevels((double[]) event.getNewValue());
		} else if (event.getPropertyName().equalsIgnoreCase("grid.scalar.contour.auto.scaling")) {
			setAutoScaling(((Boolean) event.getNewValue()).booleanValue());
			// The cast is unchecked, so this branch needs the property model to be a
			// ContourPropertyModel; the current levels are copied into it.
			ContourPropertyModel m = (ContourPropertyModel) propertyModel;
			
			m.setContourLevel(getContourLevels());
			setAutoScaling(((Boolean) event.getNewValue()).booleanValue());
		} 
		markAsDirty();
		
		super.propertyChange(event);
	}


	@Override
	public void setAxisExtent(AxisExtent e) {
		// A flat range yields a single level at that value.
		if (e.getUpper() == e.getLower()) {
			setContourLevels(new double[] { e.getLower() });
			return;
		}
		// The step is an eighth of the range, and lower and upper are snapped outward to multiples
		// of it. If the step came out as 10 for 3 to 97, nlower is 0 and nupper 100, n is 10 and
		// the levels are 0, 10, ..., 90. n is kept at least 1.
		double step = MoreMath.getFloor((e.getUpper() - e.getLower()) / 8);
		double nlower = Math.floor(e.getLower() / step) * step, nupper = Math.ceil(e
				.getUpper()
				/ step)
				* step;
		int n = (int) ((nupper - nlower) / step);
		n = (n > 0) ? n : 1;
		double[] cl = new double[n];
		for (int i = 0; i < n; i++)
			cl[i] = nlower + i * step;
		setContourLevels(cl);
	}


	@Override
	public void setPropertyModel(PropertyModel propertyModel) {
		super.setPropertyModel(propertyModel);
		
		if (propertyModel != null && propertyModel instanceof ContourPropertyModel)
		{
			ContourPropertyModel cpm = (ContourPropertyModel) propertyModel;
			// Levels are taken straight from the model, without notifying listeners or retracing;
			// drawData retraces on the next paint.
			clevels = cpm.getContourLevel();
		}
	}

}
