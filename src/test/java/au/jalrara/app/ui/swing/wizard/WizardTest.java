/*
 * Drives Wizard objects directly, with no window, by calling navigatingTo and the query methods
 * inside edt. The tests cover steps, problem text, forward mode, busy state, branching, finish and
 * cancel. Pages logs each create and recycle call along with the settings map it was given, so
 * tests can check panel reuse and that every page works on the one map passed to navigatingTo.
 * Brancher picks the branch provider from the settings value under "kind" and logs each step it is
 * asked about. Observers added with addWizardObserver count step changes and show which thread
 * notifications arrive on.
 */
package au.jalrara.app.ui.swing.wizard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.jalrara.app.ui.swing.LoggableWizardPanelProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The wizard model behind the displayer: steps, panels, problem and mode, branching, finish and
 * cancel, driven as the displayer drives it (on the Swing thread).
 */
public class WizardTest {

    /** A provider in the way the dmpl wizards write theirs. */
    static class Pages extends LoggableWizardPanelProvider {
        final List<String> calls = new ArrayList<>();
        /**
         * Last settings map given for each step id, kept to check it is the caller's own map.
         */
        final Map<String, Map> seen = new HashMap<>();
        WizardController controller;
        boolean allowCancel = true;

        Pages(String... ids) {
            // The ids double as descriptions, so getStepDescription("a1") is "a1".
            super("Test", ids, ids);
        }

        @Override
        protected JComponent createPanel(WizardController c, String id, Map settings) {
            controller = c;
            calls.add("create " + id);
            seen.put(id, settings);
            // A required field: no name, no going on.
            if (id.equals("name") && settings.get("name") == null) {
                c.setProblem("Enter a name");
            }
            if (id.equals("last")) {
                // Only the step "last" marks itself as able to finish.
                c.setForwardNavigationMode(WizardController.MODE_CAN_FINISH);
            }
            return new JLabel(id);
        }

        @Override
        protected void recycleExistingPanel(String id, WizardController c, Map settings,
                JComponent panel) {
            calls.add("recycle " + id);
            seen.put(id, settings);
        }

        @Override
        protected Object finish(Map settings) throws WizardException {
            calls.add("finish");
            // Any value under "bad" makes finish fail, naming "name" as the step to return to.
            if (settings.get("bad") != null) {
                throw new WizardException("bad value", "name");
            }
            // With the name "x" the result is "done x".
            return "done " + settings.get("name");
        }

        @Override
        public boolean cancel(Map settings) {
            calls.add("cancel");
            return allowCancel;
        }
    }

    /** Branches to the provider stored in the settings under "kind". */
    static class Brancher extends WizardBranchController {
        /**
         * Keyed by the "kind" value. A missing or unknown kind gives null, and then no branch
         * steps follow.
         */
        final Map<String, WizardPanelProvider> branches = new HashMap<>();
        final List<String> asked = new ArrayList<>();

        Brancher(WizardPanelProvider base) {
            super(base);
        }

        @Override
        protected WizardPanelProvider getPanelProviderForStep(String step, Map settings) {
            // Each question is logged, so tests can check that only the base step is ever asked
            // about.
            asked.add(step);
            return branches.get(settings.get("kind"));
        }
    }

    /**
     * Runs r on the Swing thread and waits, the same thread the displayer uses to drive the
     * wizard.
     */
    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    public void stepsPanelsAndSharedSettings() throws Exception {
        Pages p = new Pages("one", "two", "three");
        Wizard w = p.createWizard();
        Map settings = new HashMap();
        edt(() -> {
            assertEquals("Test", w.getTitle());
            w.navigatingTo("one", settings);
            // On the first step there is no previous step, and the next is the following id.
            assertNull(w.getPreviousStep());
            assertEquals("two", w.getNextStep());
            w.navigatingTo("two", settings);
            w.navigatingTo("one", settings);
            w.navigatingTo("two", settings);
            w.navigatingTo("three", settings);
            assertNull(w.getNextStep());
            assertEquals("two", w.getPreviousStep());
            // An unknown step gives null and leaves the current step unchanged.
            assertNull(w.navigatingTo("nowhere", settings));
            assertEquals("three", w.getCurrentStep());
        });
        // Revisiting one and two reuses their panels, and three is created once.
        assertEquals(List.of("create one", "create two", "recycle one", "recycle two",
                "create three"), p.calls);
        // Every page is handed the caller's own settings map, not a copy.
        assertSame(settings, p.seen.get("one"));
        assertSame(settings, p.seen.get("three"));
    }

