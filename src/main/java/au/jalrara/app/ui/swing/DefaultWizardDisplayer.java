/*
 * Builds a Swing dialog for a Wizard on the event dispatch thread and drives its navigation.
 * WizardWindow keeps one settings map that is passed to navigatingTo, the panel allow checks,
 * finish and cancel. Back asks the current panel's allow check, and Next and Finish also need
 * canGoOn, before showStep swaps the page; refresh then brings the steps list, the problem line
 * and the buttons up to the wizard's state. Observer events are folded into one queued refresh. A
 * finish that returns a DeferredWizardResult puts a ProgressView in place of the page; its
 * callbacks are posted to the Swing thread and end either by closing the window or by leave, which
 * restores the page.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.ui.swing.wizard.DeferredWizardResult;
import au.jalrara.app.ui.swing.wizard.ResultProgressHandle;
import au.jalrara.app.ui.swing.wizard.Wizard;
import au.jalrara.app.ui.swing.wizard.WizardController;
import au.jalrara.app.ui.swing.wizard.WizardException;
import au.jalrara.app.ui.swing.wizard.WizardObserver;
import au.jalrara.app.ui.swing.wizard.WizardPanel;
import au.jalrara.app.ui.swing.wizard.WizardPanelNavResult;
import au.jalrara.app.ui.swing.wizard.api.InstructionsPanel;
import au.jalrara.app.ui.swing.wizard.api.WizardResultReceiver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Shows a Wizard in a dialog: the list of steps on the left, the current step's panel with its
 * problem text, and Back, Next, Finish and Cancel. The window is returned while it is open; the
 * wizard's providers deliver their results themselves in finish and cancel.
 */
public class DefaultWizardDisplayer {

    /**
     * No instances are made; the class offers only the static showWizard methods.
     */
    private DefaultWizardDisplayer() {
    }

    /**
     * Shows the wizard in a window that is not modal.
     * 
     * @param wizard      the wizard to show
     * @param bounds      size of the window, and its place unless both x and y are 0 (then it is
     *                    centred)
     * @param helpAction  a Help button's action, or null for none
     * @param initial     first content of the settings map all pages share, or null
     * @param logo        image shown above the steps list, or null
     * @param forceParent true to make the application's active window the window's owner
     * @return the window
     */
    public static Object showWizard(Wizard wizard, Rectangle bounds, Action helpAction, Map initial,
            Image logo, boolean forceParent) {
        // Passes no presenter and asks for a modeless window.
        return showWizard(wizard, null, bounds, helpAction, initial, logo, forceParent, false);
    }

