/*
 * Runs BatchExporter as a user would, in a separate JVM through JavaProcess, on three 40x30 PNG
 * frames, and checks the animation it writes using MediaReaders. The tests cover GIF, AVI and SWF
 * output and each way of naming frames: a wildcard, a list file, a comma list and a single name.
 * They also cover the rate, loop and size options, and how unreadable frames and bad arguments are
 * reported. Every run is judged by the "Finished, added  n image files" line in its output. That
 * count is the number of names handled, not the number of frames written, as the tests that skip
 * frames show.
 */
package au.jalrara.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.jalrara.JavaProcess;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The batch exporter run as a user runs it, in its own JVM (it ends with System.exit), on PNG
 * frames of 40x30 written by the test: red, green and blue, named img0..img2.png.
 */
public class BatchExporterTest {

    /**
     * The class that export launches directly, without the launcher.
     */
    private static final String MAIN = "au.jalrara.media.BatchExporter";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;

    /**
     * Runs before each test, so img0..img2.png always exist in the folder that also serves as the
     * process's working directory.
     */
    @Before
    public void frames() throws Exception {
        dir = tmp.getRoot();
        MediaReaders.writeFrames(dir, "img", Color.RED, Color.GREEN, Color.BLUE);
    }

    /**
     * Uses the temporary folder as the working directory, so relative names such as img*.png and
     * movie.avi resolve there.
     */
    private JavaProcess export(String... args) throws Exception {
        return JavaProcess.run(dir, MAIN, args);
    }

    @Test
    public void launcherWritesAGifOfTheWildcardFramesInNameOrder() throws Exception {
        // Configuration read by the Bootstrap launcher; its load-class entry names the exporter,
        // so the launcher passes the remaining arguments on to it.
        Files.write(new File(dir, "batch.cfg").toPath(), ("load-class=au.jalrara.media.BatchExporter\n"
                + "application-dir=/\nconfiguration=.\n").getBytes(StandardCharsets.ISO_8859_1));
        // Creates the folder that the output path sub/anim.gif points into.
        new File(dir, "sub").mkdir();

        // -r 4 sets four frames a second, -l 3 sets three loops, and img*.png picks up all three
        // frames.
        JavaProcess p = JavaProcess.run(dir, "au.jalrara.app.Bootstrap", "batch.cfg",
                "-o", "sub/anim.gif", "-r", "4", "-l", "3", "img*.png");

        assertTrue(p.output, p.output.contains("Finished, added  3 image files"));
        MediaReaders.Gif gif = MediaReaders.readGif(new File(dir, "sub/anim.gif"));
        assertEquals(3, gif.frames.size());
        Color[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            assertEquals(40, gif.frames.get(i).getWidth());
            assertEquals(30, gif.frames.get(i).getHeight());
            // Each frame is checked at its centre pixel, (20, 15) of 40x30.
            assertEquals(colours[i].getRGB(), gif.frames.get(i).getRGB(20, 15));
            // 4 frames a second: 250 ms, kept by GIF in hundredths
            assertEquals("25", gif.control(i, "delayTime"));
        }
        // The loop count is read from the NETSCAPE extension of the first frame.
        assertEquals(Integer.valueOf(3), gif.loops());
    }

    @Test
    public void writesAnAviOfTheFramesInTheListFile() throws Exception {
        // The list gives the frames in the order img2, img0, img1, so the expected colours below
        // are blue, red, green.
        Files.write(new File(dir, "list.txt").toPath(), "img2.png\nimg0.png\nimg1.png\n".getBytes(StandardCharsets.ISO_8859_1));

        // The wildcard matches no file here, so all three frames must come from the list named by
        // -i.
        JavaProcess p = export("-o", "movie.avi", "-i", "list.txt", "-r", "5", "ignored*.png");

        assertTrue(p.output, p.output.contains("Finished, added  3 image files"));
        MediaReaders.Avi avi = MediaReaders.readAvi(new File(dir, "movie.avi"));
        assertEquals(3, avi.totalFrames);
        assertEquals(3, avi.videoChunks.size());
        assertEquals(40, avi.width);
        assertEquals(30, avi.height);
        // Five frames a second gives 1,000,000 / 5 = 200,000 microseconds per frame.
        assertEquals(200000, avi.microSecPerFrame);
        Color[] colours = {Color.BLUE, Color.RED, Color.GREEN};
        for (int i = 0; i < 3; i++) {
            // Each video chunk is decoded as a standalone image, and its colour is compared with a
            // tolerance because the frames are stored with loss.
            java.awt.image.BufferedImage frame = MediaReaders.decode(avi.videoChunks.get(i));
            assertEquals(40, frame.getWidth());
            assertTrue("frame " + i, MediaReaders.near(colours[i], frame.getRGB(20, 15)));
        }
    }

