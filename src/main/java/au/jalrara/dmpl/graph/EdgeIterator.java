/*
 * Iterates Edge objects from a Vector and carries one total distance. Graph.getEdges supplies the
 * sum of all edge lengths through the two-argument constructor only when every endpoint is a
 * VertexPoint.
 */
package au.jalrara.dmpl.graph;

import au.jalrara.app.util.containers.VectorIterator;

import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////
// Class EdgeIterator 
////////////////////////////////////////////////////////////////////////////////
public class EdgeIterator extends VectorIterator
{
  /**
   * Stays 0.0 unless set by the two-argument constructor or setDistance, so zero may mean that no
   * total was computed rather than a zero length.
   */
  double distance = 0.0;
  
//////////////////////////////////////////////////////////////// EdgeIterator010
  public EdgeIterator(Vector v)
  {
    super(v);
  }

//////////////////////////////////////////////////////////////// EdgeIterator020
  public EdgeIterator(Vector v, double distance)
  {
    super(v);
    setDistance(distance);
  }

  
//////////////////////////////////////////////////////////////// EdgeIterator030
  public Edge nextEdge()
  {
    return (Edge)next();
  }
  
//////////////////////////////////////////////////////////////// EdgeIterator040
  public double getDistance()
  {
    return distance;
  }
  
//////////////////////////////////////////////////////////////// EdgeIterator050
  public void setDistance(double distance)
  {
    this.distance = distance;
  }
}
