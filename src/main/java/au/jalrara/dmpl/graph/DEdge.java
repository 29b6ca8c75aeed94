/*
 * Directed half-edge of a triangulation between two DNodes. It links to its inverse edge, a next
 * edge, a further next link and its triangle, and holds line coefficients for side tests.
 * Construction and update recompute the coefficients and point p1.anEdge at the edge, so each node
 * keeps the last edge built from it.
 */
package au.jalrara.dmpl.graph;

////////////////////////////////////////////////////////////////////////////////
// Class DEdge (Directed Edge)
////////////////////////////////////////////////////////////////////////////////
class DEdge
{
  DNode p1, p2;
  DEdge invE = null, nextE = null, nextH = null;
  Triangle inT = null;
  double a, b, c;

  public DEdge(DNode p1, DNode p2)
  {
    update(p1, p2);
  }

  public void update(DNode p1, DNode p2)
  {
    this.p1 = p1;
    this.p2 = p2;
    setABC();
    asIndex();
  }

  DNode p1()
  {
    return p1;
  }

  DNode p2()
  {
    return p2;
  }

  DEdge invE()
  {
    return invE;
  }

  DEdge nextE()
  {
    return nextE;
  }

  DEdge nextH()
  {
    return nextH;
  }

  Triangle getTriangle()
  {
    return inT;
  }

  void setNextE(DEdge e)
  {
    this.nextE = e;
  }

  void setNextH(DEdge e)
  {
    this.nextH = e;
  }

  void setTri(Triangle t)
  {
    this.inT = t;
  }

  void setInvE(DEdge e)
  {
    invE = e;
  }

  DEdge makeSymm()
  {
    DEdge e = new DEdge(p2, p1);
    linkSymm(e);
    return e;
  }

  void linkSymm(DEdge e)
  {
    invE = e;
    if (e != null)
      e.invE = this;
  }

  public int onSide(DNode nd)
  {
    double s;
    s = a * nd.x + b * nd.y + c;
    if (s > 0)
      return 1;
    else if (s < 0)
      return -1;
    else
      return 0;
  }

  /**
   * For p1=(0,0) and p2=(1,0) the coefficients are 0, -1 and 0, so onSide returns -1 for (0,1),
   * which lies left of the direction, and 1 for (0,-1).
   */
  void setABC()
  {
    a = p2.y - p1.y;
    b = p1.x - p2.x;
    c = p2.x * p1.y - p1.x * p2.y;
  }

  void asIndex()
  {
    p1.anEdge = this;
  }

  // most left edge starting from this edge
  DEdge mostLeft()
  {
    DEdge e, ee;

    e = this;
    // Steps through nextE twice and then across invE, stopping at a missing inverse or on
    // returning to this edge, and returns the edge two nextE steps on from the last edge reached.
    while ((ee = e.nextE().nextE().invE()) != null && ee != this)
    {
      e = ee;
    }
    return (e.nextE().nextE());
  }

  // most right edge starting from this edge
  DEdge mostRight()
  {
    DEdge e, ee;

    e = this;
    // Rotates around p1 via invE().nextE() until an edge lacks an inverse or the walk returns to
    // this edge.
    while ((e.invE() != null) && ((ee = e.invE().nextE()) != this))
    {
      e = ee;
    }
    return e;
  }
}
