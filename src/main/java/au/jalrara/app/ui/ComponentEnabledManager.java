/*
 * Keeps a set of receiving components enabled or disabled according to the enabled state of a set
 * of actor components. Each actor added through the inherited addActor gets this object as a
 * property change listener. When an actor's enabled property changes, propertyChange hands the new
 * value to the inherited toggle. The apply and test overrides supply enabled state as the state
 * the base class works on, and the main method builds a small demonstration dialog.
 */
package au.jalrara.app.ui;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The Class ComponentEnabledManager.
 */
public class ComponentEnabledManager extends ToggleDependencyManagerAdaptor implements PropertyChangeListener{

    /**
     * Instantiates a new component enabled manager.
     */
    public ComponentEnabledManager() {
        super();
    }

    /**
     * Instantiates a new component enabled manager.
     *
     * @param mode the mode
     */
    public ComponentEnabledManager(int mode) {super(mode);}

    /* (non-Javadoc)
     * @see au.jalrara.app.ui.ToggleDependencyManagerAdaptor#apply(java.awt.Component, boolean)
     */
    @Override
    protected void apply(Component c, boolean b) {
        c.setEnabled(b);
    }

    /* (non-Javadoc)
     * @see au.jalrara.app.ui.ToggleDependencyManagerAdaptor#test(java.awt.Component)
     */
    @Override
    protected boolean test(Component c) {
        return c.isEnabled();
    }

    /* (non-Javadoc)
     * @see au.jalrara.app.ui.ComponentDependencyManagerAdapter#addListener(java.awt.Component)
     */
    @Override
    protected void addListener(Component c) {
        // Registering this listener is what ties an actor to the manager; removeActor in the base
        // class detaches it again through removeListener.
        c.addPropertyChangeListener(this);
    }

    /* (non-Javadoc)
     * @see au.jalrara.app.ui.ComponentDependencyManagerAdapter#removeListener(java.awt.Component)
     */
    @Override
    protected void removeListener(Component c) {
        c.removePropertyChangeListener(this);
    }

    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent pe) {
        // Ignores every event except one for the enabled property (in any letter case), from a
        // component currently in the actor list, with a Boolean new value; Swing fires this event
        // from setEnabled only when the value actually changes, so enabling an already enabled
        // actor never reaches toggle.
        if (!"enabled".equalsIgnoreCase(pe.getPropertyName())||!(getActors().contains(pe.getSource()))||!(pe.getNewValue() instanceof Boolean)) return;
        toggle((Boolean)pe.getNewValue());
    }


    /**
     * The main method.
     *
     * @param args the arguments
     */
    public static void main(String[] args){
        final JPanel p = new JPanel();
        final JDialog d = new JDialog();
        d.add(p);
        // Two columns with as many rows as needed, so each actor label sits beside the toggle
        // button that drives it.
        p.setLayout(new java.awt.GridLayout(0,2));
        // One manager per receiving label; the two differ only in the mode flags they are built
        // with.
        ComponentEnabledManager vmp = new ComponentEnabledManager(MODE_ANY | MODE_POSITIVE);
        ComponentEnabledManager vmn = new ComponentEnabledManager(MODE_ANY | MODE_NEGATIVE);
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
        // The buttons start unselected while labels start enabled, so the first click calls
        // setEnabled(true) with no change and no event; only the second click disables the label
        // and reaches propertyChange.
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
        d.pack();
        d.setVisible(true);
    }

    /**
     * Test listener that enables or disables a component according to the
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
            // The cast holds because main attaches this listener only to toggle buttons.
            c.setEnabled(((JToggleButton)e.getSource()).isSelected());
        }

    }
}
