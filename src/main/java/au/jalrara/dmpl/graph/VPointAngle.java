/*
 * Pairs a neighbour vertex id with its atan2 angle for sorting.
 */
package au.jalrara.dmpl.graph;

class VPointAngle {
  public int id;
  public double angle;
  VPointAngle(int id, double angle) { this.id = id; this.angle = angle; }
}
