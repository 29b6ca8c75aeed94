/*
 * Checks the coastline readers against small files built in a temporary folder: a binary TILE file
 * written by tile, a nested MCF list and an older properties list naming two such files, and plain
 * text coastlines. Tests cover the extractor main's printed output and usage exit code, which file
 * a multi-file reader picks for a given resolution, and how text files split into rings and lines.
 * They also cover file handles left open after a validity check and the extent after reopening.
 * Two tests run main in a separate JVM so its exit code and working directory can be observed.
 */
package au.jalrara.dmpl.coast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.jalrara.JavaProcess;
import au.jalrara.dmpl.geom.GeoExtent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoastlineReadersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Converts degrees to the integer microdegrees the tile file stores, rounding so that 147.2
     * gives 147200000 rather than a truncated neighbour.
     */
    private static int u(double v) {
        return (int) Math.round(v * 1e6);
    }

    /**
     * A TILE file of 2x2 one-degree tiles over lon 146..148, lat -44..-42: an island of level 1
     * with its first three points on the coast in tile (1,1); in tile (0,0) an island of level 1
     * and a lake of level 2.
     */
    private File tile(String name, double shift) throws Exception {
        // The first ring is the island in tile (1,1), the second is the island in (0,0), and the
        // third is the lake inside it.
        double[][][] ring = { { { 147.2, -42.8 }, { 147.6, -42.8 }, { 147.6, -42.3 }, { 147.2, -42.3 } },
                { { 146.1, -43.9 }, { 146.5, -43.9 }, { 146.3, -43.5 } },
                { { 146.2, -43.8 }, { 146.3, -43.8 }, { 146.25, -43.7 } } };
        ByteArrayOutputStream cell11 = new ByteArrayOutputStream(), cell00 = new ByteArrayOutputStream();
        // Tile (1,1) holds one region, so region writes its count; the coast pair 0 and 2 marks
        // the first three points as coastline.
        region(new DataOutputStream(cell11), 1, ring[0], shift, new int[] { 0, 2 }, true);
        DataOutputStream d00 = new DataOutputStream(cell00);
        // Tile (0,0) holds two regions, so its count is written here by hand.
        d00.writeInt(2);
        region(d00, 1, ring[1], shift, new int[] { 0, 0 }, false);
        region(d00, 2, ring[2], shift, new int[] { 0, 0 }, false);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        // The header is the 8-byte tag, four extent ints and two tile counts, 8 + 16 + 8 = 32
        // bytes. Four 4-byte offsets add 16 more, so the first cell's data starts at byte 48.
        out.writeBytes("TILE2.0 ");
        for (double v : new double[] { 146, -44, 148, -42 })
            out.writeInt(u(v));
        out.writeInt(2);
        out.writeInt(2);
        int start = 32 + 16;
        out.writeInt(start); // (0,0)
        // -1 marks a tile with no data.
        out.writeInt(-1); // (0,1)
        out.writeInt(-1); // (1,0)
        // Cell (1,1)'s data follows straight after cell (0,0)'s.
        out.writeInt(start + cell00.size()); // (1,1)
        out.write(cell00.toByteArray());
        out.write(cell11.toByteArray());
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), file.toByteArray());
        return f;
    }

    /**
     * Writes one region: an optional count of 1, the level, the point count, each point in
     * microdegrees with x moved by shift, then the int 1 and the two coast indices.
     */
    private static void region(DataOutputStream d, int level, double[][] pts, double shift, int[] coast, boolean count)
            throws Exception {
        if (count)
            d.writeInt(1);
        d.writeInt(level);
        d.writeInt(pts.length);
        for (double[] p : pts) {
            d.writeInt(u(p[0] + shift));
            d.writeInt(u(p[1]));
        }
        d.writeInt(1);
        d.writeInt(coast[0]);
        d.writeInt(coast[1]);
    }

    private File text(String name, String s) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), s.getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    /**
     * Captures what the extractor main prints. System.out is restored in finally so a failure does
     * not leave later tests printing into the buffer, and carriage returns are removed so the
     * expected text holds on any platform.
     */
    private static String extract(String... args) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            TileCoastlineReader.main(args);
        } finally {
            System.setOut(old);
        }
        return buf.toString().replace("\r", "");
    }

    @Test
    public void extractorPrintsFilledRingsOrCoastSegments() throws Exception {
        String f = tile("tas.tile", 0).getPath();
        String filled = extract(f, "147", "-43", "148", "-42");
        // A filled ring is printed closed, with its first point repeated, after a "# 5"
        // point-count line; a blank line ends each ring.
        assertEquals("# 5\n147.2 -42.8\n147.6 -42.8\n147.6 -42.3\n147.2 -42.3\n147.2 -42.8\n\n", filled);
        String coast = extract(f, "147", "-43", "148", "-42", "coastline");
        // coastline prints only the coast segment, points 0 through 2.
        assertEquals("# 3\n147.2 -42.8\n147.6 -42.8\n147.6 -42.3\n\n", coast);
        // tile (0,0): the level 2 lake is left out
        String all = extract(f, "146", "-44", "148", "-42", "filled");
        // Splitting on "# " gives one more piece than there are rings, and here the rings are the
        // two islands.
        assertEquals(2, all.split("# ").length - 1);
        assertTrue(all, all.contains("146.5 -43.9"));
        assertTrue(all, !all.contains("146.25"));

        JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.dmpl.coast.TileCoastlineReader", f, "146");
        // One coordinate instead of four makes main print its usage and exit with 255.
        assertEquals(255, p.exitCode);
        assertTrue(p.output, p.output.contains("Usage: coastextract coastfile minlon minlat maxlon maxlat [coastline|filled]"));
    }

    /**
     * Collects the first point of each level 1 polyline in every tile of the extent at resolution
     * res.
     */
    private static List<double[]> firstPoints(CoastlineReader r, GeoExtent e, double res) throws Exception {
        List<double[]> l = new ArrayList<double[]>();
        for (TileIterator it = r.getTileIterator(e, 1, res); it.hasNext();)
            for (CoastPolylineIterator pit = r.getPolylineIterator(it.nextTileIndex()); pit.hasNext();) {
                CoastPolyline c = pit.nextCoastPolyline();
                l.add(new double[] { c.xpoints[0], c.ypoints[0] });
            }
        return l;
    }

    @Test
    public void multiTileFilesPickTheCoastlineForTheResolution() throws Exception {
        tile("coarse.tile", 0);
        // The fine file is shifted 0.01 east, so a first x of 147.21 rather than 147.2 shows that
        // the fine file was read.
        tile("fine.tile", 0.01);
        File mcf = text("coast.mcf", "# MCF-1.0\ncoastline {\n filename coarse.tile\n resolution 100000\n"
                + " coastline {\n  filename fine.tile\n  resolution 10000\n }\n}\n");
        File props = text("coast.properties", "ncoasts=2\ncoast0.filename=./coarse.tile\ncoast0.resolution=100000\n"
                + "coast1.filename=./fine.tile\ncoast1.resolution=10000\n");
        GeoExtent e = new GeoExtent(147, -43, 1, 1);

        CoastlineReader m = CoastUtilities.getCoastlineReader(mcf.getPath());
        assertTrue(m instanceof CachedCoastlineReader);
        // At 0.5 degrees the coarse file is used, and at 0.01 the fine one.
        assertEquals(147.2, firstPoints(m, e, 0.5).get(0)[0], 1e-9);
        assertEquals(147.21, firstPoints(m, e, 0.01).get(0)[0], 1e-9);
        // asked again, the cache gives the same
        assertEquals(147.21, firstPoints(m, e, 0.01).get(0)[0], 1e-9);

        CoastlineReader o = CoastUtilities.getCoastlineReader(props.getPath(), false);
        assertTrue(o instanceof OldMultiTileCoastlineReader);
        // The properties form of the same two files also gives the fine file at 0.1.
        assertEquals(147.21, firstPoints(o, e, 0.1).get(0)[0], 1e-9);
        // from 0.9 degrees (100 km) on the coarse file is read, and islands smaller than res are dropped
        assertEquals(0, firstPoints(o, e, 1).size());
    }

    @Test
    public void simpleTextFilesGiveRingsAndLines() throws Exception {
        // The text has a header comment, a closed ring whose last point equals its first, a blank
        // line, an open two-point line, and a comment followed by a single point.
        File s = text("simple.txt", "# simple coastline\n147.0 -42.0\n147.5 -42.0\n147.5 -42.5\n147.0 -42.0\n\n"
                + "146.0 -43.0\n146.5 -43.2\n# lone\n145 -40\n");
        CoastlineReader r = CoastUtilities.getCoastlineReader(s.getPath());
        assertTrue(r instanceof SimpleCoastlineReader);
        CoastPolylineIterator it = r.getPolylineIterator(r.getTileIterator(new GeoExtent(0, 0, 1, 1), 1, 0).nextTileIndex());
        CoastPolyline ring = it.nextCoastPolyline();
        // The ring repeats its first point, so it counts as closed.
        assertTrue(ring.isClosed());
        CoastPolyline line = it.nextCoastPolyline();
        assertTrue(!line.isClosed());
        assertEquals(2, line.npoints);
        // The lone point after "# lone" yields no polyline.
        assertTrue(!it.hasNext());
        // Without the leading # header the file is not recognised and no reader is returned.
        assertNull(CoastUtilities.getCoastlineReader(text("x.txt", "147 -42\n").getPath()));
        // the extent is the union of the lines, not reaching the origin
        assertEquals(146, r.getExtent().getX(), 0);
        // The extent spans lat -43.2 to -42.0, a height of 1.2; an x of 146 shows that the lone
        // point at 145 is not included.
        assertEquals(1.2, r.getExtent().getHeight(), 1e-6);
    }

    @Test
    public void aLonePointBeforeABlankLineIsNotJoinedToTheNextLine() throws Exception {
        SimpleCoastlineReader r = new SimpleCoastlineReader();
        r.open(text("rock.txt", "# rock then a line\n145 -40\n\n146.0 -43.0\n146.5 -43.2\n").getPath());
        // getPolylineIterator accepts a null tile index for this reader.
        CoastPolyline line = r.getPolylineIterator(null).nextCoastPolyline();
        assertEquals(2, line.npoints);
        // The blank line ends the lone point, so the first polyline starts at 146 with just the
        // two points after it.
        assertEquals(146, line.xpoints[0], 0);
    }

    @Test
    public void checkingASimpleTextFileLeavesItClosed() throws Exception {
        File s = text("simple.txt", "# simple coastline\n147.0 -42.0\n147.5 -42.0\n");
        File x = text("x.txt", "147 -42\n");
        assertTrue(SimpleCoastlineReader.isValid(s.getPath()));
        assertTrue(!SimpleCoastlineReader.isValid(x.getPath()));
        // no descriptor of this process is left open on either file
        List<String> open = new ArrayList<>();
        // Reads the link of each of this process's descriptors under /proc, which exists on Linux;
        // a descriptor closed during the listing throws and is skipped.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                open.add(Files.readSymbolicLink(fd.toPath()).toString());
            } catch (java.io.IOException gone) {
            }
        }
        // Canonical paths are compared because the links give resolved paths.
        assertTrue(open.toString(), !open.contains(s.getCanonicalPath()) && !open.contains(x.getCanonicalPath()));
    }

    @Test
    public void aReaderOpenedAgainKeepsTheFilesExtent() throws Exception {
        TileCoastlineReader r = new TileCoastlineReader();
        r.open(tile("tas.tile", 0).getPath());
        // Opening a second time must not change what the first open read from the header.
        r.open(tile("tas.tile", 0).getPath());
        // The extent is lon 146 and lat -44 with width and height 2, as the tile header gave.
        assertEquals(new GeoExtent(146, -44, 2, 2), r.getExtent());
        r.close();
    }

    /** A properties file named bare in the working directory finds its "./" tiles there. */
    @Test
    public void propertiesListNamedWithoutADirectoryIsRead() throws Exception {
        tile("coarse.tile", 0);
        text("coast.properties", "ncoasts=1\ncoast0.filename=./coarse.tile\ncoast0.resolution=100000\n");
        // The separate JVM runs in the temporary folder, so the bare file name and the "./" tile
        // path inside it both resolve there.
        JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.dmpl.coast.TileCoastlineReader", "coast.properties",
                "147", "-43", "148", "-42");
        assertEquals(p.output, 0, p.exitCode);
        assertTrue(p.output, p.output.contains("147.2 -42.8"));
    }
}
