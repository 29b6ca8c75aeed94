/*
 * Holds a fixed table of predefined symbols built from outline point data or from ellipse and
 * locator shapes, and finds them by int code, by name or by a text specification. The int
 * constants index the same table, and the name lookups scan it in order. The spec parser falls
 * back to sample symbols, then to composite, ellipse and bar chart forms, and recurses for each
 * composite member. Lookups by code or by name alone return the shared table instance, while the
 * colour lookup returns the result of cloneSymbol.
 */
package au.jalrara.app.ui.symbols;

import au.jalrara.app.util.ParserUtils;

import java.awt.Color;
import java.text.ParseException;
import java.util.Vector;

/**
 * This is a utility class providing methods to return the definition of the standard symbols.
 * 
 * @see au.jalrara.app.ui.symbols.Symbol
 */
public class Symbols {

	/**
	 * Each constant is the index of its entry in the symbol table below, so the table order must
	 * stay in step with these values; FILLED_FLAG, the last, equals NUMBER_SYMBOLS minus one.
	 */
	public static final int CROSS = 0;
	public static final int PLUS = 1;
	public static final int FILLED_TRIANGLE = 2;
	public static final int FILLED_SQUARE = 3;
	public static final int FILLED_DIAMOND = 4;
	public static final int FILLED_CIRCLE = 5;
	public static final int FILLED_HORIZONTAL_ELLIPSE = 6;
	public static final int FILLED_VERTICAL_ELLIPSE = 7;
	public static final int OPEN_TRIANGLE = 8;
	public static final int OPEN_SQUARE = 9;
	public static final int OPEN_DIAMOND = 10;
	public static final int OPEN_CIRCLE = 11;
	public static final int OPEN_HORIZONTAL_ELLIPSE = 12;
	public static final int OPEN_VERTICAL_ELLIPSE = 13;
	public static final int FILLED_LOCATOR = 14;
	public static final int OPEN_LOCATOR = 15;
	public static final int FILLED_BOMB = 16;
	public static final int OPEN_BOMB = 17;
	public static final int HORIZONTAL_LINE = 18;
	public static final int VERTICAL_LINE = 19;
	public static final int DIVER = 20;
	public static final int SHIP = 21;
	public static final int FILLED_INFO = 22;
	public static final int OPEN_INFO = 23;
	public static final int FILLED_FLAG = 24;
	
