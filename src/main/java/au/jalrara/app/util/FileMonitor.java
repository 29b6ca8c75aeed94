package au.jalrara.app.util;

import au.jalrara.app.Constants;
import au.jalrara.app.util.event.CancelHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Observable;
import java.util.Observer;

/**
 * Monitors a specified text file, but ensuring it is a text file is
 * your responsibility. Any observers are passed each new non-blank line
 * that is appended to the monitored file.
 */
public class FileMonitor extends Observable implements Runnable, CancelHandler {
    
    RandomAccessFile in;
    File f;
    long refreshTime = 5000;
    volatile boolean stop = false;
    /**
     * Starts at 0, so the first poll of a non-empty file reads from initialPos.
     */
    long lastModifiedLength = 0;
    
    long currentModifiedLength = 0;
    
    long bytesToSkip;
    
    long initialPos = 0;
    
    int aheadLimit = 1024*3;
    LoggerInterface logger = null;
    boolean started = false;
    
    /**
     * Create a FileMonitor which monitors the current content of the
     * specified file. Here the refresh rate is 5000 milliseconds and
     * 3K prior content of the file is made available.
     * @param f String FileSpec
     * @param lf logger for errors
     */      
    public FileMonitor(String f, LoggerInterface lf) {
        this(new File(f), lf);
    }
    
    /**
     * Create a FileMonitor which monitors the current content of the
     * specified file. This specifies the refresh rate.
     * @param f String FileSpec
     * @param refereshRate in milliseconds
     * @param lf logger for errors
     */      
    public FileMonitor(String f, long refereshRate, LoggerInterface lf) {
        this(new File(f), lf);
        refreshTime = refereshRate;
    }
    
    /**
     * Create a FileMonitor which monitors the current content of the
     * specified file. This specifies the refresh rate.
     * @param f File FileSpec
     * @param refereshRate in milliseconds
     * @param lf logger for errors
     */      
    public FileMonitor(File f, long refereshRate, LoggerInterface lf) {
        this(f, lf);
        refreshTime = refereshRate;
    }
    
    /**
     * Create a FileMonitor which monitors the current content of the
     * specified file. 
     * @param f File FileSpec
     * @param lf logger for errors
     */      
    public FileMonitor(File f, LoggerInterface lf) {
        this(f);
        logger = lf;
    }
    
    /**
     * Create a FileMonitor which monitors the current content of the
     * specified file. Here the refresh rate is 5000 milliseconds and
     * 3K prior content of the file is made available.
     * @param f String FileSpec
     */      
    public FileMonitor(String f) {
        this(new File(f));
    }
    
    /**
     * Create a FileMonitor which monitors the current content of the
     * specified file. This specifies the refresh rate and
     * 3K prior content of the file is made available.
     * @param f String FileSpec
     * @param refereshRate in milliseconds
     */      
    public FileMonitor(String f, long refereshRate) {
        this(new File(f));
        refreshTime = refereshRate;
    }
    
    /**
     * Create a FileMonitor which monitors the current content of the
     * specified file. This specifies the refresh rate and
     * 3K prior content of the file is made available.
     * @param f File FileSpec
     * @param refereshRate in milliseconds
     */      
    public FileMonitor(File f, long refereshRate) {
        this(f);
        refreshTime = refereshRate;
    }

    /**
     * Create a FileMonitor which monitors the current content of the
     * specified file. Here the refresh rate is 5000 milliseconds and
     * 3K prior content of the file is made available.
     * @param f File FileSpec
     */      
    public FileMonitor(File f) {
        // Starts at most aheadLimit (3072) bytes before the current end. A 10000-byte file starts
        // at byte 6928, which may fall mid-line.
        this.f = f;
        currentModifiedLength = f.length();
        if (currentModifiedLength > aheadLimit)
            bytesToSkip = currentModifiedLength - aheadLimit;
        else
            bytesToSkip = 0;
        // A missing file is ignored here. File.length() then gives 0, so run() reads the file from
        // the start once it appears.
        try {
            in = new RandomAccessFile(f, "r");
            in.seek(bytesToSkip);
            initialPos = in.getFilePointer();
        } catch (FileNotFoundException e) {
        } catch (IOException ioe) {
            error(ioe);
        }
    }
    
    public void run() {
        String line = null;
        long lastPos = initialPos;
        while (!stop) {
            try {
                if (in != null)
                    in.close();
                in = new RandomAccessFile(f, "r");
                currentModifiedLength = f.length();
                // Changes are detected by length only, so a rewrite to the same length is not
                // read.
                if (lastModifiedLength != currentModifiedLength) {
                    //File altered, continue reading from the last position...
                    if (currentModifiedLength < lastPos)
                        lastPos = 0;
                    in.seek(lastPos);
                    // Each line is published on the pass after it is read, and blank lines are
                    // skipped. An unterminated last line is delivered as it stands, and its
                    // remainder later arrives as a separate line. readLine maps each byte to one
                    // char.
                    do {
                        if (line != null && line.trim().length() > 0) {
                            setChanged();
                            // Observers run on the monitor thread.
                            notifyObservers(line);
                            line = "";
                        }
                        line = in.readLine();
                    } while (line != null);

                    lastModifiedLength = currentModifiedLength;
                    lastPos = in.getFilePointer();
                }
                // Closed on every pass so the file is not held open between polls.
                in.close();
            } catch (IOException ioe) {
                error(ioe);
            }
            
            try {
                // Interruption is ignored. stop is checked after the sleep, so a cancel can take
                // up to refreshTime to end the loop.
                Thread.sleep(refreshTime);
            } catch (InterruptedException e) {
            }
            if (stop) break;
        }   
        try {
            in.close();
        } catch (Exception excp) {
            error("Closing File failed!");
        }
    }
    
    public void start() {
        // Only the first call starts a thread.
        if (!started) {
            new Thread(this).start();
            started = true;
        }
    }
    
    private void error(String s) {
        if (logger != null)
            logger.error(this, s, Constants.ERROR, null, false);
    }
    
    private void error(Throwable s) {
        if (logger != null)
            logger.error(this, "", Constants.ERROR, s, true);
    }
    
    /* (non-Javadoc)
     * @see au.jalrara.app.util.event.CancelHandler#doCancel()
     */
    public void doCancel() {
        stop = true;
    }
    
    private static class FileObserver implements Observer {
        public void update(Observable obs, Object d) {
            System.out.println(String.valueOf(d));
        }
    }
    
    /**
     * Create a test FileMonitor on one of the arguments (ensure arguments
     * length >= 1).
     */
    public static void main(String args[]) {
        FileMonitor fm = new FileMonitor(args[0]);
        fm.addObserver(new FileObserver());
        fm.start();
    }
}
