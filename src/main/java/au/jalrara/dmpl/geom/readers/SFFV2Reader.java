/*
 * Parses a line-based SFF text format, version 2 or later, into shape groups held in memory, along
 * with file metadata and named display styles. A constructor or open() passes a BufferedReader to
 * read(), which checks the "# sff-" header and then sends each top-level keyword to a block
 * reader. Each block reader consumes lines up to and including its own "end". Each shape block
 * builds a ShapeGroup with an attribute set and an SFFShape holding a style prefix and tag, stores
 * it under the next sequential id, and advances that counter. Styles sit in a separate table keyed
 * by prefix and tag and are looked up only when getStyle is called, so a style block may follow
 * the shapes that use it.
 */
package au.jalrara.dmpl.geom.readers;

import au.jalrara.app.text.StringSupport;
import au.jalrara.app.ui.symbols.Symbols;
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
import au.jalrara.dmpl.plot.primitives.PlotUtilities;
import au.jalrara.dmpl.proj.MapProjection;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.FileInputStream;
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
 * Reads an SFF source fully on construction; the accessors then serve the parsed groups, metadata
 * and styles by group id.
 */
public class SFFV2Reader implements ShapeReader
{
	/**
	 * The prefixes serve as top-level block keywords and as the first part of style table keys,
	 * e.g. "points_default".
	 */
	protected static final String
		DEFAULT_TAG = "default",
		POINTS_PREFIX = "points", 
		POLYLINE_PREFIX = "polyline",
		GRAPH_PREFIX = "graph", 
		GRID_PREFIX = "grid";
	
	/**
	 * Maps Integer ids to ShapeGroup objects; ids come from nextId and start at 0 in each
	 * constructor.
	 */
	protected Hashtable shapes;
	/**
	 * Id for the next stored group; it is incremented only when a group is actually stored, so ids
	 * stay contiguous.
	 */
	protected int nextId;
	private boolean isGeog;
	private MapProjection projection;
	private String description,source, copyright, version;
	private Hashtable styles;
	
	
	public SFFV2Reader(String filename) throws ParseException, IOException
	{
		shapes = new Hashtable();
		nextId = 0;
		open(filename);
	}

	public SFFV2Reader(InputStream in) throws ParseException, IOException
	{
		shapes = new Hashtable();
		nextId = 0;
		read(new BufferedReader(new InputStreamReader(in)));
	}
	
	public SFFV2Reader(Reader reader) throws ParseException, IOException
	{
		shapes = new Hashtable();
		nextId = 0;
		read(new BufferedReader(reader));
	}
	
