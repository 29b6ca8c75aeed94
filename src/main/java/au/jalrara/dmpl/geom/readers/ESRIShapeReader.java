/*
 * Parses an ESRI shapefile into an in-memory table of ShapeGroup objects keyed by sequential
 * integer ids, pairing each record with its row in a matching .dbf file and optionally loading a
 * .style file beside it. open checks the header, keeps the z and m ranges, then calls readRecord
 * until the stream ends. readRecord dispatches on the record's shape type to a per-geometry
 * reader, which swaps little-endian values with toBigEndian, builds the geometry, attaches
 * attributes from extractAttributes and stores a group under nextId. Multi-part lines and polygons
 * become one group per part. The lookup methods and iterators then work only on that shared shapes
 * table, so they return nothing useful before open has run.
 */
package au.jalrara.dmpl.geom.readers;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPoint3D;
import au.jalrara.dmpl.geom.GeoPointSet;
import au.jalrara.dmpl.geom.GeoPolygon;
import au.jalrara.dmpl.geom.GeoPolygon3D;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.proj.MapProjection;
import au.jalrara.dmpl.util.DBFReader;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Hashtable;

/**
 * This reader reads in ESRI shapefiles
 *
 */
public class ESRIShapeReader extends Loggable implements ShapeReader {
  public static final int SHAPE_NULL = 0;
  public static final int SHAPE_POINT = 1;
  public static final int SHAPE_POLYLINE = 3;
  public static final int SHAPE_POLYGON = 5;
  public static final int SHAPE_MULTIPOINT = 8;
  public static final int SHAPE_POINTZ = 11;
  public static final int SHAPE_POLYLINEZ = 13;
  public static final int SHAPE_POLYGONZ = 15;
  public static final int SHAPE_MULTIPOINTZ = 18;
  public static final int SHAPE_POINTM = 21;
  public static final int SHAPE_POLYLINEM = 23;
  public static final int SHAPE_POLYGONM = 25;
  public static final int SHAPE_MULTIPOINTM = 28;
  public static final int SHAPE_MULTIPATCH = 31;

  protected int shapeType = 0;
  protected int fileVersion = 0;
  /**
   * open reads the x and y bounds from the header but does not store them, so these four stay 0;
   * only the z and m ranges are filled in.
   */
  protected double xLower = 0;
  protected double xUpper = 0;
  protected double yLower = 0;
  protected double yUpper = 0;
  protected double zLower = 0;
  protected double zUpper = 0;
  protected double mLower = 0;
  protected double mUpper = 0;

  /**
   * Values are ShapeGroup objects keyed by Integer id. Ids count from 0 in reading order, one per
   * point record, multipoint record, or line or polygon part, so an id matches a record number
   * only while every record has one part and none is null or unsupported.
   */
  protected Hashtable shapes = new Hashtable();
  protected DBFReader dbfReader = null;
  protected StyleManager styleReader = null;
  /**
   * Never reset, and shapes is never cleared, so calling open a second time adds the new file's
   * groups after the old ones.
   */
  protected int nextId = 0;

  //set if the projection is known for the shape file
  protected MapProjection mapProj = null;

  public ESRIShapeReader() {
  }

  /**
   * Parses the file at once; with the no-argument constructor, open must be called before any
   * lookup finds a shape.
   */
  public ESRIShapeReader(String filename) throws ParseException, IOException {
    this();
    this.open(filename);
  }

