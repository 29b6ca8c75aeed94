package au.jalrara.dmpl.geom.readers;

import au.jalrara.app.Loggable;
import au.jalrara.app.text.StringSupport;
import au.jalrara.app.ui.ColourTable;
import au.jalrara.app.ui.Draw;
import au.jalrara.app.ui.symbols.Symbols;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.dmpl.plot.primitives.PlotUtilities;
import au.jalrara.dmpl.util.BooleanExpressionEvaluator;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
 * This class read a style file and then passes back the ShapeStyle information on request.
 */
public class StyleReader extends Loggable implements StyleManager
{
    /**
     * A list of the valid keys
     */
    public final static String STYLE_KEYS[] = { "use", "exclude", "style", "key"};

    /**
     * A generic tag used to indicate that a value is a default.
     */
    protected final static String DEFAULT_TAG = "default";

    /**
     * A tag used to indiciate that a style only applies to point objects.
     */
    protected final static String POINTS_PREFIX = "points";

    /**
     * A tag used to indiciate that a style only applies to polyline objects.
     */
    protected final static String POLYLINE_PREFIX = "polyline";

    /**
     * A tag used to indiciate that a style only applies to graph objects.
     */
    protected final static String GRAPH_PREFIX = "graph";

    /**
     * A tag used to indiciate that a style only applies to grid objects.
     */
    protected final static String GRID_PREFIX = "grid";

    /**
     * The human-understandable description of the style file.
     */
    private String description;

    /**
     * The version number of the style file.
     */
    private String version;

    /**
     * A hashtable containing all the shlape styles.
     */
    private Hashtable<String, ShapeStyle> styles = new Hashtable<String, ShapeStyle>();

    /**
     * A tag indicating that a style should be used if a boolean expresion is true.
     */
    private ArrayList<StyleUse> uses = new ArrayList<StyleUse>();

    /**
     * A tag indicating the style should be excluded if a boolean expresion is true.
     */
    private ArrayList<StyleExclude> excludes = new ArrayList<StyleExclude>();

    /**
     * The style key.
     */
    private StyleKey styleKey = null;

    /**
     * Shared by every reader. An empty value means names are resolved as relative children of
     * java.io.File's default directory, and null disables the library lookup in open().
     */
    private static String styleLibraryPath = "";

    /**
     * Constants used to identify points styles.
     */
    public final static int STYLE_POINTS = 1;

    /**
     * Constants used to identify polyline styles.
     */
    public final static int STYLE_POLYLINE = 2;

    /**
     * Constants used to identify graph styles.
     */
    public final static int STYLE_GRAPH = 3;

    /**
     * Constants used to identify grid styles.
     */
    public final static int STYLE_GRID = 4;

    /**
     * Registers one style per geometry under DEFAULT_TAG (keys such as "points_default").
     * getShapeStyle(int, IndexedProperties) falls back to this name when no use rule matches, so
     * these entries must exist before any file is read.
     */
    public StyleReader()
    {
        // always add in the default styles
        addShapeStyle(POINTS_PREFIX, ShapeStyle.getDefaultStyle(DEFAULT_TAG, STYLE_POINTS));
        addShapeStyle(POLYLINE_PREFIX, ShapeStyle.getDefaultStyle(DEFAULT_TAG, STYLE_POLYLINE));
        addShapeStyle(GRAPH_PREFIX, ShapeStyle.getDefaultStyle(DEFAULT_TAG, STYLE_GRAPH));
        addShapeStyle(GRID_PREFIX, ShapeStyle.getDefaultStyle(DEFAULT_TAG, STYLE_GRID));
    }

    public StyleReader(String filename) throws ParseException, IOException
    {
        // Defaults must be in place before reading, so that a "style <type> default" block in the
        // file edits them rather than creating a second entry.
        this();
        open(filename);
    }

    public StyleReader(InputStream in) throws ParseException, IOException
    {
        this();
        read(new BufferedReader(new InputStreamReader(in)));
    }

    public StyleReader(Reader reader) throws ParseException, IOException
    {
        this();
        // An existing BufferedReader is used directly, so lines it has already buffered are not
        // lost.
        if( reader instanceof BufferedReader)
        {
            read((BufferedReader) reader);
        }
        else
        {
            read(new BufferedReader(reader));
        }
    }

