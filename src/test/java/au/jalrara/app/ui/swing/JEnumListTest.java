/*
 * Checks that a JEnumList undoes moves between its two inner lists when a veto listener refuses
 * the change. The inner JLists, and the add and remove buttons told apart by action command, are
 * found by walking the component tree with all. The first inner list holds the entries on offer
 * and the second holds the chosen ones, whose order exportData reports.
 */
package au.jalrara.app.ui.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;

import org.junit.Test;

public class JEnumListTest {

    /**
     * Adds c and every descendant of the given type to found in depth-first order, then returns
     * found.
     */
    static <T extends Component> List<T> all(Component c, Class<T> type, List<T> found) {
        if (type.isInstance(c))
            found.add(type.cast(c));
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents())
                all(k, type, found);
        return found;
    }

    @Test
    public void vetoedMovesAreRolledBack() {
        JEnumList list = new JEnumList(Arrays.asList("t", "s", "u", "v"), null);
        List<String> heard = new ArrayList<String>();
        // Records what each call sees and refuses any data with more than two entries. It is
        // registered twice, yet the one vetoed add below is heard only once.
        VetoableChangeListener atMostTwo = e -> {
            heard.add(String.valueOf(((JEnumList) e.getSource()).exportData()));
            if (((JEnumList) e.getSource()).getData().getSize() > 2)
                throw new PropertyVetoException("at most two", e);
        };
        list.addVetoListener(atMostTwo);
        list.addVetoListener(atMostTwo);
        List<JList> lists = all(list, JList.class, new ArrayList<JList>());
        JButton add = null, remove = null;
        for (JButton b : all(list, JButton.class, new ArrayList<JButton>()))
            if ("ACTIONCOMMAND_ADD".equals(b.getActionCommand()))
                add = b;
            else if ("ACTIONCOMMAND_REMOVE".equals(b.getActionCommand()))
                remove = b;

        // the first add into an empty selection is never put to the listeners
        lists.get(0).setSelectedIndices(new int[] {0, 1, 2});
        // Three entries are moved into an empty chosen list, and no listener is asked about it.
        add.doClick();
        assertEquals("[t, s, u]", list.exportData().toString());
        assertEquals(0, heard.size());

        // Adding v would make four entries, so the listener refuses and the data goes back to t,
        // s, u.
        lists.get(0).setSelectedIndices(new int[] {3});
        add.doClick();
        assertEquals("[t, s, u]", list.exportData().toString());
        assertEquals("[[t, s, u, v]]", heard.toString());

        // removing u then s, vetoed: they come back at the end in removal order
        lists.get(1).setSelectedIndices(new int[] {1, 2});
        list.addVetoListener(e -> {
            throw new PropertyVetoException("keep", e);
        });
        remove.doClick();
        assertEquals("[t, u, s]", list.exportData().toString());

        // With atMostTwo gone, the listener that refuses everything still undoes this add.
        list.removeVetoListener(atMostTwo);
        lists.get(0).setSelectedIndices(new int[] {1});
        add.doClick();
        assertEquals("[t, u, s]", list.exportData().toString());
    }
}
