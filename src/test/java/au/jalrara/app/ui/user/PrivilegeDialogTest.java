/*
 * Drives a PrivilegeDialog inside a real frame on the Swing event thread, then checks what it
 * reports after its windows close. The helpers set and sets build two privilege sets. The helper
 * open shows a dialog filled with them. The tests then reach into the dialog's toolBar, list,
 * table, selectionPanel and newPrivileges directly. The Duplicate test clicks with invokeLater
 * rather than invokeAndWait. This keeps the test thread free to find and answer the name dialog
 * that the click shows.
 */
package au.jalrara.app.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static au.jalrara.dmpl.ui.ImportWizardTest.find;

import au.jalrara.app.ui.swing.SingleElementEditDialog;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.TypedProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * PrivilegeDialog in a window (under Xvfb): a privilege ticked in one set is kept when another
 * set is shown and is reported by getContentChanged, an unedited set is not; Duplicate copies the
 * set shown as the dialog opens.
 */
public class PrivilegeDialogTest {

    /**
     * Builds a set carrying the given name and exactly two boolean privileges, export and delete.
     */
    static TypedProperties set(String name, boolean export, boolean delete) {
        TypedProperties p = new TypedProperties();
        p.setName(name);
        p.setBoolean("export", export);
        p.setBoolean("delete", delete);
        return p;
    }

    /**
     * Depth-first search that returns the first JTable under c, or null when the tree holds none.
     */
    static JTable table(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTable)
                return (JTable) k;
            if (k instanceof Container && table((Container) k) != null)
                return table((Container) k);
        }
        return null;
    }

    /**
     * The map keeps insertion order: editor at index 0, viewer at index 1. The tests rely on this,
     * since selecting index 1 means viewer and a duplicate is expected at index 2.
     */
    static IndexMap<String, TypedProperties> sets() {
        IndexMap<String, TypedProperties> sets = new IndexMap<String, TypedProperties>();
        sets.put("editor", set("editor", true, false));
        sets.put("viewer", set("viewer", false, false));
        return sets;
    }

    /**
     * The dialog is built and shown on the event thread. The one-element array carries it out of
     * the anonymous Runnable, which can only capture final locals. setContent receives null as its
     * second argument.
     */
    static PrivilegeDialog open(final IndexMap<String, TypedProperties> sets) throws Exception {
        final PrivilegeDialog[] d = new PrivilegeDialog[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame f = new JFrame("Privilege sets");
                d[0] = new PrivilegeDialog();
                d[0].setContent(sets, null);
                f.add(d[0]);
                f.pack();
                f.setVisible(true);
            }
        });
        return d[0];
    }

    /**
     * The timeout bounds the polling loop below, which would otherwise spin forever if no name
     * dialog ever appears.
     */
    @Test(timeout = 20000)
    public void duplicateOnAFreshDialogCopiesTheShownSet() throws Exception {
        final PrivilegeDialog d = open(sets());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                find(d.toolBar, AbstractButton.class, null).doClick(); // Duplicate, the first tool
            }
        });
        SingleElementEditDialog name = null;
        // Checks every 50 ms across all open windows until the name dialog opened by Duplicate is
        // showing.
        while (name == null) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof SingleElementEditDialog && w.isShowing())
                    name = (SingleElementEditDialog) w;
        }
        final SingleElementEditDialog dialog = name;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                find(dialog, JTextField.class, null).setText("copy");
                // The OK button is matched by its exact text, including the surrounding spaces.
                find(dialog, AbstractButton.class, " OK ").doClick();
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The frame is closed before the checks, and the results are read from
                // newPrivileges afterwards.
                SwingUtilities.getWindowAncestor(d).dispose();
            }
        });
        // Two original sets plus one copy makes three. The copy, named copy, sits at index 2 and
        // carries editor's export=true, because editor is the set shown when the dialog opens.
        assertEquals(3, d.newPrivileges.size());
        assertEquals("copy", d.newPrivileges.get(2).getName());
        assertTrue(d.newPrivileges.get(2).getBoolean("export"));
    }

    @Test
    public void anUneditedSetIsNotChanged() throws Exception {
        PrivilegeDialog d = open(sets());
        // Opening the dialog without touching anything must report no changed sets.
        assertEquals(0, d.getContentChanged().size());
        SwingUtilities.getWindowAncestor(d).dispose();
    }

    @Test
    public void editOfASetIsKeptAcrossSelectionAndReported() throws Exception {
        final IndexMap<String, TypedProperties> sets = sets();
        final Vector<Vector<TypedProperties>> result = new Vector<Vector<TypedProperties>>();
        // Every step runs in one invokeAndWait, so the edit, the selection change and the read
        // happen in order on the event thread. An assertion failing inside run comes back as an
        // InvocationTargetException and fails the test.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame f = new JFrame("Privilege sets");
                PrivilegeDialog d = new PrivilegeDialog();
                d.setContent(sets, null);
                f.add(d);
                f.pack();
                f.setVisible(true);
                // Editor is the set shown when the dialog opens, so the table edit lands on
                // editor.
                table(d).setValueAt(Boolean.TRUE, 1, 1); // tick "delete" of the editor set
                // Switching to viewer must not lose the pending edit to editor.
                d.list.setSelectedIndex(1);
                assertEquals("viewer", d.selectionPanel.getName());
                // The vector carries the result out of the Runnable for checking on the test
                // thread.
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
        // The map passed to setContent stays untouched. The edit shows up only in the sets
        // returned by getContentChanged.
        assertEquals(false, sets.get("editor").getBoolean("delete"));
    }
}
