package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.dmpl.geom.GridUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Key for vector plots.
 */
public class CurrentKey extends PlotKey
{
   /** The current title. */
   protected String title;
   
   /** The current units. */
   protected String units;
   
   /** The current values. */
   protected double[] values;
   
   /** The current arrow scale. */
   protected double arrowScale;
   
   /** The current setting if arrow axis is in square root mode. If false, it is in uniform scale mode. */
   protected boolean sqrtArrow;
   
   /** The minimum size of the key. */
   protected int minimumSize = 60;
   
   /** The title font. */
   protected Font titleFont =
      GUIUtilities.standardFont(Font.BOLD, 10);
   
   /** The label font. */
   protected Font labelFont =
      GUIUtilities.standardFont(Font.PLAIN, 7);
      
   /** The border separation gap. */
   protected float borderSeparationGap = 3.0f;
   
   /** The title separation gap. */
   protected float titleSeparationGap = 10.0f; 
   
   /** The arrow separation gap. */
   protected float arrowSeparationGap = 7.0f; 
   
   /** The last x-axis value. */
   private float lastx = 20.0f,
                 lasty = 20.0f;

   /**
    * Initialises the current key for use.
    * 
    * @param title
    * title of the key
    * @param units
    * units of the key
    * @param values
    * current values
    * @param arrowScale
    * current scale of the arrow
    * @param sqrtArrow
    * whether arrows are drawn in square root mode
    */
   public CurrentKey(String title, String units, double[] values,
            double arrowScale, boolean sqrtArrow)
   {
      this.title = title;
      this.units = units;
      // The values are cloned so later changes to the caller's array do not alter the key. A null
      // array fails here.
      this.values = values.clone();
      this.arrowScale = arrowScale;
      this.sqrtArrow = sqrtArrow;
      setToolTipText("'" + title + "' key.");
      setVisible(true);
   }
   
   /**
    * Sets the arrow scale length.
    * 
    * @param arrowScale
    * current scale of the arrow to be set
    */
   public void setArrowScale(double arrowScale)
   { 
      this.arrowScale = arrowScale; 
      revalidate(); 
   }
   
   /**
    * {@inheritDoc}
    */
   public Dimension getPreferredSize()
   {
      String t = title;
      // The units suffix is built the same way in paint, so the measured title matches the drawn
      // one.
      if (units != null && !units.isEmpty())
         t += " (" + units + ")";
      FontMetrics fmt = getFontMetrics(titleFont);
      FontMetrics fml = getFontMetrics(labelFont);
      float titleWidth = (float)fmt.stringWidth(t);
      float titleHeight = (float)fmt.getHeight();
      float labelHeight = (float)fml.getHeight();
      // For example, a title width of 80 with borders of 3 gives w = 86. A title height of 13
      // gives h = 13 + 6 + 10 = 29, plus (7 + 9) per value, which is 77 for three values. Both
      // dimensions are then raised to at least minimumSize.
      float w = titleWidth + (2.0f * borderSeparationGap);
      float h = 0;
      h += titleHeight + (2.0f * borderSeparationGap) +
         titleSeparationGap;
      h += values.length * (arrowSeparationGap + labelHeight); 
      w = (w < minimumSize) ? minimumSize : w;
      h = (h < minimumSize) ? minimumSize : h;
      return new Dimension((int)w, (int)h);
   }
    
   /**
    * {@inheritDoc}
    */
   public synchronized void paint(Graphics g)
   {
      // Do the superclass paint method
      // Then draw title and arrows
      g = prePaintTestGraphics(g);
      super.paint(g);
       
      String t = title;
      if (units != null && !units.isEmpty())
         t += " (" + units + ")";
      FontMetrics fm = g.getFontMetrics(titleFont);
      float titleHeight = (float)fm.getHeight() - (float)fm.getLeading();
      float titleWidth = (float)fm.stringWidth(t);
      Dimension d = getSize();
      float y = borderSeparationGap;
      g.setColor(Color.white);
      // The fill covers the whole area. The outline is one pixel smaller so its right and bottom
      // edges fall inside the component.
      Draw.rectangle(g, 0,0, (float)d.width,(float)d.height, true);
      g.setColor(Color.black);
      Draw.rectangle(g, 0,0, d.width - 1.0f,d.height - 1.0f, false);
      y += titleHeight;
      g.setFont(titleFont);
      Draw.string(g, t, (float)d.width / 2.0f, y, 0.5f, 0.0f);
      y += titleSeparationGap + arrowSeparationGap;
      g.setFont(labelFont);
      fm = g.getFontMetrics(labelFont);
      float labelHeight = (float)fm.getHeight() - (float)fm.getLeading();
      float x;
      for (int i = 0 ; i < values.length ; i++)
      {
         // This is integer division, so a width of 100 puts the arrow at 33.
         x = d.width / 3;
         if (sqrtArrow)
         {
	    // Each arrow is drawn with a negated x component and a zero y component.
	    GridUtilities.drawSqrtArrow(g, x, y, -values[i], 0.0, arrowScale);
         }
         else
            GridUtilities.drawArrow(g, x, y, -values[i], 0.0, arrowScale);
         x = (float)d.width * 3.0f / 4.0f;
         Draw.string(g, Formatting.convert(values[i]), 
            x, y, 0.5f, 0.5f);
         // Each row advances by one label height plus the arrow gap, like the per-value term in
         // getPreferredSize.
         y += labelHeight;
         y += arrowSeparationGap;
      }
      postPaintTestGraphics(g);
   }
}
