package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.math.MoreMath;
import au.jalrara.app.text.Formatting;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Key for colour bar.
 */
public class ColourBarKey extends PlotKey implements PropertyChangeListener
{
   /**
    * Every property change on this axis repaints the key, because the constructor registers the
    * key as a listener on it.
    */
   private ColourAxis ca;
   private String title;
   /** Orientation of the key: 2 is horizontal, 3 is vertical. */
   private int orientation = VERTICAL;
   private float minimumSize = 40;
   private boolean colourInverted = false;
   /** The title font. */
   protected Font titleFont =
      GUIUtilities.getFontByLabel("colourbar.key.title.font", 
         "dialog-bold-12");
   /** The label font. */
   protected Font labelFont =   
      GUIUtilities.getFontByLabel("colourbar.key.label.font", 
                   "dialog-10");
   /** The label separation gap. */
   protected float labelSeparationGap = 10.0f;
   /** The label tick size. */
   protected float labelTickSize = 4.0f;
   
   /**
    * Initialises the colour bar key for use.
    * 
    * @param title
    * current title for colour bar key
    * @param ca
    * the colour axis the key is associated with
    */
   public ColourBarKey(String title, ColourAxis ca)
   {
      // Orientation 3 makes the key vertical by default.
      this(title, ca, VERTICAL);
   }
   
   /**
    * Initialises the colour bar key for use.
    * 
    * @param title
    * current title for colour bar key
    * @param ca
    * the colour axis the key is associated with
    * @param orient
    * orientation for the colour bar key
    */
   public ColourBarKey(String title, ColourAxis ca, int orient)
   {
      // A key built this way has no associated data layer.
      this(null, title, ca, orient);
   }
   
   /**
    * Initialises the colour bar key for use.
    * 
    * @param dataLayer
    * current associated data layer
    * @param title
    * current title for colour bar key
    * @param ca
    * the colour axis the key is associated with
    * @param orient
    * orientation for the colour bar key
    */
   public ColourBarKey(DataLayerInterface dataLayer, 
      String title, ColourAxis ca, int orient)
   {
      super(dataLayer, RIGHT, TOP, true);
      this.ca = ca;
      this.title = title;
      orientation = orient;
      // From here on the axis holds a reference to this key and calls propertyChange on each
      // change.
      ca.addPropertyChangeListener(this);
      setToolTipText(title + " colour bar.");
   }
   
   /**
    * Returns the current title.
    * 
    * @return 
    * current title
    */
   public String getTitle()
   { return title; }
   
   /**
    * Sets the current title.
    * 
    * @param title
    * new title of colour bar key
    */
   public void setTitle(String title)
   { 
      // The title change is bracketed by invalidate and validate so layout is redone around it.
      GUIUtilities.invalidate(this);
      this.title = title; 
      GUIUtilities.validate(this); 
   }
   
   /**
    * {@inheritDoc}
    */
   public Dimension getPreferredSize()
   {
      FontMetrics fm = getFontMetrics(titleFont);
      // A width or height of 0 leaves that dimension to the layout. The height is the bar minimum
      // plus one title line plus 4, e.g. 40 + 15 + 4 = 59.
      if (orientation == HORIZONTAL)
         return new Dimension(0, Math.round(minimumSize + 
            (float)fm.getHeight() + 4.0f));
      else
      {
         // Half the width of "WW" is one wide character, plus 4 of padding. For example, a "WW"
         // width of 22 gives 15, so the preferred width is 55.
         int charWidth = ((fm.stringWidth("WW") / 2) + 4);
         return new Dimension(Math.round(charWidth + minimumSize), 0);
      }
   }
   
