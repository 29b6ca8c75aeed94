/*
 * Implements the drawing calls over plain AWT Graphics by truncating float coordinates to ints, so
 * rendering hints, strokes, textures and string rotation have no effect. Filled polygons first
 * pass through hackedFillPolygon, which drops repeated points and short back-tracking loops before
 * the fill. Printing uses an AWT PrintJob: the component is scaled to fit 95% of the page with its
 * aspect ratio kept, printed, and then its size, background and double buffering are restored.
 * drawGradientRect is the one method that casts to Graphics2D and turns antialiasing on.
 */
package au.jalrara.app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.PrintJob;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * This is a simple implementation of CMRGraphics using plain Graphics calls.
 * It provides some tweaks, mostly hacks, to fix non-antialiased rendering
 * causing elements of a polygon to not be filled.
 *
 */
public class CMRGraphicsJava1 implements CMRGraphics{
	/**
	 * These three are no-ops, so callers keep whatever pen and colour the Graphics already has.
	 */
	public void setRenderingHints(Graphics g, String hints) {
		return;
	}
	public void setStroke(Graphics g, float lineWidth, float dash[]) {
		return;
	}
	public void setPaintTexture(Graphics g, int textureType, Color colour) {
		return;
	}
	
    public Color createColour(int rgb) {
		return new Color(rgb);
	}

    public void drawLine(Graphics g, float xs, float ys, float xf, float yf)
    {
    	// ftoi truncates toward zero, so 2.9 becomes 2 and -0.5 becomes 0, and an endpoint can
    	// move by up to one pixel.
    	g.drawLine(ftoi(xs), ftoi(ys), ftoi(xf), ftoi(yf));
    }
	
    public void drawRect(Graphics g, float x, float y, float width, float height, boolean fill)
    {
        if(fill)
            g.fillRect(ftoi(x), ftoi(y), ftoi(width), ftoi(height));
        else
            g.drawRect(ftoi(x), ftoi(y), ftoi(width), ftoi(height));
    }
	
    public void clearRect(Graphics g, float x, float y, float width, float height)
    {
        g.clearRect(ftoi(x), ftoi(y), ftoi(width), ftoi(height));
    }	
    
    public void drawRoundRect(Graphics g, float x, float y, float width, float height, float arcWidth, float arcHeight, boolean fill)
    {
        if(fill)
            g.fillRoundRect(ftoi(x), ftoi(y), ftoi(width), ftoi(height), ftoi(arcWidth), ftoi(arcHeight));
        else
            g.drawRoundRect(ftoi(x), ftoi(y), ftoi(width), ftoi(height), ftoi(arcWidth), ftoi(arcHeight));
    }
	
    public void draw3DRect(Graphics g, float x, float y, float width, float height, boolean raised, boolean fill)
    {
        if(fill)
            g.fill3DRect(ftoi(x), ftoi(y), ftoi(width), ftoi(height), raised);
        else
            g.draw3DRect(ftoi(x), ftoi(y), ftoi(width), ftoi(height), raised);
    }
	
	public void drawOval(Graphics g, float x, float y, float width, float height, boolean fill) 
	{
        if(fill)
            g.fillOval(ftoi(x), ftoi(y), ftoi(width), ftoi(height));
        else
            g.drawOval(ftoi(x), ftoi(y), ftoi(width), ftoi(height));
	}

	public void drawArc(Graphics g, float x, float y, float width, float height, float startAngle, float arcAngle, boolean fill) 
	{
		if(fill)
            g.fillArc(ftoi(x), ftoi(y), ftoi(width), ftoi(height), ftoi(startAngle), ftoi(arcAngle));
        else
            g.drawArc(ftoi(x), ftoi(y), ftoi(width), ftoi(height), ftoi(startAngle), ftoi(arcAngle));
	}

	public void drawPolyline(Graphics g, final float[] xPoints, final float[] yPoints, final int nPoints) 
	{
		// nPoints entries are read from each array, so arrays shorter than nPoints throw
		// ArrayIndexOutOfBoundsException.
		int x[] = new int[nPoints];
		int y[] = new int[nPoints];
		for(int i = 0; i < nPoints; i++)
		{
			x[i] = ftoi(xPoints[i]);
			y[i] = ftoi(yPoints[i]);
		}
		g.drawPolyline( x, y, nPoints);
	}

	public void drawPolygon(Graphics g, final float[] xPoints, final float[] yPoints, final int nPoints, boolean fill) 
	{
		int x[] = new int[nPoints];
		int y[] = new int[nPoints];
		for(int i = 0; i < nPoints; i++)
		{
			x[i] = ftoi(xPoints[i]);
			y[i] = ftoi(yPoints[i]);
		}
		// hackedFillPolygon may rewrite these int copies in place, but the caller's float arrays
		// are left unchanged.
		if(fill)
			hackedFillPolygon(g, x, y, nPoints );
		else
			g.drawPolygon( x, y, nPoints);
	}
	
