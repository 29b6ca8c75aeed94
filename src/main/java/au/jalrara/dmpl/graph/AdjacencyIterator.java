/*
 * Walks a Vector, typically a Vertex's adjacency list, and returns each element cast to Adjacency,
 * so an element of another type makes nextAdjacency throw ClassCastException.
 */
package au.jalrara.dmpl.graph;

import au.jalrara.app.util.containers.VectorIterator;

import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////
// Class AdjacencyIterator
////////////////////////////////////////////////////////////////////////////////
public class AdjacencyIterator extends VectorIterator
{
  public AdjacencyIterator(Vector v)
  {
    super(v);
  }

  public Adjacency nextAdjacency()
  {
    return (Adjacency)next();
  }
}