	/**
	 * Outline data for the general symbols: each outer element is one polyline of x,y pairs in a
	 * box centred on the origin, with coordinates mostly within -0.5 to 0.5, and closed shapes
	 * repeat their first point at the end.
	 */
	public static final float[][][] crossData = { { {-0.5f, 0.5f}, {0.5f, -0.5f} }, { {-0.5f, -0.5f }, { 0.5f, 0.5f} } };
	public static final float[][][] plusData = { { { 0.0f, -0.5f}, {0.0f, 0.5f} }, { {-0.5f, 0.0f }, { 0.5f, 0.0f} } };
	public static final float[][][] triangleData = { { {0.5f, 0.5f},{-0.5f,0.5f},{0.0f,-0.5f},{0.5f,0.5f} } };
	public static final float[][][] squareData = { { {-0.5f, -0.5f}, {0.5f, -0.5f}, {0.5f, 0.5f}, {-0.5f, 0.5f }, { -0.5f, -0.5f} } };
	public static final float[][][] diamondData = { { {0.0f, 0.707107f},{0.5f, 0.0f},{0.0f, -0.707107f},{-0.5f,0.0f}, {0.0f, 0.707107f} } };
	public static final float[][][] bombData = { { {-0.08f, 0.3f}, {-0.08f, 0.0f}, {-0.04f, -0.3f}, {-0.08f, -0.34f }, { -0.08f, -0.5f},
		                                            {-0.04f, -0.5f}, {0.0f, -0.46f}, {0.04f, -0.5f}, {0.08f, -0.5f}, { 0.08f, -0.34f},
		                                            { 0.04f, -0.3f}, { 0.08f, 0.0f}, { 0.08f, 0.3f}, { 0.06f, 0.38f}, { 0.025f, 0.5f},
		                                            {-0.025f, 0.5f}, {-0.06f, 0.38f}, { -0.08f, 0.3f} } };
	public static final float[][][] horizLineData = { { {-0.5f, 0.5f }, { 0.5f, 0.5f} } };
	public static final float[][][] vertLineData = { { {0.5f,-0.5f }, { 0.5f, 0.5f} } };
	public static final float[][][] diverData = { {{-0.28f,0.09f}, {-0.34f,0.11f}, {-0.34f,0.13f}, {-0.4f,0.13f}, {-0.4f,0.10336f}, {-0.42f,0.09f}, {-0.44f,0.05f}, {-0.44f,0.01f},
		                                             {-0.42f,-0.03f}, {-0.46f,-0.07f}, {-0.46f,-0.11f}, {-0.44f,-0.11f}, {-0.44f,-0.07f}, {-0.40668f,-0.035f}, {-0.38f,-0.05f},
                                                     {-0.34f,-0.05f}, {-0.3f,-0.03f}, {-0.28f,0.01f}, {-0.28f,-0.16f}},
                                                     {{0.02f,-0.05f}, {-0.18f,-0.05f}, {-0.20668f,-0.07f}, {-0.22f,-0.09664f}, {-0.22f,-0.11f}, {-0.20668f,-0.13664f}, {-0.18f,-0.15f},
                                                     {0.02f,-0.15f}, {0.02f,-0.05f}},
                                                     {{0.16664f,0.11f}, {0.24664f,0.06336f}, {0.3f,0.09f}, {0.46f,0.01f}, {0.58f,0.13f}, {0.46f,0.09f}, {0.3f,0.17f}, {0.16664f,0.11f}},
		                                             { {-0.5f,0.25f}, {-0.5f,0.21f}, {-0.46f,0.21f},{-0.46f,0.17f},{-0.42f,0.21f},{-0.3f,0.21f},{-0.24668f,0.10336f},
		                                               {-0.26f,0.09f}, {-0.26f,0.01f}, {-0.24f,-0.01f}, {-0.18f,-0.03f}, {0.1f,-0.03f}, {0.14f,0.01f}, {0.26f,-0.05f},
		                                               {0.34f,-0.21f}, {0.5f,-0.19f}, {0.38f,-0.15f}, {0.3f,0.01f}, {0.1f,0.13f}, {-0.18f,0.13f}, {-0.26f,0.25f}, {-0.5f,0.25f}} };
	public static final float[][][] shipData = { {{ -0.5f, 0.05f}, {-0.16666667f, 0.05f }, {-0.1f, -0.083333336f}, {0.1f, -0.083333336f},
		                                            { 0.1f, 0.05f}, {0.3f, 0.05f}, { 0.36666667f, -0.083333336f}, { 0.43333334f, -0.11666667f}, {0.5f, -0.11666667f},
                                                    { 0.5f, -0.083333336f}, { 0.43333334f, -0.083333336f}, { 0.38886666f, -0.06106667f}, {0.33333334f, 0.05f},
                                                    { 0.43333334f, 0.05f}, { 0.43333334f, 0.25f}, {-0.3f, 0.25f}, { -0.5f, 0.05f}},
                                                    {{ 0.0f, -0.083333336f}, { 0.0f, -0.21666667f } } };
	public static final float[][][] infoData  = { {{-0.22f, 0.5f}, {0.18f, 0.5f}, { 0.18f, 0.4f}, {0.08f, 0.4f}, {0.08f, -0.1f}, {-0.17f, -0.1f}, {-0.17f, -0.0f}, {-0.12f, -0.0f},
                                                    {-0.12f, 0.4f}, {-0.22f, 0.4f}, {-0.22f, 0.5f}},
		                                             {{-0.02f, -0.4f}, {-0.002635182f, -0.39848077f}, {0.014202014f, -0.39396927f}, {0.03f, -0.38660255f}, {0.04427876f, -0.37660444f},
		                                              {0.056604445f, -0.36427876f}, {0.06660254f, -0.35f}, {0.07396926f, -0.33420202f}, {0.07848077f, -0.3173648f}, {0.08f, -0.3f},
		                                              {0.07848077f, -0.28263518f}, {0.07396926f, -0.26579797f}, {0.06660254f, -0.25f}, {0.056604445f, -0.23572125f}, 
		                                              {0.04427876f, -0.22339556f}, {0.03f, -0.21339746f}, {0.014202014f, -0.20603074f}, {-0.002635182f, -0.20151922f}, {-0.02f, -0.2f},
		                                              {-0.03736482f, -0.20151922f}, {-0.054202013f, -0.20603074f}, {-0.07f, -0.21339746f}, {-0.08427876f, -0.22339556f}, 
		                                              {-0.096604444f, -0.23572125f}, {-0.10660254f, -0.25f}, {-0.11396926f, -0.26579797f}, {-0.11848077f, -0.28263518f}, {-0.12f, -0.3f}, 
		                                              {-0.11848077f, -0.3173648f}, {-0.11396926f, -0.33420202f}, {-0.10660254f, -0.35f}, {-0.096604444f, -0.36427876f},
		                                              {-0.08427876f, -0.37660444f}, {-0.07f, -0.38660255f}, {-0.054202013f, -0.39396927f}, {-0.03736482f, -0.39848077f}, {-0.02f, -0.4f} } };
	public static final float[][][] filledFlagData = { {{0.098595f, 0.499132f}, {-0.088037f, -0.455729f}, {0.287134f, -0.52971f}, {0.342046f, -0.250572f}, {0.008671f, -0.180463f}, {0.138098f, 0.498723f}, {0.098595f, 0.499132f}} };
	
