package au.jalrara.dmpl.data.readers;

import au.jalrara.app.Loggable;
import au.jalrara.app.text.StringSupport;
import au.jalrara.app.util.NumUtils;
import au.jalrara.app.util.ParserUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * A reader for SWAN output files.
 *
 */
public class SWANOutputReader extends Loggable {

    /**
     * <p>
     * A class to store the header line information from the input file. An example of header line:<br/>
     * <code>Run:Example Frame:Windspeed ** Average, 10m above sea level at grid node #0 ** 
     * Unit: m/s                                            
     * </code>
     * </p>
     *
     */
    public class Header {

        Date time;

        /**
         * Values are multiplied by this factor after parsing. NaN entries stay NaN.
         */
        double scale = 1.0; // scaling factor from unit

        String name;

        String description = "";

        String runname;

        String unit;

        int xDimension = 0; // number of values in the x-dimension

        /**
         * Columns of a wrapped block are written starting at this index.
         */
        int xOffset = 0; // offset in the x-dimension. When the line wraps, the next line will have an offset.

        int yDimension = 0; // number of values in the y-dimension

        int xdim = -1; // -1 value indicates that we do not search for x-dimension

        boolean isXComponent = false;

        boolean isYComponent = false;

        protected Header() {
        }

        /**
         * Called when a header line is presented, in order to parse the string and assign the fields to properties of
         * this class.
         *
         * @param line
         */
        protected void addLine(String line) {
            int kpos = line.indexOf(SWANOutputReader.RUN_STRING), vpos = -1, unitLoc = -1, descPos = -1,
                    dataPos = line.indexOf(SWANOutputReader.XCOMP_STRING);
            // * for case where can X/Y frameComponents
            if (dataPos < 0) {
                // The Y tag is only looked for when no X tag is present, so at most one component
                // flag is set per line.
                dataPos = line.indexOf(SWANOutputReader.YCOMP_STRING);
                if (dataPos > -1) {
                    isYComponent = true;
                }
            } else {
                isXComponent = true;
            }

            descPos = line.indexOf(SWANOutputReader.DESC_PREFIX_STRING);

            // Header lines reach this method with the comment prefix at position 0. This means the
            // marker is never expected at index 0, and the test uses > 0.
            if (kpos > 0) {
                vpos = line.indexOf(SWANOutputReader.FRAME_STRING);
                unitLoc = line.indexOf(SWANOutputReader.UNIT_STRING);
                if (vpos > kpos) {
                    int stopLoc = unitLoc;
                    if (descPos > vpos) { // initial description prefix follows frame
                        stopLoc = descPos;
                    } else if (dataPos > vpos) { // X/Y component designator follows frame
                        stopLoc = dataPos;
                    } else { // not frame-specific designator, just a marker
                        // With no description or component tag after the frame, the name stops two
                        // characters before "Unit:". The trim on the next line then removes any
                        // leftover spaces.
                        stopLoc = unitLoc - 2;
                    }
                    setRunName(line.substring(kpos + SWANOutputReader.RUN_STRING.length(), vpos).trim());
                    setName(line.substring(vpos + SWANOutputReader.FRAME_STRING.length(), stopLoc).trim());
                    // parse unit, optionally preceded by a scale factor
                    String unitText = line.substring(unitLoc + SWANOutputReader.UNIT_STRING.length()).trim();
                    String[] unitVector = unitText.split(" ");
                    // Two tokens mean "scale unit", for example "10 m/s" gives scale 10 and unit
                    // "m/s".
                    if (unitVector.length > 1) { // scale and unit
                        setUnit(unitVector[1]);
                        setScale(unitVector[0]);
                    } else { // scale or unit only
                        try {
                            // A single token is used as the scale if it parses as a number, and as
                            // the unit otherwise.
                            double unitVal = Double.valueOf(unitVector[0]);
                            setScale(unitVal);
                        } catch (Exception e) {
                            setUnit(unitVector[0]); // text field
                        }
                    }
                    if (descPos > vpos) { // only if frame occurs before description prefix
                        // * is a comment following frame
                        if (dataPos > 0) { // multi component
                            description = line.substring(descPos + SWANOutputReader.DESC_PREFIX_STRING.length(), dataPos);
                        } else { // single component
                            description = line.substring(descPos + SWANOutputReader.DESC_PREFIX_STRING.length(), unitLoc);
                        }
                        description = description.trim();
                        // A trailing comma is dropped, so "Average," becomes "Average".
                        if (description.endsWith(",")) {
                            description = description.substring(0, description.length() - 1);
                            description = description.trim();
                        }
                    }
                } else { // no frame
                    setRunName(line.substring(kpos + SWANOutputReader.RUN_STRING.length()).trim());
                }
            } else { // assume frame-specific line
                kpos = line.indexOf(SWANOutputReader.FRAME_STRING);
                if (kpos > 0) {
                    setName(line.substring(kpos + SWANOutputReader.FRAME_STRING.length()).trim());
                }
                kpos = line.indexOf(SWANOutputReader.UNIT_STRING);
                if (kpos > 0) {
                    setUnit(line.substring(kpos + SWANOutputReader.UNIT_STRING.length()).trim());
                }
                kpos = line.indexOf(SWANOutputReader.TIME_STRING);
                if (kpos > 0) {
                    try {
                        setTime(line.substring(kpos + SWANOutputReader.TIME_STRING.length()).trim());
                    } catch (ParseException pe) {
                        error(pe);
                    }
                }
                kpos = line.indexOf(SWANOutputReader.XDIMENSION_STRING);
                if (kpos > 0) {
                    // Two-step state: the "X --->" line only raises the flag, and the next header
                    // line is read as the list of column indices. The flag is then reset, so only
                    // that one line is read this way.
                    xdim = 1;
                } else if (xdim > 0) {
                    String[] lineValues = StringSupport.split(line, SWANOutputReader.DELIMTER_STRING, 10000, false);
                    // The column header ends with the highest x index, so the width is that index
                    // plus one. For example, a last token of 99 gives 100 columns.
                    xDimension = Integer.valueOf(lineValues[lineValues.length - 1]).intValue() + 1;
                    // The second token is taken as the first column index of this block. A value
                    // above 0 marks a block that continues a wrapped row.
                    xOffset = Integer.valueOf(lineValues[1]);
                    xdim = -1;
                }
            }
        }

