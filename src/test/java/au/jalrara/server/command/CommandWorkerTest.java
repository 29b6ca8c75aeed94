/*
 * Tests a command worker over a real loopback TCP connection, and the expiry rule of a client's
 * command stack. serveOne starts a thread that accepts one socket, wraps it in a SumWorker and
 * registers it with the Supervisor, while the test's own client sends commands and polls for
 * replies by name. The @After step removes every worker from the supervisor and closes the
 * listener, so each test leaves no open port. The second test skips the network and fills the
 * stack directly with commands stamped by their received time.
 */
package au.jalrara.server.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.util.Supervisor;
import au.jalrara.server.ServerException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

public class CommandWorkerTest {

    /** Answers "get-sum { a = ..; b = ..; }" with "sum { value = a+b; }". */
    static class SumWorker extends CommandWorker {
        /**
         * The connector passed in is what sendCommand writes replies to; here it is always the
         * server side of the accepted socket.
         */
        SumWorker(CommandConnector c) {
            super(c);
        }

        /**
         * Reads a and b as integers, so a sent as the string "2" still sums. A missing b makes
         * decoding fail before any reply is sent, and the test expects the error to reach the
         * client under the reply name "sum".
         */
        protected void handleCommand(Command cmd) throws CommandDecodeException, IOException, ServerException {
            CommandDecoder d = new CommandDecoder(cmd);
            int sum = d.getParameter("a").getInteger() + d.getParameter("b").getInteger();
            d.decodingComplete();
            Command reply = new Command("sum");
            reply.addParameter("value", sum);
            // Reads a back from the raw command as a string, so a sent as "2" yields "2;"; this
            // shows that the value's text form survives the trip.
            reply.addParameter("text", d.getCommand().getParameterByName("a").getStringValue() + ";");
            sendCommand(reply);
        }
    }

    /**
     * Set by serveOne and closed in stop; it stays null in the test that never opens a socket.
     */
    private ServerSocket listener;

    private final Supervisor supervisor = new Supervisor();

    @After
    public void stop() throws Exception {
        supervisor.removeAllWorkers();
        if (listener != null)
            listener.close();
    }

    /** Accepts one connection on a free local port and hands it to a SumWorker, as ServerApp does. */
    private SumWorker[] serveOne() throws Exception {
        // Port 0 lets the system pick a free port, and the backlog of 1 queues the client's
        // connect even if it happens before accept runs.
        listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // A one-element array, so the accept thread can publish the worker and the test can read
        // it; the array also serves as the lock for both sides.
        final SumWorker[] worker = new SumWorker[1];
        new Thread() {
            public void run() {
                try {
                    Socket s = listener.accept();
                    // Creating and publishing the worker under the lock means a test reading
                    // worker[0] under the same lock sees it fully registered.
                    synchronized (worker) {
                        worker[0] = new SumWorker(new RemoteCommandClient(s));
                        supervisor.addWorker(worker[0]);
                        worker.notifyAll();
                    }
                } catch (IOException e) {
                }
            }
        }.start();
        return worker;
    }

    /**
     * Polls getReply every 50 ms, up to 300 times (about 15 seconds), and fails the test if no
     * command of that name has arrived by then.
     */
    private static Command awaitReply(RemoteCommandClient client, String name) throws Exception {
        for (int i = 0; i < 300; i++) {
            Command c = client.getReply(name);
            if (c != null)
                return c;
            Thread.sleep(50);
        }
        throw new AssertionError("no reply '" + name + "'");
    }

    @Test(timeout = 60000)
    public void requestsRepliesAndErrorRepliesRoundTripOverTcp() throws Exception {
        SumWorker[] worker = serveOne();
        RemoteCommandClient client = new RemoteCommandClient("localhost", listener.getLocalPort());

        Command req = new Command("get-sum");
        // a is sent as a string and b as an integer, so 2 + 40 traces to the expected value 42.
        req.addParameter("a", "2");
        req.addParameter("b", 40);
        client.sendCommand(req);
        Command reply = awaitReply(client, "sum");
        assertEquals(42, reply.getParameterByName("value").getInteger());
        assertEquals("2;", reply.getParameterByName("text").getStringValue());
        assertNull(reply.getSubCommandsByName("error"));

        // b missing: the worker answers under the same reply name with an error, and goes on
        Command bad = new Command("get-sum");
        bad.addParameter("a", 1);
        client.sendCommand(bad);
        Command err = awaitReply(client, "sum");
        assertEquals("syntax", err.getParameterByName("error-type").getStringValue());
        assertEquals("Could not locate the parameter 'b'.", err.getParameterByName("message").getStringValue());
        Command nested = err.getSubCommandsByName("error")[0];
        assertEquals("Could not locate the parameter 'b'.", nested.getParameterByName("message").getStringValue());

        // Sending the good request again proves the worker is still running after answering with
        // an error.
        client.sendCommand(req);
        assertEquals(42, awaitReply(client, "sum").getParameterByName("value").getInteger());

        // closing the client ends the worker on the server
        client.close();
        // Replies have already arrived, so the accept thread has set worker[0]; reading it under
        // the lock still gives a consistent view.
        SumWorker w;
        synchronized (worker) {
            w = worker[0];
        }
        // Polls for up to about 15 seconds for the worker to notice that its socket has closed.
        for (int i = 0; i < 300 && !w.hasFinished(); i++)
            Thread.sleep(50);
        assertTrue(w.hasFinished());
    }

    @Test(timeout = 20000)
    public void oldestValidDropsExpiredCommands() throws Exception {
        // An anonymous subclass with no overrides, used only to reach the stack and
        // getNextCommand.
        CommandClient client = new CommandClient() {
        };
        long now = System.currentTimeMillis();
        Command expired = new Command("expired");
        // Stamped 1000 ms beyond MAX_STACK_TIME, so it counts as expired whatever that limit is.
        expired.setReceived(now - CommandClient.MAX_STACK_TIME - 1000);
        Command older = new Command("older");
        older.setReceived(now - 2000);
        Command newer = new Command("newer");
        newer.setReceived(now - 1000);
        // Inserted newer, expired, older, so a result of older shows that the oldest valid command
        // is chosen, not the first inserted.
        client.stack.add("newer", newer);
        client.stack.add("expired", expired);
        client.stack.add("older", older);

        assertSame(older, client.getNextCommand());
        // A size of 2 means only the expired entry was dropped; the returned command stays on the
        // stack.
        assertEquals(2, client.stack.size());
        assertNotNull(client.stack.get("newer"));
        assertNull(client.stack.get("expired"));
    }
}
