/*
 * Checks IndexedParameterParser, which reads "Prefix<i>.field value" lines into one chunk per
 * index. The number of indices read comes from the "N<prefix>S" count line. The read chunks are
 * written back under another prefix and read again to compare.
 */
package au.jalrara.app.text.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IndexedParameterParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsIndexedChunksUpToTheCountAndWritesThemBack() throws Exception {
        File f = tmp.newFile("species.txt");
        // The count line allows indices 0 and 1. The Species2 line lies beyond it, and the colour
        // line for Species0 comes after the other entries.
        Files.write(f.toPath(), ("# species\nNSpeciesS 2\nSpecies0.name Big fish\nSpecies0.length 12\n"
                + "Species1.name Shrimp\nSpecies2.name Too far\nSpecies0.colour red\n").getBytes(StandardCharsets.US_ASCII));
        IndexedParameterParser p = new IndexedParameterParser("Species", f);
        ParserChunkList l = p.read();
        // The list holds three chunks, yet only indices 0 and 1 return a chunk.
        assertEquals(3, l.size());
        assertEquals("Big fish", l.getChunkForIndex(0).getName());
        // A field listed after other indices still joins the chunk of its own index.
        assertEquals("red", l.getChunkForIndex(0).getStringValue("colour"));
        assertEquals("Shrimp", l.getChunkForIndex(1).getName());
        assertNull(l.getChunkForIndex(2));

        File out = new File(tmp.getRoot(), "out.txt");
        try (FileWriter w = new FileWriter(out)) {
            // The chunks are written back with the prefix "Fish", so the read below must use that
            // prefix.
            p.writeData(w, "Fish", l);
        }
        ParserChunkList back = new IndexedParameterParser("Fish", out).read();
        assertEquals("Big fish", back.getChunkForIndex(0).getName());
        assertEquals("12", back.getChunkForIndex(0).getStringValue("length"));
        assertEquals("Shrimp", back.getChunkForIndex(1).getName());
        assertEquals(3, back.size());
    }

    /**
     * The timeout makes the test fail instead of hang if reading from the in-memory reader never
     * ends. The File argument is not read here, because readData gets the reader directly.
     */
    @Test(timeout = 20000)
    public void readsAnInMemoryReaderToItsEnd() throws Exception {
        IndexedParameterParser p = new IndexedParameterParser("Species", new File("species.txt"));
        ParserChunkList l = (ParserChunkList) p.readData(new StringReader("NSpeciesS 1\nSpecies0.name Big fish\n"), null);
        assertEquals("Big fish", l.getChunkForIndex(0).getName());
    }
}
