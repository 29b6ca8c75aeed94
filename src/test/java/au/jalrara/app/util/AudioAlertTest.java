/*
 * Checks AudioAlert three ways: a player is run directly on the test thread, log levels are mapped
 * to alert indexes, and a minimum level given as a log level is translated.
 */
package au.jalrara.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AudioAlertTest {

    @Test
    public void playerFindsTheDefaultSoundAndFinishes() throws Exception {
        AudioAlert alert = new AudioAlert();
        // AudioPlayer is an inner class, so it needs the alert instance that owns it.
        AudioAlert.AudioPlayer player = alert.new AudioPlayer(AudioAlert.INDEX_INFORMATIONAL, true);
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard output is captured because the player prints what it finds. The finally block
        // restores it even if work throws.
        System.setOut(new PrintStream(out, true));
        try {
            player.work(1);
        } finally {
            System.setOut(old);
        }
        // without a sound device the player reports the missing line; the sound itself is found
        assertFalse(out.toString(), out.toString().trim().equals("null"));
        assertEquals(8, player.getWorkState());
        assertTrue(player.hasFinished());
    }

    @Test
    public void logLevelsMapOntoAlertLevels() {
        // Log levels 16, 32, 64 and 128 map to the fatal, error, warning and informational
        // indexes, in that order.
        assertEquals(AudioAlert.INDEX_FATAL, AudioAlert.translateLog2Audio(16));
        assertEquals(AudioAlert.INDEX_ERROR, AudioAlert.translateLog2Audio(32));
        assertEquals(AudioAlert.INDEX_WARNING, AudioAlert.translateLog2Audio(64));
        assertEquals(AudioAlert.INDEX_INFORMATIONAL, AudioAlert.translateLog2Audio(128));
    }

    @Test
    public void aLogLevelAsMinimumLetsThatLevelSound() {
        AudioAlert alert = new AudioAlert();
        // A log level given as the minimum is stored as the matching alert index, so 16 reads back
        // as INDEX_FATAL.
        alert.setMinimumAlertLevel(16);
        assertEquals(AudioAlert.INDEX_FATAL, alert.getMinimumAlertLevel());
    }
}
