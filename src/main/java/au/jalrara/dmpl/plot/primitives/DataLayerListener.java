/*
 * Callbacks for data layer events: content changes, visibility, editability, and the start, stop
 * or cancel of an edit.
 */
package au.jalrara.dmpl.plot.primitives;

import java.util.EventListener;

public interface DataLayerListener extends EventListener {

    public void dataLayerChanged(DataLayerEvent e);

    public void dataLayerVisibility(DataLayerEvent e);

    public void dataLayerEditable(DataLayerEvent e);

    public void dataLayerEditStarted(DataLayerEvent e);

    public void dataLayerEditStopped(DataLayerEvent e);

    public void dataLayerEditCancelled(DataLayerEvent e);

}
