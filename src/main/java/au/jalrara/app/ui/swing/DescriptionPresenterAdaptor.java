/*
 * Bridges mouse hover to a description presenter. Entering the listened component asks the
 * presenter to show the provider's description, and leaving it resets the description; clicks,
 * presses and releases do nothing. The constructor rejects a null presenter or provider, so the
 * hover handlers call them without checks.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.Loggable;
import au.jalrara.app.ui.factory.IDescriptionPresenter;
import au.jalrara.app.ui.factory.IDescriptionProvider;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class DescriptionPresenterAdaptor extends Loggable implements
        MouseListener {
    IDescriptionPresenter presenter;
    IDescriptionProvider provider;
    Component parent;

    /**
     * Create a listener using a presenter and a description provider for a
     * particular parent
     * 
     * @param presneter
     *          a nonull presenter
     * @param provider
     *          a nonnull provider
     * @param parent
     */
    public DescriptionPresenterAdaptor(IDescriptionPresenter presneter,
            IDescriptionProvider provider, Component parent) {
        if (presneter == null || provider == null) { throw new IllegalArgumentException(
                "Presenter and provider mustnot be null!"); }

        presenter = presneter;
        this.provider = provider;
        // Parent may be null, as the two-argument constructor passes it.
        this.parent = parent;
    }

    public DescriptionPresenterAdaptor(IDescriptionPresenter presenter,
            IDescriptionProvider provider) {
        this(presenter, provider, null);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Hands over the provider itself, so the presenter decides what to read from it.
        // GenericWizard, for one, writes getDescription() into its controller's problem line.
        presenter.showDescription(provider);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        presenter.resetDescription();
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

}
