package au.jalrara.server.command;

import au.jalrara.app.util.TimeoutThread;
import au.jalrara.server.ServerException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Implementation of a <tt>CommandClient</tt> that connects to a remote <tt>CommandServer</tt>.
 */
public class RemoteCommandClient extends CommandClient {

    Socket socket;

    /**
     * Create an remote client connection.
     * 
     * @param host the address to connect to
     * @param port the port to connect to
     * @throws IOException thrown if create Socket fails.
     */
    public RemoteCommandClient(String host, int port) throws IOException {
        this(new Socket(host, port));
    }

    /**
     * Creates an remote client connector using the specified socket.
     * 
     * @param s the socket
     * @throws IOException thrown if create the streams or starting the thread fails.
     */
    public RemoteCommandClient(Socket s) throws IOException {
        // Runs only while the socket streams are being opened, and is cancelled once both exist.
        final TimeoutThread timeout = new TimeoutThread(4000L);
        timeout.start();
        if (socket != null) {
            try {
                close();
            }
            catch (ServerException e) {
                error(e, 1536);
            }
        }
        socket = s;
        in = new CommandInputStream(new InputStreamReader(socket.getInputStream()));
        // The PrintWriter flushes automatically on println, printf and format.
        out = new CommandOutputStream(new PrintWriter(socket.getOutputStream(), true));
        timeout.cancel();
        // Started last, so the reading thread sees in and out already set.
        new Thread(this).start();
    }

    /**
     * Close the connector and the internal socket.
     */
    @Override
    public boolean close() throws ServerException {
        try {
            // The connector is closed before its socket. Any failure is logged and reported as
            // false, so this method never throws.
            boolean b = super.close();
            socket.close();
            return b;
        }
        catch (Exception e) {
            error(e);
            return false;
        }
    }

    /**
     * Tests that this connector is still open and connected. Tests the internal socket is closed and
     * connected.
     * 
     * @return Returns true if the connector is closed.
     */
    @Override
    public boolean isClosed() {
        // Open only while the connector, the socket and its connection all still are. Any one of
        // them failing counts as closed.
        if ((!super.isClosed()) && (!socket.isClosed()) && socket.isConnected()) return false;
        return true;
    }

    /**
     * Tests if this connector can create clone connectors of itself.
     * 
     * @return true if this connector can create clone connectors of itself
     */
    @Override
    public boolean isClonable() {
        return true;
    }

    /**
     * Creates a clone connector of this connector. A new socket connection is made to the current
     * server.
     * 
     * @return Returns a new connector
     */
    @Override
    public CommandConnector getCloned() throws IOException {
        if (isClosed()) return null;
        // Opens a new connection to the same remote address and port. A closed connector gives
        // null.
        return new RemoteCommandClient(socket.getInetAddress().getHostAddress(), socket.getPort());
    }

    /**
     * Retrieves the stacked reply from the server corresponding to the given command name and remove
     * the reply from the stack.
     * 
     * @param cmdName the command name
     * @return the reply
     */
    @Override
    public Command getReply(String cmdName) throws ServerException {
        if (stack.containsKey(cmdName)) {
            // Removing the entry means each reply is returned once. Later calls for the same name
            // get null until another reply is stacked.
            Command c = stack.get(cmdName);
            stack.remove(cmdName);
            return c;
        }
        return null;
    }

    /**
     * Tests if the super class is ready, the internal socket is not null connected and not closed.
     * 
     * @return Returns true is the connector is ready to send/receive commands.
     */
    @Override
    protected boolean isReady() {
        if (super.isReady() && (socket != null) && socket.isConnected() && (!socket.isClosed())) return true;
        return false;
    }

    /**
     * Returns the connection description
     * 
     * @return the connection description
     */
    @Override
    public String getConnectionDescription() {
        // getHostName may perform a reverse name lookup and so can block.
        return "Socket Connection: " + socket.getInetAddress().getHostAddress() + " ["
        + socket.getInetAddress().getHostName() + "]";
    }

}
