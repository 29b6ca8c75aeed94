/*
 * Paints one or more symbols side by side as a Swing icon. Each symbol is size_ pixels square,
 * with space_ pixels between neighbours, and colours cycle through colour_ by index.
 */
package au.jalrara.app.ui.symbols;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * SymbolIcon implements Icon, so Symbols can be rendered as icons.
 * It can accept single or multiple symbols and colours.
 */
public class SymbolIcon implements Icon {
	protected Symbol[] symbol_;
	protected int size_ = 8;
	protected int space_ = 2;
	protected Color[] colour_;

	public SymbolIcon(Symbol symbol, Color colour) {
		symbol_ = new Symbol[] { symbol };
		// A null colour leaves colour_ null, so paintIcon keeps whatever colour the Graphics
		// already has.
		if (colour != null) colour_ = new Color[] { colour };
	}

	public SymbolIcon(Symbol symbol, Color colour, int size) {
		this(symbol, colour);
		size_ = size;
	}

	public SymbolIcon(Symbol[] symbol, Color[] colour) {
		symbol_ = symbol;
		colour_ = colour;
		// An empty array becomes null, so paintIcon never takes i % 0.
		if (colour != null && colour.length == 0)
			colour_ = null;
	}

	public SymbolIcon(Symbol[] symbol, Color[] colour, int size, int space) {
		this(symbol, colour);
		size_ = size;
		space_ = space;
	}

	public SymbolIcon(Symbol[] symbol, Color colour, int size, int space) {
		symbol_ = symbol;
		if (colour != null) 
			colour_ = new Color[] { colour };
		size_ = size;
		space_ = space;
	}

	public int getSize() {
		return size_;
	}

	public void setSize(int size) {
		this.size_ = size;
	}

	public int getSpace() {
		return space_;
	}

	public void setSpace(int space) {
		this.space_ = space;
	}

	public int getIconHeight() {
		return size_;
	}

	public int getIconWidth() {
		// For 3 symbols with size 8 and space 2, the width is 24 + 4 = 28.
		return (size_ * symbol_.length) + (space_ * (symbol_.length - 1));
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		for (int i = 0; i < symbol_.length; i++) {
			if (colour_ != null) g.setColor(colour_[i % colour_.length]);
			// Symbols draw around their centre, so each is offset by half a cell. Symbol i sits at
			// x + 4 + i * 10 with the default size and spacing.
			symbol_[i].draw(g, x + size_/2 + i*(size_+space_), y + size_/2, size_);
		}
	}

}