  public void open(String name) throws ParseException, IOException {
    DataInputStream shapeStream = new DataInputStream(new FileInputStream(name));
    DataInputStream indexStream = null;
    try {

    // strip the extension only, not dots in directory names
    int index = name.lastIndexOf('.');
    // For "data/roads.shp" the prefix is "data/roads"; a name with no dot, or whose only dot is
    // the first character, is used whole.
    String prefix = index <= 0 ? name : name.substring(0, index);
    try {
      // does the dbf exist also
      if (new File(prefix + ".dbf").exists()) {
        dbfReader = new DBFReader(prefix + ".dbf");
      } 
      else if (new File(prefix + ".DBF").exists()) {
        dbfReader = new DBFReader(prefix + ".DBF");
      }
    } 
    catch (FileNotFoundException ex) {
      // doesn't exist or access not allowed
      dbfReader = null;
    }

    try {
      // When present, the style file becomes the StyleManager that getStyle uses; without it
      // getStyle falls back to default styles.
      if (new File(prefix + ".style").exists()) {
        styleReader = new StyleReader(prefix + ".style");
      }
    } 
    catch (FileNotFoundException ex) {
      // doesn't exist or access not allowed
      styleReader = null;
    }

    try {
      // A missing .shx is only logged, because records are read one after another from the .shp
      // itself.
      indexStream = new DataInputStream(new FileInputStream(prefix + ".shx"));
    } 
    catch (Exception e) {
      debug("File Not found " + prefix + ".shx: " + e.getMessage());
    }

    // check the file header
    if (shapeStream.readInt() == 9994) {
      // The header is 100 bytes: the code, these 20 bytes, length, version and type (4 each), then
      // eight 8-byte bounds, so the first record starts right after.
      shapeStream.skip(5 * 4); // skip five integers

      // file length this value contains the file size in 16-bit words
      shapeStream.readInt();

      // Version and shape type are little-endian in the file, so their bytes are swapped.
      fileVersion = toBigEndian(shapeStream.readInt());
      shapeType = toBigEndian(shapeStream.readInt());

      // read the shape bounds
      shapeStream.readLong(); // double, xLower
      shapeStream.readLong(); // double, yLower
      shapeStream.readLong(); // double, xUpper
      shapeStream.readLong(); // double, yUpper
      zLower = toBigEndian(shapeStream.readLong()); // double, zLower
      zUpper = toBigEndian(shapeStream.readLong()); // double, zUpper
      mLower = toBigEndian(shapeStream.readLong()); // double, mLower
      mUpper = toBigEndian(shapeStream.readLong()); // double, mUpper

      // read the shapes
      try {
        // Only an EOFException ends this loop. A record cut short by end of file ends it the same
        // way and adds nothing, since groups are stored only after all their data is read; any
        // other IOException, such as from checkCounts, leaves open.
        while (true) {
          this.readRecord(shapeStream, indexStream);
        }
      } 
      catch (EOFException eof) {
        // just read some shapes
      }
      // finished with the stream
      shapeStream.close();
    } 
    else {
      throw new FileNotFoundException("Not an ESRI shape file");
    }
    } finally {
      // Runs whether parsing finished or threw, so both streams are closed on every path.
      shapeStream.close();
      if (indexStream != null) {
        indexStream.close();
      }
    }
  }

  public void close() {
  }

  /**
   * Checks only the first four bytes for the shapefile code; the string is tried as a URL first
   * and as a file path when it is not a well-formed URL, and any exception gives false.
   */
  public static final boolean isValid(String filename) {
    try {
      InputStream in = null;

      try {
        URL url = new URL(filename);
        in = url.openStream();
      } 
      catch (MalformedURLException m) {
        in = new FileInputStream(filename);
      }

      DataInputStream shapeStream = new DataInputStream(in);

      if (shapeStream.readInt() == 9994) {
        shapeStream.close();
        return true;
      } 
      else {
        shapeStream.close();
      }
    } 
    catch (Exception e) {
      // return false
    }

    return false;
  }

  /***************************************************************************
   * shape file interface
   **************************************************************************/

  public String getFileType() {
    return "esri shapefile";
  }

  @Override
  public String getDescription() {
    return "";
  }

  public String getCopyright() {
    return "";
  }

  public String getSource() {
    return "";
  }

  public boolean isGeographic() {
    return true;
  }

  public MapProjection getProjection() {
    return mapProj;
  }

  public void setProjection(MapProjection mapProj) {
    this.mapProj = mapProj;
  }

  public ShapeIterator iterator() {
    return new ShapeIterator(shapes); // all shapes
  }

