package au.jalrara.app.util;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;

/**
 * ProcessThread.java
 * 
 * Encapsulations a Runtime process in a separate thread so it can be run asynchronously from the
 * host application. On return from {@link #run()} some properties will be set: exception, finished,
 * errorVal.
 * 
 */
public class ProcessThread extends LoggableThread {

  Process process;

  Collection<String> errorBuffer = null;
  Collection<String> outBuffer = null;

  int errorVal;
  Exception exception = null;
  boolean finished = false;

  /**
   * Constructor.
   */
  public ProcessThread(Process process) {
    super();
    this.process = process;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    // Errors are read on a second thread while the output is read, so neither pipe can fill and
    // block the process.
    Thread errorReader = new Thread() {
      public void run() {
        if (errorBuffer != null) {
          try {
            readLines(process.getErrorStream(), errorBuffer);
          } catch (IOException eof) {
            // do nothing
          }
        }
      }
    };
    errorReader.start();
    try {

      // Output is collected only if a buffer was set before the thread started; that buffer is
      // cleared first.
      if (outBuffer != null) {
        try {
          readLines(process.getInputStream(), outBuffer);
        } catch (EOFException eof) {
          // do nothing
        }
      }

      // Blocks until the process exits; output has been read before this.
      errorReader.join();
      errorVal = process.waitFor();

    } catch (Exception ex) {
      // Any failure is logged and kept for getException; the finally block destroys the process
      // either way.
      error(ex, true);
      exception = ex;

    } finally {
      process.destroy();
    }

    // Set even after an exception, so isFinished means run has returned, not that it succeeded.
    finished = true;
  }

  /**
   * Clears the buffer, then adds each line of the stream to it until the end of the stream, so
   * all of it is captured.
   */
  private static void readLines(InputStream pin, Collection<String> buffer) throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(pin));
    String line = null;
    buffer.clear();
    while ((line = in.readLine()) != null) {
      buffer.add(line);
    }
  }

  /**
   * @return
   */
  public Collection<String> getErrorBuffer() {
    return errorBuffer;
  }

  /**
   * @param errorBuffer
   */
  public void setErrorBuffer(Collection<String> errorBuffer) {
    this.errorBuffer = errorBuffer;
  }

  /**
   * @return
   */
  public Collection<String> getOutBuffer() {
    return outBuffer;
  }

  /**
   * @param outBuffer
   */
  public void setOutBuffer(Collection<String> outBuffer) {
    this.outBuffer = outBuffer;
  }

  /**
   * @return the exception
   */
  public Exception getException() {
    return exception;
  }

  /**
   * @return the finished
   */
  public boolean isFinished() {
    return finished;
  }

  /**
   * @param errorVal
   */
  public void setErrorVal(int errorVal) {
    this.errorVal = errorVal;
  }
}
