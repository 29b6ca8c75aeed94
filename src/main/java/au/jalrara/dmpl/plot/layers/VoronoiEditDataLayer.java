/*
 * Keeps a set of editable points, builds a Voronoi graph from them on demand, optionally clips
 * that graph to a boundary outline, and draws the points, graph edges, graph vertices and
 * boundary. The graph is cached in a field. Every point edit and every boundary change sets the
 * cache to null and notifies listeners, so the next call to getGraph rebuilds it. While editing,
 * drawing uses XOR mode so the overlay can be erased by drawing it again.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.ui.ComponentPublisher;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.GeoGraph;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.PointEditDataLayer;
import au.jalrara.dmpl.graph.Edge;
import au.jalrara.dmpl.graph.EdgeIterator;
import au.jalrara.dmpl.graph.Graph;
import au.jalrara.dmpl.graph.VPointAlgorithms;
import au.jalrara.dmpl.graph.VertexIterator;
import au.jalrara.dmpl.graph.VertexPoint;
import au.jalrara.dmpl.graph.Voronoi;
import au.jalrara.dmpl.plot.primitives.PlotException;
import au.jalrara.dmpl.plot.primitives.PlotRegionGraphics;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A layer that shows the Voronoi diagram for a set of input points. 
 */
public class VoronoiEditDataLayer extends PointEditDataLayer {

	protected Color boundaryColour = Color.green;
	protected Color graphLineColour = Color.blue;
	protected Color graphSymbolColour = Color.orange;

	/**
	 * Cached result of getGraph. Null means it must be rebuilt from the current points and
	 * boundary.
	 */
	protected Graph graph;
	/**
	 * Outline used to clip the graph. Null means the graph is drawn unclipped.
	 */
	protected GeoPolyline boundary = null;


	/**
	 * Passes null points and null labels to the superclass.
	 */
	public VoronoiEditDataLayer() {
		this(null,null);
	}
	
	public VoronoiEditDataLayer(ComponentPublisher cp) {
		this();
		setComponentPublisher(cp);
	}

	public VoronoiEditDataLayer(GeoPoint[] p) {
		this(p, null);
	}

	public VoronoiEditDataLayer(GeoPoint[] p, String[] l) {
		super(p, l);
	}

	public GeoPolyline getBoundary() {
		return boundary;
	}