   /**
    * {@inheritDoc}
    */
   public void paint(Graphics g)
   {
      // Do the superclass paint method
      // Then draw title and colour bar
      g = prePaintTestGraphics(g);
      super.paint(g);
      FontMetrics fm = g.getFontMetrics(titleFont);
      // Leading is excluded so the title band is only as tall as the glyphs.
      float titleHeight = (float)fm.getHeight() - 
         (float)fm.getLeading();
      float titleWidth = (float)fm.stringWidth(title);
      float titleCharWidth = (float)fm.stringWidth("WW") / 2.0f;
      Dimension d = getSize();
      double scalef = 0.0;
      float x0 = 1.0f;
      float y0 = 1.0f;
      // The bar is inset 1 pixel at the near edges and 2 at the far edges. The w and h values
      // count pixels inclusively, e.g. a width of 100 gives x1 = 98 and w = 98.
      float x1 = (float)d.width - 2.0f;
      float y1 = (float)d.height - 2.0f;
      float w = x1 - x0 + 1.0f;
      float h = y1 - y0 + 1.0f;
      int nColours = ca.numberColours();
      TransformFunction tf = ca.getTransformFunction();
      // The extent ends are mapped through the transform, so colour bands and label positions are
      // evenly spaced in transformed space, not raw values.
      double tlower = tf.forward(ca.getAxisExtent().getLower());
      double tupper = tf.forward(ca.getAxisExtent().getUpper());
      double trange = tupper - tlower;
      double tstep = 0.0;
      g.setFont(titleFont);
      
      // Paint the title string.
      // Paint the key.
      switch (orientation)
      {
      case HORIZONTAL:
         
         // Paint the title string above the colour bar.
         float offset = y0 + titleHeight + 4.0f;
         h -= offset;
         tstep = trange / w;
         g.setColor(Color.black);
         Draw.string(g, title, (x0 + titleCharWidth) + 1.0f, offset - 2.0f);
         // These three lines outline the title with slanted sides, running from the top of the bar
         // to y0.
         Draw.line(g, x0, offset, x0 + titleCharWidth, y0);
         Draw.line(g, x0 + titleCharWidth, y0, x0 + titleCharWidth + titleWidth, y0);
         Draw.line(g, x0 + titleCharWidth + titleWidth, y0, x0 +
            (titleCharWidth * 2.0f) + titleWidth, offset);
         
         // The band count is capped at the bar length in pixels, so no band is narrower than one
         // pixel. For example, 256 colours over 98 pixels gives 98 bands, while 16 colours gives
         // 16 bands of about 6.1 pixels.
         int nSteps = (int)((nColours > w)?(w):(nColours));
         tstep = trange / nSteps;
         scalef = w / (double)nSteps;
         float i00 = x0;
         float i0 = i00;
         float i1 = 0.0f;
         for (int n = 1 ; n <= nSteps ; n++)
         {
            // Band edges are computed from the start point each time, not added up, so rounding
            // does not drift and the last edge lands on x0 + w.
            i1 = (float)(i00 + scalef * n);
            // Each band is coloured by the value at its lower edge, so the first band shows the
            // lower extent and the upper extent itself is never sampled.
            g.setColor(ca.getColour(tf.inverse(tlower + (n - 1) * tstep)));
            Draw.rectangle(g, i0, offset, i1 - i0, h, true);
            i0 = i1;
         }  
         g.setColor(Color.black);
         // The outline is drawn after the fill so it stays visible.
         Draw.rectangle(g, x0, offset, w, h, false);
         
         // Create key labels iterator here.
         AxisIterator iterator = getLabelIterator(w);
         g.setFont(labelFont);
         fm = g.getFontMetrics(labelFont);
         titleHeight = (float)fm.getHeight() - (float)fm.getLeading();
         while (iterator != null && iterator.hasNext())
         {
            double value = iterator.nextValue();
            // Labels on or beyond the ends of the bar are skipped.
            float tdist = 
               (float)((tf.forward(value) - tlower) / trange);
            float xpos = x0 + tdist * w;
            // Labels on the ends would overlap the outline.
            if (xpos <= x0 || xpos >= x1)
               continue;
            String label = Formatting.convert(value);
            
            Draw.string(g, label, 
               xpos, offset + h / 2.0f - 1.0f, 0.5f, 0.5f);
            Draw.line(g, xpos, offset, xpos, offset + labelTickSize);
            Draw.line(g, xpos, y1, xpos, y1 - labelTickSize);
         }
         break;
      case VERTICAL:

         // Paint the title string to the left of the colour bar.
         g.setColor(Color.black);
         float yt = y0 + titleHeight;
         // Without rotation, the title is stacked one character per line in a column one wide
         // character plus 4 across. With rotation, it is turned a quarter turn in a column one
         // title line plus 4 across.
         if (!Draw.allowStringRotation(g))
         {
            offset = titleCharWidth + 4.0f;
            w -= offset;
            for (int i = 0 ; i < title.length() ; i++)
            {
               // Each character moves down a line before it is drawn, so yt ends at the bottom of
               // the stacked title.
               yt += titleHeight;
               Draw.string(g, (new Character(title.charAt(i))).toString(), x0 + 2.0f, yt);
            }
         }
         else
         {
            offset = titleHeight + 4.0f;
            
            w -= offset;
            yt += titleWidth;
            Draw.string(g, title,
               (x0 + offset) / 2.0f, (y0 + yt + titleHeight) / 2.0f,
               0.5f, 0.5f, (float)(Math.PI / -2.0));
         }
         
         Draw.line(g, offset, y0, x0, y0 + titleHeight);
         Draw.line(g, x0, y0 + titleHeight, x0, yt);
         Draw.line(g, x0, yt, offset, yt + titleHeight);
         
         // Paint the colour bar after the title string.
         nSteps = (int)((nColours > h)?(h):(nColours));
         tstep = trange / nSteps;
         scalef = h / (double)nSteps;
         // Bands stack upward from y1, so low values sit at the bottom of the bar.
         float j0 = y1;
         float j1 = y1;
         for (int n = 1 ; n <= nSteps ; n++)
         {
            j1 = y1 - (float)(scalef * n);
            g.setColor(ca.getColour(tf.inverse(tlower + (n - 1) * tstep)));
            // The extra pixel of height overlaps the next band, so float rounding leaves no gaps.
            Draw.rectangle(g, offset, j1, w, j0 - j1 + 1.0f, true);
            j0 = j1;
         }
         g.setColor(Color.black);
         Draw.rectangle(g, offset, y0, w, h, false);
         
         
         // Create key labels iterator here.
         iterator = getLabelIterator(h);
         g.setFont(labelFont);
         fm = g.getFontMetrics(labelFont);
         titleHeight = (float)fm.getHeight() - (float)fm.getLeading();
         while (iterator != null && iterator.hasNext())
         {
            double value = iterator.nextValue();
            // Labels on or beyond the ends of the bar are skipped.
            float tdist = 
               (float)((tf.forward(value) - tlower) / trange);
            // The position is measured up from the bottom, so larger values appear higher.
            float ypos = y1 - tdist * h;
            if (ypos <= y0 || ypos >= y1)
               continue;
            String label = Formatting.convert(value);
            Draw.string(g, label, 
               offset + w / 2.0f, ypos, 0.5f, 0.5f);
            Draw.line(g, x0 + offset, ypos, x0 + offset + labelTickSize, ypos);
            Draw.line(g, x1, ypos, x1 - labelTickSize, ypos);
         }
         
         break;   
      }
      postPaintTestGraphics(g);
   }
   
