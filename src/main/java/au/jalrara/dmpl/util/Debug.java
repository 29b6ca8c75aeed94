/*
 * Keeps one shared, append-mode log file and writes timestamped lines to it, with all state held
 * in static fields. init must run first: until it succeeds, write, flush and close do nothing, and
 * isEnabled reports whether a writer is open. The file is rotated to a backup copy when it grows
 * too large at init time. Errors are printed to standard output instead of being thrown, except
 * unexpected ones from init.
 */
package au.jalrara.dmpl.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class Debug {

  private static final long MAX_FILE_SIZE = 10000000; // 10 Mb

  private static PrintWriter printWriter = null;
  private static BufferedWriter bufferWriter = null;
  private static FileWriter fileWriter = null;
  private static File file = null;

  public static void init(String pathName) throws Exception {
    // pathName is prefixed as-is, so it must end with a separator (or be empty) for the file to
    // land inside a directory; the same holds for debug_old.txt.
    String fileName = pathName + "debug.txt";
    try {
      // Closing the previous writer first lets init be called again without leaving the earlier
      // file open.
      if (printWriter != null) {
        printWriter.close();
        printWriter = null;
        bufferWriter = null;
        fileWriter = null;
      }
      if (file == null) {
        file = new File(fileName);
      }
      // Rotation happens only here, at init: once past 10,000,000 bytes the file becomes
      // debug_old.txt, replacing any earlier one, and logging restarts in a fresh debug.txt.
      if (file.length() > MAX_FILE_SIZE) {
        // move it to 'debug_old.txt' (overwrite old)
        String newFileName = pathName + "debug_old.txt";
        File newFile = new File(newFileName);
        if (newFile.exists()) newFile.delete();
        file.renameTo(newFile);
      }
      // A failed open is only printed, and isEnabled then stays false.
      fileWriter = new FileWriter(fileName, true); // append
      bufferWriter = new BufferedWriter(fileWriter);
      printWriter = new PrintWriter(bufferWriter, true);
    } catch (FileNotFoundException fnfe) {
      System.out.println("FileNotFoundException: " + fnfe.getMessage());
    } catch (IOException ioe) {
      System.out.println("IOException - " + ioe.getMessage());
    } catch (Exception e) {
      System.out.println("Exception - " + e.getMessage());
      throw e;
    }
  }

  public static void write(String Message) {
    Date d = null;
    try {
      d = new java.util.Date();
      String OutputMessage = d + " " + Message;
      if (printWriter != null) {
        // PrintWriter autoflush does not apply to write, so lines stay buffered until flush or
        // close.
        printWriter.write(OutputMessage);
      }
      if (bufferWriter != null) {
        bufferWriter.newLine();
      }
    } catch (Exception e) {
      System.out.println("Exception thrown: " + e.getClass());
      System.out.println(e.getMessage());
    }
  }

  public static void flush() {
    try {
      if (printWriter != null) {
        printWriter.flush();
      }
    } catch (Exception e) {
      System.out.println(e.getMessage());
    }
  }

  public static void close() {
    try {
      if (printWriter != null) {
        printWriter.close();
      }
    } catch (Exception e) {
      System.out.println(e.getMessage());
    }
  }

  private static long getLength() {
    return file.length();
  }

  public static boolean isEnabled() {
    if (printWriter != null) {
      return true;
    }else{
      return false;
    }
  }

  public static PrintWriter getPrintWriter() {
    return printWriter;
  }
}
