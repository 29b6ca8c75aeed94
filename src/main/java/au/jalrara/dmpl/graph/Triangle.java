package au.jalrara.dmpl.graph;

////////////////////////////////////////////////////////////////////////////////
// Class Triangle (a triangle of three directed edges linked by nextE)
////////////////////////////////////////////////////////////////////////////////
class Triangle
{
  DEdge anEdge;
  /** Circumcentre and squared circumradius. */
  double cx, cy, r2;
  /** Set while the triangle is being replaced by an insertion. */
  boolean removed = false;
  /** The Voronoi vertex made for this triangle, if any. */
  VertexPoint vertex = null;

  /** The edges must form a closed, counter-clockwise loop e1, e2, e3. */
  Triangle(DEdge e1, DEdge e2, DEdge e3)
  {
    e1.setNextE(e2);
    e2.setNextE(e3);
    e3.setNextE(e1);
    e1.setTri(this);
    e2.setTri(this);
    e3.setTri(this);
    anEdge = e1;
    findCircle();
  }

  private void findCircle()
  {
    DNode a = anEdge.p1(), b = anEdge.p2(), c = anEdge.nextE().p2();
    double d = 2 * (a.x * (b.y - c.y) + b.x * (c.y - a.y) + c.x * (a.y - b.y));
    if (d == 0) {
      // Three nodes in line have no circumcircle; no node is ever inside it.
      cx = cy = r2 = Double.NaN;
      return;
    }
    double a2 = a.x * a.x + a.y * a.y, b2 = b.x * b.x + b.y * b.y, c2 = c.x * c.x + c.y * c.y;
    cx = (a2 * (b.y - c.y) + b2 * (c.y - a.y) + c2 * (a.y - b.y)) / d;
    cy = (a2 * (c.x - b.x) + b2 * (a.x - c.x) + c2 * (b.x - a.x)) / d;
    r2 = (a.x - cx) * (a.x - cx) + (a.y - cy) * (a.y - cy);
  }

  /** True if the node lies strictly inside the circumcircle. */
  boolean inCircle(DNode nd)
  {
    double dx = nd.x - cx, dy = nd.y - cy;
    return dx * dx + dy * dy < r2;
  }

  boolean hasNode(DNode nd)
  {
    DEdge e = anEdge;
    do {
      if (e.p1() == nd)
        return true;
      e = e.nextE();
    } while (e != anEdge);
    return false;
  }
}
