/*
 * Stand-in for javax.media.jai.TileCache (Java Advanced Imaging): holds the memory capacity set
 * on it. The stand-in computes whole images, so it keeps no tiles to cap. See JAI.java.
 */
package javax.media.jai;

public class TileCache {

  private long memoryCapacity = 16L * 1024L * 1024L;

  TileCache() {
  }

  public void setMemoryCapacity(long memoryCapacity) {
    this.memoryCapacity = memoryCapacity;
  }
}
