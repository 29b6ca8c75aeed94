/*
 * Stores vertices as a Vector of Vertex objects, each holding Adjacency entries keyed by neighbour
 * id, and keeps edges as adjacency pairs, in both directions when the graph is undirected. Id
 * lookups go through getVertex, which lazily sorts the vertex list with VertexComparator after any
 * addVertex and then locates a probe vertex, so every id-based edge operation depends on that
 * sort. Adjacency flags are scratch state: getEdges uses BLACK marks to report each undirected
 * edge once and resets all flags before and after. The validation flag decides whether duplicate
 * edges and vertices throw GraphException.
 */
package au.jalrara.dmpl.graph;

import au.jalrara.app.util.ArrayUtilities;
import au.jalrara.dmpl.geom.GeometryUtilities;

import java.io.Serializable;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////
// Class Graph
// 
// Connections are encoded using the Vertex class and the Edge class
// contains objects of type Vertex. A Graph contains Vertexes. 
// Each Vertex contains a list of adjacencies, a flag and possibly other user data. 
// The flag refers to boolean usage such as visited/unvisited and other information.
// Note that the adjacency list contains ONLY THE ADJACENCY INFORMATION and not all
// the user data. Distance, for example is not required for traversal. 
////////////////////////////////////////////////////////////////////////////////
public class Graph implements Cloneable, Serializable
{
  protected boolean undirected;
  protected Vector vertices = new Vector();
  /**
   * Set by addVertex and cleared by getIndexByVertex after sorting; it must be true whenever the
   * vertices may be out of order, or id lookups can miss.
   */
  protected boolean requiresSort = false;
  /**
   * Highest id seen so far; addVertex raises it and getNextVertexId pre-increments it.
   */
  protected int nextVertexId = 0;
  protected boolean requiresValidation = true;

////////////////////////////////////////////////////////////////////////////// Graph010
  public Graph()
  {
    undirected = true;
  }
  
////////////////////////////////////////////////////////////////////////////// Graph020
  public Graph(boolean dir)
  {
    // The argument becomes the undirected flag directly.
    undirected = dir;
  }
  
////////////////////////////////////////////////////////////////////////////// Graph030
  public Graph(Graph g)
  {
    undirected = g.undirected;
    requiresSort = g.requiresSort;
    // Each vertex is cloned through its own clone method and passes through the validateVertex
    // hook, whatever the validation flag.
    VertexIterator vit = g.getVertexIterator();
    while(vit.hasNext())
    {
      Vertex v = (Vertex)vit.nextVertex().clone();
      validateVertex(v);
      vertices.addElement(v);
    }
  }
  
////////////////////////////////////////////////////////////////////////////// Graph040
  public Object clone()
  {
    return new Graph(this);
  }

////////////////////////////////////////////////////////////////////////////// Graph050
  public int size()
  {
    return vertices.size();
  }
  
////////////////////////////////////////////////////////////////////////////// Graph060
  public int getNextVertexId()
  {
    // Pre-increments, so after vertices with ids 3 and 7 are added, the next two calls return 8
    // and 9.
    return ++nextVertexId;
  }

////////////////////////////////////////////////////////////////////////////// Graph070
  public VertexIterator getVertexIterator()
  {
    return new VertexIterator(vertices);
  }
  
////////////////////////////////////////////////////////////////////////////// Graph080
  public void setValidationRequired(boolean required)
  {
    requiresValidation = required;
  }

////////////////////////////////////////////////////////////////////////////// Graph085
  public boolean isValidationRequired()
  {
    return requiresValidation;
  }
  
////////////////////////////////////////////////////////////////////////////// Graph090
  public void addEdge(Edge ge)
  {
    addEdge(getVertex(ge.v0), getVertex(ge.v1));
  }

////////////////////////////////////////////////////////////////////////////// Graph100
  public void addEdge(int v0, int v1)
  {
    addEdge(getVertex(v0), getVertex(v1));
  }

////////////////////////////////////////////////////////////////////////////// Graph110
  public void addEdge(Vertex v0, Vertex v1)
  {
    // Self-loops are ignored without error.
    if (v0 == v1) return;

    if (requiresValidation && edgeExists(v0, v1))
    {
      // Only throw an exception if we are validating edges.
      throw new GraphException("The edges connecting vertex " +
        v0.getIdentifier() + " and " + v1.getIdentifier() +
        " already exists.");
    }

    // Exceptions thrown by addAdjacency are swallowed here.
    try
    {
      v0.addAdjacency(v1.getIdentifier(), Adjacency.WHITE);
      if (undirected)
        v1.addAdjacency(v0.getIdentifier(), Adjacency.WHITE);
    }
    catch(Exception e)
    {
    }
  }

////////////////////////////////////////////////////////////////////////////// Graph120
  public void removeEdge(Edge ge)
  {
    removeEdge(getVertex(ge.v0), getVertex(ge.v1));
  }

////////////////////////////////////////////////////////////////////////////// Graph130
  public void removeEdge(int v0, int v1)
  {
    removeEdge(getVertex(v0), getVertex(v1));
  }

////////////////////////////////////////////////////////////////////////////// Graph140
  public void removeEdge(Vertex v0, Vertex v1)
  {
    // A missing edge makes this a no-op; in an undirected graph the edge must be present in both
    // adjacency lists to be removed.
    if (edgeExists(v0, v1))
    {
      v0.removeAdjacency(v1.getIdentifier());
      if (undirected)
        v1.removeAdjacency(v0.getIdentifier());
    }
  }
  
////////////////////////////////////////////////////////////////////////////// Graph150
  public EdgeIterator getEdges()
  {
    Vector edges = new Vector(vertices.capacity());
    resetFlags();
    
    double totalDistance = 0.0;
    boolean applies = true;
    
    VertexIterator vit = getVertexIterator();
    while(vit.hasNext())
    {
      Vertex v = vit.nextVertex();
      AdjacencyIterator ait = new AdjacencyIterator(v);
      while(ait.hasNext())
      {
        Adjacency a = ait.nextAdjacency();
        // BLACK is 2, so this bit test skips adjacencies that are already reported. For an
        // undirected edge A–B, visiting A emits Edge(A,B) and marks B's entry for A, so visiting B
        // skips it.
        if ((a.flag & Adjacency.BLACK) == 0)
        {
          Edge edge = new Edge(v.getIdentifier(), a.id);
          edges.addElement(edge);
          
          int stVindex = edge.v0;
          int endVindex = edge.v1;
          
          // Once any edge has an endpoint that is not a VertexPoint, applies stays false: later
          // edges get no distance and the returned iterator carries no total, while edges measured
          // before that keep their lengths.
          if(applies && getVertex(stVindex) instanceof VertexPoint && getVertex(endVindex) instanceof VertexPoint)
          {
            VertexPoint stV = (VertexPoint)getVertex(stVindex);
            VertexPoint endV = (VertexPoint)getVertex(endVindex);
            double edgeDistance = GeometryUtilities.getDistanceBetween(stV.getLocation(), endV.getLocation());
            edge.setDistance(edgeDistance);
            
            totalDistance += edgeDistance;            
          }
          else 
            applies = false;
          
          if (undirected)
          {
            Adjacency reverse = getVertex(a.id).getAdjacency(v.getIdentifier());
            reverse.flag |= Adjacency.BLACK;
          }

          a.flag |= Adjacency.BLACK;
        }
      }
    }
    
    // Flags go back to WHITE so that later traversals start clean.
    resetFlags();
    
    if(applies)
      return new EdgeIterator(edges, totalDistance);
    else
      return new EdgeIterator(edges);      
  }

////////////////////////////////////////////////////////////////////////////// Graph180
  public void addVertex(Vertex v)
  {
    // With validation off, a duplicate vertex is appended unchecked and validateVertex is not
    // called.
    if (requiresValidation && vertices.contains(v))
      throw new GraphException("The vertex " + v +
	" already exists in this graph.");
    else if (requiresValidation)
      validateVertex(v);

    vertices.addElement(v);
    if (v.getIdentifier() > nextVertexId)
      nextVertexId = v.getIdentifier();
    // Appending breaks the sorted order, so the next id lookup re-sorts the list.
    requiresSort = true;
  }

////////////////////////////////////////////////////////////////////////////// Graph190
  public void insertVertexAlongEdge(Vertex v, Edge e)
  {
    // An existing edge v0–v1 is split into v0–v and v–v1; when no such edge exists, the vertex is
    // only added, with no edges.
    if (edgeExists(e))
    {
      removeEdge(e);
      addVertex(v);
      addEdge(e.v0, v.getIdentifier());
      addEdge(v.getIdentifier(), e.v1);
    }
    else
    {
      addVertex(v);
    }
  }

////////////////////////////////////////////////////////////////////////////// Graph200
  public void removeVertices(VertexIterator iterator)
  {
    VertexIterator vit = iterator;
    while(vit.hasNext())
    {
      removeVertex(vit.nextVertex());
    }
  }
  
////////////////////////////////////////////////////////////////////////////// Graph205
  public void ensureCapacity(int capacity)
  {
    vertices.ensureCapacity(capacity);
  }
  
////////////////////////////////////////////////////////////////////////////// Graph210
  public void removeAllVerticies()
  {
    // Iterates over a clone because each removal shrinks the live vector, and walking the live
    // vector would skip elements.
    removeVertices(new VertexIterator((Vector)vertices.clone()));
  }
  
////////////////////////////////////////////////////////////////////////////// Graph220
  public void removeVertex(int vid)
  {
    Vertex v = getVertex(vid);
    removeVertexEdges(v);
    vertices.removeElement(v);
  }

////////////////////////////////////////////////////////////////////////////// Graph230
  public void removeVertex(Vertex v)
  {
    removeVertexEdges(v);
    vertices.removeElement(v);
  }

////////////////////////////////////////////////////////////////////////////// Graph240
  public void removeVertex(Vertex v, boolean preserve)
  {
    if (preserve)
    {
      // only vertices with two edges can be preserved
      // this method will only preserve edges for merging
      // two arcs into one arc.
      if (v.size() == 2)
      {
        // The two neighbours of a degree-two vertex are joined before it goes, so a path a–v–b
        // becomes a–b. If a and b are already joined and validation is on, addEdge throws and v is
        // not removed.
        Adjacency a0 = v.getAdjacencyByIndex(0);
        Adjacency a1 = v.getAdjacencyByIndex(1);
        addEdge(a0.id, a1.id);
      }          
    }

    removeVertex(v);
  }
  
////////////////////////////////////////////////////////////////////////////// Graph250
  public void mergeVertices(Vertex p, Vertex s)
  {
    for(int i = 0; i < s.size(); ++i)
    {
      Adjacency a = s.getAdjacencyByIndex(i);
      try
      {        
        // Each neighbour of s gets an edge to p, and duplicates that throw under validation are
        // ignored; removing s afterwards drops its own edges.
        addEdge(p.getIdentifier(), a.id);
      }
      catch(Exception e){}
    }
    
    removeVertex(s);
  }
  
////////////////////////////////////////////////////////////////////////////// Graph280
  public boolean isUndirected()
  {
    return undirected;
  }

////////////////////////////////////////////////////////////////////////////// Graph290
  public void makeUndirected()
  {
    if(!undirected)
    {
      // Iterates a copy so that adding edges does not disturb the adjacency lists being walked.
      // While undirected is still false, each addEdge adds only the reverse direction, and reverse
      // edges that already exist throw under validation and are skipped.
      Graph g = new Graph(this);
      VertexIterator vit = g.getVertexIterator();
      while(vit.hasNext())
      {
        Vertex v = vit.nextVertex();
        AdjacencyIterator ait = new AdjacencyIterator(v);
        while(ait.hasNext())
        {
          Adjacency a = ait.nextAdjacency();
          try
          {
            addEdge(new Edge(a.id, v.getIdentifier()));
          }
          catch(Exception e){}
        }
      }
      undirected = true;
    }
  }
  
////////////////////////////////////////////////////////////////////////////// Graph300
  public boolean edgeExists(Edge ge)
  {
    try {
      // A missing endpoint makes getVertex throw, which is reported as false.
      return edgeExists(getVertex(ge.v0), getVertex(ge.v1));
    }
    catch(Exception e)
    {
      return false;
    }
  }
  
////////////////////////////////////////////////////////////////////////////// Graph310
  public boolean edgeExists(Vertex v0, Vertex v1)
  {
    boolean exists = vertices.contains(v0) && vertices.contains(v1) &&
      v0.containsAdjacency(v1.getIdentifier());

    // In an undirected graph both adjacency lists must agree before the edge counts as present.
    if (exists && undirected)
    {
      exists = v1.containsAdjacency(v0.getIdentifier());
    }

    return exists;
  }
  
////////////////////////////////////////////////////////////////////////////// Graph320
  public void removeVertexEdges(Vertex v)
  {
    if(undirected)
    {
      // In an undirected graph each neighbour holds the back link, so only v's own neighbours need
      // updating; a directed graph keeps no record of inbound edges, which is why the other branch
      // scans every vertex.
      AdjacencyIterator ait = new AdjacencyIterator(v);
      while(ait.hasNext())
      {
        getVertex(ait.nextAdjacency().id).removeAdjacency(v.getIdentifier());
      }
    }
    else
    {
      // inbound edges are more difficult to get
      VertexIterator vit = getVertexIterator();
      while(vit.hasNext())
      {
        Vertex va = vit.nextVertex();
        if(va.containsAdjacency(v.getIdentifier()))
          va.removeAdjacency(v.getIdentifier());
      }
    }

    v.removeAllElements();
    vertices.removeElement(v);
  }

////////////////////////////////////////////////////////////////////////////// Graph330
  public final Vertex getVertexByIndex(int index)
  {
    return (Vertex)vertices.elementAt(index);
  }

////////////////////////////////////////////////////////////////////////////// Graph340
  public int getIndexByVertex(int id)
  {
    if(requiresSort)
    {
      ArrayUtilities.sort(vertices, new VertexComparator());
      requiresSort = false;
    }

    // The lookup needs the vector sorted by VertexComparator so that it can match a probe Vertex
    // built from the id; getVertex treats a negative index as absent.
    return ArrayUtilities.findIndex(new Vertex(id),
       vertices,  new VertexComparator());
  }

////////////////////////////////////////////////////////////////////////////// Graph350
  public Vertex getVertex(int id)
  {
    int index = getIndexByVertex(id);
    if(index >= 0)
      return (Vertex)vertices.elementAt(index);

    throw new GraphException("The vertex " + id + " is not in this graph.");
  }

////////////////////////////////////////////////////////////////////////////// Graph360
  public void resetFlags()
  {
    VertexIterator vit = getVertexIterator();
    while(vit.hasNext())
    {
      Vertex v = vit.nextVertex();
      v.setAllFlags(Adjacency.WHITE);
    }
  }

////////////////////////////////////////////////////////////////////////////// Graph370
  public void validateVertex(Vertex v)
  {
    // can be overridden in subclasses
  }
}
