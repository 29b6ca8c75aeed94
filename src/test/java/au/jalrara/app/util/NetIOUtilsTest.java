/*
 * Checks NetIOUtils on three jobs: turning class-path entries into URLs, making paths relative,
 * and unzipping archives. The unzip tests build small archives in a temporary folder that JUnit
 * removes afterwards.
 */
package au.jalrara.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetIOUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aPathListKeepsAnHttpEntryAsItIs() {
        // An http entry passes through unchanged, even when an application folder is given.
        URL[] urls = NetIOUtils.readPathStrings(new String[] {"http://localhost/lib/demo.jar"}, "/app", SuffixFilenameFilter.JARTYPE);
        assertEquals(1, urls.length);
        assertEquals("http://localhost/lib/demo.jar", urls[0].toExternalForm());
    }

    @Test
    public void aFolderNamedLikeAProtocolIsReadUnderTheApplicationFolder() {
        // The entry jars begins with the jar protocol name, yet it must be read as a relative
        // folder, giving /app/jars/demo.jar.
        URL[] urls = NetIOUtils.readPathStrings(new String[] {"jars/demo.jar"}, "/app", SuffixFilenameFilter.JARTYPE);
        assertEquals(1, urls.length);
        assertEquals("/app/jars/demo.jar", urls[0].getPath());
    }

    @Test
    public void aPathListWithoutAnApplicationFolderReadsFromTheWorkingDirectory() {
        // With no application folder, a relative entry resolves against the working directory from
        // user.dir.
        URL[] urls = NetIOUtils.readPathStrings(new String[] {"lib/demo.jar"}, null, SuffixFilenameFilter.JARTYPE);
        assertEquals(1, urls.length);
        assertEquals(new File(System.getProperty("user.dir"), "lib/demo.jar").getPath(), urls[0].getPath());
    }

    @Test
    public void aPathMadeRelativeToNoRootOnlyLosesItsProtocol() {
        // With a null root, only the file: prefix is removed and the rest of the path is kept.
        assertEquals("/app/lib/demo.jar", NetIOUtils.makeRelative(null, "file:/app/lib/demo.jar"));
    }

    @Test
    public void aPathFileKeepsAnHttpEntryNextToItsFiles() throws Exception {
        File app = tmp.newFolder("app");
        Files.write(new File(app, "demo.jar").toPath(), "demo".getBytes(StandardCharsets.ISO_8859_1));
        File cp = new File(app, "classpath.cfg");
        Files.write(cp.toPath(), "demo.jar\nhttp://localhost/lib/tools.jar\n".getBytes(StandardCharsets.ISO_8859_1));
        // The path file holds one entry per line. The local jar resolves against the application
        // folder, the http entry is kept as written, and file order is preserved.
        URL[] urls = NetIOUtils.readPathFile(cp.getPath(), app.getPath(), SuffixFilenameFilter.JARTYPE);
        assertEquals(2, urls.length);
        assertEquals(new File(app, "demo.jar").toURI().getPath(), urls[0].getPath());
        assertEquals("http://localhost/lib/tools.jar", urls[1].toExternalForm());
    }


    /**
     * The archive has no entry for the grids folder, so unzip must create the parent folders of
     * depth.txt itself.
     */
    @Test
    public void filesInSubfoldersAreUnzippedWithoutFolderEntries() throws Exception {
        File zip = tmp.newFile("data.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("license-annex.html"));
        out.write("licence".getBytes(StandardCharsets.ISO_8859_1));
        out.putNextEntry(new ZipEntry("grids/depth.txt"));
        out.write("1 2 3".getBytes(StandardCharsets.ISO_8859_1));
        out.close();
        File dest = new File(tmp.getRoot(), "data");
        // The destination folder does not exist beforehand. unzip returns true when it succeeds.
        assertTrue(NetIOUtils.unzip(dest.getPath(), zip.getPath()));
        assertEquals("licence", new String(Files.readAllBytes(new File(dest, "license-annex.html").toPath()), StandardCharsets.ISO_8859_1));
        assertEquals("1 2 3", new String(Files.readAllBytes(new File(dest, "grids/depth.txt").toPath()), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void anArchiveWithFolderEntriesUnzipsAgainIntoTheSameFolder() throws Exception {
        File zip = tmp.newFile("data.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // An explicit folder entry comes before its file. The second unzip into the same
        // destination must also return true.
        out.putNextEntry(new ZipEntry("grids/"));
        out.putNextEntry(new ZipEntry("grids/depth.txt"));
        out.write("1 2 3".getBytes(StandardCharsets.ISO_8859_1));
        out.close();
        File dest = new File(tmp.getRoot(), "data");
        assertTrue(NetIOUtils.unzip(dest.getPath(), zip.getPath()));
        assertTrue(NetIOUtils.unzip(dest.getPath(), zip.getPath()));
        assertEquals("1 2 3", new String(Files.readAllBytes(new File(dest, "grids/depth.txt").toPath()), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void siblingFoldersWhoseNamesShareAPrefixHaveNoCommonRoot() {
        // As text, /app/lib is a prefix of /app/lib2, but they are sibling folders, so no common
        // root is expected. Both argument orders and both the array and Vector overloads are
        // checked. The last case shares /app.
        String[] files = {"/app/lib/a.jar", "/app/lib2/b.jar"};
        assertNull(NetIOUtils.getCommonRoot(files));
        assertNull(NetIOUtils.getCommonRoot(new Vector<String>(Arrays.asList(files))));
        String[] reversed = {"/app/lib2/b.jar", "/app/lib/a.jar"};
        assertNull(NetIOUtils.getCommonRoot(reversed));
        assertNull(NetIOUtils.getCommonRoot(new Vector<String>(Arrays.asList(reversed))));
        assertEquals("/app", NetIOUtils.getCommonRoot(new String[] {"/app/lib2/b.jar", "/app/c.jar"}));
    }

    @Test
    public void aFileOfASiblingFolderWhoseNameExtendsTheRootIsNotMadeRelative() {
        // The root is stripped only when a separator follows it. /app/lib2/b.jar does not lie
        // under /app/lib, so it comes back unchanged.
        assertEquals("a.jar", NetIOUtils.getRelative("/app/lib", "/app/lib/a.jar"));
        assertEquals("/app/lib2/b.jar", NetIOUtils.getRelative("/app/lib", "/app/lib2/b.jar"));
    }
}
