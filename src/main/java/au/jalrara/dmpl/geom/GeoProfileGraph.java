package au.jalrara.dmpl.geom;

import au.jalrara.app.Loggable;
import au.jalrara.dmpl.graph.Graph;
import au.jalrara.dmpl.graph.VertexPoint;

/**
 * Defines a Graph of vertices where each vertex has a horizontal and a vertical dimension
 * that changes as a function of the 2D location.
 */
public class GeoProfileGraph extends Loggable {
	
	//
	// PROTECTED PROPERTIES
	//
	protected Graph graph;
	
	//
	// CONSTRUCTORS
	//
	public GeoProfileGraph() {
		graph = new Graph();
	}
	
	//
	// PUBLIC METHODS
	//
	
	/**
	 * Add a Point with 2 dimensions (height and width)
	 * 
	 * @param p
	 * @param height
	 * @param width
	 */
	public void add(GeoPoint p, double height, double width) {
		// Width is passed before height. A width or height that is zero or less becomes 1.
		graph.addVertex(new VertexPoint(0, p.x, p.y, (width > 0 ? width : 1), (height > 0 ? height : 1)));
	}
	
	public void add(GeoPoint p, double width) {
		// A width that is zero or less becomes 1.
		graph.addVertex(new VertexPoint(0, p, (width > 0 ? width : 1)));
	}
	
	public double getVerticalDimensionAt(GeoPoint p) {
		return 0;
	}
	
	public GeoCentred getHorizontalDimensionAt(GeoPoint p) {
		return null;
	}

}
