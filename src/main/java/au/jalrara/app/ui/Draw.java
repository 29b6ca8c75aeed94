package au.jalrara.app.ui;

import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.ui.symbols.Symbols;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Set of constants and methods to assist in drawing 
 */
public class Draw
{
	/**
	 * Empty means solid; setStroke turns it into null before passing it on.
	 */
	public static final float LS_SOLID[]				= {};
	/**
	 * Dash arrays alternate drawn and blank lengths; LS_DOT_DASHED repeats every 15+10+5+10 = 40
	 * units.
	 */
	public static final float LS_DASHED[]				= {5, 5};
	public static final float LS_DOTTED[]				= {15, 4};
	public static final float LS_DOT_DASHED[]			= {15, 10, 5, 10};
	public static final float LS_SHORT_DASHED[]			= {10, 2};
	public static final float LS_LONG_DASHED[]			= {20, 8};
	public static final float LS_DOTDOT_DASHED[]		= {15, 10, 5, 5, 5, 10};
	public static final float LS_DOT_DASHEDDASHED[]		= {15, 10, 15, 10, 5, 10};
	public static final float LS_DOTDOT_DASHEDDASHED[]	= {15, 10, 15, 10, 5, 10, 5, 10};

	public static final int PT_SOLID				= 0;
	public static final int PT_LEFT_SLANTED_LINE	= 1;
	public static final int PT_RIGHT_SLANTED_LINE	= 2;
	public static final int PT_HORIZ_LINE			= 3;
	public static final int PT_VERT_LINE			= 4;
	public static final int PT_DOTTED				= 5;

	/**
	 * Styles are chosen by position, and the order differs from the declarations (index 2 is
	 * dot-dashed, 3 is dotted); reordering changes what a stored index means, so add new styles at
	 * the end.
	 */
	public static final float LS_OPTIONS[][]	= { LS_SOLID,
													LS_DASHED,
													LS_DOT_DASHED,
													LS_DOTTED,
													LS_SHORT_DASHED,
													LS_DOTDOT_DASHED,
													LS_LONG_DASHED,
													LS_DOT_DASHEDDASHED,
													LS_DOTDOT_DASHEDDASHED
												  };

	/**
	 * Every static method in this class delegates to this one shared instance.
	 */
	protected final static CMRGraphics cmg		= new CMRGraphicsJava2();

	/**
	 * Sets the rendering hints for the specified graphics context
	 * @param g the graphics object to set the rendering hints for.
	 * @param hints one of more space seperated rendering hints in string format.
	 */
	static public final void setRenderingHints(Graphics g, String hints)
	{
		cmg.setRenderingHints(g, hints);
	}

	/**
	 * Sets the stroke width and dash for the specified graphics context
	 * @param g the graphics object to set the stroke for.
	 * @param width the width of the stroke
	 * @param dashValues The dash values description if this stroke is a line
	 * this array list describes alternating lists of solid line and blank space
	 * to create a dashed line.
	 * For use with a solid line pass in an array with no values. i.e. <pre>new float[0]</pre>
	 */
	static public final void setStroke(Graphics g, float width, float[] dashValues)
	{
		// Both null and an empty array reach the delegate as null.
		cmg.setStroke(g, width, dashValues != null && dashValues.length == 0 ? null : dashValues);
	}

	/**
	 * sets the texture in which filled shapes will be painted
	 * @param g the graphics to set the texture for
	 * @param textureType the type of texture
	 * @param c the colour
	 */
	static public final void setPaintTexture(Graphics g, int textureType, Color c)
	{
		cmg.setPaintTexture(g, textureType, c);
	}

	/**
	 * Creates a color with the specified 32-bit value
	 * @param argb the 32-bit ARGB color value
	 * @return the color specified by the 32-bit value
	 */
	static public final Color createColour(int argb)
	{
		return cmg.createColour(argb);
	}

	/**
	 * Creates an RGB color with the specified red, green, blue, opacity values
	 * @param r the red compenet
	 * @param g the gree component
	 * @param b the blue component
	 * @param a the alpha component
	 * @return the specified color
	 */
	static public final Color createColour(int r, int g, int b, int a)
	{
		// Components must lie in 0 to 255; larger values spill into the next field, e.g. g = 256
		// sets the low bit of red. Example: r=255, g=128, b=0, a=255 packs to 0xFFFF8000.
		return cmg.createColour((a << 24) | (r << 16) | (g << 8) | b);
	}

	/**
	 * Draw a line of the current size and dash between the two points
	 * @param g the context to draw the line on.
	 * @param x1 The start X co-ordinate
	 * @param y1 The start Y co-ordinate
	 * @param x2 The end X co-ordinate
	 * @param y2 The end Y co-ordinate
	 */
	static public final void line(Graphics g, float x1, float y1, float x2, float y2)
	{
		cmg.drawLine(g, x1, y1, x2, y2);
	}

