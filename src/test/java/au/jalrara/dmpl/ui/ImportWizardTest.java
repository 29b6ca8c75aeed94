package au.jalrara.dmpl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.util.event.StateEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The import wizard walked through its branch: the geometry choice on the first page decides the
 * pages that follow.
 */
public class ImportWizardTest {

    File file;
    JDialog dialog;

    @After
    public void cleanUp() throws Exception {
        if (dialog != null) {
            SwingUtilities.invokeAndWait(() -> dialog.dispose());
        }
        if (file != null) {
            file.delete();
        }
    }

    static void settle() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
        });
        SwingUtilities.invokeAndWait(() -> {
        });
    }

    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null
                    || (k instanceof AbstractButton && text.equals(((AbstractButton)k).getText())))) {
                return type.cast(k);
            }
            if (k instanceof Container) {
                T t = find((Container)k, type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    AbstractButton button(String text) {
        return find(dialog.getContentPane(), AbstractButton.class, text);
    }

    void click(AbstractButton b) throws Exception {
        SwingUtilities.invokeAndWait(() -> b.doClick());
        settle();
    }

    List<String> steps() {
        JList<?> list = find(dialog.getContentPane(), JList.class, null);
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            rows.add(String.valueOf(list.getModel().getElementAt(i)));
        }
        return rows;
    }

    /** Waits up to 5 s for the button to become enabled. */
    void waitEnabled(AbstractButton b) throws Exception {
        for (int i = 0; i < 100 && !b.isEnabled(); i++) {
            Thread.sleep(50);
            settle();
        }
        assertTrue(b.getText() + " enabled", b.isEnabled());
    }

    @Test
    public void geometryChoiceLeadsThroughItsBranchToFinish() throws Exception {
        file = File.createTempFile("import", ".csv");
        try (FileWriter w = new FileWriter(file)) {
            w.write("1,10.5\n2,11.0\n3,11.25\n");
        }
        List<StateEvent> events = new CopyOnWriteArrayList<>();
        ImportWizard iw = new ImportWizard(events::add, null);
        iw.setVisible(true);
        settle();
        for (Window win : Window.getWindows()) {
            if (win instanceof JDialog && win.isShowing()) {
                dialog = (JDialog)win;
            }
        }
        assertNotNull(dialog);
        assertEquals(List.of("1. Geometry Selection"), steps());
        AbstractButton next = button("Next >");
        assertFalse(next.isEnabled());

        ImportWizard.GeometrySelectPanel geometry =
                (ImportWizard.GeometrySelectPanel)iw.panels.get("GEOM_SELECT");
        click(geometry.geomPanelPointTimeSeriesButton);
        assertEquals(List.of("1. Geometry Selection", "2. Geometry Locations",
                "3. Select Data Source", "4. Variable Definition"), steps());
        assertTrue(next.isEnabled());
        click(next);
        click(button("< Back"));
        // Another choice, another branch.
        click(geometry.geomPanelVaryingTimeSeriesButton);
        assertEquals(List.of("1. Geometry Selection", "2. Select Data Source",
                "3. Variable Definition"), steps());
        click(next);
        assertFalse(next.isEnabled());
        SwingUtilities.invokeAndWait(() -> iw.chooser.setSelectedFile(file));
        waitEnabled(next);
        click(next);
        AbstractButton finish = button("Finish");
        waitEnabled(finish);
        click(finish);
        assertFalse(dialog.isDisplayable());
        assertEquals(1, events.size());
        assertEquals(StateEvent.FINISHED, events.get(0).getID());
        assertEquals("DATA_EXTRACTION", events.get(0).getContext());
    }
}
