/*
 * Shows or hides a set of receiving components according to the visibility of a set of actor
 * components. Actors added through the inherited addActor get this object as a component listener.
 * componentShown and componentHidden turn each event into a call to the inherited toggle with true
 * or false, while the apply and test overrides supply visibility as the state the base class works
 * on. Resize and move events are ignored, and the main method builds a demonstration dialog with
 * three managers in different modes.
 */
package au.jalrara.app.ui;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The Class ComponentVisibilityManager.
 */
public class ComponentVisibilityManager extends ToggleDependencyManagerAdaptor implements ComponentListener {

    /**
     * Instantiates a new component visibility manager.
     */
    protected ComponentVisibilityManager() {
        super();
    }

    /**
     * Instantiates a new component visibility manager.
     *
     * @param mode the mode
     */
    protected   ComponentVisibilityManager(int mode) {super(mode);}

    /* (non-Javadoc)
     * @see au.jalrara.app.ui.ComponentDependencyManagerAdapter#addListener(java.awt.Component)
     */
    @Override
    protected void addListener(Component c) {
        // Registering this listener is what ties an actor to the manager; removeActor in the base
        // class detaches it again through removeListener.
        c.addComponentListener(this);
    }

    /* (non-Javadoc)
     * @see au.jalrara.app.ui.ComponentDependencyManagerAdapter#removeListener(java.awt.Component)
     */
    @Override
    protected void removeListener(Component c) {
        c.removeComponentListener(this);
    }

    /* (non-Javadoc)
     * @see au.jalrara.app.ui.ToggleDependencyManagerAdaptor#apply(java.awt.Component, boolean)
     */
    @Override
    protected void apply(Component c, boolean b) {
        c.setVisible(b);
    }

    /* (non-Javadoc)
     * @see au.jalrara.app.ui.ToggleDependencyManagerAdaptor#test(java.awt.Component)
     */
    @Override
    protected boolean test(Component c) {
        return c.isVisible();
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
     */
    public void componentShown(ComponentEvent e) {
        // Events from a component that is no longer in the actor list are dropped here.
        if (!getActors().contains(e.getComponent()))return;
        // Shown events arrive only when visibility actually changes, so calling setVisible(true)
        // on an already visible actor does not get this far.
        toggle(true);
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
     */
    public void componentHidden(ComponentEvent e) {
        if (!getActors().contains(e.getComponent()))return;
        // Likewise, hiding an already hidden actor produces no event and no toggle(false).
        toggle(false);
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
     */
    public void componentResized(ComponentEvent e) {}

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
     */
    public void componentMoved(ComponentEvent e) {}

    /**
     * The main method.
     *
     * @param args the arguments
     */
    public static void main(String[] args){
        final JPanel p = new JPanel();
        final JDialog d = new JDialog();
        d.add(p);
        p.setLayout(new java.awt.GridLayout(0,2));
        ComponentVisibilityManager vmp = new ComponentVisibilityManager(MODE_ANY | MODE_POSITIVE);
        ComponentVisibilityManager vmn = new ComponentVisibilityManager(MODE_ANY | MODE_NEGATIVE);
        // Built with MODE_ALL alone, with neither the positive nor the negative flag; its
        // receiving label is the set 3 label.
        ComponentVisibilityManager vma = new ComponentVisibilityManager(MODE_ALL);
        JLabel l = new JLabel(" set 1");
        vmp.addReceipient(l);
        p.add(l);
        l = new JLabel(" set 2");
        vmn.addReceipient(l);
        p.add(l);

        l = new JLabel("actor 1, set 1");
        p.add(l);
        vmp.addActor(l);
        JToggleButton setone = new JToggleButton("a1 set 1");
        p.add(setone);
        setone.addActionListener(new TestActionListener(l));
        l = new JLabel("actor 2, set 1");
        p.add(l);
        vmp.addActor(l);
        setone = new JToggleButton("a 2 set 1");
        p.add(setone);
        setone.addActionListener(new TestActionListener(l));

        l = new JLabel("actor 1, set 2");
        p.add(l);
        vmn.addActor(l);
        setone = new JToggleButton("a 1 set 2");
        p.add(setone);
        setone.addActionListener(new TestActionListener(l));
        l = new JLabel("actor 2, set 2");
        p.add(l);
        vmn.addActor(l);
        setone = new JToggleButton("a 2 set 2");
        p.add(setone);
        setone.addActionListener(new TestActionListener(l));

        // The first ten components fill five full rows, so this empty label takes the left cell
        // and the set 3 label lands beside it in the two column grid.
        l = new JLabel(" ");
        p.add(l);
        l = new JLabel("set 3");
        p.add(l);
        // The set 3 label is the only receiving component of vma; the two labels below are its
        // actors.
        vma.addReceipient(l);

        l = new JLabel("actor 1, set 3");
        p.add(l);
        vma.addActor(l);
        setone = new JToggleButton("a 1 set 3");
        p.add(setone);
        // Hiding an actor label leaves its toggle button in place, so the same button can show the
        // label again.
        setone.addActionListener(new TestActionListener(l));
        l = new JLabel("actor 2, set 3");
        p.add(l);
        vma.addActor(l);
        setone = new JToggleButton("a 2 set 3");
        p.add(setone);
        setone.addActionListener(new TestActionListener(l));
        d.pack();
        d.setVisible(true);
    }

    /**
     * Test listener that shows or hides a component according to the
     * selection state of the toggle button that fired the event.
     */
    private static class TestActionListener implements ActionListener {

        /** The c. */
        Component c;

        /**
         * Instantiates a new test action listener.
         *
         * @param c the c
         */
        protected TestActionListener(Component c){this.c=c;}

        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            // Selected shows the component and unselected hides it; the buttons start unselected
            // while the labels are visible, so the first click changes nothing.
            c.setVisible(((JToggleButton)e.getSource()).isSelected());
        }

    }
}