    /**
     * This is a prefix match, so any line beginning with one of these words counts. read() passes
     * the lowercased line.
     */
    public static boolean isStyleKey(String line)
    {
        for (int i=0;i<STYLE_KEYS.length;i++)
        {
            if (line.startsWith(STYLE_KEYS[i]))
                return true;
        }
        return false;
    }

    /*
     * A static method that will verify that a style file is valid.
     */
    public static final boolean isValid(String filename)
    {
        // Only the URL and the plain local path are tried here, not the style library path, so a
        // name that open() would resolve can still give false. Any exception, including an empty
        // file with no first line, yields false.
        try
        {
            InputStream in = null;
            try
            {
                // check if the filename is a URL
                URL url = new URL(filename);
                in = url.openStream();
            }
            catch (MalformedURLException ex)
            {
                // assume that the filename must be to a local file
                in = new FileInputStream(filename);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            try
            {
                // read the header of the file - should be on the first line
                String header = reader.readLine().trim().toLowerCase();
                // The first line is lowercased, so the "# style-" marker matches in any case.
                int headerIndex = header.indexOf("# style-");
                if (headerIndex < 0)
                    return false;
            }
            finally
            {
                reader.close();
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /*
     * Open a file and read it. The request could be either to open a URL or a local file - this method
     * will first try to interpret the filename as a URL, and then as a local file.
     *
     * @param filename either the name of a file or a URL.
     */
    public void open(String filename) throws ParseException, IOException
    {
        // A string with a URL protocol is opened as a URL, and failures to open it propagate. Only
        // a MalformedURLException moves on to file lookup. The order tried is the name as given,
        // then the name under the style library path, then the same with ".style" appended. For
        // example, "roads" with library path "lib" tries "roads", "lib/roads", then
        // "lib/roads.style".
        InputStream in = null;
        try
        {
            // check if the filename is a URL
            URL url = new URL(filename);
            in = url.openStream();
        }
        catch (MalformedURLException ex)
        {
            // assume that the filename must be to a local file
            File file = new File(filename);
            // With the default empty library path, java.io.File resolves the child name against a
            // system-dependent default directory, not the working directory.
            if(file.exists())
            {
                in = new FileInputStream(file.getPath());
            }
            else if(styleLibraryPath != null)
            {
                // if the file doesn't exist locally, assume it is in the style directory
                file = new File(styleLibraryPath, filename);
                if(!file.exists())
                {
                    // if it wasn't found, then try appending '.style' to the filename
                    file = new File(styleLibraryPath, filename + ".style");
                }

                if(file.exists())
                    in = new FileInputStream(file.getPath());
            }

            // did we create an input stream?
            if(in == null)
                throw new FileNotFoundException("Unable to locate the style file '" + filename + "'.");

        }

        // read the contents of the stream
        try
        {
            read(new BufferedReader(new InputStreamReader(in)));
        }
        finally
        {
            in.close();
        }
    }

    /*
     * Close the file being read.
     */
    public void close()
    {
    }

    /*
     * @return the version number of the file being requested.
     */
    public String getVersion()
    {
        // Null until a header has been read.
        return version;
    }

    /*
     * @return a string indicating the file type.
     */
    public String getFileType()
    {
        return "sff";
    }

    /*
     * @return the description of the style in plain text.
     */
    @Override
    public String getDescription()
    {
        // Null when the file has no description line.
        return description;
    }

    /*
     * @return the style to use for a particular shape.
     */
    public ShapeStyle getShapeStyle(int geomType, IndexedProperties vars)
    {
        // Exclude rules run first, and any match returns null, so the shape is not drawn. Use
        // rules then run in file order and the first match picks the style name. Null is also
        // returned for an unknown geomType, or when the chosen name has no style defined for that
        // geometry.
        String styleName = DEFAULT_TAG;

        // are we excluding this shape altogether?
        for(int i=0; i<excludes.size(); i++)
        {
            StyleExclude se = excludes.get(i);
            if(se.geomType == geomType && se.expr.evaulate(vars))
                return null;
        }

        // what style should be used?
        for(int i=0; i<uses.size(); i++)
        {
            StyleUse su = uses.get(i);
            if(su.geomType == geomType && su.expr.evaulate(vars))
            {
                // Only the first matching use rule counts; later rules that would also match are
                // ignored.
                styleName = su.styleName;
                break;
            }
        }

        // based on the geometry type, find the appropriate style
        switch(geomType)
        {
            case STYLE_POINTS:
                return getShapeStyle(POINTS_PREFIX, styleName);

            case STYLE_POLYLINE:
                return getShapeStyle(POLYLINE_PREFIX, styleName);

            case STYLE_GRAPH:
                return getShapeStyle(GRAPH_PREFIX, styleName);

            case STYLE_GRID:
                return getShapeStyle(GRID_PREFIX, styleName);
        }
        return null;
    }

    /*
     * @return the style to use for a particular shape.
     */
    public ShapeStyle getShapeStyle(int geomType, String styleName)
    {
        // based on the geometry type, find the appropriate style
        switch(geomType)
        {
            case STYLE_POINTS:
                return getShapeStyle(POINTS_PREFIX, styleName);

            case STYLE_POLYLINE:
                return getShapeStyle(POLYLINE_PREFIX, styleName);

            case STYLE_GRAPH:
                return getShapeStyle(GRAPH_PREFIX, styleName);

            case STYLE_GRID:
                return getShapeStyle(GRID_PREFIX, styleName);
        }
        return null;
    }

    /*
     * @return the object associated with the 'key' construct in vector map files.
     */
    public StyleKey getStyleKey()
    {
        // Null until a key block has been read.
        return styleKey;
    }

    /*
     * @param path the path to use when attempting to locate style files.
     */
    public final static void setStyleLibraryPath(String path)
    {
        // This affects every later open() call on all instances.
        styleLibraryPath = path;
    }

    /*
     * Add a shape style to the table of styles.
     */
    protected void addShapeStyle(String hashPrefix, ShapeStyle shapeStyle)
    {
        // The key is prefix, "_" and style name, e.g. "polyline_roads". A second style with the
        // same name and prefix replaces the first. Names are compared case-sensitively.
        styles.put(hashPrefix+"_"+shapeStyle.getStyleName(), shapeStyle);
    }

    /*
     * Get a shape style from the table of styles.
     */
    protected ShapeStyle getShapeStyle(String hashPrefix, String tag)
    {
        return styles.get(hashPrefix+"_"+tag);
    }

    /*
     * Read the file contents.
     */
    private void read(BufferedReader reader) throws ParseException, IOException
    {
        // read the header of the file - should be on the first line
        String header = reader.readLine().trim().toLowerCase();
        // The header comes straight from the reader, not from readLine(), so its "#" is kept and
        // searched for. "# style-" is 8 characters, so the version is whatever follows it on the
        // lowercased line: "# Style-1.2" gives "1.2". The marker may sit anywhere on the first
        // line.
        int headerIndex = header.indexOf("# style-");
        if (headerIndex >= 0)
            version = header.substring(headerIndex+8);
        else
            throw new ParseException("Not a valid style file.", 0);

        // read all the lines of the file.
        while (true)
        {
            // readLine() strips "#" comments and trims, so comment-only lines arrive empty and are
            // skipped.
            String line = readLine(reader);
            if(line == null)
                break;
            if(line.length() == 0)
                continue;

            // get the current line without any leading or trailing spaces
            String lcLine = line.toLowerCase().trim();

            // check for certain keys
            if (lcLine.equals("end"))
                break;

            ///////////////////////////////////////////////////////////
            ////  On the user settings for the style file
            ///////////////////////////////////////////////////////////
            if (lcLine.startsWith("description"))
                description = getKeyData(line);

            else if (isStyleKey(lcLine))
                parseStyle(line, reader);
        }
    }

    /*
     * Parse a 'use', 'exclude', 'style' or 'key' entry from a style file.
     */
    public void parseStyle(String line, BufferedReader reader) throws ParseException, IOException
    {
        // Accepted forms are "use <type> style <name> where <expr>", "exclude <type> where
        // <expr>", "style <type> <name>" followed by attribute lines up to "end", and "key"
        // followed by key lines up to "end". The line keeps its original case, so style names and
        // expressions are not lowercased. The keywords match in any case.
        StringTokenizer st = new StringTokenizer(line, " \t\n\r");

        //
        // get the first token
        //
        String key = st.nextToken();

        //
        // all the configuration settings for a particular style (or default) object.
        //

        // should we use this style under certain conditions?
        if (key.equalsIgnoreCase("use"))
        {
            // the geometry type the rule applies to
            String type = st.nextToken();
            int geomType = 0;
            if (type == null)
            {
                throw new ParseException("Unknown symbol style type for use command '"+line+"'.", 0);
            }
            else if (type.equalsIgnoreCase(POINTS_PREFIX))
                geomType = STYLE_POINTS;
            else if (type.equalsIgnoreCase(POLYLINE_PREFIX))
                geomType = STYLE_POLYLINE;
            else if (type.equalsIgnoreCase(GRAPH_PREFIX))
                geomType = STYLE_GRAPH;
            else if (type.equalsIgnoreCase(GRID_PREFIX))
                geomType = STYLE_GRID;
            else
                throw new ParseException("Unknown symbol style type for use command '"+line+"'.", 0);

            String style = st.nextToken();
            if (style == null || !style.equalsIgnoreCase("style"))
                throw new ParseException("Expected 'style' keyword on line '"+line+"'.", 0);

            String styleName = st.nextToken();
            String where = st.nextToken();
            if (where == null || !where.equalsIgnoreCase("where"))
                throw new ParseException("Expected 'where' keyword on line '"+line+"'.", 0);

            // create a boolean expression evaluator out of the rest of the string
            StringBuffer exprStr = new StringBuffer();
            while(st.hasMoreTokens())
            {
                if(exprStr.length() != 0)
                    exprStr.append(' ');
                exprStr.append(st.nextToken());
            }
            // The expression is parsed now, so a malformed condition fails at load time, not when
            // a shape is styled.
            BooleanExpressionEvaluator expr = new BooleanExpressionEvaluator(new StringReader(exprStr.toString()));
            // Rules are kept in file order, which is the order getShapeStyle evaluates them in.
            uses.add(new StyleUse(styleName, geomType, expr));
        }

        // should we exclude this style under certain conditions?
        else if (key.equalsIgnoreCase("exclude"))
        {
            // the geometry type the rule applies to
            String type = st.nextToken();
            int geomType = 0;
            if (type == null)
            {
                throw new ParseException("Unknown symbol style type for use command '"+line+"'.", 0);
            }
            else if (type.equalsIgnoreCase(POINTS_PREFIX))
                geomType = STYLE_POINTS;
            else if (type.equalsIgnoreCase(POLYLINE_PREFIX))
                geomType = STYLE_POLYLINE;
            else if (type.equalsIgnoreCase(GRAPH_PREFIX))
                geomType = STYLE_GRAPH;
            else if (type.equalsIgnoreCase(GRID_PREFIX))
                geomType = STYLE_GRID;
            else
                throw new ParseException("Unknown symbol style type for use command '"+line+"'.", 0);

            String where = st.nextToken();
            if (where == null || !where.equalsIgnoreCase("where"))
                throw new ParseException("Expected 'where' keyword on line '"+line+"'.", 0);

            // create a boolean expression evaluator out of the rest of the string
            StringBuffer exprStr = new StringBuffer();
            while(st.hasMoreTokens())
            {
                if(exprStr.length() != 0)
                    exprStr.append(' ');
                exprStr.append(st.nextToken());
            }
            BooleanExpressionEvaluator expr = new BooleanExpressionEvaluator(new StringReader(exprStr.toString()));
            // Exclude rules carry no style name; any match hides the shape completely.
            excludes.add(new StyleExclude(geomType, expr));
        }

        // a full style definition
        else if (key.equalsIgnoreCase("style"))
        {
            // what type of style should we use?
            String type = st.nextToken();
            if (type == null)
                throw new ParseException("Unknown symbol style type for use command '"+line+"'.", 0);
            else if (type.equals(POINTS_PREFIX))
                readPointsStyle(reader, st.nextToken());
            else if (type.equals(POLYLINE_PREFIX))
                readPolylineStyle(reader, st.nextToken());
            else if (type.equals(GRAPH_PREFIX))
                readGraphStyle(reader, st.nextToken());
            else if (type.equals(GRID_PREFIX))
                readGridStyle(reader, st.nextToken());
        }

        ///////////////////////////////////////////////////////////
        ////  whether or not to include a key, and what
        ////  should go in it
        ///////////////////////////////////////////////////////////
        else if (key.equalsIgnoreCase("key"))
            readKey(reader);

        else
            error("Unknown tag: "+key);
    }

    /*
     * Read a full 'style points' tag...
     */
    private void readPointsStyle(BufferedReader reader, String tag) throws ParseException, IOException
    {
        // Styles are keyed by name within each geometry, so a block for a name that already exists
        // (including "default" from the constructor) updates that style in place and merges with
        // earlier attributes. Later values overwrite earlier ones.
        ShapeStyle ss = getShapeStyle(POINTS_PREFIX, tag);
        if (ss == null)
        {
            ss = ShapeStyle.getDefaultStyle(tag, STYLE_POINTS);
            addShapeStyle(POINTS_PREFIX, ss);
        }

        // read attributes up to the closing 'end'
        while (hasMoreData(reader))
        {
            // Attribute lines are lowercased before parsing, so colour names, symbol names and
            // font specs arrive in lower case.
            String line = readLine(reader).toLowerCase();
            if (line.length() == 0)
                continue;

            if (line.startsWith("end"))
                break;

            ///////////////////////////////////////////////////////////////
            ///////////////////////////////////////////////////////////////
            ////  Colour Table and Colour Methods
            ///////////////////////////////////////////////////////////////
            ///////////////////////////////////////////////////////////////
            if (line.startsWith("colour_table"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setColorTable(restOfLine(st));
                continue;
            }
            if (line.startsWith("colour"))
            {
                // Skips the 6 letters of "colour" plus one separator: "colour 255,0,0" leaves
                // "255,0,0".
                String val = line.substring(7);
                String[] vals = val.split(",");

                // if there is only one value, assume it must be a single colour
                if(vals.length == 1)
                {
                    ss.setPointColour(PlotUtilities.getColour(val));
                }
                else
                {
                    // is the first value a number?
                    try
                    {
                        Integer.parseInt(vals[0]);
                        ss.setPointColour(PlotUtilities.getColour(val));
                    }
                    catch(NumberFormatException e)
                    {
                        // it's not a number, so assume that this must be a static value column
                        ss.setColorTable(new ColourTable.StaticColourTable(vals));
                    }
                }
                continue;
            }

            ///////////////////////////////////////////////////////////
            ////  point symbol size, shape and appearance
            ///////////////////////////////////////////////////////////
            if (line.startsWith("symbol_size"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setPointSymbolSize(new Float(st.nextToken()));
                continue;
            }
            if (line.startsWith("symbol"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setPointSymbol(Symbols.getStandardSymbol(st.nextToken()));
                continue;
            }

            ///////////////////////////////////////////////////////////
            ////  label font, colour and justification
            ///////////////////////////////////////////////////////////
            if (line.startsWith("label_font"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLabelFont(Font.decode(st.nextToken()));
                continue;
            }
            if (line.startsWith("label_colour"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLabelColour(PlotUtilities.getColour(st.nextToken()));
                continue;
            }
            if (line.startsWith("label_horiz_justification"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLabelHorizJustification(new Float(st.nextToken()));
                continue;
            }
            if (line.startsWith("label_vert_justification"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLabelVertJustification(new Float(st.nextToken()));
                continue;
            }
            if (line.startsWith("label_rotation"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLabelRotation(new Float(st.nextToken()));
                continue;
            }
            throw new ParseException("Unknown style attribute '"+line+"'", 0);
        }

        // should a colour table by used by default?
        if(ss.getColorTable() == null && ss.getFillColour() == null)
            ss.setColorTable(new ColourTable.StaticColourTable(PlotUtilities.colourSeq));
    }

    /*
     * Read a full 'style polyline' tag...
     */
    private void readPolylineStyle(BufferedReader reader, String tag) throws ParseException, IOException
    {
        ShapeStyle ss = getShapeStyle(POLYLINE_PREFIX, tag);
        if (ss == null)
        {
            ss = ShapeStyle.getDefaultStyle(tag, STYLE_POLYLINE);
            addShapeStyle(POLYLINE_PREFIX, ss);
        }

        while (hasMoreData(reader))
        {
            String line = readLine(reader).toLowerCase();
            if (line.length() == 0)
                continue;

            if (line.startsWith("end"))
                break;

            ///////////////////////////////////////////////////////////
            ////  line colour, thickness and type
            ///////////////////////////////////////////////////////////
            if (line.startsWith("colour"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLineColour(PlotUtilities.getColour(st.nextToken()));
                continue;
            }
            if (line.startsWith("line_thickness"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLineThickness(new Float(st.nextToken()));
                continue;
            }
            if (line.startsWith("line_style"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLineStyle(decodeLineStyle(st.nextToken()));
                continue;
            }

            ///////////////////////////////////////////////////////////
            ////  fill colour and whether or not to fill
            ///////////////////////////////////////////////////////////
            if (line.startsWith("fill_colour"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setFillColour(PlotUtilities.getColour(st.nextToken()));
                continue;
            }
            if (line.startsWith("fill_style"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setFillStyle(decodeFillStyle(st.nextToken()));
                continue;
            }

            ///////////////////////////////////////////////////////////
            ////  point symbol size, shape and appearance
            ///////////////////////////////////////////////////////////
            if (line.startsWith("symbol_size"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setPointSymbolSize(new Float(st.nextToken()));
                continue;
            }
            if (line.startsWith("symbol"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setPointSymbol(Symbols.getStandardSymbol(st.nextToken()));
                continue;
            }

            ///////////////////////////////////////////////////////////
            ////  label font, colour and justification
            ///////////////////////////////////////////////////////////
            if (line.startsWith("label_font"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLabelFont(Font.decode(st.nextToken()));
                continue;
            }
            if (line.startsWith("label_colour"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLabelColour(PlotUtilities.getColour(st.nextToken()));
                continue;
            }
            if (line.startsWith("label_horiz_justification"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLabelHorizJustification(new Float(st.nextToken()));
                continue;
            }
            if (line.startsWith("label_vert_justification"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLabelVertJustification(new Float(st.nextToken()));
                continue;
            }
            if (line.startsWith("label_rotation"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLabelRotation(new Float(st.nextToken()));
                continue;
            }
            throw new ParseException("Unknown style attribute '"+line+"'", 0);
        }
    }

    /*
     * Read a full 'style graph' tag...
     */
    private void readGraphStyle(BufferedReader reader, String tag) throws ParseException, IOException
    {
        // For graphs, vertex_colour sets the point colour and edge_colour sets the line colour.
        ShapeStyle ss = getShapeStyle(GRAPH_PREFIX, tag);
        if (ss == null)
        {
            ss = ShapeStyle.getDefaultStyle(tag, STYLE_GRAPH);
            addShapeStyle(GRAPH_PREFIX, ss);
        }

        while (hasMoreData(reader))
        {
            String line = readLine(reader).toLowerCase();
            if (line.length() == 0)
                continue;

            if (line.startsWith("end"))
                break;

            ///////////////////////////////////////////////////////////
            ////  vertex colour, symbol and symbol size
            ///////////////////////////////////////////////////////////
            if (line.startsWith("vertex_colour"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setPointColour(PlotUtilities.getColour(st.nextToken()));
                continue;
            }
            if (line.startsWith("vertex_symbol"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setPointSymbol(Symbols.getStandardSymbol(st.nextToken()));
                continue;
            }

            ///////////////////////////////////////////////////////////
            ////  line colour, thickness and type
            ///////////////////////////////////////////////////////////
            if (line.startsWith("line_thickness"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLineThickness(new Float(st.nextToken()));
                continue;
            }
            if (line.startsWith("line_style"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLineStyle(decodeLineStyle(st.nextToken()));
                continue;
            }
            if (line.startsWith("symbol_size"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setPointSymbolSize(new Float(st.nextToken()));
                continue;
            }
            if (line.startsWith("edge_colour"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLineColour(PlotUtilities.getColour(st.nextToken()));
                continue;
            }
        }
    }

    /*
     * Read a full 'style grid' tag...
     */
    private void readGridStyle(BufferedReader reader, String tag) throws ParseException, IOException
    {
        ShapeStyle ss = getShapeStyle(GRID_PREFIX, tag);
        if (ss == null)
        {
            ss = ShapeStyle.getDefaultStyle(tag, STYLE_GRID);
            addShapeStyle(GRID_PREFIX, ss);
        }

        while (hasMoreData(reader))
        {
            String line = readLine(reader).toLowerCase();
            if (line.length() == 0)
                continue;

            if (line.startsWith("end"))
                break;

            ///////////////////////////////////////////////////////////
            ////  grid colour, thickness and type
            ///////////////////////////////////////////////////////////
            if (line.startsWith("colour"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLineColour(PlotUtilities.getColour(st.nextToken()));
                continue;
            }
            if (line.startsWith("line_thickness"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLineThickness(new Float(st.nextToken()));
                continue;
            }
            if (line.startsWith("line_style"))
            {
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                st.nextToken();
                ss.setLineStyle(decodeLineStyle(st.nextToken()));
                continue;
            }
        }
    }

    /*
     * Read data in the 'key' section of a map file.
     */
    private void readKey(BufferedReader reader) throws ParseException, IOException
    {
        // Each key block builds a fresh StyleKey, which replaces any earlier one once this block
        // ends.
        StyleKey key = new StyleKey();

        while (hasMoreData(reader))
        {
            String line = readLine(reader);
            String lcLine = line.toLowerCase();

            if (lcLine.length() == 0)
                continue;

            if (lcLine.startsWith("end"))
                break;

            else if (lcLine.startsWith("add"))
            {
                // what type of shape?
                StringTokenizer st = new StringTokenizer(line, " \t\n\r");
                nextToken(st, "add");
                String style = st.nextToken().toLowerCase();
                // This is a prefix test, so "points" and "point" both select STYLE_POINTS.
                if (style.startsWith("point"))
                {
                    nextToken(st, "style");
                    key.addStyle(StyleReader.STYLE_POINTS, st.nextToken(), restOfLine(st));
                }
                else if (style.startsWith("polyline"))
                {
                    nextToken(st, "style");
                    key.addStyle(StyleReader.STYLE_POLYLINE, st.nextToken(), restOfLine(st));
                }
                else if (style.startsWith("graph"))
                {
                    nextToken(st, "style");
                    key.addStyle(StyleReader.STYLE_GRAPH, st.nextToken(), restOfLine(st));
                }
                else if (style.startsWith("grid"))
                {
                    nextToken(st, "style");
                    key.addStyle(StyleReader.STYLE_GRID, st.nextToken(), restOfLine(st));
                }
                else if (style.startsWith("separator"))
                    key.addSeparator();
            }

            else if (lcLine.startsWith("title_font"))
            {
                StringTokenizer st = new StringTokenizer(lcLine, " \t\n\r");
                st.nextToken();
                key.setTitleFont(Font.decode(st.nextToken()));
            }
            else if (lcLine.startsWith("title"))
                key.setTitle(getKeyData(line));
            else if (lcLine.startsWith("font"))
            {
                StringTokenizer st = new StringTokenizer(lcLine, " \t\n\r");
                st.nextToken();
                key.setFont(Font.decode(st.nextToken()));
            }
            else if (lcLine.startsWith("border"))
            {
                StringTokenizer st = new StringTokenizer(lcLine, " \t\n\r");
                st.nextToken();
                key.setBorder(PlotUtilities.getColour(st.nextToken()));
            }
            else if (lcLine.startsWith("foreground"))
            {
                StringTokenizer st = new StringTokenizer(lcLine, " \t\n\r");
                st.nextToken();
                key.setForeground(PlotUtilities.getColour(st.nextToken()));
            }
            else if (lcLine.startsWith("background"))
            {
                StringTokenizer st = new StringTokenizer(lcLine, " \t\n\r");
                st.nextToken();
                key.setBackground(PlotUtilities.getColour(st.nextToken()));
            }
        }
        styleKey = key;
    }

    /*
     * Decode a line style into a parameter used by the drawer class.
     */
    private float[] decodeLineStyle(String style)
    {
        // Names are matched in any case; anything else falls back to a solid line.
        if(style.equalsIgnoreCase("solid"))
            return Draw.LS_SOLID;
        else if(style.equalsIgnoreCase("dashed"))
            return Draw.LS_DASHED;
        else if(style.equalsIgnoreCase("dot_dashed"))
            return Draw.LS_DOT_DASHED;
        else if(style.equalsIgnoreCase("dotted"))
            return Draw.LS_DOTTED;
        return Draw.LS_SOLID;
    }

    /*
     * Decode a fill style into a parameter used by the drawer class.
     */
    private int decodeFillStyle(String style)
    {
        // Unrecognised names give Draw.PT_SOLID, the same as "solid".
        if(style.equalsIgnoreCase("solid"))
            return Draw.PT_SOLID;
        else if(style.equalsIgnoreCase("left_slanted_line"))
            return Draw.PT_LEFT_SLANTED_LINE;
        else if(style.equalsIgnoreCase("right_slanted_line"))
            return Draw.PT_RIGHT_SLANTED_LINE;
        else if(style.equalsIgnoreCase("horizontal_line"))
            return Draw.PT_HORIZ_LINE;
        else if(style.equalsIgnoreCase("vertical_line"))
            return Draw.PT_VERT_LINE;
        else if(style.equalsIgnoreCase("dotted"))
            return Draw.PT_DOTTED;
        return Draw.PT_SOLID;
    }

    /*
     * Get only the portion of a string corresponding to what we expect to be a value...
     */
    private String getKeyData(String line)
    {
        // Returns the text after the first space, trimmed: "description  My map" gives "My map". A
        // line with no space, or a key followed only by a tab, gives "".
        int nsIndex = line.indexOf(" ");
        if (nsIndex < 0)
            return "";
        return line.substring(nsIndex).trim();
    }

    /*
     * Read the next line from a buffered reader. The benefit of this method is that it will strip
     * comments and trim the string so that the indexes are consistent. The not-so-nice point about
     * this is that line.length() does not give the location of the last character.
     */
    private final String readLine(BufferedReader reader) throws IOException
    {
        // End of stream (null) and empty lines are returned unchanged. Otherwise text from the
        // first "#" onwards is removed and the rest trimmed.
        String line = reader.readLine();
        if (line == null || line.length()==0)
            return line;
        return StringSupport.removeTrailingComment(line, "#").trim();
    }

    /*
     * @return true until the end of input, waiting for data that has not arrived yet.
     */
    private boolean hasMoreData(BufferedReader reader) throws IOException
    {
        reader.mark(1);
        int c = reader.read();
        reader.reset();
        return c != -1;
    }

    /*
     * @return true if the first non-whitespace character is a letter, false otherwise.
     */
     private boolean isAlphaNumeric(String line)
    {
        return Character.isLetter(line.trim().charAt(0));
    }

    /*
     * @return all the remaining tokens on the line.
     */
    private final String restOfLine(StringTokenizer st)
    {
        // Joins the remaining tokens with single spaces, or returns "" when none remain.
        StringBuffer sb = new StringBuffer();
        while (st.hasMoreTokens())
        {
            if (sb.length() != 0)
                sb.append(' ');
            sb.append(st.nextToken());
        }
        return new String(sb);
    }

    /*
     * Verify that the next token in a string tokenizer matches expeced value - this just
     * makes it easier to report formatting errors.
     */
    private final String nextToken(StringTokenizer tokenizer, String expected) throws ParseException
    {
        // The expected word is matched in any case.
        String token = tokenizer.nextToken();
        if (token == null)
            throw new ParseException("Invalid syntax. Expected \"" + expected + "\"", 0);
        if (!token.equalsIgnoreCase(expected))
            throw new ParseException("Invalid syntax. Expected \"" + expected + "\"", 0);
        return token;
    }

    /*
     * A class that describes a shape style usage...
     */
    protected class StyleUse
    {
        /**
         * One parsed use rule, recorded in file order.
         */
        public final String styleName;
        public final int geomType;
        public final BooleanExpressionEvaluator expr;

        public StyleUse(String styleName, int geomType, BooleanExpressionEvaluator expr)
        {
            this.styleName = styleName;
            this.geomType = geomType;
            this.expr = expr;
        }
    }

    /*
     * A class that describes a shape style exclusion...
     */
    protected class StyleExclude
    {
        /**
         * One parsed exclude rule; any match hides the shape.
         */
        public final int geomType;
        public final BooleanExpressionEvaluator expr;

        public StyleExclude(int geomType, BooleanExpressionEvaluator expr)
        {
            this.geomType = geomType;
            this.expr = expr;
        }
    }

    public Hashtable<String, ShapeStyle> getStyles() {
        // Returns the live table, so changes made by callers affect later lookups. Keys have the
        // form "<prefix>_<name>".
        return styles;
    }
}
