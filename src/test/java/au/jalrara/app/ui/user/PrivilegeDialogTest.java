package au.jalrara.app.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.TypedProperties;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * PrivilegeDialog in a window (under Xvfb): a privilege ticked in one set is kept when another
 * set is shown and is reported by getContentChanged.
 */
public class PrivilegeDialogTest {

    static TypedProperties set(String name, boolean export, boolean delete) {
        TypedProperties p = new TypedProperties();
        p.setName(name);
        p.setBoolean("export", export);
        p.setBoolean("delete", delete);
        return p;
    }

    static JTable table(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTable)
                return (JTable) k;
            if (k instanceof Container && table((Container) k) != null)
                return table((Container) k);
        }
        return null;
    }

    @Test
    public void editOfASetIsKeptAcrossSelectionAndReported() throws Exception {
        final IndexMap<String, TypedProperties> sets = new IndexMap<String, TypedProperties>();
        sets.put("editor", set("editor", true, false));
        sets.put("viewer", set("viewer", false, false));
        final Vector<Vector<TypedProperties>> result = new Vector<Vector<TypedProperties>>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame f = new JFrame("Privilege sets");
                PrivilegeDialog d = new PrivilegeDialog();
                d.setContent(sets, null);
                f.add(d);
                f.pack();
                f.setVisible(true);
                table(d).setValueAt(Boolean.TRUE, 1, 1); // tick "delete" of the editor set
                d.list.setSelectedIndex(1);
                assertEquals("viewer", d.selectionPanel.getName());
                result.add(d.getContentChanged());
                f.dispose();
            }
        });
        TypedProperties editor = null;
        for (TypedProperties p : result.get(0))
            if ("editor".equals(p.getName()))
                editor = p;
        assertTrue(editor.getBoolean("delete"));
        assertTrue(editor.getBoolean("export"));
        assertEquals(false, sets.get("editor").getBoolean("delete"));
    }
}
