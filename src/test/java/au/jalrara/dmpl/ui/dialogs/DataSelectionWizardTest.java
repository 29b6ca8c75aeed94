/*
 * Runs the data selection wizard two ways and clicks through it on the Swing event thread. In the
 * first test its main is given a coastline and a nested map tile file, the dialog it shows is
 * found among the open windows, and the test walks the three steps to Finish. In the second test
 * the wizard is built directly with an initial extent and a listener, shown through GenericWizard,
 * and walked to Finish. The test then checks that the extent handed back equals the one given. The
 * dialog field is shared by the helpers and disposed after each test.
 */
package au.jalrara.dmpl.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import au.jalrara.app.ui.swing.GenericWizard;
import au.jalrara.app.util.containers.ParameterSet;
import au.jalrara.app.util.containers.TypedProperties;
import au.jalrara.dmpl.ui.ImportWizardTest;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The data selection wizard started from its main, with a coastline and nested map tiles, shown
 * by the wizard displayer and walked to its end; and its edit form, given an initial selection.
 */
public class DataSelectionWizardTest {

    /**
     * Holds the coastline, tile index and nested tile files, which refer to each other by name
     * inside one folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by each test to the wizard dialog under test; click and steps search inside it.
     */
    JDialog dialog;

    /**
     * Disposal is done on the event thread, as for any Swing change.
     */
    @After
    public void cleanUp() throws Exception {
        if (dialog != null) {
            SwingUtilities.invokeAndWait(() -> dialog.dispose());
        }
    }

    /**
     * Writes the text as single-byte ISO-8859-1 into the temporary folder and returns the file.
     */
    File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    /**
     * Finds the button labelled text through ImportWizardTest.find and clicks it on the event
     * thread. The second, empty invokeAndWait waits until events queued by the click have run, so
     * the next step sees the page it led to.
     */
    void click(String text) throws Exception {
        AbstractButton b = ImportWizardTest.find(dialog.getContentPane(), AbstractButton.class, text);
        SwingUtilities.invokeAndWait(() -> b.doClick());
        SwingUtilities.invokeAndWait(() -> {
        });
    }

    /**
     * Reads every row of the first JList in the dialog, which here is the wizard's step list.
     */
    List<String> steps() {
        JList<?> list = ImportWizardTest.find(dialog.getContentPane(), JList.class, null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            rows.add(String.valueOf(list.getModel().getElementAt(i)));
        }
        return rows;
    }

    @Test
    public void opensThroughTheDisplayerAndFinishes() throws Exception {
        // A closed ring of four lon/lat points, the last repeating the first.
        File coast = write("coast.txt", "147.0 -42.0\n147.5 -42.0\n147.5 -42.5\n147.0 -42.0\n");
        // Not opened directly: topo.nmt names it as tiles.mti, so it is written beside that file.
        write("tiles.mti", "# MTI-1.1\nmap-tile-images {\n  ncols = 1;\n  nrows = 1;\n"
                + "  variable-name = height;\n  projection = proj|latlon;\n  resolution = 0.5;\n"
                + "  min-x = 146;\n  max-x = 148;\n  min-y = -44;\n  max-y = -42;\n"
                + "  coordinates = absolute;\n  tile {\n    column = 1;\n    row = 1;\n"
                + "    filename = n/a;\n  }\n}\n");
        File nmt = write("topo.nmt", "# NMT-1.0\nnested-map-tiles {\n  map-tiles {\n"
                + "    filename = tiles.mti;\n    threshold = 100000;\n    min-x = 146;\n"
                + "    max-x = 148;\n    min-y = -44;\n    max-y = -42;\n  }\n}\n");
        DataSelectionWizard.main(new String[] {coast.getPath(), nmt.getPath()});
        // An empty task run after main, so anything main queued on the event thread has finished
        // before the windows are searched.
        SwingUtilities.invokeAndWait(() -> {
        });
        // Picks the showing dialog titled Select Data; if more than one matches, the last one
        // wins.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && "Select Data".equals(((JDialog)w).getTitle())) {
                dialog = (JDialog)w;
            }
        }
        assertNotNull(dialog);
        assertEquals(List.of("1. Select Extents", "2. Select Data", "3. Summary"), steps());
        click("Next >");
        JTable datasets = ImportWizardTest.find(dialog.getContentPane(), JTable.class, null);
        assertEquals("GASP", datasets.getValueAt(0, 0));
        // Sets column 1 of the eighth row (index 7) to true before moving on to the summary.
        SwingUtilities.invokeAndWait(() -> datasets.setValueAt(Boolean.TRUE, 7, 1));
        click("Next >");
        assertEquals("3. Summary",
                String.valueOf(ImportWizardTest.find(dialog.getContentPane(), JList.class, null).getSelectedValue()));
        click("Finish");
        // Finish closes the dialog, so it is no longer displayable.
        assertFalse(dialog.isDisplayable());
    }

    @Test
    public void editFormShowsAndHandsBackTheInitialExtent() throws Exception {
        // The initial selection given to the wizard: origin 145.5, -44 and extent 148, -42.5.
        ParameterSet initial = new ParameterSet();
        initial.setParameterAsDouble("x-origin", 145.5);
        initial.setParameterAsDouble("y-origin", -44);
        initial.setParameterAsDouble("x-extent", 148);
        initial.setParameterAsDouble("y-extent", -42.5);
        TypedProperties data = new TypedProperties();
        data.add("GHRSST", "sst");
        List<Object> handed = new ArrayList<>();
        // The listener records every argument it is handed, so handed.get(0) is what Finish
        // delivered.
        dialog = (JDialog)GenericWizard.showPages(
                new DataSelectionWizard((o, arg) -> handed.add(arg), data, initial), null,
                DataSelectionWizard.OPTIMAL_SIZE, null, false);
        // Walks past the extent and data pages without changing anything, so Finish must return
        // the initial values.
        click("Next >");
        click("Next >");
        click("Finish");
        // What the extent sheet shows is what Finish hands back.
        ParameterSet p = (ParameterSet)handed.get(0);
        assertEquals(145.5, p.getParameterAsDouble("x-origin"), 0);
        assertEquals(-44, p.getParameterAsDouble("y-origin"), 0);
        assertEquals(148, p.getParameterAsDouble("x-extent"), 0);
        assertEquals(-42.5, p.getParameterAsDouble("y-extent"), 0);
    }
}