        public String getRunName() {
            return runname;
        }

        /**
         * Assigns the run name of this header.
         *
         * @param runname
         */
        protected void setRunName(String runname) {
            this.runname = runname;
        }

        protected String getName() {
            return name;
        }

        /**
         * Assigns the name of the property field presented by this header. For example, "Waterlevel".
         *
         * @param name
         */
        protected void setName(String name) {
            this.name = name;
        }

        public Date getTime() {
            return time;
        }

        /**
         * Assigns the time stamp of this header's line.
         *
         * @param time
         */
        protected void setTime(String time) throws ParseException {
            this.time = SWAN_ISODATEFORMATTER.parse(time);
        }

        /**
         * Assigns the time stamp of this header's line.
         *
         * @param time
         */
        protected void setTime(Date time) {
            this.time = time;
        }

        public String getUnit() {
            return unit;
        }

        /**
         * Assigns the name of the measuring unit.
         *
         * @param unit
         */
        protected void setUnit(String unit) {
            this.unit = unit;
        }

        public int getXDimension() {
            return xDimension;
        }

        protected int getXOffset() {
            return xOffset;
        }

        /**
         * Assigns the number of values in the x-dimension of this header.
         */
        protected void setXDimension(int xDimension) {
            this.xDimension = xDimension;
        }

        public int getYDimension() {
            return yDimension;
        }

        /**
         * Assigns the number of values in the y-dimension of this header.
         */
        protected void setYDimension(int yDimension) {
            this.yDimension = yDimension;
        }

        public double getScale() {
            return scale;
        }

        /**
         * Assigns the scaling factor of this header's line.
         */
        protected void setScale(String scale) {
            this.scale = Double.valueOf(scale);
        }

        /**
         * Assigns the scaling factor of this header's line.
         */
        protected void setScale(double scale) {
            this.scale = scale;
        }

        public boolean isXComponent() {
            return isXComponent;
        }

        public boolean isYComponent() {
            return isYComponent;
        }

