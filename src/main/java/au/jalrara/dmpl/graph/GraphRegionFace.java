/*
 * Mutable holder of start and end ids and left and right region numbers.
 */
package au.jalrara.dmpl.graph;

public class GraphRegionFace {
    public int startId;
    public int endId;
    public int leftRegion;
    public int rightRegion;
}