	public boolean allowStringRotation(Graphics g)
	{
		// Returns false so callers know that drawString ignores its angle.
		return false;
	}

	public void drawString(Graphics g, String str, float x, float y, float justifyX, float justifyY, float angle)
	{
		Font f = g.getFont();
		FontMetrics fm = g.getFontMetrics(f);
		// justifyX scales the string width: 0 keeps x as the left edge, 0.5 centres the text and 1
		// right-aligns it, so width 40 with 0.5 gives dx 20.
		float dx = fm.stringWidth(str)*justifyX;
		// With height 15 and descent 3, justifyY 0 gives dy -3, which puts the text bottom at y,
		// and justifyY 1 gives dy 12, which puts roughly the top at y.
		float dy = fm.getHeight()*justifyY - fm.getDescent();
		g.drawString(str,ftoi(x-dx),ftoi(y+dy));
	}
	
    public void printComponent(String title , Component c)
    {
        if(!Print.allowPrinting())
            return;
        
        // The enclosing Frame owns the print dialog; if there is none, a temporary JFrame is used
        // and disposed at the end.
        Frame cFrame = (Frame) SwingUtilities.getAncestorOfClass( Frame.class, c );
        Frame frame = cFrame == null ? new JFrame() : cFrame;
        
        // getPrintJob returns null when the dialog is cancelled, and then nothing is printed.
        PrintJob pjob = frame.getToolkit().getPrintJob(frame, title, null);
        if(pjob != null) {
            try {
                printComponent(pjob,c);
            }
            finally {
                pjob.end();
            }
        }
        
        // dispose of the temporary frame if one was created
        if(cFrame != frame)
            frame.dispose();
    }
	private void printComponent(PrintJob pjob , Component c) {
		if(pjob == null)
		   return;
	
		try {
			// odd way of keeping double buffering
		    // note we will not actually draw to buffer
			Graphics pg = pjob.getGraphics();
			if(pg != null)
			{
				Color oc = c.getBackground();
     			// odb stays false for non-Swing components, whose buffering is never changed.
     			boolean odb = false;
				if(c instanceof JComponent)
				{
					odb = ((JComponent)c).isDoubleBuffered();
					((JComponent)c).setDoubleBuffered(false);	
				}
				
				Dimension cd = c.getSize();
				Dimension pd = pjob.getPageDimension();
				
				double cAspect = ((double)cd.width)/cd.height;
				double pAspect = ((double)pd.width)/pd.height;
				
				int width = pd.width;
				int height = pd.height;
				// Leaves a 5% margin, so a 600 by 800 page gives a 570 by 760 box.
				width = ftoi(width * 95 / 100);
				height = ftoi(height * 95 / 100);
				// A component wider in proportion than the box is fitted to the width: with
				// 400x200 (aspect 2) against page aspect 0.75, height becomes 570/2 = 285 and
				// width stays 570.
				if(cAspect > pAspect)
				{
					height = (int)(width/cAspect);
				}
				else
				{
					width = (int)(height*cAspect);
				}
				// Centres the scaled box; in that example the offset is (15, 257).
				pg.translate((pd.width-width)/2,(pd.height-height)/2);
						  
				// Both the white background and the new size are temporary and are restored from
				// oc and cd after printing.
				c.setBackground(Color.white);
				c.setSize(width,height);
				try {
					// The finally releases the page graphics even if painting throws.
					c.printAll(pg);
				}
				finally {
					pg.dispose();
				}
				
				c.setSize(cd.width,cd.height);
				c.setBackground(oc);
				// Swing components get their buffering flag back plus a revalidate for the
				// restored size; AWT components are only repainted.
				if(c instanceof JComponent)
				{
					((JComponent)c).setDoubleBuffered(odb);
					((JComponent)c).revalidate();					
				}
				else
				{
					c.repaint();
				}
			}
		} finally {
			// Ends the job on every path, including when getGraphics returned null.
			pjob.end();
		}
	}

	public boolean allowPrintPreview()
	{
		return false;
	}
	public void printPreview(String title , Component c)
	{
	}
	
