/*
 * Ordered list of vertex ids with an int identifier, stored as Integer objects in a Vector and
 * read back by position.
 */
package au.jalrara.dmpl.graph;

import java.util.Vector;

public class GraphRegion extends Vector {
    private int id;

    public GraphRegion() {
        this(0);
    }
    public GraphRegion(int id) {
        this.id = id;
    }
    public void setIdentifier(int id) {
        this.id = id;
    }
    public int getIdentifier() { return id; }

    public void addVertexId(int vid) {
        addElement(new Integer(vid));
    }
    public int getVertexIdByIndex(int index) {
        return ((Integer)elementAt(index)).intValue();
    }

    /**
     * Copies the elements into an array, clears the list and adds them back from last to first, so
     * [4, 7, 9] becomes [9, 7, 4]; sizes 0 and 1 return at once.
     */
    public void reverse() {
        if (size() <= 1)
            return;

        Object orig[] = new Object[size()];
        for (int i = 0; i < size(); i++) {
            orig[i] = elementAt(i);
        }
        removeAllElements();
        for (int i = orig.length-1; i >= 0; i--)
            addElement(orig[i]);
    }
}
