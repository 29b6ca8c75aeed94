/*
 * A drawing and printing contract over java.awt.Graphics that takes float coordinates, leaving it
 * to implementations how they map these onto the context. It covers rendering hints, stroke and
 * paint settings, shape and text drawing with justification and rotation, and printing of a
 * component. allowStringRotation and allowPrintPreview report whether rotation and preview are
 * offered.
 */
package au.jalrara.app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public interface CMRGraphics
{
	  
 //---------------------------------------------------DRAWING-----------------------------------------------------

 void setRenderingHints (Graphics g, String hints);

 void setStroke (Graphics g, float pen, float[] filter);

 void setPaintTexture (Graphics g, int pen, Color c);

 Color createColour (int i);

 /**
  * The line runs from (x1, y1) to (x2, y2).
  */
 void drawLine (Graphics g, float x1, float y1, float x2, float y2);

 /**
  * The filled flag chooses between a filled shape and an outline, here and in the other shape
  * methods that take it.
  */
 void drawRect (Graphics g, float x, float y, float width, float height, boolean filled);

 /**
  * verticalShading chooses the direction in which the colour gradient runs.
  */
 public void drawGradientRect (Graphics g, float x, float y, float width, float height, Color c, boolean verticalShading);
 
 void clearRect(Graphics g, float x, float y, float width, float height);
 void drawRoundRect (Graphics g, float x, float y,
                               float width, float height,
                               float arcWidth,
                               float arcHeight,
                               boolean filled);
 void draw3DRect (Graphics g, float x, float y,
                               float width, float height,
                               boolean raised,
                               boolean filled);

 void drawOval (Graphics g, float x, float y,
                            float width, float height,
                            boolean filled);

 void drawArc (Graphics g, float x, float y,
                            float width, float height,
                            float startAngle,
                            float arcAngle,
                            boolean filled);

 /**
  * vertices is the number of points read from x and y, so both arrays need at least that many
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
