/*
 * Exercises MapTileFactory and the tile readers on header files written into a temporary folder,
 * with NetCDF tiles made by writeTile. The factory picks a reader from the file's header line.
 * Through it the tests read extents and tile keys via keys, fetch tiles through a
 * CachedMapTileReader and run the header writer. They also extract tiles into the factory's shared
 * MapTileSet and wrap a nested reader in a RecurrentNestedTiledImageReader. A key gives a
 * zero-based row and then column, so the n/a entry at column 1, row 2 is "1:0"; nested readers put
 * a level in front, and the recurrent reader an offset.
 */
package au.jalrara.dmpl.maptiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.jalrara.JavaProcess;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.maptiles.readers.MTITiledImageReader;
import au.jalrara.dmpl.maptiles.readers.NestedTiledImageReader;
import au.jalrara.dmpl.maptiles.readers.RecurrentNestedTiledImageReader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayShort;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

public class MapTileFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A 2 by 2 grid of one-degree tiles over 146 to 148 east and -44 to -42; the tile at column 1,
     * row 2 has no file and is named n/a.
     */
    private static final String MTI = "# MTI-1.1\n\nmap-tile-images {\n  ncols = 2;\n  nrows = 2;\n"
            + "  variable-name = height;\n  projection = proj|latlon;\n  resolution = 0.5;\n"
            + "  min-x = 146;\n  max-x = 148;\n  min-y = -44;\n  max-y = -42;\n  coordinates = absolute;\n"
            + "  tile {\n    column = 1;\n    row = 1;\n    filename = 1_1.nc;\n  }\n"
            + "  tile {\n    column = 1;\n    row = 2;\n    filename = n/a;\n  }\n"
            + "  tile {\n    column = 2;\n    row = 1;\n    filename = 2_1.nc;\n  }\n"
            + "  tile {\n    column = 2;\n    row = 2;\n    filename = 2_2.nc;\n  }\n}\n";

    /**
     * b.mti, with the smaller threshold and the degree 147 to 148, -43 to -42, sits inside a.mti,
     * which covers the whole area.
     */
    private static final String NMT = "# NMT-1.0\nnested-map-tiles {\n  map-tiles {\n    filename = a.mti;\n"
            + "    threshold = 100000;\n    min-x = 146;\n    max-x = 148;\n    min-y = -44;\n    max-y = -42;\n"
            + "    map-tiles {\n      filename = b.mti;\n      threshold = 10000;\n      min-x = 147;\n"
            + "      max-x = 148;\n      min-y = -43;\n      max-y = -42;\n    }\n  }\n}\n";

    /**
     * Files are written as ISO-8859-1, the charset the header test reads them back with.
     */
    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    /**
     * The query is the half-degree square from (147.2, -42.8); only res changes between calls, and
     * keys are listed in iteration order.
     */
    private static List<String> keys(MapTileReader r, double res) throws IOException {
        List<String> l = new ArrayList<String>();
        for (MapTileIterator it = r.getMapTileIterator(new GeoExtent(147.2, -42.8, 0.5, 0.5), res); it.hasNext();)
            l.add(it.next());
        return l;
    }

    @Test
    public void mtiHeaderGivesTheExtentTheTileKeysAndCachedTiles() throws Exception {
        File mti = write("a.mti", MTI);
        writeTile(new File(tmp.getRoot(), "1_1.nc"));
        MapTileReader r = MapTileFactory.getInstance().getMapTileReader(mti.getPath());
        assertTrue(r instanceof MTITiledImageReader);
        GeoExtent e = r.getExtent();
        assertEquals(146, e.getX(), 0);
        assertEquals(2, e.getHeight(), 0);
        assertEquals("[0:0, 0:1, 1:0, 1:1]", keys(r, 0.5).toString());

        CachedMapTileReader c = new CachedMapTileReader(r);
        // Nothing is cached before the first getMapTile, and afterwards the cache hands back that
        // same object.
        assertNull(c.getCachedMapTile("0:0"));
        MapTile t = c.getMapTile("0:0");
        assertNotNull(t);
        assertTrue(c.getCachedMapTile("0:0") == t);
        assertEquals(146, t.getRegionExtent().getX(), 1e-9);
        // Key 1:0 is row 2, column 1, whose filename n/a yields null rather than an error.
        assertNull(c.getMapTile("1:0")); // the n/a tile
        try {
            // Key 0:1 is row 1, column 2, named 2_1.nc; that file was never written, so reading it
            // fails with IOException.
            c.getMapTile("0:1"); // 2_1.nc is not there
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void nestedFileUsesTheFinerTilesAtAFinerResolution() throws Exception {
        write("a.mti", MTI);
        // b.mti keeps nrows 2 but has 4 columns over 147 to 148 and -43 to -42, giving
        // quarter-degree by half-degree tiles.
        write("b.mti", MTI.replace("ncols = 2", "ncols = 4").replace("min-x = 146", "min-x = 147")
                .replace("min-y = -44", "min-y = -43"));
        MapTileReader r = MapTileFactory.getInstance().getMapTileReader(write("nest.nmt", NMT).getPath());
        assertTrue(r instanceof NestedTiledImageReader);
        assertEquals(146, r.getExtent().getX(), 0);
        // At res 0.5 every key starts with 1, the level of a.mti. At 0.05 the reader uses b.mti,
        // whose 4 by 2 tiles give 8 keys starting with 2.
        assertEquals("[1:0:0, 1:0:1, 1:1:0, 1:1:1]", keys(r, 0.5).toString());
        List<String> fine = keys(r, 0.05);
        assertEquals(8, fine.size());
        assertTrue(fine.toString(), fine.get(0).startsWith("2:"));
    }

    @Test
    public void badTileFilesAreRefused() throws Exception {
        // One NMT header and one MTI header with a wrong block name, and one file with no header
        // line at all.
        String[] bad = { "# NMT-1.0\nsomething-else {\n  x = 1;\n}\n", "# MTI-1.1\nother {\n}\n",
                "hello\n" };
        for (int i = 0; i < bad.length; i++) {
            File f = write("bad" + i + ".tiles", bad[i]);
            try {
                MapTileFactory.getInstance().getMapTileReader(f.getPath());
                fail(bad[i]);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void headerWriterWritesAnMtiSkeletonOrAsksForItsArguments() throws Exception {
        String out = new File(tmp.getRoot(), "tiles").getPath();
        // Two columns and one row with extension .nc give a header naming 1_1.nc and 2_1.nc,
        // written to the -o path with .mti added.
        MTITiledImageReader.main(new String[] { "-c", "2", "-r", "1", "-f", "#0_#0", "-x", ".nc", "-o", out });
        String text = new String(Files.readAllBytes(new File(out + ".mti").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.startsWith("# MTI-1.1"));
        assertTrue(text, text.contains("filename = 1_1.nc;") && text.contains("filename = 2_1.nc;"));
        assertTrue(MTITiledImageReader.isValid(out + ".mti"));

        // Without -o, the run through JavaProcess reports the missing argument, yet still exits
        // with 0.
        JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.dmpl.maptiles.readers.MTITiledImageReader", "-c", "2",
                "-r", "1", "-f", "#0_#0", "-x", ".nc");
        assertEquals(0, p.exitCode);
        assertTrue(p.output, p.output.contains("Require argument -o file"));
    }

    @Test
    public void extractOfTilesFromDiskReportsFinishedOnceAllTilesAreIn() throws Exception {
        File mti = write("a.mti", MTI);
        for (String f : new String[] { "1_1.nc", "2_1.nc", "2_2.nc" })
            writeTile(new File(tmp.getRoot(), f));
        // The set comes from the factory and is the one the extraction fills, so its listener
        // hears each tile as it is added.
        MapTileSet set = MapTileFactory.getInstance().getMapTileSet();
        final List<String> events = new ArrayList<String>();
        set.addMapTileDataListener(new MapTileSetListener() {
            public void mapTileAdded(MapTile mt) { events.add("tile"); }
            public void mapTileRemoved(MapTile mt) {}
            public void mapTilesFinished(int state, String message) { events.add("finished " + state); }
        });
        MapTileAccessor a = MapTileFactory.getInstance().getMapTileAccessor(MapTileFactory.getInstance().getMapTileReader(mti.getPath()));
        for (int i = 0; i < 2; i++) {
            a.extract(new GeoExtent(146, -44, 2, 2), 0.5, set);
            // Waits up to 100 × 20 ms for the set to leave IN_PROGRESS, then 200 ms more. The
            // empty event-thread task then makes sure every notice already queued there is
            // delivered before the next pass.
            for (int t = 0; t < 100 && set.getFinishedState() == MapTileSet.IN_PROGRESS; t++)
                Thread.sleep(20);
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
        }
        a.cleanup();
        // Each extract adds the three tiles that have files and then reports FINISHED.
        // substring(1) drops the leading bracket so the second run's events follow the first's,
        // eight entries in all.
        String once = "[tile, tile, tile, finished " + MapTileSet.FINISHED;
        assertEquals(once + ", " + once.substring(1) + "]", events.toString());
    }

    @Test
    public void aNewExtractDropsTheNoticesOfThePreviousOneStillQueued() throws Exception {
        File mti = write("a.mti", MTI);
        for (String f : new String[] { "1_1.nc", "2_1.nc", "2_2.nc" })
            writeTile(new File(tmp.getRoot(), f));
        final MapTileSet set = MapTileFactory.getInstance().getMapTileSet();
        final MapTileAccessor a = MapTileFactory.getInstance().getMapTileAccessor(MapTileFactory.getInstance().getMapTileReader(mti.getPath()));
        final GeoExtent e = new GeoExtent(146, -44, 2, 2);
        final List<String> events = new ArrayList<String>();
        // the event thread is held until the first extract's notices are queued behind it
        SwingUtilities.invokeAndWait(() -> {
            a.extract(e, 0.5, set);
            // Allows up to 250 × 20 ms for the first extract to finish in the background. Its
            // notices stay queued behind this task, and the listener is added only after the
            // second extract has started.
            for (int t = 0; t < 250 && !a.isFinished(); t++)
                try { Thread.sleep(20); } catch (InterruptedException ex) {}
            a.extract(e, 0.5, set);
            set.addMapTileDataListener(new MapTileSetListener() {
                public void mapTileAdded(MapTile mt) { events.add("tile"); }
                public void mapTileRemoved(MapTile mt) {}
                public void mapTilesFinished(int state, String message) { events.add("finished " + state); }
            });
        });
        // Only the second extract's three tiles and its one FINISHED may reach the listener;
        // delivering the first run's queued notices as well would give eight entries.
        for (int t = 0; t < 100 && !a.isFinished(); t++)
            Thread.sleep(20);
        Thread.sleep(200);
        SwingUtilities.invokeAndWait(() -> {});
        a.cleanup();
        assertEquals("[tile, tile, tile, finished " + MapTileSet.FINISHED + "]", events.toString());
    }

    @Test
    public void anMtiHeaderMayLeaveOutATileAndAnNmtFileMustNameSome() throws Exception {
        // The regex removes the tile block for column 2, row 2, so the header lists three tiles
        // while still declaring a 2 by 2 grid.
        File mti = write("a.mti", MTI.replaceAll("  tile \\{\n    column = 2;\n    row = 2;[^}]*}\n", ""));
        MapTileReader r = MapTileFactory.getInstance().getMapTileReader(mti.getPath());
        assertEquals("[0:0, 0:1, 1:0, 1:1]", keys(r, 0.5).toString());
        // Key 1:1 is row 2, column 2, the block removed above.
        assertNull(r.getMapTile("1:1")); // the tile left out
        try {
            // A header line with no map-tiles block after it is refused.
            MapTileFactory.getInstance().getMapTileReader(write("empty.nmt", "# NMT-1.0\n").getPath());
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void recurrentReaderSpansItsOffsetsOnceAndReadsTheShiftedTiles() throws Exception {
        write("a.mti", MTI);
        writeTile(new File(tmp.getRoot(), "2_1.nc"));
        // The offsets 360, 360 and -360 are two distinct shifts. The extent runs from 146 − 360 =
        // -214 to 148 + 360 = 508, a width of 722, with the repeated 360 counted once.
        MapTileReader r = new RecurrentNestedTiledImageReader(MapTileFactory.getInstance()
                .getMapTileReader(write("nest.nmt", NMT).getPath()), new double[] { 360, 360, -360 });
        assertEquals(-214, r.getExtent().getX(), 0);
        assertEquals(722, r.getExtent().getWidth(), 0);
        List<String> keys = new ArrayList<String>();
        // 506 is 146 + 360, so each key carries the 360.0 offset before the nested key. 1:0:1 is
        // level 1, row 0, column 1, the 2_1.nc tile written above.
        for (MapTileIterator it = r.getMapTileIterator(new GeoExtent(506, -44, 2, 2), 0.5); it.hasNext();)
            keys.add(it.next());
        assertEquals("[360.0:1:0:1, 360.0:1:1:1]", keys.toString());
        assertNotNull(r.getMapTile("360.0:1:0:1"));
    }

    /** A 3x2 NetCDF image tile: height(lat, lon) = 10 * lat index + lon index. */
    private static void writeTile(File f) throws Exception {
        // Dimensions, variables and attributes are declared in define mode; create() ends that
        // mode, and only after it can the data be written.
        NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(f.getPath(), false);
        Dimension lat = nc.addDimension("lat", 2), lon = nc.addDimension("lon", 3);
        nc.addVariable("lat", DataType.FLOAT, new Dimension[] { lat });
        nc.addVariableAttribute("lat", "units", "degrees_north");
        nc.addVariable("lon", DataType.FLOAT, new Dimension[] { lon });
        nc.addVariableAttribute("lon", "units", "degrees_east");
        nc.addVariable("height", DataType.SHORT, new Dimension[] { lat, lon });
        nc.create();
        ArrayFloat.D1 la = new ArrayFloat.D1(2), lo = new ArrayFloat.D1(3);
        // With lat -44 and -43.5 and lon 146, 146.5 and 147, the heights are 0, 1, 2 in the first
        // row and 10, 11, 12 in the second.
        la.set(0, -44f);
        la.set(1, -43.5f);
        for (int j = 0; j < 3; j++)
            lo.set(j, 146f + 0.5f * j);
        nc.write("lat", la);
        nc.write("lon", lo);
        ArrayShort.D2 h = new ArrayShort.D2(2, 3);
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 3; j++)
                h.set(i, j, (short) (10 * i + j));
        nc.write("height", h);
        nc.close();
    }
}
