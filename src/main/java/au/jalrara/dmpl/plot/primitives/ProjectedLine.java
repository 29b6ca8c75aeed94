package au.jalrara.dmpl.plot.primitives;

/**
 * Contains raw data for lines, and transformed coordinates of 
 * those lines.
 */
public class ProjectedLine {
  /** raw x-coordinates. */
  public double [] x;
  
  /** raw y-coordinates. */
  public double [] y;

  /** maps indices in the original line to indices in the
   * projected line. */
  public int []indexMap;
  
  /** screen x-coordinates of lines. */
  public float [] sx;
  
  /** screen y-coordinates of lines. */
  public float [] sy;
  
  /** number of screen coordinates used to draw lines. */
  public int n;
}
