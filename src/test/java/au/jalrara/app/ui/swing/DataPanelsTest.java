/*
 * Builds Swing panels as a program using SwingComponentFactory would: a descriptor is added to a
 * JTree host container, and its first tree element is initialised and attached to a form. The
 * tests cover a selection field whose items come from a ':'-separated default, a multi-select list
 * whose values use a configured separator, and JTitledPanel's layout of title bar, content
 * container and children. All Swing work runs on the event thread through invokeAndWait.
 */
package au.jalrara.app.ui.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import au.jalrara.app.ui.UIConstants;
import au.jalrara.app.ui.factory.DefaultComponentDescriptor;
import au.jalrara.app.ui.factory.DefaultObjectDescriptor;
import au.jalrara.dmpl.ui.ImportWizardTest;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.Test;

/** Panels of the Swing toolkit built as a program using it builds them. */
public class DataPanelsTest {

    @Test
    public void aSelectionFieldOfADescriptorFormShowsItsListAndHandsBackThePick() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // A string value shown as a selection field.
            DefaultComponentDescriptor d = new DefaultComponentDescriptor(UIConstants.VALUE_STRING,
                    UIConstants.UI_SELECTION);
            DefaultObjectDescriptor.parseParameter("name", "colour", d);
            // The default is split on ':' into three items, in order, so index 2 is "blue".
            d.setAttribute("default", "red:green:blue");
            JPanel form = new JPanel();
            DescriptorTreeElement field = field(d, "Colour", form);

            JComboBox<?> list = ImportWizardTest.find(form, JComboBox.class, null);
            assertEquals(3, list.getItemCount());
            assertEquals("blue", list.getItemAt(2));
            // Picking an item in the combo box is what the field's getData returns.
            list.setSelectedIndex(2);
            assertEquals("blue", field.getData());
        });
    }

    @Test
    public void aMultiSelectListFieldSelectsAndHandsBackEveryValueSet() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DefaultComponentDescriptor d = new DefaultComponentDescriptor(UIConstants.VALUE_STRING,
                    UIConstants.UI_MLIST);
            DefaultObjectDescriptor.parseParameter("name", "letters", d);
            // Items come from the ':'-separated default, while values passed to setData and
            // getData are joined with ",".
            d.setAttribute("default", "a:b:c");
            d.setAttribute("separator", ",");
            JPanel form = new JPanel();
            DescriptorTreeElement field = field(d, "Letters", form);

            // "a,c" selects indices 0 and 2, and getData joins the selection back with the same
            // separator.
            field.setData("a,c");
            assertArrayEquals(new int[] {0, 2}, ImportWizardTest.find(form, JList.class, null).getSelectedIndices());
            assertEquals("a,c", field.getData());
        });
    }

    @Test
    public void aTitledPanelHoldsItsTitleBarAndContentAndPutsChildrenInTheContent() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The title bar from the panel's UI and the content container are both direct children
            // of the panel; add places a child inside the content container instead.
            JTitledPanel panel = new JTitledPanel("Settings");
            JButton child = new JButton("child");
            panel.add(child);
            assertEquals("Settings", panel.getTitle());
            assertSame(panel, panel.getUI().getTitleBar().getParent());
            assertSame(panel, panel.getContentContainer().getParent());
            assertSame(panel.getContentContainer(), child.getParent());
        });
    }

    /** The descriptor's field in a form built as SwingComponentFactory.addToHostContainer builds it. */
    private static DescriptorTreeElement field(DefaultComponentDescriptor d, String title, JPanel form) {
        // The factory is a singleton shared with the rest of the program.
        SwingComponentFactory factory = SwingComponentFactory.getInstance();
        // For UI_TREE the host container is a JTree.
        JTree tree = (JTree) factory.createHostContainer(UIConstants.UI_TREE);
        factory.addToHostContainer(UIConstants.UI_TREE, tree, d, title);
        // Only one descriptor was added, so it becomes the root's first child.
        DescriptorTreeElement field = (DescriptorTreeElement) ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
        // The data panel is initialised with its element before the element's UI is attached to
        // the form.
        field.getDataPanel().initialise(field);
        field.attachUI(form);
        return field;
    }
}
