/*
 * Drives the import wizard through its pages and checks the step list for each geometry choice and
 * the reading of a CSV file or pasted rows into the variable page. It also covers column
 * definitions, presets, removed columns, the problem line and warnings, and the DataBlock handed
 * to the listener on Finish. Each test writes a temporary file when it needs one, opens the wizard
 * with open(), which keeps the showing dialog, and moves through the pages with click(), which
 * settles queued events. cleanUp disposes the dialog and deletes the file after every test. The
 * static helpers find, settle and waitEnabled are also used by other panel and wizard tests.
 */
package au.jalrara.dmpl.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.ui.DefaultTableMenu;
import au.jalrara.app.ui.factory.LookupRepository;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.DataBlock;
import au.jalrara.data.DataVariable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Test;

/**
 * The import wizard walked through its branches: the geometry choice on the first page decides the
 * pages that follow, and Finish hands the listener a DataBlock of the file's columns.
 */
public class ImportWizardTest {

    /**
     * Temporary CSV written by write(); deleted in cleanUp.
     */
    File file;
    /**
     * The wizard's dialog as found by open(); cleanUp disposes it.
     */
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

    /**
     * Two empty invokeAndWait calls: the first returns once the events queued before it have run,
     * the second once the events those queued have run too. It must be called off the event
     * thread, since invokeAndWait throws there.
     */
    static void settle() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
        });
        SwingUtilities.invokeAndWait(() -> {
        });
    }

    /**
     * Depth-first search of the container tree that returns the first component of the type, or
     * null. With a text given, only an AbstractButton whose text equals it matches, so a
     * non-button of the type never does.
     */
    public static <T extends Component> T find(Container c, Class<T> type, String text) {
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

    /**
     * Finds a button by exact text anywhere in the dialog's content pane; the first match in
     * depth-first order wins.
     */
    AbstractButton button(String text) {
        return find(dialog.getContentPane(), AbstractButton.class, text);
    }

    /**
     * Clicks on the event thread and then settles, so that the next check sees the state the click
     * led to.
     */
    void click(AbstractButton b) throws Exception {
        SwingUtilities.invokeAndWait(() -> b.doClick());
        settle();
    }

    /**
     * The entries of the first JList in the dialog, which is the step list, as strings such as "1.
     * Geometry Selection".
     */
    List<String> steps() {
        JList<?> list = find(dialog.getContentPane(), JList.class, null);
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            rows.add(String.valueOf(list.getModel().getElementAt(i)));
        }
        return rows;
    }

    /** Waits up to 5 s for the button to become enabled. */
    static void waitEnabled(AbstractButton b) throws Exception {
        // Settling after each 50 ms sleep lets the events that enable the button run before it is
        // checked again.
        for (int i = 0; i < 100 && !b.isEnabled(); i++) {
            Thread.sleep(50);
            settle();
        }
        assertTrue(b.getText() + " enabled", b.isEnabled());
    }

    /**
     * Every StateEvent the wizard sends to its listener, held in a thread-safe list because the
     * test thread reads it while events may arrive on another thread.
     */
    List<StateEvent> events = new CopyOnWriteArrayList<>();
    ImportWizard iw;

    /** Opens the wizard and keeps its dialog. */
    void open() throws Exception {
        open(null);
    }

    /** Opens the wizard, with variable presets when given, and keeps its dialog. */
    void open(LookupRepository<IndexedProperties> presets) throws Exception {
        // Without presets the two-argument constructor is used.
        iw = presets == null ? new ImportWizard(events::add, null)
                : new ImportWizard(events::add, null, presets);
        iw.setVisible(true);
        settle();
        // The last showing JDialog is kept; with only the wizard open, that is its dialog.
        for (Window win : Window.getWindows()) {
            if (win instanceof JDialog && win.isShowing()) {
                dialog = (JDialog)win;
            }
        }
        assertNotNull(dialog);
    }

    void write(String text) throws Exception {
        // A new temporary .csv file for each call; cleanUp deletes only the one in file.
        file = File.createTempFile("import", ".csv");
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    /** Picks the file on the source page and moves on to the variable page once it is read. */
    ImportWizard.VarPanel chooseFile(int rows) throws Exception {
        AbstractButton next = button("Next >");
        // Before a file is chosen, Next must be disabled on the source page.
        assertFalse(next.isEnabled());
        SwingUtilities.invokeAndWait(() -> iw.chooser.setSelectedFile(file));
        waitEnabled(next);
        click(next);
        ImportWizard.VarPanel vars = (ImportWizard.VarPanel)iw.panels.get("VAR_ID");
        TableModel m = vars.tableData.getModel();
        // The variable page fills its table after the page changes, so the loop waits up to 5 s
        // for the expected row count; the count is then checked exactly.
        for (int i = 0; i < 100 && m.getRowCount() < rows; i++) {
            Thread.sleep(50);
        }
        settle();
        assertEquals(rows, m.getRowCount());
        return vars;
    }

    /** Takes the column in as a variable of the given name, as the page's controls do. */
    static void define(ImportWizard.VarPanel vars, int column, String name, String units)
            throws Exception {
        // Each column has its own VarItemPanel. enabledPanel is unticked, and then the name goes
        // in row 0 and the units in row 2 of the item's table, column 1.
        ImportWizard.VarItemPanel item = vars.varPanels.elementAt(column);
        SwingUtilities.invokeAndWait(() -> {
            item.enabledPanel.setSelected(false);
            item.table.setValueAt(name, 0, 1);
            item.table.setValueAt(units, 2, 1);
        });
    }

    /** The problem line under the page. */
    String problem() {
        // Relies on the layout: the content pane's second child is the centre panel, and that
        // panel's third child is the problem label.
        Container centre = (Container)dialog.getContentPane().getComponent(1);
        return ((JLabel)centre.getComponent(2)).getText();
    }

    /** Clicks Finish; the warning dialog the page may show on the way is closed. */
    void finishPastWarning() throws Exception {
        AbstractButton finish = button("Finish");
        // invokeLater rather than invokeAndWait, because the modal warning would block the call
        // until closed; the test thread stays free to find and close it.
        SwingUtilities.invokeLater(() -> finish.doClick());
        JDialog warning = null;
        // Polls the open windows for up to 5 s for a showing dialog titled Warning.
        for (int i = 0; i < 100 && warning == null; i++) {
            Thread.sleep(50);
            for (Window win : Window.getWindows()) {
                if (win instanceof JDialog && win.isShowing()
                        && "Warning".equals(((JDialog)win).getTitle())) {
                    warning = (JDialog)win;
                }
            }
        }
        assertNotNull("warning shown", warning);
        JDialog w = warning;
        SwingUtilities.invokeAndWait(() -> w.dispose());
        settle();
    }

    @Test
    public void geometryChoiceLeadsThroughItsBranchToTheFilesValues() throws Exception {
        // The line starting with # is not a data row, so the file gives three rows of three
        // columns.
        write("# depth, temperature, station\n0,18.5,A\n10,17.25,A\n20,15.0,B\n");
        open();
        assertEquals(List.of("1. Geometry Selection"), steps());
        AbstractButton next = button("Next >");
        // Next is disabled until a geometry is chosen.
        assertFalse(next.isEnabled());

        ImportWizard.GeometrySelectPanel geometry =
                (ImportWizard.GeometrySelectPanel)iw.panels.get("GEOM_SELECT");
        // Point time series puts a locations page ahead of the source and variable pages.
        click(geometry.geomPanelPointTimeSeriesButton);
        assertEquals(List.of("1. Geometry Selection", "2. Geometry Locations",
                "3. Select Data Source", "4. Variable Definition"), steps());
        assertTrue(next.isEnabled());
        click(next);
        // Going forward and back again returns to the first page, where another geometry can be
        // chosen.
        click(button("< Back"));
        // Another choice, another branch.
        click(geometry.geomPanelVaryingTimeSeriesButton);
        assertEquals(List.of("1. Geometry Selection", "2. Select Data Source",
                "3. Variable Definition"), steps());
        click(next);
        // The varying time series has no locations page, so one Next reaches the source page.
        ImportWizard.VarPanel vars = chooseFile(3);

        // depth: a Z coordinate, positive down; temperature: a plain number; the station column
        // is taken as text; nothing else.
        define(vars, 0, "depth", "m");
        ImportWizard.VarItemPanel depth = vars.varPanels.elementAt(0);
        SwingUtilities.invokeAndWait(() -> {
            depth.coordSelection.setSelectedItem("Coordinate Type Z [metres]");
            depth.zposDown.setSelected(true);
        });
        // The coordinate choice must be on screen and not just present in the panel.
        assertTrue("the coordinate choice is on the page", depth.coordSelection.isShowing());
        define(vars, 1, "temp", "degC");
        define(vars, 2, "station", "");
        ImportWizard.VarItemPanel station = vars.varPanels.elementAt(2);
        // The Text type makes the station column come back as a String array.
        SwingUtilities.invokeAndWait(() -> station.typeSelection.setSelectedItem("Text"));
        AbstractButton finish = button("Finish");
        waitEnabled(finish);
        click(finish);

        // On Finish the dialog is disposed and exactly one FINISHED event, in the DATA_EXTRACTION
        // context, carries the block.
        assertFalse(dialog.isDisplayable());
        assertEquals(1, events.size());
        assertEquals(StateEvent.FINISHED, events.get(0).getID());
        assertEquals("DATA_EXTRACTION", events.get(0).getContext());
        DataBlock b = (DataBlock)events.get(0).getNewObject();
        assertEquals(3, b.getDataVariableList().size());
        assertArrayEquals(new double[] {0, 10, 20}, (double[])b.getData("depth"), 0);
        assertArrayEquals(new double[] {18.5, 17.25, 15.0}, (double[])b.getData("temp"), 0);
        assertArrayEquals(new String[] {"A", "A", "B"}, (String[])b.getData("station"));
        DataVariable dv = b.getDataVariableList().getVariable("depth");
        // The Z choice and the positive-down box become the coordinate_type and positive
        // attributes.
        assertEquals("z", dv.getAttribute("coordinate_type").getStringValue());
        assertEquals("down", dv.getAttribute("positive").getStringValue());
        assertEquals("degC", b.getDataVariableList().getVariable("temp").getUnits());
    }

    @Test
    public void timeColumnTakesTheUnitsOfItsTimeCoordinateType() throws Exception {
        // Three columns: relative times as plain numbers, ISO date-times or dates, and day-first
        // dates with a time.
        write("0,2009-01-01T06:00:00,01/01/2009 06:00\n1.5,2009-01-02,02/01/2009 00:00\n");
        open();
        ImportWizard.GeometrySelectPanel geometry =
                (ImportWizard.GeometrySelectPanel)iw.panels.get("GEOM_SELECT");
        click(geometry.geomPanelVaryingTimeSeriesButton);
        click(button("Next >"));
        ImportWizard.VarPanel vars = chooseFile(2);
        define(vars, 0, "time", "");
        define(vars, 1, "date", "");
        define(vars, 2, "day", "");
        ImportWizard.VarItemPanel time = vars.varPanels.elementAt(0);
        ImportWizard.VarItemPanel date = vars.varPanels.elementAt(1);
        ImportWizard.VarItemPanel day = vars.varPanels.elementAt(2);
        SwingUtilities.invokeAndWait(() -> {
            time.coordSelection.setSelectedItem("Coordinate Type Time [relative]");
            // dateFormat2 holds the units of a relative time column, which become the variable's
            // units unchanged.
            time.dateFormat2.setText("days since 2000-01-01");
            date.coordSelection.setSelectedItem("Coordinate Type Time [Date]");
            day.coordSelection.setSelectedItem("Coordinate Type Time [Date]");
            // Only the day column gets a typed pattern; the date column is left to read the ISO
            // form.
            day.dateFormat.setText("dd/MM/yyyy HH:mm");
        });
        click(button("Finish"));
        DataBlock b = (DataBlock)events.get(0).getNewObject();
        assertArrayEquals(new double[] {0, 1.5}, (double[])b.getData("time"), 0);
        assertEquals("days since 2000-01-01", b.getDataVariableList().getVariable("time").getUnits());
        // Date columns are stored as seconds since the Unix epoch in UTC.
        assertEquals("seconds since 1970-01-01 00:00:00 UTC",
                b.getDataVariableList().getVariable("date").getUnits());
        // The dates in those units: ISO dates, and dates read with the typed pattern.
        double[] seconds = {1230789600, 1230854400};
        assertArrayEquals(seconds, (double[])b.getData("date"), 0);
        assertArrayEquals(seconds, (double[])b.getData("day"), 0);
    }

    @Test
    public void separateLocationsPageGoesOnToTheSourceAndVariables() throws Exception {
        // A single row of two columns is enough to reach the variable page.
        write("1,2\n");
        open();
        ImportWizard.GeometrySelectPanel geometry =
                (ImportWizard.GeometrySelectPanel)iw.panels.get("GEOM_SELECT");
        click(geometry.geomPanelVaryingTimeSeriesButton);
        // Ticking geomPanelTS on the varying time series adds the locations page.
        click(geometry.geomPanelTS);
        click(button("Next >"));
        assertEquals(List.of("1. Geometry Selection", "2. Geometry Locations",
                "3. Select Data Source", "4. Variable Definition"), steps());
        assertTrue("Next on the locations page", button("Next >").isEnabled());
        assertFalse("no Finish before the last step", button("Finish").isEnabled());
        click(button("Next >"));
        chooseFile(1);
        // After the file is read, the step list's selection is on the fourth step.
        assertEquals("4. Variable Definition",
                String.valueOf(find(dialog.getContentPane(), JList.class, null).getSelectedValue()));
    }

    @Test
    public void pastedRowsAreTheBlocksRows() throws Exception {
        open();
        ImportWizard.GeometrySelectPanel geometry =
                (ImportWizard.GeometrySelectPanel)iw.panels.get("GEOM_SELECT");
        // With paste as the source no file is chosen; two Nexts from the geometry page come before
        // the rows are pasted into the variable page's table.
        click(geometry.sourcePanelButtonPaste);
        click(geometry.geomPanelPointTimeSeriesButton);
        click(button("Next >"));
        click(button("Next >"));
        ImportWizard.VarPanel vars = (ImportWizard.VarPanel)iw.panels.get("VAR_ID");
        // Uses the system clipboard, so the toolkit must be able to reach one.
        Toolkit.getDefaultToolkit().getSystemClipboard()
                .setContents(new StringSelection("0,18.5\n10,17.25\n"), null);
        // Ctrl+V on the table's first cell: the rows go above the table's empty starting row.
        SwingUtilities.invokeAndWait(() -> {
            // Selects the first cell, so that the paste lands there.
            vars.tableData.changeSelection(0, 0, false, false);
            vars.tableData.getActionForKeyStroke(KeyStroke.getKeyStroke("ctrl V")).actionPerformed(
                    new ActionEvent(vars.tableData, 0, "ACTIONCOMMAND_PASTE"));
        });
        // Two pasted rows plus the empty starting row make three, yet the block holds only the two
        // pasted values per column.
        assertEquals(3, vars.tableData.getRowCount());
        define(vars, 0, "depth", "m");
        define(vars, 1, "temp", "degC");
        click(button("Finish"));
        DataBlock b = (DataBlock)events.get(0).getNewObject();
        assertArrayEquals(new double[] {0, 10}, (double[])b.getData("depth"), 0);
        assertArrayEquals(new double[] {18.5, 17.25}, (double[])b.getData("temp"), 0);
    }

    @Test
    public void chosenPresetFillsTheSelectedColumn() throws Exception {
        Vector<IndexedProperties> presets = new Vector<>();
        for (String name : new String[] {"sea_temp", "salinity"}) {
            IndexedProperties p = new IndexedProperties();
            p.setDescription(name);
            p.setProperty("name", name);
            presets.add(p);
        }
        write("18.5,35.1\n18.25,35.2\n");
        // Only lookupOptions returns data; complete and lookupEnumeration return null.
        open(new LookupRepository<IndexedProperties>() {
            public Vector<String> complete(String s) {
                return null;
            }

            public Vector<String> lookupEnumeration(String name) {
                return null;
            }

            public Vector<IndexedProperties> lookupOptions(String name) {
                return presets;
            }
        });
        ImportWizard.GeometrySelectPanel geometry =
                (ImportWizard.GeometrySelectPanel)iw.panels.get("GEOM_SELECT");
        click(geometry.geomPanelVaryingTimeSeriesButton);
        click(button("Next >"));
        // Two rows: the second is read once the first has made the columns' panels.
        ImportWizard.VarPanel vars = chooseFile(2);
        // The second column takes the first preset.
        SwingUtilities.invokeAndWait(() -> {
            vars.tableData.setColumnSelectionInterval(1, 1);
            vars.providerVars.setSelectedIndex(0);
        });
        // The column takes its name from the preset's name property, sea_temp.
        assertEquals("sea_temp", vars.varPanels.elementAt(1).getVarName());
    }

    @Test
    public void aColumnRemovedFromTheTableMenuLeavesEachLaterColumnWithItsOwnPanel() throws Exception {
        write("0,18.5,A\n10,17.25,B\n");
        open();
        ImportWizard.GeometrySelectPanel geometry =
                (ImportWizard.GeometrySelectPanel)iw.panels.get("GEOM_SELECT");
        click(geometry.geomPanelVaryingTimeSeriesButton);
        click(button("Next >"));
        ImportWizard.VarPanel vars = chooseFile(2);
        // The third column's panel is kept, so the test can check that it is still the panel shown
        // once the second column has gone.
        ImportWizard.VarItemPanel station = vars.varPanels.elementAt(2);
        // Remove Column from the table's popup, on the second column.
        SwingUtilities.invokeAndWait(() -> {
            vars.tableData.setColumnSelectionInterval(1, 1);
            for (MouseListener l : vars.tableData.getMouseListeners()) {
                if (l instanceof DefaultTableMenu) {
                    // A right-button click with popup trigger set, at 5,5, is sent straight to the
                    // DefaultTableMenu listener; the Remove Column item is then looked up inside
                    // that menu.
                    l.mouseClicked(new MouseEvent(vars.tableData, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1,
                            true, MouseEvent.BUTTON3));
                    find((DefaultTableMenu)l, JMenuItem.class, "Remove Column").doClick();
                }
            }
        });
        settle();
        // Three columns less the removed one leave two panels.
        assertEquals(2, vars.varPanels.size());
        // From the first column on to the second.
        SwingUtilities.invokeAndWait(() -> vars.tableData.setColumnSelectionInterval(0, 0));
        settle();
        SwingUtilities.invokeAndWait(() -> vars.tableData.setColumnSelectionInterval(1, 1));
        settle();
        // The former third column is now the second, and selecting it must show the panel kept
        // from before the removal.
        assertTrue("the station column shows its panel", station.isShowing());
    }

    @Test
    public void unnamedOrNonNumericColumnKeepsTheWizardOnItsPage() throws Exception {
        // A single column; the header line is read as data, so there are two rows.
        write("depth\n0\n");
        open();
        ImportWizard.GeometrySelectPanel geometry =
                (ImportWizard.GeometrySelectPanel)iw.panels.get("GEOM_SELECT");
        click(geometry.geomPanelVaryingTimeSeriesButton);
        click(button("Next >"));
        ImportWizard.VarPanel vars = chooseFile(2);

        ImportWizard.VarItemPanel item = vars.varPanels.elementAt(0);
        // Unticking without typing a name leaves column 1 without a name.
        SwingUtilities.invokeAndWait(() -> item.enabledPanel.setSelected(false));
        // This Finish first shows a warning, which finishPastWarning closes; the wizard then stays
        // open with the problem line set.
        finishPastWarning();
        assertTrue(dialog.isShowing());
        assertEquals("Column 1 needs a name.", problem());

        // The header line is not a comment, so the Number column meets a word.
        define(vars, 0, "depth", "m");
        // A plain click works here because no modal warning appears, which would block
        // invokeAndWait; the number error shows only on the problem line.
        click(button("Finish"));
        assertTrue(dialog.isShowing());
        assertEquals("Column 1, row 1 is not a number: depth", problem());
        // Neither failed Finish sends an event to the listener.
        assertTrue(events.isEmpty());
    }

    @Test
    public void emptyGridCellKeepsNextBlockedWithTheProblem() throws Exception {
        open();
        ImportWizard.GeometrySelectPanel geometry =
                (ImportWizard.GeometrySelectPanel)iw.panels.get("GEOM_SELECT");
        // Gridded with the 2D choice leads to the GEOM_GRID2DFile page.
        click(geometry.geomPanelGriddedButton);
        click(geometry.geomPanelGridButton2D);
        click(button("Next >"));
        ImportWizard.GeometryGridPanel2D grid =
                (ImportWizard.GeometryGridPanel2D)iw.panels.get("GEOM_GRID2DFile");
        // Only the X table has a value, so the page reports unfilled cells and keeps Next
        // disabled.
        SwingUtilities.invokeAndWait(() -> grid.tableX.setValueAt("147", 0, 0));
        settle();
        assertEquals("All cells must have valid entries", problem());
        assertFalse(button("Next >").isEnabled());
        SwingUtilities.invokeAndWait(() -> grid.tableY.setValueAt("-42", 0, 0));
        settle();
        // A single space is the problem line's text when there is no problem.
        assertEquals(" ", problem());
        assertTrue(button("Next >").isEnabled());
    }

    @Test
    public void geometryFollowsTheButtonsChosenLast() throws Exception {
        open();
        ImportWizard.GeometrySelectPanel geometry =
                (ImportWizard.GeometrySelectPanel)iw.panels.get("GEOM_SELECT");
        click(geometry.geomPanelGriddedButton);
        click(geometry.geomPanelGridButton1D);
        // The steps for Gridded with 1D, kept for comparing after switching away and back.
        List<String> grid = steps();
        // Back to Gridded from either time series: its 1D choice still holds.
        click(geometry.geomPanelVaryingTimeSeriesButton);
        click(geometry.geomPanelGriddedButton);
        assertEquals(grid, steps());
        click(geometry.geomPanelPointTimeSeriesButton);
        click(geometry.geomPanelGriddedButton);
        assertEquals(grid, steps());
        // Back to the varying time series: its ticked box still asks for the locations page.
        click(geometry.geomPanelVaryingTimeSeriesButton);
        click(geometry.geomPanelTS);
        click(geometry.geomPanelPointTimeSeriesButton);
        click(geometry.geomPanelVaryingTimeSeriesButton);
        assertEquals(List.of("1. Geometry Selection", "2. Geometry Locations",
                "3. Select Data Source", "4. Variable Definition"), steps());
    }

    @Test
    public void sourcePagePollsInOneThreadThatEndsWithTheWizard() throws Exception {
        // Pollers already running elsewhere are counted first, so that only the change is checked.
        long before = pollers();
        open();
        click(((ImportWizard.GeometrySelectPanel)iw.panels.get("GEOM_SELECT"))
                .geomPanelVaryingTimeSeriesButton);
        click(button("Next >"));
        click(button("< Back"));
        click(button("Next >"));
        // Visiting the source page twice still adds only one poller thread.
        assertEquals(before + 1, pollers());
        // The wizard's own Cancel, not the file chooser's.
        click(find((Container)dialog.getContentPane().getComponent(2), AbstractButton.class, "Cancel"));
        // Waits up to 2 s for the poller to finish after Cancel.
        for (int i = 0; i < 20 && pollers() > before; i++) {
            Thread.sleep(100);
        }
        assertEquals(before, pollers());
    }

    /** Threads running a source page's file poll. */
    static long pollers() {
        // Counts live threads whose stack has a run frame in a class whose name ends in
        // $SourceChooser; each thread counts once, however many such frames it has.
        return Thread.getAllStackTraces().values().stream().filter(s -> java.util.Arrays.stream(s)
                .anyMatch(f -> f.getClassName().endsWith("$SourceChooser") && f.getMethodName().equals("run")))
                .count();
    }
}
