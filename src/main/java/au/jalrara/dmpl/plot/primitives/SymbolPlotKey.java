package au.jalrara.dmpl.plot.primitives;

import au.jalrara.app.text.StringSupport;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.symbols.Symbol;
import au.jalrara.dmpl.geom.GeoPoint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.swing.border.LineBorder;

/**
 * A plot key that can display a custom sort of symbols.
 * <p>
 * Key enhances the functionality of standard plot key class by allowing custom
 * rows to be added to the key description. Rows can be made of: line(s) or
 * symbol(s) or both, and a special horizontal line row can be added for
 * separating different classes of symbols into groups. Symbol rows may have a
 * text labels.
 */

public class SymbolPlotKey extends PlotKey {
	/**
	 * Holds the RowInfo entries in insertion order and is the lock that sizing and painting hold
	 * while they walk the rows.
	 */
	private Vector symbolSet = new Vector();
	private int vgap = 4;
	private int hgap = 4;
	private float maxLabelWidth = 0;
	private float maxSymbolWidth = 0;
	private float maxRowWidth = 0;
	/**
	 * -1 means no grid: unless both are set, the key is laid out and painted as one column.
	 */
	private int rows = -1, columns = -1;
	private String titleText = null;
	private Font titleFont = null;
	private String defaultTitleFont = "dialog-bold-11";

	/**
	 * Creates a plot key with no associated data layer.
	 */
	public SymbolPlotKey() {
		// Unlike the other constructors, this one sets no label font or border.
		super(null, RIGHT, TOP, false);
	}

	/**
	 * Creates a symbol plot key.
	 * 
	 * @param dataLayer
	 *            the data layer with which the plot key is associated.
	 * @param dockedLocation
	 *            the position of the docked plot key.
	 * @param undockedLocation
	 *            the initial position the plot key when undocked.
	 * @param docked
	 *            whether the plot key is initially docked.
	 */
	public SymbolPlotKey(DataLayerInterface dataLayer, int dockedLocation, int undockedLocation, boolean docked) {
		super(dataLayer, dockedLocation, undockedLocation, docked);
		setFont(GUIUtilities.getFontByLabel("symbol.key.label.font", "dialog-11"));
		setBorder(LineBorder.createBlackLineBorder());
	}

	/**
	 * Creates a symbol plot key with a title.
	 * 
	 * @param dataLayer
	 *            the data layer with which the plot key is associated.
	 * @param dockedLocation
	 *            the position of the docked plot key.
	 * @param undockedLocation
	 *            the initial position the plot key when undocked.
	 * @param docked
	 *            whether the plot key is initially docked.
	 * @param title
	 *            the title of the plot legend.
	 */
	public SymbolPlotKey(DataLayerInterface dataLayer, int dockedLocation, int undockedLocation, boolean docked,
			String title) {
		// The default title font is applied even if setTitle already chose one, so a title font
		// set earlier is replaced.
		this(dataLayer, dockedLocation, undockedLocation, docked);
		setTitle(title);
		setTitleFont(defaultTitleFont);
	}

	/**
	 * Creates a multi-column symbol plot key.
	 * 
	 * @param dataLayer
	 *            the data layer with which the plot key is associated.
	 * @param dockedLocation
	 *            the position of the docked plot key.
	 * @param undockedLocation
	 *            the initial position the plot key when undocked.
	 * @param docked
	 *            whether the plot key is initially docked.
	 * @param rows
	 *            the number of rows in a multi-column symbol key
	 * @param columns
	 *            the number of columns in a multi-column symbol key
	 */
	public SymbolPlotKey(DataLayerInterface dataLayer, int dockedLocation, int undockedLocation, boolean docked,
			int rows, int columns) {
		super(dataLayer, dockedLocation, undockedLocation, docked);
		this.rows = rows;
		this.columns = columns;
		setFont(GUIUtilities.getFontByLabel("symbol.key.label.font", "dialog-11"));
		setBorder(LineBorder.createBlackLineBorder());
	}

	/**
	 * Creates a multi-column symbol plot key.
	 * 
	 * @param dataLayer
	 *            the data layer with which the plot key is associated.
	 * @param dockedLocation
	 *            the position of the docked plot key.
	 * @param undockedLocation
	 *            the initial position the plot key when undocked.
	 * @param docked
	 *            whether the plot key is initially docked.
	 * @param rows
	 *            the number of rows in a multi-column symbol key
	 * @param columns
	 *            the number of columns in a multi-column symbol key
	 * @param title
	 *            the title of the plot legend.
	 */
	public SymbolPlotKey(DataLayerInterface dataLayer, int dockedLocation, int undockedLocation, boolean docked,
			int rows, int columns, String title) {
		this(dataLayer, dockedLocation, undockedLocation, docked, rows, columns);
		setTitle(title);
		setTitleFont(defaultTitleFont);
	}

