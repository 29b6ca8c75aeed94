/*
 * Drives real wizard windows opened by GenericWizard.showPages by clicking their buttons, then
 * checks the page on screen, the step list, the header, the problem text and which buttons are
 * enabled. Every Swing action goes through edt. Both show and click end in settle, so refreshes
 * queued by one action have run before the assertions read the window. Each test builds a Pages
 * provider that logs its create, recycle, finish and cancel callbacks in order, which lets the
 * test assert when the displayer reuses a panel instead of making a new one. The window a test
 * opens is kept in a field and disposed after the test.
 */
package au.jalrara.app.ui.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import au.jalrara.app.ui.swing.wizard.DeferredWizardResult;
import au.jalrara.app.ui.swing.wizard.ResultProgressHandle;
import au.jalrara.app.ui.swing.wizard.WizardController;
import au.jalrara.app.ui.swing.wizard.WizardException;
import au.jalrara.app.ui.swing.wizard.WizardPanelProvider;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Wizards shown through GenericWizard.showPages and DefaultWizardDisplayer, driven by their
 * buttons.
 */
public class GenericWizardTest {

    /**
     * Set by show or directly by a test, read by page, and disposed in close, so a test must store
     * here any window it opens.
     */
    DefaultWizardDisplayer.WizardWindow window;

    @After
    public void close() throws Exception {
        // Stays null in a test that fails before any window opens, so there is nothing to dispose.
        if (window != null) {
            edt(() -> window.dispose());
        }
    }

    /** A provider in the way the dmpl wizards write theirs. */
    static class Pages extends LoggableWizardPanelProvider {
        /**
         * One entry per callback, such as "create one", "recycle one", "finish" or "cancel", in
         * the order the wizard made the calls; tests compare the whole list.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * The controller and settings map from the latest createPanel call, kept so a test can
         * change a page's state from outside the way the page itself would.
         */
        WizardController controller;
        Map settings;
        /**
         * Whatever finish hands back; if it is a WizardException it is thrown instead, which lets
         * a test choose how finishing fails.
         */
        Object result = "done";
        /**
         * The answer cancel gives, so a test can make the provider refuse to close the wizard.
         */
        boolean allowCancel = true;

        Pages(String... ids) {
            // Descriptions are built from the ids, and these are the texts the header and step
            // list show.
            super("Test wizard", ids, descriptions(ids));
        }

        /**
         * Gives an array of the same length and order as ids, for example {"one", "two"} gives
         * {"Step one", "Step two"}.
         */
        static String[] descriptions(String[] ids) {
            String[] d = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                d[i] = "Step " + ids[i];
            }
            return d;
        }

        @Override
        protected JComponent createPanel(WizardController c, String id, Map s) {
            controller = c;
            settings = s;
            calls.add("create " + id);
            // The "name" page starts blocked while the settings hold no name, which gives the
            // required-field test a problem on first display.
            if (id.equals("name") && s.get("name") == null) {
                c.setProblem("Enter a name");
            }
            return new JLabel("page " + id);
        }

        @Override
        protected void recycleExistingPanel(String id, WizardController c, Map s,
                JComponent panel) {
            // Only logs the reuse and leaves the panel as it was created.
            calls.add("recycle " + id);
        }

        @Override
        protected Object finish(Map s) throws WizardException {
            calls.add("finish");
            if (result instanceof WizardException) {
                throw (WizardException)result;
            }
            return result;
        }

