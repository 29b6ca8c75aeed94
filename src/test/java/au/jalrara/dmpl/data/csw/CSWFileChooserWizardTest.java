/*
 * Drives the CSW file chooser wizard on the Swing thread against a local catalogue process. It
 * connects, picks a dataset behind a disclaimer, fills in the form and saves the zip. It then
 * checks the unpacked file and the licence panel, and expects exactly one FINISHED event carrying
 * the file's path. find locates components by button text or field name, press sends a raw mouse
 * press, and waitFor polls until a window or condition appears.
 */
package au.jalrara.dmpl.data.csw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.util.event.StateEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSWFileChooserWizardTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    CatalogueStandInProcess catalogue;

    @Before
    public void start() throws Exception {
        // Each test gets a fresh catalogue serving from its own folder under the temporary root.
        catalogue = new CatalogueStandInProcess(tmp.newFolder("server"));
    }

    @After
    public void stop() throws Exception {
        // Every window is disposed on the event thread before the catalogue stops, so dialogs left
        // open by a failed run cannot be found by the next test.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
        catalogue.stop();
    }

    @Test
    public void searchChooseAcceptDisclaimerDownloadAndShowLicence() throws Exception {
        // The list is read by the test thread while the wizard may add to it from another thread.
        List<StateEvent> events = new CopyOnWriteArrayList<StateEvent>();
        CSWFileChooserWizard w = new CSWFileChooserWizard(events::add, null);
        SwingUtilities.invokeAndWait(() -> w.setVisible(true));
        Window wizard = waitFor("the wizard", () -> showing(win -> has(win, AbstractButton.class, "Next >")));

        // connect to the local test catalogue
        CSWFileChooserWizard.SetUpCSWPanel server = (CSWFileChooserWizard.SetUpCSWPanel) w.panels.get("CSWSERVER_ID");
        SwingUtilities.invokeAndWait(() -> {
            server.serverComboBox.setSelectedItem("localhost (test)");
            server.serverPortTField.setText("" + catalogue.port);
        });
        // Waiting is needed here because Next is clicked right after and relies on the connection
        // having finished.
        press(find(server, AbstractButton.class, "Connect"), true);
        click(find(wizard, AbstractButton.class, "Next >"));

        // choose the dataset behind a disclaimer
        CSWFileChooserWizard.SelectDataPanel data = (CSWFileChooserWizard.SelectDataPanel) w.panels.get("SELECTDATASET_ID");
        assertEquals(2, data.listModel.size());
        SwingUtilities.invokeAndWait(() -> data.dataSetJList.setSelectedValue("SST daily means", false));
        assertTrue(data.downloadChoice.isSelected());
        // The press goes in with invokeLater because it opens a modal dialog, and invokeAndWait
        // would block until that dialog closed.
        press(find(data, AbstractButton.class, "Select Data"), false);

        // fill in and accept the disclaimer form
        Window form = waitFor("the disclaimer", () -> showing(win -> has(win, JTextField.class, "name")));
        SwingUtilities.invokeAndWait(() -> {
            find(form, JTextField.class, "name").setText("Jane Doe");
            find(form, JTextField.class, "org").setText("Example Uni");
            find(form, JTextField.class, "email").setText("jane@example.org");
            find(form, JTextArea.class, "comments").setText("class work");
        });
        // This press does not wait either, since accepting brings up the save dialog that is
        // handled next.
        press(find(form, AbstractButton.class, "Accept"), false);

        // save the zip
        File zip = new File(tmp.getRoot(), "sst.txt.zip");
        Window save = waitFor("the save dialog", () -> showing(win -> has(win, JFileChooser.class, null)));
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = find(save, JFileChooser.class, null);
            chooser.setSelectedFile(zip);
            chooser.approveSelection();
        });
        waitFor("the download", () -> w.selectedDataSet.isDownloaded() ? Boolean.TRUE : null);
        // The zip is unpacked into a folder named after the archive without .zip.
        File data1 = new File(tmp.getRoot(), "sst.txt/sst.txt");
        assertEquals(data1.getPath(), w.selectedDataSet.getDownloadFile());
        assertEquals("1 22.4\n2 22.6\n", new String(Files.readAllBytes(data1.toPath()), StandardCharsets.UTF_8));

        // the licence panel shows the licence that came with the data; accepting hands on the file
        click(find(wizard, AbstractButton.class, "Next >"));
        CSWFileChooserWizard.LicenceConditionsPanel licence = (CSWFileChooserWizard.LicenceConditionsPanel) w.panels.get("LICENCECOND_ID");
        assertTrue(licence.isShowing());
        assertTrue(licence.jep.getText(), licence.jep.getText().contains(CatalogueStandInProcess.SST_LICENCE));
        press(find(licence, AbstractButton.class, "Accept"), true);
        assertEquals(1, events.size());
        assertEquals(StateEvent.FINISHED, events.get(0).getID());
        assertEquals(data1.getPath(), events.get(0).getNewObject());
        AbstractButton finish = find(wizard, AbstractButton.class, "Finish");
        // Finish is enabled some time after the licence is accepted, so it is polled for.
        waitFor("Finish enabled", () -> finish.isEnabled() ? Boolean.TRUE : null);
    }

    /** Presses a button the way a mouse does (the wizard listens for presses, not actions). */
    static void press(Component c, boolean wait) throws Exception {
        // A button-1 press at (5, 5) inside the component, dispatched straight to it.
        Runnable r = () -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
        if (wait)
            SwingUtilities.invokeAndWait(r);
        else
            SwingUtilities.invokeLater(r);
    }

    static void click(AbstractButton b) throws Exception {
        SwingUtilities.invokeAndWait(b::doClick);
    }

    /**
     * Returns the first showing window that passes p, or null so that waitFor tries again.
     */
    static Window showing(Predicate<Window> p) {
        for (Window w : Window.getWindows())
            if (w.isShowing() && p.test(w))
                return w;
        return null;
    }

    static boolean has(Container c, Class<?> type, String key) {
        return find(c, type, key) != null;
    }

    /** The first component of the type whose text (buttons) or name (fields) is the key. */
    static <T> T find(Container c, Class<T> type, String key) {
        // Depth-first: each child is tested before its own children are searched. A null key
        // matches the first component of the type.
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                String id = k instanceof AbstractButton ? ((AbstractButton) k).getText() : k.getName();
                if (key == null || key.equals(id))
                    return type.cast(k);
            }
            if (k instanceof Container) {
                T t = find((Container) k, type, key);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    static <T> T waitFor(String what, Supplier<T> s) throws InterruptedException {
        // Polls every 100 ms, 300 times, so about 30 s. Boolean conditions return Boolean.TRUE or
        // null to fit this contract.
        for (int i = 0; i < 300; i++) {
            T t = s.get();
            if (t != null)
                return t;
            Thread.sleep(100);
        }
        throw new AssertionError("no " + what);
    }
}
