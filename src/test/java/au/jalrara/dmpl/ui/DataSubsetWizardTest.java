/*
 * Writes a small CF NetCDF grid with the variables temp and salt and opens the subset wizard with
 * a geographic extent. It then chooses the file, waits for Next, selects both variables and clicks
 * Extract. It waits for the listener's one finished event and checks the DataBlock getData
 * returns: its variable names, rank and the temp cells of the extent widened by a cell. Finish
 * must close the dialog and end the source page's polling; cleanUp disposes the dialog in any
 * case.
 */
package au.jalrara.dmpl.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.util.event.StateEvent;
import au.jalrara.data.DataBlock;
import au.jalrara.dmpl.geom.GeoExtent;

import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.NetcdfFileWriteable;

/**
 * The subset wizard run on a small CF grid with an extent: the chosen variables' cells inside the
 * extent (and one cell round it) come back through the listener and getData.
 */
public class DataSubsetWizardTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The wizard's dialog, found among the showing windows after setVisible; cleanUp disposes it
     * even when an assertion fails.
     */
    JDialog dialog;

    @After
    public void cleanUp() throws Exception {
        if (dialog != null) {
            SwingUtilities.invokeAndWait(() -> dialog.dispose());
        }
    }

    /** temp(time, lat, lon) = 10 + cell number, lat -42 to -44, lon 145 to 148; and salt. */
    static File grid(File f) throws Exception {
        // The false argument turns off prefilling with fill values, since every value is written
        // below.
        NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(f.getPath(), false);
        nc.addGlobalAttribute("Conventions", "CF-1.4");
        // time is the unlimited dimension; it gets a single record, at day 0.
        nc.addUnlimitedDimension("time");
        nc.addDimension("lat", 3);
        nc.addDimension("lon", 4);
        nc.addVariable("time", DataType.DOUBLE, "time");
        nc.addVariableAttribute("time", "units", "days since 2000-01-01 00:00:00");
        nc.addVariable("lat", DataType.DOUBLE, "lat");
        nc.addVariableAttribute("lat", "units", "degrees_north");
        nc.addVariable("lon", DataType.DOUBLE, "lon");
        nc.addVariableAttribute("lon", "units", "degrees_east");
        for (String v : new String[] {"temp", "salt"}) {
            nc.addVariable(v, DataType.FLOAT, "time lat lon");
            nc.addVariableAttribute(v, "long_name", v.equals("temp") ? "Temperature" : "Salinity");
        }
        // create ends define mode, and all writes must come after it.
        nc.create();
        nc.write("time", Array.factory(new double[] {0}));
        nc.write("lat", Array.factory(new double[] {-42, -43, -44}));
        nc.write("lon", Array.factory(new double[] {145, 146, 147, 148}));
        Array t = Array.factory(DataType.FLOAT, new int[] {1, 3, 4});
        // setDouble with a flat index fills in row-major order of (time, lat, lon), so index i is
        // lat row i / 4 and lon column i % 4. For example, lat -43, lon 147 is i = 6 and holds 16.
        for (int i = 0; i < 12; i++) {
            t.setDouble(i, 10 + i);
        }
        nc.write("temp", t);
        // salt gets the same values as temp.
        nc.write("salt", t);
        nc.close();
        return f;
    }

    AbstractButton button(String text) {
        return ImportWizardTest.find(dialog.getContentPane(), AbstractButton.class, text);
    }

    @Test
    public void fileExtentAndTwoVariablesGiveTheSubset() throws Exception {
        File f = grid(tmp.newFile("grid.nc"));
        List<StateEvent> events = new CopyOnWriteArrayList<>();
        DataSubsetWizard w = new DataSubsetWizard(events::add, new GeoExtent(145.5, -43.5, 2, 1.5),
                null, null);
        w.setVisible(true);
        // Lets the events queued by setVisible run, so the dialog is showing before the windows
        // are scanned.
        ImportWizardTest.settle();
        for (Window win : Window.getWindows()) {
            if (win instanceof JDialog && win.isShowing()) {
                dialog = (JDialog)win;
            }
        }
        assertNotNull(dialog);
        AbstractButton next = button("Next >");
        // Next is disabled until a file has been chosen and read.
        assertFalse(next.isEnabled());
        SwingUtilities.invokeAndWait(() -> w.chooser.setSelectedFile(f));
        // The source page notices the chosen file by itself, so the test polls until Next is
        // enabled.
        ImportWizardTest.waitEnabled(next);
        SwingUtilities.invokeAndWait(() -> next.doClick());
        ImportWizardTest.settle();

        DataSubsetWizard.VarPanel vars = (DataSubsetWizard.VarPanel)w.panels.get("VAR_ID");
        // Both variables are listed by their long_name, Temperature first.
        assertEquals(2, vars.list.getModel().getSize());
        assertEquals("Temperature", vars.list.getModel().getElementAt(0));
        SwingUtilities.invokeAndWait(() -> {
            vars.list.setSelectedIndices(new int[] {0, 1});
            button("Extract").doClick();
        });
        // The event arrives separately from the click, so the test polls up to 200 × 50 ms = 10 s
        // for it.
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, events.size());
        assertTrue(events.get(0).isFinished());
        DataBlock b = w.getData();
        // The event carries the very block that getData returns.
        assertSame(b, events.get(0).getNewObject());
        // Both variables selected: both are in the block's variable list.
        assertEquals(2, b.getDataVariableList().size());
        assertEquals("temp", b.getDataVariableList().dataVariableAt(0).getName());
        assertEquals("salt", b.getDataVariableList().dataVariableAt(1).getName());
        assertEquals(2, b.getRank("temp"));
        // Columns 145 to 147 and all three rows: the extent widened by a cell on each side.
        float[][] d = (float[][])b.getData("temp");
        assertEquals(3, d.length);
        // Row 0 is lat -42 over columns 145 to 147, giving 10, 11, 12. Row 2 is lat -44 and starts
        // at 10 + 8 = 18.
        assertArrayEquals(new float[] {10, 11, 12}, d[0], 0);
        assertArrayEquals(new float[] {18, 19, 20}, d[2], 0);

        // Finish is clicked only after the data has come back.
        SwingUtilities.invokeAndWait(() -> button("Finish").doClick());
        assertFalse(dialog.isDisplayable());
        assertFalse("the source page's polling ends", w.visible);
    }
}