	/**
	 * Clears the rows already present in the plot key.
	 */
	public void clearRows() {
		GUIUtilities.invalidate(this);
		symbolSet.removeAllElements();
		GUIUtilities.validate(this);
	}

	/* PUBLIC METHODS - ROWS ADDITION */

	/**
	 * Adds a symbol-label row to the the plot key.
	 * 
	 * @param label
	 *            the label string
	 * @param symbol
	 *            the symbol used in the key row
	 * @param size
	 *            the symbol size in pixels
	 * @param colour
	 *            the symbol colour
	 */
	public void addSymbolRow(String label, Symbol symbol, float size, Color colour) {
		addKeyRow(label, new Symbol[] { symbol }, new float[] { size }, new Color[] { colour }, 0, null);
	}

	/**
	 * Adds a horizontal line separator row to the the plot key.
	 * 
	 * @param lineColour
	 *            the colour of the horizontal separation line.
	 */
	public void addSeparatorRow(Color lineColour) {
		// A lineLength of -1 marks a separator: it has no label or symbols, and painting draws it
		// across the middle three quarters of the key.
		addKeyRow(null, null, null, null, -1, lineColour);
	}

	/**
	 * Adds a line-label row to the the plot key.
	 * 
	 * @param label
	 *            the label string.
	 * @param lineLength
	 *            the length of the symbol used on the left side of the label.
	 *            Set this to zero for no symbol to be shown.
	 * @param lineColour
	 *            the colour of the line.
	 */
	public void addLineRow(String label, int lineLength, Color lineColour) {
		// A lineLength of 0 draws no line, so only the label shows.
		addKeyRow(label, null, null, null, lineLength, lineColour);
	}

	/**
	 * Adds a row to the the plot key.
	 * 
	 * @param label
	 *            the label string.
	 * @param symbols
	 *            the symbols array used in the key row
	 * @param symbolSizes
	 *            the symbols sizes
	 * @param symbolColours
	 *            the symbols colours
	 * @param lineLength
	 *            the row line length when the row is used to show a line
	 *            instead of a symbol
	 * @param lineColour
	 *            the line colour when the row is used to show a line instead of
	 *            a symbol
	 */
	public void addKeyRow(String label, Symbol[] symbols, float[] symbolSizes, Color[] symbolColours, int lineLength,
			Color lineColour) {
		// The arrays are stored as given. symbolSizes and symbolColours are indexed by position in
		// symbols, so they must be at least as long.
		GUIUtilities.invalidate(this);
		RowInfo info = new RowInfo();
		info.label = label;
		info.symbols = symbols;
		info.symbolSizes = symbolSizes;
		info.symbolColours = symbolColours;
		info.lineLength = lineLength;
		info.lineColour = lineColour;
		symbolSet.addElement(info);
		GUIUtilities.validate(this);
	}

	/* CONTAINER METHODS */

	/**
	 * Returns the preferred size of the plot key.
	 * 
	 * @return the preferred size
	 */
	public Dimension getPreferredSize() {
		// This uses the same test as paint, so the size computed here matches the layout that gets
		// drawn.
		if ((rows == -1) || (columns == -1))
			return getSizeWithNoRowsAndCols();
		else
			return getSizeWithRowsAndCols();
	}

