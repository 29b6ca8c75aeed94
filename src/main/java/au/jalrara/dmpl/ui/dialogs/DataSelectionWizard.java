/*
 * Runs a three-page wizard. The first page takes a time range and a geographic extent, the second
 * a choice of datasets, and the third is a summary page. setupGUI builds the pages once into
 * panelMap in the order extents, data, summary. createPanel and recycleExistingPanel look pages up
 * there and choose the forward navigation mode from each page's position. The extents page stores
 * its GeoExtentPropetySheet in the outer gridSheet field, so that sheet exists only after setupGUI
 * has run. finish merges the sheet's parameters, the selected datasets and the two spinner dates
 * into one ParameterSet and hands it to whichever of observer or target was supplied.
 */
package au.jalrara.dmpl.ui.dialogs;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.ui.DateTimeSpinner;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.app.ui.PropertyEditTarget;
import au.jalrara.app.ui.swing.GenericWizard;
import au.jalrara.app.ui.swing.SimpleSelectTablePanel;
import au.jalrara.app.ui.swing.WizardPanel;
import au.jalrara.app.ui.swing.wizard.WizardController;
import au.jalrara.app.ui.swing.wizard.WizardException;
import au.jalrara.app.ui.swing.wizard.WizardPanelProvider;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.ParameterSet;
import au.jalrara.app.util.containers.TypedProperties;
import au.jalrara.dmpl.DMPLFeatureManager;
import au.jalrara.dmpl.geom.GeoPoint;
import au.jalrara.dmpl.maptiles.CachedMapTileReader;
import au.jalrara.dmpl.maptiles.MapTileFactory;
import au.jalrara.dmpl.maptiles.MapTileReader;
import au.jalrara.dmpl.maptiles.readers.RecurrentNestedTiledImageReader;
import au.jalrara.dmpl.ui.DataSelectionDialogManager;
import au.jalrara.dmpl.ui.GeoExtentPropetySheet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Map;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXButton;

/**
 * This wizard configures a data selection: time and geographical extents
 * followed by the datasets to use.
 */
public class DataSelectionWizard extends WizardPanelProvider {

    // service ids
    private static final String ID1 = "id1";
    private static final String ID2 = "id2";
    private static final String ID3 = "id3";
    private static final String ID4 = "id4";
    private static final String ID5 = "id5";
    // service descriptions
    private static final String DESC1 = "Select Extents";
    private static final String DESC2 = "Select Data";
    private static final String DESC3 = "";
    private static final String DESC4 = "";
    private static final String DESC5 = "Summary";

    /** The optimal size of the wizard window. */
    public static Rectangle OPTIMAL_SIZE = new Rectangle(ApplicationManager.isMacOSX() ? 680 : 620, 460);

    // internal storage
    IndexMap<String, WizardPanel> panelMap = null;
    /**
     * Each constructor sets at most one of target and observer, and finish notifies each one that
     * is non-null.
     */
    PropertyEditTarget target = null;
    Observer observer = null;
    /**
     * Null unless the three-argument constructor supplied initial parameters.
     */
    ParameterSet fallback = null;
    /**
     * Handed to DefinitionsPanel as the table content the user selects from.
     */
    TypedProperties datasets = null;
    /**
     * Assigned by GridDefinitionPanel.init during setupGUI, so it is null before then. Both finish
     * and the graphical selection dialog work on this one instance.
     */
    protected GeoExtentPropetySheet gridSheet = null;

    /**
     * The Constructor.
     * 
     * @param target
     *            the target
     */
    public DataSelectionWizard(PropertyEditTarget target, TypedProperties datasets) {
        // createIDs and createDescriptions list the pages in the same order that setupGUI adds
        // them to panelMap.
        super("Select Data", createIDs(), createDescriptions());
        this.target = target;
        this.datasets = datasets;
        setupGUI();

    }

    /**
     * The Constructor.
     * 
     * @param target
     *            the target
     */
    public DataSelectionWizard(Observer target, TypedProperties datasets) {
        // Same as the first constructor, except that the result goes to an Observer through
        // update(null, params) instead of to a PropertyEditTarget.
        super("Select Data", createIDs(), createDescriptions());
        this.observer = target;
        this.datasets = datasets;
        setupGUI();
    }