	/**
	 * Pairs a lookup name with its symbol; names use spaces between words because the lookups turn
	 * '-' and '_' into spaces before comparing.
	 */
	private static class SymbolInfo {
		String name;
		Symbol symbol;
		
		public SymbolInfo(String aName, Symbol aSymbol) {
			this.name = aName;
			symbol = aSymbol;
		}
	}
	
	/**
	 * Static fields initialise in textual order, so this table must stay after the data arrays it
	 * reads, or the constructors would receive null; the boolean argument is true for the filled
	 * entries and false for the hollow and line ones.
	 */
	private static final SymbolInfo[] standardSymbols = {
		new SymbolInfo("cross", new GeneralSymbol(crossData, false)), new SymbolInfo("plus", new GeneralSymbol(plusData, false)),
		new SymbolInfo("triangle", new GeneralSymbol(triangleData, true)), new SymbolInfo("square", new GeneralSymbol(squareData, true)),
		new SymbolInfo("diamond", new GeneralSymbol(diamondData, true)),   new SymbolInfo("circle", new EllipseSymbol(1.0f, 1.0f, true)),
		new SymbolInfo("horizontal ellipse", new EllipseSymbol(1.0f, 0.55f, true)), new SymbolInfo("vertical ellipse", new EllipseSymbol(0.55f, 1.0f, true)),
		new SymbolInfo("hollow triangle", new GeneralSymbol(triangleData, false)), new SymbolInfo("hollow square", new GeneralSymbol(squareData, false)),
		new SymbolInfo("hollow diamond", new GeneralSymbol(diamondData, false)), new SymbolInfo("hollow circle", new EllipseSymbol(1.0f, 1.0f, false)),
		new SymbolInfo("hollow horizontal ellipse", new EllipseSymbol(1.0f, 0.55f, false)), new SymbolInfo("hollow vertical ellipse", new EllipseSymbol(0.55f, 1.0f, false)),
		new SymbolInfo("locator", new LocatorSymbol(true)), new SymbolInfo("hollow locator", new LocatorSymbol(false)),
		new SymbolInfo("bomb", new GeneralSymbol(bombData, true)), new SymbolInfo("hollow bomb", new GeneralSymbol(bombData, false)),
		new SymbolInfo("horizontal line", new GeneralSymbol(horizLineData, false)), new SymbolInfo("vertical line", new GeneralSymbol(vertLineData, false)),
		new SymbolInfo("diver", new GeneralSymbol(diverData, true)), new SymbolInfo("ship", new GeneralSymbol(shipData, true)),
		new SymbolInfo("filled info", new GeneralSymbol(infoData, true)), new SymbolInfo("hollow info", new GeneralSymbol(infoData, false)),
		new SymbolInfo("filled flag", new GeneralSymbol(filledFlagData, true))
	};

	/**
	 * Taken from the table, so it always matches the entry count, 25 here, and it bounds every
	 * lookup loop.
	 */
	public static final int NUMBER_SYMBOLS = standardSymbols.length;
		