        /**
         * This method is usually used for creating a merged data presentation from multicomponent data.
         *
         * @param header
         */
        public void assignFrom(Header header) {
            // The column layout (xDimension, xOffset and xdim) is not copied, so a wrapped part
            // keeps its own width and offset.
            this.description = header.description;
            this.name = header.name;
            this.runname = header.runname;
            this.scale = header.scale;
            this.time = header.time;
            this.unit = header.unit;
            this.yDimension = header.yDimension;
            this.isXComponent = header.isXComponent();
            this.isYComponent = header.isYComponent();
        }

        public String getDescription() {
            return description;
        }

    }

    /**
     * Format of the time stamp in a header line, for example <code>yyyyMMdd.HHmmss</code>.
     */
    public static final SimpleDateFormat SWAN_ISODATEFORMATTER = new SimpleDateFormat("yyyyMMdd'.'HHmmss");

    /**
     * Marks the run name in a header line. Example <code>Run:...</code>
     */
    public static String RUN_STRING = "Run:";

    public static String UNIT_STRING = "Unit:";

    public static String FRAME_STRING = "Frame:";

    public static String TIME_STRING = "Time:";

    /**
     * The line in an input file that contains the comment about the data. Example <code>"** Average..."</code>
     */
    public static String DESC_PREFIX_STRING = "**";

    /**
     * A run of this marker in a data line makes the affected columns NaN, with one column for each
     * four characters.
     */
    public static String OVERRUN_STRING = "****";

    protected String longName;

    protected String units = "";

    protected Date startTime;

    /**
     * This class represents a parsed data from an input file.
     *
     *
     */
    public class Data {
        Header header;

        double[][] data;

        protected Data(Header h) {
            this.header = h;
        }

        /**
         * Adds a line of data into the data fields. A line in the input file may represent one or more rows of data.
         */
        protected void addLine(String line) {
            // The first space-separated token of a data line is its row index. The rest holds the
            // values for that row.
            int pos = line.indexOf(' ');
            int index = Integer.valueOf(line.substring(0, pos).trim());
            line = line.substring(pos + 1);
            String[] values = StringSupport.split(line, dataDelimiter, 10000, false);
            if (data == null) {
                // the row index of the first line sets the number of rows
                header.setYDimension(index + 1);
                data = new double[header.getYDimension()][header.getXDimension()];
            }

            try {
                if (line.indexOf(SWANOutputReader.OVERRUN_STRING) > -1) {
                    assignFailureRow(index, values);
                } else {
                    assignRow(index, values);
                }
            } catch (Exception e) {
                // Any failure while parsing the line leaves the whole row NaN rather than partly
                // filled.
                NumUtils.setTo(data[index], Double.NaN, 0, data[index].length - 1);
            }
        }

        protected void assignRow(int index, String[] values) {
            if (Double.isNaN(errorValue)) {
                for (int p = 0; p < values.length; p++) {
                    if (ParserUtils.isNaN(values[p].trim())) { // * does not belong in data file at all
                        data[index][p + header.getXOffset()] = Double.NaN;
                    } else { // value is a number
                        data[index][p + header.getXOffset()] = Double.valueOf(values[p].trim());
                    }
                    if (!Double.isNaN(data[index][p + header.getXOffset()])) {
                        data[index][p + header.getXOffset()] *= header.scale;
                    }
                }
            } else { // values equal to the error value become NaN
                for (int p = 0; p < values.length; p++) {
                    if (ParserUtils.isNaN(values[p].trim())) { // * does not belong in data file at all
                        data[index][p + header.getXOffset()] = Double.NaN;
                    } else { // value is a number
                        data[index][p + header.getXOffset()] = Double.valueOf(values[p].trim());
                    }
                    if (data[index][p + header.getXOffset()] == errorValue) {
                        data[index][p + header.getXOffset()] = Double.NaN;
                    } else {
                        data[index][p + header.getXOffset()] *= header.scale;
                    }
                }
            }
        }