    @Test
    public void writesASwfOfTheCommaListAtTheGivenSize() throws Exception {
        // The width 64.9 is accepted as a number and comes back as 64 whole pixels; only two of
        // the three frames are named.
        JavaProcess p = export("-o", "movie.swf", "-w", "64.9", "-h", "48", "img0.png,img2.png");

        assertTrue(p.output, p.output.contains("Finished, added  2 image files"));
        MediaReaders.Swf swf = MediaReaders.readSwf(new File(dir, "movie.swf"));
        assertEquals(64, swf.width);
        assertEquals(48, swf.height);
        assertEquals(2, swf.frameCount);
        // Tag code 1 is ShowFrame, one per frame.
        assertEquals(2, swf.count(1));
        // No -r is given, so the movie carries a rate of 20 frames a second.
        assertEquals(20f, swf.frameRate, 0f);
        // Flash plays the movie in a loop by itself; loops 0 adds no stop
        assertEquals(0, swf.count(12));
    }

    @Test
    public void aNameWithoutSuffixGetsAGif() throws Exception {
        // The output name has no suffix, so the exporter writes anim.gif and uses the GIF format.
        JavaProcess p = export("-o", "anim", "img1.png,img0.png");

        assertTrue(p.output, p.output.contains("Finished, added  2 image files"));
        assertEquals(2, MediaReaders.readGif(new File(dir, "anim.gif")).frames.size());
    }

    @Test
    public void palettePngFramesKeepTheirOwnColours() throws Exception {
        // a 1-bit frame all red (index 0) and a 4-bit frame of five colours filled with the fifth
        BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_BINARY,
                new IndexColorModel(1, 2, new byte[]{-1, 0}, new byte[2], new byte[]{0, -1}));
        // The fifth entry of this palette, index 4, has red 0 and green and blue -128, which is
        // the byte for 128, giving the colour (0, 128, 128) that the test expects.
        byte[] r = {0, -1, 0, 0, 0}, g = {0, 0, -1, 0, -128}, b = {0, 0, 0, -1, -128};
        BufferedImage teal = new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(4, 5, r, g, b));
        // Every pixel is set to palette index 4, so the frame never uses the first four entries.
        for (int y = 0; y < 30; y++)
            for (int x = 0; x < 40; x++)
                teal.getRaster().setSample(x, y, 0, 4);
        ImageIO.write(red, "png", new File(dir, "pal0.png"));
        ImageIO.write(teal, "png", new File(dir, "pal1.png"));

        JavaProcess p = export("-o", "anim.gif", "pal0.png,pal1.png");

        assertTrue(p.output, p.output.contains("Finished, added  2 image files"));
        MediaReaders.Gif gif = MediaReaders.readGif(new File(dir, "anim.gif"));
        assertEquals(Color.RED.getRGB(), gif.frames.get(0).getRGB(20, 15));
        assertEquals(new Color(0, 128, 128).getRGB(), gif.frames.get(1).getRGB(20, 15));
    }

    @Test
    public void anUnreadableFrameIsSkipped() throws Exception {
        // missing.png does not exist; it is still counted among the 3 names handled but yields no
        // frame.
        JavaProcess p = export("-o", "anim.gif", "img0.png,missing.png,img2.png");

        assertTrue(p.output, p.output.contains("Finished, added  3 image files"));
        MediaReaders.Gif gif = MediaReaders.readGif(new File(dir, "anim.gif"));
        assertEquals(2, gif.frames.size());
        // The second frame written is img2, blue, because the missing frame left no gap.
        assertEquals(Color.BLUE.getRGB(), gif.frames.get(1).getRGB(0, 0));
    }

    @Test
    public void aSingleNameWithoutWildcardGivesOneFrame() throws Exception {
        JavaProcess p = export("-o", "anim.gif", "img1.png");

        assertTrue(p.output, p.output.contains("Finished, added  1 image files"));
        assertEquals(Color.GREEN.getRGB(), MediaReaders.readGif(new File(dir, "anim.gif")).frames.get(0).getRGB(0, 0));
    }

    @Test
    public void aFileThatIsNoImageIsSkippedOrEndsTheRunWhenItGivesTheSize() throws Exception {
        // The file has a png suffix but holds plain text.
        Files.write(new File(dir, "text.png").toPath(), "no image".getBytes(StandardCharsets.ISO_8859_1));

        JavaProcess p = export("-o", "anim.gif", "img0.png,text.png,img2.png");
        assertTrue(p.output, p.output.contains("Finished, added  3 image files"));
        assertEquals(2, MediaReaders.readGif(new File(dir, "anim.gif")).frames.size());

        // With the non-image first in the list, the run stops with an error and writes no file,
        // unlike the earlier run where the same file sat between good frames.
        p = export("-o", "first.gif", "text.png,img0.png");
        assertTrue(p.output, p.output.contains("Unknown image format: text.png"));
        assertFalse(new File(dir, "first.gif").exists());
    }

    @Test
    public void anUnsupportedSuffixOrABadNumberWritesNothing() throws Exception {
        // The upper-case suffix AVI is refused, while movie.avi in another test is accepted, so
        // the suffix check here depends on letter case.
        JavaProcess p = export("-o", "anim.AVI", "img*.png");
        assertTrue(p.output, p.output.contains("Can't create animations for files of type 'AVI'"));
        assertFalse(new File(dir, "anim.AVI").exists());

        // A non-numeric width is reported together with the usage text, and no output file is
        // created.
        p = export("-o", "anim.gif", "-w", "wide", "img*.png");
        assertTrue(p.output, p.output.contains("Width not a number"));
        assertTrue(p.output, p.output.contains("Usage: [-oirwhl]"));
        assertFalse(new File(dir, "anim.gif").exists());
    }
}
