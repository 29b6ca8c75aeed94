/*
 * Builds small dBase III style files byte by byte and reads them back through DBFReader, both by
 * running its main in a separate JVM and by calling it directly. It checks the listing of fields
 * and records, the last-update date, how N and F fields are typed, that a blank F value reads as
 * null, and that a version byte of 2 is refused.
 */
package au.jalrara.dmpl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.jalrara.JavaProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBFReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A dBase III file of three fields (C 8, N 6, L 1) and two records. */
    File dbf(byte version) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer h = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        h.put(version).put((byte) 124).put((byte) 1).put((byte) 15).putInt(2).putShort((short) (32 + 3 * 32 + 1)).putShort((short) 16);
        out.write(h.array());
        String[][] fields = {{"NAME", "C", "8"}, {"DEPTH", "N", "6"}, {"OK", "L", "1"}};
        for (String[] f : fields) {
            // Each 32-byte descriptor holds the field name from byte 0, the type letter at byte 11
            // and the length at byte 16.
            byte[] d = new byte[32];
            System.arraycopy(f[0].getBytes("US-ASCII"), 0, d, 0, f[0].length());
            d[11] = (byte) f[1].charAt(0);
            d[16] = (byte) Integer.parseInt(f[2]);
            out.write(d);
        }
        // Ends the descriptors; the records begin at byte 129.
        out.write('\r');
        // A leading space flags the record as not deleted, then come NAME padded to 8, DEPTH
        // right-aligned in 6, and OK as T or F.
        out.write(" Alpha     12.5T".getBytes("US-ASCII"));
        out.write(" Beta       3.0F".getBytes("US-ASCII"));
        File file = tmp.newFile();
        FileOutputStream fo = new FileOutputStream(file);
        fo.write(out.toByteArray());
        fo.close();
        return file;
    }

    @Test
    public void mainListsFieldsAndRecords() throws Exception {
        JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.dmpl.util.DBFReader", dbf((byte) 3).getPath());
        assertEquals(p.output, 0, p.exitCode);
        assertEquals("NAME, DEPTH, OK\nAlpha, 12.5, true\nBeta, 3.0, false\n", p.output);
        DBFReader r = new DBFReader(dbf((byte) 3).getPath());
        assertEquals("15/1/24", r.getTimeLastUpdated());
        // A numeric N field comes back as a String, not as a number.
        assertEquals(String.class, r.getFieldData(1)[0].getClass());
        // only dBase III to V files are read
        JavaProcess bad = JavaProcess.run(tmp.getRoot(), "au.jalrara.dmpl.util.DBFReader", dbf((byte) 2).getPath());
        assertTrue(bad.output, bad.exitCode != 0 && bad.output.contains("Not a valid dBaseIII/IV/V file."));
    }

    @Test
    public void aBlankFloatFieldIsReadAsNull() throws Exception {
        // DEPTH made an F field, and blank in the second record
        byte[] b = Files.readAllBytes(dbf((byte) 3).toPath());
        // The second descriptor starts at 64, so offset 11 in it is DEPTH's type byte.
        b[32 + 32 + 11] = 'F';
        // Record two starts at 129 + 16; skipping its flag and the 8 NAME bytes reaches the 6
        // DEPTH bytes, 154 to 160.
        Arrays.fill(b, 129 + 16 + 9, 129 + 16 + 15, (byte) ' ');
        File file = tmp.newFile();
        Files.write(file.toPath(), b);
        DBFReader r = new DBFReader(file.getPath());
        // As an F field, 12.5 is read as a Double.
        assertEquals(12.5, r.getFieldData(1)[0]);
        assertNull(r.getFieldData(1)[1]);
        assertEquals("Beta", r.getFieldData(0)[1]);
    }
}
