/*
 * Edits polylines stored as a graph whose vertices are points and whose edges join consecutive
 * points. setPolylines turns each polyline into a chain of vertices, and getPolylines rebuilds
 * polylines by walking chains from vertices with one or two neighbours. Traced edges are flagged,
 * and a walk is skipped when its start vertex's first edge is already flagged. Snapping is allowed
 * only to vertices with fewer than two neighbours.
 */
package au.jalrara.dmpl.geom;

import au.jalrara.app.ui.ComponentPublisher;
import au.jalrara.dmpl.graph.Adjacency;
import au.jalrara.dmpl.graph.GraphEditDataLayer;
import au.jalrara.dmpl.graph.Vertex;
import au.jalrara.dmpl.graph.VertexPoint;
import au.jalrara.dmpl.plot.primitives.ComputableExtents;
import au.jalrara.dmpl.plot.primitives.DataLayerEvent;

import java.util.Vector;

public class PolylineEditDataLayer extends GraphEditDataLayer implements ComputableExtents {
	public PolylineEditDataLayer() {
		super();
	}

	public PolylineEditDataLayer(ComponentPublisher cp) {
		super(cp);
	}

	/**
	 * Used to create a PolyLineEdit layer from polylines.
	 */
	public PolylineEditDataLayer(GeoPolyline polylines[]) {
		this();
		setPolylines(polylines);
	}

	public void setPolylines(GeoPolyline polylines[]) {
		// A first pass counts all points so the graph can be sized once before loading.
		int capacity = 0;
		for (int i = 0; polylines != null && i < polylines.length; i++) {
			for (int j = 0; j < polylines[i].npoints; j++) {
				capacity++;
			}
		}
		graph.removeAllVerticies();
		graph.ensureCapacity(capacity);
		// Validation is off during the bulk load and turned back on once every vertex and edge is
		// in place.
		graph.setValidationRequired(false);
		for (int i = 0; polylines != null && i < polylines.length; i++) {
			VertexPoint lv = null;
			for (int j = 0; j < polylines[i].npoints; j++) {
				GeoPoint p2d = new GeoPoint(polylines[i].xpoints[j], polylines[i].ypoints[j]);
				VertexPoint vertex = new VertexPoint(graph.getNextVertexId(), p2d);
				graph.addVertex(vertex);
				// Edges join only consecutive points, so separate polylines stay unconnected in
				// the graph.
				if (lv != null) {
					graph.addEdge(lv, vertex);
				}
				lv = vertex;
			}
		}
		graph.setValidationRequired(true);
		notifyDataLayerListeners(DataLayerEvent.CHANGED);
	}

	public GeoPolyline[] getPolylines() {
		Vector pls = new Vector();
		// The BLACK flag on an adjacency marks an edge already traced, so flags are cleared before
		// tracing. Tracing starts only at vertices with one or two neighbours.
		graph.resetFlags();
		for (int i = 0; i < graph.size(); i++) {
			VertexPoint vertex = (VertexPoint) graph.getVertexByIndex(i);
			if (vertex.size() == 1 || vertex.size() == 2) {
				GeoPolyline polyline = tracePolyline(vertex);
				if (polyline != null) {
					pls.addElement(polyline);
				}
			}
		}
		GeoPolyline polylines[] = new GeoPolyline[pls.size()];
		pls.copyInto(polylines);
		return polylines;
	}

	protected GeoPolyline tracePolyline(VertexPoint origVertex) {
		VertexPoint vertex = origVertex;
		// Only the first adjacency's flag decides whether this start vertex has already been
		// traced.
		Adjacency adj = vertex.getAdjacencyByIndex(0);
		if ((adj.flag & Adjacency.BLACK) != 0) {
			// Already traced.
			return null;
		}
		GeoPolyline polyline = new GeoPolyline();
		boolean finished = false;
		int nextId = adj.id;
		polyline.addPoint(vertex.getLocation());
		do {
			VertexPoint nextVertex = (VertexPoint) graph.getVertex(nextId);
			polyline.addPoint(nextVertex.getLocation());
			vertex.setFlag(nextVertex.getIdentifier(), Adjacency.BLACK);
			nextVertex.setFlag(vertex.getIdentifier(), Adjacency.BLACK);
			// The walk passes through vertices with two neighbours, taking the neighbour it did
			// not come from. It stops at a vertex with any other number of neighbours, or on
			// returning to the start of a closed loop. For a chain A-B-C started at A, it adds A
			// and B, continues through B, and stops at C, giving A, B, C.
			if (nextVertex.size() == 2) {
				if (nextVertex.getAdjacencyByIndex(0).id == vertex.getIdentifier()) {
					nextId = nextVertex.getAdjacencyByIndex(1).id;
				} else {
					nextId = nextVertex.getAdjacencyByIndex(0).id;
				}
				vertex = nextVertex;
				if (vertex == origVertex) {
					finished = true;
				}
			} else {
				finished = true;
			}
		} while (!finished);
		return polyline;
	}

	protected boolean canSnapToVertex(Vertex vertex) {
		// True for a vertex with no neighbours or with one.
		if (vertex.size() < 2) {
			return true;
		}
		return false;
	}
}
