/*
 * Checks ComponentEnabledManager, which drives the enabled state of recipient components from that
 * of actor components, both through its demo main and directly with JLabels in two modes. Two
 * helpers are shared with other test classes. all walks a component tree. clickThrough opens a
 * demo window, clicks named buttons and encodes the state of the "set" labels after each click,
 * one group per click.
 */
package au.jalrara.app.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ComponentEnabledManagerTest {

    /**
     * Depth-first walk that adds c itself and every descendant that is an instance of type, in
     * component order. It returns the list it was given, so callers can write all(...).get(0).
     */
    static <T extends Component> List<T> all(Component c, Class<T> type, List<T> found) {
        if (type.isInstance(c))
            found.add(type.cast(c));
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents())
                all(k, type, found);
        return found;
    }

    /** Runs a demo main, clicks its buttons in turn and records which labels are on. */
    static String clickThrough(Runnable main, String[] clicks, boolean visibility) throws Exception {
        // Windows that existed before main are remembered so the window main opens can be picked
        // out. If several new ones are showing, the last one found is used.
        List<Window> before = new ArrayList<Window>(java.util.Arrays.asList(Window.getWindows()));
        SwingUtilities.invokeAndWait(main);
        Window w = null;
        for (Window x : Window.getWindows())
            if (!before.contains(x) && x.isShowing())
                w = x;
        StringBuilder b = new StringBuilder();
        try {
            for (String text : clicks) {
                final Window win = w;
                // Buttons are found and clicked on the event thread; every button whose text
                // equals the name exactly is clicked.
                SwingUtilities.invokeAndWait(() -> {
                    for (AbstractButton ab : all(win, AbstractButton.class, new ArrayList<AbstractButton>()))
                        if (text.equals(ab.getText()))
                            ab.doClick();
                });
                // invokeAndWait returns only after everything queued before it has run. A second
                // empty task also lets work posted by that first batch finish before the labels
                // are read.
                SwingUtilities.invokeAndWait(() -> { });
                SwingUtilities.invokeAndWait(() -> { });
                // One '+' or '-' per label whose trimmed text starts with "set", taken from
                // isVisible or isEnabled depending on the flag. The space after each click
                // separates the groups and is trimmed off at the end.
                for (JLabel l : all(w, JLabel.class, new ArrayList<JLabel>()))
                    if (l.getText().trim().startsWith("set"))
                        b.append(visibility ? l.isVisible() ? '+' : '-' : l.isEnabled() ? '+' : '-');
                b.append(' ');
            }
        } finally {
            w.dispose();
        }
        return b.toString().trim();
    }

    /**
     * Each group is set 1 then set 2, read after one click of the listed button.
     */
    @Test
    public void mainTogglesTheSetsFromTheirActors() throws Exception {
        // set 1: off once every actor is off, on when any is on; set 2: off when any actor is off
        assertEquals("++ ++ ++ -+ -+ -- +-", clickThrough(() -> ComponentEnabledManager.main(new String[0]),
                new String[] {"a1 set 1", "a1 set 1", "a 2 set 1", "a 2 set 1", "a 1 set 2", "a 1 set 2", "a 2 set 1"}, false));
    }

    @Test
    public void allModeWaitsForEveryActor() {
        // The trace shows this mode's rule: disabling a1 alone keeps r on, and r goes off only
        // when both are off. Re-enabling a1 alone leaves r off, and r comes back only when both
        // are on again.
        ComponentEnabledManager m = new ComponentEnabledManager(ComponentDependencyManager.MODE_ALL);
        JLabel r = new JLabel(), a1 = new JLabel(), a2 = new JLabel();
        m.addReceipient(r);
        m.addActor(a1);
        m.addActor(a2);
        a1.setEnabled(false);
        assertEquals(true, r.isEnabled());
        a2.setEnabled(false);
        assertEquals(false, r.isEnabled());
        a1.setEnabled(true);
        assertEquals(false, r.isEnabled());
        a2.setEnabled(true);
        assertEquals(true, r.isEnabled());
        // Once a2 is removed its changes no longer count, so disabling a1 alone now means every
        // remaining actor is off and r goes off.
        m.removeActor(a2);
        a2.setEnabled(false);
        a1.setEnabled(false);
        assertEquals(false, r.isEnabled());
    }

    @Test
    public void negativeAnyModeTurnsOffWithAnActor() {
        // The modes are bit flags. With ANY plus NEGATIVE, a single actor going off turns the
        // recipient off.
        ComponentEnabledManager m = new ComponentEnabledManager(ComponentDependencyManager.MODE_ANY | ComponentDependencyManager.MODE_NEGATIVE);
        JLabel r = new JLabel(), a = new JLabel();
        m.addReceipient(r);
        m.addActor(a);
        a.setEnabled(false);
        assertEquals(false, r.isEnabled());
    }
}
