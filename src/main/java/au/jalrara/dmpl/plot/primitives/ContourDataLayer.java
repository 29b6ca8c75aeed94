package au.jalrara.dmpl.plot.primitives;

import au.jalrara.dmpl.geom.Contours;
import au.jalrara.dmpl.geom.GridUtilities;
import au.jalrara.dmpl.plot.PlotLineStyleProvider;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A data layer capable of drawing a set of data
 * contours with a single colour or a set of colours.
 */
public class ContourDataLayer extends DataLayer
{
   /** The current contour data. */
   Contours[] contours = null;
   /** The current colour of contour data. */
   Color colour = Color.black;
   /** The current colours of contour data. */
   Color[] colours = null;
   
   /** The object that can provide line styles for the contours to be drawn. */
   PlotLineStyleProvider plotLineStyleProvider = null;
   
   /**
    * Creates the data layer for plotting contours of data provided by the given 
    * contour object.
    * 
    * @param contours
    * contours of data provided by the contour object for data layer 
    */
   public ContourDataLayer(Contours[] contours)
   { this.contours = contours; }
  
   /**
    * Creates the data layer for plotting contours of data provided by the given 
    * contour object, with a specific line colour.
    * 
    * @param contours
    * contours of data provided by the contour object for data layer 
    * @param lineColour
    * contour lines colour
    */
   public ContourDataLayer(Contours[] contours, Color lineColour)
   { 
      this(contours);
      colour = lineColour; 
   }
  
   /**
    * Creates the data layer for plotting contours of data provided by the given 
    * contour object with a specific name.
    * 
    * @param layerName
    * specific data layer name 
    * @param contours
    * contours of data provided by the contour object for data layer 
    */
   public ContourDataLayer(String layerName, Contours[] contours)
   {
      this(contours);
      setName(layerName);
   }
  
   
   /**
    * Creates the data layer for plotting contours of data provided by the given 
    * contour object with a specific name and a specific line colour.
    * 
    * @param layerName
    * specific data layer name 
    * @param contours
    * contours of data provided by the contour object for data layer 
    * @param lineColour
    * contour lines colour
    */
   public ContourDataLayer(String layerName, Contours[] contours, Color lineColour)
   {
      this(contours);
      colour = lineColour;
      setName(layerName);
   }
   
   
   /**
    * Creates the data layer for plotting contours of data provided by the given 
    * contour object with a specific name and a set of line colours.
    * 
    * @param layerName
    * specific data layer name 
    * @param contours
    * contours of data provided by the contour object for data layer 
    * @param colourArray
    * contour lines colour array
    */
   public ContourDataLayer(String layerName, Contours[] contours, Color[] colourArray)
   {
      this(contours);
      colours = colourArray;
      // Per-contour colours are kept only when there is one for each contours entry. A null or
      // mismatched array falls back to the single line colour.
      if (colours == null || colours.length != contours.length)
         colours = null;
      setName(layerName);
   }
   
   /**
    * {@inheritDoc}
    */
   public void drawData(Graphics g, PlotRegionGraphics prg) 
      throws PlotException
   {
      // The child layer is drawn first, so the contours appear on top of it.
      super.drawData(g, prg);
      // Process if contour object not null.
      if (contours != null)
      {	
         Color origColor = g.getColor();
         // The single colour is set on the graphics before drawing, and the original colour is
         // restored afterwards so later drawing on the same graphics is unaffected.
         g.setColor(colour);
         
         if (contours != null)
            GridUtilities.drawContours(g, prg, null, contours, colours);
         g.setColor(origColor);
      }
   }
}
