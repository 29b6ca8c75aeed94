/*
 * Carries a data selection from a layer as an array of int arrays, kept as the given reference;
 * the count is zero when that array is null.
 */
package au.jalrara.dmpl.plot.primitives;

import java.awt.event.InputEvent;
import java.io.Serializable;

public class IndexSelectionEvent extends DataSelectionEvent implements Serializable {
    
    private  int[][] indices;
    
    public IndexSelectionEvent(DataLayerInterface dl, InputEvent inputEvent, boolean adjusting, int[][] indices) {
        super(dl, inputEvent, adjusting);
        this.indices = indices;
    }
    
    public int[][] getIndices() {
        return indices;
    }

    public int numberIndicies() {
        return (indices != null) ? indices.length : 0;
    }

    /**
     * Throws for a null array or an i outside the range the count reports.
     */
    public int[] getIndex(int i) {
        return indices[i];
    }
}