    @Test
    public void problemHoldsUntilClearedAndNavigationResetsIt() throws Exception {
        Pages p = new Pages("start", "name");
        Wizard w = p.createWizard();
        Map settings = new HashMap();
        edt(() -> {
            w.navigatingTo("start", settings);
            assertNull(w.getProblem());
            // The name page is entered with no name in settings, so it sets its problem while
            // being created.
            w.navigatingTo("name", settings);
            assertEquals("Enter a name", w.getProblem());
            // Going back to a page that sets no problem starts it clean.
            w.navigatingTo("start", settings);
            assertNull(w.getProblem());
            w.navigatingTo("name", settings);
            // The page clears its own problem through its controller, as it would once a name is
            // typed.
            p.controller.setProblem(null);
            assertNull(w.getProblem());
        });
    }

    @Test
    public void forwardModeIsKeptPerStep() throws Exception {
        Pages p = new Pages("first", "last");
        Wizard w = p.createWizard();
        Map settings = new HashMap();
        edt(() -> {
            w.navigatingTo("first", settings);
            // A step that sets no mode can continue by default.
            assertEquals(WizardController.MODE_CAN_CONTINUE, w.getForwardNavigationMode());
            w.navigatingTo("last", settings);
            assertEquals(WizardController.MODE_CAN_FINISH, w.getForwardNavigationMode());
            // The mode belongs to each step, so going back gives first its default again.
            w.navigatingTo("first", settings);
            assertEquals(WizardController.MODE_CAN_CONTINUE, w.getForwardNavigationMode());
            // recycleExistingPanel does not set it again; the step keeps the mode it was given.
            w.navigatingTo("last", settings);
            assertEquals(WizardController.MODE_CAN_FINISH, w.getForwardNavigationMode());
        });
    }

    /**
     * A setProblem call from a plain thread reaches the observer's navigabilityChanged on the
     * Swing thread, and the latch allows up to 5 seconds for it. A setBusy call made on the Swing
     * thread takes effect at once.
     */
    @Test
    public void controllerCallsFromWorkerThreadsReachTheSwingThread() throws Exception {
        Pages p = new Pages("name");
        Wizard w = p.createWizard();
        edt(() -> w.navigatingTo("name", new HashMap()));
        CountDownLatch done = new CountDownLatch(1);
        boolean[] onEdt = new boolean[1];
        w.addWizardObserver(new WizardObserver() {
            public void stepsChanged(Wizard wiz) {
            }

            public void navigabilityChanged(Wizard wiz) {
                onEdt[0] = SwingUtilities.isEventDispatchThread();
                done.countDown();
            }

            public void selectionChanged(Wizard wiz) {
            }
        });
        Thread t = new Thread(() -> p.controller.setProblem(null));
        t.start();
        t.join();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(onEdt[0]);
        edt(() -> assertNull(w.getProblem()));
        edt(() -> {
            p.controller.setBusy(true);
            assertTrue(w.isBusy());
        });
    }

