/*
 * Draws one grid row or column as a line over the map, on top of the markers drawn by the parent
 * layer. The line is drawn in XOR mode, so drawing the same line twice erases it. The dynamic
 * update methods use this: they redraw the old section to remove it, draw the new one, then store
 * the new axis or index. While the layer is hidden they only store the new value, which the next
 * drawData uses.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.util.event.StateEvent;
import au.jalrara.dmpl.geom.GeoGrid;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;

public class SectionMarkerDataLayer extends MarkerDataLayer implements Serializable {

	private GeoGrid grid;
	private MapProjection mapProj;
	/**
	 * True fixes the first grid index and steps along the second; false does the reverse. drawData
	 * and both dynamic updates read it.
	 */
	private boolean isIAxis = true;
	private int axisIndex = 0;
	
	public SectionMarkerDataLayer(MapProjection mapProj) {
		this.mapProj = mapProj;
	}

	public SectionMarkerDataLayer(GeoGrid grid, MapProjection mapProj) {
		this(mapProj);
		this.grid = grid;
	}

	public void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
		super.drawData(g,prg);
		drawSection(g,prg, isIAxis, axisIndex);	
	}

	public void setGeometry(GeoGrid grid) {
		this.grid = grid;
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	public void setMarkers(GeoPoint[] points, Color[] colours) {
		
	}
	
	
	public void setVisible(boolean v) {
		super.setVisible(v);
		if (v) {
			notifyDataLayerListeners(StateEvent.CHANGED);
		}
	}
	
	public void dynamicAxisUpdate(boolean axis) {
		if (!isVisible()) {
			isIAxis = axis;
			return;
		}		
		// Draws straight onto the component outside the normal paint cycle. The old line is
		// XOR-drawn again first, which removes it before the new one appears.
		Graphics g = getDrawingComponent().getGraphics();
		PlotRegionGraphics prg = getPlotRegion();
		drawSection(g, prg, isIAxis, axisIndex);
		drawSection(g, prg, axis, axisIndex);
		isIAxis = axis;
		g.dispose();
	}
	
	public void dynamicIndexUpdate(int index) {
		if (!isVisible()) {
			axisIndex = index;
			return;
		}
		Graphics g = getDrawingComponent().getGraphics();
		PlotRegionGraphics prg = getPlotRegion();		
		drawSection(g, prg, isIAxis, axisIndex);
		drawSection(g, prg, isIAxis, index);
		axisIndex = index;
		g.dispose();
	}	
	
	/**
	 * Traces cell centres along the fixed index. For example, with getE2() of 5 and axis true, it
	 * converts four points, from (index+0.5, 0.5) to (index+0.5, 3.5), to map coordinates. Nothing
	 * is drawn if the grid is missing, if the index is at or past the last cell, or if any point
	 * fails to convert.
	 */
	private void drawSection(Graphics g, PlotRegionGraphics prg, boolean axis, int index) {
		double[] x = null;
		double[] y = null;
		
		if (axis) {
			if (grid == null) return;		
			
			if (index >= grid.getE1()-1) return;
			
			x = new double[grid.getE2()-1];
			y = new double[grid.getE2()-1];
			for (int i = 0; i < grid.getE2()-1; i++) {
				GeoPoint xy = grid.unvalidatedIJtoXY(new GeoPoint(index+0.5,i+0.5));
				if (xy == null) return;
				x[i] = xy.getX();
				y[i] = xy.getY();
			}
		}
		else {
			if (grid == null) return;
		
			if (index >= grid.getE2()-1) return;		
			x = new double[grid.getE1()-1];
			y = new double[grid.getE1()-1];
			for (int i = 0; i < grid.getE1()-1; i++) {
				GeoPoint xy = grid.unvalidatedIJtoXY(new GeoPoint(i+0.5,index+0.5));
				if (xy == null) return;
				x[i] = xy.getX();
				y[i] = xy.getY();
			}
		}
		g.setColor(Color.black);
		// XOR with yellow, so drawing the same line again brings back what was beneath it.
		g.setXORMode(Color.yellow);
		prg.drawPolyline(g, x, y, x.length);
		g.setPaintMode();
	}

	
	public String toString() {
		return "SectionMarkerDataLayer";
	}
	
}
