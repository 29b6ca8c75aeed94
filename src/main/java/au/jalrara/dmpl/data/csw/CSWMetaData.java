/*
 * Declares an empty public class with no fields or methods.
 */
package au.jalrara.dmpl.data.csw;

public class CSWMetaData {
}
