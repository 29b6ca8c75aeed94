/*
 * Runs a TCP server on two listening sockets: one for client connections and one for a control
 * channel that can stop the whole application. Either the int constructor or initialise(), which
 * reads the -port and -port_shutdown parameters, starts a thread that executes run(). run() opens
 * both sockets and starts a ShutdownRunner and a ServerRunner on them. Each connection
 * ServerRunner accepts is turned into a Worker by the subclass's createWorker and handed to the
 * shared Supervisor. shutdown() closes the control socket, stops the client runner and closes its
 * socket, then stops the thread and removes all workers before the parent shutdown runs.
 */
package au.jalrara.server;

import au.jalrara.app.util.LoggableThread;
import au.jalrara.app.util.Supervisor;
import au.jalrara.app.util.Worker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

public abstract class ServerApp extends au.jalrara.app.LoggableApp implements java.lang.Runnable {
        
    /**
     * A line equal to this, sent to the shutdown port (surrounding whitespace is allowed), makes
     * the server call shutdown(); ShutdownClient sends it by default.
     */
    public static final String SHUTDOWN = "a lot to be said for getting out of here!";
    public static final int DEFAULT_SHUTDON_PORT = 55600;
            
    /**
     * Stays -1 until setPort is called from a constructor or from initialise().
     */
    protected int port = -1;
    /**
     * Shutdown port, which keeps 55600 unless another value is set; main passes 0, which fails the
     * above-1024 check, so its control socket opens on 55600.
     */
    protected int sport = DEFAULT_SHUTDON_PORT;

    protected ServerSocket socket;
    protected ServerSocket shutdownSocket;

    protected Supervisor supervisor;
    
    protected ServerRunner runner;
    protected ShutdownRunner shutdownRunner;

    protected LoggableThread thread;
    /**
     * When true, run() calls initSSL() and opens the client socket through the default SSL factory
     * instead of as a plain ServerSocket.
     */
    protected boolean encrypted = false;
               
    /**
     * Serving starts at once; supervisor is created before the thread starts, so it exists before
     * run() creates the runner that hands it workers.
     */
    private ServerApp(int port, int sPort) {
        super();
        setPort(port);
        // Any value up to 1024, including 0, leaves the default shutdown port in place.
        if (sPort > 1024) {
           setSPort(sPort);
        }
        thread = new LoggableThread(this);        
        supervisor = new Supervisor();
        thread.start();
    }
            
    protected ServerApp() {
        super();
    }

    protected ServerApp(String[] args) {
        super(args);
    }

    /**
     * Unlike the int constructor, this takes any -port_shutdown value as given, with no lower
     * bound.
     */
    protected void initialise() {
        setPort(getParameters().getInteger("-port"));
        if (getParameters().contains("-port_shutdown")) {
           setSPort(getParameters().getInteger("-port_shutdown"));
        }
        thread = new LoggableThread(this);        
        supervisor = new Supervisor();
        thread.start();
    }
                    
    /**
     * Executes on the thread started by a constructor or by initialise(); a failure opening either
     * socket is logged and leads to a full shutdown.
     */
    public void run() {
           info("Starting Server", "shutdown port:  " + getSPort());
           info("Starting Server", "server port:  " + getPort());            
           try {
               // The control socket is opened first, so a failure here leaves no client socket
               // open.
               shutdownSocket = new ServerSocket (getSPort());
               if (this.isEncrypted()) {
                   // initSSL runs before the default SSL factory is fetched, so whatever it
                   // prepares is in place when the factory creates the socket.
                   this.initSSL();
                   socket = SSLServerSocketFactory.getDefault().createServerSocket (this.getPort());
                   ((SSLServerSocket)socket).setNeedClientAuth(false);
               } else {
                   socket = new ServerSocket (getPort());
               }    
               shutdownRunner = new ShutdownRunner(this.shutdownSocket);    
               shutdownRunner.start();
               runner = new ServerRunner(this.socket);                   
               runner.start();
           }
           catch(Exception ex) {
               this.error(ex);               
               this.shutdown();
          }
    }    
    
    /**
     * Shut down the application.
     */
    protected void shutdown()
    {
           info("Shutting down Server", "shutdown port:  " + this.sport);
           info("Shutting down Server", "server port:  " + this.port);            
           try {
               // The null checks cover a run() that failed before one or both sockets were opened.
               if (shutdownSocket != null) {
                   shutdownSocket.close();
               }
               if (socket != null) {
                   // The runner is told to stop before its socket closes; closing the socket makes
                   // a blocked accept throw a SocketException, which ServerRunner only logs at
                   // debug level.
                   runner.doStop();
                   socket.close();
               }
               thread.doStop();
               supervisor.removeAllWorkers();
           }
           catch(Exception ex) {
               this.error(ex);
           }
           // The parent shutdown still runs when a close above threw, because that exception is
           // caught and logged.
           this.info("Shut down Server... done!");
           super.shutdown();
    }    
    
    protected abstract Worker createWorker(Socket sock) throws IOException;
    
    protected abstract void initSSL();
    
    /**
     * Serves the control port: a line equal to SHUTDOWN stops the server, and any other line gets
     * a one-line reply naming the client port.
     */
    private class ShutdownRunner extends LoggableThread {
        
