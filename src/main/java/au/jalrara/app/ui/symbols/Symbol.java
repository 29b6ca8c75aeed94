package au.jalrara.app.ui.symbols;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Interface to represent a symbol.
 */
public interface Symbol {
	
		/**
		 * Draw symbol in the Graphics object at position x,y, with the symbol
		 * sized by "size".
		 */
		public void draw(Graphics g, float x, float y, float size);
		
		/**
		 * After drawing, getWidth returns the width of the symbol drawn.
		 */
		public double getWidth();
		/**
		 * After drawing, getHeight returns the height of the symbol drawn.
		 */
		public double getHeight();
		/**
		 * Rotation of symbol.
		 */
		public int getRotation();
		/**
		 * Set rotation of symbol.
		 */
		public void setRotation(int rotation);
		/**
		 * @return true if an alpha value has been explicitly set for this symbol
		 */
		public boolean isAlphaSet();
		/**
		 * @return the alpha (transparency) value
		 */
		public float getAlpha();
		/**
		 * @param alpha the alpha value to set
		 */
		public void setAlpha(float alpha);
		
		/**
		 * Returns a clone of this symbol with a different colour.
		 */
		public Symbol cloneSymbol(Color c);
}
