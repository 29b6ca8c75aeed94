package au.jalrara.app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * Drawing operations that take float coordinates and the Graphics to draw on, leaving the
 * rendering to each implementation.
 */
public interface CMRGraphics
{
	  
 //---------------------------------------------------DRAWING-----------------------------------------------------

 void setRenderingHints (Graphics g, String hints);

 void setStroke (Graphics g, float pen, float[] filter);

 void setPaintTexture (Graphics g, int pen, Color c);

 Color createColour (int i);

 /**
  * Note the argument order: height comes before width.
  */
 void drawLine (Graphics g, float x, float y, float height, float w);

 void drawRect (Graphics g, float x, float y, float height, float w, boolean filled);

 public void drawGradientRect (Graphics g, float x, float y, float height, float w, Color c, boolean filled);
 
 void clearRect(Graphics g, float x, float y, float height, float w);
 void drawRoundRect (Graphics g, float x, float y,
                               float height, float w,
                               float circlePositive,
                               float circleAxisPostive,
                               boolean filled);
 void draw3DRect (Graphics g, float x, float y,
                               float height, float w,
                               boolean filled,
                               boolean elevated);

 void drawOval (Graphics g, float x, float y,
                            float height, float w,
                            boolean filled);

 void drawArc (Graphics g, float x, float y,
                            float height, float w,
                            float startAngle,
                            float endAngle,
                            boolean filled);

 /**
  * vertices is the number of points read from each array, so both arrays need at least that many
  * entries.
  */
 void drawPolyline(Graphics g, float x[], float y[], int vertices);


 void drawPolygon (Graphics g, float x[], float y[],
                             int vertices,
                             boolean filled);

 boolean allowStringRotation (Graphics g);

 /**
  * justifyX and justifyY shift the text by those fractions of its width and height; angle is the
  * rotation in radians, used where allowStringRotation is true.
  */
 void drawString (Graphics g, String s, float x, float y, float justifyX,  float justifyY, float angle);


 void printComponent(String printerString, Component comp);

 boolean allowPrintPreview();

 void printPreview(String printerString, Component comp);

}
