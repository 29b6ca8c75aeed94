package au.jalrara.app.util;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.containers.GroupedProperties;
import au.jalrara.app.util.containers.SectionParameters;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * ParametersLoader.java
 * 
 * The parameter loader is a utility that loads parameters in a hierarchical text format. The
 * format is:
 * 
 * [section header] p1=v1 p2=v2 ... pn=vn [new section header]
 * 
 * where there can be any number of sections and each section can have any number parameters,
 * one per line.
 * 
 */
public class ParametersLoader extends Loggable {

  private String fileName;
  private BufferedReader inputBuffer;
  private boolean initialised = false;

  /**
   * Shared instance, set only on the first createInstance call; later calls ignore their file
   * name.
   */
  private static ParametersLoader paramLoader = null;

  /** The container for the file's contents */
  protected GroupedProperties parametersList = null;

  /** Default string denoting beginning of a section header */
  private String sectionHeaderStart = "[";

  /** Default string denoting the end of a section header */
  private String sectionHeaderEnd = "]";

  /** Default string denoting a parameter separator */
  private String separator = "=";

  /**
   * Lines that start with this string after trimming are skipped.
   */
  private String comment = "#";


  /**
   * Constructor.
   * 
   * @param parametersFile String
   */
  protected ParametersLoader(String parametersFile) {
    super();
    fileName = parametersFile;
    parametersList = new GroupedProperties();
    // init must open the file before load reads it; if the file is not found the reader stays null
    // and load leaves the list empty.
    init();
    load();
  }


  /**
   * Constructor.
   * 
   * @param parametersFile String
   * @param sectionHeaderStart String
   * @param sectionHeaderEnd String
   */
  protected ParametersLoader(String parametersFile, String sectionHeaderStart,
      String sectionHeaderEnd) {
    super();
    fileName = parametersFile;
    parametersList = new GroupedProperties();
    this.sectionHeaderStart = sectionHeaderStart;
    this.sectionHeaderEnd = sectionHeaderEnd;
    parametersList.setContextEndDel(this.sectionHeaderEnd);
    parametersList.setContextStartDel(this.sectionHeaderStart);
    init();
    load();
  }


  /**
   * For use only with singleton behaviour.
   * 
   * @param parametersFile String
   * 
   * @return ParameterLoader
   */
  public static ParametersLoader createInstance(String parametersFile) {
    // Every later call returns the first instance, whatever file name it passes.
    if (paramLoader == null) {
      paramLoader = new ParametersLoader(parametersFile);
    }
    return paramLoader;
  }


  /**
   * @param sectionName
   * 
   * @return
   */
  public boolean contains(String sectionName) {
    return parametersList.containsKey(sectionName);
  }

  /**
   * @param sectionName
   * 
   * @return
   */
  public SectionParameters getParameters(String sectionName) {
    // Returns null when no section of that name was read.
    return (SectionParameters) parametersList.get(sectionName);
  }


  /**
   * Opens the parameters file for reading.
   */
  private void init() {
    try {
      // The file is opened at most once per instance.
      if (!initialised) {
        inputBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
        initialised = true;
        trace("init", "Preparing to read: " + fileName);
      }
    } catch (FileNotFoundException ex) {
      error("init", ex);
    }
  }


  /**
   * Load will create a collection of properties for every section header found in the file. Parse
   * the file to know what you are looking for. The returned collection of map is keyed by section
   * header name.
   */
  private void load() {

    String fileLine = "";
    String[] line = null;
    boolean done = false, eof = false;
    SectionParameters params = null;

    try {
      // Each load starts from an empty list.
      parametersList.clear();
      if (inputBuffer == null)
        return;
      fileLine = inputBuffer.readLine();

      // Each outer pass handles one section. The inner loop leaves fileLine holding the next
      // header, so this loop does not read a new line at its end.
      while (fileLine != null) {
        done = false;
        fileLine = fileLine.trim();

        // ignore the comments in file
        if (fileLine.startsWith(getCommentString())) {
          fileLine = inputBuffer.readLine();
          continue;
        }

        // check for section header
        if (fileLine.startsWith(getSectionHeaderStart()) && fileLine.endsWith(getSectionHeaderEnd())) {
          // The section name is the header without its delimiters; the inner loop then collects
          // its name=value lines.
          params = new SectionParameters(stripHeader(fileLine));
          // read lines until next section header or eof
          while (!done) {
            fileLine = inputBuffer.readLine();
            if (fileLine == null) {
              eof = true;
              break;
            }
            fileLine = fileLine.trim();

            // ignore empty lines and comments in file
            if (fileLine.length() == 0
                || fileLine.startsWith(getCommentString()))
              continue;

            // while reading section determine if new section header starts
            // then break out of loop, keeping the header line for the next section
            if (fileLine.startsWith(getSectionHeaderStart()) && fileLine.endsWith(getSectionHeaderEnd())) {
              done = true;
              break;
            }

            // otherwise extract name value pair
            line = getNameAndValue(fileLine);
            // A line without a separator throws IllegalArgumentException, which is not caught here
            // and ends the load.
            params.add(line[0], line[1]);
          }
        } else {
          // skip blank lines and lines that come before any section header
          fileLine = inputBuffer.readLine();
          continue;
        }

        // add properties now to list
        parametersList.put(params.getSectionName(), params);

        // if eof finish otherwise continue with next section header
        if (eof)
          break;
      }

    } catch (IOException ex) {
      error("load", ex);
    } finally {
      if (inputBuffer != null) {
        try {
          inputBuffer.close();
        } catch (IOException ex) {
          error("load", ex);
        }
      }
      // The reader is cleared after one pass, so a second load would find it null and return with
      // an empty list.
      inputBuffer = null;
    }
  }


  /**
   * @param fileLine
   * 
   * @return
   */
  private String stripHeader(String fileLine) {
    String stripped = null;

    if (fileLine.startsWith(getSectionHeaderStart())
        && fileLine.endsWith(getSectionHeaderEnd())) {
      // Strips the start and end delimiters, e.g. "[db]" gives "db".
      stripped = fileLine.substring(getSectionHeaderStart().length(),
          fileLine.length() - getSectionHeaderEnd().length());
    } else {
      stripped = fileLine;
    }

    return stripped;
  }


  /**
   * Extracts the name and value from the string and returns as an array (name, value).
   * 
   * @param line String
   * 
   * @return String[ ]
   */
  protected String[] getNameAndValue(String line) {
    String[] nameValuePair = new String[2];
    // Only the first separator splits, e.g. "host = a=b" gives name "host" and value "a=b".
    int i = line.indexOf(getSeparator());

    // Rejects -1 (no separator) and 0 (empty name).
    if (i < 1)
      throw new IllegalArgumentException(
          "The string '" + line + "' is not of the required format 'name'"
              + getSeparator() + "'value'!");

    nameValuePair[0] = line.substring(0, i).trim();
    nameValuePair[1] = line.substring(i + getSeparator().length()).trim();

    return nameValuePair;
  }


  /**
   * @return
   */
  public String getSectionHeaderEnd() {
    return sectionHeaderEnd;
  }


  /**
   * @return
   */
  public String getSectionHeaderStart() {
    return sectionHeaderStart;
  }


  /**
   * @return
   */
  public String getSeparator() {
    return separator;
  }


  /**
   * @return
   */
  public String getCommentString() {
    return comment;
  }


  /**
   * @param comment
   */
  public void setCommentString(String comment) {
    this.comment = comment;
  }

}