  public ShapeIterator iterator(int type) {
    return new ShapeIterator(shapes, type); // only this type
  }

  /**
   * Unknown ids give null here, as in getStyle and getAttributeSet, while getReferenceId gives -1.
   */
  public ShapeGroup getShapeGroup(int id) {
    if (!shapes.containsKey(new Integer(id))) {
      return null;
    }

    ShapeGroup se = (ShapeGroup) shapes.get(new Integer(id));

    return se;
  }

  public StyleManager getStyleManager() {
    return styleReader;
  }

  public void setStyleManager(StyleManager sr) {
    styleReader = sr;
  }

  public ShapeStyle getStyle(int id) {
    if (!shapes.containsKey(new Integer(id))) {
      return null;
    }

    ShapeGroup se = (ShapeGroup) shapes.get(new Integer(id));
    if (styleReader != null) {
      // The group's attributes become the variables the style manager matches against; values are
      // strings because extractAttributes stores them that way.
      IndexedProperties vars = new IndexedProperties();
      if (se.shapeAtts == null) {
        System.out.println("se.shapeAtts are null " + se.toString());
        return null;
      }
      ShapeAttribute[] atts = se.shapeAtts.getAttributes();
      for (int i = 0; (atts != null) && (i < atts.length); i++) {
        vars.add(atts[i].getName(), atts[i].getValue().toString());
      }

      // Point groups get the points style, line and polygon groups the polyline style; any other
      // group type falls through to the null at the end.
      switch (se.shapeType) {
      case POINTS:
      case POINTS3D:
        return styleReader.getShapeStyle(StyleReader.STYLE_POINTS, vars);
      case POLYLINE:
      case POLYGON:
        return styleReader.getShapeStyle(StyleReader.STYLE_POLYLINE, vars);
      }
    } 
    else {
      // With no style manager, each group gets the default style of the same category as above.
      switch (se.shapeType) {
      case POINTS:
      case POINTS3D:
        return ShapeStyle.getDefaultStyle("default", StyleReader.STYLE_POINTS);
      case POLYLINE:
      case POLYGON:
        return ShapeStyle.getDefaultStyle("default", StyleReader.STYLE_POLYLINE);
      }
    }

    return null;
  }

  public int getReferenceId(int id) {
    if (!shapes.containsKey(new Integer(id))) {
      return -1;
    }

    ShapeGroup se = (ShapeGroup) shapes.get(new Integer(id));

    return se.referenceId;
  }

  public ShapeAttributeSet getAttributeSet(int id) {
    if (!shapes.containsKey(new Integer(id))) {
      return null;
    }

    ShapeGroup se = (ShapeGroup) shapes.get(new Integer(id));

    return se.shapeAtts;
  }

  public DBFReader getDBFReader() {
    return dbfReader;
  }

  /*************************************************************************
   * file parsing utils
   ************************************************************************/

  protected void readRecord(DataInputStream shapeStream, DataInputStream indexStream)
          throws IOException {

    int recNum, contentLength;

    // Record header fields are big-endian and read directly; record numbers start at 1, so
    // subtracting 1 gives the 0-based DBF row.
    recNum = shapeStream.readInt() - 1; // big endian start at 1
    // Length in 16-bit words, counting the 4-byte shape type read next, so 2 * contentLength - 4
    // bytes of shape data follow.
    contentLength = shapeStream.readInt();

    // big endian, shape type
    int st = toBigEndian(shapeStream.readInt());

    switch (st) {
    // A null record gets no id, so later ids shift back by one relative to record numbers.
    case SHAPE_NULL:
      // nothing to do for nulls
      break;
    case SHAPE_POINT:
      this.readPoint(recNum, shapeStream, indexStream);
      break;
    case SHAPE_MULTIPOINT:
      this.readMultiPoint(recNum, shapeStream, indexStream);
      break;
    case SHAPE_POLYLINE:
      readPolyline(recNum, shapeStream, indexStream);
      break;
    case SHAPE_POLYLINEZ: {
      // Z and M values are not kept for lines; the rest of the record is skipped.
      int remaining = shapeStream.available();
      readPolyline(recNum, shapeStream, indexStream);
      shapeStream.skip(2 * contentLength - 4 - (remaining - shapeStream.available()));
      break;
    }
    case SHAPE_POLYGON:
      readPolygon(recNum, shapeStream, indexStream, false, false);
      break;
    case SHAPE_POLYGONZ: {
      int remaining = shapeStream.available();
      readPolygon(recNum, shapeStream, indexStream, true, false);
      // optional M values may follow the Z values; skip whatever the record still holds
      shapeStream.skip(2 * contentLength - 4 - (remaining - shapeStream.available()));
      break;
    }
    default:
      error("unsupported shape type (" + st + ")");
      // Skipping the whole body keeps the stream aligned; for contentLength 10 that is 20 - 4 = 16
      // bytes.
      shapeStream.skip(2 * contentLength - 4);
    }
  }