	/**
	 * Draw a line of the current size and dash between the two points
	 * @param g the context to draw the line on.
	 * @param x1 The start X co-ordinate
	 * @param y1 The start Y co-ordinate
	 * @param x2 The end X co-ordinate
	 * @param y2 The end Y co-ordinate
	 */
	static public final void line(Graphics g, double x1, double y1, double x2, double y2)
	{
		// Narrowing to float keeps about seven significant digits, e.g. 16777217.0 becomes
		// 16777216.0f; this applies to all double overloads.
		cmg.drawLine(g, (float)x1, (float)y1, (float)x2, (float)y2);
	}

	/**
	 * Draw a rectangle of the current size and dash
	 * @param g the context to draw the rectangle on.
	 * @param x The X co-ordinate
	 * @param y The Y co-ordinate
	 * @param width the width of the rectangle
	 * @param height the height of the rectangle
	 * @param fill true if the rectangle should be filled
	 */
	static public final void rectangle(Graphics g, float x, float y, float width, float height,
		boolean fill)
	{
		cmg.drawRect(g, x, y, width, height, fill);
	}

	/**
	 * Draw a rectangle of the current size and dash
	 * @param g the context to draw the rectangle on.
	 * @param x The X co-ordinate
	 * @param y The Y co-ordinate
	 * @param width the width of the rectangle
	 * @param height the height of the rectangle
	 * @param fill true if the rectangle should be filled
	 */
	static public final void rectangle(Graphics g, double x, double y, double width, double height,
		boolean fill)
	{
		cmg.drawRect(g, (float)x, (float)y, (float)width, (float)height, fill);
	}

	

	/**
	 * fill a rectangular region with a gradient
	 * @param g context to draw on
	 * @param x the x coord
	 * @param y the y coord
	 * @param width the width
	 * @param height the height
	 * @param c the color of the gradient region
	 * @param verticalShading true if the shading should go from top to bottom
	 * false if shading should go from left to right
	 */
	static public final void drawGradientRectangle(Graphics g, float x, float y, float width,
		float height, Color c, boolean verticalShading)
	{
		cmg.drawGradientRect(g, x, y, width, height, c, verticalShading);
	}

	/**
	 * Clear a rectangular region.
	 * @param g the context to clear the region on.
	 * @param x The X co-ordinate
	 * @param y The Y co-ordinate
	 * @param width the width of the region
	 * @param height the height of the region
	 */
	static public final void clearRectangle(Graphics g, float x, float y, float width, float height)
	{
		cmg.clearRect(g, x, y, width, height);
	}

	/**
	 * Clear a rectangular region.
	 * @param g the context to clear the region on.
	 * @param x The X co-ordinate
	 * @param y The Y co-ordinate
	 * @param width the width of the region
	 * @param height the height of the region
	 */
	static public final void clearRectangle(Graphics g, double x, double y, double width, double height)
	{
		cmg.clearRect(g, (float)x, (float)y, (float)width, (float)height);
	}

	/**
	 * Draw a rounded rectangle using the current size, type, texture and stroke
	 * @param g the graphics to draw the image onto
	 * @param x the x coord of the upper left hand corner of the rect
	 * @param y the y coord of the upper left hand corner of the rect
	 * @param width the width of the rectangle
	 * @param height the height of the rectangle
	 * @param arcWidth the horizontal diameter of the arc
	 * at the four corners
	 * @param arcHeight the vertical diameter of the arc
	 * at the four corners
	 * @param fill true if the rect should be filled. false if it
	 * should be outlined
	 */
	static public final void roundRectangle(Graphics g, float x, float y, float width,
		float height, float arcWidth, float arcHeight, boolean fill)
	{
		cmg.drawRoundRect(g, x, y, width, height, arcWidth, arcHeight, fill);
	}

	/**
	 * Draw a rounded rectangle using the current size, type, texture and stroke
	 * @param g the graphics to draw the image onto
	 * @param x the x coord of the upper left hand corner of the rect
	 * @param y the y coord of the upper left hand corner of the rect
	 * @param width the width of the rectangle
	 * @param height the height of the rectangle
	 * @param arcWidth the horizontal diameter of the arc
	 * at the four corners
	 * @param arcHeight the vertical diameter of the arc
	 * at the four corners
	 * @param fill true if the rect should be filled. false if it
	 * should be outlined
	 */
	static public final void roundRectangle(Graphics g, double x, double y, double width,
		double height, double arcWidth, double arcHeight, boolean fill)
	{
		cmg.drawRoundRect(g, (float)x, (float)y, (float)width, (float)height, (float)arcWidth, (float)arcHeight, fill);
	}