    /**
     * The Constructor.
     * 
     * @param target
     *            the target
     */
    public DataSelectionWizard(Observer target, TypedProperties datasets, ParameterSet initial) {
        // The fallback must be set before setupGUI(), because GridDefinitionPanel.init() passes it
        // to the extent sheet (as its old value only; setParameters below shows it there). Only
        // the geographic extent is seeded from it; the time spinners always start relative to the
        // current time.
        super("Edit Data Selection", createIDs(), createDescriptions());
        this.observer = target;
        this.fallback = initial;
        this.datasets = datasets;
        setupGUI();
        // setParameters needs gridSheet, which setupGUI has just created.
        gridSheet.setParameters(initial);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * au.jalrara.app.ui.swing.wizard.WizardPanelProvider#createPanel(au.jalrara.app
     * .ui.swing.wizard.WizardController, java.lang.String, java.util.Map)
     */
    @Override
    protected JComponent createPanel(WizardController controller, String id, Map settings) {
        // The mode follows the page's position in panelMap. With three pages, position 0 may only
        // continue, position 1 (size − 2) may continue or finish, and position 2 (size − 1) may
        // only finish.
        int index = panelMap.keyIndexOf(id);

        if (index == (panelMap.size() - 2)) {
            controller.setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE_OR_FINISH);
        } else if (index == (panelMap.size() - 1)) {
            controller.setForwardNavigationMode(WizardController.MODE_CAN_FINISH);
        } else {
            controller.setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE);
        }

        // Each page is the single instance built in setupGUI, so returning to a page shows the
        // same component with its earlier input.
        JComponent panel = panelMap.get(id);

        // to give them a chance to redraw themselves cleanly
        if (panel instanceof WizardPanel) {
            ((WizardPanel) panel).refresh();
        }

        return panel;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * au.jalrara.app.ui.swing.wizard.WizardPanelProvider#recycleExistingPanel(
     * java.lang.String, au.jalrara.app.ui.swing.wizard.WizardController,
     * java.util.Map, javax.swing.JComponent)
     */
    @Override
    protected void recycleExistingPanel(String id, WizardController controller, Map wizardData, JComponent panel) {
        // Repeats createPanel's navigation rule, so a recycled page gets the same mode as a newly
        // created one.
        int index = panelMap.keyIndexOf(id);

        if (index == (panelMap.size() - 2)) {
            controller.setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE_OR_FINISH);
        } else if (index == (panelMap.size() - 1)) {
            controller.setForwardNavigationMode(WizardController.MODE_CAN_FINISH);
        } else {
            controller.setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE);
        }

        // to give them a chance to redraw themselves cleanly
        if (panel instanceof WizardPanel) {
            ((WizardPanel) panel).refresh();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * au.jalrara.app.ui.swing.wizard.WizardPanelProvider#finish(java.util.Map)
     */
    @Override
    protected Object finish(Map settings) throws WizardException {
        // Extent parameters come first, then the selected datasets from the data page, then
        // startDate and endDate.
        ParameterSet newParams = new ParameterSet(gridSheet.getParameters());
        // The cast holds because setupGUI stores a DefinitionsPanel under ID2, and likewise a
        // GridDefinitionPanel under ID1.
        DefinitionsPanel defpanel = (DefinitionsPanel) panelMap.get(ID2);
        newParams.putAll(defpanel.getContent());
        // The dates are read straight from the extents page's spinners, so they are whatever that
        // page shows when finish runs.
        newParams.setDate("startDate",((GridDefinitionPanel) panelMap.get(ID1)).startTime.getDate());
        newParams.setDate("endDate",((GridDefinitionPanel) panelMap.get(ID1)).endTime.getDate());
        // The observer receives a null Observable, with the merged parameters as its argument.
        if (observer != null) {
            observer.update(null, newParams);
        }
        if (target != null) {
            target.applySettings(newParams);
        }
        return newParams;
    }

    /**
     * Creates the descriptions.
     * 
     * @return the string[]
     */
    protected static String[] createDescriptions() {
        // Three descriptions in page order, one for each id returned by createIDs.
        return new String[] { DESC1, DESC2, DESC5 };
    }

    /**
     * Creates the IDs.
     * 
     * @return the string[]
     */
    protected static String[] createIDs() {
        return new String[] { ID1, ID2, ID5 };
    }

    /**
     * Setup gui.
     */
    private void setupGUI() {
        // The guard makes sure the pages, and with them gridSheet, are built only once per wizard.
        if (panelMap == null) {
            panelMap = new IndexMap<String, WizardPanel>();

            // Pages are added in the same order as createIDs, and createPanel relies on this when
            // it picks navigation modes by position.
            WizardPanel panel = new GridDefinitionPanel();
            this.panelMap.add(panel.getId(), panel);

            panel = new DefinitionsPanel(datasets);
            this.panelMap.add(panel.getId(), panel);

            panel = new SummaryPanel();
            // The summary page adds no components of its own; being last, it is the page on which
            // the wizard may only finish.
            this.panelMap.add(panel.getId(), panel);
        }
    }

    /**
     * The Class DefinitionsPanel.
     */
    protected class DefinitionsPanel extends SimpleSelectTablePanel {
        /**
         * The Constructor.
         */
        public DefinitionsPanel(IndexMap content) {
            // datasets becomes the selectable table, and finish later merges this panel's
            // getContent into the result.
            setContent(content);
        }

        /*
         * (non-Javadoc)
         * 
         * @see au.jalrara.app.ui.swing.WizardPanel#getDescription()
         */
        @Override
        public String getDescription() {
            return DESC2;
        }

        /*
         * (non-Javadoc)
         * 
         * @see au.jalrara.app.ui.swing.WizardPanel#getId()
         */
        @Override
        public String getId() {
            return ID2;
        }

    }

    /**
     * The Class GridDefinitionPanel.
     */
    protected class GridDefinitionPanel extends WizardPanel {
        JXButton editor = null;
        protected DateTimeSpinner startTime;
        protected DateTimeSpinner endTime;

        /**
         * The Constructor.
         */
        public GridDefinitionPanel() {
            init();
        }

        /*
         * (non-Javadoc)
         * 
         * @see au.jalrara.app.ui.swing.WizardPanel#getDescription()
         */
        @Override
        public String getDescription() {
            return DESC1;
        }

        /*
         * (non-Javadoc)
         * 
         * @see au.jalrara.app.ui.swing.WizardPanel#getId()
         */
        @Override
        public String getId() {
            return ID1;
        }

        /**
         * Inits the.
         */
        protected void init() {
            setLayout(new BorderLayout());
            // start defaults to two days before now
            this.startTime=new DateTimeSpinner(new Date(new Date().getTime()-172800000L),0.0,"Define the START of Extraction Time");
            this.endTime=new DateTimeSpinner(new Date(),0.0,"Define the END of Extraction Time");
            // Seconds are disabled and hidden on both spinners, so both ends of the range are set
            // to the minute.
            endTime.setSecondsEnabled(false);
            endTime.setSecondsVisible(false);
            startTime.setSecondsEnabled(false);
            startTime.setSecondsVisible(false);
            JPanel timePanel=new JPanel();
            timePanel.setBorder(BorderFactory.createTitledBorder("Time Extent"));
            // One column with as many rows as are added, and a 10-pixel vertical gap between the
            // start and end spinners.
            timePanel.setLayout(new GridLayout(0, 1,0,10));
            timePanel.add(startTime);
            timePanel.add(endTime);
            add(timePanel,BorderLayout.NORTH);
            // fallback is null unless the editing constructor ran, in which case it seeds the
            // sheet.
            gridSheet = new GeoExtentPropetySheet("Geographical Extent", fallback, false);
            gridSheet.setBorder(BorderFactory.createTitledBorder(gridSheet.getTitle()));
            add(gridSheet, BorderLayout.CENTER);
            editor = new JXButton("Graphical Selection");
            editor.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The dialog is placed half the panel's width to the left of, and half its
                    // height above, the panel's screen position. For example, a panel at (400,
                    // 300) sized 600 × 400 gives (100, 100). The dialog is handed gridSheet
                    // itself.
                    Point pp = getLocationOnScreen();
                    Dimension d = getSize();
                    Point p=new Point((int) (pp.x - d.getWidth()/2d),(int) (pp.y - d.getHeight()/2d));
                    DataSelectionDialogManager.createDialog(gridSheet, false,
                            new GeoPoint(140,-36), p);
                }

            });
            add(editor, BorderLayout.SOUTH);
        }
    }

    /**
     * The Class SummaryPanel.
     */
    protected class SummaryPanel extends WizardPanel {
        /**
         * The Constructor.
         */
        public SummaryPanel() {
        }

        /*
         * (non-Javadoc)
         * 
         * @see au.jalrara.app.ui.swing.WizardPanel#getDescription()
         */
        @Override
        public String getDescription() {
            return DESC5;
        }

        /*
         * (non-Javadoc)
         * 
         * @see au.jalrara.app.ui.swing.WizardPanel#getId()
         */
        @Override
        public String getId() {
            return ID5;
        }
    }

    /**
     * The main method.
     * 
     * @param args
     *            the arguments
     */
    public static void main(String[] args) {

        // Needs at least two arguments: args[0] for the coastline reader and args[1] for the
        // topography tile source. args[2] optionally adds a default map tile reader.
        GUIUtilities.addImagePath("au/jalrara/roam/images", false);
        GUIUtilities.addImagePath("au/jalrara/roam/images/icons/small", false);
        GUIUtilities.addImagePath("au/jalrara/roam/images/icons/large", true);
        GUIUtilities.addImagePath("au/jalrara/dmpl/images/icons/small", true);
        GUIUtilities.addImagePath("au/jalrara/dmpl/images/icons/large", true);
        GUIUtilities.addImagePath("au/jalrara/app/ui/images", false);
        // Dataset names mapped to comma-separated variable lists, used as sample content for the
        // data page.
        TypedProperties data=new TypedProperties();
        data.add("GASP","wind_zonal,wind_meridian,air_temp,");
        data.add("LAPS","wind_zonal,wind_meridian,air_temp,");
        data.add("AusWAM","wind_zonal,wind_meridian,air_temp,SignWaveHeight,WaveDirection");
        data.add("WAM","wind_zonal,wind_meridian,air_temp,SignWaveHeight,WaveDirection");
        data.add("OceanMapsNRT","");
        data.add("OceanMapsBRT","");
        data.add("OceanMapsFC","");
        data.add("GHRSST","sst");
        data.add("TXLAPS","sst");
        
        // Readers are registered under fixed names in the shared DMPLFeatureManager before the
        // wizard is shown.
        DMPLFeatureManager.getInstance().addCoastlineReader("__DEFAULT_COASTLINEREADER", args[0]);
        if(args.length>2)
            DMPLFeatureManager.getInstance().addMapTileReader("__DEFAULT_MAPTILEREADER", args[2]);
        double[] extents = { -360, 360 };
        try {
            // The tile reader for args[1] is wrapped in a RecurrentNestedTiledImageReader and then
            // in a CachedMapTileReader.
            MapTileReader topoReader = new CachedMapTileReader(new RecurrentNestedTiledImageReader(MapTileFactory.getInstance().getMapTileReader(args[1]), extents));
            DMPLFeatureManager.getInstance().addMapTileReader("__DEFAULT_TOPOGRAPHY", topoReader);
        } catch (Exception e) {
            // If the topography reader cannot be built, the stack trace is printed and the wizard
            // is never shown.
            e.printStackTrace();
            return;
        }
        // The cast picks the PropertyEditTarget constructor, because a bare null would match both
        // it and the Observer constructor. With both callbacks null, finish only returns its
        // result.
        GenericWizard.showPages(new DataSelectionWizard((PropertyEditTarget) null,data), null, OPTIMAL_SIZE,
                GUIUtilities.getImage("space_cube_vertical_goldenoverlay.jpg"), false);
        
    }
}
