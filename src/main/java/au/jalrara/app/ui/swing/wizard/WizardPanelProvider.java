package au.jalrara.app.ui.swing.wizard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Supplies the panels of a fixed list of steps. createPanel is called on the first visit of a
 * step, recycleExistingPanel on every later visit; finish and cancel receive the settings map that
 * all pages share.
 */
public abstract class WizardPanelProvider {

    private final String title;
    private final String[] steps;
    private final String[] descriptions;

    /**
     * @param title        title of the wizard
     * @param steps        the step ids, in order
     * @param descriptions the text shown for each step in the steps list, same order
     */
    protected WizardPanelProvider(String title, String[] steps, String[] descriptions) {
        this.title = title;
        this.steps = steps.clone();
        this.descriptions = descriptions.clone();
    }

    /**
     * Creates the panel of a step on its first visit.
     */
    protected abstract JComponent createPanel(WizardController controller, String id, Map settings);

    /**
     * Called when a step whose panel exists is visited again. Does nothing by default.
     */
    protected void recycleExistingPanel(String id, WizardController controller, Map wizardData,
            JComponent panel) {
    }

    /**
     * Called by Finish; the returned object is the wizard's result, which may be a
     * DeferredWizardResult still to be run. A WizardException keeps the wizard open at the step it
     * names. By default the settings are the result.
     */
    protected Object finish(Map settings) throws WizardException {
        return settings;
    }

    /**
     * Called by Cancel; returns true when the wizard may close, as it does by default.
     */
    public boolean cancel(Map settings) {
        return true;
    }

    /**
     * A new wizard over these steps, with no panel made yet.
     */
    public Wizard createWizard() {
        return new ProviderImplementation(this).wizard;
    }

    /**
     * Observers and the hop to the Swing thread, shared by the wizard implementations.
     */
    abstract static class ImplementationBase implements WizardImplementation,
            WizardControllerImplementation {

        final Wizard wizard = new Wizard(this);

        private final List<WizardObserver> observers = new CopyOnWriteArrayList<>();

        @Override
        public void addWizardObserver(WizardObserver obs) {
            observers.add(obs);
        }

        @Override
        public void removeWizardObserver(WizardObserver obs) {
            observers.remove(obs);
        }

        /**
         * Runs r now on the Swing thread, or queues it there from any other thread; false when
         * it was queued.
         */
        static boolean onSwingThread(Runnable r) {
            if (SwingUtilities.isEventDispatchThread()) {
                return true;
            }
            SwingUtilities.invokeLater(r);
            return false;
        }

        void fireStepsChanged() {
            for (WizardObserver o : observers) {
                o.stepsChanged(wizard);
            }
        }

        void fireNavigabilityChanged() {
            for (WizardObserver o : observers) {
                o.navigabilityChanged(wizard);
            }
        }

        void fireSelectionChanged() {
            for (WizardObserver o : observers) {
                o.selectionChanged(wizard);
            }
        }
    }

    /**
     * The steps of one provider: one panel per step, kept for later visits, and the problem,
     * forward mode and busy state that the pages set through their controller.
     */
    static final class ProviderImplementation extends ImplementationBase {

        private final WizardPanelProvider provider;
        private final WizardController controller = new WizardController(this);
        private final Map<String, JComponent> panels = new HashMap<>();
        /** The forward mode last set on each step, restored when the step is visited again. */
        private final Map<String, Integer> modes = new HashMap<>();
        private String current;
        private String problem;
        private int mode = MODE_CAN_CONTINUE;
        private boolean busy;

        ProviderImplementation(WizardPanelProvider provider) {
            this.provider = provider;
        }

        private int indexOf(String step) {
            for (int i = 0; i < provider.steps.length; i++) {
                if (provider.steps[i].equals(step)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public JComponent navigatingTo(String step, Map settings) {
            if (indexOf(step) < 0) {
                return null;
            }
            // Each visit starts without a problem and with the step's last mode; the provider
            // sets them again in createPanel or recycleExistingPanel.
            current = step;
            problem = null;
            Integer m = modes.get(step);
            mode = m == null ? MODE_CAN_CONTINUE : m;
            JComponent panel = panels.get(step);
            if (panel == null) {
                panel = provider.createPanel(controller, step, settings);
                panels.put(step, panel);
            } else {
                provider.recycleExistingPanel(step, controller, settings, panel);
            }
            fireSelectionChanged();
            return panel;
        }

        @Override
        public String getCurrentStep() {
            return current;
        }

        @Override
        public String getNextStep() {
            int i = indexOf(current) + 1;
            return i < provider.steps.length ? provider.steps[i] : null;
        }

        @Override
        public String getPreviousStep() {
            int i = indexOf(current) - 1;
            return i >= 0 ? provider.steps[i] : null;
        }

        @Override
        public String getProblem() {
            return problem;
        }

        @Override
        public String[] getAllSteps() {
            return provider.steps.clone();
        }

        @Override
        public String getStepDescription(String step) {
            int i = indexOf(step);
            return i >= 0 && i < provider.descriptions.length ? provider.descriptions[i] : null;
        }

        @Override
        public String getLongDescription(String step) {
            return null;
        }

        @Override
        public Object finish(Map properties) throws WizardException {
            return provider.finish(properties);
        }

        @Override
        public String getTitle() {
            return provider.title;
        }

        @Override
        public boolean isBusy() {
            return busy;
        }

        @Override
        public int getForwardNavigationMode() {
            return mode;
        }

        @Override
        public boolean cancel(Map props) {
            return provider.cancel(props);
        }

        @Override
        public void setProblem(final String value) {
            if (onSwingThread(new Runnable() {
                @Override
                public void run() {
                    setProblem(value);
                }
            })) {
                problem = value;
                fireNavigabilityChanged();
            }
        }

        @Override
        public void setForwardNavigationMode(final int navigationMode) {
            if (onSwingThread(new Runnable() {
                @Override
                public void run() {
                    setForwardNavigationMode(navigationMode);
                }
            })) {
                mode = navigationMode;
                if (current != null) {
                    modes.put(current, navigationMode);
                }
                fireNavigabilityChanged();
            }
        }

        @Override
        public void setBusy(final boolean b) {
            if (onSwingThread(new Runnable() {
                @Override
                public void run() {
                    setBusy(b);
                }
            })) {
                busy = b;
                fireNavigabilityChanged();
            }
        }
    }
}