  protected void readPoint(int recNum, DataInputStream shapeStream,
          DataInputStream indexStream) throws IOException {
    double x = toBigEndian(shapeStream.readLong());
    double y = toBigEndian(shapeStream.readLong());
    // A point record is two little-endian doubles and becomes a group holding a one-point set.
    GeoPointSet pset = new GeoPointSet();
    pset.add(new GeoPoint(x, y));

    ShapeGroup group = new ShapeGroup(nextId, POINTS, extractAttributes(recNum), null);
    group.setReader(this);
    group.addShapeEntry(new ShapeEntry(0, pset, null, group));

    shapes.put(new Integer(nextId), group);

    ++nextId;
  }

  protected void readMultiPoint(int recNum, DataInputStream shapeStream,
          DataInputStream indexStream) throws IOException {
    // read the shape box
    for (int i = 0; i < 4; i++) {
      shapeStream.readLong(); // Xmin, Ymin, Xmax, Ymax
    }

    GeoPointSet pset = new GeoPointSet();

    // All points of the record go into a single group, each read as two little-endian doubles.
    int numPoints = toBigEndian(shapeStream.readInt());

    for (int i = 0; i < numPoints; i++) {
      double x = toBigEndian(shapeStream.readLong());
      double y = toBigEndian(shapeStream.readLong());
      pset.add(new GeoPoint(x, y));
    }

    ShapeGroup group = new ShapeGroup(nextId, POINTS, extractAttributes(recNum), null);
    group.setReader(this);
    group.addShapeEntry(new ShapeEntry(0, pset, null, group));

    shapes.put(new Integer(nextId), group);

    ++nextId;
  }

  protected void readPolyline(int recNum, DataInputStream shapeStream,
          DataInputStream indexStream) throws IOException {
    // read the shape box
    for (int i = 0; i < 4; i++) {
      shapeStream.readLong(); // Xmin, Ymin, Xmax, Ymax
    }

    int numParts = toBigEndian(shapeStream.readInt());
    int numPoints = toBigEndian(shapeStream.readInt());
    // Rejects negative counts or counts whose data could not fit in the rest of the stream before
    // any array is sized from them.
    checkCounts(shapeStream, numParts, numPoints);

    int[] pointIndex = new int[numParts];

    for (int i = 0; i < numParts; i++) {
      pointIndex[i] = toBigEndian(shapeStream.readInt());
    }
    checkPointIndex(pointIndex, numPoints);

    GeoPoint[] points = new GeoPoint[numPoints];

    for (int i = 0; i < numPoints; i++) {
      double x = toBigEndian(shapeStream.readLong());
      double y = toBigEndian(shapeStream.readLong());
      points[i] = new GeoPoint(x, y);
    }

    for (int i = 0; i < numParts; i++) {

      GeoPolyline c = new GeoPolyline();
      int start = pointIndex[i];
      // Each part runs from its start index to one before the next part's start, the last part to
      // the final point; with indexes [0, 4] and 10 points, part 0 holds points 0 to 3 and part 1
      // holds 4 to 9.
      int stop = i == (numParts - 1) ? numPoints - 1 : pointIndex[i + 1] - 1;
      for (int j = start; j <= stop; j++) {
        c.addPoint(points[j]);
      }

      // Every part gets its own group and id, but all parts of a record use the same recNum and so
      // share one DBF row, each part getting its own copy of the attribute set.
      ShapeGroup group = new ShapeGroup(nextId, POLYLINE, extractAttributes(recNum), null);
      group.setReader(this);
      group.addShapeEntry(new ShapeEntry(0, c, null, group));

      shapes.put(new Integer(nextId), group);
      ++nextId;
    }
  }

