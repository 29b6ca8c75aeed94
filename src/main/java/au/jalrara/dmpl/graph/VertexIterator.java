package au.jalrara.dmpl.graph;

import au.jalrara.app.util.containers.VectorIterator;

import java.util.Vector;

/**
 * //:~ VertexIterator Iterator for the <code>Vector</code> container class. The
 * Vector is supposed to contain <code>Vertex</code> objects.
 */
public class VertexIterator
    extends VectorIterator {

  /**
   * Create a VertexIterator instance for the specified <code>Vector</code>
   * object.
   */
  public VertexIterator(Vector v) {
    super(v);
  }

  /** Return the next vertex in the list. */
  public Vertex nextVertex() {
    // Throws ClassCastException if the vector holds an element that is not a Vertex.
    return (Vertex) next();
  }
}
