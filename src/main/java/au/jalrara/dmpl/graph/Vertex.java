package au.jalrara.dmpl.graph;

import java.io.Serializable;
import java.util.Vector;

/**
 * <p>
 * This class represents vertices as a list of their adjacent vertices. It
 * inherits from {@link java.util.Vector} and deals with a list of
 * {@link Adjacency Adjacency } objects. A <code>Vertex</code> is an adjacency
 * list of another <code>Vertex</code> descendant.
 * </p>
 */
public class Vertex
    extends Vector implements Cloneable, Serializable {

  //
  // Protected instance fields
  //
  protected int id = 0;

  //
  // Public instance methods
  //

  /** Default constructor */
  public Vertex() {
    // Inherit
  }

  /**
   * Construtor with identifier specification.
   * 
   * @param ident
   *          the vertex identifier
   */
  public Vertex(int ident) {

    this.id = ident;
  }

  /**
   * Deep clone of given <code>Vertex</code> object.
   * 
   * @param v
   *          cloned vertex
   */
  public Vertex(Vertex v) {

    // Each element is an Adjacency. Each is added as its own clone(), so the copy does not share
    // Adjacency objects with v.
    this.id = v.id;
    AdjacencyIterator ait = new AdjacencyIterator(v);
    while (ait.hasNext()) {
      Adjacency a = ait.nextAdjacency();

      this.addElement(a.clone());
    }
  }

  /** Deep clone */
  @Override
  public Object clone() {
    return new Vertex(this);
  }

  /**
   * Returns true if obj is a Vertex object with the same identifier.
   * 
   * @param obj
   *          the object to be compared with this Vertex instance
   * @return true if given object is a Vertex with an equal identifier else false
   */
  @Override
  public boolean equals(Object obj) {
    // Equality looks only at the identifier. Vertices with the same id but different adjacencies
    // are equal.
    if ((obj != null) && (obj instanceof Vertex)) {

      // Check reference equality
      if (this == obj) {
        return true;
      }

      // Cast the object to Vertex
      Vertex other = (Vertex) obj;
      // Check if has equal ids.
      if (this.id == other.id) {
        return true;
      }
    }
    return false;
  }

  /** Hash code based on the identifier only, consistent with equals. */
  @Override
  public int hashCode() {
    return this.id;
  }

  /**
   * Return true if this vertex contains an adjacency to the vertex with the id
   * <code> vid </code>.
   * 
   * @param vid
   *          the test vertex identifier
   * @return true if found, false otherwise
   */
  public boolean containsAdjacency(int vid) {

    for (AdjacencyIterator ait = new AdjacencyIterator(this); ait.hasNext();) {
      Adjacency a = ait.nextAdjacency();

      if (a.id == vid) {
        // Already exists, return
        return true;
      }
    }
    // Could not find element, thereby, return false;
    return false;
  }

  /** Finds an Adjacency object by searching for its identifier */
  public final Adjacency getAdjacency(int id) {
    // When id is absent, findIndex gives -1 and elementAt throws ArrayIndexOutOfBoundsException.
    return getAdjacencyByIndex(this.findIndex(id));
  }

  /** Get the Adjacency object at index <code> index </code>. */
  public final Adjacency getAdjacencyByIndex(int index) {
    return (Adjacency) this.elementAt(index);
  }

  /**
   * Adds an adjacency object to this vertex, if the vertex does not already
   * contain an adjacency to the vertex with identifier <code> vid </code>.
   * 
   * @param vid
   *          adjacent vertex identifier
   * @param f
   *          adjacency flag
   */
  public Adjacency addAdjacency(int vid, short f) {
    // Create and add to a list
    if (containsAdjacency(vid)) {
      // Adjacency ids stay unique within a vertex only when they are added through this method.
      throw new GraphException(
          "The adjacency vertex " + vid + " is already associated with the vertex " + this.id + ".");
    } else {
      // Created through the factory so subclasses can supply their own Adjacency type.
      Adjacency adj = createAdjacency(vid, f);
      addElement(adj);
      return adj;
    }
  }

  /** Remove an adjacent vertex (Adjacency) of this vertex. */
  public void removeAdjacency(int vid) {
    for (AdjacencyIterator ait = new AdjacencyIterator(this); ait.hasNext();) {
      Adjacency a = ait.nextAdjacency();
      if (a.id == vid) {
        // Only the first adjacency with this id is removed. An absent id leaves the vertex
        // unchanged.
        removeElement(a);
        // Found, return
        return;
      }
    }
  }

  /**
   * Return this vertex identifier
   */
  public int getIdentifier() {
    return this.id;
  }

  /** Returns index of an adjacent vertex */
  public int findIndex(int v) {
    // Counts positions in iteration order, so the result matches elementAt indices. It returns -1
    // when absent.
    int i = 0;
    AdjacencyIterator ait = new AdjacencyIterator(this);
    while (ait.hasNext()) {
      Adjacency a = ait.nextAdjacency();
      if (a.id == v)
        // Found adjacency
        return i;
      else
        // Not the one we found
        i++;
    }
    // Not found, thereby return -1
    return -1;
  }

  /**
   * Set the flag for an adjacency. It expects an argument of adjacency
   * identifier.
   */
  public void setFlag(int vid, short f) {

    for (AdjacencyIterator ait = new AdjacencyIterator(this); ait.hasNext();) {
      Adjacency a = ait.nextAdjacency();
      if (a.id == vid) {
        // This is the adjacency, so, set flag

        a.flag = f;
        // Only the first match is updated. An unknown id is ignored.
        return;
      }
    }
  }

  /** Set the flag for all adjacencies to the specified value */
  public void setAllFlags(short f) {
    for (AdjacencyIterator ait = new AdjacencyIterator(this); ait.hasNext();) {
      Adjacency a = ait.nextAdjacency();
      a.flag = f;
    }
  }

  /** Permutation of adjacencies in this vertex. */
  public void reorder(int[] vertices) {
    // vertices must name every current adjacency exactly once. The size check plus lookups do not
    // catch repeats: ids {1, 2} with input {1, 1} keep adjacency 1 twice and drop 2.
    if (vertices.length != this.size()) {
      throw new GraphException("Unable to reorder adjacent vertices - size mismatch");
    }

    Vector newAdjs = new Vector();
    boolean earlyAbort = false;
    for (int i = 0; i < vertices.length; i++) {
      // Get the index
      int j = findIndex(vertices[i]);
      if (j != -1) {
        // Adds to the new adjacencies elements
        newAdjs.addElement(getAdjacencyByIndex(j));
      } else {
        // Not found, abort
        earlyAbort = true;
        // Thrown before anything is cleared, so the vertex keeps its old order on failure.
        throw new GraphException("Vertex " + vertices[i] + " is not an adjacent vertex of " + this.id);
      }

    }

    // Clear the current and add all new elements
    if (!earlyAbort) {
      // The new order is built in full first, because findIndex reads the current list.
      removeAllElements();

      for (int i = 0; i < vertices.length; i++) {
        addElement(newAdjs.elementAt(i));
      }

    }

  }

  /**
   * //:~ createAdjacency() Method factory creates an Adjacency object
   * considering that any descendant may override Adjacency.
   */
  protected Adjacency createAdjacency(int id, short flag) {
    return new Adjacency(id, flag);
  }

}
