package au.jalrara.app.ui.symbols;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * This class implements a symbol that when drawn displays text.
 */
public class TextSymbol extends AbstractSymbol {
	protected String text_;
	/**
	 * When null, doDraw sizes the current Graphics font to the requested size instead.
	 */
	protected Font   font_;
	
	/**
	 * Constructor
	 * @param text the text to display
	 */
	public TextSymbol( String text) {
		// Null is accepted here, but drawing a null text makes Graphics.drawString throw
		// NullPointerException.
		text_ = text;
	}
	
	/**
	 * Set the text to be drawn
	 * @param text the text
	 */
	public void setText(String text) {
		text_ = text;
	}
	
	/**
	 * Set the font to use to draw the text. If set to null, results in the font size being set to the size requested and 
	 * everything else from the current font.
	 * @param font the font to use
	 */
	public void setFont(Font font) {
		font_ = font;
	}
	
	@Override
	public String toString() {
		return '"' + text_ + '"';
	}
	
	@Override
	public void doDraw( Graphics g, float x, float y, float size) {
		Font font = g.getFont();
		
		// The XOR mode and any font set below stay on g after this method returns.
		if( isXOR())
			g.setXORMode(Color.white);
		
		if( font_ == null) {
			// The float size is compared with the int font size, so a size such as 12.5 derives a
			// new font on every draw.
			if( font.getSize() != size) {
				font = font.deriveFont(size);
				g.setFont(font);
			}
		}
		else if( !font.equals(font_)) {
			g.setFont(font_);
		}
		// Coordinates are truncated to int and mark the left end of the text baseline.
		g.drawString(text_, (int) x, (int) y);
	}
	
	@Override
	public AbstractSymbol cloneSymbol(Color c) {
		TextSymbol es = new TextSymbol(this.text_);
		es.font_      = this.font_;
		es.setColor(c);
		es.setAlpha(this.alpha);
		es.setRotation(rotation);
		
		return es;
	}
	
	/**
	 * Set the string to be displayed by this symbol. This is a convenience method and expects the object type to be a String.
	 * @param o a String object.
	 */
	@Override
	public void setData(Object o) {
		// Null and non-String values leave the current text unchanged.
		if( o == null ) return;
		if( o instanceof String) {
			text_ = (String) o;
		}
	}
}
