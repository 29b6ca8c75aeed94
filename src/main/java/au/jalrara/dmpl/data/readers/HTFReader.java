/*
 * Parses a line-based HTF text file into a global key/value header plus any number of polygon and
 * sounding blocks, then exposes the sounding blocks as numeric arrays, point sets, polygons and
 * variable lists. readData walks the lines once as a state machine: header lines become Key
 * objects, marker lines open a new PolygonData or SoundingData, and other lines go to the current
 * block's addHeaderLine or addDataLine. In sounding blocks a bracketed flag line picks column
 * parsers from the static soundingMap, which init fills once for all instances before any reading.
 * The accessors index blocks by position, return null, zero or false for a block out of range, and
 * cache derived objects in the block's derivedTypes map.
 */
package au.jalrara.dmpl.data.readers;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Loggable;
import au.jalrara.app.text.SequenceFormat;
import au.jalrara.app.text.StringSupport;
import au.jalrara.app.text.parser.AbstractParserElement;
import au.jalrara.app.text.parser.DateParserEement;
import au.jalrara.app.text.parser.NumberParserElement;
import au.jalrara.app.text.parser.ParseException;
import au.jalrara.app.text.parser.Parser;
import au.jalrara.app.text.parser.SequenceParserElement;
import au.jalrara.app.text.parser.SingleLineParserElement;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataConstants;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.Range;
import au.jalrara.dmpl.geom.GeoPoint3D;
import au.jalrara.dmpl.geom.GeoPointSet;
import au.jalrara.dmpl.geom.GeoPolygon;
import au.jalrara.dmpl.geom.GeoPolygon3D;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

public class HTFReader extends Loggable implements Parser {

	/**
	 * Named value that either parses itself with its parser element or keeps the raw text; isValid
	 * decides whether a later line belongs to the key, and export turns the value back into text.
	 */
	protected abstract class Key {
		AbstractParserElement element;
		String name;
		Object value;

		abstract boolean isValid(String k);

		protected Key(AbstractParserElement pe, String name, String val)
				throws java.text.ParseException {
			this.element = pe;
			this.name = name;
			// Text that fails isValidData, including text starting with '*', leaves value null.
			// When there is no element, the raw string is kept instead; a parse failure is logged
			// and also leaves value null.
			if (pe != null && isValidData(val))
				try {

					value = pe.parse(val);
				} catch (Exception e) {
					error(e);
				}
			else if (isValidData(val))
				this.value = val;
		}

		abstract String export();

	}

	/**
	 * Sounding column descriptor: built with a null value, so it only carries the column name and
	 * the shared parser element from soundingMap; both isValid and export delegate to that
	 * element.
	 */
	class DataKey extends Key {
		protected DataKey(String name, AbstractParserElement pe)
				throws java.text.ParseException {
			super(pe, name, null);
		}

