/*
 * Writes hourly wave files and checks that the accessor's main accepts three kinds of source: a
 * folder, a glob and a list file. It also checks that openMNC reads a list with no header line.
 */
package au.jalrara.dmpl.data.accessors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.jalrara.JavaProcess;
import au.jalrara.dmpl.data.TestFiles;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultiFileNetCDFAccessorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainReadsAFolderAGlobAndAListFile() throws Exception {
        File dir = tmp.newFolder("waves");
        for (int i = 0; i < 3; i++)
            TestFiles.netcdf("wave", new File(dir, "wave" + i + ".nc"), 4 * i);
        // A list in the header form, with a comment, a version line, nfiles and one fileN.filename
        // entry per file.
        File mnc = TestFiles.text(tmp.newFile("waves.mnc"), "# three files", "multi-netcdf-version 1.0", "nfiles 3",
                "file0.filename " + new File(dir, "wave0.nc"), "file1.filename " + new File(dir, "wave1.nc"),
                "file2.filename " + new File(dir, "wave2.nc"));
        for (String source : new String[] {dir.getPath(), dir.getPath() + "/wave*.nc", mnc.getPath()}) {
            // main reads records 2 to 9 of sig_wav_ht
            JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.dmpl.data.accessors.MultiFileNetCDFAccessor", source);
            assertEquals(p.output, 0, p.exitCode);
            assertTrue(p.output, p.output.contains("the file is valid: true"));
            // 12 = 3 files times 4 records each.
            assertTrue(p.output, p.output.contains("the handler nrec: 12"));
            // Records 2 through 9 inclusive make 8.
            assertTrue(p.output, p.output.contains("result: 8"));
        }
    }

    @Test
    public void listWithoutAHeaderKeepsItsFirstFile() throws Exception {
        File a = TestFiles.netcdf("wave", tmp.newFile("a.nc"), 0), b = TestFiles.netcdf("wave", tmp.newFile("b.nc"), 4);
        // With only a comment before the paths, both paths must come back in their listed order,
        // the first included.
        File list = TestFiles.text(tmp.newFile("waves.txt"), "# two files", a.getPath(), b.getPath());
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), MultiFileNetCDFAccessor.openMNC(list.getPath()));
    }
}
