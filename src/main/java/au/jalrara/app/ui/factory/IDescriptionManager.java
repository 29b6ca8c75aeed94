/*
 * Adds registration and removal of description presenters to a description provider.
 */
package au.jalrara.app.ui.factory;

public interface IDescriptionManager extends IDescriptionProvider{

    public void addDescriptionPresenter(IDescriptionPresenter presenter);
    public void removeDescriptionPresenter(IDescriptionPresenter presenter);
}