	/**
	 * Draw a 3D rectangle using the current size, type, texture and stroke
	 * @param g the graphics to draw the image onto
	 * @param x the x coord of the upper left hand corner of the rect
	 * @param y the y coord of the upper left hand corner of the rect
	 * @param width the width of the rectangle
	 * @param height the height of the rectangle
	 * @param raised true if the shading shall be applied so that the rect appears 
	 * raised above the surrounding area, or false if the shading shall be applied 
	 * so that the rect appears sunken into the surrounding area
	 * @param fill true if the rect should be filled. false if it
	 * should be outlined
	 */
	static public final void rectangle3D(Graphics g, float x, float y, float width,
		float height, boolean raised, boolean fill)
	{
		cmg.draw3DRect(g, x, y, width, height, raised, fill);
	}

	/**
	 * Draw a 3D rectangle using the current size, type, texture and stroke
	 * @param g the graphics to draw the image onto
	 * @param x the x coord of the upper left hand corner of the rect
	 * @param y the y coord of the upper left hand corner of the rect
	 * @param width the width of the rectangle
	 * @param height the height of the rectangle
	 * @param raised true if the shading shall be applied so that the rect appears 
	 * raised above the surrounding area, or false if the shading shall be applied 
	 * so that the rect appears sunken into the surrounding area
	 * @param fill true if the rect should be filled. false if it
	 * should be outlined
	 */
	static public final void rectangle3D(Graphics g, double x, double y, double width,
		double height, boolean raised, boolean fill)
	{
		cmg.draw3DRect(g, (float)x, (float)y, (float)width, (float)height, raised, fill);
	}

	/**
	 * Draw an oval within the given bounds
	 * @param g the context to draw the oval on.
	 * @param x The X co-ordinate
	 * @param y The Y co-ordinate
	 * @param width the width of the oval
	 * @param height the height of the oval
	 * @param fill true if the oval should be filled
	 */
	static public final void oval(Graphics g, float x, float y, float width,
		float height, boolean fill)
	{
		cmg.drawOval(g, x, y, width, height, fill);
	}

	/**
	 * Draw an oval within the given bounds
	 * @param g the context to draw the oval on.
	 * @param x The X co-ordinate
	 * @param y The Y co-ordinate
	 * @param width the width of the oval
	 * @param height the height of the oval
	 * @param fill true if the oval should be filled
	 */
	static public final void oval(Graphics g, double x, double y, double width,
		double height, boolean fill)
	{
		cmg.drawOval(g, (float)x, (float)y, (float)width, (float)height, fill);
	}

	/**
	 * Draw an arc within the given bounds
	 * @param g the context to draw the arc on.
	 * @param x The X co-ordinate
	 * @param y The Y co-ordinate
	 * @param width the width of the arc bounds
	 * @param height the height of the arc bounds
	 * @param startAngle the start angle
	 * @param arcAngle the angular extent of the arc
	 * @param fill true if the arc should be filled
	 */
	static public final void arc(Graphics g, float x, float y, float width,
		float height, float startAngle, float arcAngle, boolean fill)
	{
		cmg.drawArc(g, x, y, width, height, startAngle, arcAngle, fill);
	}

	/**
	 * Draw an arc within the given bounds
	 * @param g the context to draw the arc on.
	 * @param x The X co-ordinate
	 * @param y The Y co-ordinate
	 * @param width the width of the arc bounds
	 * @param height the height of the arc bounds
	 * @param startAngle the start angle
	 * @param arcAngle the angular extent of the arc
	 * @param fill true if the arc should be filled
	 */
	static public final void arc(Graphics g, double x, double y, double width,
		double height, double startAngle, double arcAngle, boolean fill)
	{
		cmg.drawArc(g, (float)x, (float)y, (float)width, (float)height, (float)startAngle, (float)arcAngle, fill);
	}

	/**
	 * Draw a polyline of the current size and dash, joins the points with lines
	 * @param g the context to draw the line on.
	 * @param xPoints the x co-ordinates
	 * @param yPoints the y co-ordinates
	 * @param nPoints the number of points for each array
	 */
	static public final void polyline(Graphics g, float xPoints[],
		float yPoints[], int nPoints)
	{
		cmg.drawPolyline(g, xPoints, yPoints, nPoints);
	}

	/**
	 * Draw a polygon of the current size and dash
	 * @param g the context to draw the polygon on.
	 * @param xPoints the x co-ordinates
	 * @param yPoints the y co-ordinates
	 * @param nPoints the number of points for each array
	 * @param fill true if the polygon should be filled
	 */
	static public final void polygon(Graphics g, float xPoints[],
		float yPoints[], int nPoints, boolean fill)
	{
		cmg.drawPolygon(g, xPoints, yPoints, nPoints, fill);
	}

