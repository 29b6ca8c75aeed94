/*
 * Contract for showing the description from a provider, clearing it, and managing the exportable
 * UI items it holds and reports on.
 */
package au.jalrara.app.ui.factory;

import au.jalrara.app.ui.ExportableUI;

public interface IDescriptionPresenter {

    public void showDescription(IDescriptionProvider provider);
    public void resetDescription();

    public void addExportable(ExportableUI exportable);
    public void removeExportable(ExportableUI exportable);
    public void removeAllExportables();
    
    public boolean hasExportable();
}
