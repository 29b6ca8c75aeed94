/*
 * Holds the settings of a map legend (title, fonts, border, foreground and background colours) and
 * an ordered list of style rows and separators, and turns them into a SymbolPlotKey. Callers fill
 * it through the setters, addStyle and addSeparator. The static createPlotKey later reaches the
 * key through ShapeManager and StyleManager and replays the list in insertion order. For each
 * style row it asks the StyleManager for its ShapeStyle and picks a row kind from the style code,
 * so rows in the legend follow the order of the add calls.
 */
package au.jalrara.dmpl.geom.readers;

import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.dmpl.plot.primitives.PlotKey;
import au.jalrara.dmpl.plot.primitives.SymbolPlotKey;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.border.LineBorder;

////////////////////////////////////////////////////////////////////////////////
// Class StyleKey
class StyleKey
{
  ////////////////////////////////////////////////////////////////////////////
  // Class StyleElement
  class StyleElement
  {
    /**
     * createPlotKey matches this code against the StyleReader constants and passes it with
     * styleName to StyleManager.getShapeStyle; label is the text shown on the row.
     */
    int style;
    String styleName;
    String label;
    public StyleElement(int style, String styleName, String label)
    {
      this.style = style;
      this.styleName = styleName;
      this.label = label;
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Class SeparatorElement
  class SeparatorElement
  {
  }

  private String title = null;
  private Font titleFont = null;
  private Font font = null;
  /**
   * The border colour is used both for the key's LineBorder and for every separator row.
   */
  private Color border = Color.black;
  private Color foreground = Color.black;
  private Color background = Color.white;

  /**
   * Raw list that mixes StyleElement and SeparatorElement objects in the order they were added;
   * createPlotKey tells them apart with instanceof.
   */
  private ArrayList elements = new ArrayList();

  public StyleKey()
  {
  }

  ///////////////////////////////////////////////// StyleKey110
  public void setTitle(String title)
  {
    this.title = title;
  }

  ///////////////////////////////////////////////// StyleKey120
  public String getTitle()
  {
    return title;
  }

  ///////////////////////////////////////////////// StyleKey130
  public void setTitleFont(Font titleFont)
  {
    this.titleFont = titleFont;
  }

  ///////////////////////////////////////////////// StyleKey140
  public Font getTitleFont()
  {
    return titleFont;
  }

  ///////////////////////////////////////////////// StyleKey150
  public void setFont(Font font)
  {
    this.font = font;
  }

  ///////////////////////////////////////////////// StyleKey160
  public Font getFont()
  {
    return font;
  }

  ///////////////////////////////////////////////// StyleKey210
  public void setBorder(Color border)
  {
    this.border = border;
  }

  ///////////////////////////////////////////////// StyleKey220
  public Color getBorder()
  {
    return border;
  }

  ///////////////////////////////////////////////// StyleKey230
  public void setForeground(Color foreground)
  {
    this.foreground = foreground;
  }

  ///////////////////////////////////////////////// StyleKey240
  public Color getForeground()
  {
    return foreground;
  }

  ///////////////////////////////////////////////// StyleKey250
  public void setBackground(Color background)
  {
    this.background = background;
  }

  ///////////////////////////////////////////////// StyleKey260
  public Color getBackground()
  {
    return background;
  }

  ///////////////////////////////////////////////// StyleKey310
  public void addStyle(int style, String styleName, String label)
  {
    elements.add(new StyleElement(style, styleName, label));
  }

  ///////////////////////////////////////////////// StyleKey320
  public void addSeparator()
  {
    elements.add(new SeparatorElement());
  }

  ///////////////////////////////////////////////// StyleKey410
  public final static PlotKey createPlotKey(ShapeManager shapeManager)
  {
    SymbolPlotKey plotKey = new SymbolPlotKey();
    // Fixed size for the square symbols in polyline-fill and grid rows, and fixed length for line
    // rows; POINTS rows use the style's own symbol size instead.
    float symbolSize = 12;
    int lineLength = 30;

    // A missing link anywhere in the chain from shapeManager to StyleManager to StyleKey yields
    // null, so callers must handle a null key.
    if (shapeManager == null) return null;
    StyleManager styleManager = shapeManager.getStyleManager();
    if (styleManager == null) return null;
    StyleKey key = styleManager.getStyleKey();
    if (key == null) return null;

    plotKey.setTitle(key.getTitle());
    // When a body font is set, the title font is copied as well, even if it is null; a non-null
    // title font is then applied in either case, so a title font that is given always reaches the
    // plot key.
    if (key.getFont() != null)
    {
      plotKey.setFont(key.getFont());
      plotKey.setTitleFont(key.getTitleFont());
    }

    if (key.getTitleFont() != null)
    {
      plotKey.setTitleFont(key.getTitleFont());
    }

    plotKey.setBackground(key.getBackground());
    plotKey.setForeground(key.getForeground());
    plotKey.setBorder(new LineBorder(key.getBorder()));

    for (int i = 0; i < key.elements.size(); i++)
    {
      Object elem = key.elements.get(i);
      if (elem instanceof SeparatorElement)
      {
        plotKey.addSeparatorRow(key.getBorder());
        continue;
      }
      else if (elem instanceof StyleElement)
      {
        StyleElement se = (StyleElement)elem;
        // An element whose style cannot be resolved adds no row, and a style code outside the four
        // cases below is skipped without error as well.
        ShapeStyle shapeStyle = styleManager.getShapeStyle(se.style, se.styleName);
        if (shapeStyle == null) { continue; }

        switch (se.style)
        {
        case StyleReader.STYLE_POINTS:
          plotKey.addSymbolRow(se.label, shapeStyle.getPointSymbol(),
            shapeStyle.getPointSymbolSize(),shapeStyle.getPointColour());
          break;
        case StyleReader.STYLE_GRAPH:
          plotKey.addLineRow(se.label, lineLength, shapeStyle.getLineColour());
          break;
        case StyleReader.STYLE_POLYLINE:
        {
          // A filled polyline shows as a filled square in the fill colour overlaid by a black open
          // square, both of size 12, with no line segment (length 0 and a null line colour).
          if (shapeStyle.getFillColour() != null)
          {
            plotKey.addKeyRow(se.label,
              new Symbol[] {Symbols.getStandardSymbol(Symbols.FILLED_SQUARE),
                Symbols.getStandardSymbol(Symbols.OPEN_SQUARE)},
              new float[] {symbolSize, symbolSize},
              new Color[] {shapeStyle.getFillColour(), Color.black},
              0, null);
          }
          else
          {
            // Without a fill, the row is a line of length 30 in the line colour. The point symbol
            // is added only when the style has one; otherwise a null symbol, a null colour and
            // size 0 are passed.
            Symbol psym = null;
            Color pc = null;
            float ps = 0;
            if (shapeStyle.getPointSymbol() != null)
            {
              psym = shapeStyle.getPointSymbol();
              pc = shapeStyle.getPointColour();
              ps = shapeStyle.getPointSymbolSize();
            }

            plotKey.addKeyRow(se.label, new Symbol[] {psym},
              new float[] {ps}, new Color[] {pc}, lineLength,
              shapeStyle.getLineColour());
          }
          break;
        }
        case StyleReader.STYLE_GRID:
          // Grid styles are keyed by an open square drawn in the style's label colour.
          plotKey.addSymbolRow(se.label, Symbols.getStandardSymbol(Symbols.OPEN_SQUARE), symbolSize, shapeStyle.getLabelColour());
          break;
        }
      }
    }

    return plotKey;
  }
}
