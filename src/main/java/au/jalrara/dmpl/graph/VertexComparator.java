/*
 * Orders Vertex objects by ascending identifier, for sorting vertices; both arguments must be
 * Vertex instances, or the casts throw ClassCastException.
 */
package au.jalrara.dmpl.graph;

import java.util.Comparator;

////////////////////////////////////////////////////////////////////////////////
// Class VertexComparator
////////////////////////////////////////////////////////////////////////////////
class VertexComparator implements Comparator
{
  /**
   * Equal identifiers give 0, so two vertex objects sharing one identifier sort as equal.
   */
  public int compare(Object o1, Object o2)
  {
    Vertex v1 = (Vertex)o1;
    Vertex v2 = (Vertex)o2;

    // Ascending by identifier, as GRegionComparator orders regions.
    if (v1.getIdentifier() == v2.getIdentifier()) return 0;
    else if (v1.getIdentifier() > v2.getIdentifier()) return 1;
    else return -1;
  }
}
