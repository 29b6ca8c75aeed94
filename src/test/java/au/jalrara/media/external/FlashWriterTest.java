/*
 * Drives FlashWriter directly, setting options, calling init, adding three frames and closing. It
 * then parses the SWF with MediaReaders to check that loops below zero make the movie stop rather
 * than repeat. The check looks for a single DoAction tag just before the last ShowFrame, with the
 * frame count and rate kept.
 */
package au.jalrara.media.external;

import static org.junit.Assert.assertEquals;

import au.jalrara.media.MediaReaders;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlashWriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loopsBelowZeroStopOnTheLastFrame() throws Exception {
        File f = new File(tmp.getRoot(), "t.swf");
        FlashWriter w = new FlashWriter();
        w.setOutputFile(f.getPath());
        w.setSize(16, 8);
        // 12.5 is exact in the SWF's 8.8 fixed-point rate, so it can be compared with zero
        // tolerance.
        w.setFrameRate(12.5);
        w.setLoops(-1);
        w.init();
        for (Color c : new Color[] {Color.RED, Color.GREEN, Color.BLUE})
            w.addFrame(MediaReaders.frame(16, 8, BufferedImage.TYPE_INT_RGB, c));
        w.close();

        MediaReaders.Swf swf = MediaReaders.readSwf(f);
        assertEquals(3, swf.frameCount);
        assertEquals(12.5f, swf.frameRate, 0f);
        assertEquals(3, swf.count(1));
        // one DoAction (12), right before the last ShowFrame (1)
        assertEquals(1, swf.count(12));
        // The second-to-last tag must be the DoAction and the last the ShowFrame, so the movie
        // stops on its final frame.
        assertEquals(Integer.valueOf(12), swf.tags.get(swf.tags.size() - 2));
        assertEquals(Integer.valueOf(1), swf.tags.get(swf.tags.size() - 1));
    }
}
