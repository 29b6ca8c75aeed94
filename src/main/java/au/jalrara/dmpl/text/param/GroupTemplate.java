package au.jalrara.dmpl.text.param;

import au.jalrara.app.util.containers.TypedProperties;

import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * This subclass of ParameterTemplate is used when the Parameter in
 * question can/should be input as a group.
 * <p>
 * For example, @BCNDFILE maybe input as:
 *
 *    nCols columns (LON,LAT)
 *      0     0.0     0.0
 *     10     1.0     1.0
 *    ...
 *
 * Where the corresponding rows are grouped together.  In this case, the
 * GroupTemplate object might have COLUMN SPEC: (DOUBLE,DOUBLE,..).  This is
 * reflected in the header structure.
 * <p>
 * The GroupTemplate object uses this specification (stored in colType) to
 * determine how the elements of each group are to be parsed.
 * <p>
 * The heading specification defines the names of the columns.
 */
public class GroupTemplate extends ParameterTemplate {
  /**
   * Types of columns in the table
   */
  protected int[] colType = null;

  /**
   * Heading specification
   */
  protected String[] colHeading;

  /**
   * Simple constructor
   *
   * @param prop TypedProperties associated with this parameter
   */
  public GroupTemplate(TypedProperties prop) throws ParseException {
    // COLUMNS and HEADINGS are optional. If one is missing, its exception is swallowed and an
    // empty spec is parsed instead.
    super(prop);

    String colSpec = "";
    try {
      colSpec = prop.getString("COLUMNS");
    }
    catch (Exception e) { /* can be null for groups */ }

    parseColumnSpec(colSpec);

    String headSpec = "";
    try {
      headSpec = prop.getString("HEADINGS");
    }
    catch (Exception e) { /* can be null for groups */ }

    parseHeadingSpec(headSpec);
  }

  /**
   * Parses the column specification */
  private void parseColumnSpec(String spec) throws ParseException {
    StringTokenizer st = new StringTokenizer(spec);
    int nTokens = st.countTokens();

    // An empty column spec leaves colType null, so getColType reports type 2 for every column.
    if (nTokens == 0) return;

    colType = new int[nTokens];

    for (int i = 0; i < nTokens; i++)
      colType[i] = parseType(st.nextToken());
  }

  /**
   * Parses the heading specification
   */
  private void parseHeadingSpec(String spec) throws ParseException {
    StringTokenizer st = new StringTokenizer(spec);
    int nTokens = st.countTokens();

    // An empty heading spec gives a zero-length array, so getColHeading returns "" for every
    // index.
    colHeading = new String[nTokens];

    for (int i = 0; i < nTokens; i++)
      colHeading[i] = st.nextToken();
  }

  /**
   * Returns the type of the column at index index; string type (2) if
   * no type is specified
   *
   * @param index index of the column we want the type of
   */
  public int getColType(int index) {
    // Columns beyond the spec default to type 2. With three types given, getColType(5) returns 2.
    // A negative index throws.
    if (colType == null) 
      return STRING;
    if (index < colType.length)
      return colType[index];
    return STRING;
  }

  /**
   * Returns the heading associated with the column at index index
   *
   * @param index index of the column we want the heading of
   */
  public String getColHeading(int index) {
    if (index < colHeading.length)
      return colHeading[index];
    return "";
  }
}