		@Override
		boolean isValid(String k) {

			try {
				element.importValue(k);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		String export() {
			try {
				return element.format();
			} catch (Exception pe) {

			}
			return null;
		}
	}

	protected class HeaderData {
		Object data;

		protected HeaderData(Object d) {
			data = d;
		}

		protected Object getData() {
			return data;
		}

		public String toString() {
			return String.valueOf(data);
		}

	}

	/**
	 * One numbered entry of a "NUMBER OF" collection; its properties receive the "word: value"
	 * pairs given for that number.
	 */
	protected class HeaderItem {
		int id;
		String name;
		IndexedProperties properties = new IndexedProperties();

		HeaderItem(int id) {
			this.id = id;
		}

		protected int getId() {
			return id;
		}

		protected void setId(int id) {
			this.id = id;
		}

		IndexedProperties getProperties() {
			return properties;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	/**
	 * Header block that starts with a "NUMBER OF ... (AB)" line: elements holds the declared
	 * count, abrev the bracketed tag, and isValid claims the following lines that begin with that
	 * tag.
	 */
	protected class HeaderItemKeyCollection extends Key {

		Vector<HeaderItem> keys = new Vector<HeaderItem>();
		String abrev;
		int elements;

		HeaderItemKeyCollection(String name, NumberParserElement pe, String val)
				throws java.text.ParseException {
			super(pe, name, val);
			name = name.trim();
			int openIndex = name.indexOf('(');
			int closeIndex = name.indexOf(')', openIndex + 1);
			// Drops the first ten characters, the length of the "NUMBER OF " prefix that
			// isColection tests. For "NUMBER OF WIDGETS (WG)" this gives name "WIDGETS " (the
			// space before '(' is kept) and abrev "WG".
			this.name = name.substring(10, openIndex);
			abrev = abrev = name.substring(openIndex + 1, closeIndex)
					.toUpperCase();
			// The count is read again here because a value that is blank or starts with '*' must
			// count as zero items.
			if (isValidData(val))
				elements = pe.getNumberValue(val).intValue();
			else
				elements = 0;
		}

		@Override
		boolean isValid(String k) {
			String upperk = k.trim().toUpperCase();

			if (!upperk.startsWith(abrev))
				return false;

			// The value is everything after the first ':' and is not trimmed. For "WG 1 NAME: X",
			// words[1] "1" is the item number, words[2] "NAME" the property, and " X" the value.
			int valueIndex = k.indexOf(':');
			String value = k.substring(valueIndex + 1);
			String[] words = StringSupport.split(k.substring(0, valueIndex),
					" ", 4);
			if (words.length < 2)
				return false;
			try {
				int i = Integer.valueOf(words[1]);

				HeaderItem item;
				// A new item is appended when the list is empty or shorter than i. Otherwise
				// the property goes to the existing item i - 1.
				if (keys.size() < i || keys.isEmpty()) {
					item = new HeaderItem(i);
					keys.add(item);
					item.getProperties().add(words[2], value);

				} else {
					item = keys.get(i - 1);

					if (words.length > 2)
						item.getProperties().add(words[2], value);

				}

				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		String export() {
			// Exports the declared count, not the number of items actually read.
			return String.valueOf(elements);
		}
	}

	protected class PlainKey extends Key {

		PlainKey(String k, AbstractParserElement pe, String value)
				throws java.text.ParseException {
			super(pe, k, value);
		}

		@Override
		boolean isValid(String k) {
			// Matching is exact and case-sensitive on the raw key text.
			return name.equals(k);
		}

		@Override
		String export() {
			// A null value is exported as the text "null".
			return String.valueOf(value);
		}

	}

	/**
	 * Polygon block: "name: value" lines become attributes and every other line becomes one row of
	 * Number values.
	 */
	protected class PolygonData implements Data {

		protected PolygonHeader header = null;
		Vector<Object[]> data;

		NumberParserElement format = new NumberParserElement("##0.######");
		AttributeInfoList attributes = new AttributeInfoList();
		IndexMap<Class, Object> derivedTypes = new IndexMap<Class, Object>();

		protected PolygonData() {
			this.header = new PolygonHeader();
			data = new Vector<Object[]>();
		}

		public void addDataLine(String l) throws java.text.ParseException {

			// Checked first so that the end marker is never taken as an attribute or a numeric
			// row.
			if (l.startsWith("END OF"))
				return;

			int index = l.indexOf(':');
			if (index > 0) {
				attributes.addAttribute(l.substring(0, index).trim(),
						l.substring(index + 1).trim());
				return;
			}

			// Splits on single spaces, so runs of spaces produce empty tokens; any token that
			// fails valid() or does not parse drops the whole row, and only a parse failure is
			// logged.
			String[] dl = l.split(" ");
			Number[] dd = new Number[dl.length];
			for (int i = 0; i < dl.length; i++) {
				if (!valid(dl[i]))
					return;
				else
					try {
						dd[i] = format.getNumberValue(dl[i]);
					} catch (Exception e) {
						error(e);
						return;
					}
			}
			data.add(dd);
		}

		public boolean addHeaderLine(String l) {
			return header.parseLine(l);
		}

		public Vector<Object[]> getData() {
			return data;
		}

		public AttributeInfoList getAttributes() {
			return attributes;
		}

		public AttributeInfoList getHeaderAttributes() {
			return header.attributes;
		}

	}

	protected class PolygonHeader {
		AttributeInfoList attributes = new AttributeInfoList();

		/**
		 * Takes "key = value" lines as attributes; the leading ';' is also removed here in case
		 * the caller did not remove it.
		 */
		protected boolean parseLine(String l) {
			if (l.startsWith(";"))
				l = l.substring(1);

			int index = l.indexOf('=');
			if (index < 0)
				return false;
			else if (l.startsWith("END OF POLYGON"))
				return false;

			attributes.addAttribute(l.substring(0, index).trim(),
					l.substring(index + 1).trim());

			return true;
		}

	}

	/**
	 * Common view of one polygon or sounding block used by readData: header lines and data lines
	 * are fed separately, and the parsed rows and attributes are read back afterwards.
	 */
	protected interface Data {

		void addDataLine(String line) throws java.text.ParseException;
		
		boolean addHeaderLine(String line);
		
		Vector<Object[]> getData();
		
		AttributeInfoList getAttributes() ;
		
		AttributeInfoList getHeaderAttributes();
	}

	/**
	 * Sounding block: the columns are not known up front; keys is filled by the flag line that
	 * parseFPK handles, and each later row is parsed column by column with those keys' elements.
	 */
	protected class SoundingData implements Data {

		protected SoundingHeader header = null;
		protected Vector<Key> keys = new Vector<Key>();
		Vector<Object[]> data;

		AttributeInfoList attributes = new AttributeInfoList();
		IndexMap<Class, Object> derivedTypes = new IndexMap<Class, Object>();

		protected SoundingData() {
			this.header = new SoundingHeader();
			data = new Vector<Object[]>();
		}

		public void addDataLine(String l) throws java.text.ParseException {

			if (l.startsWith("END OF"))
				return;

			int index = l.indexOf(':');
			if (index > 0) {
				attributes.addAttribute(l.substring(0, index).trim(),
						l.substring(index + 1).trim());
				return;
			} else if (parseFPK(l))
				return;

			String[] dl = l.split(" ");
			Object[] dd = new Object[dl.length];
			// Stops at whichever is shorter, the tokens or the keys. With 3 keys and the row "a b
			// c d", dd has four slots and dd[3] stays null; with no keys yet, a row of nulls is
			// still stored.
			for (int i = 0; i < dl.length && i < keys.size(); i++) {
				if (!valid(dl[i]))
					return;
				else
					dd[i] = keys.elementAt(i).element.parse(dl[i]);
			}
			data.add(dd);
		}

		public boolean addHeaderLine(String l) {
			return header.parseLine(l);
		}

		// A bracketed flag line ("[0101...]") selects which sounding fields
		// are present; each '1' adds the matching key in column order.
		protected boolean parseFPK(String line) throws java.text.ParseException {
			line = line.trim();
			if (!line.startsWith("["))
				return false;

			// This removes the leading '[' and the final character. For example, "[0110]"
			// leaves the four flags "0110".
			line = line.substring(1, line.length() - 1);
			// The flags are also kept on the block for later use.
			fpk = line.toCharArray();
			// With more than 21 flags, every position after index 2 is shifted back by two before
			// indexing soundingMap. Positions 3 and 4 then select keys 1 and 2, as positions 1 and
			// 2 do, and position 5 selects key 3.
			int offset = fpk.length > 21 ? 2 : 0;
			int k = 0;
			// Flags are visited in order, so the order of keys matches the order of columns in the
			// data rows that follow.
			for (int i = 0; i < fpk.length; i++) {
				if (i > offset)
					k = i - offset;
				else
					k = i;
				if (fpk[i] == '1') {
					// Any flag whose shifted position reaches the last index of soundingMap, or
					// goes beyond it, maps to that last entry, so every extra column shares it.
					if (k >= soundingMap.size() - 1)
						keys.add(new DataKey(soundingMap.keyAt(soundingMap
								.size() - 1), soundingMap
								.valueAt(soundingMap.size() - 1)));
					else
						keys.add(new DataKey(soundingMap.keyAt(k), soundingMap
								.valueAt(k)));
				}
			}

			return true;
		}

		char fpk[];

		public Vector<Object[]> getData() {
			return data;
		}

		public AttributeInfoList getAttributes() {
			return attributes;
		}

		public AttributeInfoList getHeaderAttributes() {
			return header.attributes;
		}

	}

	/**
	 * Like PolygonHeader.parseLine, but with no end marker check: every line that contains '=' is
	 * stored.
	 */
	protected class SoundingHeader {
		AttributeInfoList attributes = new AttributeInfoList();

		protected boolean parseLine(String l) {
			if (l.startsWith(";"))
				l = l.substring(1);

			int index = l.indexOf('=');
			if (index < 0)
				return false;
			attributes.addAttribute(l.substring(0, index).trim(),
					l.substring(index + 1).trim());
			return true;
		}
	}

	/**
	 * Built once by init and shared by every instance: headerMap gives the parser for a header
	 * key, and soundingMap gives the column parsers, chosen by their index in parseFPK.
	 */
	static IndexMap<String, AbstractParserElement> headerMap;

	static IndexMap<String, AbstractParserElement> soundingMap;

	static boolean initialised = false;

	/**
	 * Blocks and header keys accumulate in the order they are met; they are never cleared, so a
	 * second readData on the same instance appends to them.
	 */
	Vector<PolygonData> polygons = new Vector<PolygonData>();
	Vector<SoundingData> soundingdata = new Vector<SoundingData>();
	Vector<Key> headerData = new Vector<Key>();
	AttributeInfoList globalAttr = null;

	public HTFReader() {
		super();
		init();
	}
	
	/**
	 * Built on the first call from every header key's exported text and then cached, so keys read
	 * after that first call do not appear in it.
	 */
	public AttributeInfoList getHeaderAttributes()
	{
		if(globalAttr == null)
		{
			globalAttr =new AttributeInfoList();
			for (int i = 0; i < headerData.size(); i++) {
				Key k = headerData.elementAt(i);
				globalAttr.addAttribute(k.name, k.export());
			}
		}
		return globalAttr;
	}

	/**
	 * Cheap format check: after skipping lines that fail valid(), the first remaining line must
	 * start with "HTF HEADER" or ";HTF HEADER". Unlike readData, this test is case-sensitive.
	 */
	public static boolean isValidHTFFile(final String filesource)
			throws IOException {
		if (valid(filesource) && (new File(filesource)).exists()) {

			BufferedReader reader = null;
			boolean isValid = false;

			reader = new BufferedReader(new FileReader(filesource));
			String line = reader.readLine();
			while (!valid(line) && reader.ready()) {
				line = reader.readLine();
			}
			if (line != null && (line.startsWith(";HTF HEADER")
					|| line.startsWith("HTF HEADER"))) {
				isValid = true;
			}
			if (reader != null)
				reader.close();
			return isValid;
		} else
			return false;
	}

	public Object cloneDataSet(Object data) {
		return null;
	}

	public String getDelimiter() {
		return " ";
	}

	/**
	 * The parsed model is this reader itself, which is also what readData returns.
	 */
	public Object getResults() {
		return this;
	}

	public String getSeparator() {
		return null;
	}

	/**
	 * Counts sounding blocks only; polygon blocks are reached through createPolygon.
	 */
	public int getBlocks() {
		return soundingdata.size();
	}

	/**
	 * The argument may be a File, a file path or a class-path resource name, tried in that order;
	 * any failure while opening or parsing is wrapped in ParseException.
	 */
	public Object readData(Object data) throws ParseException {
		if (!valid(data))
			throw new IllegalArgumentException("Argument must be valid!");
		InputStream in = null;
		try {
			if (data instanceof File) {
				in = new FileInputStream((File) data);
				return readData(new InputStreamReader(in), null);
			} else {
				File f = new File(String.valueOf(data));
				if (f.exists()) {
					in = new FileInputStream(f);
					return readData(new InputStreamReader(in), null);
				} else {
					in = ApplicationManager.getClassLoader()
							.getResourceAsStream(String.valueOf(data));
					if (in != null)
						return readData(new InputStreamReader(in), null);
				}
			}
		} catch (Exception e) {
			throw new ParseException(e);
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
		// Reached only when the name is neither an existing file nor a resource on the application
		// class loader.
		throw new ParseException(
				"Argument could not be translated into valid resource stream!");
	}

	@SuppressWarnings("unused")
	public Object readData(Reader input, Object arguments) throws ParseException {

		BufferedReader reader;
		if (input instanceof BufferedReader)
			reader = (BufferedReader) input;
		else
			reader = new BufferedReader(input);

		try {

			String line = reader.readLine();

			Data data = null;
			boolean inHeader = false;
			boolean inPolygonHeader = false;
			boolean inSoundingHeader = false;
			HeaderItemKeyCollection headerCollection = null;

			// Each line is trimmed and its leading ';' removed, then classified in a fixed order:
			// HTF header start and end, polygon and sounding markers, block header lines, global
			// header keys, and finally block data lines.
			while (line != null) {
				line = line.trim();
				if (!valid(line)) {
					line = reader.readLine();
					continue;
				}

				if (line.startsWith(";"))
					line = line.substring(1);
				if (line.toUpperCase().startsWith("HTF HEADER"))
					inHeader = true;
				else if (line.toUpperCase().startsWith("END OF HTF HEADER"))
					inHeader = false;
				else if (line.toUpperCase().startsWith("POLYGON DATA")
						|| line.toUpperCase().startsWith("POLYGON HEADER")) {
					// A marker line that contains '=' opens a new block in header mode. A marker
					// without '=' closes header mode when that block's header is open; otherwise
					// it opens a new block whose lines are read as data.
					if (line.indexOf('=') > 0) {
						data = new PolygonData();
						inPolygonHeader = true;
						inHeader = false;
						inSoundingHeader = false;
						polygons.add((PolygonData) data);
					} else if (!inPolygonHeader) {
						data = new PolygonData();
						polygons.add((PolygonData) data);
					} else
						inPolygonHeader = false;

				} else if (line.toUpperCase().startsWith("SOUNDING DATA")
						|| line.toUpperCase().startsWith("SOUNDING HEADER")) {
					if (line.indexOf('=') > 0) {
						data = new SoundingData();
						inPolygonHeader = false;
						inHeader = false;
						inSoundingHeader = true;
						soundingdata.add((SoundingData) data);
					} else if (!inSoundingHeader) {
						data = new SoundingData();
						soundingdata.add((SoundingData) data);
					} else
						inSoundingHeader = false;
				} else if ((inPolygonHeader || inSoundingHeader) && data != null) {
					data.addHeaderLine(line);

				} else if (inHeader) {
					// The line is split at its first ':' only, so a value may contain ':'.
					// "KEY:" has an empty value and is skipped.
					String[] keyval = line.split(":", 2);
					if (keyval == null || keyval.length < 2 || keyval[1].length() == 0) {
						line = reader.readLine();
						continue;
					}

					keyval[1] = keyval[1].trim();

					// A "NUMBER OF" line always starts a new collection, even while another one is
					// open.
					if (isColection(line)) {

						headerCollection = new HeaderItemKeyCollection(
								keyval[0],
								new NumberParserElement("##",
										new Range(0.0, 99.0), Integer.class),
								keyval[1]);
						headerData.add(headerCollection);

					} else if (headerCollection != null) {
						if (!headerCollection.isValid(line)) {
							headerCollection = null;
							// The lookup uses the untrimmed text before ':', so spacing must match
							// the headerMap keys exactly; unknown keys get a null element and keep
							// the raw string.
							headerData.add(new PlainKey(keyval[0], headerMap
									.get(keyval[0]), keyval[1]));
						}
					} else
						headerData.add(new PlainKey(keyval[0], headerMap
								.get(keyval[0]), keyval[1]));
				} else if (data != null)
					data.addDataLine(line);

				

				line = reader.readLine();
			}

			return this;
		} catch (Exception e) {
			throw new ParseException(e);
		}

	}

	protected boolean isColection(String l) {
		return l.trim().toUpperCase().startsWith("NUMBER OF");
	}

	/**
	 * Used by the keys: values that fail valid() or begin with '*' are treated as absent.
	 */
	protected boolean isValidData(String l) {
		return (valid(l) && (!l.startsWith("*")));
		
	}

	public void writeData(Writer output, String id, Object data) throws ParseException {

	}


	/**
	 * Guarded by the static flag, so the maps are filled only once for the process. The insertion
	 * order of soundingMap is the index order that the flag positions in parseFPK rely on.
	 */
	protected static void init() {
		if (initialised)
			return;
		headerMap = new IndexMap<String, AbstractParserElement>();
		soundingMap = new IndexMap<String, AbstractParserElement>();

		// Keys are matched as exact strings, including the doubled and trailing spaces in some
		// names.
		headerMap.put("HTF HEADER", new SingleLineParserElement());
		headerMap
				.put("HTF VERSION", new SequenceParserElement(
						new SequenceFormat("#0.#0")));
		headerMap.put("COPYRIGHT INFORMATION", new SingleLineParserElement());
		headerMap.put("DATA USAGE RESTRICTIONS", new SingleLineParserElement());
		headerMap.put("CLASSIFICATION ", new SingleLineParserElement());
		headerMap.put("DATA CUSTODIAN", new SingleLineParserElement());
		headerMap.put("HTF CREATION ROUTINE - NAME & VERSION",
				new SingleLineParserElement());
		headerMap.put("LOGGING SYSTEM - NAME & VERSION",
				new SingleLineParserElement());
		headerMap.put("PROCESSING SYSTEM  - NAME & VERSION",
				new SingleLineParserElement());
		headerMap.put("DATE OF HTF FILE CREATION", new DateParserEement(
				"yyyyMMdd"));
		headerMap.put("HTF SOUNDING DATA VOLUME NUMBER",
				new NumberParserElement("##", new Range(0.0, 99.0), Integer.class));
		headerMap.put("TOTAL HTF VOLUMES FOR THIS SURVEY",
				new NumberParserElement("##", new Range(0.0, 99.0), Integer.class));
		headerMap.put("SURVEY IDENTIFICATION", new SingleLineParserElement());
		headerMap.put("REPORT OF SURVEY DATE", new DateParserEement("yyyyMMdd"));
		headerMap.put("GENERAL LOCALITY", new SingleLineParserElement());
		headerMap.put("SURVEY TITLE", new SingleLineParserElement());
		headerMap.put("SURVEY PLATFORM", new SingleLineParserElement());
		headerMap.put("SURVEYOR", new SingleLineParserElement());
		headerMap.put("UTC START DATE", new DateParserEement("yyyyMMdd"));
		headerMap.put("UTC END DATE", new DateParserEement("yyyyMMdd"));
		headerMap.put("GEODETIC DATUM", new SingleLineParserElement());
		headerMap.put("COORDINATE SYSTEM", new SingleLineParserElement());
		headerMap.put("SW  LATITUDE", new NumberParserElement("#0.######"));
		headerMap.put("SW  LONGITUDE", new NumberParserElement("##0.######"));
		headerMap.put("NE  LATITUDE", new NumberParserElement("#0.######"));
		headerMap.put("NE LONGITUDE", new NumberParserElement("##0.######"));
		headerMap.put("GRID REFERENCE SYSTEM", new SingleLineParserElement());
		headerMap.put("GRID ZONE", new SingleLineParserElement());
		headerMap.put("CENTRAL MERIDIAN", new NumberParserElement("##0.######"));
		headerMap.put("SW GRID COORDINATE - EASTING",
				new NumberParserElement("########0.##"));
		headerMap.put("SW GRID COORDINATE - NORTHING",
				new NumberParserElement("########0.##"));
		headerMap.put("NE GRID COORDINATE - EASTING",
				new NumberParserElement("########0.##"));
		headerMap.put("NE GRID COORDINATE - NORTHING",
				new NumberParserElement("########0.##"));
		headerMap.put("SOUNDING DATUM", new SingleLineParserElement());
		headerMap.put("TOTAL SOUNDINGS", new NumberParserElement("#########",
				new Range(0.0, 999999999.0), Integer.class));
		headerMap.put("TOTAL VALID SOUNDINGS", new NumberParserElement(
				"#########", new Range(0.0, 999999999.0), Integer.class));
		headerMap.put(" SCALE", new SingleLineParserElement());
		headerMap.put("DATA DENSITY", new SingleLineParserElement());

		// Twenty-one sounding columns; the position of each entry is the index that a '1' flag
		// selects in parseFPK.
		soundingMap.put("REJECTED SOUNDING", new NumberParserElement("#####0",
				new Range(0.0, 999999.0), Integer.class));
		soundingMap.put("LINE NAME", new SingleLineParserElement());
		soundingMap.put("FIX NUMBER", new SingleLineParserElement());
		soundingMap.put("UTC DATE", new DateParserEement("yyyyMMdd"));
		soundingMap.put("UTC TIME", new DateParserEement("HHmmss.SS"));
		soundingMap.put("LATITUDE", new NumberParserElement("#0.######"));
		soundingMap.put("LONGITUDE", new NumberParserElement("##0.######"));
		soundingMap.put("EASTING", new NumberParserElement("########0.##"));
		soundingMap.put("NORTHING", new NumberParserElement("########0.##"));
		soundingMap.put("DEPTH", new NumberParserElement("###0.##"));
		soundingMap.put("POSITIONING SENSOR", new SequenceParserElement(
				new SequenceFormat("#,#,#,#,#")));
		soundingMap.put("DEPTH SENSOR", new SequenceParserElement(
				new SequenceFormat("#,#,#,#,#")));
		soundingMap.put("TPE POSITION",
				new NumberParserElement("###0.##"));
		soundingMap.put("TPE DEPTH", new NumberParserElement("###0.##"));
		soundingMap.put("NBA FLAG ", new NumberParserElement("##", new Range(0.0,
				1.0), Integer.class));
		soundingMap.put("TIDE", new NumberParserElement("#0.##"));
		soundingMap.put("DEEP WATER CORRECTION",
				new NumberParserElement("#0.##"));
		soundingMap.put("VERTICAL BIAS CORRECTION", new NumberParserElement(
				"#0.##"));
		soundingMap.put("SOUND VELOCITY", new NumberParserElement("###0",
				new Range(0.0, 9999.0), Integer.class));
		soundingMap.put("PLOTTED SOUNDING", new NumberParserElement("0",
				new Range(0.0, 1.0), Integer.class));
		soundingMap.put("NON Standard", new SingleLineParserElement());

		initialised = true;

	}

	/**
	 * Reads the file named by the first argument and prints any failure.
	 */
	public static void main(String[] args) {
		try {
			HTFReader reader = new HTFReader();
			reader.readData(args[0]);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Finds the column whose key name matches varName, ignoring case, and converts that cell of
	 * every row to the requested primitive type. An unknown name, a block out of range or an
	 * unsupported datatype gives null.
	 */
	public Object getPrimitiveData(String varName, int block,
			int datatype) {
		
		if (soundingdata.isEmpty() || block < 0
				|| block >= soundingdata.size()) {
			return null;
		}

			SoundingData d = soundingdata.elementAt(block);

			int index = -1;
			for (int i = 0; i < d.keys.size(); i++) {
				Key k = d.keys.elementAt(i);
				if (varName.equalsIgnoreCase(k.name)) {
					index = i;
					break;
				}
			}
			if(index<0 || index >=d.keys.size())
				return null;

			switch (datatype) {

			case DataConstants.DOUBLE: {

				double[] ddata = new double[d.data.size()];
				for (int i = 0; i < d.data.size(); i++)
					ddata[i] = ((Number) d.data.elementAt(i)[index]).doubleValue();
				
				return ddata;
			}

			case DataConstants.INTEGER: {

				int[] idata = new int[d.data.size()];
				for (int i = 0; i < d.data.size(); i++)
					idata[i] = ((Number) d.data.elementAt(i)[index]).intValue();
				return idata;

			}

			case DataConstants.LONG: {

				long[] ldata = new long[d.data.size()];
				for (int i = 0; i < d.data.size(); i++)
					ldata[i] = ((Number) d.data.elementAt(i)[index]).longValue();
				return ldata;
			}

			case DataConstants.FLOAT: {

				float[] fdata = new float[d.data.size()];
				for (int i = 0; i < d.data.size(); i++)
					fdata[i] = ((Number) d.data.elementAt(i)[index]).floatValue();
				return fdata;
			}

			case DataConstants.SHORT: {

				short[] sdata = new short[d.data.size()];
				for (int i = 0; i < d.data.size(); i++)
					sdata[i] = ((Number) d.data.elementAt(i)[index]).shortValue();
				return sdata;
			}

			case DataConstants.BYTE: {

				byte[] bydata = new byte[d.data.size()];
				for (int i = 0; i < d.data.size(); i++)
					bydata[i] = ((Number) d.data.elementAt(i)[index]).byteValue();
				return bydata;
			}

			case DataConstants.BOOLEAN: {

				boolean[] bdata = new boolean[d.data.size()];
				for (int i = 0; i < d.data.size(); i++)
					bdata[i] = ((Number) d.data.elementAt(i)[index]).intValue() != 0;
				return bdata;
			}

			default: {
			}
			}

			return null;
		
		
	}

	/**
	 * Builds the polygon once from rows of the given polygon block, passing the second column
	 * first and the first column second, then returns the cached instance.
	 */
	public GeoPolygon createPolygon(int block) {
		if (polygons.isEmpty() || block < 0 || block >= polygons.size()) {
			return null;
		} else {
			PolygonData d = polygons.elementAt(block);
			if (d.derivedTypes.containsKey(GeoPolygon.class))
				return (GeoPolygon) d.derivedTypes.get(GeoPolygon.class);
			else {
				GeoPolygon p = new GeoPolygon();
				for (int i = 0; i < d.data.size(); i++) {
					Number[] dl = (Number[]) d.data.elementAt(i);
					p.addPoint(dl[1].doubleValue(), dl[0].doubleValue());
				}

				d.derivedTypes.add(GeoPolygon.class, p);

				return p;
			}

		}
	}

	/**
	 * Wraps the block's 3-D point set in a polygon and caches it, so later calls return the same
	 * object.
	 */
	public GeoPolygon3D createDataPolygon(int block) {
		if (soundingdata.isEmpty() || block < 0
				|| block >= soundingdata.size()) {
			return null;
		} else {

			SoundingData d = soundingdata.elementAt(block);
			if (d.derivedTypes.containsKey(GeoPolygon3D.class))
				return (GeoPolygon3D) d.derivedTypes.get(GeoPolygon3D.class);
			else {

				GeoPointSet<GeoPoint3D> set = createGeoPointData(block);
				GeoPolygon3D poly = new GeoPolygon3D(set);
				d.derivedTypes.add(GeoPolygon3D.class, poly);
				return poly;
			}
		}
	}

	/**
	 * Maps LONGITUDE to x, LATITUDE to y and DEPTH to z, and requires all three; the result is
	 * cached under the runtime class of the set.
	 */
	public GeoPointSet<GeoPoint3D> createGeoPointData(int block) {

		if (soundingdata.isEmpty() || block < 0
				|| block >= soundingdata.size()) {
			return null;
		} else {
			
			GeoPointSet<GeoPoint3D> set = new GeoPointSet<GeoPoint3D>() ;
			int[] indices = { -1, -1, -1 };
			SoundingData d = soundingdata.elementAt(block);
			// The empty set created above supplies the class used as the cache key.
			if (d.derivedTypes.containsKey(set.getClass()))
			{	
				set = (GeoPointSet<GeoPoint3D>) d.derivedTypes.get(set.getClass());
				return set ;
			}

			for (int i = 0; i < d.keys.size(); i++) {
				Key k = d.keys.elementAt(i);
				if ("LATITUDE".equalsIgnoreCase(k.name))
					indices[1] = i;
				else if ("LONGITUDE".equalsIgnoreCase(k.name))
					indices[0] = i;
				else if ("DEPTH".equalsIgnoreCase(k.name))
					indices[2] = i;
			}

			// If either geographic column is missing, the slots are filled again from NORTHING and
			// EASTING where those columns exist. A block with EASTING, NORTHING and DEPTH gives x
			// from easting and y from northing.
			if (indices[0] < 0 || indices[1] < 0) {
				for (int i = 0; i < d.keys.size(); i++) {
					Key k = d.keys.elementAt(i);
					if ("NORTHING".equalsIgnoreCase(k.name))
						indices[1] = i;
					else if ("EASTING".equalsIgnoreCase(k.name))
						indices[0] = i;
				}
			}

			// Without a depth column, or still without x or y, the result is null, and it is not
			// cached.
			if (indices[0] < 0 || indices[1] < 0 || indices[2] < 0) {
				return null;
			} else {

				for (int i = 0; i < d.data.size(); i++) {
					Object[] o = d.data.elementAt(i);
					set.add(new GeoPoint3D(((Number) o[indices[0]])
							.doubleValue(), ((Number) o[indices[1]])
							.doubleValue(), ((Number) o[indices[2]])
							.doubleValue()));
				}
				
				d.derivedTypes.add(set.getClass(),set);
				
				return set;
			}
		}

	}

	/**
	 * True only when an EASTING column exists and no LONGITUDE column does; a LONGITUDE column
	 * anywhere returns false at once.
	 */
	public boolean isProjected(int block) {
		if (soundingdata.isEmpty() || block < 0
				|| block >= soundingdata.size()) {
			return false;
		} else {
			SoundingData d = soundingdata.elementAt(block);

			boolean easting = false;
			for (int i = 0; i < d.keys.size(); i++) {
				Key k = d.keys.elementAt(i);
				if ("EASTING".equalsIgnoreCase(k.name))
					easting = true;
				else if ("LONGITUDE".equalsIgnoreCase(k.name))
					return false;
			}
			return easting;
		}

	}

	/**
	 * Makes one variable per sounding column, each with a "record" dimension sized to the row
	 * count, and caches the list on the block.
	 */
	public DataVariableList createDataVariableList(
			int block) {
		if (soundingdata.isEmpty() || block < 0
				|| block >= soundingdata.size()) {
			return null;
		} else {
			DataVariableList dvl = new DataVariableList();

			SoundingData d = soundingdata.elementAt(block);
			if (d.derivedTypes.containsKey(DataVariableList.class))
				return (DataVariableList) d.derivedTypes.get(DataVariableList.class);

			for (int i = 0; i < d.keys.size(); i++) {
				Key k = d.keys.elementAt(i);
				DataVariable dv = DataVariable.createSimple(k.name);

				// When the name alone does not give a variable, the header attribute of the same
				// name supplies the third argument; columns that still give nothing are left out.
				if (dv == null) {
					AttributeInfo ai = d.getHeaderAttributes().getAttribute(k.name,true);
					if (ai != null)
						dv = DataVariable.createSimple(k.name,
								null, ai.getStringValue());

				}

				if (dv != null) {
					dv.getDimensions().add(new DimensionInfo("record", d.data.size()));
					dvl.add(dv);
				}
			}
			
			d.derivedTypes.add(DataVariableList.class, dvl);

			return dvl;
		}
	}

	/**
	 * Sums the rows of all sounding blocks; polygon rows are not counted.
	 */
	public int getRecords() {

		int rec = 0;
		for (int i = 0; i < soundingdata.size(); i++)
			rec += soundingdata.elementAt(i).data.size();

		return rec;
	}

	public int getRecords(int block) {
		if (soundingdata.isEmpty() || block < 0
				|| block >= soundingdata.size()) {
			return 0;
		} else {
			return soundingdata.elementAt(block).data.size();
		}
	}

}
