package au.jalrara.app.ui;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.util.ArrayUtilities;
import au.jalrara.app.util.Assert;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Create a Colour Range Panel graphical component that displays a range of colours
 * that correspond to a series of data ranges.
 * The ranges given here are in the actual data units and the colours are those used for
 * rendering data within those ranges.
 * The ranges and colours, and other properties can be set on the fly.
 * A 10th, 50th and 90th percentile can optionally be displayed.
 */
public class ColourRangePanel extends JPanel {
  
  /** The ranges defined for the data. */
  private double [] ranges;
  /** The colours used to render data values in each data range. */
  private Color [] colours;
  
  /* percentiles */
  /** Values (if any) for the percentiles. */
  private double per10 = Double.NaN, per50 = Double.NaN, per90 = Double.NaN;
  
  /** The combined unit name. */
  private String units;
  /** The width of the inset on the leading side of the component as set by the user (else is generated). */
  private int leadingTextInset = -1;
  /** The width of the inset on the trailing side of the component as set by the user (else is generated). */
  private int trailingTextInset = -1;
  
  /** The width of the inset around the component in pixels. */
  int inset = 2;
  /** The rectangle in which the component data is drawn. */
  Rectangle paintRect = null;
  
  /** 
   * Create a colour ranges panel from a series of data ranges and colours.
   * The number of colour ranges must be one less that the number of data ranges.
   * The data ranges are assumed to be a set of contiguous ranges so the 
   * overall range is given by the first and last entries in this list.
   * @param ranges The contiguous ranges.
   * @param colours The colours used to render data in each of the ranges.
   * @param units An optional units string.
   */
  public ColourRangePanel(double [] ranges, Color [] colours, String units) {
    setColourRanges(ranges, colours);
    setUnits(units);
    addMouseMotionListener(new CRPMouseMotionListener());
  }
  
  /**
   * Set the data ranges and colours for the colour range panel.
   * The number of colour ranges must be one less that the number of data ranges.
   * The data ranges are assumed to be a set of contiguous ranges so the 
   * overall range is given by the first and last entries in this list.
   * @param ranges The contiguous ranges.
   * @param colours The colours used to render data in each of the ranges.
   */
  public void setColourRanges(double [] ranges, Color [] colours) {
    // Two bounds make one colour band, so colours must have exactly one entry fewer than ranges,
    // and ranges must be monotonic. The arrays are kept as passed, not copied.
    Assert.that(ranges != null && ranges.length > 1);
    Assert.that(colours != null && colours.length == ranges.length - 1);
    Assert.that(ArrayUtilities.isMonotonic(ranges));
    
    this.ranges = ranges;
    this.colours = colours;
    
    GUIUtilities.markCompletelyDirty(this);
  }
  
  /**
   * Set the units for the ranges and mark the panel for repainting.
   * @param units The unit string to set.
   */
  public void setUnits(String units) {
    this.units = units;
    GUIUtilities.markCompletelyDirty(this);
  }
  
  /**
   * Set the leading inset for the colour panel.
   * This is the width to the left of the actual colour bar and affects
   * where the bar is placed and therefore how the colours align with data
   * in other panels.
   * @param leading The leading inset given in a number of pixels.
   */
  public void setLeadingInset(int leading) {
    leadingTextInset = leading;
    GUIUtilities.markCompletelyDirty(this);
  }
  
  /**
   * Set the trailing inset for the colour panel.
   * This is the width to the right of the actual colour bar and affects
   * where the bar is placed and therefore how the colours align with data
   * in other panels.
   * @param trailing The trailing inset given in a number of pixels.
   */
  public void setTrailingInset(int trailing) {
    trailingTextInset = trailing;
    GUIUtilities.markCompletelyDirty(this);
  }
  
  /**
   * Clear the percentile data from the display.
   */
  public void clearPercentiles() {
    setPercentiles(Double.NaN, Double.NaN, Double.NaN);
  }
  
  /**
   * Set the percentile values to show on the display.
   * @param per10 The value of the 10th percentile.
   * @param per50 The value of the 50th percentile.
   * @param per90 The value of the 90th percentile.
   */
  public void setPercentiles(double per10, double per50, double per90) {
    this.per10 = per10;
    this.per50 = per50;
    this.per90 = per90;
    
    GUIUtilities.markCompletelyDirty(this);
  }
  
