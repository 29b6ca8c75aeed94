package au.jalrara.dmpl.graph;

////////////////////////////////////////////////////////////////////////////////
// Class DNode (a node of the triangulation that Voronoi builds)
////////////////////////////////////////////////////////////////////////////////
class DNode
{
  double x, y;
  /** An edge that starts at this node; DEdge sets it. */
  DEdge anEdge = null;

  DNode(double x, double y)
  {
    this.x = x;
    this.y = y;
  }
}
