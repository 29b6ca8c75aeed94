package au.jalrara.server;

import au.jalrara.JavaProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs a main class (a server, or a client that may wait for one) in its own JVM in
 * the background (the test classpath and the build's JDK flags, as JavaProcess does), collects its
 * output and stops it.
 */
public final class ServerProcess {

    private final Process process;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private final Thread reader;

    public ServerProcess(File dir, String extraClasspath, String mainClass, String... args) throws Exception {
        process = new ProcessBuilder(JavaProcess.command(extraClasspath, mainClass, args)).directory(dir).redirectErrorStream(true).start();
        reader = new Thread() {
            public void run() {
                try {
                    InputStream in = process.getInputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0;)
                        synchronized (out) {
                            out.write(buf, 0, n);
                        }
                } catch (Exception e) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /** A port that was free on this machine a moment ago. */
    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public String output() {
        synchronized (out) {
            return out.toString();
        }
    }

    /** Waits until the output holds the text; fails with the output after 60 seconds. */
    public void awaitOutput(String text) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!output().contains(text)) {
            if (System.currentTimeMillis() > end || !process.isAlive())
                throw new AssertionError("no '" + text + "' in:\n" + output());
            Thread.sleep(100);
        }
    }

    /** Waits up to the given seconds for the process to end by itself, then for its last output. */
    public boolean awaitExit(int seconds) throws Exception {
        if (!process.waitFor(seconds, TimeUnit.SECONDS))
            return false;
        reader.join(10000);
        return true;
    }

    public int exitValue() {
        return process.exitValue();
    }

    public boolean isAlive() {
        return process.isAlive();
    }

    /** Kills the process if it is still running. */
    public void stop() throws Exception {
        if (process.isAlive()) {
            process.destroyForcibly();
            process.waitFor(30, TimeUnit.SECONDS);
        }
    }
}
