/*
 * Command-line client for the server's shutdown port: it connects to the given host and port,
 * sends one message line and exits. The default message is ServerApp.SHUTDOWN, which stops the
 * server. Any other message, given with -m, is answered with a status line, which the client reads
 * and prints.
 */
package au.jalrara.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class ShutdownClient 
{
    static String message = ServerApp.SHUTDOWN;
    
    public static void main(String[] args) 
    {
        if (args == null || args.length < 2) usage();
        String port = null;
        String url = null;
        int p = ServerApp.DEFAULT_SHUTDON_PORT;
        // The loop stops one short of the end because each flag consumes the next argument; for
        // example "-u host -p 55601" sets url to host and p to 55601, while a flag in last place
        // is ignored. An unknown flag also skips one argument.
        for (int i = 0; i < (args.length - 1); i++) 
        {
             if (args[i].startsWith("-p")) 
             {
                 port = args[++i];
             } else if (args[i].startsWith("-u")) 
             {
                 url = args[++i];
             } else if (args[i].startsWith("-m")) 
             {
                 message = args[++i];
             } else 
             {
                 i++;
             }
        } 
        // usage() exits, so execution stops here when no -u was given.
        if (url == null) usage();
        if (port != null) 
        {
            try {
                p = Integer.valueOf(port).intValue();
            } catch (Exception ex) {
                System.out.println("Invalid port: " + port);
                usage();
            }
        }    
        System.out.println("Trying to contact: " + url + ":" + p);
        try 
        {
            Socket socket = new Socket (url, p);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())); 
            writer.write(message + "\n");
            writer.flush();
            // Only a non-shutdown message gets a reply line, so only then does the client wait to
            // read one.
            if (!ServerApp.SHUTDOWN.equals(message)) 
            {
                   BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));                
                   String l = null;
                   l = reader.readLine();
                   System.out.println("RUNNING: " + l);
                   reader.close();
            }            
            writer.close();
            socket.close();
        } catch(Exception e) { 
           e.printStackTrace();
           // Exit status 1 marks a failed contact and 0 success; usage() also exits with 0.
           System.exit(1);
        }
        System.exit(0);
    }
    
    private static void usage()
    {
        System.out.println("Usage: [-p <target port>] -u <target url>");
        System.exit(0);
    }
    
}
