package au.jalrara.app.ui.swing.wizard;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * A wizard whose steps go on after its base steps with a branch chosen from the settings and the
 * choices made so far. While the last base step is shown, the branch is asked for again on each
 * change of navigability and each forward move, through getWizardForStep with that step's id.
 */
public abstract class WizardBranchController {

    private final WizardPanelProvider base;

    /** The wizard made for each provider of a branch. */
    private final Map<WizardPanelProvider, Wizard> wizards = new HashMap<>();

    protected WizardBranchController(WizardPanelProvider base) {
        this.base = base;
    }

    /**
     * The base steps are the given pages, each page being its own panel.
     */
    protected WizardBranchController(WizardPage[] pages) {
        this(new PagesProvider(pages));
    }

    protected WizardBranchController(WizardPage onlyPage) {
        this(new WizardPage[] {onlyPage});
    }

    /**
     * The provider of the steps that follow the given step, or null when none follow.
     */
    protected abstract WizardPanelProvider getPanelProviderForStep(String step, Map settings);

    /**
     * The wizard whose steps follow the given step, or null when none follow. By default the
     * wizard of the provider that getPanelProviderForStep names, made on its first use and kept,
     * so the branch keeps its pages (checkBranch takes a different wizard as a new branch).
     */
    protected Wizard getWizardForStep(String step, Map settings) {
        WizardPanelProvider provider = getPanelProviderForStep(step, settings);
        if (provider == null) {
            return null;
        }
        Wizard w = wizards.get(provider);
        if (w == null) {
            w = provider.createWizard();
            wizards.put(provider, w);
        }
        return w;
    }

    /**
     * A new wizard over the base steps and the branch that follows them.
     */
    public Wizard createWizard() {
        return new BranchImplementation(this,
                (WizardPanelProvider.ImplementationBase)base.createWizard().getImpl()).wizard;
    }

    /**
     * The base steps followed by the steps of the wizard the controller names for the last base
     * step. Navigation, problem, mode and busy state, finish and cancel belong to the part that
     * holds the current step.
     */
    static final class BranchImplementation extends WizardPanelProvider.ImplementationBase
            implements WizardObserver {

        private final WizardBranchController brancher;
        private final WizardPanelProvider.ImplementationBase base;
        private final String[] baseSteps;
        private WizardPanelProvider.ImplementationBase sub;
        private Wizard subWizard;
        private WizardPanelProvider.ImplementationBase current;
        private Map settings = new HashMap();

        BranchImplementation(WizardBranchController brancher,
                WizardPanelProvider.ImplementationBase base) {
            this.brancher = brancher;
            this.base = base;
            this.current = base;
            this.baseSteps = base.getAllSteps();
            base.addWizardObserver(this);
        }

        private String lastBaseStep() {
            return baseSteps[baseSteps.length - 1];
        }

        private boolean atLastBaseStep() {
            return current == base && lastBaseStep().equals(base.getCurrentStep());
        }

        /**
         * Asks the controller for the branch after the last base step and takes it on when it
         * differs from the one held.
         */
        private void checkBranch() {
            Wizard w = brancher.getWizardForStep(lastBaseStep(), settings);
            if (w == subWizard) {
                return;
            }
            if (sub != null) {
                sub.removeWizardObserver(this);
            }
            subWizard = w;
            sub = w == null ? null : (WizardPanelProvider.ImplementationBase)w.getImpl();
            if (sub != null) {
                sub.addWizardObserver(this);
            }
            fireStepsChanged();
        }

        private boolean inBase(String step) {
            return Arrays.asList(baseSteps).contains(step);
        }

        private boolean inSub(String step) {
            return sub != null && Arrays.asList(sub.getAllSteps()).contains(step);
        }

        @Override
        public JComponent navigatingTo(String step, Map settings) {
            if (settings != null) {
                this.settings = settings;
            }
            if (inBase(step)) {
                current = base;
                JComponent panel = base.navigatingTo(step, settings);
                if (atLastBaseStep()) {
                    checkBranch();
                }
                return panel;
            }
            if (inSub(step)) {
                current = sub;
                return sub.navigatingTo(step, settings);
            }
            return null;
        }

        @Override
        public String getCurrentStep() {
            return current.getCurrentStep();
        }

        @Override
        public String getNextStep() {
            if (current == sub) {
                return sub.getNextStep();
            }
            String next = base.getNextStep();
            if (next != null) {
                return next;
            }
            checkBranch();
            return sub == null ? null : sub.getAllSteps()[0];
        }

        @Override
        public String getPreviousStep() {
            if (current == sub) {
                String prev = sub.getPreviousStep();
                return prev != null ? prev : lastBaseStep();
            }
            return base.getPreviousStep();
        }

        @Override
        public String getProblem() {
            return current.getProblem();
        }

        @Override
        public String[] getAllSteps() {
            if (sub == null) {
                return baseSteps.clone();
            }
            String[] subSteps = sub.getAllSteps();
            String[] all = Arrays.copyOf(baseSteps, baseSteps.length + subSteps.length);
            System.arraycopy(subSteps, 0, all, baseSteps.length, subSteps.length);
            return all;
        }

        @Override
        public String getStepDescription(String step) {
            return inBase(step) ? base.getStepDescription(step)
                    : sub != null ? sub.getStepDescription(step) : null;
        }

        @Override
        public String getLongDescription(String step) {
            return inBase(step) ? base.getLongDescription(step)
                    : sub != null ? sub.getLongDescription(step) : null;
        }

        @Override
        public Object finish(Map properties) throws WizardException {
            return current.finish(properties);
        }

        @Override
        public String getTitle() {
            return base.getTitle();
        }

        @Override
        public boolean isBusy() {
            return current.isBusy();
        }

        @Override
        public int getForwardNavigationMode() {
            return current.getForwardNavigationMode();
        }

        @Override
        public boolean cancel(Map props) {
            return current.cancel(props);
        }

        @Override
        public void setProblem(String value) {
            current.setProblem(value);
        }

        @Override
        public void setForwardNavigationMode(int navigationMode) {
            current.setForwardNavigationMode(navigationMode);
        }

        @Override
        public void setBusy(boolean busy) {
            current.setBusy(busy);
        }

        @Override
        public void stepsChanged(Wizard wiz) {
            fireStepsChanged();
        }

        /**
         * A choice on the last base step may change the branch, so it is asked for again.
         */
        @Override
        public void navigabilityChanged(Wizard wiz) {
            if (wiz == base.wizard && atLastBaseStep()) {
                checkBranch();
            }
            fireNavigabilityChanged();
        }

        @Override
        public void selectionChanged(Wizard wiz) {
            fireSelectionChanged();
        }
    }

    /**
     * Steps made of pages, each page being the panel of its step.
     */
    private static final class PagesProvider extends WizardPanelProvider {

        private final WizardPage[] pages;

        PagesProvider(WizardPage[] pages) {
            super(null, ids(pages), descriptions(pages));
            this.pages = pages;
        }

        private static String[] ids(WizardPage[] pages) {
            String[] ids = new String[pages.length];
            for (int i = 0; i < pages.length; i++) {
                ids[i] = pages[i].getStepId();
            }
            return ids;
        }

        private static String[] descriptions(WizardPage[] pages) {
            String[] d = new String[pages.length];
            for (int i = 0; i < pages.length; i++) {
                d[i] = pages[i].getStepDescription();
            }
            return d;
        }

        @Override
        protected JComponent createPanel(WizardController controller, String id, Map settings) {
            for (WizardPage p : pages) {
                if (p.getStepId().equals(id)) {
                    return p;
                }
            }
            return null;
        }
    }
}
