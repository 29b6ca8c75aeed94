/*
 * Wizard controller that picks the page provider and sub-wizard for each step from a table of
 * named panel providers. When a step is resolved, a "JUMP" entry in the settings, or an entry
 * keyed by the step name, may redirect to another registered provider. Each provider's wizard is
 * created once and then cached in a second table keyed by that provider. The class also acts as a
 * description presenter, writing hover descriptions into the controller's problem line. The static
 * showPages methods build a wizard from one provider or a map of them and hand it to
 * DefaultWizardDisplayer.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.ui.ExportableUI;
import au.jalrara.app.ui.factory.IDescriptionPresenter;
import au.jalrara.app.ui.factory.IDescriptionProvider;
import au.jalrara.app.ui.swing.wizard.Wizard;
import au.jalrara.app.ui.swing.wizard.WizardBranchController;
import au.jalrara.app.ui.swing.wizard.WizardController;
import au.jalrara.app.ui.swing.wizard.WizardPage;
import au.jalrara.app.ui.swing.wizard.WizardPanelProvider;
import au.jalrara.app.util.ParserUtils;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This is a wizard that displays appropriate panels based on a given key set
 * and wraps a generic context object
 */
public class GenericWizard extends WizardBranchController implements
        IDescriptionPresenter {
    public static final Rectangle DEFAULTSIZE = new Rectangle(700, 450);
    /**
     * Settings key whose value names a provider to jump to; it takes precedence over an entry
     * keyed by the current step.
     */
    public static final String JUMP = "JUMP";
    protected Object context;
    /**
     * Nothing in this class assigns it, and until it is set showDescription and resetDescription
     * do nothing.
     */
    protected WizardController controller;

    /**
     * Both tables are created lazily by their getters, so read them through getPanelMap and
     * getWizardMap rather than the fields.
     */
    protected Hashtable panelmap;
    protected Hashtable wizardmap;
    private Vector<ExportableUI> exportableUIs = new Vector<>();

    /**
     * COnstructs a wizard with a greetings step.
     * 
     * @param context
     * @param title
     */
    public GenericWizard(Object context, String title) {
        super(new GreetingsStep(title));
        this.context = context;
    }

    public GenericWizard(WizardPanelProvider provider, Object context) {
        super(provider);
        this.context = context;
    }

    public GenericWizard(WizardPage[] pages) {
        super(pages);
    }

    public GenericWizard(WizardPage onlyPage) {
        super(onlyPage);
    }

    @Override
    protected WizardPanelProvider getPanelProviderForStep(String step,
            Map settings) {
        // Resolution order is: the JUMP value, otherwise the value stored under the step name,
        // used only if it names a registered provider; failing that, the provider registered under
        // the step itself. Example: step "A" with settings {A: "B"} and "B" registered yields
        // provider B. Values read here must be Strings, or the cast fails.
        if (settings != null) {
            String nextStep = (String)settings.get(JUMP);
            if (nextStep == null)
                nextStep = (String)settings.get(step);
            if (hasPanelProvider(nextStep))
                return getPanelProvider(nextStep);
        }
        return getPanelProvider(step);
    }

    @Override
    public void showDescription(IDescriptionProvider provider) {
        if (controller != null)
            controller.setProblem(provider.getDescription());
    }

    @Override
    public void resetDescription() {
        if (controller != null)
            controller.setProblem("");
    }

    @Override
    protected Wizard getWizardForStep(String step, Map settings) {
        // Unlike getPanelProviderForStep, this method needs non-null settings. A registered JUMP
        // target replaces the step before the provider lookup. The result is null when no provider
        // is found for the resolved step.
        String nextStep = step;
        if (settings.containsKey(JUMP)
                && hasPanelProvider((String)settings.get(JUMP)))
            nextStep = (String)settings.get(JUMP);
        WizardPanelProvider provider = getPanelProviderForStep(nextStep,
                settings);
        if (provider != null)
            if (hasWizard(provider))
                return getWizard(provider);
            else
                return addWizard(provider, provider.createWizard());
        else
            return null;
    }

    /**
     * @return the wizardmap
     */
    protected Hashtable getWizardMap() {
        if (wizardmap == null) {
            return wizardmap = new Hashtable();
        } else {
            return wizardmap;
        }
    }

    /**
     * @param key
     * @param value
     * @return
     */
    public Wizard addWizard(WizardPanelProvider key, WizardBranchController value) {
        // Stores the wizard built from the branch controller, not the controller itself, under the
        // provider key.
        Wizard w = value.createWizard();
        getWizardMap().put(key, w);
        return w;
    }

    /**
     * @param key
     * @param value
     */
    public Wizard addWizard(WizardPanelProvider key, Wizard value) {
        getWizardMap().put(key, value);
        return value;
    }

    /**
     * @param key
     * @return
     */
    protected boolean hasWizard(WizardPanelProvider key) {
        return getWizardMap().containsKey(key);
    }

    protected Wizard getWizard(WizardPanelProvider key) {
        return (Wizard)getWizardMap().get(key);
    }

    /**
     * @return the panelmap
     */
    protected Hashtable getPanelMap() {
        if (panelmap == null) {
            return panelmap = new Hashtable();
        } else {
            return panelmap;
        }
    }

    /**
     * @param key
     * @param value
     */
    public void addPanelProvider(String key, WizardPanelProvider value) {
        getPanelMap().put(key, value);
    }

    /**
     * @param key
     */
    protected void removePanelProvider(String key) {
        getPanelMap().remove(key);
    }

    protected WizardPanelProvider getPanelProvider(String key) {
        return (WizardPanelProvider)getPanelMap().get(key);
    }

    protected boolean hasPanelProvider(String key) {
        // Keys that ParserUtils.valid rejects count as unregistered; this also covers the null
        // that getPanelProviderForStep passes when the settings hold no redirect entry.
        if (ParserUtils.valid(key))
            return getPanelMap().containsKey(key);
        else
            return false;
    }

    public void addExportable(ExportableUI e) {
        exportableUIs.add(e);
    }

    public void removeExportable(ExportableUI e) {
        exportableUIs.remove(e);
    }

    public void removeAllExportables() {
        exportableUIs.removeAllElements();
    }

    public boolean hasExportable() {
        return !exportableUIs.isEmpty();
    }

    /**
     * Sends both step lookups to the parent, so a nested wizard resolves steps against the
     * parent's registered providers and shares its cached wizards.
     */
    protected class ChildWizard extends GenericWizard {
        GenericWizard parent;

        protected ChildWizard(WizardPanelProvider provider, Object context,
                GenericWizard parent) {
            super(provider, context);
            this.parent = parent;
        }

        /**
         * @param step
         * @param settings
         * @return
         */
        @Override
        protected WizardPanelProvider getPanelProviderForStep(String step,
                Map settings) {
            return parent.getPanelProviderForStep(step, settings);
        }

        /**
         * @param step
         * @param settings
         * @return
         */
        @Override
        protected Wizard getWizardForStep(String step, Map settings) {
            return parent.getWizardForStep(step, settings);
        }

    }

    protected static class GreetingsStep extends WizardPanelProvider {

        public GreetingsStep(String title) {
            super(title, new String[] {"START"}, new String[] {"Greeting"});

        }

        /**
         * @param contrl
         * @param id
         * @param data
         * @return
         */
        @Override
        protected JComponent createPanel(WizardController contrl, String id,
                Map data) {
            JPanel panel = new JPanel();
            JLabel label = new JLabel("Press next to start...");
            panel.add(label, BorderLayout.CENTER);

            return panel;
        }
    }

    /** Display up these provided pages using parent framework window. */
    public static Object showPages(WizardPanelProvider provider, Object context,
            Rectangle size, Image logo) {
        return showPages(provider, context, size, logo, true);
    }

    /** Display up these provided pages within a given parent. */
    public static Object showPages(WizardPanelProvider provider, Object context,
            Rectangle size, Image logo, boolean forceParent) {
        return showPages(provider, context, size, null, logo, forceParent);
    }

    /**
     * Show the wizard with provided props
     * 
     * @param provider
     * @param context
     * @param size
     * @param helpAction
     * @param logo
     * @param forceParent
     * @return
     */
    public static Object showPages(WizardPanelProvider provider, Object context,
            Rectangle size, Action helpAction, Image logo,
            boolean forceParent) {
        // The provider becomes the root of a fresh controller with an empty panel table. A null
        // size falls back to DEFAULTSIZE, and the result is whatever
        // DefaultWizardDisplayer.showWizard returns.
        GenericWizard wizardcontroller = new GenericWizard(provider, context);
        if (size == null)
            return DefaultWizardDisplayer.showWizard(
                    wizardcontroller.createWizard(), DEFAULTSIZE, helpAction,
                    null, logo, forceParent);
        else
            return DefaultWizardDisplayer.showWizard(
                    wizardcontroller.createWizard(), size, helpAction, null,
                    logo, forceParent);
    }

    public static Object showPages(Map<String, WizardPanelProvider> provider,
            Object context, Rectangle size, Action helpAction, Image logo,
            boolean forceParent) {
        // An empty map shows nothing and returns null. The first key in the map's iteration order
        // gives the root provider, and every other entry is registered by its key for step
        // lookups; the root entry itself is not put in the panel table. An ordered map such as
        // LinkedHashMap fixes which provider becomes the root.
        if (provider.isEmpty())
            return null;
        Iterator<String> ppit = provider.keySet().iterator();
        GenericWizard wizardcontroller = new GenericWizard(
                provider.get(ppit.next()), context);
        while (ppit.hasNext()) {
            String k = ppit.next();
            wizardcontroller.addPanelProvider(k, provider.get(k));
        }
        if (size == null)
            return DefaultWizardDisplayer.showWizard(
                    wizardcontroller.createWizard(), DEFAULTSIZE, helpAction,
                    null, logo, forceParent);
        else
            return DefaultWizardDisplayer.showWizard(
                    wizardcontroller.createWizard(), size, helpAction, null,
                    logo, forceParent);

    }

}