	private Dimension getSizeWithRowsAndCols() {
		float rowWidth = 0, totalRowWidth = 0, rowHeight = 0, maxHeight = 0;
		int rowCount = 0;
		float height = 0;
		synchronized (symbolSet) {
			if (symbolSet.size() == 0)
				return new Dimension(0, 0);
			FontMetrics fm = getFontMetrics(getFont());
			// These maxima are reset and rebuilt here, and paint reads them back. A size pass must
			// run before painting, or rows are placed with stale widths.
			maxLabelWidth = 0;
			maxSymbolWidth = 0;
			maxRowWidth = 0;
			int fontHeight = fm.getHeight();
			for (int i = 0; i < columns; i++) {
				for (int k = 0; k < rows; k++) {
					// Indexes come from the column plus a running counter. If rows and columns ask
					// for more entries than have been added, elementAt throws
					// ArrayIndexOutOfBoundsException.
					RowInfo ri = (RowInfo) symbolSet.elementAt(i + rowCount);
					rowWidth = 0;
					rowHeight = fontHeight;
					for (int j = 0; (ri.symbols != null) && (j < ri.symbols.length); j++) {
						if (ri.symbolSizes[j] > maxSymbolWidth)
							maxSymbolWidth = ri.symbolSizes[j];
						if (ri.symbolSizes[j] > rowHeight)
							rowHeight = ri.symbolSizes[j];
					}
					if (ri.lineLength > maxSymbolWidth)
						maxSymbolWidth = ri.lineLength;
					int labelLength = (ri.label != null) ? fm.stringWidth(ri.label) : 0;
					if (labelLength > maxLabelWidth)
						maxLabelWidth = labelLength;
					// Running maxima are used, so a column is as wide as the widest row seen so
					// far. For example, symbol 10 + hgap 4 + label 40 gives 54.
					rowWidth = maxSymbolWidth + hgap + maxLabelWidth;
					if (rowWidth > maxRowWidth)
						maxRowWidth = rowWidth;
					height += vgap;
					height += rowHeight;
					if (k < (rows - 1))
						rowCount++;
				}
				if (height > maxHeight)
					maxHeight = height;
				height = 0;
				// Each column takes the widest row so far, so the final total gives every column
				// the final maxRowWidth. Paint steps each column along by maxRowWidth too.
				totalRowWidth = maxRowWidth * (i + 1);
			}

			Insets insets = getInsets();
			Dimension dim = new Dimension(0, 0);
			dim.width = (int) totalRowWidth;
			dim.height = (int) maxHeight;
			// hgap pads both sides. Only one vgap is added because each row already added a vgap
			// above itself.
			dim.width += insets.left + insets.right + (hgap * 2);
			dim.height += insets.top + insets.bottom + (vgap);
			// Now the title.
			if ((titleText != null) && !titleText.equals("")) {
				FontMetrics tfm = getFontMetrics(getTitleFont());
				// The title may span several lines, split at newline or carriage-return
				// characters.
				String[] titleLines = StringSupport.split(titleText, "\n\r", 10);
				for (int i = 0; i < Array.getLength(titleLines); i++) {
					dim.height += fontHeight + vgap;
					int titleWidth = tfm.stringWidth(titleLines[i]);
					// The key widens to fit the widest title line, with the same padding as the
					// rows.
					dim.width = Math.max(dim.width, titleWidth + insets.left + insets.right + (hgap * 2));
				}
			}
			return dim;
		}
	}

	private Dimension getSizeWithNoRowsAndCols() {
		synchronized (symbolSet) {
			if (symbolSet.size() == 0)
				return new Dimension(0, 0);
			float height = 0;
			maxLabelWidth = 0;
			maxSymbolWidth = 0;

			FontMetrics fm = getFontMetrics(getFont());
			int fontHeight = fm.getHeight();
			for (int i = 0; i < symbolSet.size(); i++) {
				RowInfo ri = (RowInfo) symbolSet.elementAt(i);
				float rowHeight = fontHeight;
				for (int j = 0; (ri.symbols != null) && (j < ri.symbols.length); j++) {
					if (ri.symbolSizes[j] > maxSymbolWidth)
						maxSymbolWidth = ri.symbolSizes[j];
					if (ri.symbolSizes[j] > rowHeight)
						rowHeight = ri.symbolSizes[j];
				}
				if (ri.lineLength > maxSymbolWidth)
					maxSymbolWidth = ri.lineLength;
				// Labels may be null here, for example on separator rows, and then add no width.
				if (ri.label != null) {
					int labelLength = fm.stringWidth(ri.label);
					if (labelLength > maxLabelWidth)
						maxLabelWidth = labelLength;
				}
				height += vgap;
				height += rowHeight;
			}
			Insets insets = getInsets();
			Dimension dim = new Dimension(0, 0);
			// For example, symbol column 12 + hgap 4 + label 60 = 76, before insets and two more
			// hgaps are added.
			dim.width = (int) (maxSymbolWidth + hgap + maxLabelWidth);
			dim.height = (int) height;
			dim.width += insets.left + insets.right + (hgap * 2);
			dim.height += insets.top + insets.bottom + (vgap);
			// Now the title.
			if ((titleText != null) && !titleText.equals("")) {
				FontMetrics tfm = getFontMetrics(getTitleFont());
				String[] titleLines = StringSupport.split(titleText, "\n\r", 10);
				for (int i = 0; i < Array.getLength(titleLines); i++) {
					dim.height += fontHeight + vgap;
					int titleWidth = tfm.stringWidth(titleLines[i]);
					dim.width = Math.max(dim.width, titleWidth + insets.left + insets.right + (hgap * 2));
				}
			}
			return dim;
		}
	}

	/* GETTER/SETTER METHODS */

