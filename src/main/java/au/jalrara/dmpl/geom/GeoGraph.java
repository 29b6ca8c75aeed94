package au.jalrara.dmpl.geom;

import au.jalrara.data.DimensionInfo;
import au.jalrara.data.IndexSet;
import au.jalrara.dmpl.graph.Graph;
import au.jalrara.dmpl.graph.GraphException;
import au.jalrara.dmpl.graph.Vertex;
import au.jalrara.dmpl.graph.VertexIterator;
import au.jalrara.dmpl.graph.VertexPoint;

/**
 * The GeoGraph class extends the generic graph to implement the GeoShape
 * interface and specialize the vertex class to VertexPoint. This allows it to
 * be used within layers.
 */
public class GeoGraph extends Graph implements GeoShape {

	/**
	 * Default constructor
	 */
	public GeoGraph() {
	}

	/**
	 * Constructor with edge direction
	 * 
	 * @param dir
	 *            whether edges are directed
	 */
	public GeoGraph(boolean dir) {
		super(dir);
	}

	/**
	 * Copy constructor
	 * 
	 * @param g
	 *            the graph to be copied
	 */
	public GeoGraph(Graph g) {
		super(g);
	}

	/** Checks that the supplied vertex is of type VertexPoint */
	public void validateVertex(Vertex v) {
		if (!(v instanceof VertexPoint))
			throw new GraphException("Vertex must be of type VertexPoint");
	}

	/**
	 * Gets the GeoExtent of this GeoShape, defined by the maximum and minimum
	 * x and y extents.
	 * 
	 * @return the extent of the geometry
	 */
	public GeoExtent getExtent() {
		// Arrays are sized from size(), so the iterator must yield exactly that many vertices.
		// Each must be a VertexPoint, or the cast throws ClassCastException.
		double[] xpoints = new double[size()];
		double[] ypoints = new double[size()];
		int i = 0;
		VertexIterator vit = getVertexIterator();
		while (vit.hasNext()) {
			VertexPoint v = (VertexPoint)vit.nextVertex();
			GeoPoint p = v.getLocation();
			xpoints[i] = p.getX();
			ypoints[i] = p.getY();
			i++;
		}
		// A graph with no vertices has the default GeoExtent, as an empty GeoPolygonSet does.
		return xpoints.length == 0 ? new GeoExtent() : new GeoExtent(xpoints, ypoints, xpoints.length);
	}

	/**
	 * Gets a GeoPolygon object representing the minimum bounding extent of the
	 * geometry in XY space.
	 * 
	 * @return the bounding polygon of the geometry
	 */
	public GeoPolygon getBoundary() {
		return getExtent().getBoundary();
	}

	/**
	 * Calculates the area of the shape
	 * 
	 * @return the area
	 */
	public double calculateArea() {
		// This is the area of the bounding extent, not of any shape the edges enclose.
		return getExtent().calculateArea();
	}

	/**
	 * Evaluates the rank of this Geometry
	 * 
	 * @return the number of dimension in this geometry
	 */
	public int rank() {
		// The graph is treated as a one-dimensional list of vertices, matching the single
		// dimension reported by getDimensions.
		return 1;
	}

	/**
	 * Gets information about the positional domain dimensionality of this
	 * geometry
	 * 
	 * @return an array of DimensionInfo objects, one for each dimension
	 */
	public DimensionInfo[] getDimensions() {
		// The single dimension "n" has one entry per vertex.
		DimensionInfo dimInfo = new DimensionInfo("n", size());
		return new DimensionInfo[]{dimInfo};
	}

	public GeoShape createIntersection(GeoExtent limits) {
		return null;
	}

	public IndexSet[] extractInidces(GeoShape subset) {
		return null;
	}
}
