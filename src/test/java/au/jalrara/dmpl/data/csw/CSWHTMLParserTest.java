/*
 * Checks CSWHTMLParser on two kinds of catalogue page. A download page's form becomes a URL made
 * of its action plus the form's inputs as query parameters. A disclaimer page is shown as a Swing
 * form, and its parse call only yields parameters after a valid Accept. The disclaimer test
 * therefore runs the parser on a background thread, while the test thread finds the form window,
 * fills it on the event thread and presses Accept. Every window is disposed after each test.
 */
package au.jalrara.dmpl.data.csw;

import static au.jalrara.dmpl.data.csw.CSWFileChooserWizardTest.find;
import static au.jalrara.dmpl.data.csw.CSWFileChooserWizardTest.has;
import static au.jalrara.dmpl.data.csw.CSWFileChooserWizardTest.press;
import static au.jalrara.dmpl.data.csw.CSWFileChooserWizardTest.showing;
import static au.jalrara.dmpl.data.csw.CSWFileChooserWizardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class CSWHTMLParserTest {

    @After
    public void closeWindows() throws Exception {
        // Disposing inside invokeAndWait makes the cleanup finish before the next test starts.
        // Without it, that test's window lookups could match a leftover disclaimer or error
        // dialog.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    @Test
    public void downloadFormGivesItsActionWithTheFormInputs() {
        CSWHTMLParser parser = new CSWHTMLParser();
        // The hidden inputs are appended in page order, id then fname. They are joined by '&'
        // after a '?' on the action.
        assertEquals("/srv/resources.get?id=7&fname=a.nc",
                parser.parseFileDownloadHTML("<html><body><p>Your download</p><form action=\"/srv/resources.get\">"
                        + "<input type=\"hidden\" name=\"id\" value=\"7\"/><input type=\"hidden\" name=\"fname\" value=\"a.nc\"/>"
                        + "</form></body></html>"));
        // A page without a form yields null, not an empty string.
        assertNull(parser.parseFileDownloadHTML("<html><body><p>No such dataset</p></body></html>"));
    }

    @Test
    public void disclaimerIsAcceptedOnlyWithNameOrganisationAndAProperEmail() throws Exception {
        String page = "<html><body><form action=\"file.download\">"
                + "<input type=\"hidden\" name=\"id\" value=\"7\"/>"
                + "<table><tr><td><copyright2><p>Cite us.</p></copyright2></td></tr>"
                + "<tr><th>Name</th><td><input name=\"name\" size=\"20\"/></td></tr>"
                + "<tr><th>Organisation</th><td><input name=\"org\" size=\"20\"/></td></tr>"
                + "<tr><th>E-mail</th><td><input name=\"email\" size=\"20\"/></td></tr>"
                + "</table></form></body></html>";
        // supplyAsync keeps the blocking parse off the test thread. The future completes only once
        // the form has been accepted with valid entries.
        CompletableFuture<String> result = CompletableFuture.supplyAsync(() -> new CSWHTMLParser().parseFileDisclaimerHTML(page));
        // The disclaimer window is recognised as any showing window holding a text field found by
        // the key "email", the same name as the page's e-mail input.
        Window form = waitFor("the disclaimer", () -> showing(w -> has(w, JTextField.class, "email")));
        // Swing components are changed on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            find(form, JTextField.class, "name").setText("Jane Doe");
            find(form, JTextField.class, "org").setText("A&B");
            // An address without '@' is expected to bring up an error dialog and leave the form
            // open.
            find(form, JTextField.class, "email").setText("jane.example.org");
        });
        press(find(form, AbstractButton.class, "Accept"), false);

        // The error dialog is matched by its exact title.
        Window error = waitFor("the form error", () -> showing(w -> w instanceof JDialog
                && "Disclaimer Form Error".equals(((JDialog) w).getTitle())));
        JOptionPane pane = find(error, JOptionPane.class, null);
        assertTrue(String.valueOf(pane.getMessage()).contains("Please use a proper e-mail address."));
        // Only the error dialog is closed, because the same form must take the second attempt.
        SwingUtilities.invokeAndWait(error::dispose);
        assertTrue(form.isShowing());

        SwingUtilities.invokeAndWait(() -> find(form, JTextField.class, "email").setText("jane@example.org"));
        press(find(form, AbstractButton.class, "Accept"), false);
        // The timeout bounds the wait in case the second Accept never completes the parse.
        String params = result.get(30, TimeUnit.SECONDS);
        assertTrue(params, params.startsWith("id=7&"));
        assertTrue(params, params.contains("&name=Jane+Doe"));
        // Values are URL-encoded: a space becomes '+', '&' becomes %26 and '@' becomes %40.
        // Because of this, "A&B" stays one pair instead of splitting in two.
        assertTrue(params, params.contains("&org=A%26B"));
        assertTrue(params, params.contains("&email=jane%40example.org"));
        // Exactly four pairs are allowed: the hidden id plus the three typed fields, with nothing
        // else from the form.
        assertEquals(params, 4, params.split("&").length);
    }
}