        protected void assignFailureRow(int index, String[] values) {
            if (Double.isNaN(errorValue)) {
                for (int p = 0; p < values.length; p++) {
                    // has errors denoted by *
                    if (values[p].startsWith(SWANOutputReader.OVERRUN_STRING)) {
                        // A single token of asterisks can cover several columns, one per four
                        // characters. For example, "********" has length 8, 8 / 4 = 2, so two
                        // columns become NaN. The loop also stops at the row's width.
                        int num = values[p].length() / SWANOutputReader.OVERRUN_STRING.length();
                        for (int ll = p; ll < p + num && ll + header.getXOffset() < data[index].length; ll++) {
                            data[index][ll + header.getXOffset()] = Double.NaN;
                        }
                        p = p + num - 1;
                    } else { // value is a number
                        data[index][p + header.getXOffset()] = Double.valueOf(values[p].trim());
                        if (!Double.isNaN(data[index][p + header.getXOffset()])) {
                            data[index][p + header.getXOffset()] *= header.scale;
                        }
                    }
                }
            } else { // values equal to the error value become NaN
                for (int p = 0; p < values.length; p++) {
                    if (values[p].startsWith(SWANOutputReader.OVERRUN_STRING)) {
                        int num = values[p].length() / SWANOutputReader.OVERRUN_STRING.length();
                        for (int ll = p; ll < p + num && ll + header.getXOffset() < data[index].length; ll++) {
                            data[index][ll + header.getXOffset()] = Double.NaN;
                        }
                        p = p + num - 1;
                    } else { // value is a number
                        data[index][p + header.getXOffset()] = Double.valueOf(values[p].trim());
                    }
                    if (data[index][p + header.getXOffset()] == errorValue) {
                        data[index][p + header.getXOffset()] = Double.NaN;
                    } else {
                        data[index][p + header.getXOffset()] *= header.scale;
                    }
                }
            }
        }

        public double[][] getData() {
            return data;
        }

        public Header getHeader() {
            return header;
        }

        public void mergeData(double[][] data) {
            // only prepends data that lies before this part's x offset
            if (data[0].length <= header.getXOffset() && data[0].length < header.getXDimension()) {
                if (this.data == null) {
                    // Allocates here when no data line has yet been added, using the row count
                    // taken from the assigned header.
                    this.data = new double[header.getYDimension()][header.getXDimension()];
                }
                for (int r = 0; r < data.length; r++) {
                    for (int c = 0; c < data[0].length; c++) {
                        this.data[r][c] = data[r][c];
                    }
                }
            }
        }
    }

    protected String name = null;

    protected String frame;

    protected int elements;

    private File file;

    public static String COMMENT_STRING = "%";

    public static String DELIMTER_STRING = " ";

    protected int nx = -1;

    protected int ny = -1;

    /**
     * A value in the original file that represents a missing value. For example, -9999 in the asc raster file to denote
     * no-data.
     */
    protected double errorValue = Double.NaN; // not a number

    /**
     * When set, consecutive entries with the same time are dropped after parsing.
     */
    protected boolean uniqueTime = false;

    // used to separate number values in a data line: a dot for scaled data,
    // a space when an option block is given.
    public static String SCALED_DATADELIMITER_STRING = ".";

    public static String OPTION_BLOCK_DATADELIMITER_STRING = " ";

    protected int optionBlockDigits = -1;

    protected String dataDelimiter = SCALED_DATADELIMITER_STRING;

    // marks the header line that is followed by the x indices of the data columns
    public static String XDIMENSION_STRING = "X --->";

    // Identifies a header line of an X component.
    public static String XCOMP_STRING = "X-comp";

    // Identifies a header line of a Y component.
    public static String YCOMP_STRING = "Y-comp";

    /**
     * Each entry is one time step and holds comp parts: [x], or [x, y] for two-component files.
     */
    protected Vector<Data[]> data;

    public SWANOutputReader(String file) {
        this(new File(file));
    }

    public SWANOutputReader(String file, int nx, int ny) {
        this(new File(file));
        this.nx = nx;
        this.ny = ny;
    }

    public SWANOutputReader(String file, double error) {
        this(new File(file));
        this.errorValue = error;
    }

    public SWANOutputReader(String file, int nx, int ny, double error) {
        this(new File(file));
        this.nx = nx;
        this.ny = ny;
        this.errorValue = error;
    }

