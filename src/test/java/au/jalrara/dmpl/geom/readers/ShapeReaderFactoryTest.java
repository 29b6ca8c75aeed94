/*
 * Tests how ShapeReaderFactory picks a reader for a file and how each reader builds shape groups,
 * styles, attributes and projections. The fixtures are SFF version 1 and 2 text files with and
 * without a style file, ESRI shapefiles written byte by byte with their .shx and .dbf files,
 * unknown and missing files, streams that hand out one byte at a time, and the box geometry files
 * read by BMPolygonPatch3D and BMParameters. Helpers write the fixtures into a temporary folder;
 * group and count walk a reader's iterator, and writeShapefile and header build the binary
 * shapefile layout.
 */
package au.jalrara.dmpl.geom.readers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.jalrara.dmpl.geom.BMPolygonPatch3D;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.geom.GeoPolygon;
import au.jalrara.dmpl.geom.GeoPolygon3D;
import au.jalrara.dmpl.geom.GeoPolyline;
import au.jalrara.dmpl.geom.GeoPolylineSet;
import au.jalrara.dmpl.geom.GeoShape;
import au.jalrara.dmpl.plot.primitives.GeogPlotRegion;
import au.jalrara.dmpl.plot.primitives.PlotAxis;
import au.jalrara.dmpl.proj.LatLong;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShapeReaderFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Four shapes: one points group holding two towns and three polylines, the last of them
     * closed.
     */
    private static final String V1 = "# SFF-1.0\n"
            + "description two roads and a lake\n"
            + "projection geographic\n"
            + "points\nstyle towns\n147.3 -42.9 Hobart\n146.9 -41.4 Launceston\nend\n"
            + "polyline\ntype highway\n147.3 -42.9\n147.1 -42.0\n146.9 -41.4\nend\n"
            + "polyline\ntype track\n146.0 -42.0\n146.5 -42.2\nend\n"
            + "polyline\ntype lake\nclosed true\n146.6 -41.9\n146.8 -41.9\n146.8 -42.1\nend\n"
            + "end\n";

    /**
     * Rules match on the attribute $type: highways get the red style, tracks get no style, and
     * points use the towns style.
     */
    private static final String STYLE = "# STYLE-1.0\n"
            + "use polyline style red where $type == highway\n"
            + "exclude polyline where $type == track\n"
            + "style polyline red\ncolour 255,0,0\nline_thickness 3\nend\n"
            + "style points towns\ncolour 0,0,255\nend\n"
            + "end\n";

    /**
     * Version 2 declares its styles in the file itself and uses a UTM projection, so coordinates
     * are in metres.
     */
    private static final String V2 = "# SFF-2.0\n"
            + "projection proj=utm zone=55 south\n"
            + "style polyline blue\ncolour 0,0,255\nend\n"
            + "polyline\nstyle blue\nclosed true\n500000 5250000\n501000 5250000\n501000 5251000\nend\n"
            + "end\n";

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // ISO-8859-1 writes each character as one byte.
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    /** Groups by their attribute "type" (SFF) or "name" (ESRI). */
    private static ShapeGroup group(ShapeReader r, String key, String value) {
        // Returns the group of the first shape that carries the attribute with that value, or
        // null; shapes without attributes are passed over.
        for (ShapeIterator it = r.iterator(); it.hasNext();) {
            ShapeGroup g = r.getShapeGroup(it.nextShape());
            ShapeAttributeSet as = g.getShapeAtts();
            if (as != null && as.getAttributes() != null)
                for (ShapeAttribute a : as.getAttributes())
                    if (a.getName().equals(key) && a.getValue().toString().equals(value))
                        return g;
        }
        return null;
    }

    private static int count(ShapeReader r) {
        int n = 0;
        // Counts the ids the reader's iterator hands out.
        for (ShapeIterator it = r.iterator(); it.hasNext(); it.nextShape())
            n++;
        return n;
    }

    @Test
    public void sffVersion1WithAStyleFileAppliesItsRules() throws Exception {
        File sff = write("v1.sff", V1);
        File style = write("roads.style", STYLE);
        // The factory is given the style file as well as the SFF file.
        ShapeReader r = ShapeReaderFactory.getInstance().getShapeReader(sff.getPath(), style.getPath());
        assertEquals(SFFReader.class, r.getClass());
        // The track still counts as a shape; its exclusion only leaves it without a style.
        assertEquals(4, count(r));
        ShapeGroup highway = group(r, "type", "highway");
        ShapeStyle s = r.getStyle(highway.getId());
        assertEquals(Color.red, s.getLineColour());
        assertEquals(3f, s.getLineThickness(), 0);
        assertNull(r.getStyle(group(r, "type", "track").getId()));
        ShapeGroup lake = group(r, "type", "lake");
        // closed true makes the lake a GeoPolygon, and with no rule matching it the lake takes the
        // style named default.
        assertTrue(lake.getFirstShapeEntry().getGeoShape() instanceof GeoPolygon);
        assertEquals("default", r.getStyle(lake.getId()).getStyleName());
        // The single points group is visited; its first entry is the first town in the file.
        for (ShapeIterator it = r.iterator(ShapeManager.POINTS); it.hasNext();) {
            int id = it.nextShape();
            assertEquals("towns", r.getStyle(id).getStyleName());
            assertEquals("Hobart", r.getShapeGroup(id).getShapeEntry(0).getLabel());
        }
    }

    @Test
    public void sffVersion2IsReadWithItsOwnStylesAndProjection() throws Exception {
        File sff = write("v2.sff", V2);
        ShapeReader r = ShapeReaderFactory.getInstance().getShapeReader(sff.getPath(), write("x.style", STYLE).getPath());
        assertEquals(SFFV2Reader.class, r.getClass());
        // The projection text after the keyword is kept as written.
        assertTrue(r.getProjection().toString(), r.getProjection().toString().startsWith("proj=utm zone=55 south"));
        int id = r.iterator().nextShape();
        // The line colour comes from the blue style declared inside the file.
        assertEquals(Color.blue, r.getStyle(id).getLineColour());
        // The three listed vertices are kept as given.
        assertEquals(3, ((GeoPolyline) r.getShapeGroup(id).getFirstShapeEntry().getGeoShape()).npoints);
    }

    @Test
    public void esriPolylinesStayOpenAndPolygonsTakeDbfAttributesAndStyle() throws Exception {
        // One record of two parts, a three-point line and a two-point line; the reader gives one
        // group per part, hence a count of 2.
        double[][][] road = { { { 0, 0 }, { 1, 1 }, { 2, 0 } }, { { 5, 5 }, { 6, 5 } } };
        writeShapefile("roads", 3, road, "Main Rd");
        ShapeReader r = ShapeReaderFactory.getInstance().getShapeReader(new File(tmp.getRoot(), "roads.shp").getPath());
        assertEquals(ESRIShapeReader.class, r.getClass());
        assertEquals(2, count(r));
        for (ShapeIterator it = r.iterator(); it.hasNext();) {
            ShapeGroup g = r.getShapeGroup(it.nextShape());
            // Type 3 parts stay open and of exactly class GeoPolyline, and each carries the
            // record's NAME value from the .dbf.
            assertEquals(ShapeManager.POLYLINE, g.getShapeType());
            GeoShape s = g.getFirstShapeEntry().getGeoShape();
            assertEquals(GeoPolyline.class, s.getClass());
            assertEquals("Main Rd", g.getShapeAtts().getAttributes()[0].getValue());
        }

        // A closed 2 by 2 ring; as type 5 it becomes a polygon of area 4.
        double[][][] lake = { { { 0, 0 }, { 0, 2 }, { 2, 2 }, { 2, 0 }, { 0, 0 } } };
        writeShapefile("lakes", 5, lake, "Blue Lake");
        // No style path is passed to the factory, yet lakes.style beside lakes.shp is applied, and
        // the .dbf NAME field is matched as $name.
        write("lakes.style", "# STYLE-1.0\nuse polyline style water where $name == \"Blue Lake\"\n"
                + "style polyline water\ncolour 0,0,255\nend\nend\n");
        r = ShapeReaderFactory.getInstance().getShapeReader(new File(tmp.getRoot(), "lakes.shp").getPath());
        ShapeGroup g = group(r, "name", "Blue Lake");
        assertEquals(ShapeManager.POLYGON, g.getShapeType());
        assertEquals(4.0, ((GeoPolygon) g.getFirstShapeEntry().getGeoShape()).calculateArea(), 1e-12);
        assertEquals("water", r.getStyle(g.getId()).getStyleName());
    }

    @Test
    public void esriZRecordsWithMValuesAreAllReadAndZLinesStayOpen() throws Exception {
        double[][] ring = { { 0, 0 }, { 0, 1 }, { 1, 1 }, { 0, 0 } };
        for (int type : new int[] { 13, 15 }) {
            // two records of one part: box, counts, part index, points, Z range and values, M range and values
            ByteBuffer shp = header((100 + 2 * 216) / 2, type, 0, 0, 1, 1, 2 * 216);
            for (int rec = 1; rec <= 2; rec++) {
                // Record number and content length are big-endian, the record content
                // little-endian, as the shapefile format lays them out.
                shp.order(ByteOrder.BIG_ENDIAN).putInt(rec).putInt(104);
                shp.order(ByteOrder.LITTLE_ENDIAN).putInt(type).putDouble(0).putDouble(0).putDouble(1).putDouble(1)
                        .putInt(1).putInt(ring.length).putInt(0);
                for (double[] q : ring)
                    shp.putDouble(q[0]).putDouble(q[1]);
                // The first six doubles are the Z range and values (-10), the next six the M range
                // and values (5).
                for (int i = 0; i < 2 * (2 + ring.length); i++)
                    shp.putDouble(i < 2 + ring.length ? -10 : 5);
            }
            File f = new File(tmp.getRoot(), "z" + type + ".shp");
            Files.write(f.toPath(), shp.array());
            ShapeReader r = ShapeReaderFactory.getInstance().getShapeReader(f.getPath());
            assertEquals(2, count(r));
            for (ShapeIterator it = r.iterator(); it.hasNext();) {
                ShapeGroup g = r.getShapeGroup(it.nextShape());
                // Type 13 (PolyLineZ) stays an open GeoPolyline; type 15 (PolygonZ) becomes a
                // GeoPolygon3D.
                assertEquals(type == 13 ? ShapeManager.POLYLINE : ShapeManager.POLYGON, g.getShapeType());
                assertEquals(type == 13 ? GeoPolyline.class : GeoPolygon3D.class, g.getFirstShapeEntry().getGeoShape().getClass());
            }
        }
    }

    @Test
    public void styleRulesKeepToTheirGeometryAndPointValuesTakePointStyles() throws Exception {
        // A polyline and a pointvalues group share type town, but the style rule is written for
        // points.
        File sff = write("towns.sff", "# SFF-1.0\nprojection geographic\n"
                + "polyline\ntype town\n147.3 -42.9\n147.1 -42.0\nend\n"
                + "pointvalues\ntype town\n147.3 -42.9 5\nend\nend\n");
        File style = write("towns.style", "# STYLE-1.0\nuse points style towns where $type == town\n"
                + "style points towns\ncolour 0,0,255\nend\nend\n");
        ShapeReader r = ShapeReaderFactory.getInstance().getShapeReader(sff.getPath(), style.getPath());
        // The polyline gets the default style despite its matching type, while the pointvalues
        // group takes the points style.
        assertEquals("default", r.getStyle(r.iterator(ShapeManager.POLYLINE).nextShape()).getStyleName());
        assertEquals("towns", r.getStyle(r.iterator(ShapeManager.POINTVALUES).nextShape()).getStyleName());
    }

    @Test
    public void sffVersion2KeepsTheCaseOfStyleTagsLabelsAndAttributes() throws Exception {
        // The reader is built straight from a Reader without the factory; the style, label and
        // attribute names are in mixed case.
        ShapeReader r = new SFFV2Reader(new StringReader("# SFF-2.0\nprojection geographic\n"
                + "style points Towns\ncolour 0,0,255\nend\n"
                + "points\nstyle Towns\n147.3 -42.9 Hobart\nend\n"
                + "polyline\nlabel Derwent\nName Derwent River\n147.3 -42.9\n147.1 -42.0\nend\nend\n"));
        // Towns must find the style declared as Towns, and the label and the attribute Name keep
        // their case.
        assertEquals(Color.blue, r.getStyle(r.iterator(ShapeManager.POINTS).nextShape()).getPointColour());
        assertEquals("Derwent", r.getAttributeSet(r.iterator(ShapeManager.POLYLINE).nextShape()).getLabel());
        assertNotNull(group(r, "Name", "Derwent River"));
    }

    /** Hands out one byte a read and never reports data as ready, as a slow network stream may. */
    private static InputStream slow(String text) {
        // Each read returns at most one byte and available is always 0, so a parser must keep
        // reading up to end of stream rather than trust available or a full buffer.
        return new FilterInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1))) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }

            @Override
            public int available() {
                return 0;
            }
        };
    }

    @Test
    public void slowStreamsAreReadToTheirEnd() throws Exception {
        // All three parsers must still get the whole text: four shapes from V1, the blue style
        // from V2, and both styles from STYLE.
        assertEquals(4, count(new SFFReader(slow(V1))));
        ShapeReader v2 = new SFFV2Reader(slow(V2));
        assertEquals(Color.blue, v2.getStyle(v2.iterator().nextShape()).getLineColour());
        StyleReader style = new StyleReader(slow(STYLE));
        assertEquals(3f, style.getShapeStyle(StyleReader.STYLE_POLYLINE, "red").getLineThickness(), 0);
        assertEquals("towns", style.getShapeStyle(StyleReader.STYLE_POINTS, "towns").getStyleName());
    }

    @Test
    public void drawingProjectedPointsLeavesTheStoredPointsAlone() throws Exception {
        ShapeReader r = new SFFV2Reader(new StringReader("# SFF-2.0\nprojection proj=utm zone=55 south\n"
                + "points\n500000 5250000 A\nend\nend\n"));
        // Drawing the UTM points onto a geographic plot region must not write converted
        // coordinates back into the stored shape.
        ShapeDataLayer layer = new ShapeDataLayer(r);
        BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
        layer.drawData(image.createGraphics(), new GeogPlotRegion(new PlotAxis(140, 150), new PlotAxis(-45, -40), new LatLong(140, -45), 1));
        GeoPoint p = (GeoPoint) r.getShapeGroup(r.iterator().nextShape()).getFirstShapeEntry().getGeoShape();
        assertEquals(500000, p.getX(), 0);
        assertEquals(5250000, p.getY(), 0);
    }

    @Test
    public void unknownFilesGiveNoReaderAndMissingOnesThrow() throws Exception {
        // A file in no known format gives null, but a missing path throws FileNotFoundException.
        assertNull(ShapeReaderFactory.getInstance().getShapeReader(write("plain.txt", "hello\n").getPath()));
        try {
            ShapeReaderFactory.getInstance().getShapeReader(new File(tmp.getRoot(), "none.sff").getPath());
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void bmGeometryGivesLabelledBoxesAndTheBoundingPolygon() throws Exception {
        // Each box has a label, an inside point read as its centre, and its vertices; bnd_vert
        // lists the outer boundary.
        File geom = write("bm.geom", "projection geographic\nnbox 2\n"
                + "box0.label B0\nbox0.inside 0.5 0.5\nbox0.vert 0 0\nbox0.vert 1 0\nbox0.vert 1 1\nbox0.vert 0 1\n"
                + "box1.label B1\nbox1.inside 1.5 0.5\nbox1.vert 1 0\nbox1.vert 2 0\nbox1.vert 2 1\nbox1.vert 1 1\n"
                + "bnd_vert -1 -1\nbnd_vert 3 -1\nbnd_vert 3 2\nbnd_vert -1 2\n");
        BMPolygonPatch3D bm = new BMPolygonPatch3D(null, geom.getPath());
        assertEquals(2, bm.numberPolygons());
        assertEquals("B1", bm.boxLabels[1]);
        assertEquals(1.5, bm.boxCenters[1].getX(), 0);
        // (1.7, 0.2) lies in box 1, x 1..2; the two unit boxes give area 2 and the 4 by 3 boundary
        // gives 12.
        assertEquals(1, bm.XYtoI(1.7, 0.2));
        assertEquals(2.0, bm.calculateArea(), 1e-12);
        assertEquals(12.0, bm.boundBox.calculateArea(), 1e-12);
    }

    @Test
    public void bmGeometryReadsTheBoxDepths() throws Exception {
        File geom = write("botz.geom", "projection geographic\nnbox 2\n"
                + "box0.label A\nbox0.inside 0.5 0.5\nbox0.vert 0 0\nbox0.vert 1 0\nbox0.vert 1 1\nbox0.botz -30\n"
                + "box1.label B\nbox1.inside 1.5 0.5\nbox1.vert 1 0\nbox1.vert 2 0\nbox1.vert 2 1\nbox1.botz -10\n"
                + "bnd_vert 0 0\nbnd_vert 2 0\nbnd_vert 2 1\n");
        // getBathymetry gives one botz value per box, in box order.
        assertArrayEquals(new double[] { -30, -10 }, new BMParameters(geom.getPath()).getBathymetry(), 0);
    }

    @Test
    public void extentsOfPolygonAndPolylineSetsAreTheUnionOfTheirMembers() throws Exception {
        // Both the patch extent and the polyline-set extent must be the union of their members, x
        // 150..152 and y -35..-33, not the extent of a single member.
        File geom = write("far.geom", "projection geographic\nnbox 2\n"
                + "box0.label A\nbox0.inside 150.5 -34.5\nbox0.vert 150 -35\nbox0.vert 151 -35\nbox0.vert 151 -34\n"
                + "box1.label B\nbox1.inside 151.5 -33.5\nbox1.vert 151 -34\nbox1.vert 152 -34\nbox1.vert 152 -33\n"
                + "bnd_vert 150 -35\nbnd_vert 152 -35\nbnd_vert 152 -33\n");
        GeoPolylineSet lines = new GeoPolylineSet();
        lines.add(new GeoPolyline(150, -35, 151, -34));
        lines.add(new GeoPolyline(151, -34, 152, -33));
        for (Rectangle2D e : new Rectangle2D[] { new BMPolygonPatch3D(null, geom.getPath()).getExtent(), lines.getExtent() }) {
            assertEquals(150, e.getX(), 0);
            assertEquals(-35, e.getY(), 0);
            assertEquals(2, e.getWidth(), 1e-6);
            assertEquals(2, e.getHeight(), 1e-6);
        }
    }

    /** One record of the given type (3 polyline, 5 polygon) with its parts, a .shx and a .dbf with NAME. */
    private void writeShapefile(String prefix, int type, double[][][] parts, String name) throws Exception {
        // All parts' points in one list; the part index table below stores each part's start
        // within it.
        List<double[]> pts = new ArrayList<double[]>();
        for (double[][] p : parts)
            for (double[] q : p)
                pts.add(q);
        // Bounding box of every point, written into the record and into the .shp and .shx headers.
        double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
        for (double[] q : pts) {
            x0 = Math.min(x0, q[0]); y0 = Math.min(y0, q[1]);
            x1 = Math.max(x1, q[0]); y1 = Math.max(y1, q[1]);
        }
        // Record content: 44 bytes for type, box and the two counts, 4 per part start and 16 per
        // point; for the road 44 + 8 + 80 = 132 bytes.
        ByteBuffer body = ByteBuffer.allocate(44 + 4 * parts.length + 16 * pts.size()).order(ByteOrder.LITTLE_ENDIAN);
        body.putInt(type).putDouble(x0).putDouble(y0).putDouble(x1).putDouble(y1).putInt(parts.length).putInt(pts.size());
        int start = 0;
        // Part starts are running totals: 0 and 3 for the road.
        for (double[][] p : parts) {
            body.putInt(start);
            start += p.length;
        }
        for (double[] q : pts)
            body.putDouble(q[0]).putDouble(q[1]);
        // Shapefile lengths are in 16-bit words: 132 bytes is 66 words.
        int words = body.capacity() / 2;
        // File length is 50 words of header, 4 for the record header and the content words; the 8
        // extra bytes hold the record number and length.
        ByteBuffer shp = header(50 + 4 + words, type, x0, y0, x1, y1, 8 + body.capacity());
        shp.order(ByteOrder.BIG_ENDIAN).putInt(1).putInt(words).put(body.array());
        Files.write(new File(tmp.getRoot(), prefix + ".shp").toPath(), shp.array());
        ByteBuffer shx = header(50 + 4, type, x0, y0, x1, y1, 8);
        // The one .shx entry gives the record's offset, 50 words (just past the 100-byte header),
        // and its content length.
        shx.order(ByteOrder.BIG_ENDIAN).putInt(50).putInt(words);
        Files.write(new File(tmp.getRoot(), prefix + ".shx").toPath(), shx.array());

        // A dBASE III file with one character field NAME, 10 wide: 32-byte header, one 32-byte
        // field descriptor, the 0x0D terminator, one record of a flag byte and 10 characters, then
        // the 0x1A end marker.
        ByteBuffer dbf = ByteBuffer.allocate(32 + 32 + 1 + 11 + 1).order(ByteOrder.LITTLE_ENDIAN);
        // Version byte 3, three last-update bytes, one record, header length 65 (32 + 32 + 1) and
        // record length 11 (flag plus 10 characters), little-endian.
        dbf.put((byte) 3).put((byte) 99).put((byte) 1).put((byte) 1).putInt(1).putShort((short) 65).putShort((short) 11);
        dbf.position(32);
        // The field name is padded with zeros to 11 bytes; type C sits at offset 11 and length 10
        // at offset 16.
        dbf.put("NAME".getBytes(StandardCharsets.ISO_8859_1)).position(32 + 11);
        dbf.put((byte) 'C').position(32 + 16);
        dbf.put((byte) 10).position(64);
        // The space flag marks the record as not deleted; the name is padded with spaces to the
        // field width.
        dbf.put((byte) 13).put((byte) ' ').put(String.format("%-10s", name).getBytes(StandardCharsets.ISO_8859_1));
        dbf.put((byte) 0x1a);
        Files.write(new File(tmp.getRoot(), prefix + ".dbf").toPath(), dbf.array());
    }

    private static ByteBuffer header(int lengthWords, int type, double x0, double y0, double x1, double y1, int extra) {
        ByteBuffer b = ByteBuffer.allocate(100 + extra);
        // File code 9994 big-endian at byte 0 and the file length in words at byte 24, then
        // version 1000, shape type and x/y bounds little-endian; the Z and M ranges up to byte 100
        // stay zero.
        b.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
        b.putInt(lengthWords);
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(type).putDouble(x0).putDouble(y0).putDouble(x1).putDouble(y1);
        // Leaves the position at 100 so callers write records straight after the header; extra
        // sizes the buffer for them.
        b.position(100);
        return b;
    }
}