	/**
	 * Determine if string rotation is supported for the given context
	 * @param g the graphics context
	 * @return true if string rotation is supported
	 */
	static public final boolean allowStringRotation(Graphics g)
	{
		return cmg.allowStringRotation(g);
	}

	/**
	 * Draws a string of text
	 * @param g the context to draw the string on.
	 * @param str the text to draw
	 * @param x the x coord
	 * @param y the y coord
	 */
	static public final void string(Graphics g, String str, float x, float y)
	{
		// Draws with zero justification and zero rotation.
		cmg.drawString(g, str, x, y, 0.0f, 0.0f, 0.0f);
	}

	/**
	 * Draws a string of text
	 * @param g the context to draw the string on.
	 * @param str the text to draw
	 * @param x the x coord
	 * @param y the y coord
	 * @param justifyX the x justification
	 * @param justifyY the y justification
	 */
	static public final void string(Graphics g, String str, float x, float y,
		float justifyX, float justifyY)
	{
		cmg.drawString(g, str, x, y, justifyX, justifyY, 0.0f);
	}

	/**
	 * Draws a string of text
	 * @param g the context to draw the string on.
	 * @param str the text to draw
	 * @param x the x coord
	 * @param y the y coord
	 * @param justifyX the x justification
	 * @param justifyY the y justification
	 * @param rotation the rotation of the text
	 */
	static public final void string(Graphics g, String str, float x, float y,
		float justifyX, float justifyY, float rotation)
	{
		cmg.drawString(g, str, x, y, justifyX, justifyY, rotation);
	}

	/**
	 * Draws a string of text
	 * @param g the context to draw the string on.
	 * @param str the text to draw
	 * @param x the x coord
	 * @param y the y coord
	 */
	static public final void string(Graphics g, String str, double x, double y)
	{
		cmg.drawString(g, str, (float)x, (float)y, 0.0f, 0.0f, 0.0f);
	}

	/**
	 * Draws a string of text
	 * @param g the context to draw the string on.
	 * @param str the text to draw
	 * @param x the x coord
	 * @param y the y coord
	 * @param justifyX the x justification
	 * @param justifyY the y justification
	 */
	static public final void string(Graphics g, String str, double x, double y,
		double justifyX, double justifyY)
	{
		cmg.drawString(g, str, (float)x, (float)y, (float)justifyX, (float)justifyY, 0.0f);
	}

	/**
	 * Draws a string of text
	 * @param g the context to draw the string on.
	 * @param str the text to draw
	 * @param x the x coord
	 * @param y the y coord
	 * @param justifyX the x justification
	 * @param justifyY the y justification
	 * @param rotation the rotation of the text
	 */
	static public final void string(Graphics g, String str, double x, double y,
		double justifyX, double justifyY, double rotation)
	{
		cmg.drawString(g, str, (float)x, (float)y, (float)justifyX, (float)justifyY, (float)rotation);
	}

	/**
	 * Draw the symbol on the specified context
	 * @param g the graphics context
	 * @param symbolType the symbol type
	 * @param cx the x coord
	 * @param cy the y coord
	 * @param size the symbol size
	 */
	static public final void symbol(Graphics g, int symbolType, float cx, float cy,
		float size)
	{
		// The symbol is looked up by type on each call through Symbols.getStandardSymbol.
		Symbols.getStandardSymbol(symbolType).draw(g, cx, cy, size);
	}

	/**
	 * Draw the symbol on the specified context
	 * @param g the graphics context
	 * @param symbolType the symbol type
	 * @param cx the x coord
	 * @param cy the y coord
	 * @param size the symbol size
	 */
	static public final void symbol(Graphics g, int symbolType, double cx, double cy,
		float size)
	{
		// Only the centre is narrowed; the size is already a float.
		Symbols.getStandardSymbol(symbolType).draw(g, (float)cx, (float)cy, size);
	}

	/**
	 * Draw the symbol on the specified context
	 * @param g the graphics context
	 * @param symbol the symbol
	 * @param cx the x coord
	 * @param cy the y coord
	 * @param size the symbol size
	 */
	static public final void symbol(Graphics g, Symbol symbol, float cx, float cy,
		float size)
	{
		symbol.draw(g, cx, cy, size);
	}

	/**
	 * Draw the symbol on the specified context
	 * @param g the graphics context
	 * @param symbol the symbol
	 * @param cx the x coord
	 * @param cy the y coord
	 * @param size the symbol size
	 */
	static public final void symbol(Graphics g, Symbol symbol, double cx, double cy,
		float size)
	{
		symbol.draw(g, (float)cx, (float)cy, size);
	}
}