    /**
     * Before a choice only the base step is known and there is no next step. Once the settings
     * hold kind A and the page clears its problem, A's steps follow. Changing kind to B then
     * changes the next step and the step list without any further call from the page.
     */
    @Test
    public void branchFollowsTheChoiceOnTheLastBaseStep() throws Exception {
        Pages base = new Pages("choose");
        Pages a = new Pages("a1", "a2");
        Pages b = new Pages("b1");
        Brancher br = new Brancher(base);
        br.branches.put("A", a);
        br.branches.put("B", b);
        Wizard w = br.createWizard();
        Map settings = new HashMap();
        edt(() -> {
            w.navigatingTo("choose", settings);
            assertArrayEquals(new String[] {"choose"}, w.getAllSteps());
            assertNull(w.getNextStep());
            // The choice is made, then the page says so through its controller.
            settings.put("kind", "A");
            base.controller.setProblem(null);
            // The step list is the base step followed by the branch provider's steps.
            assertArrayEquals(new String[] {"choose", "a1", "a2"}, w.getAllSteps());
            assertEquals("a1", w.getNextStep());
            w.navigatingTo("a1", settings);
            assertEquals("a1", w.getCurrentStep());
            assertEquals("choose", w.getPreviousStep());
            assertEquals("a2", w.getNextStep());
            // Descriptions of branch steps come from the branch provider.
            assertEquals("a1", w.getStepDescription("a1"));
            w.navigatingTo("choose", settings);
            settings.put("kind", "B");
            assertEquals("b1", w.getNextStep());
            assertArrayEquals(new String[] {"choose", "b1"}, w.getAllSteps());
            w.navigatingTo("b1", settings);
            assertNull(w.getNextStep());
        });
        // The branch is only ever asked for at the base step, whichever step is current.
        assertTrue(br.asked.stream().allMatch("choose"::equals));
        assertEquals(List.of("create choose", "recycle choose"), base.calls);
        // Only the branch steps actually entered get panels: a2 is never made.
        assertEquals(List.of("create a1"), a.calls);
        assertEquals(List.of("create b1"), b.calls);
    }

    /**
     * Picking the same branch again reuses one wizard for it, so stepsChanged fires once and a1's
     * panel is recycled rather than made again.
     */
    @Test
    public void plainControllerKeepsOneWizardPerBranchAndItsPages() throws Exception {
        Pages base = new Pages("choose");
        Pages a = new Pages("a1");
        Brancher br = new Brancher(base);
        br.branches.put("A", a);
        Wizard w = br.createWizard();
        Map settings = new HashMap();
        settings.put("kind", "A");
        int[] changes = new int[1];
        w.addWizardObserver(new WizardObserver() {
            public void stepsChanged(Wizard wiz) {
                changes[0]++;
            }

            public void navigabilityChanged(Wizard wiz) {
            }

            public void selectionChanged(Wizard wiz) {
            }
        });
        edt(() -> {
            w.navigatingTo("choose", settings);
            // The next step is asked for before entering the branch, as the displayer would do.
            w.getNextStep();
            w.navigatingTo("a1", settings);
            w.navigatingTo("choose", settings);
            w.navigatingTo(w.getNextStep(), settings);
        });
        // The same branch each time: its steps change once, and its page is made once.
        assertEquals(1, changes[0]);
        assertEquals(List.of("create a1", "recycle a1"), a.calls);
    }

    /**
     * Once inside the branch, finish and cancel go to the branch provider a, and base logs only
     * its create. A refused cancel returns false, and a failed finish carries its message and the
     * step to return to.
     */
    @Test
    public void finishAndCancelGoToTheProviderOfTheCurrentStep() throws Exception {
        Pages base = new Pages("choose");
        Pages a = new Pages("name");
        Brancher br = new Brancher(base);
        br.branches.put("A", a);
        Wizard w = br.createWizard();
        Map settings = new HashMap();
        settings.put("kind", "A");
        settings.put("name", "x");
        Object[] result = new Object[1];
        edt(() -> {
            w.navigatingTo("choose", settings);
            // Entering name creates no problem, because the settings already hold a name.
            w.navigatingTo(w.getNextStep(), settings);
            try {
                result[0] = w.finish(settings);
            } catch (WizardException e) {
                fail(e.getMessage());
            }
            a.allowCancel = false;
            assertFalse(w.cancel(settings));
            settings.put("bad", "1");
            try {
                w.finish(settings);
                fail("finish should have failed");
            } catch (WizardException e) {
                assertEquals("name", e.getStepToReturnTo());
                assertEquals("bad value", e.getLocalizedMessage());
            }
        });
        assertEquals("done x", result[0]);
        assertEquals(List.of("create choose"), base.calls);
        // a's cancel runs once, between the two finish calls.
        assertEquals(List.of("create name", "finish", "cancel", "finish"), a.calls);
    }
}
