package au.jalrara.dmpl.geom.readers;

import au.jalrara.app.Loggable;
import au.jalrara.app.text.StringSupport;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.dmpl.geom.GeoGraph;
import au.jalrara.dmpl.geom.GeoNumericalGrid;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPoint3D;
import au.jalrara.dmpl.geom.GeoPolygon;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.GeoRectangularGrid;
import au.jalrara.dmpl.geom.GeoShape;
import au.jalrara.dmpl.geom.GeoSquareCellPolarGrid;
import au.jalrara.dmpl.graph.VertexPoint;
import au.jalrara.dmpl.proj.MapProjection;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Extracts shapes from an SFF file.
 * 
 */
public class SFFReader extends Loggable implements ShapeReader {
	protected Hashtable shapes = new Hashtable();
	/**
	 * Ids are handed out in block order. Because read runs inside the constructor, the first file
	 * always starts at 0; setNextId only affects later calls to open.
	 */
	protected int nextId = 0;
	private boolean isGeog;
	private MapProjection projection;
	private String description;
	private String source;
	private String copyright;
	private String version;
	private StyleManager styleReader = null;
	private String dataSource = null;

	/**
	 * Constructor for this ShapeReader.
	 */
	public SFFReader(String filename) throws ParseException, IOException {
		open(filename);

	}
	
	public SFFReader(InputStream in) throws ParseException, IOException {
		read(new BufferedReader(new InputStreamReader(in)));
	}
	public SFFReader(Reader reader)throws ParseException, IOException {
		read(new BufferedReader(reader));
	}

	/**
	 * Constructor for this ShapeReader.
	 */
	public SFFReader(Reader reader, StyleReader styleReader)
			throws ParseException, IOException {
		this.styleReader = styleReader;
		read(new BufferedReader(reader));
	}