        ServerSocket socket;
          
        protected ShutdownRunner(ServerSocket s) {
            socket = s;
        }
        
        /**
         * Accepts one control connection per call and reads lines until the peer closes the
         * stream; the finally block closes that connection whatever happens.
         */
        protected void whileRun() {
            Socket s = null;
            try {
                s = socket.accept();
                BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream()));
                String l = null;
                while ((l = reader.readLine()) != null) {
                     if (l.trim().equals(SHUTDOWN)) {
                         ServerApp.this.shutdown();
                     } else {
                         debug("whileRun", "Received status command: " + l);
                         // A new writer is wrapped around the same output stream for each status
                         // line and flushed at once, because ShutdownClient waits for exactly one
                         // reply line.
                         BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream())); 
                         writer.write("listening on: " + port + " ...\n");
                         writer.flush();
                     }
                }    
            } catch (java.lang.Exception ex) {
              error(ex);
            } finally {
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException ex) {
                        error(ex);
                    }
                }
            }        
        }
    
    }    

 
    /**
     * Accepts client connections and turns each one into a Worker registered with the supervisor.
     */
    private class ServerRunner extends LoggableThread {
        
        ServerSocket socket;
        /**
         * Set after an SSL failure; once it is true, accepted sockets are no longer passed to
         * createWorker.
         */
        boolean stopped = false;
          
        protected ServerRunner(ServerSocket s) {
            socket = s;
        }
        
        protected void whileRun() {
            try {
                Socket s = socket.accept();
                // A socket accepted after stopped has been set gets no worker.
                if (s != null && ! stopped) {
                    Worker r = createWorker(s);
                    supervisor.addWorker(r);
                }
            } catch (SocketException se ) {
                this.debug("run", "Exiting Socket: " + se.getMessage());
            } catch (SSLException se) {
                // An SSL error shuts down the whole application, not just this connection.
                this.error(se);
                shutdown();
                this.stopped = true;
            } catch (java.lang.Exception ex) {
              error(ex);
            }        
        }    
 
    }
    
    /**
     * Test worker used by main: it echoes each received line back and stops on a line beginning
     * with exit, or when the work is aborted.
     */
    private static class TestRunner extends au.jalrara.app.util.LoggableWorker {
        
        Socket socket;
        
        protected TestRunner(Socket s) {
            socket = s;
        }
        
        /**
         * Prints every system property to standard output, then echoes client lines. Unless an
         * exception occurs, it always ends by writing closed. The finally block closes the reader,
         * the writer and the socket in separate try blocks, so one failing close does not skip the
         * others.
         */
        public void work(int id) {
            BufferedReader reader = null;
            BufferedWriter writer = null;
            try {
                String line = null;
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                Properties sysprops = System.getProperties();
                Iterator it = sysprops.entrySet().iterator();
                Map.Entry entry = null;
                while (it.hasNext()) {
                    entry = (Map.Entry)it.next();
                    System.out.println(entry.getKey() + "=" + entry.getValue());
                }
                // an abort request sets the work state to ABORTED
                while ((line = reader.readLine()) != null && this.getWorkState() != ABORTED) {
                    System.out.println("Received: " + line);
                    writer.write("Test Runner received: " + line + "\n");
                    // The prefix match ignores case, so EXIT and exit both end the session; bye is
                    // not flushed here but goes out with closed below.
                    if (line.toLowerCase().startsWith("exit")) { 
                         writer.write("bye...\n");
                         break;
                    }
                    writer.flush();
                }
                // True only when the loop ended because the work state became ABORTED, not because
                // of end of stream or exit.
                if (this.getWorkState() == ABORTED) { 
                    writer.write("forced abort...\n");
                }
                writer.write("closed\n");
                writer.flush();
            } catch (Exception ex) {
            } finally {
                try {
                    if (reader != null) reader.close();
                } catch (Exception ex) {
                }    
                try {
                    if (writer != null) writer.close();
                 } catch (Exception ex) {
                 }        
                try {
                   if (socket != null) socket.close();
                 } catch (Exception ex) {
                 }        
             }
          }
    }
      
    /**
     * Starts a demo server on client port 2000 with the default shutdown port; the anonymous
     * subclass serves every connection with a TestRunner and does no SSL setup. The constructor
     * starts the thread itself, so nothing more needs to be called.
     */
    public static void main(String[] args) {
    
        new ServerApp(2000, 0) {
        
            /**
             * Runs a client runner
             */
            protected Worker createWorker(Socket socket) {
                return new TestRunner(socket);
            }
            
            protected void initSSL() {};
            
        };
    }

	/**
	 * @return Returns the port.
	 */
	protected int getPort() {
		return port;
	}
	/**
	 * @param port The port to set.
	 */
	protected void setPort(int port) {
		this.port = port;
	}
    
  	/**
  	 * The shutdown port that run() uses to open the control socket.
  	 */
  	protected int getSPort() {
		return sport;
	}
	protected void setSPort(int sport) {
		this.sport = sport;
	}

    /**
     * @return Returns the encrypted.
     */
    protected boolean isEncrypted() {
        return encrypted;
    }
    /**
     * @param encrypted The encrypted to set.
     */
    protected void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }
}