	/**
	 * Sets the key title for the legend.
	 * 
	 * @param title
	 *            the title string.
	 */
	public void setTitle(String title) {
		titleText = title;
		// A title font chosen earlier is kept; the default applies only when none is set.
		if (titleFont == null)
			setTitleFont(defaultTitleFont);
	}

	/**
	 * Returns the key title for the legend.
	 * 
	 * @return the title string.
	 */
	public String getTitle() {
		return titleText;
	}

	/**
	 * Sets the font used to draw the key title
	 * 
	 * @param fontCode
	 *            the key for retrieving the font from the font table
	 */
	public void setTitleFont(String fontCode) {
		// This uses the same lookup label as the body font in the constructors, with fontCode as
		// the second argument.
		titleFont = GUIUtilities.getFontByLabel("symbol.key.label.font", fontCode);
	}

	/**
	 * Sets the font used to draw the key title
	 * 
	 * @param font
	 *            the font itself
	 */
	public void setTitleFont(Font font) {
		titleFont = font;
	}

	/**
	 * Gets the font used to draw the key title. If not set it just uses the
	 * default
	 * 
	 * @return the font itself
	 */
	public Font getTitleFont() {
		// The default font is set lazily, so this never returns null when getFontByLabel returns a
		// font.
		if (titleFont == null)
			setTitleFont(defaultTitleFont);
		return titleFont;
	}

	/**
	 * Paints the plot key.
	 * 
	 * @param g
	 *            the graphics in which to draw
	 */
	public void paint(Graphics g) {
		g = prePaintTestGraphics(g);
		super.paint(g);
		if ((rows == -1) || (columns == -1))
			drawPlotKeyWithNoRowsAndCols(g);
		else
			drawPlotKeyWithRowsAndCols(g);
		// Called after drawing so it receives the graphics returned by prePaintTestGraphics.
		postPaintTestGraphics(g);
	}

	/**
	 * Draws the title and the key rows laid out in columns.
	 * 
	 * @param g
	 *            the panel graphics
	 */
	private void drawPlotKeyWithRowsAndCols(Graphics g) {
		float x, y;
		synchronized (symbolSet) {
			if (symbolSet.size() == 0)
				return;
			Insets insets = getInsets();
			Dimension size = getSize();
			float top = insets.top + vgap;
			float left = insets.left + hgap;

			float right = size.width - insets.right - hgap;
			float height = top;

			FontMetrics fm = getFontMetrics(getFont());
			// Leading is excluded here, while the size pass uses the full getHeight.
			float fontHeight = (float) fm.getHeight() - fm.getLeading();
			// We start with a title if it is there.
			if ((titleText != null) && !titleText.equals("")) {
				Font symbolTextFont = getFont();
				g.setFont(getTitleFont());
				FontMetrics tfm = getFontMetrics(getTitleFont());
				float titleFontHeight = (float) tfm.getHeight() - tfm.getLeading();
				String[] titleLines = StringSupport.split(titleText, "\n\r", 10);
				for (int i = 0; i < Array.getLength(titleLines); i++) {
					// top advances with each title line, so the rows and every column start below
					// the title.
					top += titleFontHeight;
					height = top;
					// Centres the line between left and right. For example, left 5, right 105,
					// text width 40 gives x = 5 + 50 - 20 = 35.
					x = left + ((right - left) / 2) - tfm.stringWidth(titleLines[i]) / 2;
					y = height - titleFontHeight / 2;
					Draw.string(g, titleLines[i], x, y, 0, 0.5);
				}
				// Restores the body font so the row labels are not drawn in the title font.
				g.setFont(symbolTextFont);
			}
			int rowCount = 0;
			x = 0;
			y = 0;
			// Now we get rows and columns.
			for (int i = 0; i < columns; i++) {
				for (int k = 0; k < rows; k++) {
					RowInfo ri = (RowInfo) symbolSet.elementAt(i + rowCount);
					float rowHeight = fontHeight;
					if (ri.symbols != null) {
						for (int j = 0; j < ri.symbols.length; j++) {
							// The row grows to its largest symbol, rounded to whole pixels.
							if (ri.symbolSizes[j] > rowHeight)
								rowHeight = Math.round(ri.symbolSizes[j]);
						}
					}
					x = left + maxSymbolWidth / 2;
					// y is the middle of the row's slot, vgap included. For example, height 20,
					// rowHeight 14, vgap 4 gives y = 29.
					y = height + (rowHeight + vgap) / 2;
					// A positive lineLength draws a line of that length from left; a negative one
					// draws a separator; 0 draws nothing.
					if (ri.lineLength > 0) {
						g.setColor(ri.lineColour);
						Draw.line(g, left, y, left + ri.lineLength, y);
					} else if (ri.lineLength < 0) {
						g.setColor(ri.lineColour);
						// The separator is inset by one eighth of the inner width on each side.
						// For an inner width of 80, it runs from left+10 to right-10.
						Draw.line(g, left + ((right - left) / 8), y, right - ((right - left) / 8), y);
					}
					if (ri.symbols != null) {
						// All symbols of a row share one centre, so later ones in the array are
						// drawn over earlier ones.
						GeoPoint p = new GeoPoint(x, y);
						for (int j = 0; j < ri.symbols.length; j++) {
							g.setColor(ri.symbolColours[j]);
							Draw.symbol(g, ri.symbols[j], p.getX(), p.getY(), ri.symbolSizes[j]);
						}
					}
					if (ri.label != null) {
						// Labels start past the widest symbol, so they line up in one column.
						x = Math.round(left + maxSymbolWidth + hgap);
						g.setColor(Color.black);
						Draw.string(g, ri.label, x, y, 0, 0.5);
					}
					if (k < (rows - 1)) {
						rowCount++;
					}
					height += vgap;
					height += rowHeight;
				}
				// The next column starts one maxRowWidth to the right, back at the top below the
				// title.
				left += maxRowWidth;
				height = top;
			}
		}
	}