	/**
	 * Determines whether the specified file is of supported type.
	 */
	public static final boolean isValid(String filename) {
		try {
			InputStream in = null;
			try
			{
				// The name is tried as a URL first and opened as a local file only when it is not
				// a well-formed URL.
				URL url = new URL(filename);
				in = url.openStream();
			}catch (MalformedURLException ex)
			{
				in = new FileInputStream(filename);				
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			try {
				String header = reader.readLine().trim().toLowerCase();
				int headerIndex = header.indexOf("# sff-");
				if (headerIndex < 0)
					return false;
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Open the specified SFF file.
	 */
	public void open(String filename) throws ParseException, IOException {
		InputStream in = null;
		try
		{
			URL url = new URL(filename);
			in = url.openStream();
		}catch (MalformedURLException ex)
		{
			in = new FileInputStream(filename);				
		}
		try {
			read(new BufferedReader(new InputStreamReader(in)));
		} finally {
			in.close();
		}
	}

	/**
	 * Close this ShapeReader.
	 */
	public void close() {
	}

	/**
	 * Returns the version string for SFF spec this file conforms to.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Returns the file type.
	 */
	public String getFileType() {
		return "sff";
	}

	/**
	 * Returns a text description of the data read by this ShapeReader.
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * Returns a text description on copyright of the data read by this
	 * ShapeReader.
	 */
	public String getCopyright() {
		return copyright;
	}

	/**
	 * Returns a text description of the source of the data read by this
	 * ShapeReader.
	 */
	public String getSource() {
		return source;
	}

	/**
	 * Returns true if the data is represented in geographic projection.
	 */
	public boolean isGeographic() {
		return isGeog;
	}

	/**
	 * Returns an MapProjection object representing the projection of the dataset.
	 */
	public MapProjection getProjection() {
		return projection;
	}

	/**
	 * Returns an iterator of ShapeGroup objects read from this SFFile.
	 */
	public ShapeIterator iterator() {
		return new ShapeIterator(shapes);
	}

	/**
	 * Returns an iterator of ShapeGroup objects read from this SFFile. Only shape
	 * of the specified type are included.
	 * 
	 * @param type
	 *            The type of shapes to include.
	 */
	public ShapeIterator iterator(int type) {
		return new ShapeIterator(shapes, type);
	}

	/**
	 * Get the shape with the specified identifier.
	 */
	public ShapeGroup getShape(int id) {
		if (!shapes.containsKey(new Integer(id)))
			return null;
		return (ShapeGroup) shapes.get(new Integer(id));
	}

	/**
	 * Get the style mapping manager for this SFF file.
	 */
	public StyleManager getStyleManager() {
		return styleReader;
	}

	/**
	 * Set the style mapping manager for this SFF file.
	 */
	public void setStyleManager(StyleManager sr) {
		styleReader = sr;
	}

	/**
	 * Get the style object for the shape with the specified identifier.
	 */
	public ShapeStyle getStyle(int id) {
		if (!shapes.containsKey(new Integer(id)))
			return null;
		ShapeGroup se = (ShapeGroup) shapes.get(new Integer(id));

		// An inline style name takes precedence over rules matched against the shape's attributes.
		if (styleReader != null) {
			if (se.shapeInfo != null) {
				// first try the inblocked style.
				String styleName = (String) se.shapeInfo;
				// Shape types map to style categories: 1, 2 and 7 (points) to 1, 3 and 4 to 2, 5
				// (graph) to 3, and 6 (grid) to 4.
				switch (se.shapeType) {
				case POINTS:
				case POINTS3D:
				case POINTVALUES:
					return styleReader.getShapeStyle(StyleReader.STYLE_POINTS, styleName);
				case POLYLINE:
				case POLYGON:
					return styleReader.getShapeStyle(StyleReader.STYLE_POLYLINE, styleName);
				case GRAPH:
					return styleReader.getShapeStyle(StyleReader.STYLE_GRAPH, styleName);
				case GRID:
					return styleReader.getShapeStyle(StyleReader.STYLE_GRID, styleName);
				}
			}
			IndexedProperties vars = new IndexedProperties();
			// add the shape's attribute-value pairs
			ShapeAttribute[] atts = se.shapeAtts.getAttributes();
			for (int i = 0; atts != null && i < atts.length; i++) {
				// Attribute values are passed to the style rules as strings.
				vars.add(atts[i].getName(), atts[i].getValue().toString());
			}
			switch (se.shapeType) {
			case POINTS:
			case POINTS3D:
			case POINTVALUES:
				return styleReader.getShapeStyle(StyleReader.STYLE_POINTS, vars);
			case POLYLINE:
			case POLYGON:
				return styleReader.getShapeStyle(StyleReader.STYLE_POLYLINE, vars);
			case GRAPH:
				return styleReader.getShapeStyle(StyleReader.STYLE_GRAPH, vars);
			case GRID:
				return styleReader.getShapeStyle(StyleReader.STYLE_GRID, vars);
			}
		} else {
			switch (se.shapeType) {
			case POINTS:
			case POINTS3D:
			case POINTVALUES:
				return ShapeStyle.getDefaultStyle("default", StyleReader.STYLE_POINTS);
			case POLYLINE:
			case POLYGON:
				return ShapeStyle.getDefaultStyle("default", StyleReader.STYLE_POLYLINE);
			case GRAPH:
				return ShapeStyle.getDefaultStyle("default", StyleReader.STYLE_GRAPH);
			case GRID:
				return ShapeStyle.getDefaultStyle("default", StyleReader.STYLE_GRID);
			}
		}

		return null;
	}

	/**
	 * Get the reference identifier of the shape with the specified identifier.
	 */
	public int getReferenceId(int id) {
		if (!shapes.containsKey(new Integer(id)))
			return -1;
		ShapeGroup se = (ShapeGroup) shapes.get(new Integer(id));
		return se.referenceId;
	}

	/**
	 * Get the shape attribute set of the shape with the specified identifier.
	 */
	public ShapeAttributeSet getAttributeSet(int id) {
		if (!shapes.containsKey(new Integer(id)))
			return null;
		ShapeGroup se = (ShapeGroup) shapes.get(new Integer(id));
		return se.shapeAtts;
	}

	/**
	 * Reads the shape objects from an SFF file.
	 */
	private void read(BufferedReader reader) throws ParseException, IOException {
		String styleName = "";
		projection = null;
		isGeog = false;

		// check the version of the file
		String header = reader.readLine().trim().toLowerCase();
		int headerIndex = header.indexOf("# sff-");
		if (headerIndex < 0)
			throw new ParseException("Not a valid SFF file.", 0);
		version = header.substring(headerIndex + 6);

		boolean reachedEnd = false;
		// Reading stops at an end line or at end of input.
		while (!reachedEnd) {
			String line = readLine(reader);
			if (line == null || line.length() == 0) {
				if (line == null) {
					reachedEnd = true;
				}
				continue;
			}
			String lcLine = line.toLowerCase();

			if (lcLine.equals("end")) {
				break;
			} else if (lcLine.startsWith("source")) {
				source = getKeyData(line);
			} else if (lcLine.startsWith("description")) {
				description = getKeyData(line);
			} else if (lcLine.startsWith("copyright")) {
				copyright = getKeyData(line);
			} else if (lcLine.startsWith("projection")) {
				// "none" leaves the data non-geographic with no projection; any other value marks
				// it geographic, and only values not starting with "geographic" are looked up as a
				// projection.
				String projStr = getKeyData(line).toLowerCase();
				if (projStr.equals("none"))
					continue;
				isGeog = true;
				if (projStr.startsWith("geographic"))
					continue; // great as is
				projection = MapProjection.getProjection(projStr);
			} else if (lcLine.startsWith("points")) {
				readXYPoints(reader);
			} else if (lcLine.startsWith("xyz_points")) {
				readXYZPoints(reader);
			} else if (lcLine.startsWith("polyline")) {
				readPolyline(reader);
			} else if (lcLine.startsWith("graph")) {
				readGraph(reader);
			} else if (lcLine.startsWith("pointvalues")) {
				readPointValues(reader);
			} else if (lcLine.startsWith("grid")) {
				// allocate the grid
				StringTokenizer st = new StringTokenizer(lcLine, " \t\n\r");
				st.nextToken(); // grid
				// The grid type is taken from the lower-cased line, so the comparisons in readGrid
				// use lower-case names.
				String type = st.nextToken(); // the type of grid.
				readGrid(reader, type);
			}

			else if (StyleReader.isStyleKey(lcLine)) {
				StringTokenizer st = new StringTokenizer(lcLine, " \t\n\r");
				// A style line with exactly two tokens names the file's style; other style keys
				// with three or more tokens, or a lone key line, are parsed as inline rules.
				if (lcLine.startsWith("style") && st.countTokens() == 2) {
					st.nextToken(); // the style key
					styleName = st.nextToken(); // the style name
				} else if (st.countTokens() >= 3
						|| (st.countTokens() == 1 && lcLine.startsWith("key"))) {
					if (styleReader == null)
						styleReader = new StyleReader();
					((StyleReader) styleReader).parseStyle(line, reader);
				}
			}
		}

		// load the style reader
		if (styleReader == null) {
			// With no inline rules a style reader is built from the named style, which may still
			// be empty; a missing file is logged and leaves the style manager null.
			try {
				styleReader = new StyleReader(styleName);
			} catch (FileNotFoundException ex) {
				error(ex);
			}
		} else if (valid(styleName) && styleReader instanceof StyleReader) {
			// load the styling rules
			((StyleReader) styleReader).open(styleName);
		}
	}

	/**
	 * Read the point objects from the specified reader.
	 */
	private void readXYPoints(BufferedReader reader) throws ParseException,
			IOException {
		Vector pStrs = new Vector();
		String styleName = null;
		ShapeAttributeSet sas = new ShapeAttributeSet();

		while (hasMoreData(reader)) {
			String line = readLine(reader);
			if (line.length() == 0)
				continue;
			String lcLine = line.toLowerCase();

			// In the point blocks any line that starts with "end" closes the block, while the top
			// level needs a line equal to "end".
			if (lcLine.startsWith("end")) {
				break;
			} else if (lcLine.startsWith("style")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				styleName = st.nextToken();
			} else if (isAlphaNumeric(line)) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				sas.addAttribute(st.nextToken(), restOfLine(st));
			} else {
				pStrs.addElement(line);
			}
		}

		// create the shape group entry
		ShapeGroup group = new ShapeGroup(nextId, POINTS, sas,
				styleName);
		group.setReader(this);

		// parse the points and create the shape group entries
		if (pStrs.size() > 0) {
			int npoints = pStrs.size();
			// The entry id is the row's position in the block, so a row that fails to parse leaves
			// a gap in the ids instead of stopping the read.
			for (int i = 0; i < npoints; ++i) {
				StringTokenizer st = new StringTokenizer((String) pStrs
						.elementAt(i), " \t\n\r");
				try {
					String f = st.nextToken();
					String s = st.nextToken();
					group.addShapeEntry(new ShapeEntry(i, new GeoPoint(
							new Double(f).doubleValue(), new Double(s)
									.doubleValue()), restOfLine(st), group));
				} catch (Exception e) {
					error(e);
				}
			}

			shapes.put(new Integer(nextId), group);
			nextId++;
		}
	}

	/**
	 * Read the point value objects from the specified reader.
	 */
	private void readPointValues(BufferedReader reader) throws ParseException,
			IOException {
		Vector pStrs = new Vector();
		String styleName = null;
		String defLabel = null;
		String scaleLimit = null;
		int scaleLimitInt = 0;
		ShapeAttributeSet sas = new ShapeAttributeSet();

		while (hasMoreData(reader)) {
			String line = readLine(reader);
			if (line.length() == 0)
				continue;
			String lcLine = line.toLowerCase();

			if (lcLine.startsWith("end")) {
				break;
			} else if (lcLine.startsWith("style")) {
				// The style name here comes from the lower-cased line, unlike the other block
				// readers.
				StringTokenizer st = new StringTokenizer(lcLine, " \t\n\r");
				st.nextToken();
				styleName = st.nextToken();
			} else if (lcLine.startsWith("label")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				defLabel = st.nextToken();
			} else if (lcLine.startsWith("scalelimit ")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				scaleLimit = st.nextToken();
			} else if (isAlphaNumeric(line)) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				sas.addAttribute(st.nextToken(), restOfLine(st));
			} else {
				pStrs.addElement(line);
			}
		}

		// create the shape group entry
		try {
			// Integer.valueOf throws when scalelimit is absent or not an integer, which gives the
			// default of 100.
			scaleLimitInt = (Integer.valueOf(scaleLimit)).intValue();
		} catch (Exception ex) {
			scaleLimitInt = 100;
		}

		ShapeGroup group = new ShapeGroup(nextId, POINTVALUES,
				sas, styleName, scaleLimitInt);
		group.setReader(this);

		// parse the points and create the shape group entries
		if (pStrs.size() > 0) {
			int npoints = pStrs.size();
			for (int i = 0; i < npoints; ++i) {
				StringTokenizer st = new StringTokenizer((String) pStrs
						.elementAt(i), " \t\n\r");
				GeoPoint gp = new GeoPoint(new Double(st.nextToken())
						.doubleValue(), new Double(st.nextToken())
						.doubleValue());
				String vals = st.nextToken();
				// The third token is the value and any further tokens form the label; without them
				// the block's label line is used.
				String nulabel = restOfLine(st);
				if (!valid(nulabel))
					nulabel = defLabel;
				group.addShapeEntry(new ShapeValueEntry(i, gp, vals, nulabel,
						group));
			}

			shapes.put(new Integer(nextId), group);
			nextId++;
		}
	}

	/**
	 * Read the point objects from the specified reader.
	 */
	private void readXYZPoints(BufferedReader reader) throws ParseException,
			IOException {
		Vector pStrs = new Vector();
		String styleName = null;
		ShapeAttributeSet sas = new ShapeAttributeSet();

		while (hasMoreData(reader)) {
			String line = readLine(reader);
			if (line.length() == 0)
				continue;
			String lcLine = line.toLowerCase();

			if (lcLine.startsWith("end")) {
				break;
			} else if (lcLine.startsWith("style")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				styleName = st.nextToken();
			} else if (isAlphaNumeric(line)) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				sas.addAttribute(st.nextToken(), restOfLine(st));
			} else {
				pStrs.addElement(line);
			}
		}

		// parse the points and create the shape group entries
		if (pStrs.size() > 0) {
			int npoints = pStrs.size();
			// create the shape group entry
			ShapeGroup group = new ShapeGroup(nextId,
					POINTS3D, sas, styleName);
			group.setReader(this);

			for (int i = 0; i < npoints; ++i) {
				StringTokenizer st = new StringTokenizer((String) pStrs
						.elementAt(i), " \t\n\r");
				GeoShape sh = new GeoPoint3D(
						new Double(st.nextToken()).doubleValue(), new Double(
								st.nextToken()).doubleValue(), new Double(st
								.nextToken()).doubleValue());

				ShapeEntry se = new ShapeEntry(i, sh, restOfLine(st), group);
				group.addShapeEntry(se);
			}

			shapes.put(new Integer(nextId), group);
			nextId++;
		}
	}

	/**
	 * Read the polyline objects from the specified reader.
	 */
	private void readPolyline(BufferedReader reader) throws ParseException,
			IOException {
		Vector pStrs = new Vector();
		String styleName = null;
		boolean isClosed = false;
		ShapeAttributeSet sas = new ShapeAttributeSet();
		String label = null;
		GeoPoint labelLocation = null;

		while (hasMoreData(reader)) {
			String line = readLine(reader);
			if (line.length() == 0)
				continue;
			String lcLine = line.toLowerCase();

			if (lcLine.startsWith("end")) {
				break;
			} else if (lcLine.startsWith("style")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				styleName = st.nextToken();
			} else if (lcLine.startsWith("closed")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				isClosed = (st.nextToken().toLowerCase().equals("true")) ? true
						: false;
			} else if (lcLine.startsWith("label_location")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				double x = Double.parseDouble(st.nextToken());
				double y = Double.parseDouble(st.nextToken());
				// label_location must be tested before label, because every label_location line
				// also starts with "label" and would otherwise be read as a label.
				labelLocation = new GeoPoint(x, y);
			} else if (lcLine.startsWith("label")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				label = st.nextToken();
			} else if (isAlphaNumeric(line)) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				sas.addAttribute(st.nextToken(), restOfLine(st));
			} else {
				pStrs.addElement(line);
			}
		}

		// The label and its location are added even when the block has no point rows, but the
		// group is then not stored.
		sas.addLabel(label);
		sas.addLabelLocation(labelLocation);

		// parse the points and create the shape group entries
		if (pStrs.size() > 0) {
			int npoints = pStrs.size();
			double[] xpoints = new double[npoints];
			double[] ypoints = new double[npoints];

			// create the shape group entry
			ShapeGroup group = new ShapeGroup(nextId,
					POLYLINE, sas, styleName);
			group.setReader(this);

			for (int i = 0; i < npoints; ++i) {
				StringTokenizer st = new StringTokenizer((String) pStrs
						.elementAt(i), " \t\n\r");
				xpoints[i] = new Double(st.nextToken()).doubleValue();
				ypoints[i] = new Double(st.nextToken()).doubleValue();
			}

			// create the polyline or polygon object
			GeoShape shape = (isClosed) ? new GeoPolygon(xpoints, ypoints,
					npoints) : new GeoPolyline(xpoints, ypoints, npoints);

			// create the shape entry
			group.addShapeEntry(new ShapeEntry(0, shape, null, group));

			shapes.put(new Integer(nextId), group);
			nextId++;
		}
	}

