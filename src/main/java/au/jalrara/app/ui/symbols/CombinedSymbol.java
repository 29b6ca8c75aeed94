/*
 * Draws two symbols at one position and size, each through its own draw method, so each keeps its
 * own settings.
 */
package au.jalrara.app.ui.symbols;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Combination of 2 plot symbols into 1
 *
 */

public class CombinedSymbol extends AbstractSymbol  {
    
    protected Symbol symbol1_;
    protected Symbol symbol2_;
    
    
    public CombinedSymbol(Symbol s1, Symbol s2) {
        symbol1_ = s1;
        symbol2_ = s2;
    }
    
    public String toString() {
        return symbol1_.toString()+"+"+symbol2_.toString(); 
    }
    
    /**
     * Order matters: the second symbol is painted after the first, so it lands on top.
     */
    public void doDraw(Graphics g, float x, float y, float size) {
        symbol1_.draw(g,x,y,size);
        symbol2_.draw(g,x,y,size);
    }
    
    /**
     * The clone shares the same two part objects, so changing a part affects both symbols.
     */
    public AbstractSymbol cloneSymbol(Color c) {
        CombinedSymbol es = new CombinedSymbol(symbol1_, symbol2_);
        es.setAlpha(alpha);
        es.setColor(c);
        return es;
    }
}
