package au.jalrara.app.ui.swing;

/** Handler for data panel hosts. */
public interface IDataParent {
    /**
     * Process a data panel host, refreshing its tree node information and
     * labels.
     * 
     * @param dpContainer
     */
    public void refresh(IDataPanelHost dpContainer);
}
