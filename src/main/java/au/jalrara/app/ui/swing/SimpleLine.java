/*
 * Paints one straight line through the middle of the component, horizontal by default or vertical
 * when the flag is set. The start field gives the first coordinate along the line, with -1 meaning
 * the near edge. The distance field gives the end: zero runs to the far edge, a positive value is
 * the end coordinate itself, and a negative value is measured back from the far edge.
 */
package au.jalrara.app.ui.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import javax.swing.JComponent;

/**
 * A line that can be added to panels.
 */

public class SimpleLine extends JComponent
{
  /**
   * Chooses the axis: when true, the line runs top to bottom at half the width.
   */
  boolean vertical = false;
  int start = -1;
  /**
   * A positive value is an end coordinate, not a length: start 10 with distance 50 ends at 50.
   */
  int distance = 0;

  public SimpleLine()
  {
  }

  public SimpleLine(boolean vertical)
  {
    this.vertical = vertical;
  }

  public SimpleLine(int start , int distance)
  {
    this.start = start;
    this.distance = distance;

  }

  public SimpleLine(int start , int distance , boolean vertical)
  {
    this.start = start;
    this.distance = distance;
    this.vertical = vertical;
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    // Drawing happens on a copy of the graphics, which the finally block disposes, so the caller's
    // graphics object is left untouched.
    Graphics2D scratchGraphics = (g == null) ? null : (Graphics2D)g.create();
    try
    {
      int sx=0 , sy=0 , ex=0 , ey=0;

      if(vertical)
      {
        if(start != -1)
          sy = start;
      	else
      		sy = 0;

        sx = getWidth() / 2;
        
        // a negative distance is measured back from the far edge
        if(distance != 0)
        {
          if(distance > 0)
            ey = distance;
          else
        	  ey = getHeight() + distance;
        }
        else
          ey = getHeight();
        
        ex = sx;
      }
      else
      {
        if(start != -1)
        	sx = start;
      	else
    		sx = 0;

        sy = getHeight() / 2;
        
        if(distance != 0)
        {
        	if(distance > 0)
        		ex = distance;
        	else
          	  	ex = getWidth() + distance;
        }
        else
          ex = getWidth();
        
        ey = sy;
      }

      // With width 100, start 10 and distance -20, a horizontal line runs from x 10 to x 80 at
      // half the height.
      Line2D lin = new Line2D.Float(sx , sy , ex , ey);
      scratchGraphics.draw(lin);

    }
    finally
    {
      scratchGraphics.dispose();
    }

  }
}
