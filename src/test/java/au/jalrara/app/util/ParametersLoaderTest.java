/*
 * Writes a configuration file containing a comment line and a [db] section, then reads it through
 * ParametersLoader. Only the first = splits a line, so host keeps a=b as its value. A second
 * createInstance with the same path must return the same loader.
 */
package au.jalrara.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParametersLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theSharedLoaderIsHadFromTheFactoryAndReadsItsFile() throws Exception {
        File f = tmp.newFile("params.cfg");
        Files.write(f.toPath(), "# database\n[db]\nhost = a=b\nport=5432\n".getBytes(StandardCharsets.ISO_8859_1));
        ParametersLoader loader = ParametersLoader.createInstance(f.getPath());
        assertEquals("a=b", loader.getParameters("db").getProperty("host"));
        assertEquals("5432", loader.getParameters("db").getProperty("port"));
        assertSame(loader, ParametersLoader.createInstance(f.getPath()));
    }
}