	/**
	 * This works around a bug in java where a 
	 * polygon fill with antialiasing off may draw edge coordinates
	 * in higher or lower (but not left or right) positions. As a
	 * result single lines of unfilled interior pixels appear 
	 * somewhere in the filled polygon near edges.  
	 * 
	 * This code runs around the edge ignoring sequential mirror-
	 * imagine changes in the y-coordinates. 
	 * 
	 * It uses some inefficient iterative smoothing to cleanup the 
	 * edges a little more.
	 * 
	 */
	private void hackedFillPolygon(Graphics g, int[] x, int[] y, int n) 
	{
		int ox[] = new int[n];
		int oy[] = new int[n];
		
		// Compacts points in place: j indexes the last kept point and nValid counts kept points,
		// starting with point 0.
		int nValid = 1;
		int j = 0;
		
		// ignore mirror etc coordinates ( remove spike ) //
		int maxLookBack = 20;
		for (int i = 1; i < n; i++) 
		{
			// A point equal to the last kept one is skipped.
			if (x[i] != x[j] || y[i] != y[j]) 
			{
				if (nValid > 2) 
				{
					boolean unwind = false;
					// If the new point equals one of the last few kept points, the loop between
					// them is cut by rewinding j to it. Kept A,B,C followed by B gives nValid 3,
					// lookBack 2, k 1, a match at j-1, and the list becomes A,B.
					int lookBack = nValid > maxLookBack ? maxLookBack : nValid - 1;
					for (int k = lookBack - 1; k >= 1; k--) 
					{
						if (x[i] == x[j - k] && y[i] == y[j - k]) 
						{							
							j -= k;
							nValid -= k;
							unwind = true;
							break;
						}
					}
					if (unwind)
						continue;
				}
				nValid++;
				j++;
				x[j] = x[i];
				y[j] = y[i];
			}
		}

		// wind round
		x[0] = x[0];
		y[0] = y[0];
		// The last kept slot takes the value at index n-1, so the outline still ends where the
		// input did after an unwind.
		x[j] =  x[n-1];
		y[j] =  y[n-1];
		
		// Fewer than three points enclose no area, so nothing is filled.
		if(nValid > 2)
			g.fillPolygon(x, y, nValid);
	}

	/**
	 * Draw a line with thickness (thickness tied to antialiasing)  
	 */
	private void drawThickLine(Graphics g, int x1, int y1, int x2, int y2, int width) 
	{
		// end points and joins //
		g.fillOval(x1 - width/2, y1 - width/2, width, width);
		// For a zero-length line the start oval is the whole result, and returning here also
		// avoids dividing by zero below.
		if (x1 == x2 && y1 == y2) 
			return;
		
		// interior (brute force) //
		if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) 
		{
			// x-direction, swap if y //
			int dx = x2 > x1 ? 1 : -1;
			// Fixed-point DDA: dy is the y step per column times DDA_SCALE, and srow starts at the
			// centre of the row. From (0,0) to (4,1), dy is 2048 and srow moves from 4096 to 8192
			// after two columns, which is row 1. A span over about 262143 overflows the product.
			int dy = ((y2 - y1) * DDA_SCALE / Math.abs(x2 - x1));
			int row = y1;
			int prevrow = y1;
			int srow = (row * DDA_SCALE) + (DDA_SCALE / 2);
			for (int col = x1 ;; col += dx) 
			{
				// When the row changes, an extra oval at the previous row closes the gap between
				// steps.
				if (row != prevrow) 
				{
					// clean up repeat lines //
					g.drawOval(col - width/2, prevrow - width/2, width, width);
					prevrow = row;
				}
				g.drawOval(col - width/2, row - width/2, width, width);
				if (col == x2) 
					break;
				srow += dy;
				row = srow / DDA_SCALE;			
			}
		}
		else 
		{
			// sparse in x-direction //
			int dy = y2 > y1 ? 1 : -1;
			// The steep case mirrors the flat one, stepping rows and tracking the column in fixed
			// point.
			int dx = ((x2 - x1) * DDA_SCALE / Math.abs(y2 - y1));
			int row = y1;
			int col = x1;
			int prevcol = x1;
			int scol = (col * DDA_SCALE) + (DDA_SCALE / 2);
			for (; ; row += dy) 
			{
				if (col != prevcol) 
				{
					// clean up repeat lines //
					g.drawOval(prevcol - width/2, row - width/2, width, width);
					prevcol = col;
				}
				g.drawOval(col - width/2, row - width/2, width, width);
				if (row == y2) break;
				scol += dx;
				col = scol / DDA_SCALE;			
			}
		}
	}
	
	/**
	 * Truncates a float to an int.
	 */
	private final static int ftoi(float v)
	{
		// Java casts saturate: NaN gives 0, and out-of-range values clamp to Integer.MIN_VALUE or
		// MAX_VALUE.
		return (int)v;
	}	
	
	/**
	 * DDA resolution 
	 */
	private static final int DDA_SCALE = 8192;

	public void drawGradientRect(Graphics g, float x, float y, float width, float height, Color color, boolean verticalShading) 
	{
        GradientPaint    rectGradient = null;		
        // A null colour falls back to red.
        if(color == null)
            color = Color.red;
        Color edgeColour = color.darker();
        if(verticalShading) {
            // The cyclic gradient runs from the darker edge at x to full colour at x+width/2 and
            // back to the edge at x+width, so verticalShading varies along x.
            rectGradient = new GradientPaint(x, 0, edgeColour, x + width/2, 0, color, true);
        }
        else {
            rectGradient = new GradientPaint(0, y, edgeColour, 0, y + height/2, color, true);
        }
        // Needs a Graphics2D, otherwise this throws ClassCastException.
        Graphics2D g2          = (Graphics2D) g;
    
        // Antialiasing stays on after return and affects later drawing on the same Graphics.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(rectGradient);
        g2.fill(new Rectangle2D.Double(x, y, width, height));
	}

}
