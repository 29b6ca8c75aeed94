/*
 * Holds a name and an optional colour for a symbol. It also writes them into the symbol's
 * description and colour fields, so the symbol itself carries them.
 */
package au.jalrara.app.ui.symbols;

import java.awt.Color;

/**
 * A small struct to contain symbol info.
 */

class SymbolInfo {
	public SymbolInfo(String name, AbstractSymbol symbol) {
		super();
		this.name = name;
		this.symbol = symbol;
		symbol.description = name;
	}

	public SymbolInfo(String name, AbstractSymbol symbol, Color c) {
		super();
		this.name = name;
		this.symbol = symbol;
		this.color = c;
		symbol.color = c;
		symbol.description = name;
	}
	public String name;
			public AbstractSymbol symbol;
			public Color color;
		}