	/**
	 * Get a standard symbol given a symbol specification. This specification can either be a standard symbol name e.g. "square" or a 
	 * more advanced symbol specification e.g. "composite(90), plus, square, circle" creates a composite symbol containing 3 symbols
	 * with a rotation of 90.
	 * 
	 * @param name the symbol specification
	 * @return the specified symbol 
	 * @throws ParseException if the symbol specification is invalid in any way
	 */
	public static final Symbol getStandardSymbol(String name) throws ParseException {
		// The 90 is only a starting value; both branches that use rot overwrite it from
		// extractRotation first.
		int rot = 90;
		Symbol s = null;
		// Normalising first lets "Hollow-Square" and "hollow_square" both match the "hollow
		// square" entry, and makes the later startsWith checks case-insensitive.
		name = name.replace('-',' ');
		name = name.replace('_', ' ');
		name = name.toLowerCase();
		
		for( int i = 0; i < NUMBER_SYMBOLS; i ++) {
			if( name.equalsIgnoreCase(standardSymbols[i].name)) {
				// Returns the shared table instance, not a copy, so any change a caller makes to
				// it shows up in every later lookup of that name.
				return standardSymbols[i].symbol;
			}
		}
		
		// A null result is taken to mean the sample set has no such name, and parsing moves on to
		// the built-in forms.
		s = SampleSymbols.getSymbol(name);
		if( s != null) {
			return s;
		}
		
		if( name.startsWith("composite")) {
			// For "composite(90), plus, square" the tokens are "composite(90)", "plus" and
			// "square"; the first carries the rotation and the rest are members.
			String[] ss = name.split("[\\s]*,[\\s]*|\\s+"); // split the name on comma delimiter, and all whitespace.
			
			// A bare "composite" with no members yields one token and is rejected.
			if( ss.length == 1) {
				throw new ParseException(name + ": Invalid composite symbol definition.", 0);
			}
			
			// check for rotation
			rot = extractRotation(ss[0]);
			
			// now extract the sub symbols
			Vector<Symbol> v = new Vector<Symbol>();
			// Each member is parsed by a recursive call, so an unknown member throws a
			// ParseException out of the whole specification.
			for( int i = 1; i < ss.length; i ++) {
				// A nested composite is parsed from a string built from the tokens, a comma and
				// this index, and the loop then stops, so the outer composite gets no member after
				// it; with "composite, plus, composite(45), square, circle" the outer loop adds
				// plus and that one nested result.
				if( ss[i].startsWith("composite")) {
					v.add(getStandardSymbol(ParserUtils.arrayToString(ss, ",", i)));
					break;
				}
				else {
					v.add(getStandardSymbol(ss[i]));
				}
			}
			return new CompositeSymbol(v, rot);
		}
		else {
			// A plain "ellipse" gets a new EllipseSymbol from its no-argument constructor on each
			// call rather than a table entry.
			if( name.equalsIgnoreCase("ellipse")) {
				return new EllipseSymbol();
			}
			
			// "barchart(45)" gives a rotation of 45 and "barchart" alone gives 90.
			if( name.startsWith("barchart")) {
				rot = extractRotation(name);
				return new BarChartSymbol(rot);
			}
			
			throw new ParseException(name + ": Invalid symbol definition.", 0);
		}
	}
	
	/**
	 * Extract the rotation given in parentheses e.g. "barchart(45)", defaulting to 90 when none is given.
	 */
	public static int extractRotation(String symStr) {
		// Splitting on either parenthesis turns "barchart(45)" into "barchart" and "45".
		// "barchart" or "barchart()" leave one piece once trailing empty strings are dropped, and
		// "a(1)b" leaves three, so all of these fall back to 90.
		String[] splitString = symStr.split("\\(|\\)");
		if( splitString.length != 2)
			return 90;
		// A non-numeric value such as "barchart(x)" makes Integer.valueOf throw
		// NumberFormatException rather than ParseException.
		return Integer.valueOf(splitString[1]);
	}
	
	/**
	 * Get a standard symbol with the specified name, and instilled with the given color. Only the standard symbol names
	 * are accepted.
	 * 
	 * @param name the standard symbol name
	 * @param c the color to set in the symbol
	 * @return the specified symbol
	 * @throws ParseException if the name is not a standard symbol name.
	 */
	public static final Symbol getStandardSymbol(String name, Color c) throws ParseException {
		// Case is left as given because equalsIgnoreCase handles it; unlike the one-argument form,
		// composite, sample, ellipse and barchart specs are not recognised here.
		name = name.replace('-', ' ');
		name = name.replace('_', ' ');
		
		for( int i = 0; i < NUMBER_SYMBOLS; i ++) {
			if( name.equalsIgnoreCase(standardSymbols[i].name)) {
				// The result of cloneSymbol with c is returned instead of the table entry itself.
				return standardSymbols[i].symbol.cloneSymbol(c);
			}
		}
		
		throw new ParseException( name + ": Invalid symbol definition.", 0);
	}
	
	/**
	 * Get a standard symbol as specified by one of the class int constants e.g. CROSS.
	 * @param symType the standard symbol type to get
	 * @return the symbol
	 */
	public static final Symbol getStandardSymbol(int symType) {
		// symType must be one of the constants, 0 to NUMBER_SYMBOLS minus one; any other value
		// throws ArrayIndexOutOfBoundsException, and the shared instance is returned.
		return standardSymbols[symType].symbol;
	}
	
	/**
	 * Get all standard symbols currently available.
	 * @return an array containing all standard symbols.
	 */
	public static final Symbol[] getStandardSymbols() {
		// The array is new on each call, but its elements are the shared table instances.
		Symbol[] symbols = new Symbol[NUMBER_SYMBOLS];
		for( int i = 0; i < NUMBER_SYMBOLS; i ++) {
			symbols[i] = standardSymbols[i].symbol;
		}
		return symbols;
	}
}
