/*
 * Orders GraphRegion objects by ascending getIdentifier() and returns 0 when the identifiers are
 * equal.
 */
package au.jalrara.dmpl.graph;

import java.util.Comparator;

////////////////////////////////////////////////////////////////////////////////
// Class GRegionComparator
////////////////////////////////////////////////////////////////////////////////
class GRegionComparator implements Comparator
{
  public int compare(Object o1, Object o2)
  {
    GraphRegion gr1 = (GraphRegion)o1;
    GraphRegion gr2 = (GraphRegion)o2;

    if (gr1.getIdentifier() == gr2.getIdentifier()) return 0;
    else if (gr1.getIdentifier() > gr2.getIdentifier()) return 1;
    else return -1;
  }
}