	/**
	 * Read a graph object from the specified reader.
	 */
	private void readGraph(BufferedReader reader) throws ParseException,
			IOException {
		String styleName = null;
		boolean inVerticies = false;
		boolean inEdges = false;
		ShapeAttributeSet sas = new ShapeAttributeSet();
		GeoGraph graph = new GeoGraph();

		while (hasMoreData(reader)) {
			String line = readLine(reader);
			if (line.length() == 0)
				continue;
			String lcLine = line.toLowerCase();

			// An end line inside a verticies or edges section closes only that section; a second
			// end is needed to close the whole graph block.
			if (lcLine.startsWith("end")) {
				if (inVerticies || inEdges) {
					inVerticies = false;
					inEdges = false;
				} else
					break;
			} else if (lcLine.startsWith("style")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				styleName = st.nextToken();
			}

			else if (lcLine.startsWith("directed")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				// A directed graph replaces the graph object, so any vertices or edges read before
				// this line are dropped; the directed line has to come first in the block.
				if (st.nextToken().equals("true"))
					graph = new GeoGraph(true);
			} else if (lcLine.startsWith("verticies")) {
				inVerticies = true;
				inEdges = false;
			} else if (lcLine.startsWith("edges")) {
				inVerticies = false;
				inEdges = true;
			}

			else if (isAlphaNumeric(line)) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				sas.addAttribute(st.nextToken(), restOfLine(st));
			}

			else if (inVerticies) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				int vid = new Integer(st.nextToken()).intValue();
				double x = new Double(st.nextToken()).doubleValue();
				double y = new Double(st.nextToken()).doubleValue();
				graph.addVertex(new VertexPoint(vid, x, y));
			}

