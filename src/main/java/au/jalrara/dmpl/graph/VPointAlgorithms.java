/*
 * Geometric routines over graphs whose vertices are VertexPoint locations, covering nearest-vertex
 * and nearest-edge lookup, merging, clipping to a closed polyline, snapping and region analysis.
 * Region work runs in a fixed order: traceClosedRegions angle-sorts every vertex's neighbours,
 * traces regions and splits them by the sign of regionArea. getFacesOfClosedRegions then builds a
 * sorted array of faces shared by two regions, which getGraphRegionFaces and
 * getGraphRegionNeighbours search with the same FaceComparator.
 */
package au.jalrara.dmpl.graph;

import au.jalrara.app.util.ArrayUtilities;
import au.jalrara.app.util.Assert;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolygon;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.GeometryUtilities;

import java.util.Hashtable;
import java.util.Vector;

public class VPointAlgorithms
{
  public static final VertexPoint findClosestVertex(Graph graph, GeoPoint p, VertexPoint except)
  {
    // A NaN tolerance disables both filters below: every comparison with NaN is false, so no
    // vertex is skipped and the final range check is bypassed, giving the nearest vertex overall.
    return findClosestVertex(graph, p, except, Double.NaN);
  }

  public static final VertexPoint findClosestVertex(Graph graph, GeoPoint p, VertexPoint except, double tol)
  {
    int   closestIndex = -1;
    double closestDistance = Double.NaN;

    double x = p.getX();
    double y = p.getY();

    for(int i = 0; i < graph.size(); i++) {
      VertexPoint vpoint = (VertexPoint)graph.getVertexByIndex(i);
      if(vpoint == except) { continue; }

      GeoPoint pt = vpoint.getLocation();
      double dx = pt.getX() - x;
      // Per-axis checks reject points outside a square of half-width tol before the squared
      // distance is computed.
      if(Math.abs(dx) > tol) { continue; }

      double dy = pt.getY() - y;
      if(Math.abs(dy) > tol) { continue; }

      double dist = dx * dx + dy * dy;
      // Ties keep the lower index because only a strictly smaller distance replaces the current
      // best.
      if(closestIndex < 0) {
        closestDistance = dist;
        closestIndex = i;
        continue;
      }

      if(dist < closestDistance) {
        closestDistance = dist;
        closestIndex = i;
      }
    }

    if(closestIndex < 0) { return null; }

    // The square filter still admits corners beyond tol; with tol 1, a vertex at offsets (0.9,
    // 0.9) has squared distance 1.62 > 1 and yields null.
    if(!Double.isNaN(tol) && closestDistance > tol * tol) { return null; }

    return (VertexPoint)graph.getVertexByIndex(closestIndex);
  }

  public static final Edge findClosestEdge(Graph graph, GeoPoint p, double tol)
  {
    double closestDistance = Double.NaN;
    Edge closestEdge = null;

    EdgeIterator ei = graph.getEdges();
    while(ei.hasNext()) {
      Edge e = ei.nextEdge();
      VertexPoint vp0 = (VertexPoint)graph.getVertex(e.v0);
      VertexPoint vp1 = (VertexPoint)graph.getVertex(e.v1);

      double dist = GeometryUtilities.distanceOfflineSquared(vp0.getLocation().getX(), vp0.getLocation().getY(), vp1.getLocation().getX(), vp1.getLocation().getY(), p.getX(), p.getY());

      if(Double.isNaN(closestDistance) || closestDistance > dist) {
        closestEdge = e;
        closestDistance = dist;
      }
    }

    // Written as !(d < tol²) so a graph without edges, where closestDistance stays NaN, also
    // returns null; a distance exactly equal to tol is rejected.
    if(!Double.isNaN(tol) && !(closestDistance < tol * tol)) { return null; }

    return closestEdge;
  }

