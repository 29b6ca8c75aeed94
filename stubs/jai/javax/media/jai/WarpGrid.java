/*
 * Stand-in for javax.media.jai.WarpGrid (Java Advanced Imaging): a warp given by the source
 * positions of the corners of a regular grid of destination cells, interpolated bilinearly inside
 * each cell. Destination points outside the grid map to themselves (the identity). See JAI.java.
 */
package javax.media.jai;

public class WarpGrid {

  private final int xStart, xStep, xNumCells, yStart, yStep, yNumCells;

  /** Source (x, y) pairs of the grid points, row by row, xNumCells + 1 points a row. */
  private final float[] warpPositions;

  public WarpGrid(int xStart, int xStep, int xNumCells, int yStart, int yStep, int yNumCells,
      float[] warpPositions) {
    this.xStart = xStart;
    this.xStep = xStep;
    this.xNumCells = xNumCells;
    this.yStart = yStart;
    this.yStep = yStep;
    this.yNumCells = yNumCells;
    this.warpPositions = warpPositions;
  }

  /** Puts the source position of the destination point (x, y) into result[0], result[1]. */
  void mapDestPoint(float x, float y, float[] result) {
    float gx = (x - xStart) / xStep;
    float gy = (y - yStart) / yStep;
    if (gx < 0 || gy < 0 || gx >= xNumCells || gy >= yNumCells) {
      result[0] = x;
      result[1] = y;
      return;
    }
    int i = (int) gx;
    int j = (int) gy;
    float fx = gx - i;
    float fy = gy - j;
    int row = xNumCells + 1;
    int p00 = 2 * (j * row + i);
    int p10 = p00 + 2;
    int p01 = p00 + 2 * row;
    int p11 = p01 + 2;
    for (int k = 0; k < 2; k++) {
      float top = warpPositions[p00 + k] + fx * (warpPositions[p10 + k] - warpPositions[p00 + k]);
      float bottom = warpPositions[p01 + k] + fx * (warpPositions[p11 + k] - warpPositions[p01 + k]);
      result[k] = top + fy * (bottom - top);
    }
  }
}