			else if (inEdges) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				int v0 = new Integer(st.nextToken()).intValue();
				int v1 = new Integer(st.nextToken()).intValue();
				graph.addEdge(v0, v1);
			}
		}

		// create the shape group entry
		ShapeGroup group = new ShapeGroup(nextId, GRAPH, sas,
				styleName);
		group.setReader(this);
		// create the shape entry
		group.addShapeEntry(new ShapeEntry(0, graph, null, group));

		shapes.put(new Integer(nextId), group);
		nextId++;
	}

	/**
	 * Read the grid objects from the specified reader.
	 */
	private void readGrid(BufferedReader reader, String type)
			throws ParseException, IOException {
		String styleName = null;
		ShapeAttributeSet sas = new ShapeAttributeSet();

		boolean inData = false;
		Hashtable ht = new Hashtable();
		int ni = -1;
		int nj = -1;
		int row = 0;
		double[][] gx = null;
		double[][] gy = null;
		Vector xRows = new Vector();
		Vector yRows = new Vector();

		while (hasMoreData(reader)) {
			String line = readLine(reader);
			if (line.length() == 0)
				continue;
			String lcLine = line.toLowerCase();

			// The first end after a data line closes the data section; only the next end closes
			// the grid block.
			if (lcLine.startsWith("end")) {
				if (inData)
					inData = false;
				else
					break;
			} else if (lcLine.startsWith("style")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				styleName = st.nextToken();
			}

			else if (lcLine.startsWith("ni")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ni = new Integer(st.nextToken()).intValue();
			} else if (lcLine.startsWith("nj")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				nj = new Integer(st.nextToken()).intValue();
			} else if (lcLine.startsWith("data")) {
				inData = true;
			} else if (inData) {
				if (ni < 0 || nj < 0)
					throw new ParseException(
							"The grid dimensions where not specified correctly.",
							0);
				// ni is the number of columns per row and nj the number of rows; rows beyond nj
				// are rejected here, and too few rows are rejected after the block.
				if (row >= nj)
					throw new ParseException(
							"The grid contains more rows than specified.", row);

				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				// Each row holds ni interleaved x y pairs, so it needs 2 * ni tokens; with ni = 3
				// that is x0 y0 x1 y1 x2 y2. The long constant keeps the product from overflowing
				// int for very large ni.
				if (st.countTokens() < 2L * ni)
					throw new ParseException(
							"The grid row contains fewer values than specified.",
							row);
				double[] rx = new double[ni];
				double[] ry = new double[ni];
				for (int i = 0; i < ni; ++i) {
					rx[i] = new Double(st.nextToken()).doubleValue();
					ry[i] = new Double(st.nextToken()).doubleValue();
				}
				xRows.addElement(rx);
				yRows.addElement(ry);

				++row;
			}

			else {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				String key = st.nextToken().toLowerCase();
				String data = restOfLine(st);
				ht.put(key, data);
			}
		}

		if (row > 0) {
			if (row != nj)
				throw new ParseException(
						"The grid contains fewer rows than specified.", row);
			gx = new double[row][];
			gy = new double[row][];
			xRows.copyInto(gx);
			yRows.copyInto(gy);
		}

		// allocate the grid shape
		GeoShape shape = null;

		if (type.equals("rectangular")) {
			// A missing parameter leaves a null in the table and the Double constructor throws, so
			// rectangular grids need xorigin, yorigin, dx, dy and rotation.
			double xo = new Double((String) ht.get("xorigin")).doubleValue();
			double yo = new Double((String) ht.get("yorigin")).doubleValue();
			double dx = new Double((String) ht.get("dx")).doubleValue();
			double dy = new Double((String) ht.get("dy")).doubleValue();
			double rotation = new Double((String) ht.get("rotation"))
					.doubleValue();

			shape = new GeoRectangularGrid(new GeoPoint(xo, yo), ni, nj, dx, dy,
					rotation);

			// The used parameters are removed so that only the remaining keys become shape
			// attributes.
			ht.remove("xorigin");
			ht.remove("yorigin");
			ht.remove("dx");
			ht.remove("dy");
			ht.remove("rotation");
		}

		else if (type.equals("square_cell_polar")) {
			double xo = new Double((String) ht.get("xorigin")).doubleValue();
			double yo = new Double((String) ht.get("yorigin")).doubleValue();
			double arc = new Double((String) ht.get("arc")).doubleValue();
			double rmin = new Double((String) ht.get("rmin")).doubleValue();
			double rotation = new Double((String) ht.get("rotation"))
					.doubleValue();

			shape = new GeoSquareCellPolarGrid(new GeoPoint(xo, yo), ni, nj, arc,
					rmin, rotation);

			ht.remove("xorigin");
			ht.remove("yorigin");
			ht.remove("arc");
			ht.remove("rmin");
			ht.remove("rotation");
		}

		else if (type.equals("numerical")) {
			// Only numerical grids use the data rows; they need at least one row, and the row
			// count has already been checked against nj.
			if (gx != null)
				shape = new GeoNumericalGrid(gx, gy);
			else
				throw new ParseException("No grid data was supplied.", 0);
		}

		else
			throw new ParseException(type + ": unsupported grid type.", 0);

		// create the attribute set for the grid
		Enumeration e = ht.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			sas.addAttribute(key, ht.get(key));
		}

		// create the shape group entry
		ShapeGroup group = new ShapeGroup(nextId, GRID, sas,
				styleName);
		group.setReader(this);
		// create the shape entry
		group.addShapeEntry(new ShapeEntry(0, shape, null, group));

		shapes.put(new Integer(nextId), group);
		nextId++;
	}

	/**
	 * Given a key data pair returns the data after the first space.
	 */
	private String getKeyData(String line) {
		// Returns the text after the first space, trimmed, so "source  Survey data" gives "Survey
		// data"; a line without a space gives "".
		int nsIndex = line.indexOf(" ");
		if (nsIndex < 0)
			return "";
		return line.substring(nsIndex).trim();
	}

	/**
	 * Reads a line and removes trailing comments.
	 */
	private final String readLine(BufferedReader reader) throws IOException {
		// Returns null at end of input; empty lines are returned unchanged and callers skip them.
		String line = reader.readLine();
		if (line != null && line.length() != 0)
			line = StringSupport.removeTrailingComment(line, "#").trim();
		return line;
	}

	/**
	 * Returns true until the end of input, waiting for data that has not arrived yet.
	 */
	private boolean hasMoreData(BufferedReader reader) throws IOException {
		reader.mark(1);
		int c = reader.read();
		reader.reset();
		return c != -1;
	}

	/**
	 * Returns if the line begins with a letter.
	 */
	private boolean isAlphaNumeric(String line) {
		// Callers pass only non-empty trimmed lines, so charAt(0) has a character to read.
		return Character.isLetter(line.trim().charAt(0));
	}

	/**
	 * Returns the rest of the tokens in a string tokenizer as a separate string.
	 */
	private final String restOfLine(StringTokenizer st) {
		// Remaining tokens are joined with single spaces, so runs of spaces or tabs collapse; no
		// tokens gives "".
		StringBuffer sb = new StringBuffer();
		while (st.hasMoreTokens()) {
			if (sb.length() != 0)
				sb.append(' ');
			sb.append(st.nextToken());
		}

		return new String(sb);
	}

	/**
	 * Get the shape with the specified identifier.
	 */
	public ShapeGroup getShapeGroup(int id) {
		if (!shapes.containsKey(new Integer(id)))
			return null;
		return (ShapeGroup) shapes.get(new Integer(id));
	}

	/**
	 * Returns the table of shapes.
	 */
	public Hashtable getShapes() {
		// This is the reader's own table, so changes made through it affect later lookups.
		return shapes;
	}

	/**
	 * Return the next identifier to be assigned to a shape.
	 */
	public int getNextId() {
		return nextId;
	}

	/**
	 * Set the next identifier to be assigned to a shape.
	 */
	public void setNextId(int nextId) {
		this.nextId = nextId;
	}
}