  public static final void mergeGraphs(Graph src, Graph dst)
  {
    // Maps each source vertex id to its id in dst, so edges can be re-created once every vertex is
    // placed.
    Hashtable idMap = new Hashtable();
    VertexIterator vit = src.getVertexIterator();
    while(vit.hasNext()) {
      VertexPoint v = (VertexPoint)vit.nextVertex();
      // A dst vertex within 0.0001 of the source location is reused instead of adding a duplicate.
      VertexPoint nv = VPointAlgorithms.findClosestVertex(dst, v.getLocation(), null, 0.0001D);
      if(nv != null) {
        idMap.put(new Integer(v.getIdentifier()), new Integer(nv.getIdentifier()));
      } else {
        // The source id is kept unless dst already has a vertex with that id; then the next free
        // id is used.
        int newId = (dst.getIndexByVertex(v.getIdentifier()) >= 0) ? dst.getNextVertexId() : v.getIdentifier();
        dst.addVertex(new VertexPoint(newId, v.getLocation().getX(), v.getLocation().getY()));
        idMap.put(new Integer(v.getIdentifier()), new Integer(newId));
      }
    }
    EdgeIterator ei = src.getEdges();
    while(ei.hasNext()) {
      Edge e = ei.nextEdge();
      int v0 = ((Integer)idMap.get(new Integer(e.v0))).intValue();
      int v1 = ((Integer)idMap.get(new Integer(e.v1))).intValue();
      // Any exception from addEdge is discarded, so one rejected edge does not stop the rest.
      try {
        dst.addEdge(v0, v1);
      } catch(Exception e1) {}
    }
  }

  public static final void clipToPolygon(Graph graph, GeoPolyline polygon)
  {
    // Open polylines leave the graph unchanged.
    if(!polygon.isClosed()) { return; }

    Vector ipoints = new Vector();
    final double EPS = 0.0001;

    Vector remove = new Vector();

    VertexIterator vit = graph.getVertexIterator();
    while(vit.hasNext()) {
      VertexPoint v = (VertexPoint)vit.nextVertex();
      // Outside vertices are only recorded here; they are removed after the crossings are
      // inserted, while their edges still exist to receive the crossing vertices.
      if(!polygon.contains(v.getLocation())) { remove.addElement(v); }
    }

    EdgeIterator ei = graph.getEdges();
    while(ei.hasNext()) {
      Edge e = ei.nextEdge();
      VertexPoint vp0 = (VertexPoint)graph.getVertex(e.v0);
      VertexPoint vp1 = (VertexPoint)graph.getVertex(e.v1);
      GeoPoint points[] = polygon.intersections(vp0.getLocation(), vp1.getLocation());
      if(points != null) {
        for(int i = 0; i < points.length; i++) { ipoints.addElement((Object)points[i]); }
      }
    }

    VertexPoint lastVertex = null;
    // The polygon's points become a chain of edges joining consecutive points, so the boundary is
    // part of the graph and can take crossing vertices too.
    for(int i = 0; i < polygon.npoints; i++) {
      VertexPoint vertex = new VertexPoint(graph.getNextVertexId(), polygon.xpoints[i], polygon.ypoints[i]);
      graph.addVertex(vertex);

      if(lastVertex != null) {
        graph.addEdge(lastVertex, vertex);
      }

      lastVertex = vertex;
    }

    // Each crossing point is inserted on every edge within EPS of it, which can include both the
    // crossed edge and the boundary edge, giving coincident vertices that the last loop merges.
    for(int i = 0; i < ipoints.size(); i++) {
      GeoPoint p = (GeoPoint)ipoints.elementAt(i);
      EdgeIterator ei1 = graph.getEdges();
      while(ei1.hasNext()) {
        Edge e = ei1.nextEdge();
        VertexPoint vp0 = (VertexPoint)graph.getVertex(e.v0);
        VertexPoint vp1 = (VertexPoint)graph.getVertex(e.v1);

        double dist = GeometryUtilities.distanceOfflineSquared(vp0.getLocation().getX(), vp0.getLocation().getY(), vp1.getLocation().getX(), vp1.getLocation().getY(), p.getX(), p.getY());

        if(dist < EPS * EPS) {
          graph.insertVertexAlongEdge(new VertexPoint(graph.getNextVertexId(), p.getX(), p.getY()), e);
        }
      }
    }

    graph.removeVertices(new VertexIterator(remove));

    // Every ordered pair of distinct vertices closer than EPS goes to mergeVertices, joining
    // clipped edges to the boundary chain.
    VertexIterator vit1 = graph.getVertexIterator();
    while(vit1.hasNext()) {
      VertexPoint v = (VertexPoint)vit1.nextVertex();
      VertexIterator vit2 = graph.getVertexIterator();
      while(vit2.hasNext()) {
        VertexPoint vt = (VertexPoint)vit2.nextVertex();
        if(v.getIdentifier() == vt.getIdentifier()) { continue; }
        if(v.getLocation().distanceSq(vt.getLocation()) < EPS * EPS) {
          graph.mergeVertices(v, vt);
        }
      }
    }
  }


  public static final GeoPolygon graphRegionToPolygon(Graph graph, GraphRegion gr)
  {
    GeoPolygon polygon = new GeoPolygon();
    for(int i = 0; i < gr.size(); i++) {
      int vid = gr.getVertexIdByIndex(i);
      VertexPoint vp = (VertexPoint)graph.getVertex(vid);
      polygon.addPoint(vp.getX(), vp.getY());
    }
    polygon.close();
    return polygon;
  }