        @Override
        public boolean cancel(Map s) {
            calls.add("cancel");
            return allowCancel;
        }
    }

    /**
     * Blocks the test thread until r has run on the Swing thread, so test code never touches
     * components from another thread.
     */
    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Lets the queued refreshes run. */
    static void settle() throws Exception {
        // Two empty round trips: anything queued with invokeLater while the first runs sits ahead
        // of the second, so the second returns only after it.
        edt(() -> {
        });
        edt(() -> {
        });
    }

    void show(WizardPanelProvider p) throws Exception {
        // The result is cast so tests can read the window's back, next, finish, cancel, steps,
        // header, problem, progress and page fields.
        window = (DefaultWizardDisplayer.WizardWindow)GenericWizard.showPages(p, null,
                new Rectangle(500, 300), null, false);
        settle();
    }

    /**
     * doClick runs the button's action on the Swing thread, and settle then waits for the refresh
     * that action queues.
     */
    void click(javax.swing.JButton b) throws Exception {
        edt(() -> b.doClick());
        settle();
    }

    String page() {
        // Every panel in these tests is a JLabel reading "page " plus its id, so its text tells
        // which step is showing.
        return ((JLabel)window.page).getText();
    }

    /**
     * Walks three pages forward, back and forward again, then finishes. Going back to one recycles
     * its panel, moving on to two recycles two, and three is created only on its first visit.
     */
    @Test
    public void pagesAreWalkedAndFinished() throws Exception {
        Pages p = new Pages("one", "two", "three");
        show(p);
        assertTrue(window.isShowing());
        assertEquals("Test wizard", window.getTitle());
        assertEquals(3, window.steps.list.getModel().getSize());
        // Step list entries are numbered from 1 and show the description rather than the id.
        assertEquals("1. Step one", window.steps.list.getModel().getElementAt(0));
        assertEquals("page one", page());
        assertEquals("Step one", window.header.getText());
        // Back is off on the first step, and finish stays off until the last step.
        assertFalse(window.back.isEnabled());
        assertTrue(window.next.isEnabled());
        assertFalse(window.finish.isEnabled());
        click(window.next);
        assertEquals("page two", page());
        assertEquals(1, window.steps.list.getSelectedIndex());
        click(window.back);
        click(window.next);
        click(window.next);
        assertEquals("page three", page());
        assertFalse(window.next.isEnabled());
        assertTrue(window.finish.isEnabled());
        click(window.finish);
        // A successful finish disposes the window.
        assertFalse(window.isDisplayable());
        assertEquals(List.of("create one", "create two", "recycle one", "recycle two",
                "create three", "finish"), p.calls);
    }

    /**
     * A problem set while the page is created shows its text and disables next and finish, so
     * clicking next leaves the page where it is.
     */
    @Test
    public void emptyRequiredFieldKeepsNextBlocked() throws Exception {
        Pages p = new Pages("name", "more");
        show(p);
        assertEquals("Enter a name", window.problem.getText());
        assertFalse(window.next.isEnabled());
        assertFalse(window.finish.isEnabled());
        click(window.next);
        assertEquals("page name", page());
        // A page's worker thread clears it.
        Thread t = new Thread(() -> p.controller.setProblem(null));
        // setProblem is called from a plain thread here, so the window update has to be handed to
        // the Swing thread; join and settle let that update run.
        t.start();
        t.join();
        settle();
        assertTrue(window.next.isEnabled());
        // A cleared problem shows a single space rather than empty text.
        assertEquals(" ", window.problem.getText());
        // Busy disables both next and back.
        edt(() -> p.controller.setBusy(true));
        settle();
        assertFalse(window.next.isEnabled());
        assertFalse(window.back.isEnabled());
    }

    /**
     * With a map of providers, main's step shows first. A setting stored under the step's own
     * name, or under JUMP, names the provider whose steps follow.
     */
    @Test
    public void stepSettingBranchesToARegisteredProvider() throws Exception {
        Pages main = new Pages("choose");
        Pages extra = new Pages("x1", "x2");
        Map<String, WizardPanelProvider> providers = new LinkedHashMap<>();
        providers.put("main", main);
        providers.put("extra", extra);
        window = (DefaultWizardDisplayer.WizardWindow)GenericWizard.showPages(providers, null,
                null, null, null, false);
        settle();
        // Before any choice is made the wizard knows only the one step and cannot go on.
        assertEquals(1, window.steps.list.getModel().getSize());
        assertFalse(window.next.isEnabled());
        // The page stores the next step under its own step's name and tells the wizard.
        edt(() -> {
            // The following setProblem(null) tells the wizard to look again; it then reads the
            // choice and appends extra's two steps.
            main.settings.put("choose", "extra");
            main.controller.setProblem(null);
        });
        settle();
        assertEquals(3, window.steps.list.getModel().getSize());
        // Branch steps are numbered after the base step, so x2 is third.
        assertEquals("3. Step x2", window.steps.list.getModel().getElementAt(2));
        assertTrue(window.next.isEnabled());
        click(window.next);
        assertEquals("page x1", page());
        click(window.next);
        click(window.back);
        click(window.back);
        assertEquals("page choose", page());
        // JUMP names the branch whatever the step.
        edt(() -> {
            // The step-named choice is removed first, so the branch can only come from JUMP.
            main.settings.remove("choose");
            main.settings.put(GenericWizard.JUMP, "extra");
        });
        click(window.next);
        assertEquals("page x1", page());
        click(window.next);
        click(window.finish);
        // Main's page is made once and reused. Extra's x1 is recycled twice, once when going back
        // past it and once when jumping into the branch again, so branching again keeps the same
        // panels.
        assertEquals(List.of("create choose", "recycle choose"), main.calls);
        assertEquals(List.of("create x1", "create x2", "recycle x1", "recycle x1",
                "recycle x2", "finish"), extra.calls);
    }

    /**
     * A WizardException naming step "one" keeps the window open, returns to that step and shows
     * its message as the problem; moving on clears it.
     */
    @Test
    public void failedFinishReturnsToTheStepItNames() throws Exception {
        Pages p = new Pages("one", "two");
        // Stored as the result, so Pages.finish throws it.
        p.result = new WizardException("Value out of range", "one");
        show(p);
        click(window.next);
        click(window.finish);
        assertTrue(window.isDisplayable());
        assertEquals("page one", page());
        assertEquals("Value out of range", window.problem.getText());
        assertTrue(window.next.isEnabled());
        click(window.next);
        assertEquals(" ", window.problem.getText());
    }

    /**
     * Finishes with a deferred result whose start runs a worker thread; the worker reports
     * progress, then waits on go before finishing. While it waits, the window shows the bar and
     * message with finish and back off. A cancel the provider refuses leaves the job running, and
     * releasing go lets finished close the window.
     */
    @Test
    public void deferredResultShowsProgressAndOutlivesARefusedCancelUntilFinished() throws Exception {
        CountDownLatch go = new CountDownLatch(1);
        CountDownLatch started = new CountDownLatch(1);
        Pages p = new Pages("only");
        p.allowCancel = false;
        p.result = new DeferredWizardResult(true) {
            @Override
            public void start(Map settings, ResultProgressHandle h) {
                new Thread(() -> {
                    h.setProgress("Writing", 1, 2);
                    started.countDown();
                    try {
                        // The wait is bounded, so the worker ends even if the test never counts go
                        // down.
                        go.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                    h.finished("written");
                }).start();
            }
        };
        show(p);
        click(window.finish);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        settle();
        // The progress panel exists once the worker has reported, and the bar shows the 1 from the
        // 1-of-2 report.
        assertNotNull(window.progress);
        JProgressBar bar = window.progress.bar;
        assertEquals(1, bar.getValue());
        assertEquals("Writing", window.progress.message.getText());
        assertFalse(window.finish.isEnabled());
        assertFalse(window.back.isEnabled());
        assertTrue(window.isDisplayable());
        // allowCancel is false, so this cancel is refused and the job keeps running.
        click(window.cancel);
        assertTrue(window.progress.isRunning());
        go.countDown();
        // Polls up to 50 times, 50 ms apart, which is about 2.5 seconds, for finished to close the
        // window.
        for (int i = 0; i < 50 && window.isDisplayable(); i++) {
            Thread.sleep(50);
            settle();
        }
        assertFalse(window.isDisplayable());
    }

    /**
     * A deferred result that fails at once removes the progress display and brings back the page,
     * with the failure text as its problem and finish enabled again.
     */
    @Test
    public void deferredFailureReturnsToThePage() throws Exception {
        Pages p = new Pages("only");
        p.result = new DeferredWizardResult() {
            @Override
            public void start(Map settings, ResultProgressHandle h) {
                // Fails synchronously inside start, without a worker thread.
                h.failed("Disk full", false);
            }
        };
        show(p);
        click(window.finish);
        // Polls for the progress panel to go away, which shows the failure has been handled.
        for (int i = 0; i < 50 && window.progress != null; i++) {
            Thread.sleep(50);
            settle();
        }
        assertEquals("page only", page());
        assertEquals("Disk full", window.problem.getText());
        assertTrue(window.finish.isEnabled());
    }

    /**
     * cancel is asked on every click. A refusal leaves the window open, and no further panel is
     * created in between.
     */
    @Test
    public void cancelClosesOnlyWhenTheProviderAgrees() throws Exception {
        Pages p = new Pages("one", "two");
        p.allowCancel = false;
        show(p);
        click(window.cancel);
        assertTrue(window.isDisplayable());
        p.allowCancel = true;
        click(window.cancel);
        assertFalse(window.isDisplayable());
        assertEquals(List.of("create one", "cancel", "cancel"), p.calls);
    }
}
