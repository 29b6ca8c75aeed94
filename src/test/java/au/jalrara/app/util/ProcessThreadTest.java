/*
 * Runs a shell that prints 50000 lines to stderr and then 50000 to stdout, more than the pipes can
 * hold. ProcessThread must drain both streams, or the child blocks and join never returns; the
 * timeout turns that hang into a failure. The test needs sh and seq.
 */
package au.jalrara.app.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class ProcessThreadTest {

    @Test(timeout = 20000)
    public void collectsOutputLargerThanThePipes() throws Exception {
        ProcessThread t = new ProcessThread(new ProcessBuilder("sh", "-c", "seq 50000 >&2; seq 50000").start());
        t.setOutBuffer(new ArrayList<String>());
        t.setErrorBuffer(new ArrayList<String>());
        t.start();
        t.join();
        assertEquals(50000, t.getOutBuffer().size());
        assertEquals(50000, t.getErrorBuffer().size());
    }
}