  // zFlag - whether the shape type is *Z.
  // mFlag - whether M values follow; they are read and discarded.
  protected void readPolygon(int recNum, DataInputStream shapeStream,
          DataInputStream indexStream, boolean zFlag, boolean mFlag) throws IOException {
    // read the shape box
    for (int i = 0; i < 4; i++) {
      // The bounding box is read only to move past it.
      toBigEndian(shapeStream.readLong()); // Xmin, Ymin, Xmax, Ymax
    }

    int numParts = toBigEndian(shapeStream.readInt());
    int numPoints = toBigEndian(shapeStream.readInt());
    checkCounts(shapeStream, numParts, numPoints);

    int[] pointIndex = new int[numParts];

    for (int i = 0; i < numParts; i++) {
      pointIndex[i] = toBigEndian(shapeStream.readInt());
    }
    checkPointIndex(pointIndex, numPoints);

    GeoPoint[] points = new GeoPoint[numPoints];
    if (zFlag) {
      for (int i = 0; i < numPoints; i++) {
        double x = toBigEndian(shapeStream.readLong());
        double y = toBigEndian(shapeStream.readLong());
        // Z starts at 0 and is filled in by the loop below.
        points[i] = new GeoPoint3D(x, y, 0);

      }
      // numPoints + 2 doubles are consumed here; the first two are the z range, the rest become
      // the z values.
      for (int i = 0; i < (numPoints + 2); i++) // 2 to account for zrange
        // values.
      {
        double ival = toBigEndian(shapeStream.readLong()); // zValue s.
        // For numPoints 3 the loop reads 5 doubles, and doubles 2 to 4 become the z values of
        // points 0 to 2.
        if (i >= 2) {
          ((GeoPoint3D) points[i - 2]).setZ(ival);
        }
      }
    } 
    else {
      for (int i = 0; i < numPoints; i++) {
        double x = toBigEndian(shapeStream.readLong());
        double y = toBigEndian(shapeStream.readLong());
        points[i] = new GeoPoint(x, y);
      }
    }

    // readRecord passes false for every type, so any M values of a POLYGONZ record are passed over
    // by readRecord's skip instead.
    if (mFlag) // Swallow M flag 
    {
      for (int i = 0; i < (numPoints + 2); i++) {
        toBigEndian(shapeStream.readLong());
      }
    }

    for (int i = 0; i < numParts; i++) {
      GeoPolygon cc;
      // Z records build GeoPolygon3D parts so the z values stay with the points; other records
      // build plain GeoPolygon parts.
      if (zFlag) {
        GeoPolygon3D c = new GeoPolygon3D();
        int start = pointIndex[i];
        int stop = i == (numParts - 1) ? numPoints - 1 : pointIndex[i + 1] - 1;
        for (int j = start; j <= stop; j++) {
          c.addPoint(points[j]);
        }
        cc = c;
      } 
      else {
        GeoPolygon c = new GeoPolygon();
        int start = pointIndex[i];
        int stop = i == (numParts - 1) ? numPoints - 1 : pointIndex[i + 1] - 1;
        for (int j = start; j <= stop; j++) {
          c.addPoint(points[j]);
        }
        cc = c;
      }

      ShapeGroup group = new ShapeGroup(nextId, POLYGON, extractAttributes(recNum), null);
      group.setReader(this);
      group.addShapeEntry(new ShapeEntry(0, cc, null, group));

      shapes.put(new Integer(nextId), group);
      ++nextId;
    }
  }