	public void setBoundary(GeoPolyline boundary) {
		this.boundary = boundary;
		// Drops the cached graph so the next rebuild is clipped to the new outline.
		this.graph = null;
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	public synchronized void drawData(Graphics g, PlotRegionGraphics prg) throws PlotException {
		super.drawData(g, prg);
		if (isEditing()) {
			// XOR with editColour means a second identical draw restores the pixels underneath.
			g.setXORMode(editColour);
			drawGraph(g, prg);
			drawBoundary(g, prg);
			g.setPaintMode();
		} else {
			drawGraph(g, prg);
			drawBoundary(g, prg);
		}
	}

	protected void drawBoundary(Graphics g, PlotRegionGraphics prg) {
		if (boundary!=null) {
			g.setColor(boundaryColour);
			if (boundary.isClosed()) {
				prg.drawPolygon(g, boundary.xpoints, boundary.ypoints, boundary.npoints, 
						false);
			} else {
				prg.drawPolyline(g, boundary.xpoints, boundary.ypoints, boundary.npoints);	
			}
		}
	}

	protected synchronized void drawGraph(Graphics g, PlotRegionGraphics prg) {
		// This local shadows the field. It stays null while there are fewer than two points.
		Graph graph = getGraph();
		if (graph == null) return;

		// All dots - better to take the vertex coordinates directly than by iterating through the edges and needs to be done anyway
		// Collect points into array
		int npoints = graph.size();
		double[] x = new double[npoints];
		double[] y = new double[npoints];

		// Vertices are stored in iteration order, and the positions returned by getIndexByVertex
		// are used to read them back out of x and y.
		int j = 0;
		for (VertexIterator vit = graph.getVertexIterator(); vit.hasNext();) {
			VertexPoint v = (VertexPoint) vit.nextVertex();
			x[j] = v.getX();
			y[j++] = (v.getY());
		}

		// Draw the lines
		g.setColor(graphLineColour);

		double[] edgex = new double[2];
		double[] edgey = new double[2];

		int vp0, vp1;
		int[] lastIndicies = new int[2];
		int[] lastIds = new int[2];
		// The -1 sentinel makes the first edge look up both of its ends.
		lastIds[1] = -1; lastIds[0] = -1;

		for (EdgeIterator ei=graph.getEdges(); ei.hasNext();) {
			Edge e = ei.nextEdge();
			// Each edge is normalised so its lower id comes first. Consecutive edges sharing an
			// end can then reuse the cached index. For example, after edge (5,2), the edge (2,7)
			// reuses the index for vertex 2.
			int ev0 = (e.v0<e.v1) ? e.v0 : e.v1;
			int ev1 = (e.v0<e.v1) ? e.v1 : e.v0;

			// Optimise for multiple links from one vertex
			if (lastIds[0]==ev0) {
				vp0 = lastIndicies[0]; 
			} else { 
				vp0 =  graph.getIndexByVertex(ev0); 
			}
			if (lastIds[1]==ev1) {
				vp1 = lastIndicies[1]; 
			} else { 
				vp1 =  graph.getIndexByVertex(ev1); 
			}

			edgex[0] = x[vp0]; edgex[1] = x[vp1];
			edgey[0] = y[vp0]; edgey[1] = y[vp1];
			lastIds[0] = ev0; lastIndicies[0] = vp0;
			lastIds[1] = ev1; lastIndicies[1] = vp1;

			prg.drawPolyline(g, edgex, edgey, 2);
		}

		// Draw the points
		g.setColor(graphSymbolColour);
		prg.drawSymbols(g, x, y, npoints, Symbols.getStandardSymbol(Symbols.FILLED_CIRCLE), symbolSize);
	}

	public void addPoint(GeoPoint p, String l) {
		// The graph is invalidated before the superclass mutates the points, so it is never reused
		// for stale data.
		graph=null;
		super.addPoint(p, l);
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	public void removePoint(int i) {
		graph=null;
		super.removePoint(i);
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	public void movePoint(int i, GeoPoint p) {
		graph=null;
		super.movePoint(i,p);
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	public void clear() {
		graph=null;
		super.clear();
		notifyDataLayerListeners(StateEvent.CHANGED);
	}

	public Graph getGraph() {

		// With zero or one point no graph is built.
		if (graph==null && numberPoints()>1) {
			// Perform voronoi if needed
			Voronoi voronoi = new Voronoi(numberPoints());
			for (int i=0; i<numberPoints();i++) voronoi.insert(getPoint(i).getX(), getPoint(i).getY());

			GeoExtent extent = voronoi.getExtent();
			// For example, an extent 4 wide and 2 high gives longestSide 4. Each corner is then
			// placed 40 units beyond the extent on both axes.
			double longestSide = ((extent.getWidth()) > (extent.getHeight())) ? extent.getWidth() : extent.getHeight();
			double x0 = extent.getMinX() -  10.0*longestSide; 
			double x1 = extent.getMaxX() + 10.0*longestSide;    
			double y0 =extent.getMinY() - 10.0*longestSide;   
			double y1 = extent.getMaxY() + 10.0*longestSide;    

			// These four distant corner sites surround the real points on every side before the
			// graph is made.
			voronoi.insert(x0,y0);      
			voronoi.insert(x0,y1);          
			voronoi.insert(x1,y1);          
			voronoi.insert(x1,y0);
			graph = new GeoGraph();
			voronoi.makeGraph(graph);

			if (boundary!=null) {
				// Clipping runs on every rebuild, after makeGraph has filled the new graph.
				VPointAlgorithms.clipToPolygon(graph, boundary);
			}
		}

		return graph;

	}

}
