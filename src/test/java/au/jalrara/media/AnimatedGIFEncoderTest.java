/*
 * Tests the GIF encoder by writing frames through it into a temporary file and reading the file
 * back with MediaReaders. The checks cover frame size after scaling, pixel colours, the loop count
 * and each frame's graphic control metadata. The write helper fixes the canvas at 20x10 and the
 * delay at 33 ms, and drives the encoder in the order both tests share: setters, init, addFrame,
 * close.
 */
package au.jalrara.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnimatedGIFEncoderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sets every option before init and closes after the last frame; both tests can use the same
     * file name because each gets a fresh temporary folder.
     */
    private File write(int loops, Color transparent, BufferedImage... frames) throws Exception {
        File f = new File(tmp.getRoot(), "t.gif");
        AnimatedGIFEncoder enc = new AnimatedGIFEncoder();
        enc.setOutputFile(f.getPath());
        enc.setSize(20, 10);
        enc.setDelay(33);
        enc.setLoops(loops);
        enc.setTransparent(transparent);
        enc.init();
        for (BufferedImage frame : frames)
            enc.addFrame(frame);
        enc.close();
        return f;
    }

    @Test
    public void framesOfAnotherSizeAreScaledAndLoopsBelowZeroPlayOnce() throws Exception {
        // The first frame is 40x20 with alpha, twice the 20x10 canvas, so it must be scaled; the
        // second already matches the canvas and has no alpha channel.
        File f = write(-1, null, MediaReaders.frame(40, 20, BufferedImage.TYPE_INT_ARGB, Color.RED),
                MediaReaders.frame(20, 10, BufferedImage.TYPE_INT_RGB, Color.GREEN));

        MediaReaders.Gif gif = MediaReaders.readGif(f);
        assertEquals(2, gif.frames.size());
        assertEquals(20, gif.frames.get(0).getWidth());
        assertEquals(10, gif.frames.get(0).getHeight());
        assertEquals(Color.RED.getRGB(), gif.frames.get(0).getRGB(10, 5));
        // With loops below zero, no NETSCAPE application extension is found, so the GIF plays
        // once.
        assertNull(gif.loops());
        // 33 ms rounds to 3 hundredths
        assertEquals("3", gif.control(1, "delayTime"));
        assertEquals("FALSE", gif.control(0, "transparentColorFlag"));
    }

    @Test
    public void theTransparentColourBecomesTheTransparentIndex() throws Exception {
        BufferedImage frame = MediaReaders.frame(20, 10, BufferedImage.TYPE_INT_RGB, Color.WHITE);
        frame.setRGB(3, 4, Color.BLUE.getRGB());

        MediaReaders.Gif gif = MediaReaders.readGif(write(0, Color.WHITE, frame));

        // Loops 0 still writes the NETSCAPE block, with a count of 0.
        assertEquals(Integer.valueOf(0), gif.loops());
        assertEquals("TRUE", gif.control(0, "transparentColorFlag"));
        assertEquals("restoreToBackgroundColor", gif.control(0, "disposalMethod"));
        // The top-left pixel was white, the colour set as transparent, so its alpha byte reads
        // back as 0, while the one blue pixel keeps its colour.
        assertEquals(0, gif.frames.get(0).getRGB(0, 0) >>> 24);
        assertEquals(Color.BLUE.getRGB(), gif.frames.get(0).getRGB(3, 4));
    }
}
