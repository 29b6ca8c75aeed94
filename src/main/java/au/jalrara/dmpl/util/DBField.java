package au.jalrara.dmpl.util;

/**
 * A Class to contain the information about a dBase field
*/

class DBField {
  
  /**
   * The name of the field.
   */
  public String name;  
  
  
  /**
   * The type of data in this field.
   */
  public char type;  
  
  
  /**
   * The length in bytes of data in this field.
   */
  public int length;
  
  
  /**
   * The data associated with this field in successive records.
   */
  public Object[] values;
}