  /**
   * Paint the colour ranges panel.
   * The colour ranges are drawn first, followed by the text, border and percentiles.
   */
  public void paint(Graphics g) {
    super.paint(g);
    Dimension d = getSize();
    FontMetrics fm = g.getFontMetrics(getFont());
    double min = ranges[0];
    double max = ranges[ranges.length-1];
    String minText = Formatting.convert(ranges[0]);
    String maxText = Formatting.convert(ranges[ranges.length-1]);
    if(units != null && units.trim().length() > 0) maxText += " " + units.trim();
    int minTextLength = fm.stringWidth(minText);
    int maxTextLength = fm.stringWidth(maxText);
    // Text height excludes leading, so drawing the baseline at yc + textHeight/2 centres the
    // labels on the bar vertically.
    int textHeight = fm.getHeight() - fm.getLeading();
    
    // Set trailing and leading insets, using the text length
    // where the user has not set an inset.
    int leadingInset = leadingTextInset < 0 ? minTextLength : leadingTextInset;
    int trailingInset = trailingTextInset < 0 ? maxTextLength : trailingTextInset;

    // Calculate the rectangle in which the range is drawn.
    int x0 = inset*2 + leadingInset, x1 = d.width - inset*2 - trailingInset - 1;
    int y0 = inset, y1 = d.height - inset - 1;
    int yc = (y1 + y0)/2;
    int width = (x1 - x0) + 1, height = (y1 - y0) + 1;
    paintRect = new Rectangle(x0, y0, width, height);
    
    // Paint the colour ranges;
    for(int i = 0; i < colours.length; i++) {
      // Maps a data value linearly onto the bar, truncating to a pixel. With ranges {0, 60, 80,
      // 100}, width 200 and x0 10, the value 60 maps to 0.6 * 200 + 10 = 130.
      int xr0 = (int) ( ((ranges[i] - min) / (max - min)) * width + x0 );
      int xr1 = (int) ( ((ranges[i+1] - min) / (max - min)) * width + x0 );
      g.setColor(colours[i]);
      // The extra pixel in the width makes adjacent bands overlap by one column, so truncation
      // never leaves a gap between colours.
      g.fillRect(xr0, y0, xr1 - xr0 + 1, height);
    }
    
    // Paint the text and border.
    g.setColor(Color.BLACK);
    int xr = (int) ( ((ranges[0] - min) / (max - min)) * width + x0 );
    // ranges[0] always maps to x0, so the min label is right-aligned to end inset pixels left of
    // the bar.
    g.drawString(minText, xr-inset-minTextLength, yc + textHeight/2 );
    
    xr = (int) ( ((ranges[ranges.length-1] - min) / (max - min)) * width + x0 );
    g.drawString(maxText, xr+inset, yc + textHeight/2 );
    
    // Draw the surrounding rect.
    g.drawRect(x0, y0, width, height);
    
    // If we have percentiles draw the percentile line.
    if(!Double.isNaN(per10)) {
      Draw.setStroke(g, 1.0f, Draw.LS_SOLID);
      
      // Calculate the x positions of the percentiles.
      int x10 = (int) ( ((per10 - min) / (max - min)) * width + x0 );
      int x50 = (int) ( ((per50 - min) / (max - min)) * width + x0 );
      int x90 = (int) ( ((per90 - min) / (max - min)) * width + x0 );
      
      // Draw a line between 10th and 90th percentiles, loppped to the bar ends.
      // x positions are bumped to be no outside the bar.
      int xs = x10 < x0 ? x0 : x10;
      int xe = x90 > x1 ? x1 : x90;
      g.drawLine(xs, yc, xe, yc);
      
      // If the 10th percentile is below the lowest colour range,
      // draw an arrow.
      if(per10 < min) {
        g.fillPolygon(
            new int[] { xs, xs+10, xs+10 }, 
            new int[] { yc, yc+5, yc-5 }, 
            3);
      }
      
      // If the 90th percentile is above the highest colour range,
      // draw an arrow.
      if(per90 > max) {
        g.fillPolygon(
            new int[] { xe, xe-10, xe-10 }, 
            new int[] { yc, yc+5, yc-5 }, 
            3);
      }
      
      // Draw the percentile tick marks so long as the values are in range.
      if(inRange(per10)) g.drawLine(x10, yc-5, x10, yc+5);
      if(inRange(per50)) g.fillOval(x50-5, yc-5, 10, 10);
      if(inRange(per90)) g.drawLine(x90, yc-5, x90, yc+5);
      
      // Set the stroke back to the default
      Draw.setStroke(g, 0.5f, Draw.LS_SOLID);
    }
  }
  
  /**
   * Return true if a percentile value per is within the defined 
   * colour ranges.
   */
  private boolean inRange(double per) {
    // NaN fails this test, so unset percentiles are never treated as in range.
    if(!Double.isNaN(per) && per >= ranges[0] && per <= ranges[ranges.length - 1]) return(true);
    return(false);
  }
  
  private class CRPMouseMotionListener extends MouseMotionAdapter {
    public void mouseMoved(MouseEvent e) {
      // paintRect stays null until the first paint, so no tooltip is set before the panel has been
      // drawn.
      if(paintRect != null) {
        Point p = e.getPoint();
        if(paintRect.contains(p)) {
          double min = ranges[0];
          double max = ranges[ranges.length-1];
          // Inverts the paint mapping. With x0 10, width 200 and range 0 to 100, a pointer at x
          // 130 gives (120 * 100) / 200 + 0 = 60.
          double value = ((p.x - paintRect.x) * (max - min)) / paintRect.width + min;
          String text = Formatting.convert(value, 1);
          if(units != null && units.trim().length() > 0) text += " " + units.trim();
          setToolTipText(text);
        }
      }
    }
  }
  
  /**
   * Demonstrates three bands over 0 to 100 hours with percentiles 25, 50 and 65.
   */
  public static final void main(String [] args) {
    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    ColourRangePanel panel = new ColourRangePanel(
        new double [] { 0, 60, 80, 100}, new Color[] { Color.GREEN, Color.ORANGE, Color.RED }, "hours");
    panel.setPercentiles(25, 50, 65);
    frame.getContentPane().add(panel);
    frame.setSize(300, 100);
    frame.setVisible(true);
  }
}
