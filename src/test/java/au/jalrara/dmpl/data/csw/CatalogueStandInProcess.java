/*
 * Builds a catalogue folder holding a users file and two dataset folders, one private record with
 * a licence and one public record, each beside its data file. It then launches a separate Java
 * process that runs a source file on that folder with port 0, and reads the process's first output
 * line to learn the port it bound. After that, a daemon thread keeps reading the rest of the
 * output. stop destroys the process and waits up to ten seconds for it to exit.
 */
package au.jalrara.dmpl.data.csw;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes a small catalogue folder and runs the catalogue stand-in (stubs/csw) on it in its own
 * JVM, on a free local port.
 */
final class CatalogueStandInProcess {

    static final String SST_LICENCE = "Free for research and education.";

    final Process process;
    final int port;

    CatalogueStandInProcess(File dir) throws IOException {
        File catalogue = new File(dir, "catalogue");
        write(new File(catalogue, "users.properties"), "admin=admin\n");
        write(new File(catalogue, "datasets/sst/record.properties"),
                "title=Sea surface temperature\ndate=2009-03-12\nfile=sst.txt\naccess=private\n"
                        + "description=SST daily means\nlicence=" + SST_LICENCE + "\n");
        write(new File(catalogue, "datasets/sst/sst.txt"), "1 22.4\n2 22.6\n");
        write(new File(catalogue, "datasets/depth/record.properties"),
                "title=Soundings\ndate=2007-06-20\nfile=depth.xyz\naccess=public\ndescription=Depth soundings\n");
        write(new File(catalogue, "datasets/depth/depth.xyz"), "115.1 -31.9 -210\n");

        // When the basedir system property is set it names the project folder. Otherwise the
        // working directory is used, and the relative source path below must resolve from it.
        File root = new File(System.getProperty("basedir", new File("").getAbsolutePath()));
        File source = new File(root, "stubs/csw/CatalogueStandIn.java");
        // Running java directly on a .java file compiles and runs it from source in one step,
        // using the same Java installation as the tests. Port 0 and the catalogue path are its
        // arguments. Merging stderr into stdout lets one reader see both, so a start-up error
        // becomes the first line.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", source.getPath(), "0",
                catalogue.getPath()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // This blocks until the process prints its first line, and returns null if the process
        // ends first. String.valueOf turns that null into "null", so the match below simply fails.
        String line = out.readLine();
        Matcher m = Pattern.compile("localhost:(\\d+)").matcher(String.valueOf(line));
        // Without a localhost port in the line, the process is stopped before throwing, so it does
        // not outlive the failed constructor.
        if (!m.find()) {
            stop();
            throw new IOException("stand-in did not start: " + line);
        }
        port = Integer.parseInt(m.group(1));
        // keep reading its log so that it never blocks on a full pipe
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                }
            } catch (IOException e) {
            }
        });
        // A daemon thread does not hold the test JVM open while it waits for more output.
        drain.setDaemon(true);
        drain.start();
    }

    String url() {
        return "http://localhost:" + port;
    }

    void stop() throws IOException {
        // destroy asks the process to end. waitFor then gives it up to ten seconds, after which
        // stop returns without forcing it.
        process.destroy();
        try {
            process.waitFor(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the interrupt flag, so it is set again for the
            // caller to see.
            Thread.currentThread().interrupt();
        }
    }

    static void write(File f, String text) throws IOException {
        // Parent folders such as datasets/sst are created first, because Files.write does not
        // create them.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
