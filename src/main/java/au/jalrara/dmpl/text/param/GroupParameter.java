package au.jalrara.dmpl.text.param;

/**
 * This subclass of Command Parameter is used when command parameters
 * need to be input, stored or accessed as a group.
 * <p>
 * The GroupParameter stores the parameter it's describing in the form of
 * 'data'.  'data' is a 2D array where each row is one group of data (e.g.
 * non-fixed part of a structure's definition).  Each column is a heading.
 */
public class GroupParameter extends Parameter {
  /**
   * Data array
   */
  protected String[][] data = null;
  /**
   * Total number of rows
   */
  protected int nRows = 0;

  /**
   * Simple constructor
   *
   * @param pt ParameterTemplate 
   * @param data rows of data
   */
  public GroupParameter(ParameterTemplate pt, String[][] data) {
    super(pt);
    this.data = data;
    // The caller's array is kept as given, so setValue writes into it. The row count is fixed
    // here, and rows may have different lengths.
    nRows = data.length;
  }

  /**
   * Returns the number of rows stored in this group
   */
  public int numberRows() {
    return nRows;
  }

  /**
   * Returns the number of columns in row i
   */
  public int numberColumns(int i) {
    // Rows built by ParameterFile.parseGroup may differ in length, so the column count is per row.
    return data[i].length;
  }

  /**
   * Returns the String value of the data stored at row row, column col
   *
   * @param row the index of the row of the desired data
   * @param col the index of the column of the desired data
   */
  public String getValue(int row, int col) {
    return data[row][col];
  }

  /**
   * Sets the value of the data at row row col col
   *
   * @param aValue new value
   * @param row row of data item
   * @param col column of data item
   */
  public void setValue(String aValue, int row, int col) {
    data[row][col] = aValue;
  }

  /**
   * Returns the double value of the data stored at row row, column col
   *
   * @param row the index of the row of the desired data
   * @param col the index of the column of the desired data
   */
  public double doubleValue(int row, int col) {
    // Text that is not a number throws NumberFormatException.
    return (new Double(data[row][col])).doubleValue();
  }

  /**
   * Returns the integer value of the data stored at row row, column col
   *
   * @param row the index of the row of the desired data
   * @param col the index of the column of the desired data
   */
  public int intValue(int row, int col) {
    return (new Integer(data[row][col])).intValue();
  }

  /**
   * Returns the boolean value of the data stored at row row, column col
   *
   * @param row the index of the row of the desired data
   * @param col the index of the column of the desired data
   */
  public boolean booleanValue(int row, int col) {
    // This is true only for "true" in any letter case. Any other text gives false and never
    // throws.
    return (new Boolean(data[row][col])).booleanValue();
  }

  /**
   * Returns the double values of the data stored in row index
   *
   * @param index index of desired row
   */
  public double[] doubleRow(int index) {
    int nCols = data[index].length;
    double[] dvalues = new double[nCols];

    for (int i = 0; i < nCols; i++)
      dvalues[i] = (new Double(data[index][i])).doubleValue();

    return dvalues;
  }

  /**
   * Returns the integer values of the data stored in row index
   *
   * @param index index of desired row
   */
  public int[] intRow(int index) {
    int nCols = data[index].length;
    int[] ivalues = new int[nCols];

    for (int i = 0; i < nCols; i++)
      ivalues[i] = (new Integer(data[index][i])).intValue();

    return ivalues;
  }

  /**
   * Returns the boolean values of the data stored in row index
   *
   * @param index index of desired row
   */
  public boolean[] boolRow(int index) {
    int nCols = data[index].length;
    boolean[] bvalues = new boolean[nCols];

    for (int i = 0; i < nCols; i++)
      bvalues[i] = (new Boolean(data[index][i])).booleanValue();

    return bvalues;
  }

  /**
   * Returns the double values of the data stored in column index
   *
   * @param index index of desired column
   */
  public double[] doubleColumn(int index) {
    // Every row needs at least index + 1 columns, otherwise this throws
    // ArrayIndexOutOfBoundsException.
    double[] dvalues = new double[nRows];

    for (int i = 0; i < nRows; i++)
      dvalues[i] = (new Double(data[i][index])).doubleValue();

    return dvalues;
  }

  /**
   * Returns the integer values of the data stored in column index
   *
   * @param index index of desired column
   */
  public int[] intColumn(int index) {
    int[] ivalues = new int[nRows];

    for (int i = 0; i < nRows; i++)
      ivalues[i] = (new Integer(data[i][index])).intValue();

    return ivalues;
  }

  /**
   * Returns the boolean values of the data stored in column index
   *
   * @param index index of desired column
   */
  public boolean[] boolColumn(int index) {
    boolean[] bvalues = new boolean[nRows];

    for (int i = 0; i < nRows; i++)
      bvalues[i] = (new Boolean(data[i][index])).booleanValue();

    return bvalues;
  }

  /**
   * String representation of the GroupParameter
   */
  public String toString() throws NumberFormatException {
    // The template must be a GroupTemplate, otherwise this throws ClassCastException.
    GroupTemplate gt = (GroupTemplate)getTemplate();
    String str = "Group: TAG = " + super.getTag() + ", DESCRIPTION = " + getDescription();

    str += ", DATA = (";

    for (int i = 0; i < data.length; i++) {
      str += "(";

      for (int j = 0; j < data[i].length; j++) {
        String token = getValue(i, j);
        String out = "";
        int itype = gt.getColType(j);
        String stype = gt.getType(itype);

        // Each token is parsed according to its column type: 0 double, 1 integer, 3 boolean,
        // anything else text. A token that fails to parse makes toString throw with the tag named.
        try {
          if (itype == ParameterTemplate.DOUBLE) {
            Double d = new Double(token);
            out = d.toString();
          }

          else if (itype == ParameterTemplate.INTEGER) {
            Integer ii = new Integer(token);
            out = ii.toString();
          }

          else if (itype == ParameterTemplate.BOOLEAN) {
            Boolean b = new Boolean(token);
            out = b.toString();
          }

          else {
            out = token;
          }
        }
        catch (NumberFormatException e) {
          throw new NumberFormatException("Can't convert " + token + " to " + stype +
            " in column specification for parameter " + getTag() + ".");
        }

        str += " (" + getValue(i,j) + " " + stype + ")";
      }

      str += ")";
    }

    str += ")";

    return str;
  }
}