   /**
    * Returns the associated colour axis.
    * 
    * @return 
    * the associated colour axis
    */
   public ColourAxis getColourAxis()
   { return ca; }
   
   /**
    * {@inheritDoc}
    */
   public void propertyChange(PropertyChangeEvent pce)
   { repaint(); }
   
   /**
    * Returns the step for the label.
    * 
    * @param  length
    * length for which the label is computed
    * @return
    * the computed step
    */
   protected double computeLabelStep(float length)
   {
      double step = 0.0;
      double range = ca.getAxisExtent().getRange();
      // Label spacing is the widest label plus three gaps. For example, a label width of 30 with
      // gaps of 10 gives 60, so a length of 200 yields 3 intervals.
      float minSep = getMaximumLabelLength() + (3.0f * labelSeparationGap);
      
      // Compute number of major intervals.
      int numIntervals = (int)(length / minSep);
      if (numIntervals > 0)
      {
         double p = MoreMath.getCeiling(10.0);
         step = MoreMath.getCeiling(range / (double)numIntervals);
         // The step is grown by factors of p until the range needs no more than numIntervals
         // steps.
         while ((range / step) > numIntervals)
            step *= p;
         // The step is then halved while labels would sit more than twice minSep apart. Each
         // halving halves the spacing, so it stays above minSep.
         while ((length / 
               (range / step)) > 2.0f * minSep)
            step /= 2.0;
         return step;
      }
      // numIntervals == 0 so step = range.
      step = MoreMath.getCeiling(range);
      return step;
   }
   
   /**
    * Returns the maximum label length.
    * 
    * @return
    * the maximum label length
    */
   protected float getMaximumLabelLength()
   { 
      FontMetrics fm = getFontMetrics(labelFont);
      // The formatted upper extent stands in for the width of every label.
      return (float)fm.stringWidth(Formatting.convert(ca.getAxisExtent().getUpper()));
   }

   /**
    * Returns the axis iterator for the given length.
    * 
    * @param  length
    * length for which the label is computed
    * @return
    * the axis iterator for the given length
    */
   protected AxisIterator getLabelIterator(float length)
   { return new StandardAxisIterator(ca.getAxisExtent(), computeLabelStep(length),
                        true, false); }

}
