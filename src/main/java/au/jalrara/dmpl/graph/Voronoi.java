package au.jalrara.dmpl.graph;

import au.jalrara.dmpl.geom.GeoExtent;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////
// Class Voronoi
//
// Collects points, triangulates them (Delaunay, by Watson's insertion into an
// enclosing triangle, on DNode/DEdge/Triangle) and makes the Voronoi diagram as a
// graph: one vertex at the circumcentre of each Delaunay triangle, and an edge
// between the vertices of every two triangles that share a side. Sides on the
// hull have no second triangle, so the diagram's rays to infinity are left out.
////////////////////////////////////////////////////////////////////////////////
public class Voronoi
{
  Vector nodes;

  /**
   * @param n the number of points expected (more may be inserted)
   */
  public Voronoi(int n)
  {
    nodes = new Vector(n);
  }

  public void insert(double x, double y)
  {
    nodes.addElement(new DNode(x, y));
  }

  /**
   * @return the extent of the points inserted so far
   */
  public GeoExtent getExtent()
  {
    int n = nodes.size();
    double[] x = new double[n];
    double[] y = new double[n];
    for (int i = 0; i < n; i++) {
      DNode nd = (DNode) nodes.elementAt(i);
      x[i] = nd.x;
      y[i] = nd.y;
    }
    return new GeoExtent(x, y, n);
  }

  /**
   * Adds the Voronoi diagram of the points to the graph, as VertexPoints with new identifiers.
   */
  public void makeGraph(Graph graph)
  {
    Vector triangles = triangulate();
    for (int i = 0; i < triangles.size(); i++) {
      Triangle t = (Triangle) triangles.elementAt(i);
      if (!Double.isNaN(t.r2)) {
        t.vertex = new VertexPoint(graph.getNextVertexId(), t.cx, t.cy);
        graph.addVertex(t.vertex);
      }
    }
    for (int i = 0; i < triangles.size(); i++) {
      Triangle t = (Triangle) triangles.elementAt(i);
      if (t.vertex == null)
        continue;
      DEdge e = t.anEdge;
      do {
        DEdge inv = e.invE();
        if (inv != null) {
          Triangle o = inv.getTriangle();
          // Each shared side once: from the triangle whose vertex has the lower identifier.
          if (o.vertex != null && t.vertex.getIdentifier() < o.vertex.getIdentifier())
            graph.addEdge(t.vertex, o.vertex);
        }
        e = e.nextE();
      } while (e != t.anEdge);
    }
  }

  /**
   * Delaunay triangles of the inserted points (a point on top of an earlier one is left out).
   */
  Vector triangulate()
  {
    Vector triangles = new Vector();
    int n = nodes.size();
    if (n < 3)
      return triangles;
    GeoExtent ext = getExtent();
    double size = Math.max(ext.getWidth(), ext.getHeight());
    if (size == 0)
      return triangles;
    double mx = ext.getCenterX(), my = ext.getCenterY(), big = 100 * size;
    DNode s0 = new DNode(mx - big, my - big);
    DNode s1 = new DNode(mx + big, my - big);
    DNode s2 = new DNode(mx, my + big);
    triangles.addElement(new Triangle(new DEdge(s0, s1), new DEdge(s1, s2), new DEdge(s2, s0)));

    for (int i = 0; i < n; i++) {
      DNode p = (DNode) nodes.elementAt(i);
      if (isDuplicate(i))
        continue;
      Vector removed = new Vector();
      for (int k = triangles.size() - 1; k >= 0; k--) {
        Triangle t = (Triangle) triangles.elementAt(k);
        if (t.inCircle(p)) {
          t.removed = true;
          removed.addElement(t);
          triangles.removeElementAt(k);
        }
      }
      // The sides of removed triangles whose other side is not removed bound the hole. Each
      // becomes the first edge of a new triangle with p, keeping its link to the outside.
      Map toP = new HashMap(); // node q -> new edge q->p
      Vector fromP = new Vector(); // new edges p->q
      for (int k = 0; k < removed.size(); k++) {
        Triangle t = (Triangle) removed.elementAt(k);
        DEdge e = t.anEdge;
        DEdge[] side = { e, e.nextE(), e.nextE().nextE() };
        for (int j = 0; j < 3; j++) {
          DEdge b = side[j];
          if (b.invE() != null && b.invE().getTriangle().removed)
            continue;
          DEdge e2 = new DEdge(b.p2(), p);
          DEdge e3 = new DEdge(p, b.p1());
          triangles.addElement(new Triangle(b, e2, e3));
          toP.put(b.p2(), e2);
          fromP.addElement(e3);
        }
      }
      for (int k = 0; k < fromP.size(); k++) {
        DEdge e3 = (DEdge) fromP.elementAt(k);
        e3.linkSymm((DEdge) toP.get(e3.p2()));
      }
    }

    Vector result = new Vector();
    for (int k = 0; k < triangles.size(); k++) {
      Triangle t = (Triangle) triangles.elementAt(k);
      if (!t.hasNode(s0) && !t.hasNode(s1) && !t.hasNode(s2))
        result.addElement(t);
    }
    return result;
  }

  private boolean isDuplicate(int i)
  {
    DNode p = (DNode) nodes.elementAt(i);
    for (int k = 0; k < i; k++) {
      DNode q = (DNode) nodes.elementAt(k);
      if (q.x == p.x && q.y == p.y)
        return true;
    }
    return false;
  }
}
