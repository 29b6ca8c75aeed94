/*
 * Builds a PropertyEditorDialog over a TypedProperties holding a string, a double and a boolean,
 * edits its fields and presses Apply, Revert and Save, and checks what the PropertyEditTarget
 * receives. applySettings asserts it is handed the same properties object, so edits must be
 * written into props itself. all and button find the widgets in the dialog's component tree.
 */
package au.jalrara.app.ui.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import au.jalrara.app.ui.PropertyEditTarget;
import au.jalrara.app.util.containers.TypedProperties;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PropertyEditorDialogTest {

    static <T extends Component> List<T> all(Component c, Class<T> type, List<T> found) {
        if (type.isInstance(c))
            found.add(type.cast(c));
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents())
                all(k, type, found);
        return found;
    }

    /**
     * Returns the first button in depth-first order whose text equals text, or throws an
     * AssertionError carrying that text so the test fails with the missing label.
     */
    static AbstractButton button(Component c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class, new ArrayList<AbstractButton>()))
            if (text.equals(b.getText()))
                return b;
        throw new AssertionError(text);
    }

    @Test
    public void applyRevertAndSaveReachTheTarget() throws Exception {
        final TypedProperties props = new TypedProperties();
        props.setProperty("name", "val2");
        props.setDouble("scale", 10.0);
        props.setBoolean("shown", false);
        final List<String> calls = new ArrayList<String>();
        PropertyEditTarget target = new PropertyEditTarget() {
            public void applySettings(Map m) {
                assertSame(props, m);
                calls.add("apply " + m.get("name") + " " + m.get("scale") + " " + m.get("shown"));
            }

            public void saveSettings(Map m) {
                calls.add("save " + m.get("name"));
            }
        };
        final PropertyEditorDialog[] d = new PropertyEditorDialog[1];
        SwingUtilities.invokeAndWait(() -> d[0] = new PropertyEditorDialog(null, props, null, target));
        try {
            List<JTextField> fields = all(d[0], JTextField.class, new ArrayList<JTextField>());
            // Two text fields, name first and then scale; the boolean is shown as a check box.
            assertEquals(2, fields.size());
            SwingUtilities.invokeAndWait(() -> {
                fields.get(0).setText("edited");
                fields.get(1).setText("2.5");
                all(d[0], javax.swing.JCheckBox.class, new ArrayList<javax.swing.JCheckBox>()).get(0).doClick();
                button(d[0], "Apply").doClick();
            });
            // Apply writes the edits into props before calling the target, so scale reads back as
            // 2.5 and the toggled box as true.
            assertEquals("[apply edited 2.5 true]", calls.toString());

            SwingUtilities.invokeAndWait(() -> {
                fields.get(0).setText("dropped");
                button(d[0], "Revert").doClick();
            });
            // Revert drops the unapplied typing and also undoes the applied edits: name is val2
            // and shown is false again, and the next apply sees scale 10.0.
            assertEquals("val2", fields.get(0).getText());
            assertEquals("val2", props.getProperty("name"));
            assertFalse(props.getBoolean("shown"));

            SwingUtilities.invokeAndWait(() -> {
                fields.get(0).setText("kept");
                // Save applies, then saves, then closes the dialog.
                button(d[0], "Save").doClick();
            });
            assertEquals("[apply edited 2.5 true, apply kept 10.0 false, save kept]", calls.toString());
            assertFalse(d[0].isDisplayable());
        } finally {
            // Disposed even when an assertion fails, so no dialog outlives the test.
            SwingUtilities.invokeAndWait(() -> d[0].dispose());
        }
    }
}
