package au.jalrara.dmpl.graph;

import java.io.Serializable;

////////////////////////////////////////////////////////////////////////////////
// Class Adjacency
//
// A white ... a flag of 0 => not visited
// A gray  ... a flag of 1 => visited
// A black ... a flag of 2 => visited and its adjacency lists examined
////////////////////////////////////////////////////////////////////////////////
public class Adjacency implements Cloneable, Serializable
{
  public static final short WHITE = 0;
  public static final short GRAY = 1;
  public static final short BLACK = 2;

  public int id;
  /**
   * Graph.getEdges tests and sets this bitwise; a set BLACK bit marks an edge already emitted.
   */
  public short flag;

  public Adjacency(int id, short flag)
  {
    this.id = id;
    this.flag = flag;
  }

  /**
   * Only id and flag are copied, and the result is always a plain Adjacency.
   */
  public Object clone()
  {
    return new Adjacency(id, flag);
  }
}