  /**
   * This method extracts all of the attributes from this shape
   * file's DBF and packages them up in a ShapeAttributeSet for
   * use elsewhere.
   */
  private ShapeAttributeSet extractAttributes(int recNum) {
    // Stays null when there is no DBF or it has no fields, so callers must handle a null attribute
    // set.
    ShapeAttributeSet attSet = null;

    if (dbfReader != null) {
      if (dbfReader.numberFields() > 0) {

        // there are some useful attributes to put somewhere
        attSet = new ShapeAttributeSet();

        // add all the attributes available
        for (int i = 0; i < dbfReader.numberFields(); i++) {

          String attName = dbfReader.getFieldName(i);
          // Each field comes back as a whole column indexed by row, so recNum picks this record's
          // cell; names are lower-cased, null cells are left out and values are stored as strings.
          Object[] attData = dbfReader.getFieldData(i);

          if (attData != null) {
            if (attData[recNum] != null) {
              // add it
              attSet.addAttribute(attName.toLowerCase(),
                      attData[recNum].toString());
            }
          }
        }
      }
    }

    return attSet;
  }

  // the part and point counts must fit in the data remaining in the stream
  private void checkCounts(DataInputStream in, int numParts, int numPoints)
          throws IOException {
    // Each part index needs 4 bytes and each x,y point 16; long arithmetic keeps huge counts from
    // overflowing int. For example, 2 parts and 10 points need 8 + 160 = 168 bytes. Z and M data
    // are not counted.
    if (numParts < 0 || numPoints < 0
            || 4L * numParts + 16L * numPoints > in.available()) {
      throw new IOException("invalid part or point count in shape record");
    }
  }

  // each part must start within the point array
  private void checkPointIndex(int[] pointIndex, int numPoints) throws IOException {
    for (int i = 0; i < pointIndex.length; i++) {
      // A start equal to numPoints passes, and as the last part it yields no points, since stop is
      // then numPoints - 1.
      if (pointIndex[i] < 0 || pointIndex[i] > numPoints) {
        throw new IOException("invalid part index in shape record");
      }
    }
  }

  // swaps the byte order of a little endian number to big endian
  private int toBigEndian(int little) {
    // Each pass moves the lowest byte of little into big and shifts big left, reversing the byte
    // order; 0x01020304 becomes 0x04030201. Only the low byte is taken each pass, so the sign bits
    // brought in by >> do no harm.
    int big = 0;
    for (int i = 0; i < 4; i++) {
      big |= little & 0xFF;
      if (i < 3) {
        big <<= 8;
        little >>= 8;
      }
    }
    return big;
  }

  // swaps the byte order of a little endian number to big endian
  private double toBigEndian(long little) {
    // The same byte reversal over eight bytes, after which the bits are read as an IEEE 754
    // double.
    long big = 0;
    for (int i = 0; i < 8; i++) {
      big |= little & 0xFF;
      if (i < 7) {
        big <<= 8;
        little >>= 8;
      }
    }

    return Double.longBitsToDouble(big);
  }

  /**
   * For test only
   */
  public static void main(String[] args) throws Exception {
    // Loads one file, walks every id and prints each attribute name and value.
    ESRIShapeReader shapeReader = new ESRIShapeReader();
    System.out.print("Loading shapes ... ");
    shapeReader.open("j:/data/habitat/rastert_atest_g1_Project.shp");
    System.out.println("done.");

    ShapeIterator iterator = shapeReader.iterator();
    while (iterator.hasNext()) {
      int id = iterator.nextShape();
      shapeReader.getReferenceId(id);
      ShapeAttributeSet as = shapeReader.getAttributeSet(id);

      if (as != null) {
        ShapeAttribute[] atts = as.getAttributes();
        for (int i = 0; (atts != null) && (i < atts.length); i++) {
          System.out.println(atts[i].getName() + " " + atts[i].getValue());
        }
      }
    }
    shapeReader.close();
  }
}
