/*
 * Orders GraphRegionFace objects by startId and then by endId, both ascending; for example, (2,5)
 * sorts after (2,3), and (1,9) sorts before (2,0).
 */
package au.jalrara.dmpl.graph;

import java.util.Comparator;

////////////////////////////////////////////////////////////////////////////////
// Class FaceComparator
////////////////////////////////////////////////////////////////////////////////
class FaceComparator implements Comparator
{
  public int compare(Object o1, Object o2)
  {
    GraphRegionFace grf1 = (GraphRegionFace)o1;
    GraphRegionFace grf2 = (GraphRegionFace)o2;
    if (grf1.startId == grf2.startId)
    {
      if (grf1.endId == grf2.endId)
        return 0;
      else if (grf1.endId > grf2.endId)
        return 1;
    }
    else if (grf1.startId > grf2.startId)
      return 1;

    return -1;
  }
}
