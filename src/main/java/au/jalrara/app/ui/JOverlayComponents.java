/*
 * A JLabel that draws a list of text lines over its normal label painting, each line centred
 * horizontally and stacked downward from a vertical offset. The constructors that take text leave
 * the label's own text empty and split the given string on commas into lines, so only paint
 * renders those words. paint lets JLabel draw its icon and background first, then switches to the
 * overlay colour and font style and restores both afterwards. The setters only store values, which
 * take effect on the next paint.
 */
package au.jalrara.app.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;

public class JOverlayComponents extends JLabel {	

	/**
	 * Null means use the foreground colour; paint fills it in on first use and keeps that colour
	 * from then on.
	 */
	protected Color fontColor;
	protected String []lines;
	protected int verticalOffset = 0;
	protected int horizontalOffset = 0;
	/**
	 * Style bits that are ORed into the font's current style while the lines are drawn.
	 */
	protected int fontMap = 0;

	public JOverlayComponents() {
		super();
	}

	/**
	 * text must be non-null. "a,b" becomes two lines, and the pieces are not trimmed.
	 */
	public JOverlayComponents(String text, Icon icon, int horizontalAlignment) {
		super(null, icon, horizontalAlignment);
		setLines(text.split(","));
	}

	public JOverlayComponents(String text, int horizontalAlignment) {
		super("", horizontalAlignment);
		setLines(text.split(","));
	}

	public JOverlayComponents(String[] text) {
		super();
		setLines(text);
	}

	public JOverlayComponents(Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
	}

	public JOverlayComponents(Icon image, String[] lines) {
		super(image);
		setLines(lines);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		FontMetrics fm = g.getFontMetrics();

		int w = 0, y = 0;

		int width = getWidth();
		int oy = getVerticalOffset();

		Color c = g.getColor();

		if (fontColor == null) {
			fontColor = getForeground();
		}

		g.setColor(fontColor);


		int tmpFontMap = fm.getFont().getStyle();
		// fontMap is combined with the current style. With PLAIN (0) and fontMap 1 (BOLD), the lines
		// draw bold.
		g.setFont(g.getFont().deriveFont(fontMap | tmpFontMap));
		int ox;

		// draw each line horizontally centred, one below the other
		for ( int i = 0; getLines() != null && i < getLines().length; i++) {
			// oy grows before each draw, so baselines fall at the offset plus one, two, three line
			// heights; with offset 0 and height 15 they are 15, 30 and 45.
			y = (oy += fm.getHeight());
			w = fm.stringWidth(getLines()[i]);
			// A width of 100 and a text width of 40 give ox 30. Text wider than the label would
			// give a negative ox, which is replaced by a 2 pixel margin.
			ox = (width - w) / 2;

			if ( ox < 0 ) ox = 2;
			g.drawString(getLines()[i], ox, y );
		}

		// Restores the caller's colour and the font style read before drawing, so later painting
		// on g is unaffected.
		g.setColor( c );
		g.setFont(g.getFont().deriveFont(tmpFontMap));
	}

	public Color getFontColor() {
		return fontColor;
	}

	public void setFontColor(Color fontColor) {
		this.fontColor = fontColor;
	}

	public int getHorizontalOffset() {
		return horizontalOffset;
	}

	public void setHorizontalOffset(int horizontalOffset) {
		this.horizontalOffset = horizontalOffset;
	}

	public String[] getLines() {
		return lines;
	}

	public void setLines(String[] lines) {
		this.lines = lines;
	}

	public int getVerticalOffset() {
		return verticalOffset;
	}

	public void setVerticalOffset(int verticalOffset) {
		this.verticalOffset = verticalOffset;
	}

	public int getFontMap() {
		return fontMap;
	}

	public void setFontMap(int fontMap) {
		this.fontMap = fontMap;
	}
}
