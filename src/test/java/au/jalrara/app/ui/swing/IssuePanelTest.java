/*
 * Opens an IssuePanel in a dialog backed by a stub IssueClient, fills its fields and presses its
 * buttons, then checks the Issue the client receives and which entries are refused. type sets a
 * field's text and then sends focusLost, so the panel checks the entry the way it would when a
 * user leaves the field. A Swing timer started before each test closes any message dialog that a
 * refused entry pops up and keeps its text in messages. Tests can therefore count refusals without
 * a modal dialog blocking them.
 */
package au.jalrara.app.ui.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.issues.Issue;
import au.jalrara.app.issues.IssueClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class IssuePanelTest {

    /**
     * Issues the stub client received from Submit, in order.
     */
    private final List<Issue> submitted = new ArrayList<Issue>();
    private final List<String> messages = new ArrayList<String>();
    private JDialog dialog;
    private IssuePanel panel;
    private Timer closer;

    /**
     * Depth-first search that returns the first match. When text is given, only a JButton with
     * exactly that label matches, so text must be null for any other type.
     */
    static <T> T find(Component c, Class<T> type, String text) {
        if (type.isInstance(c) && (text == null || c instanceof JButton && text.equals(((JButton) c).getText())))
            return type.cast(c);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                T t = find(k, type, text);
                if (t != null)
                    return t;
            }
        return null;
    }

    @Before
    public void open() throws Exception {
        // Closes the information dialogs a veto opens and keeps their text.
        closer = new Timer(50, e -> {
            // Runs every 50 ms on the Swing thread. Only windows that are showing are searched,
            // and each message is recorded before its window is disposed.
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w.isShowing() ? find(w, JOptionPane.class, null) : null;
                if (pane != null) {
                    messages.add(String.valueOf(pane.getMessage()));
                    w.dispose();
                }
            }
        });
        closer.start();
        SwingUtilities.invokeAndWait(() -> {
            dialog = new JDialog();
            // Stub client: submit records the issue, clear empties it in place, discard disposes
            // the dialog, and two versions are offered for the version combo.
            dialog.add(panel = new IssuePanel(new IssueClient("test") {
                public void submitIssue(Issue i) {
                    submitted.add(i);
                }

                public void clearIssue(Issue i) {
                    i.clear();
                }

                public void discardIssue() {
                    dialog.dispose();
                }

                public String[] getAvailableVersions() {
                    return new String[] {"1.0", "1.1"};
                }
            }));
            dialog.pack();
            dialog.setVisible(true);
        });
    }

    /**
     * The timer is stopped before the dialog goes, so it does not keep firing into the next test.
     */
    @After
    public void close() throws Exception {
        closer.stop();
        SwingUtilities.invokeAndWait(() -> dialog.dispose());
    }

    private void type(JVerifiedDataPanel p, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) p.getComponent()).setText(text);
            // The panel checks an entry when focus is lost, so the event is sent after the text is
            // set.
            p.focusLost(new FocusEvent(p.getComponent(), FocusEvent.FOCUS_LOST));
        });
    }

    /**
     * Fills every field and submits; the expected severity, Critical, is one the test never sets.
     * Reset then empties both the submitted issue and the title field, and Dispose closes the
     * dialog through the client.
     */
    @Test
    public void submitHandsTheFilledIssueToTheClient() throws Exception {
        type(panel.title, "Crash on load");
        type(panel.desc, "It stops");
        type(panel.submitterName, "Ann");
        type(panel.email, "ann@example.org");
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox) panel.version.getComponent()).setSelectedItem("1.1");
            find(dialog, JButton.class, "Submit").doClick();
        });
        assertEquals(1, submitted.size());
        Issue i = submitted.get(0);
        assertEquals("Crash on load", i.getTitle());
        assertEquals("It stops", i.getDescription());
        assertEquals("Ann", i.getName());
        assertEquals("ann@example.org", i.getEmail());
        assertEquals("1.1", i.getApplyVersion());
        assertEquals("Critical", i.getSeverity());
        assertNotNull(i.getModDate());
        // The messages list is the assertion's failure text, so an unexpected refusal shows up in
        // the report.
        assertTrue(messages.toString(), messages.isEmpty());

        SwingUtilities.invokeAndWait(() -> find(dialog, JButton.class, "Reset").doClick());
        assertEquals("", i.getTitle());
        assertEquals("", ((JTextComponent) panel.title.getComponent()).getText());
        SwingUtilities.invokeAndWait(() -> find(dialog, JButton.class, "Dispose").doClick());
        assertFalse(dialog.isDisplayable());
    }

    /**
     * A malformed email raises one message that quotes the entry. Clearing the field, and then a
     * well-formed address with spaces around it, raise none, and a title of only spaces is
     * refused.
     */
    @Test
    public void malformedEmailAndBlankTitleAreVetoed() throws Exception {
        type(panel.email, "not an email");
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).contains("not an email"));
        assertFalse(panel.email.isInputValid());
        type(panel.email, "");
        type(panel.email, " ann@example.org ");
        assertEquals(1, messages.size());
        assertTrue(panel.email.isInputValid());

        type(panel.title, "   ");
        assertEquals(2, messages.size());
        assertFalse(panel.title.isInputValid());
    }
}
