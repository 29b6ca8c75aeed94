/*
 * Paints a two-line key: the title on the first line, then a line reading "Date: <time>", followed
 * by ", Height: <height>" when a height string is set. The setters store the new text and call
 * revalidate, and getPreferredSize reserves room for both lines in their fonts.
 */
package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class MapKey
    extends PlotKey
{
  protected Font titleFont = GUIUtilities.standardFont();
  protected Font labelFont = GUIUtilities.standardFont();
  protected int labelSeparationGap = 2;
  protected String title = "";
  protected String timeString = "";
  protected String heightString = "";

  /**
   * The depthString argument is stored as heightString.
   */
  public MapKey(String title, String timeString, String depthString)
  {
    this.title = title;
    this.timeString = timeString;
    this.heightString = depthString;
  }

  public Dimension getPreferredSize()
  {
    FontMetrics fmt = getFontMetrics(titleFont);
    FontMetrics fml = getFontMetrics(labelFont);
    // Width is left at 0. Height covers both lines plus three gaps: with a title font height of
    // 15, a label font height of 13 and a gap of 2, it is 15+13+6=34.
    return new Dimension(0, fmt.getHeight() + fml.getHeight()
                         + 3 * labelSeparationGap);
  }

  public void setTitle(String title)
  {
    this.title = title;
    revalidate();
  }

  public void setTimeString (String timeString)
  {
    this.timeString = timeString;
    revalidate();
  }

  public void setHeightString(String heightString)
  {
    this.heightString = heightString;
    revalidate();
  }

  public void paint(Graphics g)
  {
    g = prePaintTestGraphics(g);

    /*
     * Does painting of any border, background
     */
    super.paint(g);

    // The title baseline sits one title-font height plus one gap below the top.
    float yoffset = getFontMetrics(titleFont).getHeight() + labelSeparationGap;
    g.setFont(titleFont);
    Draw.string(g, title, 0, yoffset);

    /*
     * Draw the key labels
     */
    g.setFont(labelFont);
    yoffset += getFontMetrics(labelFont).getHeight() + labelSeparationGap;
    String text = "Date: " + timeString;
    // With an empty height string, the line ends after the date, as in "Date: <time>.".
    if (heightString.length() != 0)
    {
      text += ", Height: " + heightString;
    }
    text += ".";
    Draw.string(g, text, 0, yoffset);

    postPaintTestGraphics(g);
  }
}