    public SWANOutputReader(File file) {
        this.file = file;
    }

    protected static String extractVar(String file) {
        // The name is the part between the last underscore and the last dot. For example,
        // "run_hsig.dat" gives "hsig".
        int secondLastUnderScore = file.lastIndexOf('_'), lastDot = file.lastIndexOf('.');
        return file.substring(secondLastUnderScore + 1, lastDot);
    }

    /**
     * Parses the data in the input file.
     */
    public void initialise() {
        data = new Vector<Data[]>(200);
        String line = null;
        Header h = null;
        Data d = null, previous = null;
        Data[] dd = null;
        boolean x = false, y = false;
        Vector<String> dataFile = new Vector<String>();
        try {
            // The whole file is read first, because the component scan below must finish before
            // any block is built.
            BufferedReader r = new BufferedReader(new FileReader(file));
            int comp = 1;
            while ((line = r.readLine()) != null) {
                dataFile.add(line);
            }
            r.close();
            for (int p = 0; p < dataFile.size(); p++) {
                line = dataFile.elementAt(p);
                // The count of components becomes 2 only when a Y-comp line exists. The scan stops
                // at the first one.
                if (line.indexOf(XCOMP_STRING) >= 0) {
                    x = true;
                }
                if (line.indexOf(YCOMP_STRING) >= 0) {
                    y = true;
                    comp = 2;
                    break; // *
                }
            }

            boolean first = true;
            for (int p = 0; p < dataFile.size(); p++) {
                line = dataFile.elementAt(p);
                // start building each data
                if (line.startsWith(COMMENT_STRING)) {
                    // consumes multiple lines as header line
                    if (line.substring(COMMENT_STRING.length()).trim().length() != 0) { // * skip blank lines
                        if (h == null) {
                            // Consecutive comment lines build up one header, until a data line
                            // takes it over and h is cleared.
                            h = new Header(); // * instantiate new header
                        }
                        h.addLine(line); // * header lines are parsed one by one
                        // * for multi component files
                        if (comp > 1) {
                            x = h.isXComponent();
                            y = h.isYComponent();
                        }
                        // The start time is taken from the first header that carries a time, and
                        // only once.
                        if (first && h.getTime() != null) {
                            startTime = h.getTime();
                            first = false;
                        }
                    }
                } else if (valid(line)) {
                    // A pending header means this data line opens a new block. The block built so
                    // far is stored, or merged into the last entry if it continues a wrapped row.
                    if (h != null) { // * first line, (or end of last) of a data
                        if (d != null) {
                            // for multi component we might have an issue
                            if (comp > 1) {
                                // * current component x?
                                if (d.getHeader().isXComponent() && !h.isYComponent() || h.isXComponent()) {
                                    // end of line?
                                    if (h.getXOffset() > 0) {
                                        Data wrappedData = new Data(h);
                                        wrappedData.getHeader().assignFrom(d.getHeader());
                                        wrappedData.mergeData(d.getData());
                                        d = wrappedData;
                                    } else { // new line
                                        d = new Data(h);
                                        dd[0] = d;
                                    }
                                } else if (h.isYComponent || d.getHeader().isYComponent) {
                                    // current component y
                                    // end of line?
                                    if (h.getXOffset() > 0) {
                                        Data[] lastData = data.lastElement();
                                        Data wrappedData = new Data(h);
                                        wrappedData.getHeader().assignFrom(d.getHeader());
                                        wrappedData.mergeData(d.getData());
                                        d = wrappedData;
                                        lastData[1] = d;
                                    } else { // x + y
                                        dd[0] = d;
                                        // The finished X part and the new Y part form one entry. A
                                        // fresh array is started for the next time step.
                                        dd[1] = d = new Data(h);
                                        data.add(dd);
                                        dd = new Data[comp];
                                    }
                                }
                            } else {
                                dd[0] = d;
                                // end of line?
                                if (d.getHeader().getXOffset() > 0) {
                                    Data[] lastData = data.lastElement();
                                    d.mergeData(lastData[0].getData());
                                    d.getHeader().assignFrom(lastData[0].getHeader());
                                    lastData[0] = d;
                                } else { // single component only
                                    data.add(dd);
                                }
                                dd = new Data[comp];
                                d = new Data(h);
                            }
                        } else { // new data, first line
                            dd = new Data[comp];
                            d = new Data(h); // pass along current header to
                            // next data line
                        }
                        // Clearing the header makes the following data lines of this block go to d
                        // without starting a new block.
                        h = null;
                        x = false;
                        y = false;
                    } // * end of line/data
                    // x or x+y component
                    d.addLine(line.trim());
                    // invalid line
                } else
                    trace("initialise", "disgarded unexpected null line: "
                            + ((d != null) ? (d.getHeader().name + ": " + line) : "d1== NULL"));
            }
            // * also careful end of file not breaking line

            if (comp == 1) {
                // The last block is still pending when the loop ends and is stored here. A file
                // with no data lines leaves dd null, so this throws and is reported through error.
                dd[0] = d;
                // end of line?
                if (d.getHeader().getXOffset() > 0) {
                    Data[] lastData = data.lastElement();
                    // Here the new part takes the columns of the stored entry and then replaces
                    // it, the same way as inside the loop.
                    d.mergeData(lastData[0].getData());
                    d.getHeader().assignFrom(lastData[0].getHeader());
                    lastData[0] = d;
                } else { // single component only
                    data.add(dd);
                }
            }
            // drop consecutive entries with the same time
            if (uniqueTime) {
                previous = null;
                for (int p = 0; p < data.size(); p++) {
                    dd = data.elementAt(p);
                    if (previous == null) {
                        previous = dd[0];
                    } else {
                        // Entries are compared only with the last kept entry, so a run of equal
                        // times keeps its first entry. The index steps back after a removal so the
                        // next entry is not skipped.
                        int compare = previous.getHeader().getTime().compareTo(dd[0].getHeader().getTime());
                        if (compare == 0) {
                            data.remove(p);
                            p--;
                        } else {
                            previous = dd[0];
                        }
                    }
                }
            }
        } catch (Exception exception) {
            error(exception, true);
        }
        dataFile = null;
    }

