/*
 * Receives a DataSelectionEvent when data in a layer is selected.
 */
package au.jalrara.dmpl.plot.primitives;

import java.util.EventListener;

public interface DataSelectionListener extends EventListener {

    public void dataSelected(DataSelectionEvent e);

}
