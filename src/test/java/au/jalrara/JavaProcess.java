package au.jalrara;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a main class in its own JVM, with the test classpath and the JDK flags of the build,
 * for programs that end with System.exit.
 */
public final class JavaProcess {

    public final int exitCode;

    public final String output;

    private JavaProcess(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    /**
     * The command that starts mainClass with the test classpath (and extraClasspath, when not
     * null) and the build's JDK flags.
     */
    public static List<String> command(String extraClasspath, String mainClass, String... args) {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.addAll(Arrays.asList(System.getProperty("jdk.flags").trim().split("\\s+")));
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path") + (extraClasspath == null ? "" : File.pathSeparator + extraClasspath));
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        return cmd;
    }

    public static JavaProcess run(File dir, String mainClass, String... args) throws Exception {
        List<String> cmd = command(null, mainClass, args);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("timed out: " + cmd);
        }
        return new JavaProcess(p.exitValue(), out.toString("UTF-8"));
    }
}