  /*
    NOTE: we have assumed that all edges are linked to form a LOOP (i.e. each
    vertex has > 1 and otherwise all vertices must have valence of 2.
    This is NOT checked! Hence the results are undefined for such cases.
  */
  
  public static final void orderAdjacentVertices(Graph graph)
  {
    if(!graph.isUndirected()) {
      throw new GraphException("Graph must be undirected.");
    }
    for(int i = 0; i < graph.size(); i++) {
      VertexPoint vpoint = (VertexPoint)graph.getVertexByIndex(i);
      VPointAngle angles[] = new VPointAngle[vpoint.size()];
      for(int j = 0; j < vpoint.size(); j++) {
        int id = vpoint.getAdjacencyByIndex(j).id;
        VertexPoint vpoint2 = (VertexPoint)graph.getVertex(id);
        double dx = vpoint2.getX() - vpoint.getX();
        double dy = vpoint2.getY() - vpoint.getY();
        // atan2 gives the direction to the neighbour in (-π, π]; with y growing upward, a
        // neighbour due east is 0 and one due north is π/2.
        angles[j] = new VPointAngle(id, Math.atan2(dy, dx));
      }
      if(angles.length > 0) {
        ArrayUtilities.sort(angles, new AngleComparator());
        int reorder[] = new int[angles.length];
        for(int j = 0; j < angles.length; j++) { reorder[j] = angles[j].id; }
        // The adjacency list takes the comparator's angular order, which traceClosedRegions sets
        // up before it traces.
        vpoint.reorder(reorder);
        reorder = null;
      }
    }
  }

  public static final boolean traceClosedRegions(Graph graph, Vector interior, Vector exterior)
  {
    Vector regions = new Vector();
    boolean status = false;
    // The graph itself is modified: isolated edges are removed and neighbours reordered before
    // tracing; both output vectors are cleared even when tracing then fails.
    GraphAlgorithms.removeIsolatedEdges(graph);
    VPointAlgorithms.orderAdjacentVertices(graph);
    interior.removeAllElements();
    exterior.removeAllElements();
    if(GraphAlgorithms.traceClosedRegions(graph, regions)) {
      ArrayUtilities.sort(regions, new GRegionComparator());
      for(int i = 0; i < regions.size(); i++) {
        GraphRegion region = (GraphRegion)regions.elementAt(i);
        // Negative-area regions are reversed, so they end up anticlockwise, and go to exterior;
        // zero-area regions count as interior.
        if(!VPointAlgorithms.isRegionAntiClockWise(graph, region)) {
          region.reverse();
          exterior.addElement(region);
        } else {
          interior.addElement(region);
        }
      }
      status = true;
    }
    return status;
  }

  public static final boolean isRegionAntiClockWise(Graph graph, GraphRegion region)
  {
    // Zero area, and also NaN, counts as anticlockwise, since only a strictly negative area
    // returns false.
    return !(VPointAlgorithms.regionArea(graph, region) < 0);
  }

  public static final double regionArea(Graph graph, GraphRegion region)
  {
    double area = 0.0;

    // Starting from the last vertex closes the ring, so the list need not repeat its first vertex;
    // a repeated one only adds a zero term.
    VertexPoint lastVP = (VertexPoint)graph.getVertex(region.getVertexIdByIndex(region.size() - 1));
    for(int i = 0; i < region.size(); i++) {
      VertexPoint vp = (VertexPoint)graph.getVertex(region.getVertexIdByIndex(i));
      double dx = vp.getX() - lastVP.getX();
      double dy = vp.getY() + lastVP.getY();
      // Each step adds -(x_i - x_prev)(y_i + y_prev), positive overall for anticlockwise order
      // with y upward. Unit square (0,0),(1,0),(1,1),(0,1): only (1,1)→(0,1) contributes, -(-1)(2)
      // = 2, and halving gives 1.
      area -= dx * dy;
      lastVP = vp;
    }

    return area / 2.0;
  }

