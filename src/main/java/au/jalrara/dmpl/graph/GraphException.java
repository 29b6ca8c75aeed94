/*
 * Unchecked exception carrying a message, thrown without declaration.
 */
package au.jalrara.dmpl.graph;

public class GraphException extends RuntimeException {
    public GraphException(String txt) {
        super(txt);
    }

}
