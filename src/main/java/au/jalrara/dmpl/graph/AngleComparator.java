/*
 * Orders VPointAngle objects by ascending angle field and returns 0 for equal angles, so sorting
 * with it arranges points in increasing angle.
 */
package au.jalrara.dmpl.graph;

import java.util.Comparator;

////////////////////////////////////////////////////////////////////////////////
// Class AngleComparator
////////////////////////////////////////////////////////////////////////////////
class AngleComparator implements Comparator
{
  public int compare(Object o1, Object o2)
  {
    VPointAngle vpa1 = (VPointAngle)o1;
    VPointAngle vpa2 = (VPointAngle)o2;

    if (vpa1.angle == vpa2.angle)
      return 0;
    else if (vpa1.angle > vpa2.angle)
      return 1;
    else
      return -1;
  }
}