	/**
	 * Draws the title and the key rows in a single column.
	 * 
	 * @param g
	 *            the panel graphics
	 */
	private void drawPlotKeyWithNoRowsAndCols(Graphics g) {
		float x, y;
		synchronized (symbolSet) {
			if (symbolSet.size() == 0)
				return;
			Insets insets = getInsets();
			Dimension size = getSize();
			float top = insets.top + vgap;
			float left = insets.left + hgap;

			float right = size.width - insets.right - hgap;
			float height = top;

			FontMetrics fm = getFontMetrics(getFont());
			float fontHeight = (float) fm.getHeight() - fm.getLeading();
			// We start with a title if it is there.
			if ((titleText != null) && !titleText.equals("")) {
				Font symbolTextFont = getFont();
				g.setFont(getTitleFont());
				FontMetrics tfm = getFontMetrics(getTitleFont());
				float titleFontHeight = (float) tfm.getHeight() - tfm.getLeading();
				String[] titleLines = StringSupport.split(titleText, "\n\r", 10);
				for (int i = 0; i < Array.getLength(titleLines); i++) {
					top += titleFontHeight;
					height = top;
					x = left + ((right - left) / 2) - tfm.stringWidth(titleLines[i]) / 2;
					y = height - titleFontHeight / 2;
					Draw.string(g, titleLines[i], x, y, 0, 0.5);
				}
				g.setFont(symbolTextFont);
			}
			// Now we get rows.
			for (int i = 0; i < symbolSet.size(); i++) {
				RowInfo ri = (RowInfo) symbolSet.elementAt(i);
				float rowHeight = fontHeight;
				if (ri.symbols != null) {
					for (int j = 0; j < ri.symbols.length; j++) {
						if (ri.symbolSizes[j] > rowHeight)
							rowHeight = Math.round(ri.symbolSizes[j]);
					}
				}
				x = left + maxSymbolWidth / 2;
				y = height + (rowHeight + vgap) / 2;
				if (ri.lineLength > 0) {
					g.setColor(ri.lineColour);
					Draw.line(g, left, y, left + ri.lineLength, y);
				} else if (ri.lineLength < 0) {
					g.setColor(ri.lineColour);
					Draw.line(g, left + ((right - left) / 8), y, right - ((right - left) / 8), y);
				}
				if (ri.symbols != null) {
					GeoPoint p = new GeoPoint(x, y);
					for (int j = 0; j < ri.symbols.length; j++) {
						g.setColor(ri.symbolColours[j]);
						Draw.symbol(g, ri.symbols[j], p.getX(), p.getY(), ri.symbolSizes[j]);
					}
				}
				if (ri.label != null) {
					x = Math.round(left + maxSymbolWidth + hgap);
					g.setColor(Color.black);
					Draw.string(g, ri.label, x, y, 0, 0.5);
				}
				height += vgap;
				height += rowHeight;
			}
		}
	}

	/**
	 * Entry for one key row. Sizes and colours run parallel to symbols. lineLength > 0 is a line,
	 * < 0 a separator and 0 no line.
	 */
	public class RowInfo {
		protected String label;
		protected Symbol[] symbols;
		protected float[] symbolSizes;
		protected Color[] symbolColours;
		protected int lineLength;
		protected Color lineColour;
	}
}
