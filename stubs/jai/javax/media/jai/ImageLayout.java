/*
 * Stand-in for javax.media.jai.ImageLayout (Java Advanced Imaging): the rectangle an operation's
 * result covers, passed under JAI.KEY_IMAGE_LAYOUT. See JAI.java.
 */
package javax.media.jai;

public class ImageLayout {

  final int minX;
  final int minY;
  final int width;
  final int height;

  public ImageLayout(int minX, int minY, int width, int height) {
    this.minX = minX;
    this.minY = minY;
    this.width = width;
    this.height = height;
  }
}
