/*
 * Checked exception that carries only a caller-supplied message string.
 */
package au.jalrara.dmpl.data.views;

public class UnsupportedDataView extends Exception {

    public UnsupportedDataView(String s) {
        super(s);
    }
}
