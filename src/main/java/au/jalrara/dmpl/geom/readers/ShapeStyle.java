package au.jalrara.dmpl.geom.readers;

import au.jalrara.app.ui.ColourTable;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.UIComponent;
import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.ui.symbols.Symbols;

import java.awt.Color;
import java.awt.Font;

/*
the attributes of a type of shape (point, line, polygon, polgyon2, etc)
are classed into style and fields
style attributes include point color, symbol, line colour, line style
field attributes include label color, style (bold, italics, etc), horizontal
vertical justification, etc.
encapsulates the style and font elements to classify attributes of points, lines
and polygons helps in having attribute sets for different theme shapes.
*/
public class ShapeStyle {
	//style element of the atribute set
	private String 	styleName;
	/**
	 * Fields not set through a setter or getDefaultStyle stay null or zero, so getters can return
	 * null colours, symbols, fonts and line styles.
	 */
	private ColourTable colorTable;
	
	private Color 	pointColour;
	private Symbol 	pointSymbol;
	private float 	pointSymbolSize;
	private Color 	lineColour;
	private float 	lineThickness;
	private float[] lineStyle;
	private Color 	fillColour;
	private int 	fillStyle;
	
	private Font 	labelFont;
	private Symbol 	labelSymbol;
	private float 	labelSymbolSize;
	private Color 	labelColour;
	/**
	 * Justification defaults of 0.0 horizontal and 0.5 vertical. getDefaultStyle sets the same
	 * values again for cases 1 and 2.
	 */
	private float	labelHorizJustification = 0.0f;
	private float	labelVertJustification = 0.5f;
	private	float	labelRotation = 0.0f;
	
	public ShapeStyle(String styleName) {
		this.styleName = styleName;
	}
	
	/**
	 * Gets the name of this style.
	 * 
	 * @return The style name.
	 */
	public String getStyleName() {
		return styleName;
	}
	
	public Color getPointColour() {
		return pointColour;
	}
	
	public void setPointColour(Color cl) {
		this.pointColour = cl;
	}
	
	public Symbol getPointSymbol() {
		return pointSymbol;
	}
	
	public void setPointSymbol(Symbol pointSymbol) {
		this.pointSymbol = pointSymbol;
	}
	
	public float getPointSymbolSize() {
		return pointSymbolSize;
	}
	
	public void setPointSymbolSize(float pointSymbolSize) {
		this.pointSymbolSize = pointSymbolSize;
	}
	
	public Color getLineColour() {
		return lineColour;
	}
	
	public void setLineColour(Color lineColour) {
		this.lineColour = lineColour;
	}
	
	public float getLineThickness() {
		return lineThickness;
	}
	
	public void setLineThickness(float lineThickness) {
		this.lineThickness = lineThickness;
	}
	
	public float[] getLineStyle() {
		return lineStyle;
	}
	
	public void setLineStyle(float[] lineStyle) {
		this.lineStyle = lineStyle;
	}
	
	public Color getFillColour() {
		return fillColour;
	}
	
	public void setFillColour(Color fillColour) {
		this.fillColour = fillColour;
	}
	
	public int getFillStyle() {
		return fillStyle;
	}
	
	public void setFillStyle(int fillStyle) {
		this.fillStyle = fillStyle;
	}
	
	public Color getLabelColour() {
		return labelColour;
	}

	public void setLabelColour(Color labelColour) {
		this.labelColour = labelColour;
	}

	public Font getLabelFont() {
		return labelFont;
	}

	public void setLabelFont(Font labelFont) {
		this.labelFont = labelFont;
	}

	public Symbol getLabelSymbol() {
		return labelSymbol;
	}
	
	public void setLabelSymbol(Symbol labelSymbol) {
		this.labelSymbol = labelSymbol;
	}
	
	public float getLabelSymbolSize() {
		return labelSymbolSize;
	}
	
	public void setLabelSymbolSize(float labelSymbolSize) {
		this.labelSymbolSize = labelSymbolSize;
	}


	public float getLabelHorizJustification() {
		return labelHorizJustification;
	}

	public void setLabelHorizJustification(float labelHorizJustification) {
		this.labelHorizJustification = labelHorizJustification;
	}

	public float getLabelVertJustification() {
		return labelVertJustification;
	}

	public void setLabelVertJustification(float labelVertJustification) {
		this.labelVertJustification = labelVertJustification;
	}

	public float getLabelRotation() {
		return labelRotation;
	}

	public void setLabelRotation(float labelRotation) {
		this.labelRotation = labelRotation;
	}

	/**
	 * Returns a Style Instance for the specified type of shape. 
	 * Unknown types get a style with no settings applied.
	 * @param type the shape type
	 * @return the style instance corresponding to the shape type
	 */
	public static final ShapeStyle getDefaultStyle(String styleName, int type) {
		// Each call builds a new instance. Any type other than 1 to 4 returns a style holding only
		// its name.
		ShapeStyle style = new ShapeStyle(styleName);

		switch(type) {
			case StyleReader.STYLE_POINTS:
				style.pointColour = Color.red;
				style.pointSymbol = Symbols.getStandardSymbol(Symbols.FILLED_TRIANGLE);
				style.pointSymbolSize = 8;
				// The label font comes from the "shape.point.font" key, with "dialog-12" passed as
				// the default.
				style.labelFont =
					GUIUtilities.getFontByLabel("shape.point.font", "dialog-12");
				style.labelColour = Color.black; 
				style.labelHorizJustification = 0.0f;
				style.labelVertJustification = 0.5f;
				style.labelRotation = 0.0f;
				break;
	
			case StyleReader.STYLE_POLYLINE:
				style.lineColour = Color.black ;
				style.pointColour = Color.blue;
				style.labelSymbol = Symbols.getStandardSymbol(Symbols.FILLED_CIRCLE);
				style.labelSymbolSize = 8.0f;
				style.lineThickness = 1 ;
				style.lineStyle = Draw.LS_SOLID;
				style.labelFont =
					GUIUtilities.getFontByLabel("shape.polyline.font", "dialog-12");
				style.labelColour = Color.black; 
				style.labelHorizJustification = 0.0f;
				style.labelVertJustification = 0.5f;
				style.labelRotation = 0.0f;
				break;
	
			case StyleReader.STYLE_GRAPH: 
				style.pointColour = Color.green ;
				// The point symbol is left null here while a symbol size is still set.
				style.pointSymbol = null;
				style.pointSymbolSize = 8 ;
				style.lineColour = Color.black;
				style.lineThickness = 1;
				style.lineStyle = Draw.LS_SOLID;
				break;
	
			// Only line settings are given, so fill colour and fill style stay unset.
			case StyleReader.STYLE_GRID:
				style.lineColour = Color.black;
				style.lineThickness = 1;
				style.lineStyle = Draw.LS_SOLID;
				break;
	
			default:
				break;
	
		} // switch
		return style;
	}

	public ColourTable getColorTable() {
		return colorTable;
	}

	public void setColorTable(ColourTable cTable) {
		colorTable = cTable;
	}
	
	public void setColorTable(String cTable) {
		// Builds a new table from the string on each call, replacing any existing one.
		colorTable = new ColourTable(cTable);
	}
	
	public void setXOR(boolean b) {
		// Only symbols that are UIComponents receive the XOR flag; other symbols are left
		// unchanged.
		if (labelSymbol != null && labelSymbol instanceof UIComponent) {
			((UIComponent)labelSymbol).setXOR(b);
		}
		if (pointSymbol != null && pointSymbol instanceof UIComponent) {
			((UIComponent)pointSymbol).setXOR(b);
		}
	}
	
}// ShapeStyle