  public static final GraphRegionFace[] getFacesOfClosedRegions(GraphRegion regions[])
  {
    Vector allEdges = new Vector();

    // Only consecutive pairs within each region's list become faces; no pair from the last vertex
    // back to the first is formed.
    for(int i = 0; i < regions.length; i++) {
      GraphRegion region = regions[i];
      int prevId = region.getVertexIdByIndex(0);
      for(int j = 1; j < region.size(); j++) {
        int id = region.getVertexIdByIndex(j);
        boolean addNew = true;
        for(int k = 0; addNew && k < allEdges.size(); k++) {
          GraphRegionFace face = (GraphRegionFace)allEdges.elementAt(k);
          // A face first met as prev→id is later met reversed by the region on its other side,
          // which fills rightRegion; the assertion forbids a third claim. Region 4 walking 3→7,
          // then region 9 walking 7→3, gives start 3, end 7, left 4, right 9.
          if(face.startId == id && face.endId == prevId) {
            Assert.that(face.rightRegion < 0);
            face.rightRegion = region.getIdentifier();
            addNew = false;
          }
        }
        if(addNew) {
          GraphRegionFace face = new GraphRegionFace();
          face.startId = prevId;
          face.endId = id;
          face.leftRegion = region.getIdentifier();
          face.rightRegion = -1;
          allEdges.addElement(face);
        }
        prevId = id;
      }
    }

    Vector tmpFaces = new Vector();
    for(int i = 0; i < allEdges.size(); i++) {
      GraphRegionFace face = (GraphRegionFace)allEdges.elementAt(i);
      // Faces never met in reverse keep rightRegion -1 and are dropped, leaving only faces shared
      // by two regions.
      if(face.rightRegion >= 0) {
        tmpFaces.addElement((Object)face);
      }
    }

    GraphRegionFace faces[] = new GraphRegionFace[tmpFaces.size()];
    tmpFaces.copyInto(faces);
    ArrayUtilities.sort(faces, new FaceComparator());

    return faces;
  }

  public static final int[] getGraphRegionFaces(GraphRegion region, GraphRegionFace faces[])
  {
    Vector regionFaces = new Vector();

    GraphRegionFace cface = new GraphRegionFace();
    FaceComparator c = new FaceComparator();

    // Walks the same consecutive pairs as getFacesOfClosedRegions with one reused probe; a pair
    // matches as stored or reversed, and unmatched pairs add nothing, so the result can be shorter
    // than the pair count.
    int prevId = region.getVertexIdByIndex(0);
    for(int i = 1; i < region.size(); i++) {
      int id = region.getVertexIdByIndex(i);

      cface.startId = prevId;
      cface.endId = id;

      // Stored values are positions in the faces array, not vertex or region ids.
      int idx = ArrayUtilities.findIndex(cface, faces, c);
      if(idx >= 0) {
        regionFaces.addElement(new Integer((idx)));
      } else {
        cface.startId = id;
        cface.endId = prevId;

        idx = ArrayUtilities.findIndex(cface, faces, c);
        if(idx >= 0) {
          regionFaces.addElement(new Integer((idx)));
        }
      }
      prevId = id;
    }

    int v[] = new int[regionFaces.size()];
    for(int i = 0; i < v.length; i++) {
      v[i] = ((Integer)regionFaces.elementAt(i)).intValue();
    }

    return v;
  }

  public static final int[] getGraphRegionNeighbours(GraphRegion region, GraphRegionFace faces[])
  {
    Vector regionBoxes = new Vector();

    GraphRegionFace cface = new GraphRegionFace();
    FaceComparator c = new FaceComparator();

    int prevId = region.getVertexIdByIndex(0);
    for(int i = 1; i < region.size(); i++) {
      int id = region.getVertexIdByIndex(i);

      cface.startId = prevId;
      cface.endId = id;

      int idx = ArrayUtilities.findIndex(cface, faces, c);
      // A match as stored means this region walked the face start→end, so the other side is
      // rightRegion; a reversed match makes leftRegion the other side.
      if(idx >= 0) {
        GraphRegionFace face = faces[idx];
        regionBoxes.addElement(new Integer(face.rightRegion));
      } else {
        cface.startId = id;
        cface.endId = prevId;

        idx = ArrayUtilities.findIndex(cface, faces, c);
        if(idx >= 0) {
          GraphRegionFace face = faces[idx];
          regionBoxes.addElement(new Integer(face.leftRegion));
        }
      }
      prevId = id;
    }

    int v[] = new int[regionBoxes.size()];
    for(int i = 0; i < v.length; i++) {
      v[i] = ((Integer)regionBoxes.elementAt(i)).intValue();
    }

    return v;
  }

  public static final GeoPoint getInsidePoint(Graph graph, GraphRegion region)
  {
    double xp[] = new double[region.size()];
    double yp[] = new double[region.size()];
    for(int i = 0; i < region.size(); i++) {
      VertexPoint vp = (VertexPoint)graph.getVertex(region.getVertexIdByIndex(i));
      xp[i] = vp.getX();
      yp[i] = vp.getY();
    }
    GeoPolygon p = new GeoPolygon(xp, yp, xp.length);
    p.close();
    return p.calculateCenter();
  }

