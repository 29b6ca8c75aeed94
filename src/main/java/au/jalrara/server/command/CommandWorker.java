package au.jalrara.server.command;

import au.jalrara.app.util.LoggableWorker;
import au.jalrara.server.ServerException;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;

/**
 * A helper class for the creation of command worker threads. This class handles much of the
 * thread control operations.
 */
public abstract class CommandWorker extends LoggableWorker {
    /**
     * Supplies incoming commands and carries the replies. Once it reports closed, hasFinished ends
     * the work loop.
     */
    CommandConnector connector = null;

    /**
     * Create an worker using the specified CommandConnector.
     * 
     * @param c the command connector
     */
    protected CommandWorker(CommandConnector c) {
        super();
        connector = c;
    }

    /**
     * Create an worker using the specified name and CommandConnector.
     * 
     * @param c the command connector
     * @param name the thread name
     */
    protected CommandWorker(CommandConnector c, String name) {
        super(name);
        connector = c;
    }

    /**
     * Create an worker using the specified name, description and CommandConnector
     * 
     * @param c the command connector
     * @param name the thread name
     * @param desc the thread description
     */
    protected CommandWorker(CommandConnector c, String name, String desc) {
        super(name, desc);
        connector = c;
    }

    /**
     * Extend this method to create the command handling implementation.
     * 
     * @param cmd the command to be handled.
     * @throws CommandDecodeException Thrown if an error in the command is detected.
     * @throws IOException Thrown if an error when accessing the data source
     * @throws ServerException Thrown if an error accessing the server
     */
    protected abstract void handleCommand(Command cmd) throws CommandDecodeException, IOException, ServerException;

    /**
     * The worker run method. Handles incoming commands until the worker has finished.
     * 
     * @param workerId the identity of the worker
     */
    public void work(int workerId) {
        workId = workerId;

        while (!hasFinished()) {
            // Declared outside the try so the catch blocks can address the error reply. It is
            // still null if the failure came before getName.
            String cmdName = null;
            try {
                Command cmd = connector.getNextCommand();

                // When there is nothing new to handle, wait 600 ms before polling again. An
                // interrupt only cuts the wait short.
                if (cmd == null || cmd.isRead()) {
                    try {
                        Thread.sleep(600);
                    }
                    catch (Exception ex) {
                    }
                    continue;
                }
                cmdName = cmd.getName();

                if (isLevelEnabled(METRIC)) {
                    metric("work-" + workId + "-handleCommands", cmdName);
                }

                // Marked read before removal, so the check above skips this command if it is
                // returned again. Both come before handling, so a command that fails is not
                // handled again.
                cmd.setRead(true);
                connector.removeLastCommand(cmd);
                handleCommand(cmd);

            }
            catch (CommandDecodeException ex) {
                // Decode and server errors are reported back to the client, and the loop goes on
                // to the next command.
                error("work-" + workId, ex, true);
                sendError(extractCommand(cmdName), "syntax", ex);
            }
            catch (ServerException ex) {
                error("work-" + workId, ex, true);
                sendError(extractCommand(cmdName), "syntax", ex);
            }
            catch (EOFException ex) {
                // The stream has ended, so the connector is closed, which hasFinished checks.
                cleanup();
            }
            catch (SocketException ex) {
                // This catch and the EOFException catch must stay ahead of the IOException catch,
                // since both are subclasses of IOException. A connection reset is logged only at
                // debug level; other socket failures abort the worker.
                if ((ex != null) && ("Connection reset".equals(ex.getMessage()))) {
                    debug("work-" + workId, ex.getMessage());
                }
                else {
                    error(ex);
                    abort();
                }
                cleanup();
            }
            catch (IOException ex) {
                // Any other I/O error gets an "i/o" error reply before the worker aborts.
                error("work-" + workId, ex, true);
                sendError(extractCommand(cmdName), "i/o", ex);
                abort();
            }

        }

    }

    /**
     * Sends reply command only with no parameters
     * 
     * @param name the command name
     * @return Returns true if the operation was successful.
     * @throws ServerException Thrown if there has been an error writing to the connection.
     */
    protected boolean sendCommand(String name) throws ServerException {
        return sendCommand(new Command(name));
    }

    /**
     * Sends a command
     * 
     * @param command the command to send
     * @return Returns true if the operation was successful.
     * @throws ServerException Thrown if there has been an error writing to the connection.
     */
    protected boolean sendCommand(Command command) throws ServerException {
        // Always returns true. A failed send shows up only as a ServerException.
        connector.sendCommand(command);
        return true;
    }

    /**
     * Send an error reply to requested command.
     * 
     * @param reply The command name to send
     * @param errorType The error type parameter value
     * @param ex The exception to send
     */
    protected void sendError(String reply, String errorType, Exception ex) {
        try {
            // The reply carries error-type and message both as its own parameters and inside a
            // nested "error" command.
            Command cmd = new Command(reply);
            cmd.addParameter("error-type", errorType);
            cmd.addParameter("message", ex.getMessage());
            Command err = new Command("error");
            err.addParameter("error-type", errorType);
            err.addParameter("message", ex.getMessage());
            cmd.addCommand(err);
            sendCommand(cmd);
        }
        catch (ServerException ioex) {
            // A failed error reply is logged, never thrown, so the work loop keeps running.
            error("sendError", ioex);
        }
    }

    /**
     * Helper method to mangle command names. 'get-xyz' becomes 'xyz'. Assumes commands starting with
     * 'get-' are the only ones that don't mirror the command name when replying.
     * 
     * @param cmd The input command name
     * @return The output, mangled, command name
     */
    protected String extractCommand(String cmd) {
        if (!valid(cmd)) return cmd;
        if (cmd.startsWith("get-")) {
            // Drops the 4-character "get-" prefix, so "get-status" becomes "status".
            return cmd.substring(4);
        }
        return cmd;
    }

    /**
     * Calls worker abort and cleanup
     */
    @Override
    public void abort() {
        super.abort();
        cleanup();
    }

    /**
     * Tests the abort flag and if the connector is closed
     * 
     * @return The abort flag and the connector state.
     */
    @Override
    public boolean hasFinished() {
        // A closed connector also ends the loop, even when abort was never called.
        if (super.hasFinished() || connector.isClosed()) return true;
        return false;
    }

    /**
     * Cleanup method called after an abort call. Calls close on the connector.
     */
    protected void cleanup() {
        try {
            connector.close();
        }
        catch (Exception e) {
            error(e, 1536);
        }
        trace("cleanup", "Cleanup finished, closing.");
    }

}