	/**
	 * Opens the name as a URL, falling back to a local file when it is not a well-formed URL, and
	 * checks only the first line. For "# SFF-2.1" the text after "# sff-" parses to 2.1 and the
	 * method returns true. A missing header, a number below 2.0, an unparsable version or any I/O
	 * failure, including an empty file, returns false. The stream is closed in every case.
	 */
	public final static boolean isValid(String filename)
	{
		InputStream in = null;
		try
		{ 
			try
			{
				URL url = new URL(filename);
				in = url.openStream();
			}
			catch(MalformedURLException ex)
			{
				in = new FileInputStream(filename);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String header = reader.readLine().trim().toLowerCase(); 
			int headerIndex = header.indexOf("# sff-");
			if(headerIndex < 0) return false;
	  		double version = (new Double(header.substring(headerIndex+6))).doubleValue();
	  		// The negated comparison also rejects NaN.
	  		if(!(version >= 2.0)) return false;
	  		return true;
		}
		catch(Exception e){ return false; }
		finally
		{
			if (in != null) try { in.close(); } catch (IOException e) {}
		}
	}
		
	/**
	 * A name such as "data/coast.sff" has no protocol, so URL throws MalformedURLException and the
	 * name is read as a file. The stream is closed even when parsing throws. Calling this on an
	 * existing reader adds the new groups after those already held, because shapes and nextId are
	 * not reset.
	 */
	public void open(String filename) throws ParseException, IOException
	{
		InputStream in = null;
		try
		{
			URL url = new URL(filename);
			in = url.openStream();
		}
		catch(MalformedURLException ex)
		{
			in = new FileInputStream(filename);
		}
		try
		{
			read(new BufferedReader(new InputStreamReader(in)));
		}
		finally
		{
			in.close();
		}
	}
	
	public void close(){}
	public String getVersion(){ return version; }
	public String getFileType(){ return "sff"; }
	public String getDescription(){ return description; }
	public String getCopyright(){ return copyright; }
	public String getSource(){ return source; }
	public boolean isGeographic(){ return isGeog; }
	public MapProjection getProjection(){ return projection; }
	public ShapeIterator iterator(){ return new ShapeIterator(shapes); }
	public ShapeIterator iterator(int type){ return new ShapeIterator(shapes, type); }
	
	/**
	 * Returns null for ids never stored, e.g. for a points block that had no coordinate lines.
	 */
	public ShapeGroup getShapeGroup(int id)
	{
		if(!shapes.containsKey(new Integer(id))) return null;
		return (ShapeGroup)shapes.get(new Integer(id));
	}
	
	public StyleManager getStyleManager(){ return null; }
	public void setStyleManager(StyleManager sr){}

	
	/**
	 * Resolves the style lazily from the group's SFFShape prefix and tag, so the result reflects
	 * every style block in the source wherever it appears. Returns null for unknown ids, for
	 * groups without shape info, or when no style is registered for that prefix and tag.
	 */
	public ShapeStyle getStyle(int id)
	{
		if(!shapes.containsKey(new Integer(id))) return null;
		ShapeGroup se = (ShapeGroup)shapes.get(new Integer(id));
		if(se.shapeInfo == null)
		{
			System.out.println("se is null for id "+id);
			return null;
		}
		SFFShape shape = (SFFShape)se.shapeInfo;
		ShapeStyle ss = getShapeStyle(shape.stylePrefix,shape.tag);
		return getShapeStyle(shape.stylePrefix,shape.tag);
	}	
		
	/**
	 * Returns -1 when the id is not stored.
	 */
	public int getReferenceId(int id)
	{
		if(!shapes.containsKey(new Integer(id))) return -1;
		ShapeGroup se = (ShapeGroup)shapes.get(new Integer(id));
		return se.referenceId;
	}	

	public ShapeAttributeSet getAttributeSet(int id)
	{
		if(!shapes.containsKey(new Integer(id))) return null;
		ShapeGroup se = (ShapeGroup)shapes.get(new Integer(id));
		return se.shapeAtts;
	}

	
	/**
	 * Keys are built as prefix, underscore, style name; a later style with the same key replaces
	 * the earlier one.
	 */
	protected void addShapeStyle(String hashPrefix, ShapeStyle shapeStyle)
	{
		styles.put(hashPrefix+"_"+shapeStyle.getStyleName(), shapeStyle);
	}

	/**
	 * The tag is lowercased, so a shape tagged "Coast" finds a style stored under
	 * "polyline_coast". Style names registered by read() come from the lowercased header line, so
	 * they match.
	 */
	protected ShapeStyle getShapeStyle(String hashPrefix, String tag)
	{
		return (ShapeStyle)styles.get(hashPrefix+"_"+tag.toLowerCase());
	}
	
	// reads the sff file
	private void read(BufferedReader reader) throws ParseException, IOException
	{
		// Metadata and styles are reset on each read, but shapes and nextId are not, so repeated
		// reads accumulate groups.
		projection = null;
		isGeog = false;
		styles = new Hashtable();

		// Default styles for the four prefixes are registered first, so shapes without a style
		// line (tag "default") always resolve to a style. A later "style points default" block
		// edits that same object instead of creating another.
		addShapeStyle(POINTS_PREFIX, ShapeStyle.getDefaultStyle(DEFAULT_TAG,
				StyleReader.STYLE_POINTS));
		addShapeStyle(POLYLINE_PREFIX, ShapeStyle.getDefaultStyle(DEFAULT_TAG,
				StyleReader.STYLE_POLYLINE));
		addShapeStyle(GRAPH_PREFIX, ShapeStyle.getDefaultStyle(DEFAULT_TAG,
				StyleReader.STYLE_GRAPH));
		addShapeStyle(GRID_PREFIX, ShapeStyle.getDefaultStyle(DEFAULT_TAG,
				StyleReader.STYLE_GRID));

		// get the version
		String header = reader.readLine().trim().toLowerCase();
		// The header must be on the first line. Everything after "# sff-" becomes the version
		// string without parsing, e.g. "2.1" from "# SFF-2.1". A missing header raises
		// ParseException at offset 0.
		int headerIndex = header.indexOf("# sff-");
		if (headerIndex >= 0)
		{
			version = header.substring(headerIndex + 6);
			// In this top-level loop, blank lines are skipped, an exact "end" stops the file, and
			// every other line is matched by prefix against the keywords; unmatched lines are
			// ignored. Each block reader consumes its own lines, including its closing "end",
			// before control returns here.
			while (hasMoreData(reader))
			{
				String line = readLine(reader);

				if (line == null || line.length() == 0)
					continue;
				String lcLine = line.toLowerCase();
				
				if (lcLine.equals("end"))
					break;
				if (lcLine.startsWith("source"))
				{
					source = getKeyData(line);
				}
				else if (lcLine.startsWith("description"))
				{
					description = getKeyData(line);
				}
				else if (lcLine.startsWith("copyright"))
				{
					copyright = getKeyData(line);
				}
				else if (lcLine.startsWith("projection"))
				{
					// "none" leaves isGeog false and projection null. Any name starting with
					// "geographic" sets isGeog with no projection. Any other name sets isGeog and
					// asks MapProjection for a projection by that lowercased name.
					String projStr = getKeyData(line).toLowerCase();
					
					if(projStr.equals("none")) continue;
					isGeog = true;
					
					if(!projStr.startsWith("geographic"))
					{
						projection = MapProjection.getProjection(projStr);
					}
				}
				else if (lcLine.startsWith(POINTS_PREFIX))
				{
					this.readXYPoints(reader);
				}
				else if (lcLine.startsWith("xyz_points"))
				{
					this.readXYZPoints(reader);
				}
				else if (lcLine.startsWith(POLYLINE_PREFIX))
				{
					this.readPolyline(reader);
				}
				else if (lcLine.startsWith(GRAPH_PREFIX))
				{
					this.readGraph(reader);
				}
				else if (lcLine.startsWith(GRID_PREFIX))
				{
					// The second token names the grid kind, e.g. "grid rectangular"; a header with
					// no kind makes nextToken throw NoSuchElementException.
					StringTokenizer st = new StringTokenizer(lcLine, " \t\n\r");
					st.nextToken();
					String type = st.nextToken(); // rectangular, square_cell_polar or numerical
					this.readGrid(reader, type);
				}

				else if (lcLine.startsWith("style"))
				{
					// Style headers take the form "style <kind> <tag>", e.g. "style polyline
					// coast"; the tag is lowercase because lcLine is tokenized. Kinds other than
					// the four prefixes are ignored, and their body lines then fall to the
					// top-level loop.
					StringTokenizer st = new StringTokenizer(lcLine, " \t\n\r");
					st.nextToken();
					String type = st.nextToken();
					
					if (type.equals(POINTS_PREFIX)) 
					{
						this.readPointsStyle(reader, st.nextToken());
					} 
					else if (type.equals(POLYLINE_PREFIX))
					{
						this.readPolylineStyle(reader, st.nextToken());
					}
					else if (type.equals(GRAPH_PREFIX))
					{
						this.readGraphStyle(reader, st.nextToken());
					}
					else if (type.equals(GRID_PREFIX))
					{
						this.readGridStyle(reader, st.nextToken());
					}
				}
			}
		}
		else
		{
			throw new ParseException("Not a valid SFF file.", 0);
		}
	}

	/**
	 * Lines in the block are classed by their first character: a letter makes a "key value..."
	 * attribute, and anything else, such as a digit or minus sign, makes a point line "x y
	 * label...". For "151.2 -33.8 Harbour mouth" the point is (151.2, -33.8) with label "Harbour
	 * mouth". For "name Survey marks" the attribute name gets "Survey marks". A block with no
	 * point lines stores no group and leaves nextId unchanged.
	 */
	private void readXYPoints(BufferedReader reader) throws ParseException, IOException
	{
		// Parse the Points Data
		Vector pStrs = new Vector();
		SFFShape ps = new SFFShape();
		ShapeAttributeSet sas = new ShapeAttributeSet();

		ps.stylePrefix = POINTS_PREFIX;

		while (hasMoreData(reader))
		{
			String line = readLine(reader);
			if (line.length() == 0)	continue;

			String lcLine = line.toLowerCase();
			// Inside a block any line starting with "end" closes it, unlike the exact match at top
			// level.
			if (lcLine.startsWith("end"))
				break;
			else if (lcLine.startsWith("style"))
			{
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ps.tag = st.nextToken();
			}
			else if (isAlphaNumeric(line))
			{
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				sas.addAttribute(st.nextToken(), restOfLine(st));
			}
			else
				pStrs.addElement(line); // arrgh...kludge....
		}

		ShapeGroup group = new ShapeGroup(nextId, POINTS, sas, ps);
		group.setReader(this);
		
		if (pStrs.size() > 0)
		{
			int npoints = pStrs.size();
			String[] labels = new String[npoints];
			for (int i = 0; i < npoints; i++) {
				StringTokenizer st = new StringTokenizer((String) pStrs
						.elementAt(i), " \t\n\r");
				// Each entry keeps its position i in the block. The text after the two
				// coordinates, joined by single spaces, becomes its label, or an empty string if
				// there is none.
				group.addShapeEntry(new ShapeEntry(i, new GeoPoint(
						(new Double(st.nextToken())).doubleValue(), (new Double(
								st.nextToken())).doubleValue()), restOfLine(st),group));
			}
			
		}
		else return;
		
		// finally add the points to shape list...
		shapes.put(new Integer(nextId), group);
		nextId++;
	}

	/**
	 * Follows the same line rules as readXYPoints, but point lines carry three coordinates "x y z
	 * label..." and the group has type POINTS3D. The group is created and stored only when at
	 * least one point line was read.
	 */
	private void readXYZPoints(BufferedReader reader) throws ParseException, IOException
	{
		// Parse the Points Data
		Vector pStrs = new Vector();
		SFFShape ps = new SFFShape();
		ShapeAttributeSet sas = new ShapeAttributeSet();
		ps.stylePrefix = POINTS_PREFIX;

		while (hasMoreData(reader))
		{
			String line = readLine(reader);
			if (line.length() == 0)	continue;
			
			String lcLine = line.toLowerCase();
			if (lcLine.startsWith("end"))
				break;
			else if (lcLine.startsWith("style"))
			{
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ps.tag = st.nextToken();
			}
			else if (isAlphaNumeric(line))
			{
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				sas.addAttribute(st.nextToken(), restOfLine(st));
			}
			else
				pStrs.addElement(line); // arrgh...kludge....
		}

		if (pStrs.size() > 0)
		{
			int npoints = pStrs.size();
			String[] labels = new String[npoints];
			ShapeGroup group = new ShapeGroup(nextId, POINTS3D, sas, ps);
			group.setReader(this);
			
			for (int i = 0; i < npoints; i++) {
				StringTokenizer st = new StringTokenizer((String) pStrs
						.elementAt(i), " \t\n\r");
				group.addShapeEntry(new ShapeEntry(0, new GeoPoint3D(
						(new Double(st.nextToken())).doubleValue(), (new Double(
								st.nextToken())).doubleValue(),
						(new Double(st.nextToken())).doubleValue()), restOfLine(st),group));
			}
			// finally add the points to shape list...
			shapes.put(new Integer(nextId), group);
			nextId++;
		}
		else return;
		
	}

	
	/**
	 * Polyline lines are lowercased before use, so coordinates and the style tag are lowercase.
	 * The label and attribute lines are taken from the original text to keep their case.
	 */
	private void readPolyline(BufferedReader reader) throws ParseException,	IOException
	{
		Vector pStrs = new Vector();
		SFFShape pl = new SFFShape();
		boolean isClosed = false;
		ShapeAttributeSet sas = new ShapeAttributeSet();

		pl.stylePrefix = POLYLINE_PREFIX;
		
		String label = null;
		GeoPoint labelLocation = null;
		
		while (hasMoreData(reader))
		{
			String rawLine = readLine(reader);
			String line = rawLine.toLowerCase();
			if (line.length() == 0)	continue;
			
			if (line.startsWith("end"))
				break;
			else if (line.startsWith("style"))
			{
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				pl.tag = st.nextToken();
			}
			else if (line.startsWith("closed"))
			{
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				isClosed = st.nextToken().equals("true");
			}
			else if (line.startsWith("label_location"))
			{
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				
				double x = (new Double(st.nextToken())).doubleValue();
				double y = (new Double(st.nextToken())).doubleValue();
				labelLocation = new GeoPoint(x, y);
			}
			else if (line.startsWith("label"))
			{
				StringTokenizer st = new StringTokenizer(rawLine, " \t\n\r");
				st.nextToken();
				// Only the first word after "label" is kept, e.g. "label Main Road" yields "Main".
				label = st.nextToken();
			}
			else if (isAlphaNumeric(line))
			{
				StringTokenizer st = new StringTokenizer(rawLine, " \t\n\r");
				sas.addAttribute(st.nextToken(), restOfLine(st));
			}
			else
				pStrs.addElement(line); // arrgh...kludge....
		}
		
		if (pStrs.size() > 0)
		{
			int npoints = pStrs.size();
			double xpoints[] = new double[npoints];
			double ypoints[] = new double[npoints];

			for (int i = 0; i < npoints; i++)
			{
				StringTokenizer st = new StringTokenizer((String) pStrs
						.elementAt(i), " \t\n\r");
				xpoints[i] = (new Double(st.nextToken())).doubleValue();
				ypoints[i] = (new Double(st.nextToken())).doubleValue();
			}
			
			// "closed true" produces a GeoPolygon from the vertices; any other value, or no closed
			// line, produces an open GeoPolyline. With points (0,0), (1,0), (1,1) and closed true,
			// the result is a three-vertex polygon.
			GeoShape shape = (isClosed) ? new GeoPolygon(xpoints,ypoints,npoints):new GeoPolyline(xpoints,ypoints,npoints);
			
			// add the label and label location attributes
			sas.addLabel(label);
			// label and labelLocation are still null here when their lines were absent.
			sas.addLabelLocation(labelLocation);
			// finally add the polyline to shape list...
			
			ShapeGroup group = new ShapeGroup(nextId, POLYLINE, sas, pl);
			group.setReader(this);
			group.addShapeEntry(new ShapeEntry(0,shape,null,group));
			
			this.shapes.put(new Integer(nextId), group);
			nextId++;
		}
		else return;
		
	}
	
	/**
	 * A graph block may hold a "verticies" section of "id x y" lines and an "edges" section of "v0
	 * v1" lines naming vertex ids, each closed by its own "end"; the next "end" outside a section
	 * closes the graph. Lines starting with a letter are attributes even inside a section, because
	 * that test comes before the section tests. Unlike the other readers, this one stores a group
	 * even when no vertices were given.
	 */
	private void readGraph(BufferedReader reader) throws ParseException, IOException
	{
		SFFShape g = new SFFShape();
		boolean inVerticies = false, inEdges = false;
		ShapeAttributeSet sas = new ShapeAttributeSet();

		g.stylePrefix = GRAPH_PREFIX;
		
		GeoGraph graph = new GeoGraph();

		while (hasMoreData(reader))
		{
			String line = readLine(reader);
			if (line.length() == 0)	continue;
			String lcLine = line.toLowerCase();
			if (lcLine.startsWith("end")) {
				// The first "end" only leaves the current section, so a graph needs two "end"
				// lines after its edges.
				if (inVerticies || inEdges) {
					inVerticies = inEdges = false;
					continue;
				} else
					break;
			} else if (lcLine.startsWith("style")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				g.tag = st.nextToken();
			} else if (lcLine.startsWith("directed")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				// Replacing the graph with a directed one drops any vertices and edges already
				// added, so this line must come before both sections for them to be kept.
				if (st.nextToken().equals("true"))
					graph = new GeoGraph(true);
			} else if (lcLine.startsWith("verticies")) {
				inVerticies = true;
				inEdges = false;
			} else if (lcLine.startsWith("edges")) {
				inVerticies = false;
				inEdges = true;
			} else if (isAlphaNumeric(line)) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				sas.addAttribute(st.nextToken(), restOfLine(st));
			} else if (inVerticies) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				final int vid = (new Integer(st.nextToken())).intValue();
				final double x = (new Double(st.nextToken())).doubleValue(), y = (new Double(
						st.nextToken())).doubleValue();
				graph.addVertex(new VertexPoint(vid, x, y));
			} else if (inEdges) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				int v0 = (new Integer(st.nextToken())).intValue(), v1 = (new Integer(
						st.nextToken())).intValue();
				graph.addEdge(v0, v1);
			}
			// All other lines are not interpretted..
		}
		
		ShapeGroup group = new ShapeGroup(nextId, GRAPH, sas, g);
		group.setReader(this);
		group.addShapeEntry(new ShapeEntry(0,graph,null,group));
		
		this.shapes.put(new Integer(nextId), group);
		nextId++;
	}

	/**
	 * Lines before "data" give either the ni and nj sizes or "key value" pairs gathered in ht. For
	 * a numerical grid, each line between "data" and its "end" gives one row of ni (x, y) pairs.
	 * After the loop, type decides how the shape is built, and any keys left in ht become
	 * attributes. Unknown types throw ParseException only after the whole block has been consumed.
	 */
	private void readGrid(BufferedReader reader, String type) throws ParseException, IOException 
	{
		SFFShape g = new SFFShape();
		ShapeAttributeSet sas = new ShapeAttributeSet();
		boolean inData = false;
		Hashtable ht = new Hashtable();
		// -1 marks a size not yet given; row counts the data rows filled so far.
		int ni = -1, nj = -1, row = 0;
		double[][] gx = null, gy = null;
		g.stylePrefix = GRID_PREFIX;

		while (hasMoreData(reader))
		{
			String line = readLine(reader);
			if (line.length() == 0)
				continue;
			String lcLine = line.toLowerCase();
			// The first "end" after "data" leaves the data section; the next one closes the grid
			// block.
			if (lcLine.startsWith("end")) {
				if (inData)
					inData = false;
				else {
					break;
				}
			} else if (lcLine.startsWith("style")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				g.tag = st.nextToken();
			} else if (lcLine.startsWith("ni")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ni = (new Integer(st.nextToken())).intValue();
			} else if (lcLine.startsWith("nj")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				nj = (new Integer(st.nextToken())).intValue();
			} else if (lcLine.startsWith("data")) {
				inData = true;
			} else if (inData) {
				// The arrays are sized on the first data row, so ni and nj must appear before the
				// data lines. Rows index the outer array: gx[row][i] holds the x of the i-th point
				// in that row.
				if (gx == null) {
					// first point...
					if (ni < 0 || nj < 0)
						throw new ParseException(
								"The grid dimensions where not specified correctly.",
								0);

					gx = new double[nj][ni];
					gy = new double[nj][ni];
					row = 0;
				}

				if (row >= nj)
					throw new ParseException(
							"More grid rows were supplied than specified by nj.",
							0);

				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				// Each row needs two tokens per column; with ni = 3, "0 0 1 0 2 0" supplies six.
				// The long cast keeps 2*ni from overflowing for very large ni. Tokens past 2*ni
				// are ignored.
				if (st.countTokens() < 2 * (long) ni)
					throw new ParseException(
							"A grid row has fewer values than specified by ni.",
							0);
				for (int i = 0; i < ni; i++) {
					gx[row][i] = (new Double(st.nextToken())).doubleValue();
					gy[row][i] = (new Double(st.nextToken())).doubleValue();
				}
				row++;
			} else {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				// Keys are lowercased so that lookups such as "xorigin" match any case in the
				// source; the value keeps its case.
				String key = st.nextToken().toLowerCase(), data = restOfLine(st);

				// put in HashTable for now...as I want to change some values
				// first...
				ht.put(key, data);
			}
		}

		GeoShape shape = null;

		// A rectangular grid is defined by an origin, cell sizes dx and dy, a rotation and the ni
		// by nj counts. All five keys must be present and numeric, otherwise the Double conversion
		// throws.
		if (type.equals("rectangular")) {
			double xo = (new Double((String) ht.get("xorigin")))
					.doubleValue();
			double yo = (new Double((String) ht.get("yorigin")))
					.doubleValue();
			double dx = (new Double((String) ht.get("dx"))).doubleValue();
			double dy = (new Double((String) ht.get("dy"))).doubleValue();
			double rotation = (new Double((String) ht.get("rotation")))
					.doubleValue();
			shape = new GeoRectangularGrid(new GeoPoint(xo, yo), ni, nj,
					dx, dy, rotation);
			
			// the grid parameters are not kept as attributes
			ht.remove("xorigin");
			ht.remove("yorigin");
			ht.remove("dx");
			ht.remove("dy");
			ht.remove("rotation");
		} else if (type.equals("square_cell_polar")) {
			// The polar form needs xorigin, yorigin, arc, rmin and rotation in the same way, and
			// also removes them from the attributes.
			double xo = (new Double((String) ht.get("xorigin")))
					.doubleValue();
			double yo = (new Double((String) ht.get("yorigin")))
					.doubleValue();
			double arc = (new Double((String) ht.get("arc"))).doubleValue();
			double rmin = (new Double((String) ht.get("rmin"))).doubleValue();
			double rotation = (new Double((String) ht.get("rotation")))
					.doubleValue();
			shape = new GeoSquareCellPolarGrid(new GeoPoint(xo, yo), ni,
					nj, arc, rmin, rotation);

			// the grid parameters are not kept as attributes
			ht.remove("xorigin");
			ht.remove("yorigin");
			ht.remove("arc");
			ht.remove("rmin");
			ht.remove("rotation");
		} else if (type.equals("numerical")) {
			// A numerical grid needs data rows, exactly nj of them: too many are caught while
			// reading, too few here.
			if (gx == null)
				throw new ParseException(
						"No grid data was supplied.", 0);
			if (row < nj)
				throw new ParseException(
						"Fewer grid rows were supplied than specified by nj.",
						0);
			shape = new GeoNumericalGrid(gx, gy);
		} else {
			throw new ParseException(type
					+ ": unsupported grid type.", 0);
		}

		// back to attributes...
		for (Enumeration e = ht.keys(); e.hasMoreElements();) {
			// Leftover key-value pairs become attributes; for a numerical grid that is all of
			// them. Hashtable enumeration gives no fixed order.
			final String key = (String) e.nextElement();
			sas.addAttribute(key, ht.get(key));
		}
		
		ShapeGroup group = new ShapeGroup(nextId, GRID, sas, g);
		group.setReader(this);
		group.addShapeEntry(new ShapeEntry(0,shape,null,group));
	
		this.shapes.put(new Integer(nextId), group);
		nextId++;
	}

	/**
	 * Edits the points style stored under this tag, first creating it from defaults if it is
	 * missing, so several blocks with the same tag add to one style. Lines are lowercased, so each
	 * value is the lowercase second token, e.g. "colour red".
	 */
	private void readPointsStyle(BufferedReader reader, String tag)
			throws ParseException, IOException
	{
		ShapeStyle ss = getShapeStyle(POINTS_PREFIX, tag);
		if (ss == null) {
			ss = ShapeStyle.getDefaultStyle(tag, StyleReader.STYLE_POINTS);
			addShapeStyle(POINTS_PREFIX, ss);
		}

		while (hasMoreData(reader))
		{
			String line = readLine(reader).toLowerCase();
			if (line.length() == 0)
				continue;
			if (line.startsWith("end"))
				break;
			else if (line.startsWith("colour")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ss.setPointColour(PlotUtilities.getColour(st.nextToken()));
			} else if (line.startsWith("symbol_size")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ss.setPointSymbolSize((new Float(st.nextToken())).floatValue());
			} else if (line.startsWith("symbol")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ss.setPointSymbol(Symbols.getStandardSymbol(st.nextToken()));
			} else if (line.startsWith("label_font")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				// Font.decode gets only the first whitespace-delimited token, so the font spec
				// must be written without spaces, e.g. "serif-bold-12".
				ss.setLabelFont(Font.decode(st.nextToken()));
			} else if (line.startsWith("label_colour")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ss.setLabelColour(PlotUtilities.getColour(st.nextToken()));
			}
		}
	}

	/**
	 * Follows the same create-or-edit rule as readPointsStyle; here "colour" sets the line colour
	 * and "fill_colour" the fill colour.
	 */
	private void readPolylineStyle(BufferedReader reader, String tag)
			throws ParseException, IOException {
		ShapeStyle ss = getShapeStyle(POLYLINE_PREFIX, tag);
		if (ss == null) {
			ss = ShapeStyle.getDefaultStyle(tag, StyleReader.STYLE_POLYLINE);
			addShapeStyle(POLYLINE_PREFIX, ss);
		}

		while (hasMoreData(reader)) {
			String line = readLine(reader).toLowerCase();
			if (line.length() == 0)
				continue;
			if (line.startsWith("end"))
				break;
			else if (line.startsWith("colour")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ss.setLineColour(PlotUtilities.getColour(st.nextToken()));
			} else if (line.startsWith("fill_colour")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ss.setFillColour(PlotUtilities.getColour(st.nextToken()));
			} else if (line.startsWith("symbol_size")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ss.setPointSymbolSize((new Float(st.nextToken())).floatValue());
			} else if (line.startsWith("symbol")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ss.setPointSymbol(Symbols.getStandardSymbol(st.nextToken()));
			} else if (line.startsWith("label_font")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ss.setLabelFont(Font.decode(st.nextToken()));
			} else if (line.startsWith("label_colour")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ss.setLabelColour(PlotUtilities.getColour(st.nextToken()));
			}
		}
	}

	/**
	 * Maps graph keys onto the shared style fields: vertex settings go to the point colour, symbol
	 * and size, and "edge_colour" goes to the line colour.
	 */
	private void readGraphStyle(BufferedReader reader, String tag)
			throws ParseException, IOException {
		ShapeStyle ss = getShapeStyle(GRAPH_PREFIX, tag);
		if (ss == null) {
			ss = ShapeStyle.getDefaultStyle(tag, StyleReader.STYLE_GRAPH);
			addShapeStyle(GRAPH_PREFIX, ss);
		}

		while (hasMoreData(reader)) {
			String line = readLine(reader).toLowerCase();
			if (line.length() == 0)
				continue;

			if (line.startsWith("end"))
				break;
			else if (line.startsWith("vertex_colour")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ss.setPointColour(PlotUtilities.getColour(st.nextToken()));
			} else if (line.startsWith("vertex_symbol")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ss.setPointSymbol(Symbols.getStandardSymbol(st.nextToken()));
			} else if (line.startsWith("symbol_size")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ss.setPointSymbolSize((new Float(st.nextToken())).floatValue());
			} else if (line.startsWith("edge_colour")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ss.setLineColour(PlotUtilities.getColour(st.nextToken()));
			}
		}
	}

	/**
	 * Grid styles accept only "colour", stored as the line colour; other keys in the block are
	 * read and ignored.
	 */
	private void readGridStyle(BufferedReader reader, String tag)
			throws ParseException, IOException {
		ShapeStyle ss = getShapeStyle(GRID_PREFIX, tag);
		if (ss == null) {
			ss = ShapeStyle.getDefaultStyle(tag, StyleReader.STYLE_GRID);
			addShapeStyle(GRID_PREFIX, ss);
		}
		while (hasMoreData(reader)) {
			String line = readLine(reader).toLowerCase();
			if (line.length() == 0)
				continue;

			if (line.startsWith("end"))
				break;
			else if (line.startsWith("colour")) {
				StringTokenizer st = new StringTokenizer(line, " \t\n\r");
				st.nextToken();
				ss.setLineColour(PlotUtilities.getColour(st.nextToken()));
			}
		}
	}

	/**
	 * Returns the trimmed text after the first space, e.g. "source  Survey data" gives "Survey
	 * data". A line with no space gives "", including one where key and value are separated only
	 * by a tab.
	 */
	private String getKeyData(String line)
	{
		int nsIndex = line.indexOf(" ");
		if (nsIndex < 0)
			return "";

		return line.substring(nsIndex).trim();
	}

	/**
	 * Null at end of input and empty lines are passed back unchanged; other lines lose any
	 * trailing "#" comment and surrounding whitespace. The block readers call this only after
	 * hasMoreData, so they never see null.
	 */
	private final String readLine(BufferedReader reader) throws IOException {
		String line = reader.readLine();
		if (line == null || line.length() == 0)
			return line; // take care of situation where file is corrupted and
		// line is empty.
		line = StringSupport.removeTrailingComment(line, "#").trim();
		return line;
	}

	/**
	 * Peeks one character by marking, reading and resetting, so the next readLine still sees it;
	 * -1 means end of input.
	 */
	private boolean hasMoreData(BufferedReader reader) throws IOException {
		reader.mark(1);
		int c = reader.read();
		reader.reset();
		return c != -1;
	}

	/**
	 * Classes a line by its first non-blank character: a letter marks a keyword or attribute line,
	 * anything else a data line. The line must be non-empty, which callers ensure by skipping
	 * empty lines first.
	 */
	private boolean isAlphaNumeric(String line) {
		return Character.isLetter(line.trim().charAt(0));
	}

	/**
	 * Joins the remaining tokens with single spaces, so runs of spaces or tabs collapse. With
	 * tokens "Main" and "Road" the result is "Main Road"; with no tokens it is "".
	 */
	private final String restOfLine(StringTokenizer st) {
		StringBuffer sb = new StringBuffer();

		while (st.hasMoreTokens()) {
			if (sb.length() != 0) // add a single space
				sb.append(' ');
			sb.append(st.nextToken());
		}

		return new String(sb);
	}

	// container class to store information about shapes read from the SFF file..
	protected class SFFShape
	{
		/**
		 * Set by each block reader to one of the prefix constants to choose the style family.
		 */
		public String stylePrefix = "";
		/**
		 * Replaced by the block's "style" line; shapes without one resolve to the default style
		 * registered in read().
		 */
		public String tag = DEFAULT_TAG;
	}
	
}