    /**
     * As above; the presenter, when given, gets the controller of the wizard, so the descriptions
     * it shows appear in the problem line. With modal true the window blocks the other windows of
     * the application; it is returned at once all the same.
     */
    public static Object showWizard(final Wizard wizard, final GenericWizard presenter,
            final Rectangle bounds, final Action helpAction, final Map initial, final Image logo,
            final boolean forceParent, final boolean modal) {
        // A one-element array, so that the anonymous Runnable can hand the built window back to
        // this method.
        final WizardWindow[] window = new WizardWindow[1];
        Runnable build = new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    presenter.controller = wizard.getController();
                }
                window[0] = new WizardWindow(wizard, owner(forceParent), bounds, helpAction,
                        initial, logo, modal);
                // For a modal dialog, setVisible(true) does not return until the dialog closes, so
                // it is queued; build then ends, invokeAndWait returns, and the window is returned
                // while it is open.
                if (modal) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            window[0].setVisible(true);
                        }
                    });
                } else {
                    window[0].setVisible(true);
                }
            }
        };
        // Swing components must be built on the event dispatch thread; from any other thread the
        // caller waits here until build has run.
        if (SwingUtilities.isEventDispatchThread()) {
            build.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(build);
            } catch (InterruptedException e) {
                // The interrupt flag is restored; build may not have run yet, so the returned
                // window can be null.
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                // A failure inside build reaches the caller unchecked, carrying the original
                // cause.
                throw new IllegalStateException(e.getCause());
            }
        }
        return window[0];
    }

    /**
     * The application's active window, else its first showing frame, else null.
     */
    private static Window owner(boolean forceParent) {
        // Without forceParent the dialog has no owner.
        if (!forceParent) {
            return null;
        }
        Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (w != null) {
            return w;
        }
        // Falls back to the first frame, in the order Frame.getFrames gives, that is showing.
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing()) {
                return f;
            }
        }
        return null;
    }

    /**
     * The dialog: steps list, page, problem line, buttons, and the progress view of a deferred
     * result.
     */
    static class WizardWindow extends JDialog implements WizardObserver, WizardResultReceiver {

        final Wizard wizard;
        /**
         * A copy of the initial map; the pages and the wizard write into this copy, never into the
         * caller's map.
         */
        final Map settings;
        final StepsPanel steps;
        final JLabel header = new JLabel();
        final JLabel problem = new JLabel(" ");
        final JPanel pageHolder = new JPanel(new BorderLayout());
        final JButton back = new JButton("< Back");
        final JButton next = new JButton("Next >");
        final JButton finish = new JButton("Finish");
        final JButton cancel = new JButton("Cancel");
        /**
         * The current step's component, possibly null; it is kept while a ProgressView covers it
         * so that leave can put it back.
         */
        JComponent page;
        /** A message of the displayer's own (a failed finish), shown until the next move. */
        String failure;
        /**
         * True while a refresh is queued, so that a burst of observer events leads to one refresh.
         */
        boolean refreshQueued;
        /**
         * Non-null only while a deferred result runs; refresh then disables Back, Next and Finish.
         */
        ProgressView progress;

        WizardWindow(Wizard wizard, Window owner, Rectangle bounds, Action helpAction, Map initial,
                Image logo, boolean modal) {
            super(owner, wizard.getTitle(),
                    modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
            this.wizard = wizard;
            this.settings = initial == null ? new HashMap() : new HashMap(initial);
            this.steps = new StepsPanel(logo);
            // The close box is routed through doCancel, so wizard.cancel can refuse and keep the
            // window open.
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    doCancel();
                }
            });

            header.setFont(header.getFont().deriveFont(Font.BOLD));
            header.setBorder(BorderFactory.createEmptyBorder(4, 4, 8, 4));
            problem.setForeground(Color.red.darker());
            problem.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            JPanel centre = new JPanel(new BorderLayout());
            centre.add(header, BorderLayout.NORTH);
            centre.add(pageHolder, BorderLayout.CENTER);
            centre.add(problem, BorderLayout.SOUTH);

            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            if (helpAction != null) {
                buttons.add(new JButton(helpAction));
            }
            buttons.add(back);
            buttons.add(next);
            buttons.add(finish);
            buttons.add(cancel);
            back.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    doBack();
                }
            });
            next.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    doNext();
                }
            });
            finish.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    doFinish();
                }
            });
            cancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    doCancel();
                }
            });

            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(steps.getComponent(), BorderLayout.WEST);
            getContentPane().add(centre, BorderLayout.CENTER);
            getContentPane().add(buttons, BorderLayout.SOUTH);

            // Registered before the first step is shown, so events raised while that step is built
            // are queued; close removes the observer again.
            wizard.addWizardObserver(this);
            String[] all = wizard.getAllSteps();
            // A wizard with no steps shows an empty page holder.
            if (all.length > 0) {
                showStep(all[0]);
            }
            if (bounds == null) {
                pack();
            } else {
                setSize(bounds.width, bounds.height);
            }
            // Bounds at x 0 and y 0 mean centred on the owner; with no owner,
            // setLocationRelativeTo centres on the screen.
            if (bounds == null || (bounds.x == 0 && bounds.y == 0)) {
                setLocationRelativeTo(owner);
            } else {
                setLocation(bounds.x, bounds.y);
            }
        }

        /**
         * Makes the step current and puts its panel in place.
         */
        void showStep(String step) {
            // Any move clears the displayer's own message, so it must be set after showStep, as
            // doFinish does.
            failure = null;
            // The wizard is told of the move, and builds the new page, before the old page is
            // removed.
            JComponent p = wizard.navigatingTo(step, settings);
            if (page != null) {
                pageHolder.remove(page);
            }
            page = p;
            if (page != null) {
                pageHolder.add(page, BorderLayout.CENTER);
            }
            pageHolder.revalidate();
            pageHolder.repaint();
            refresh();
        }

        /**
         * Asks the current panel, when it is a WizardPanel, whether the move may happen.
         */
        boolean allowed(int move) {
            // Pages that are not WizardPanels never hold a move back.
            if (!(page instanceof WizardPanel)) {
                return true;
            }
            WizardPanel wp = (WizardPanel)page;
            String step = wizard.getCurrentStep();
            // The sign of move selects the check: negative for Back, positive for Next, zero for
            // Finish; any answer other than REMAIN_ON_PAGE lets the move happen.
            WizardPanelNavResult r = move < 0 ? wp.allowBack(step, settings, wizard)
                    : move > 0 ? wp.allowNext(step, settings, wizard)
                            : wp.allowFinish(step, settings, wizard);
            return r != WizardPanelNavResult.REMAIN_ON_PAGE;
        }

        void doBack() {
            String prev = wizard.getPreviousStep();
            // At the first step getPreviousStep gives null and nothing happens; Back does not
            // check canGoOn, so a problem text does not block going back.
            if (prev != null && allowed(-1)) {
                showStep(prev);
            }
        }

        void doNext() {
            String nextStep = wizard.getNextStep();
            // At the last step getNextStep gives null, so Next does nothing there even when called
            // directly.
            if (nextStep != null && canGoOn() && allowed(1)) {
                showStep(nextStep);
            }
        }

        void doFinish() {
            if (!canGoOn() || !allowed(0)) {
                return;
            }
            Object result;
            try {
                result = wizard.finish(settings);
            } catch (WizardException e) {
                String step = e.getStepToReturnTo();
                if (Arrays.asList(wizard.getAllSteps()).contains(step)
                        && !step.equals(wizard.getCurrentStep())) {
                    showStep(step);
                }
                failure = e.getLocalizedMessage();
                refresh();
                return;
            }
            if (result instanceof DeferredWizardResult) {
                // progress is set before start, so the refresh inside start already finds it and
                // disables Back, Next and Finish.
                progress = new ProgressView((DeferredWizardResult)result);
                progress.start();
            } else {
                // A plain result closes the window at once through the receiver callback.
                finished(result);
            }
        }

        void doCancel() {
            // A false answer from cancel keeps the window open; otherwise a running deferred
            // result is aborted before the window closes.
            if (wizard.cancel(settings)) {
                if (progress != null) {
                    progress.abort();
                }
                cancelled(settings);
            }
        }

        /**
         * No problem set and not busy.
         */
        boolean canGoOn() {
            // A problem text of only whitespace counts as none; for example " " lets the user go
            // on.
            String p = wizard.getProblem();
            return (p == null || p.trim().length() == 0) && !wizard.isBusy();
        }

        /**
         * Brings the steps list, the problem line and the buttons up to the wizard's state.
         */
        void refresh() {
            String current = wizard.getCurrentStep();
            steps.setSteps(wizard, current);
            String longDesc = wizard.getLongDescription(current);
            // The long description, when the wizard has one, takes the header's place before the
            // short step description.
            header.setText(longDesc != null ? longDesc : wizard.getStepDescription(current));
            String p = wizard.getProblem();
            // The wizard's own problem wins over the displayer's failure text; an empty line is
            // shown as a single space so the label keeps its place in the layout.
            String shown = p != null && p.trim().length() > 0 ? p : failure;
            problem.setText(shown == null || shown.length() == 0 ? " " : shown);
            boolean busy = wizard.isBusy();
            setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
            // While a deferred result runs only Cancel, plus any progress buttons, stays usable.
            if (progress != null) {
                back.setEnabled(false);
                next.setEnabled(false);
                finish.setEnabled(false);
                return;
            }
            String nextStep = wizard.getNextStep();
            int mode = wizard.getForwardNavigationMode();
            boolean go = canGoOn();
            // Back depends only on busy and on there being a previous step, not on the problem
            // text.
            back.setEnabled(!busy && wizard.getPreviousStep() != null);
            // Example: with nextStep "b" and a mode that has MODE_CAN_FINISH but not
            // MODE_CAN_CONTINUE, Next is disabled and Finish enabled.
            next.setEnabled(go && nextStep != null
                    && (mode & WizardController.MODE_CAN_CONTINUE) != 0);
            // The last step may always finish; earlier steps when their mode says so.
            finish.setEnabled(go && (nextStep == null
                    || (mode & WizardController.MODE_CAN_FINISH) != 0));
        }

        /**
         * Wizard events may come while a step is being built; the refresh runs after it.
         */
        void queueRefresh() {
            if (!refreshQueued) {
                refreshQueued = true;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before refresh, so events raised during this refresh
                        // queue another one.
                        refreshQueued = false;
                        // A refresh queued before close is skipped once the dialog has been
                        // disposed.
                        if (isDisplayable()) {
                            refresh();
                        }
                    }
                });
            }
        }

        @Override
        public void stepsChanged(Wizard wiz) {
            queueRefresh();
        }

        @Override
        public void navigabilityChanged(Wizard wiz) {
            queueRefresh();
        }

        @Override
        public void selectionChanged(Wizard w) {
            queueRefresh();
        }

        @Override
        public void finished(Object result) {
            // Called from doFinish for a plain result and from ProgressView for a deferred one;
            // both paths close the window.
            close();
        }

        @Override
        public void cancelled(Map settings) {
            close();
        }

        void close() {
            // The observer is removed first, so the wizard's later events no longer reach the
            // disposed window.
            wizard.removeWizardObserver(this);
            setVisible(false);
            dispose();
        }

        /**
         * Replaces the page while a deferred result runs, and reports its progress.
         */
        class ProgressView implements ResultProgressHandle {
            final DeferredWizardResult result;
            final JPanel panel = new JPanel();
            final JLabel message = new JLabel(" ");
            final JProgressBar bar = new JProgressBar();
            final JPanel extras = new JPanel(new FlowLayout(FlowLayout.LEFT));
            /**
             * Volatile because the deferred result may ask isRunning from its own thread; it
             * becomes false on abort, leave or finish, and late callbacks that find it false are
             * ignored.
             */
            volatile boolean running;

            ProgressView(DeferredWizardResult result) {
                this.result = result;
                panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
                // A result that uses the busy style keeps an indeterminate bar throughout.
                bar.setIndeterminate(result.isUseBusy());
                message.setAlignmentX(LEFT_ALIGNMENT);
                bar.setAlignmentX(LEFT_ALIGNMENT);
                extras.setAlignmentX(LEFT_ALIGNMENT);
                panel.add(message);
                panel.add(Box.createVerticalStrut(8));
                panel.add(bar);
                panel.add(extras);
                // The Abort button exists only for results that can abort; it stops the result and
                // returns to the page with "Aborted".
                if (result.canAbort()) {
                    JButton abort = new JButton("Abort");
                    abort.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            abort();
                            leave("Aborted");
                        }
                    });
                    extras.add(abort);
                }
            }

            /**
             * The page is taken out of the holder but kept in page, so leave can restore it.
             */
            void start() {
                if (page != null) {
                    pageHolder.remove(page);
                }
                pageHolder.add(panel, BorderLayout.CENTER);
                pageHolder.revalidate();
                pageHolder.repaint();
                // Summary mode clears the steps list selection while the result runs.
                steps.setInSummaryPage(true);
                refresh();
                // Set before the queued start, so callbacks arriving from the result are not
                // dropped.
                running = true;
                // On the Swing thread once the view is up; longer work starts its own thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        result.start(settings, ProgressView.this);
                    }
                });
            }

            void abort() {
                // result.abort is called at most once per run, and never after the result has
                // finished or the view has been left.
                if (running) {
                    running = false;
                    result.abort();
                }
            }

            /**
             * Back to the page the wizard was finished from, with a message.
             */
            void leave(String why) {
                // Clearing progress lets the refresh at the end enable the buttons again.
                running = false;
                pageHolder.remove(panel);
                if (page != null) {
                    pageHolder.add(page, BorderLayout.CENTER);
                }
                pageHolder.revalidate();
                pageHolder.repaint();
                progress = null;
                // Leaving summary mode alone does not reselect; the refresh below does so through
                // setSteps.
                steps.setInSummaryPage(false);
                // The reason stays in the problem line until the next move, unless the wizard
                // itself reports a problem.
                failure = why;
                refresh();
            }

            @Override
            public void setProgress(int value, int max) {
                // A null string keeps the message shown so far.
                setProgress(null, value, max);
            }

            @Override
            public void setProgress(final String string, final int value, final int max) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (string != null) {
                            message.setText(string);
                        }
                        // Results in busy style ignore numeric progress.
                        if (!result.isUseBusy()) {
                            bar.setIndeterminate(false);
                            // The maximum is raised to the value if needed; for example value 12
                            // with max 10 sets a maximum of 12 and a full bar.
                            bar.setMaximum(Math.max(value, max));
                            bar.setValue(value);
                        }
                    }
                });
            }

            @Override
            public void setBusy(final String string) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        message.setText(string);
                        // Switches to indeterminate even for a result not in busy style; its next
                        // setProgress call switches back.
                        bar.setIndeterminate(true);
                    }
                });
            }

            @Override
            public void finished(final Object value) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first finish after start closes the window; a finish after
                        // abort or leave is ignored.
                        if (running) {
                            running = false;
                            WizardWindow.this.finished(value);
                        }
                    }
                });
            }

            @Override
            public void failed(final String why, final boolean isRetryAvailable) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (!running) {
                            return;
                        }
                        // Without retry the view is left with the reason shown; with retry the
                        // reason is shown in the progress view and running stays true.
                        if (!isRetryAvailable) {
                            leave(why);
                            return;
                        }
                        message.setText(why);
                        final JButton retry = new JButton("Retry");
                        retry.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // The Retry button removes itself, then starts the result again
                                // with the same settings on the Swing thread.
                                extras.remove(retry);
                                extras.revalidate();
                                result.start(settings, ProgressView.this);
                            }
                        });
                        extras.add(retry);
                        extras.revalidate();
                    }
                });
            }

            @Override
            public void addProgressComponents(final Container components) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The components are appended to the extras row, next to any Abort or
                        // Retry buttons.
                        extras.add(components);
                        extras.revalidate();
                    }
                });
            }

            @Override
            public boolean isRunning() {
                return running;
            }
        }
    }

    /**
     * The instructions side: the logo, if any, over the numbered steps with the current one
     * selected.
     */
    static class StepsPanel extends JPanel implements InstructionsPanel {
        final JList<String> list = new JList<>();
        boolean inSummary;

        StepsPanel(Image logo) {
            super(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            if (logo != null) {
                add(new JLabel(new ImageIcon(logo)), BorderLayout.NORTH);
            }
            JLabel title = new JLabel("Steps");
            title.setFont(title.getFont().deriveFont(Font.BOLD));
            JPanel p = new JPanel(new BorderLayout());
            p.add(title, BorderLayout.NORTH);
            p.add(list, BorderLayout.CENTER);
            add(p, BorderLayout.CENTER);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The list is disabled so the user cannot pick a step; the renderer still draws rows
            // as enabled.
            list.setEnabled(false);
            list.setOpaque(false);
            list.setCellRenderer(new DefaultListCellRenderer() {
                @Override
                public java.awt.Component getListCellRendererComponent(JList<?> l, Object value,
                        int index, boolean isSelected, boolean cellHasFocus) {
                    // The selection is shown as bold text instead of the usual highlight, and
                    // focus is never drawn.
                    super.getListCellRendererComponent(l, value, index, false, false);
                    setEnabled(true);
                    setOpaque(false);
                    setFont(getFont().deriveFont(isSelected ? Font.BOLD : Font.PLAIN));
                    return this;
                }
            });
        }

        void setSteps(Wizard wizard, String current) {
            String[] ids = wizard.getAllSteps();
            String[] rows = new String[ids.length];
            int selected = -1;
            for (int i = 0; i < ids.length; i++) {
                // Rows are numbered from 1, for example "1. " followed by the first step's
                // description.
                rows[i] = (i + 1) + ". " + wizard.getStepDescription(ids[i]);
                if (ids[i].equals(current)) {
                    selected = i;
                }
            }
            list.setListData(rows);
            // Wide enough for the current step's bold text.
            FontMetrics fm = list.getFontMetrics(list.getFont().deriveFont(Font.BOLD));
            int width = 0;
            for (String r : rows) {
                width = Math.max(width, fm.stringWidth(r));
            }
            // The width is measured in the bold font for every row, so it stays the same whichever
            // row is current; 4 pixels are added as a margin.
            list.setFixedCellWidth(width + 4);
            // In summary mode no row is selected even when the current step is known.
            if (selected >= 0 && !inSummary) {
                list.setSelectedIndex(selected);
            }
        }

        @Override
        public Container getComponent() {
            return this;
        }

        @Override
        public void setInSummaryPage(boolean b) {
            inSummary = b;
            // Only entering summary mode clears the selection; leaving it relies on the next
            // setSteps to select again.
            if (b) {
                list.clearSelection();
            }
        }
    }
}