    public Vector<Data[]> getVariable() {
        return data;
    }

    @Override
    public String getName() {
        try {
            // The file name is used when no name is set. Any failure gives null.
            String temp = valid(super.getName()) ? super.getName() : extractVar(file.getAbsolutePath());
            return temp.toLowerCase();
        } catch (Exception e) {
            return null;
        }
    }

    public int getElements() {
        return data.size();
    }

    protected void mergeData() {
        Vector<Data[]> d = data;
        data = new Vector<Data[]>();

    }

    public static void main(String[] args) {
        if (args == null || args.length < 1) {
            throw new IllegalArgumentException("A file name is needed for testing");
        }

        final SWANOutputReader r = new SWANOutputReader(args[0]);

        r.initialise();
        System.out.println("Parsed elements: " + r.getElements());
    }

    /**
     * @return The time stamp of the first header that has a time.
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * <p>
     * Returns the width of the option block.
     * </p>
     * <p>
     * <code>-1</code> is the default width, meaning a missing option block.
     * </p>
     *
     * @return The option block width.
     */
    public int getOptionBlockDigits() {
        return optionBlockDigits;
    }

    /**
     * <p>
     * Sets the option block width and chooses the data delimiter accordingly.
     * </p>
     * <p>
     * <code>-1</code> is the preset value, meaning a missing option block.
     * </p>
     *
     * @param optionBlockDigits
     *            The option block width.
     */
    public void setOptionBlockDigits(int optionBlockDigits) {
        this.optionBlockDigits = optionBlockDigits;
        // A positive width splits data values on spaces. Otherwise they are split on the dot
        // delimiter.
        if (hasValidOptionBlockDigits()) {
            dataDelimiter = OPTION_BLOCK_DATADELIMITER_STRING;
        } else {
            dataDelimiter = SCALED_DATADELIMITER_STRING;
        }
    }

    /**
     * @return <code>true</code> if the option block width is positive, <code>false</code> otherwise.
     */
    protected boolean hasValidOptionBlockDigits() {
        if (optionBlockDigits > 0) {
            return true;
        } else {
            return false;
        }
    }

}