  public static final void snapPoints(Graph graph, double snapTol, double dupTol)
  {
    if(!graph.isUndirected()) {
      throw new GraphException("Graph is not undirected.");
    }

    // Vertices are visited by index and edits affect later visits. A vertex with exactly one edge
    // takes over the edges of every connected vertex within snapTol; any other connected vertex
    // hands its edges to the nearest later-indexed vertex within dupTol. Vertices are never
    // removed here, only edges moved.
    for(int i = 0; i < graph.size(); i++) {
      VertexPoint vp = (VertexPoint)graph.getVertexByIndex(i);

      if(vp.size() == 1) {
        int id = vp.getIdentifier();

        Vector nearest = new Vector();
        if(getNearestVerticies(graph, vp, snapTol, nearest)) {
          for(int j = 0; j < nearest.size(); j++) {
            int nearestId = ((Integer)nearest.elementAt(j)).intValue();
            VertexPoint nearestVP = (VertexPoint)graph.getVertex(nearestId);

            AdjacencyIterator ait = new AdjacencyIterator(nearestVP);
            while(ait.hasNext()) {
              Adjacency a = ait.nextAdjacency();
              int adjId = a.id;
              // The edge between the two vertices themselves is left alone; other edges of the
              // nearby vertex move to vp, skipping neighbours vp already has, so no duplicate edge
              // is added.
              if(id != adjId) {
                graph.removeEdge(nearestId, adjId);
                if(vp.findIndex(adjId) == -1) {
                  graph.addEdge(id, adjId);
                }
              }
            }
          }
        }
      } else if(vp.size() > 0) {
        int id = vp.getIdentifier();
        
        // Searching from i + 1 handles each close pair once, from its lower-indexed vertex, which
        // passes its edges to the higher one.
        int closestId = locateClosest(graph, i + 1, vp, dupTol);
        if(closestId != -1) {
          // merge
          AdjacencyIterator ait = new AdjacencyIterator(vp);
          while(ait.hasNext()) {
            Adjacency a = ait.nextAdjacency();
            int adjId = a.id;
            if(id != adjId) {
              graph.removeEdge(id, adjId);
              if(((VertexPoint)graph.getVertex(closestId)).findIndex(adjId) == -1) {
                graph.addEdge(closestId, adjId);
              }
            }
          }
        }
      }
    }
  }

  private static final boolean getNearestVerticies(Graph graph, VertexPoint vp, double radius, Vector nearest)
  {
    double r2 = radius * radius;
    // The vector is cleared first, so it holds only this call's results.
    nearest.removeAllElements();
    for(int i = 0; i < graph.size(); i++) {
      VertexPoint cvp = (VertexPoint)graph.getVertexByIndex(i);
      if(vp.getIdentifier() == cvp.getIdentifier()) { continue; }
      if(cvp.size() == 0) { continue; } // dodgy vertex - skip
      double dx = cvp.getX() - vp.getX();
      double dy = cvp.getY() - vp.getY();
      // Limits are strict: with radius 2, offsets (1.5, 1.5) pass the per-axis test but 4.5 is not
      // below 4, so that vertex is left out.
      if(Math.abs(dx) < radius && Math.abs(dy) < radius && (dx*dx+dy*dy) < r2) {
        nearest.addElement(new Integer(cvp.getIdentifier()));
      }
    }
    return (nearest.size() > 0);
  }

  private static final int locateClosest(Graph graph, int from, VertexPoint vp, double radius)
  {
    int id = -1;
    double r2 = radius * radius;
    double minDist = Double.NaN;
    for(int i = from; i < graph.size(); i++) {
      VertexPoint cvp = (VertexPoint)graph.getVertexByIndex(i);
      if(vp.getIdentifier() == cvp.getIdentifier()) { continue; }
      if(cvp.size() == 0) { continue; } // dodgy vertex - skip
      double dx = cvp.getX() - vp.getX();
      double dy = cvp.getY() - vp.getY();
      if(Math.abs(dx) < radius && Math.abs(dy) < radius) {
        double dist = dx * dx + dy * dy;
        // Only a strictly closer vertex replaces the best, so ties keep the lower index; -1 means
        // none lay within radius.
        if(dist < r2 && (Double.isNaN(minDist) || dist < minDist)) {
          minDist = dist;
          id = cvp.getIdentifier();
        }
      }
    }
    return id;
  }

}
