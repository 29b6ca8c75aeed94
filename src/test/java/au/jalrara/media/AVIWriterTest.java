/*
 * Writes a two-frame AVI over an existing larger file and parses it back with the MediaReaders
 * helpers. The test checks that the file is replaced, that the frame count, size and per-frame
 * time match the writer's settings, and that frames of another size and pixel type are stored at
 * the track's 16 x 8 and keep their colour.
 */
package au.jalrara.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AVIWriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void framesOfAnotherSizeOrTypeAreFittedToTheTrackAndAnOldFileReplaced() throws Exception {
        File f = tmp.newFile("t.avi");
        // Filling the file with 100000 bytes first lets the length check show the old content was
        // not kept.
        Files.write(f.toPath(), new byte[100000]);
        AVIWriter w = new AVIWriter();
        w.setOutputFile(f.getPath());
        w.setSize(16, 8);
        // At 2.5 frames a second each frame lasts 1000000 / 2.5 = 400000 microseconds.
        w.setFrameRate(2.5);
        w.init();
        // Twice the track size and with alpha, so it must be scaled to 16 x 8; the next frame
        // matches the size but uses BGR bytes.
        w.addFrame(MediaReaders.frame(32, 16, BufferedImage.TYPE_INT_ARGB, Color.YELLOW));
        w.addFrame(MediaReaders.frame(16, 8, BufferedImage.TYPE_3BYTE_BGR, Color.CYAN));
        w.close();

        assertTrue(f.length() < 100000);
        MediaReaders.Avi avi = MediaReaders.readAvi(f);
        assertEquals(2, avi.totalFrames);
        assertEquals(16, avi.width);
        assertEquals(8, avi.height);
        assertEquals(400000, avi.microSecPerFrame);
        BufferedImage first = MediaReaders.decode(avi.videoChunks.get(0));
        assertEquals(16, first.getWidth());
        assertEquals(8, first.getHeight());
        // The centre pixel is compared with a tolerance, as the decoded colour need not be exact.
        assertTrue(MediaReaders.near(Color.YELLOW, first.getRGB(8, 4)));
        assertTrue(MediaReaders.near(Color.CYAN, MediaReaders.decode(avi.videoChunks.get(1)).getRGB(8, 4)));
    }
}
