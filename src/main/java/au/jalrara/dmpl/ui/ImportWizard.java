/*
 * Runs a Swing import wizard. It leads the user from a choice of geometry, input source, delimiter
 * and comment prefix through pages for locations, grid coordinates, a source file and per-column
 * variable definitions, and on Finish builds a DataBlock from the columns the user did not ignore.
 * init builds every page once, registers it by id in the panels map, and groups the ids into step
 * lists, one panel provider per branch keyed by that branch's first page. MainWizard asks testId
 * which branch the current gridSelection and inputSelection pick. The geometry page's listeners
 * write those two fields, the SourceChooser's polling thread writes the chosen file, and
 * VarPanel.refresh parses that file into its table. Every createPanel or recycleExistingPanel call
 * stores the current WizardController, which the pages use to block or allow navigation; Finish
 * sends a FINISHED StateEvent with the block to the listener and Cancel sends an ERRORED one.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.Loggable;
import au.jalrara.app.text.ISODateFormat;
import au.jalrara.app.text.MatrixVerificator;
import au.jalrara.app.text.NumberVerificator;
import au.jalrara.app.text.parser.TableParserRunner;
import au.jalrara.app.ui.DefaultTableMenu;
import au.jalrara.app.ui.JXTogglePropertyChangeListener;
import au.jalrara.app.ui.SwingWindowHandler;
import au.jalrara.app.ui.clipboard.TableClipboardAdaptor;
import au.jalrara.app.ui.factory.LookupRepository;
import au.jalrara.app.ui.swing.DefaultWizardDisplayer;
import au.jalrara.app.ui.swing.GenericWizard;
import au.jalrara.app.ui.swing.JLoggableTable;
import au.jalrara.app.ui.swing.LoggableWizardPanelProvider;
import au.jalrara.app.ui.swing.WizardPanel;
import au.jalrara.app.ui.swing.wizard.Wizard;
import au.jalrara.app.ui.swing.wizard.WizardController;
import au.jalrara.app.ui.swing.wizard.WizardException;
import au.jalrara.app.ui.swing.wizard.WizardPage;
import au.jalrara.app.ui.swing.wizard.WizardPanelNavResult;
import au.jalrara.app.ui.swing.wizard.WizardPanelProvider;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.SuffixFilenameFilter;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.containers.IndexedProperties;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.app.util.event.BusyListener;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataBlock;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DataVariableList;
import au.jalrara.data.Range;
import au.jalrara.dmpl.DMPLConstants;
import au.jalrara.dmpl.data.VerticalExtent;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.geom.GeoExtent;
import au.jalrara.dmpl.geom.Geometry;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.autocomplete.ComboBoxAdaptor;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Holds the wizard and the state shared by all pages: the geometry and input flags, the file
 * picked on the source page, the current controller and the block built on Finish. The pages are
 * inner classes, so they read and write these fields directly instead of passing values between
 * each other.
 */
public class ImportWizard
        extends Loggable implements BusyListener{

	/**
	 * Created and embedded by SourceChooser.init; its selected file is copied into file by the
	 * polling thread.
	 */
	JFileChooser chooser;

	VerticalExtent vextent = null;

	GeoExtent gextent = null;

	JComponent parent;

	/**
	 * Every page by id, in insertion order. Index 0 is the geometry page, which createPanel tests
	 * for. Every VarPanel reports the same id VARPanel_ID, and finish looks its table up by that
	 * key.
	 */
	IndexMap<String, WizardPanel> panels = new IndexMap<String, WizardPanel>();

	/**
	 * Set on each createPanel and recycleExistingPanel call and null until the wizard first builds
	 * a page, so the busy callbacks check it before use.
	 */
	WizardController controller = null;

	boolean noSelection = true;

	boolean visible = false;

	/**
	 * Written by the SourceChooser poller on every poll and read by VarPanel.refresh, which parses
	 * it only when it is a different File object from the one it last read.
	 */
	File file = null;

	/**
	 * Branch providers keyed by the id of the first page in each branch's step list.
	 */
	IndexMap<String, WizardPanelProvider> panelProvider;

	Geometry geometry = null;

	DataHandler dataHandler;

	DataBlock data = null;

	/**
	 * Receives the FINISHED or ERRORED event; both constructors refuse null.
	 */
	StateListener listener;

	/**
	 * Stays -1 until a geometry button is chosen. After that it holds one geometry flag, possibly
	 * plus INLINE_GEO_DATA, or -1 again while Gridded has no 1D/2D choice.
	 */
	int gridSelection = -1;

	/**
	 * -1 while Load Data is selected and 1 after Paste Data; testId picks the File or the Paste
	 * variant of a page from its sign.
	 */
	int inputSelection = -1;

	int state = -1;

	/**
	 * Comment prefix from the geometry page, passed to every TableParserRunner; it starts as "#".
	 */
	JTextField commentChars;

	/**
	 * Delimiter radios of the geometry page. Each radio's action command is the delimiter itself,
	 * except Custom, whose command ACTIONCOMMAND_ADD tells readers to use customDel's text
	 * instead.
	 */
	ButtonGroup delimiterPanelButtonGroup = new ButtonGroup();

	JTextField customDel;

	GenericWizard wizard = null;

	/**
	 * Screen point of the parent, used by setVisible as the dialog's top-left corner. It stays at
	 * (0,0) when there is no parent, which setVisible treats as unset.
	 */
	Point centreLocation = new Point();

	URL url = null;

	/**
	 * Optional source of preset variable definitions. VarPanel.init reads it, so it has to be set
	 * before init runs.
	 */
	LookupRepository<IndexedProperties> variablesAvailable = null;

	// geometry bits
	private static final int INLINE_GEO_DATA = 1;

	/**
	 * The geometry flags are distinct bits so that INLINE_GEO_DATA can be added to TSSTATIC_GRID:
	 * 4 + 1 = 5 keeps both testable. The 1D and 2D flags are only ever assigned on their own.
	 */
	private static final int STATIC_TS = 2;

	private static final int TSSTATIC_GRID = 4;

	private static final int D1_GRID = 16;

	private static final int D2_GRID = 32;

	// variable definition bits
	private static final int HAS_GEOMETRY = 2;

	/**
	 * A separate flag set from the geometry bits; 1, 2, 4 and 8 are single bits and can be
	 * combined.
	 */
	private static final int NEED_FILE = 1;

	private static final int HAS_FILE = 4;

	private static final int HAS_VAR = 8;

	/**
	 * Parent and listener are stored before the listener check, but a null listener still throws
	 * before any page is built. The parent's screen point is taken now, so the dialog opens where
	 * the parent was at construction, not where it is when setVisible runs.
	 */
	public ImportWizard(StateListener l, JComponent p) {
		parent = p;
		listener = l;
		if (l == null) {
			throw new IllegalArgumentException("StateListener cannot be null!");
		}
		if (p != null) {
			centreLocation = SwingWindowHandler.getPointOnScreen(p);
		}
		init();
	}

	public ImportWizard(StateListener l, JComponent p,
	        LookupRepository<IndexedProperties> vars) {
		parent = p;
		listener = l;
		if (l == null) {
			throw new IllegalArgumentException("StateListener cannot be null!");
		}
		if (p != null) {
			centreLocation = SwingWindowHandler.getPointOnScreen(p);
		}
		// Assigned before init on purpose: each VarPanel's init consults variablesAvailable to
		// decide whether to add the preset combo, so a later assignment would reach none of them.
		variablesAvailable = vars;
		init();
	}

	/**
	 * Builds every page once and wires the branches. Pages used by several branches (the source
	 * chooser, the 2D variable page, the first VarPanel) are single instances placed in several
	 * step lists, so what the user entered carries over when switching branch. Each
	 * PanelProviderWapper gets parallel arrays of ids and descriptions from idDes in insertion
	 * order, which gives the order of its steps.
	 */
	protected void init() {
		WizardPanel p = new GeometrySelectPanel();
		IndexMap<String, String> idDes = new IndexMap<String, String>();
		panelProvider = new IndexMap<String, WizardPanelProvider>();
		panels.add(p.getId(), p);
		idDes.add(p.getId(), p.getDescription());
		PanelProviderWapper panelProviderW = new PanelProviderWapper(
		                "Data Select Wizard", idDes.keyArray(new String[0]), idDes
		                                .values().toArray(new String[0]));
		// The first provider holds only the geometry page. MainWizard starts with it and falls
		// back to it when no branch wizard is found.
		panelProvider.add(GeometrySelectPanel_ID, panelProviderW);
		wizard = new MainWizard(panelProviderW);
		idDes = new IndexMap<String, String>();
		// Constant locations loaded from a file: locations page, then source file, then variables.
		p = new GeometryConstantPanel(GeometryConstantPanelFile_ID);
		panels.add(p.getId(), p);
		idDes.add(p.getId(), p.getDescription());
		SourceChooser sp = new SourceChooser();
		panels.add(sp.getId(), sp);
		idDes.add(sp.getId(), sp.getDescription());
		// Neither flag set here includes DONOT_COORDS, so the coordinate combo is shown, offering
		// Z and the two time types but no X/Y types.
		VarPanel vp = new VarPanel(VarItemPanel.DO_RCOORDS | VarItemPanel.DO_ZCOORDS);
		panels.add(vp.getId(), vp);
		idDes.add(vp.getId(), vp.getDescription());
		panelProviderW = new PanelProviderWapper("Data Select Wizard", idDes
		                .keyArray(new String[0]), idDes.values().toArray(new String[0]));
		panelProvider.add(p.getId(), panelProviderW);
		wizard.addPanelProvider(p.getId(), panelProviderW);
		idDes = new IndexMap<String, String>();
		// The paste branch has no source step and reuses the VarPanel of the file branch above, so
		// both branches show the same data table and column settings.
		p = new GeometryConstantPanel(GeometryConstantPanelPaste_ID);
		panels.add(p.getId(), p);
		idDes.add(p.getId(), p.getDescription());

		idDes.add(vp.getId(), vp.getDescription());
		panelProviderW = new PanelProviderWapper("Data Select Wizard", idDes
		                .keyArray(new String[0]), idDes.values().toArray(new String[0]));
		panelProvider.add(p.getId(), panelProviderW);
		wizard.addPanelProvider(p.getId(), panelProviderW);
		idDes = new IndexMap<String, String>();
		// 1D grid from a file: coordinate page, source, variables with time coordinates only, then
		// the 2D variable page. vvp is built once here and shared by all four grid branches.
		p = new GeometryGridPanel1D(GeometryGridPanel1DFile_ID);
		vp = new VarPanel(VarItemPanel.DO_RCOORDS, GeometryGridPanel1DFile_ID);
		VarPanel2D vvp = new VarPanel2D();
		// The panels.add order differs from the idDes order here; only idDes decides the step
		// order of the branch.
		panels.add(vp.getId(), vp);
		panels.add(p.getId(), p);
		panels.add(vvp.getId(), vvp);
		idDes.add(p.getId(), p.getDescription());
		idDes.add(sp.getId(), sp.getDescription());
		idDes.add(vp.getId(), vp.getDescription());
		idDes.add(vvp.getId(), vvp.getDescription());
		panelProviderW = new PanelProviderWapper("Data Select Wizard", idDes
		                .keyArray(new String[0]), idDes.values().toArray(new String[0]));
		panelProvider.add(p.getId(), panelProviderW);
		wizard.addPanelProvider(p.getId(), panelProviderW);
		idDes = new IndexMap<String, String>();
		p = new GeometryGridPanel1D(GeometryGridPanel1DPaste_ID);
		panels.add(p.getId(), p);
		idDes.add(p.getId(), p.getDescription());
		vp = new VarPanel(VarItemPanel.DO_RCOORDS, GeometryGridPanel1DPaste_ID);
		panels.add(vp.getId(), vp);
		idDes.add(vp.getId(), vp.getDescription());
		idDes.add(vvp.getId(), vvp.getDescription());
		panelProviderW = new PanelProviderWapper("Data Select Wizard", idDes
		                .keyArray(new String[0]), idDes.values().toArray(new String[0]));
		panelProvider.add(p.getId(), panelProviderW);
		wizard.addPanelProvider(p.getId(), panelProviderW);
		idDes = new IndexMap<String, String>();
		p = new GeometryGridPanel2D(GeometryGridPanel2DFile_ID);
		panels.add(p.getId(), p);
		idDes.add(p.getId(), p.getDescription());
		idDes.add(sp.getId(), sp.getDescription());
		vp = new VarPanel(VarItemPanel.DO_RCOORDS, GeometryGridPanel2DFile_ID);
		panels.add(vp.getId(), vp);
		idDes.add(vp.getId(), vp.getDescription());
		idDes.add(vvp.getId(), vvp.getDescription());
		panelProviderW = new PanelProviderWapper("Data Select Wizard", idDes
		                .keyArray(new String[0]), idDes.values().toArray(new String[0]));
		panelProvider.add(p.getId(), panelProviderW);
		wizard.addPanelProvider(p.getId(), panelProviderW);
		idDes = new IndexMap<String, String>();
		p = new GeometryGridPanel2D(GeometryGridPanel2DPaste_ID);
		panels.add(p.getId(), p);
		idDes.add(p.getId(), p.getDescription());
		// Unlike the other three grid branches, the 2D paste variables also offer Z.
		vp = new VarPanel(VarItemPanel.DO_RCOORDS | VarItemPanel.DO_ZCOORDS, GeometryGridPanel2DPaste_ID);
		panels.add(vp.getId(), vp);
		idDes.add(vp.getId(), vp.getDescription());
		idDes.add(vvp.getId(), vvp.getDescription());
		panelProviderW = new PanelProviderWapper("Data Select Wizard", idDes
		                .keyArray(new String[0]), idDes.values().toArray(new String[0]));
		panelProvider.add(p.getId(), panelProviderW);
		wizard.addPanelProvider(p.getId(), panelProviderW);
		idDes = new IndexMap<String, String>();
		// Spatially varying series with Location Data Separate checked: a locations page under its
		// own id, then source, then variables with Z and time coordinates.
		p = new GeometryConstantPanel(GeometryTSGeomVaryingExtra_ID);
		vp = new VarPanel(VarItemPanel.DO_RCOORDS | VarItemPanel.DO_ZCOORDS, GeometryTSGeomVaryingExtra_ID);
		panels.add(vp.getId(), vp);
		panels.add(p.getId(), p);
		idDes.add(p.getId(), p.getDescription());
		idDes.add(sp.getId(), sp.getDescription());
		idDes.add(vp.getId(), vp.getDescription());
		panelProviderW = new PanelProviderWapper("Data Select Wizard", idDes
		                .keyArray(new String[0]), idDes.values().toArray(new String[0]));
		panelProvider.add(p.getId(), panelProviderW);
		wizard.addPanelProvider(GeometryTSGeomVaryingExtra_ID, panelProviderW);
		// Branch for a spatially varying series with the box unchecked; its variable page offers
		// every coordinate type, X and Y included, because the locations come in the data columns.
		vp = new VarPanel(VarItemPanel.DO_GCOORDS | VarItemPanel.DO_RCOORDS
		                | VarItemPanel.DO_ZCOORDS, SourceSelectPanel_ID);
		panels.add(vp.getId(), vp);
		idDes = new IndexMap<String, String>();
		idDes.add(sp.getId(), sp.getDescription());
		idDes.add(vp.getId(), vp.getDescription());
		panelProviderW = new PanelProviderWapper("Data Select Wizard", idDes
		                .keyArray(new String[0]), idDes.values().toArray(new String[0]));
		panelProvider.add(SourceSelectPanel_ID, panelProviderW);
		wizard.addPanelProvider(SourceSelectPanel_ID, panelProviderW);
	}

	/**
	 * Same text as GeometrySelectPanel_ID. The geometry page reports this one while its provider
	 * is keyed by the other, so the two must stay equal.
	 */
	protected static String GeometryCSelectPanel_ID = "GEOM_SELECT";

	protected static String GeometryConstantPanelFile_ID = "GEOM_CONSTANTFile";

	protected static String GeometryGridPanel1DFile_ID = "GEOM_GRID1DFile";

	protected static String GeometryGridPanel2DFile_ID = "GEOM_GRID2DFile";

	protected static String GeometryTSGeomVaryingExtra_ID = "GEOM_TSVaryingExtra";

	protected static String GeometryConstantPanelPaste_ID = "GEOM_CONSTANTPaste";

	protected static String GeometryGridPanel1DPaste_ID = "GEOM_GRID1DPaste";

	protected static String GeometryGridPanel2DPaste_ID = "GEOM_GRID2DPaste";

	protected static String GeometryTSGeomVaryingINLINE_ID = "GEOM_TSVaryingINLINE";

	/**
	 * Shared id of every VarPanel; VarPanel2D appends "2D" to it.
	 */
	protected static String VARPanel_ID = "VAR_ID";

	protected static String SourceSelectPanel_ID = "SOURCE_SELECT";

	protected static String GeometrySelectPanel_ID = "GEOM_SELECT";

	/**
	 * Maps a wizard step to the panel id matching the current geometry and
	 * input selection.
	 */
	protected String testId(String id) {
		// The wizard asks with the geometry page's id (its last base step), so that id is mapped
		// below like any other; only the source page id is returned unchanged.
		if (SourceSelectPanel_ID.equals(id)) {
			return id;
		}
		// Flags are tested from the time series down to the grids. Example: Spatially varying with
		// Location Data Separate checked gives 4 | 1 = 5, so TSSTATIC_GRID and INLINE_GEO_DATA
		// both hold and the extra-locations branch is chosen; unchecked (4) goes straight to the
		// source branch.
		if (isTrue(gridSelection, TSSTATIC_GRID)) {
			if (!isTrue(gridSelection, INLINE_GEO_DATA)) {
				return SourceSelectPanel_ID;
			} else {
				return GeometryTSGeomVaryingExtra_ID;
			}
		} else if (isTrue(gridSelection, STATIC_TS)) {
			// Example: Point time series (2) with Paste Data selected (inputSelection 1) gives
			// "GEOM_CONSTANTPaste"; with Load Data (-1) it gives "GEOM_CONSTANTFile".
			if (inputSelection < 0) {
				return GeometryConstantPanelFile_ID;
			} else {
				return GeometryConstantPanelPaste_ID;
			}
		} else if (isTrue(gridSelection, D1_GRID)) {
			if (inputSelection < 0) {
				return GeometryGridPanel1DFile_ID;
			} else {
				return GeometryGridPanel1DPaste_ID;
			}
		} else if (isTrue(gridSelection, D2_GRID)) {
			if (inputSelection < 0) {
				return GeometryGridPanel2DFile_ID;
			} else {
				return GeometryGridPanel2DPaste_ID;
			}
		}
		// With no geometry flag matched, the step comes back unchanged and MainWizard hands it to
		// the base lookup as it is.
		return id;
	}

	/**
	 * One provider per branch. All providers share the outer panels map, so each page exists once
	 * and is returned by every provider whose step list contains its id.
	 */
	protected class PanelProviderWapper
	        extends
	            LoggableWizardPanelProvider {

		public PanelProviderWapper(String title, String[] ids, String[] desc) {
			super(title, ids, desc);
		}

		/**
		 * Hands the wizard the prebuilt page for id instead of building one, records the
		 * controller, blocks the geometry page while no geometry is chosen and the source page
		 * while url is null, and refreshes the page so it reflects the shared state, such as a
		 * newly chosen file.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected JComponent createPanel(WizardController controller, String id,
		        Map settings) {
			// Stored first, because the refresh below and the page listeners call the outer
			// controller field.
			ImportWizard.this.controller = controller;
			int index = ImportWizard.this.panels.keyIndexOf(id);
			// gridSelection <= 0 covers the starting -1 and the -1 set when Gridded has no 1D/2D
			// choice; every geometry flag value is positive.
			if (index == 0 && gridSelection <= 0) {
				ImportWizard.this.controller
				                .setProblem("Select a Geometry type to continue!");
			} else {
				if (SourceSelectPanel_ID.equals(id) && url == null) {
					ImportWizard.this.controller
					                .setProblem("Select a Data Source to continue!");
				}
			}
			JComponent panel = panels.get(id);
			// Every page continues; only the last step of a path finishes (the displayer allows
			// Finish where no step follows). The last entry of panels is the locations page in
			// the middle of its path, so it gets no finish mode.
			controller.setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE);
			if (panel instanceof WizardPanel) {
				((WizardPanel) panel).refresh();
			}
			return panel;
		}

		/**
		 * Called when the wizard revisits a step. Does the same bookkeeping as createPanel except
		 * the geometry-page problem.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void recycleExistingPanel(String id,
		        WizardController controller, Map wizardData, JComponent panel) {
			int index = panels.keyIndexOf(id);
			ImportWizard.this.controller = controller;
			if (SourceSelectPanel_ID.equals(id) && url == null) {
				ImportWizard.this.controller
				                .setProblem("Select a Data Source to continue!");
			}
			// The page registered for id is the one refreshed; reassigning the parameter changes
			// only this local, not the component the wizard shows.
			JComponent pp = panels.get(id);
			if (pp != panel) {
				panel = pp;
			}
			// The mode is set for every page except the last entry of panels, which keeps whatever
			// mode the controller already had.
			if (index != ImportWizard.this.panels.size() - 1) {
				controller.setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE);
			}

			if (panel instanceof WizardPanel) {
				((WizardPanel) panel).refresh();
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object finish(Map settings) throws WizardException {
			// Each column of the variable page that is not ignored becomes a variable of the
			// block, holding the column's values: numbers for a Number column, seconds since 1970
			// for a Time [Date] one, else the text.
			VarPanel vp = (VarPanel) panels.get(VARPanel_ID);
			// tableData's model is set once, in VarPanel.init, to a DefaultTableModel, and the
			// parser and pastes write into that model.
			DefaultTableModel m = (DefaultTableModel) vp.tableData.getModel();
			// Rows whose cells are all empty (the table's starting row, the row a paste keeps
			// after its rows) are left out.
			Vector<Integer> rows = new Vector<Integer>();
			// Example: rows ("", ""), ("1.5", "x") and (null, " ") keep only row index 1, so every
			// value array below has length 1.
			for (int r = 0; r < m.getRowCount(); r++) {
				for (int c = 0; c < m.getColumnCount(); c++) {
					if (m.getValueAt(r, c) != null && String.valueOf(m.getValueAt(r, c)).trim().length() > 0) {
						rows.add(r);
						break;
					}
				}
			}
			// Rebuilt on each Finish attempt, so variables added before an exception on an earlier
			// attempt are discarded.
			vp.dvl = new DataVariableList();
			data = new DataBlock(vp.dvl);
			// Panel c is read against model column c, since cards are added and removed in step
			// with the table's columns.
			for (int c = 0; c < vp.varPanels.size(); c++) {
				VarItemPanel ip = vp.varPanels.elementAt(c);
				// Checked means ignored, and every column starts ignored, so a Finish with no
				// column unchecked yields an empty block.
				if (ip.enabledPanel.isSelected()) {
					continue;
				}
				DataVariable dv = ip.createDataVariable();
				// createDataVariable has already shown a warning; the exception names the variable
				// step and stops the Finish.
				if (dv == null) {
					throw new WizardException("Column " + (c + 1) + " needs a name.", VARPanel_ID);
				}
				// A Date column of type Time [Date] is read into seconds since 1970, as its units
				// say: with the pattern typed beside its type (in UTC), else as an ISO date (a 'T'
				// before the time made a space, as ISODateFormat reads it).
				boolean date = ip._DATE.equals(ip.typeSelection.getSelectedItem())
				                && ip._RDCOORDS.equals(ip.coordSelection.getSelectedItem());
				// The shared default format is never modified; only a newly created
				// SimpleDateFormat gets the UTC zone.
				DateFormat format = ISODateFormat.DEFAULT_FORMAT;
				if (date && ip.dateFormat.getText().trim().length() > 0) {
					try {
						// SimpleDateFormat throws IllegalArgumentException for a malformed
						// pattern, reported here per column.
						format = new SimpleDateFormat(ip.dateFormat.getText().trim());
					} catch (IllegalArgumentException e) {
						throw new WizardException("Column " + (c + 1) + ": not a date pattern: "
						                + ip.dateFormat.getText(), VARPanel_ID);
					}
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
				}
				// Number columns and Time [Date] columns become double[]; anything else, including
				// a Date column without the Time [Date] role, is kept as String[]. In VarPanel,
				// Number is index 0, Date 1 and Text 2.
				Object values = ip.typeSelection.getSelectedIndex() == 0 || date ? new double[rows.size()]
				                : new String[rows.size()];
				for (int r = 0; r < rows.size(); r++) {
					// A null cell in a kept row reads as the text "null" and so fails number or
					// date parsing.
					String v = String.valueOf(m.getValueAt(rows.get(r), c)).trim();
					try {
						// getTime is in milliseconds; dividing by 1000.0 keeps fractions, so 1500
						// ms is stored as 1.5 seconds.
						if (date) {
							((double[]) values)[r] = format.parse(format == ISODateFormat.DEFAULT_FORMAT
							                ? v.replaceFirst("(\\d)T(\\d)", "$1 $2") : v).getTime() / 1000.0;
						} else if (values instanceof double[]) {
							((double[]) values)[r] = Double.parseDouble(v);
						} else {
							((String[]) values)[r] = v;
						}
					} catch (NumberFormatException e) {
						// Row numbers in the messages are the model row index plus one, not
						// positions within rows, so skipped blank rows do not shift them.
						throw new WizardException("Column " + (c + 1) + ", row " + (rows.get(r) + 1)
						                + " is not a number: " + v, VARPanel_ID);
					} catch (ParseException e) {
						throw new WizardException("Column " + (c + 1) + ", row " + (rows.get(r) + 1)
						                + " is not a date: " + v, VARPanel_ID);
					}
				}
				vp.dvl.add(dv);
				data.setData(values, dv.getName());
			}
			// The event carries the new block to the listener; returning null gives the wizard no
			// result of its own.
			fireFinishedEvent();
			return null;
		}

		/**
		 * Stops the source poller by clearing its flag, tells the listener that no data came, then
		 * lets the base class cancel.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public boolean cancel(Map settings) {
			visible = false;
			((SourceChooser) panels.get(SourceSelectPanel_ID)).isVisible = false;
			fireNoDataEvent();
			return super.cancel(settings);
		}
	}

	/**
	 * Settings for one data column: a name/description/units table, the data type, an optional
	 * coordinate role with its extra input, and an Ignore checkbox that starts checked with
	 * everything greyed out. createDataVariable turns these settings into a DataVariable with its
	 * attributes.
	 */
	protected class VarItemPanel
	        extends
	            JPanel
	        implements
	            ItemListener,
	            FocusListener {

		/**
		 * Checked means ignore; finish skips the column while it is checked.
		 */
		JCheckBox enabledPanel;

		JLoggableTable table;

		JComboBox typeSelection;

		JComboBox coordSelection;

		JTextField dateFormat, dateFormat2, projection;

		JCheckBox zposDown;

		JButton dateHelp;

		CardLayout typeExtrasLayout;

		CardLayout coordExtrasLayout;

		JPanel coordExtras, typeExtras;

		Vector<String> columnIds = new Vector<String>();

		/**
		 * Starting rows name, description and units; createDataVariable treats any other row as a
		 * plain attribute.
		 */
		Vector<Vector<String>> columndefaultValues = new Vector<Vector<String>>();

		JLabel instructionLabel;

		ActionListener helpListener;

		/**
		 * The combos hold these String objects and every test compares with equals against them,
		 * so a label can be reworded safely; index checks elsewhere still rely on the item order
		 * Number, Date, Text.
		 */
		private final String _NOCOORDS = "No Coordinate Type", _XLCOORDS = "Coordinate Type X [longitude]",
		                _YLCOORDS = "Coordinate Type Y [latitude]",
		                _XECOORDS = "Coordinate Type X [metres]",
		                _YNCOORDS = "Coordinate Type Y [metres]",
		                _ZCOORDS = "Coordinate Type Z [metres]",
		                _RDCOORDS = "Coordinate Type Time [Date]",
		                _RRCOORDS = "Coordinate Type Time [relative]", _NUMBER = "Number", _DATE = "Date", _TEXT = "Text";

		/**
		 * Mode bits for the constructor: each DO_ flag adds items to the coordinate combo;
		 * DONOT_COORDS keeps the combo out of the layout while it is still built and filled.
		 */
		public final static int DO_GCOORDS = 2;

		public final static int DONOT_COORDS = 1;

		public final static int DO_RCOORDS = 4;

		public final static int DO_ZCOORDS = 8;

		/**
		 * Default mode offers every coordinate type and places the combo.
		 */
		VarItemPanel(ActionListener helpListener) {
			this(helpListener, DO_GCOORDS | DO_RCOORDS | DO_ZCOORDS);
		}

		@SuppressWarnings("unchecked")
		VarItemPanel(ActionListener helpListener, int mode) {
			this.helpListener = helpListener;
			this.setLayout(new java.awt.GridBagLayout());
			java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridheight = 1;
			gbc.gridwidth = 3;
			gbc.gridx = 0;
			gbc.gridy = 0;
			Vector<String> row = new Vector<String>();
			row.add("name");
			row.add("");
			columndefaultValues.add(row);
			row = new Vector<String>();
			row.add("description");
			row.add("");
			columndefaultValues.add(row);
			row = new Vector<String>();
			row.add("units");
			row.add("");
			columndefaultValues.add(row);
			columnIds.add("Name");
			columnIds.add("Value");
			enabledPanel = new JCheckBox("Ignore this column");
			add(enabledPanel, gbc);
			gbc.gridy++;
			gbc.fill = GridBagConstraints.BOTH;
			// Selected before the checkbox listener is added at the end, so no event fires; the
			// controls below are greyed out by hand to match the ignored state.
			enabledPanel.setSelected(true);
			table = new JLoggableTable();
			table.setModel(new DefaultTableModel(columndefaultValues, columnIds));
			new TableClipboardAdaptor(table, new Range(0.0, 2.0), DefaultTableMenu.ROW_MENU);
			JScrollPane scroll = new JScrollPane();
			scroll.setVerticalScrollBarPolicy(
			                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scroll.setHorizontalScrollBarPolicy(
			                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scroll.setPreferredSize(new Dimension(400, 100));
			add(scroll, gbc);
			gbc.gridy++;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			scroll.getViewport().add(table);
			table.setEnabled(false);
			table.setEditable(false);
			table.setBackground(Color.gray);
			// --- data type selection
			typeSelection = new JComboBox();
			typeSelection.addItem(_NUMBER);
			if (helpListener != null) {
				typeSelection.addItem(_DATE);
			}
			typeSelection.addItem(_TEXT);
			typeSelection.setBackground(Color.gray);
			typeSelection.setEnabled(false);
			typeSelection.setEditable(false);
			typeSelection.addItemListener(this);
			gbc.gridwidth = 2;
			add(typeSelection, gbc);
			
			dateFormat = new JTextField();
			dateFormat.setMinimumSize(new java.awt.Dimension(100, 24));
			dateFormat.setPreferredSize(new java.awt.Dimension(100, 24));
			dateHelp = new JButton("Help");
			typeExtras = new JPanel();
			typeExtras.setLayout(typeExtrasLayout = new CardLayout());
			JPanel dateExtras = new JPanel();
			dateExtras.setLayout(new GridLayout(1, 2, 2, 2));
			dateExtras.add(dateFormat);
			dateExtras.add(dateHelp);
			if (helpListener != null) {
				// The "date" card exists only with a help listener; CardLayout.show with a card
				// name that is absent does nothing.
				typeExtras.add(dateExtras, "date");
			}
			gbc.gridx = 2;
			gbc.gridwidth = 1;
			add(typeExtras, gbc);
			instructionLabel = new JLabel(" ");
			instructionLabel.setForeground(java.awt.Color.blue);
			typeExtras.add(new JLabel(), "blank");
			gbc.fill = GridBagConstraints.NONE;
			typeExtrasLayout.show(typeExtras, "blank");
			dateHelp.addActionListener(helpListener);
			new ComboBoxAdaptor(typeSelection);
			coordSelection = new JComboBox();
			coordSelection.addItem(_NOCOORDS);
			// Example: mode DO_ZCOORDS (8) gives No Coordinate Type then Z only; DO_GCOORDS |
			// DO_RCOORDS | DO_ZCOORDS gives all eight items.
			if (isTrue(mode, DO_GCOORDS)) {
				coordSelection.addItem(_XLCOORDS);
				coordSelection.addItem(_YLCOORDS);
				coordSelection.addItem(_XECOORDS);
				coordSelection.addItem(_YNCOORDS);
			}
			if (isTrue(mode, DO_ZCOORDS)) {
				coordSelection.addItem(_ZCOORDS);
			}
			if (isTrue(mode, DO_RCOORDS)) {
				coordSelection.addItem(_RDCOORDS);
				coordSelection.addItem(_RRCOORDS);
			}
			zposDown = new JCheckBox("Positive Down");
			projection = new JTextField();
			coordExtras = new JPanel();
			coordExtrasLayout = new CardLayout();
			coordExtras.setLayout(coordExtrasLayout);
			gbc.gridy++;
			gbc.gridx = 0;
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			// The combo is built and filled in every case, but it joins the layout only when mode
			// lacks DONOT_COORDS. VarPanel's default coords set that bit; the flag sets passed
			// from ImportWizard.init do not.
			if (!isTrue(mode, DONOT_COORDS)) {
				add(coordSelection, gbc);
			}
			gbc.gridx = 2;
			gbc.gridwidth = 1;
			add(coordExtras, gbc);
			dateFormat2 = new JTextField();
			dateFormat2.addFocusListener(this);
			dateFormat2
			                .setToolTipText(
			                                "['units' since ]yyyy-MM-dd [hh[:mm[:ss[.sss]]][ +|-hh[:ss][UTC,GMT]]]");
			coordExtras.add(dateFormat2, "isodate");
			coordExtras.add(this.zposDown, "coordz");
			coordExtras.add(projection, "projection");
			coordExtras.add(new JLabel(), "blank");
			coordExtrasLayout.show(coordExtras, "blank");
			coordSelection.setEnabled(false);
			coordSelection.setEditable(false);
			coordSelection.setBackground(Color.gray);
			gbc.gridx = 0;
			gbc.gridwidth = 3;
			gbc.gridy++;
			gbc.anchor = GridBagConstraints.EAST;
			this.add(instructionLabel, gbc);
			gbc.anchor = GridBagConstraints.NORTH;
			// inProgress blocks events this handler causes itself: resetting the coordinate
			// re-enters it, and changing the type runs the type listener, which may reset the
			// coordinate as well.
			coordSelection.addItemListener(new ItemListener() {
				boolean inProgress = false;

				@Override
				public void itemStateChanged(ItemEvent e) {
					if (inProgress) {
						return;
					}
					if (e.getStateChange() == ItemEvent.SELECTED) {
						inProgress = true;
						// Text is checked before the role handling, for the type as it stood, and
						// again after it, for a type the branches may have left.
						if (_TEXT.equals(typeSelection.getSelectedItem())) {
							SwingWindowHandler
							                .showWarn(
							                                "'Text' is not a valid data type for a coordinate variable!",
							                                VarItemPanel.this);
							coordSelection.setSelectedIndex(0);
						}
						// Each role forces a type: Z, metric X/Y and relative time need Number,
						// absolute time needs Date. Example: picking Time [relative] sets Number
						// and shows the reference-date field.
						if (_ZCOORDS.equals(coordSelection.getSelectedItem())) {
							coordExtras.setVisible(true);
							coordExtrasLayout.show(coordExtras, "coordz");
							instructionLabel
							                .setText(
							                                "Are the values defined as postive values indicating depth!?");
							typeSelection.setSelectedItem(_NUMBER);
						} else if (_XECOORDS.equals(coordSelection.getSelectedItem()) || _YNCOORDS.equals(coordSelection.getSelectedItem())) {
							coordExtras.setVisible(true);
							coordExtrasLayout.show(coordExtras, "projection");
							instructionLabel.setText("Define a parsable Projection String");
							typeSelection.setSelectedItem(_NUMBER);
						} else if (_RRCOORDS.equals(coordSelection.getSelectedItem())) {
							typeSelection.setSelectedItem(_NUMBER);
							coordExtras.setVisible(true);
							coordExtrasLayout
							                .show(coordExtras, "isodate");
						} else if (_RDCOORDS.equals(coordSelection.getSelectedItem())) {
							typeSelection.setSelectedItem(_DATE);
							coordExtrasLayout.show(coordExtras, "blank");
							coordExtras.setVisible(false);
							instructionLabel.setText(" ");
							typeSelection.setSelectedItem(_DATE);
						} else {
							// Geographic X/Y force Number; No Coordinate Type leaves the type
							// unchanged and hides the extras.
							if (_XLCOORDS.equals(coordSelection.getSelectedItem()) || _YLCOORDS.equals(coordSelection.getSelectedItem())) {
								typeSelection.setSelectedItem(_NUMBER);
							}
							coordExtras.setVisible(false);
							instructionLabel.setText(" ");
						}
						if (_TEXT.equals(typeSelection.getSelectedItem())
						                && coordSelection
						                                .getSelectedIndex() > 0) {
							SwingWindowHandler
							                .showWarn(
							                                "'Text' is not a valid data type for a coordinate variable!",
							                                VarItemPanel.this);
							coordSelection.setSelectedIndex(0);
						}
						inProgress = false;
					}
				}
			});
			// Mirrors the Ignore checkbox onto every control. The coordinate combo becomes usable
			// only when the type is Number (index 0); for other types it stays disabled until a
			// type change enables it again.
			this.enabledPanel
			                .addItemListener(new
			                                java.awt.event.ItemListener() {
				                                @Override
				                                public void itemStateChanged(
				                                        ItemEvent e) {
					                                table.setEnabled(!enabledPanel
					                                                .isSelected());
					                                table.setEditable(!enabledPanel
					                                                .isSelected());
					                                table.setBackground(enabledPanel
					                                                 .isSelected() ?
							                                                Color.gray :
							                                                Color.white);
					                                typeSelection
					                                                .setEnabled(!enabledPanel
					                                                                .isSelected());
					                                typeSelection
					                                                .setEditable(!enabledPanel
					                                                                .isSelected());
					                                typeSelection
					                                                .setBackground(enabledPanel
					                                                                .isSelected() ?
							                                                               Color.gray :
							                                                               Color.white);
					                                dateFormat
					                                                .setEnabled(!enabledPanel
					                                                                .isSelected());
					                                dateFormat
					                                                .setEditable(!enabledPanel
					                                                                .isSelected());
					                                dateFormat
					                                                .setBackground(enabledPanel
					                                                                .isSelected() ?
							                                               Color.gray :
							                                               Color.white);
					                                dateHelp.setEnabled(!enabledPanel
					                                                .isSelected());
					                                coordSelection
					                                                .setEnabled(!enabledPanel
					                                                                .isSelected()
					                                                && typeSelection
					                                                                .getSelectedIndex() == 0);
					                                coordSelection
					                                                .setEditable(!enabledPanel
					                                                                .isSelected()
					                                                && typeSelection
					                                                                .getSelectedIndex() == 0);
					                                coordSelection
					                                                .setBackground(enabledPanel
					                                                                .isSelected() ?
							                                               Color.gray :
							                                               Color.white);
					                                zposDown.setEnabled(
					                                                !enabledPanel
					                                                                .isSelected());
					                                zposDown
					                                                .setBackground(enabledPanel
					                                                                .isSelected() ?
							                                               Color.gray :
							                                               Color.white);
					                                projection
					                                                .setEnabled(!enabledPanel
					                                                                .isSelected());
					                                projection
					                                                .setEditable(!enabledPanel
					                                                                .isSelected());
					                                projection
					                                                .setBackground(enabledPanel
					                                                                .isSelected() ?
							                                               Color.gray :
							                                               Color.white);
				                                }
			                                });
		}

		/**
		 * Returns the value of the first row whose key is "name" in any case, as text, or null
		 * when no row has that key. A null value comes back as the text "null".
		 */
		public String getVarName() {
			for (int i = 0; i < table.getRowCount(); i++) {
				String n = String.valueOf(table.getValueAt(i, 0));
				String v = String.valueOf(table.getValueAt(i, 1));
				if ("name".equalsIgnoreCase(n)) {
					return v;
				}
			}
			return null;
		}

		/**
		 * Stops a nested check while one is running, for example from a focus change caused during
		 * the warning.
		 */
		boolean isoDateInProgress = false;

		/**
		 * Checks the reference date only for Time [relative], the one role whose units come from
		 * dateFormat2. A failed parse only warns; the text is kept.
		 */
		public void focusLost(FocusEvent e) {
			if (isoDateInProgress) {
				return;
			}
			if (e.getSource() == dateFormat2
			                && _RRCOORDS.equals(coordSelection
			                                .getSelectedItem())) {
				isoDateInProgress = true;
				// check if date parsable
				try {
					ISODateFormat.DEFAULT_FORMAT
					                .parse(dateFormat2.getText());
				} catch (Exception pe) {
					SwingWindowHandler
					                .showWarn(
					                                "Content string is not a valid ISO Date Format String!",
					                                this);
				}
				isoDateInProgress = false;
			}
		}

		public void focusGained(FocusEvent e) {
		}

		/**
		 * Reads the table into name, description, units and extra attributes. Returns null after a
		 * warning when the name fails ImportWizard.valid; otherwise creates the variable and adds
		 * axis and coordinate attributes for the chosen role.
		 */
		public DataVariable createDataVariable() {
			DefaultTableModel tmodel = (DefaultTableModel) table.getModel();
			String name = null;
			String desc = null;
			String unit = null;
			AttributeInfoList attrl = new AttributeInfoList();
			// A later row with the same key overwrites an earlier one, so two name rows leave the
			// second value.
			for (int i = 0; i < tmodel.getRowCount(); i++) {
				String n = String.valueOf(tmodel.getValueAt(i, 0));
				String v = String.valueOf(tmodel.getValueAt(i, 1));
				if ("name".equalsIgnoreCase(n)) {
					name = String.valueOf(v);
				} else if ("description".equalsIgnoreCase(n)) {
					desc = String.valueOf(v);
				} else if ("units".equalsIgnoreCase(n)) {
					unit = String.valueOf(v);
				} else {
					attrl.addAttribute(n, v);
				}
			}
			if (!ImportWizard.valid(name)) {
				SwingWindowHandler
				                .showWarn(
				                                "Require a valid name for Variable [description: " + desc + ", unit: "
				                                                + unit + "]", this);
				return null;
			}
			DataVariable dv = DataVariable.createSimple(name, unit, desc, true);
			dv.setAttributes(attrl);
			// Role attributes are added only for a chosen role and a type index other than 2,
			// which is Text in panels that offer Date.
			if (coordSelection.getSelectedIndex() > 0 && typeSelection.getSelectedIndex() != 2) {
				if (_XLCOORDS.equals(coordSelection.getSelectedItem())) {
					attrl.addAttribute("coordinate_type", "x");
					attrl.addAttribute("axis", "X");
					attrl.addAttribute("units", "degree_E");
				} else if (_YLCOORDS.equals(coordSelection.getSelectedItem())) {
					attrl.addAttribute("coordinate_type", "y");
					attrl.addAttribute("axis", "Y");
					attrl.addAttribute("units", "degree_N");
				} else if (_XECOORDS.equals(coordSelection.getSelectedItem())) {
					attrl.addAttribute("coordinate_type", "x");
					attrl.addAttribute("axis", "X");
					attrl.addAttribute("projection", projection.getText());
				} else if (_YNCOORDS.equals(coordSelection.getSelectedItem())) {
					attrl.addAttribute("coordinate_type", "y");
					attrl.addAttribute("axis", "Y");
					attrl.addAttribute("projection", projection.getText());
				} else if (_ZCOORDS.equals(coordSelection.getSelectedItem())) {
					attrl.addAttribute("coordinate_type", "z");
					attrl.addAttribute("axis", "Z");
					attrl.addAttribute("positive", zposDown.isSelected() ? "down" : "up");
				} else if (_RDCOORDS.equals(coordSelection.getSelectedItem())) {
					attrl.addAttribute("coordinate_type", "time");
					attrl.addAttribute("axis", "T");
					dv.setUnits("seconds since 1970-01-01 00:00:00 UTC");
				} else if (_RRCOORDS.equals(coordSelection.getSelectedItem())) {
					attrl.addAttribute("coordinate_type", "time");
					attrl.addAttribute("axis", "T");
					dv.setUnits(dateFormat2.getText());
				}
			}
			return dv;
		}

		/**
		 * Type-combo handler. A non-Number type is refused for geographic X/Y with a warning and a
		 * reset to Number; Date shows the pattern card and clears any role other than Time [Date];
		 * other types show the blank card. Last, the coordinate combo is enabled for every type
		 * but Text.
		 */
		@Override
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				if (this.typeSelection.getSelectedIndex() > 0) {
					if (this.coordSelection.isEnabled()
					                && (this._XECOORDS.equals(coordSelection
					                                .getSelectedItem()) ||
					                                this._YNCOORDS.equals(coordSelection
					                                                .getSelectedItem()) || this._XLCOORDS
					                                .equals(coordSelection.getSelectedItem()) ||
					                                this._YLCOORDS.equals(coordSelection
					                                                .getSelectedItem()))) {
						SwingWindowHandler
						                .showWarn(
						                                "'Text' or 'Date' are not a valid data types for a geographical coordinate variable!",
						                                this);
						// The reset re-enters this method, which shows the blank card and enables
						// the coordinate combo before the outer call finishes.
						this.typeSelection.setSelectedIndex(0);
					} else if (this._DATE.equals(VarItemPanel.this.typeSelection
					                .getSelectedItem())) {
						typeExtrasLayout.show(typeExtras, "date");
						if (!_RDCOORDS.equals(coordSelection.getSelectedItem())) {
							coordSelection.setSelectedIndex(0);
						}
					} else {
						typeExtrasLayout.show(typeExtras, "blank");
					}
				} else {
					typeExtrasLayout.show(typeExtras, "blank");
				}
				if (!this._TEXT.equals(VarItemPanel.this.typeSelection
				                .getSelectedItem())) {
					this.coordSelection.setEnabled(true);
				} else {
					this.coordSelection.setEnabled(false);
				}
			}
		}

		/**
		 * Replaces the whole name/value table with the preset's rows, so rows added by hand are
		 * lost; keys other than name, description and units then become attributes.
		 */
		protected void setContent(IndexedProperties props) {
			((DefaultTableModel) table.getModel())
			                .setDataVector(props.exportVector(), columnIds);
		}
	}

	/**
	 * Name/description/units table for one grid axis plus a choice between degrees and metres.
	 * Selecting the unit kind writes the matching text into the units row, and createDataVariable
	 * fills any blank field with a default for the axis.
	 */
	protected class CoordVarItemPanel
	        extends
	            JPanel {

		JLoggableTable table;

		JComboBox coordSelection;

		JTextField projection;

		CardLayout typeExtrasLayout;

		CardLayout coordExtrasLayout;

		JPanel coordExtras;

		Vector<String> columnIds = new Vector<String>();

		Vector<Vector<String>> columndefaultValues = new Vector<Vector<String>>();

		JLabel instructionLabel;

		/**
		 * True for the longitude/easting axis, false for latitude/northing; it picks labels,
		 * defaults and the axis attribute.
		 */
		boolean xcoord;

		@SuppressWarnings("unchecked")
		CoordVarItemPanel(boolean xcoord) {
			this.xcoord = xcoord;
			this.setLayout(new java.awt.GridBagLayout());
			java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridheight = 1;
			gbc.gridwidth = 3;
			gbc.gridx = 0;
			gbc.gridy = 0;
			Vector<String> row = new Vector<String>();
			row.add("name");
			row.add("");
			columndefaultValues.add(row);
			row = new Vector<String>();
			row.add("description");
			row.add("");
			columndefaultValues.add(row);
			row = new Vector<String>();
			row.add("units");
			row.add("");
			columndefaultValues.add(row);
			columnIds.add("Name");
			columnIds.add("Value");
			table = new JLoggableTable();
			table.setModel(new DefaultTableModel(columndefaultValues, columnIds));
			new TableClipboardAdaptor(table, new Range(0.0, 2.0), DefaultTableMenu.ROW_MENU);
			JScrollPane scroll = new JScrollPane();
			scroll.setVerticalScrollBarPolicy(
			                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scroll.setHorizontalScrollBarPolicy(
			                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scroll.setPreferredSize(new Dimension(400, 100));
			add(scroll, gbc);
			gbc.gridy++;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			scroll.getViewport().add(table);
			instructionLabel = new JLabel(" ");
			instructionLabel.setForeground(java.awt.Color.blue);
			coordSelection = new JComboBox();
			// Index 0 is degrees and index 1 metres for both axes; the code below tests the index,
			// not the label.
			if (xcoord) {
				coordSelection.addItem("Coordinate Type X [longitude]");
				coordSelection.addItem("Coordinate Type X [metres]");
			} else {
				coordSelection.addItem("Coordinate Type Y [latitude]");
				coordSelection.addItem("Coordinate Type Y [metres]");
			}
			projection = new JTextField();
			coordExtras = new JPanel();
			coordExtrasLayout = new CardLayout();
			coordExtras.setLayout(coordExtrasLayout);
			gbc.gridy++;
			gbc.gridx = 0;
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			add(coordSelection, gbc);
			gbc.gridx = 2;
			gbc.gridwidth = 1;
			add(coordExtras, gbc);
			coordExtras.add(projection, "projection");
			// Hidden at start because index 0 (degrees) is preselected without firing the
			// listener.
			coordExtras.setVisible(false);
			gbc.gridx = 0;
			gbc.gridwidth = 3;
			gbc.gridy++;
			gbc.anchor = GridBagConstraints.EAST;
			this.add(instructionLabel, gbc);
			gbc.anchor = GridBagConstraints.NORTH;
			// The units row is written only when the selection changes, so it stays empty until
			// the user switches once; createDataVariable then supplies the default unit.
			coordSelection.addItemListener(new ItemListener() {
				boolean inProgress = false;

				@Override
				public void itemStateChanged(ItemEvent e) {
					if (inProgress) {
						return;
					}
					if (e.getStateChange() == ItemEvent.SELECTED) {
						inProgress = true;
						if (coordSelection.getSelectedIndex() == 1) {
							coordExtras.setVisible(true);
							coordExtrasLayout.show(coordExtras, "projection");
							instructionLabel
							                .setText(
							                                "Define a parsable Projection String");
							// Only the first row keyed exactly "units" is changed; the match is
							// case-sensitive here, unlike in createDataVariable.
							for (int i = 0; i < table.getRowCount(); i++) {
								String name = String.valueOf(table.getValueAt(i, 0));
								if ("units".equals(name)) {
									table.setValueAt("metres", i, 1);
									break;
								}
							}
						} else {
							coordExtras.setVisible(false);
							instructionLabel.setText(" ");
							for (int i = 0; i < table.getRowCount(); i++) {
								String name = String.valueOf(table.getValueAt(i, 0));
								if ("units".equals(name)) {
									table.setValueAt("degree_" + (xcoord ? "E" : "N"), i, 1);
									break;
								}
							}
						}
						inProgress = false;
					}
				}
			});
		}

		/**
		 * Example: an x panel set to metres with empty name, description and units yields easting,
		 * Easting and metres, plus the projection text as an attribute.
		 */
		public DataVariable createDataVariable() {
			DefaultTableModel tmodel = (DefaultTableModel) table.getModel();
			String name = null;
			String desc = null;
			String unit = null;
			AttributeInfoList attrl = new AttributeInfoList();
			for (int i = 0; i < tmodel.getRowCount(); i++) {
				String n = String.valueOf(tmodel.getValueAt(i, 0));
				String v = String.valueOf(tmodel.getValueAt(i, 1));
				if ("name".equalsIgnoreCase(n)) {
					if (ImportWizard.valid(v)) {
						name = String.valueOf(v);
					} else {
						if (xcoord) {
							name = coordSelection.getSelectedIndex() == 0 ? "longitude" : "easting";
						} else {
							name = coordSelection.getSelectedIndex() == 0 ? "latitude" : "northing";
						}
					}
				} else if ("description".equalsIgnoreCase(n)) {
					if (ImportWizard.valid(v)) {
						desc = String.valueOf(v);
					} else {
						if (xcoord) {
							desc = coordSelection.getSelectedIndex() == 0 ? "Longitude" : "Easting";
						} else {
							desc = coordSelection.getSelectedIndex() == 0 ? "Latitude" : "Northing";
						}
					}
				} else if ("units".equalsIgnoreCase(n)) {
					if (ImportWizard.valid(v)) {
						unit = String.valueOf(v);
					} else {
						if (xcoord) {
							unit = coordSelection.getSelectedIndex() == 0 ? "degree_E" : "metres";
						} else {
							unit = coordSelection.getSelectedIndex() == 0 ? "degree_N" : "metres";
						}
					}
				} else {
					attrl.addAttribute(n, v);
				}
			}
			// Blank names were replaced above, so name is still null only when no row is keyed
			// "name".
			if (!ImportWizard.valid(name)) {
				SwingWindowHandler
				                .showWarn(
				                                "Require a valid name for Variable [description: " + desc + ", unit: "
				                                                + unit + "]", this);
				return null;
			}
			DataVariable dv = DataVariable.createSimple(name, unit, desc, true);
			dv.setAttributes(attrl);
			if (xcoord) {
				if (coordSelection.getSelectedIndex() == 0) {
					attrl.addAttribute("coordinate_type", "x");
					attrl.addAttribute("axis", "X");
					attrl.addAttribute("units", "degree_E");
				} else {
					attrl.addAttribute("coordinate_type", "x");
					attrl.addAttribute("axis", "X");
					attrl.addAttribute("projection", projection.getText());
				}
			} else {
				if (coordSelection.getSelectedIndex() == 0) {
					attrl.addAttribute("coordinate_type", "y");
					attrl.addAttribute("axis", "Y");
					attrl.addAttribute("units", "degree_N");
				} else {
					attrl.addAttribute("coordinate_type", "y");
					attrl.addAttribute("axis", "Y");
					attrl.addAttribute("projection", projection.getText());
				}
			}
			return dv;
		}

		protected void setContent(IndexedProperties props) {
			((DefaultTableModel) table.getModel())
			                .setDataVector(props.exportVector(), columnIds);
		}
	}

	/**
	 * Variable step: a table of the parsed or pasted data and, above it, a card stack with one
	 * VarItemPanel per model column, each named by its column index. Selecting a column shows its
	 * card, and the model listener keeps the number of cards equal to the number of columns. An
	 * optional preset combo copies a stored definition into the selected column's card.
	 */
	protected class VarPanel
	        extends
	            WizardPanel
	        implements
	            ListSelectionListener,
	            TableModelListener {

		JComboBox providerVars = null;

		JList list;

		DataVariableList dvl;

		CardLayout cardLayout;

		JLoggableTable tableData;

		/**
		 * Number of VarItemPanels, which is also the name of the next card.
		 */
		int ncols = 0;

		Vector<VarItemPanel> varPanels = new Vector<VarItemPanel>();

		JPanel vpanel;

		ActionListener helpListener;

		/**
		 * The File last parsed, compared by identity with file so each newly chosen file is read
		 * once.
		 */
		File readFile = null;

		String idPostfix = "";

		/**
		 * Mode passed to each new VarItemPanel; the default DONOT_COORDS keeps the coordinate
		 * combo out of the layout.
		 */
		int coords = VarItemPanel.DONOT_COORDS;

		String desc = "Variable Definition";

		public VarPanel() {
			init();
		}

		public VarPanel(int coords) {
			this.coords = coords;
			init();
		}

		public VarPanel(int coords, String idPost) {
			this.coords = coords;
			this.idPostfix = idPost;
			init();
		}

		public VarPanel(int coords, String idPost, String description) {
			this.coords = coords;
			this.idPostfix = idPost;
			this.desc = description;
			init();
		}

		@Override
		public String getDescription() {
			return desc;
		}

		/**
		 * VARPanel_ID whatever idPostfix holds, so every instance shares one key in panels.
		 */
		@Override
		public String getId() {
			return VARPanel_ID;
		}

		/**
		 * The one-column starting model is set before the model listener exists, so no event adds
		 * its card; addVarPanel adds card "0" by hand. Selecting column 0 afterwards fires
		 * valueChanged, which shows that card.
		 */
		@SuppressWarnings("unchecked")
		protected void init() {
			JPanel panel = new JPanel();
			this.setLayout(new java.awt.GridBagLayout());
			java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbc.gridx = 0;
			gbc.gridy = 0;

			gbc.weighty = 0.4;
			gbc.weightx = 1;
			vpanel = new JPanel();
			cardLayout = new CardLayout();
			vpanel.setLayout(cardLayout);
			// The preset combo appears only when a repository was given and it has options under
			// "variable".
			if (variablesAvailable != null) {
				Vector<IndexedProperties> vars = variablesAvailable
				                .lookupOptions("variable");
				if (vars != null) {
					// add var provider
					providerVars = new JComboBox();
					providerVars.setModel(new PropertiesComboBoxModel(vars));
					new ComboBoxAdaptor(providerVars);
					gbc.weighty = 0.0;
					add(providerVars, gbc);
					gbc.gridy++;
					providerVars.addItemListener(new ItemListener() {
						@Override
						public void itemStateChanged(ItemEvent e) {
							// The selected column's panel takes the preset selected in the combo.
							int index = getSelectedVarPanelIndex();
							int preset = providerVars.getSelectedIndex();
							// Runs for both the deselect and select events of a change; each reads
							// the current selection, so the same preset is applied twice with the
							// same result. Nothing happens while no column or no preset is
							// selected.
							if (index >= 0 && index < varPanels.size() && preset >= 0) {
								VarItemPanel panel = varPanels.elementAt(index);
								panel
								                .setContent(((PropertiesComboBoxModel) providerVars
								                                .getModel())
								                                                .propertiesAt(preset));
							}
						}
					});
				}
			}
			gbc.weighty = 0.4;
			add(vpanel, gbc);
			tableData = new JLoggableTable();
			new TableClipboardAdaptor(tableData, null, DefaultTableMenu.ROW_MENU | DefaultTableMenu.COLUMN_MENU);
			panel.setLayout(new java.awt.GridLayout(0, 1, 10, 1));
			JScrollPane scroll = new JScrollPane();
			gbc.gridy++;
			gbc.weighty = 0.5;
			gbc.fill = GridBagConstraints.BOTH;
			add(scroll, gbc);
			scroll.setVerticalScrollBarPolicy(
			                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scroll.setHorizontalScrollBarPolicy(
			                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scroll.getViewport().add(tableData);
			// Starts as one empty cell in one column; finish drops that row as all blank.
			tableData.setModel(new DefaultTableModel(new String[][] {
				{""}}, new String[1]));
			tableData.setColumnSelectionAllowed(true);
			tableData.setRowSelectionAllowed(false);
			tableData.getColumnModel().getSelectionModel()
			                .addListSelectionListener(this);
			tableData.getModel().addTableModelListener(this);
			helpListener = new HelpActionListener();
			addVarPanel();

			tableData.setColumnSelectionInterval(0, 0);

		}

		/**
		 * Parses the chosen file into the table when it differs from the one read last. The
		 * delimiter is the selected radio's action command, or the Custom field's text when Custom
		 * is selected; Comma starts selected and the shown code never clears the group. start()
		 * launches the parser on the model, and the model listener adds one card per new column.
		 */
		@Override
		public void refresh() {
			if (file != null && readFile != file) {
				String dels = ",";
				ButtonModel bm = delimiterPanelButtonGroup
				                .getSelection();
				if ("ACTIONCOMMAND_ADD".equals(bm.getActionCommand())) {
					dels = customDel.getText();
				} else {
					dels = bm.getActionCommand();
				}
				// The rows become the new file's rows only: the empty starting row and the rows
				// of a file read before are dropped (the parser appends).
				((DefaultTableModel) tableData.getModel()).setRowCount(0);
				TableParserRunner r = new TableParserRunner((DefaultTableModel) tableData
				                .getModel(), file, dels, commentChars.getText());
				r.start();
				this.readFile = file;
			}
		}

		/**
		 * Waits for the last event of a selection change. With no column selected the index is -1
		 * and no card "-1" exists, so the current card stays.
		 */
		@Override
		public void valueChanged(ListSelectionEvent e) {
			if (e.getValueIsAdjusting()) {
				return;
			}
			cardLayout.show(vpanel,
			                String.valueOf(getSelectedVarPanelIndex()));
		}

		/**
		 * Maps the selected view column to its model index, so a column dragged elsewhere still
		 * shows its own card; -1 means none selected.
		 */
		protected int getSelectedVarPanelIndex(){
			int tableC = tableData.getSelectedColumn();
			if (tableC < 0) {
				return tableC;
			}
			TableColumnExt cmext = tableData.getColumnExt(tableC);
			if (cmext != null) {
				return cmext.getModelIndex();
			}
			return tableC;
		}

		/**
		 * Keeps one card per column. On growth it adds cards until the counts match, widening the
		 * parent by 200 pixels for each card beyond the sixth: going from 1 to 9 columns adds 8
		 * cards and widens by 600 pixels, for cards 7, 8 and 9. On shrinkage it removes only the
		 * card at the event's column, and only when the event names one, since -1 stands for all
		 * columns.
		 */
		@Override
		public void tableChanged(TableModelEvent e) {
			if (tableData.getColumnCount() > ncols) {
				while (tableData.getColumnCount() > ncols) {
					addVarPanel();
					if (this.ncols > 6) {
						SwingWindowHandler.increaseParent(tableData,
						                new java.awt.Dimension(200, 0));
					}
				}
				return;
			}
			if (tableData.getColumnCount() < ncols && -1 != e.getColumn()) {
				removeVarPanel(e.getColumn());
			}
		}

		/**
		 * Combo model over preset properties that shows each preset's description. The selection
		 * is kept as an index found by matching the description, so presets with equal
		 * descriptions all select the first of them, and an unknown item leaves nothing selected
		 * (-1).
		 */
		private class PropertiesComboBoxModel
		        extends
		            AbstractListModel
		        implements
		            ComboBoxModel {

			Vector<IndexedProperties> properties;

			int index = -1;

			PropertiesComboBoxModel(Vector<IndexedProperties> p) {
				properties = p;
			}

			@Override
			public Object getElementAt(int index) {
				return properties.elementAt(index).getDescription();
			}

			@Override
			public int getSize() {
				return properties.size();
			}

			public Object getSelectedItem() {
				if (index == -1) {
					return null;
				}
				return getElementAt(index);
			}

			public void setSelectedItem(Object anItem) {
				index = findIndex(anItem);
			}

			private int findIndex(Object o) {
				for (int i = 0; i < properties.size(); i++) {
					if (getElementAt(i).equals(o)) {
						return i;
					}
				}
				return -1;
			}

			protected IndexedProperties propertiesAt(int index) {
				return properties.elementAt(index);
			}
		}

		/**
		 * Removes the card for model column index and shifts the later cards down one place.
		 */
		private void removeVarPanel(int index) {
			Component p = varPanels.elementAt(index);
			varPanels.remove(p);
			vpanel.remove(p);
			ncols--;
			// The later panels are added again under their new column indexes, so each card name
			// still matches its column.
			for (int i = index; i < varPanels.size(); i++) {
				vpanel.remove(varPanels.elementAt(i));
				vpanel.add(varPanels.elementAt(i), String.valueOf(i));
			}
			// The parent shrinks by 200 pixels only when the count falls to exactly 6, for example
			// from 7 columns to 6.
			if (this.ncols == 6) {
				SwingWindowHandler.decreaseParent(tableData,
				                new java.awt.Dimension(200, 0));
			}
		}

		/**
		 * The card name is the count before the increment, so the first card is "0", matching
		 * model column 0.
		 */
		private void addVarPanel() {
			VarItemPanel vp = new VarItemPanel(helpListener,
			                this.coords);
			varPanels.add(vp);
			vpanel.add(vp, String.valueOf(ncols++));
		}

		/**
		 * Shows a fixed HTML reference of date pattern letters; wired to the Help button beside
		 * each column's Date pattern field.
		 */
		private class HelpActionListener
		        implements
		            ActionListener {

			HelpActionListener() {
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				SwingWindowHandler
				                .showHelp(
				                                "<html><body><h4>Date and Time Patterns</h4>"
				                                                + "  <p>Date and time formats are specified by <em>date and time pattern</em> "
				                                                + "strings. "
				                                                + "Within date and time pattern strings, unquoted letters from "
				                                                + " 'A' to 'Z' and from 'a' to 'z' are interpreted as pattern letters representing the "
				                                                + "components of a date or time string. "
				                                                + "Text can be quoted using single quotes ' to avoid interpretation. "
				                                                + "'' represents a single quote. "
				                                                + "All other characters are not interpreted; they're "
				                                                + " simply copied into the output string during formatting or matched "
				                                                + "against the input string "
				                                                + " during parsing. "
				                                                + "<p>"
				                                                + "  The following pattern letters are defined (all other characters from 'A' to "
				                                                + "'Z' and from 'a' to 'z' are reserved): "
				                                                + " <blockquote>"
				                                                + "<table border=0 cellspacing=3 cellpadding=0 summary=\"Chart shows pattern "
				                                                + "letters, date/time component, presentation, and examples.\">"
				                                                + "<tr bgcolor=\"#ccccff\">"
				                                                + "<th align=left>Letter</th>"
				                                                + "<th align=left>Date or Time Component</th>"
				                                                + " <th align=left>Presentation<th align=left>Examples</th>"
				                                                + "<tr>"
				                                                + "<td>G</td><td>Era designator</td><td><a href=\"#text\">Text</a></td><td>AD</td> </tr>"
				                                                + "<tr bgcolor=\"#eeeeff\"><td>y</td><td><a href=\"#year\">Year</a></td>"
				                                                + "<td>1996; 96</td></tr>"
				                                                + "<tr><td>M</td><td>Month in year</td><td><a href=\"#month\">Month</a></td>"
				                                                + "<td><code>July; Jul</code>; <code>07</code></td></tr>"
				                                                + "<tr bgcolor=\"#eeeeff\"><td><code>w</code></td><td>Week in year</td>"
				                                                + "<td><a href=\"#number\">Number</a></td><td><code>27</code></td> </tr>"
				                                                + "<tr><td><code>W</code><td>Week in month<td><a href=\"#number\">Number</a></td>"
				                                                + "<td><code>2</code></td></tr>"
				                                                + "<tr bgcolor=\"#eeeeff\"><td><code>D</code></td><td>Day in year</td>"
				                                                + "<td><a href=\"#number\">Number</a></td><td><code>189</code></td></tr>"
				                                                + "<tr><td><code>d</code></td><td>Day in month</td>"
				                                                + "<td><a href=\"#number\">Number</a></td><td><code>10</code></td></tr>"
				                                                + "<tr bgcolor=\"#eeeeff\"><td><code>F</code></td><td>Day of week in month</td>"
				                                                + "<td><a href=\"#number\">Number</a></td><td><code>2</code></td></tr>"
				                                                + "<tr><td><code>E</code></td><td>Day in week</td>"
				                                                + "<td><a href=\"#text\">Text</a></td><td><code>Tuesday</code>; <code>Tue</code></td></tr>"
				                                                + "<tr bgcolor=\"#eeeeff\"><td><code>a</code></td><td>Am/pm marker</td>"
				                                                + "<td><a href=\"#text\">Text</a></td><td><code>PM</code></td></tr>"
				                                                + "<tr><td><code>H</code></td><td>Hour in day (0-23)</td>"
				                                                + "<td><a href=\"#number\">Number</a></td><td><code>0</code></td></tr>"
				                                                + "<tr bgcolor=\"#eeeeff\"><td><code>k</code></td><td>Hour in day (1-24)</td>"
				                                                + "<td><a href=\"#number\">Number</a></td><td><code>24</code></td></tr>"
				                                                + "<tr><td><code>K</code></td><td>Hour in am/pm (0-11)</td>"
				                                                + "<td><a href=\"#number\">Number</a></td><td><code>0</code></td></tr>"
				                                                + "<tr bgcolor=\"#eeeeff\"></td><td><code>h</code></td><td>Hour in am/pm (1-12)</td>"
				                                                + "<td><a href=\"#number\">Number</a></td><td><code>12</code></td></tr>"
				                                                + "<tr><td><code>m</code></td><td>Minute in hour</td>"
				                                                + "<td><a href=\"#number\">Number</a></td><td><code>30</code></td></tr>"
				                                                + "<tr bgcolor=\"#eeeeff\"><td><code>s</code></td><td>Second in minute</td>"
				                                                + "<td><a href=\"#number\">Number</a></td><td><code>55</code></td></tr>"
				                                                + "<tr><td><code>S</code></td><td>Millisecond</td>"
				                                                + "<td><a href=\"#number\">Number</a></td><td><code>978</code></td></tr>"
				                                                + "<tr bgcolor=\"#eeeeff\"></td><td><code>z</code></td><td>Time zone</td>"
				                                                + "<td><a href=\"#timezone\">General time zone</a></td><td><code>Pacific "
				                                                + "Standard Time</code>; <code>PST</code>; <code>GMT-08:00</code></td></tr>"
				                                                + "<tr><td><code>Z</code></td><td>Time zone</td><td><a href=\"#rfc822timezone\">RFC 822 "
				                                                + "time zone</a></td><td><code>-0800</code></td></tr>"
				                                                + "</table></body></html>",
				                                "Date Formtas",
				                                VarPanel.this);
			}
		}
	}
	
	/**
	 * Step for variables given as 2D arrays: a growing list of collapsible panes, each holding a
	 * VarItemPanel and its own data table, which its Load button fills from a file chosen there.
	 */
	protected class VarPanel2D
	extends
	WizardPanel
	implements PropertyChangeListener{
		
		JComboBox providerVars = null;

		JList list;

		DataVariableList dvl;

		CardLayout cardLayout;

		JLoggableTable tableData;

		int ncols = 0;

		Vector<VarItemPanel> varPanels = new Vector<VarItemPanel>();

		JPanel vpanel;

		ActionListener helpListener;

		File readFile = null;

		String idPostfix = "";
		
		String desc = "Variable Definition";
		
		JXTaskPaneContainer container;
		
		/**
		 * Every pane is registered with it in addVarPanel.
		 */
		JXTogglePropertyChangeListener  taskPaneToggle = new JXTogglePropertyChangeListener();

		public VarPanel2D() {
			init();
		}

		public VarPanel2D(String idPost) {
			this.idPostfix = idPost;
			init();
		}

		@Override
		public String getDescription() {
			return desc;
		}

		@Override
		public String getId() {
			// Distinct from VARPanel_ID, so this page has its own entry in panels.
			return VARPanel_ID+ "2D";
		}

		@SuppressWarnings("unchecked")
		protected void init() {
			container = new JXTaskPaneContainer();
			this.setLayout(new java.awt.GridBagLayout());
			java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridy = 0;
			gbc.gridx = 0;
			gbc.weightx = 0.1;
			gbc.weighty = 0;
			gbc.gridwidth = 1;
			JScrollPane scroll = new JScrollPane();
			JButton add = new JButton("Add Variable");
			this.add(add, gbc);
			scroll.setVerticalScrollBarPolicy(
			                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scroll.setHorizontalScrollBarPolicy(
			                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scroll.getViewport().add(container);
			scroll.setPreferredSize(new Dimension(400, 400));
			// One pane exists from the start; the Add Variable button adds more.
			addVarPanel();
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.gridy++;
			this.add(scroll, gbc);
			add.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					addVarPanel();
				}
			});
		}

		/**
		 * Panes start collapsed; the property listener retitles a pane each time it expands.
		 */
		private void addVarPanel() {
			VarItmItemPanel2D p = new VarItmItemPanel2D();
			p.addPropertyChangeListener(this);
			p.setCollapsed(true);
			container.add(p);
			taskPaneToggle.addPane(p);
			container.repaint();

		}
		
		/**
		 * Shows the variable name in the title of a pane when it is expanded.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			if ("expanded".equals(evt.getPropertyName()) &&
		                        evt.getNewValue() instanceof Boolean &&
		                        ((Boolean) evt.getNewValue()) &&
		                        (evt.getSource() instanceof VarItmItemPanel2D)) {
				VarItmItemPanel2D p = (VarItmItemPanel2D)evt.getSource();
				String var = p.getVarName();
				// Example: a name row holding depth gives the title "Variable: depth"; a name that
				// fails valid gives "Variable: ?".
				if (valid(var)) {
					p.setTitle("Variable: " +var);
				} else {
					p.setTitle("Variable: ?");
				}
			}
		}

		/**
		 * Nothing to refresh: each pane loads its own file on demand.
		 */
		@Override
		public void refresh() {
			
		}

		protected class VarItmItemPanel2D 
		extends 
			JXTaskPane{
			
			VarItemPanel varPanel;

			JLoggableTable tableData;

			protected VarItmItemPanel2D() {
				init();
			}
		
			/**
			 * Packs the row count into width and the column count into height, so a 3-row,
			 * 4-column table gives width 3 and height 4.
			 */
			public Dimension getDataDimension(){
				return new Dimension(tableData.getRowCount(), tableData.getColumnCount());
			}
			
			public String getVarName(){
				return varPanel.getVarName();
			}
			
			private void init(){
				this.setAnimated(false);
				this.setLayout(new java.awt.GridBagLayout());
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.anchor = GridBagConstraints.NORTH;
				gbc.fill = GridBagConstraints.BOTH;
				gbc.gridwidth = 1;
				gbc.weightx = 1;
				gbc.gridheight = 1;
				gbc.weighty = 0.3;
				gbc.gridx = 0;
				gbc.gridy = 0;
				// No help listener, so the Date type is absent. The DO_ZCOORDS mode lacks the
				// DONOT_COORDS bit, so the coordinate combo is placed, offering Z.
				varPanel = new VarItemPanel(null, VarItemPanel.DO_ZCOORDS);
				add(varPanel,gbc);
				gbc.gridy++;
				gbc.weighty = 0.05;
				JPanel buttons = new JPanel();
				buttons.setLayout(new FlowLayout());
				JButton load = new JButton("Load");
				buttons.add(load);
				load.addActionListener(new ActionListener() {
					@Override
			        public void actionPerformed(ActionEvent e) {
						// Delimiter and comment prefix are read from the geometry page as they are
						// at the moment Load is pressed.
						String dels = ",";
						ButtonModel bm = delimiterPanelButtonGroup.getSelection();
						if ("ACTIONCOMMAND_ADD".equals(bm.getActionCommand())) {
							dels = customDel.getText();
						} else {
							dels = bm.getActionCommand();
						}
						// A cancelled dialog (null) loads nothing. Rows already in the table are
						// not removed first; Clear does that.
						File f = SwingWindowHandler.openFileChooser(VarItmItemPanel2D.this);
						if (f == null) {
							return;
						}	
						TableParserRunner r = new TableParserRunner(
						                (DefaultTableModel) tableData
						                                .getModel(), f, dels, commentChars.getText());
						r.start();
			        }
				});
				load = new JButton("Clear");
				buttons.add(load);
				load.addActionListener(new ActionListener() {
					@Override
			        public void actionPerformed(ActionEvent e) {
						// Removes the last row until none are left.
						while(tableData.getRowCount() > 0){
							((DefaultTableModel) tableData.getModel()).removeRow(tableData.getRowCount()-1);
						}
			        }
				});
				add(buttons, gbc);
				gbc.gridy++;
				gbc.weighty = 1;
				gbc.fill = GridBagConstraints.BOTH;
				tableData = new JLoggableTable();
				JScrollPane scroll = new JScrollPane();
				scroll.getViewport().add(tableData);
				add(scroll, gbc);
				
			}
		}
	}

	/**
	 * Source-file step holding the shared JFileChooser. Rather than listening to the chooser it
	 * polls getSelectedFile every 500 ms on a background thread, writes the result to file, and
	 * clears the wizard's problem once a file is there.
	 */
	protected class SourceChooser
	        extends
	            WizardPanel
	        implements
	            Runnable {

		/**
		 * Loop condition of the poller; cleared by setVisible(false), by cancel and when the poll
		 * loop ends.
		 */
		boolean isVisible = false;

		Thread poller = null;

		public SourceChooser() {
			init();
		}

		@Override
		public String getDescription() {
			return "Select Data Source";
		}

		@Override
		public String getId() {
			return SourceSelectPanel_ID;
		}

		protected void init() {
			this.setLayout(new java.awt.BorderLayout());
			chooser = new JFileChooser();
			add(chooser, BorderLayout.CENTER);
			chooser.setApproveButtonText("Select");
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setFileFilter(new SuffixFilenameFilter(
			                DMPLConstants.ASCII_FORMATS, "Data Files"));
		}

		/**
		 * Each refresh blocks navigation and starts a polling thread unless one is running; that
		 * thread clears the problem once a file appears.
		 */
		@Override
		public void refresh() {
			isVisible = true;
			controller.setProblem("Select a source file.");
			// At most one poller runs at a time; while one is alive, refresh only resets the flag
			// and the message.
			if (poller == null || !poller.isAlive()) {
				poller = new Thread(this);
				poller.start();
			}
		}

		/**
		 * Keeps the poller's flag in step with the component's visibility, so hiding the page ends
		 * the polling loop.
		 */
		@Override
		public void setVisible(boolean b) {
			super.setVisible(b);
			isVisible = b;
		}

		/**
		 * Polls the chooser until a file is selected or the panel is hidden.
		 */
		@Override
		public void run() {
			while (isVisible) {
				// An exception from any poll, such as an interrupt during the sleep, is swallowed
				// and the loop goes on. file is overwritten on every pass, so it returns to null
				// while nothing is selected.
				try {
					file = chooser.getSelectedFile();
					if (file == null) {
						Thread.sleep(500);
						continue;
					}
					controller.setProblem(null);
					break;
				} catch (Exception ex) {
				}
			}
			isVisible = false;
		}
	}

	/**
	 * Sends the block built by finish, tagged DATA_EXTRACTION, to the listener.
	 */
	protected void fireFinishedEvent() {
		listener.stateChanged(new StateEvent(StateEvent.FINISHED,
		                this, "DATA_EXTRACTION", data));
	}

	protected void fireNoDataEvent() {
		listener.stateChanged(new StateEvent(StateEvent.ERRORED, this));
	}

	/**
	 * Showing builds a fresh Wizard from MainWizard each time and displays it 640 by 480 (680 wide
	 * on macOS) with its corner at centreLocation, or at (0,0) when either coordinate is not
	 * positive. Hiding only clears the flag; it does not close a dialog already shown.
	 */
	@SuppressWarnings("unchecked")
	public void setVisible(boolean b) {
		this.visible = b;
		if (visible) {
			Rectangle bounds = null;
			if (centreLocation.x > 0 && centreLocation.y > 0) {
				bounds = new Rectangle(centreLocation.x, centreLocation.y,
				                ApplicationManager.isMacOSX() ? 680 : 640, 480);
			} else {
				bounds = new Rectangle(ApplicationManager.isMacOSX() ? 680 : 640, 480);
			}
			Wizard w = wizard.createWizard();
			Object dlg = DefaultWizardDisplayer.showWizard(w, wizard,
			                bounds, null, null, null, false, true);
			// The returned object is used only when it is a Component; media export is added only
			// when the application policy allows it, and a JDialog is also kept above other
			// windows.
			if (dlg instanceof Component) {
				if (ApplicationManager.getInstance().testPolicy("allow_visual-component-export")){
					SwingWindowHandler.addMediaExport((Component)dlg);
				}
				if (dlg instanceof JDialog) {
					((JDialog) dlg).setAlwaysOnTop(true);
				}
			}
		}
	}

	/**
	 * Busy callbacks are forwarded to the current controller and dropped before the first page
	 * exists.
	 */
	@Override
	public void busyStatus(BusyEvent e) {
		if (controller != null) {
			controller.setBusy(e.isBusy());
		}
	}

	/**
	 * Any progress increment marks the wizard busy; the count and the message are not shown.
	 */
	@Override
	public void busyStatusIncrement(Object source, int currentIncrement,
	        String message) {
		if (controller != null) {
			controller.setBusy(true);
		}
	}
	
	@SuppressWarnings("unchecked")
    public void setBusy(boolean b){
		if (controller != null) {
			controller.setBusy(b);
		}
	}

	/**
	 * First step: input source (Load or Paste) with comment prefix, delimiter radios and the
	 * geometry choice. Its listeners are the only code that writes gridSelection and
	 * inputSelection, and they set or clear the controller's problem to match, so the wizard
	 * cannot move on without a complete geometry.
	 */
	protected class GeometrySelectPanel
	        extends
	            WizardPanel {

		JCheckBox geomPanelTS;

		JRadioButton geomPanelVaryingTimeSeriesButton;

		JRadioButton geomPanelPointTimeSeriesButton;

		JRadioButton geomPanelGriddedButton = new JRadioButton("Gridded");

		JRadioButton geomPanelGridButton1D;

		JRadioButton geomPanelGridButton2D;

		JRadioButton sourcePanelButtonPaste;

		JRadioButton sourcePanelButtonLoad;

		public GeometrySelectPanel() {
			geomPanelGriddedButton
			                .setToolTipText(
			                                "<html>The coordinates describe a number of vertices or <br>individual connected grid points.</html>");
			geomPanelPointTimeSeriesButton = new JRadioButton("Point time series");
			geomPanelPointTimeSeriesButton
			                .setToolTipText(
			                                "Value varying over time at constant location(s)");
			geomPanelVaryingTimeSeriesButton = new JRadioButton("Spatially varying time series");
			geomPanelVaryingTimeSeriesButton
			                .setToolTipText(
			                                "Every data point requires location data.");
			geomPanelTS = new JCheckBox("Location Data Separate");
			geomPanelGridButton1D = new JRadioButton(" 1D coordinate values");
			geomPanelGridButton2D = new JRadioButton(" 2D coordinate values");
			// The 1D/2D radios and the Location Data Separate box start disabled and are enabled
			// only while their parent choice is selected; disabling does not clear their
			// selection.
			geomPanelGridButton1D.setEnabled(false);
			geomPanelGridButton2D.setEnabled(false);
			geomPanelTS.setEnabled(false);
			GridBagConstraints gbcnstr = new GridBagConstraints();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridwidth = 1;
			gbc.gridy = 0;
			gbc.gridx = 0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			JPanel geometryPanel = new JPanel();
			geometryPanel
			                .setBorder(new TitledBorder(
			                                new EtchedBorder(EtchedBorder.LOWERED), "Geometry"));
			geometryPanel
			                .setLayout(
			                                new java.awt.GridBagLayout());
			this.setLayout(
			                new java.awt.GridBagLayout());
			gbcnstr.anchor = GridBagConstraints.NORTHWEST;
			gbcnstr.fill = GridBagConstraints.HORIZONTAL;
			gbcnstr.gridwidth = 4;
			gbcnstr.gridy = 0;
			geometryPanel.add(geomPanelGriddedButton, gbcnstr);
			gbcnstr.gridy++;
			gbcnstr.gridwidth = 2;
			geometryPanel.add(geomPanelGridButton1D, gbcnstr);
			gbcnstr.gridx = 2;
			geometryPanel.add(geomPanelGridButton2D, gbcnstr);
			gbcnstr.gridx = 0;
			gbcnstr.gridwidth = 4;
			gbcnstr.gridy++;
			geometryPanel.add(geomPanelPointTimeSeriesButton, gbcnstr);
			gbcnstr.gridy++;
			geometryPanel.add(geomPanelVaryingTimeSeriesButton, gbcnstr);
			gbcnstr.gridy++;
			gbcnstr.gridwidth = 1;
			geometryPanel.add(new JLabel(), gbcnstr);
			gbcnstr.gridx++;
			geometryPanel.add(geomPanelTS, gbcnstr);
			// Gridded, Point and Varying share one group, so choosing one deselects the previous
			// one; the deselect handlers below recompute gridSelection.
			ButtonGroup geometryPanelButtonGroup = new ButtonGroup();
			geometryPanelButtonGroup.add(geomPanelGriddedButton);
			geometryPanelButtonGroup.add(geomPanelPointTimeSeriesButton);
			geometryPanelButtonGroup.add(geomPanelVaryingTimeSeriesButton);
			geomPanelVaryingTimeSeriesButton
			                .addItemListener(new java.awt.event.ItemListener() {
				                                @Override
				                                public void itemStateChanged(
				                                        ItemEvent e) {
					                                if (e.getStateChange() == ItemEvent.SELECTED) {
						                                geomPanelTS
						                                                .setEnabled(true);
					                                } else {
						                                geomPanelTS
						                                                .setEnabled(false);
					                                }
				                                }
			                                });
			geomPanelGriddedButton
			                .addItemListener(new java.awt.event.ItemListener() {
				                                @Override
				                                public void itemStateChanged(
				                                        ItemEvent e) {
					                                if (e.getStateChange() == ItemEvent.SELECTED) {
						                                geomPanelGridButton1D
						                                                .setEnabled(true);
													geomPanelGridButton2D
													                .setEnabled(true);
					                                } else {
						                                geomPanelGridButton1D
						                                                .setEnabled(false);
						                                geomPanelGridButton2D
					                                                .setEnabled(false);
					                                }
				                                }
			                                });
			ButtonGroup gridPanelButtonGroup = new ButtonGroup();
			gridPanelButtonGroup.add(geomPanelGridButton1D);
			gridPanelButtonGroup.add(geomPanelGridButton2D);
			JPanel originPanel = new JPanel();
			originPanel.setLayout(new java.awt.GridLayout(0, 1, 1, 5));
			sourcePanelButtonLoad = new JRadioButton("Load Data");
			sourcePanelButtonLoad.setToolTipText("<html>Load the data from a text file formatted in rows and columns </html>");
			sourcePanelButtonPaste = new JRadioButton("Paste Data");
			sourcePanelButtonPaste.setToolTipText("<html>Paste the data from the clipboard formatted in rows and columns </html>");
			ButtonGroup sourcePanelButtonGroup = new ButtonGroup();
			sourcePanelButtonGroup.add(sourcePanelButtonLoad);
			sourcePanelButtonGroup.add(sourcePanelButtonPaste);
			// Selected before its listener is added; inputSelection already starts at -1, which
			// matches Load.
			sourcePanelButtonLoad.setSelected(true);
			originPanel.add(sourcePanelButtonLoad);
			originPanel.add(sourcePanelButtonPaste);
			commentChars = new JTextField("#");
			originPanel.add(new JLabel("Comment prefix"));
			commentChars.setToolTipText("A String indicating that what follows should be ignored.");
			originPanel.add(commentChars);
			originPanel
			                .setBorder(new TitledBorder(
			                                new EtchedBorder(EtchedBorder.LOWERED), "Input Source"));
			JPanel delimiterPanel = new JPanel();
			delimiterPanel
			                .setLayout(new java.awt.GridLayout(0, 1, 2, 0));
			delimiterPanel
			                .setBorder(new TitledBorder(
			                                new EtchedBorder(EtchedBorder.LOWERED), "Data Delimiter"));
			JRadioButton buttonDel = new JRadioButton("Comma");
			delimiterPanel.add(buttonDel);
			// Each delimiter radio's action command is the delimiter text read by VarPanel.refresh
			// and by the 2D Load button.
			buttonDel.setActionCommand(",");
			buttonDel.setSelected(true);
			delimiterPanelButtonGroup.add(buttonDel);
			buttonDel = new JRadioButton("Space");
			delimiterPanel.add(buttonDel);
			buttonDel.setActionCommand(" ");
			delimiterPanelButtonGroup.add(buttonDel);
			buttonDel = new JRadioButton("Colon");
			delimiterPanel.add(buttonDel);
			buttonDel.setActionCommand(":");
			delimiterPanelButtonGroup.add(buttonDel);
			buttonDel = new JRadioButton("Semi Colon");
			delimiterPanel.add(buttonDel);
			buttonDel.setActionCommand(";");
			delimiterPanelButtonGroup.add(buttonDel);
			buttonDel = new JRadioButton("Custom");
			// Custom's command is a marker, not a delimiter; readers substitute customDel's text,
			// in which each character counts as a delimiter per its tooltip.
			buttonDel.setActionCommand("ACTIONCOMMAND_ADD");
			delimiterPanelButtonGroup.add(buttonDel);
			JPanel pp = new JPanel();
			pp.setLayout(new java.awt.GridLayout(1, 2, 0, 0));
			pp.add(buttonDel);
			customDel = new JTextField();
			customDel.setToolTipText("Add characters designated to be delimiters, every character is individually considerd!");
			pp.add(customDel);
			delimiterPanel.add(pp);
			// Pads the source panel with empty labels until it has at least one component fewer
			// than the delimiter panel; with 4 components against 5 no label is added.
			while (originPanel.getComponentCount() + 1 < delimiterPanel
			                .getComponentCount()) {
				originPanel.add(new JLabel());
			}
			originPanel.getLayout()
			                .layoutContainer(originPanel);
			delimiterPanel.getLayout().layoutContainer(delimiterPanel);
			// Gives the source panel the delimiter panel's preferred height so both boxes line up
			// side by side.
			originPanel
			                .setPreferredSize(new java.awt.Dimension(originPanel
			                                .getPreferredSize().width, delimiterPanel
			                                                .getPreferredSize().height));
			this.add(originPanel, gbc);
			gbc.gridx++;
			this.add(delimiterPanel, gbc);
			gbc.gridx = 0;
			gbc.gridy++;
			gbc.gridwidth = 2;
			this.add(geometryPanel, gbc);
			sourcePanelButtonPaste
			                .addItemListener(new java.awt.event.ItemListener() {
				                                @Override
				                                public void itemStateChanged(
				                                        ItemEvent e) {
					                                if (e.getStateChange() == ItemEvent.SELECTED) {
						                                inputSelection = 1;
					                                }
				                                }
			                                });

			sourcePanelButtonLoad
			                .addItemListener(new java.awt.event.ItemListener() {
				                                @Override
				                                public void itemStateChanged(
				                                        ItemEvent e) {
					                                if (e.getStateChange() == ItemEvent.SELECTED) {
						                                inputSelection = -1;
					                                }
				                                }
			                                });
			geomPanelGridButton1D
			                .addItemListener(new java.awt.event.ItemListener() {
				                                @Override
				                                public void itemStateChanged(
				                                        ItemEvent e) {
										// Selecting 1D replaces gridSelection whole and clears the
										// problem; the pair share their own group, so a deselect
										// here needs no handling.
										if (e.getStateChange() == ItemEvent.SELECTED) {
											gridSelection = D1_GRID;
											controller.setProblem(null);
										}
				                                }
			                                });
			geomPanelGridButton2D
			                .addItemListener(new java.awt.event.ItemListener() {
				                                @Override
				                                public void itemStateChanged(
				                                        ItemEvent e) {
										if (e.getStateChange() == ItemEvent.SELECTED) {
											gridSelection = D2_GRID;
											controller.setProblem(null);
										}
				                                }
			                                });
			geomPanelPointTimeSeriesButton
			                .addItemListener(new java.awt.event.ItemListener() {
				                                @Override
				                                public void itemStateChanged(
				                                        ItemEvent e) {
					                                if (e.getStateChange() == ItemEvent.SELECTED) {
						                                gridSelection = STATIC_TS;
						                                controller.setProblem(null);
					                                } else {
						                                // ButtonGroup deselects the old button before
						                                // selecting the new one, so when the new choice is
						                                // the other time series its select handler runs last
						                                // and wins. When Gridded is chosen, gridSelection
						                                // falls back to a still-selected 1D/2D radio: Point
						                                // then Gridded with 2D selected from before gives
						                                // D2_GRID (32), else -1 with the blocking message.
						                                gridSelection = geomPanelGridButton1D.isSelected() ? D1_GRID : geomPanelGridButton2D.isSelected() ? D2_GRID : -1;
						                                controller.setProblem(gridSelection < 0 ? "Select a Geometry type to continue!" : null);
					                                }
				                                }
			                                });
			geomPanelVaryingTimeSeriesButton
			                .addItemListener(new java.awt.event.ItemListener() {
				                                @Override
				                                public void itemStateChanged(
				                                        ItemEvent e) {
					                                if (e.getStateChange() == ItemEvent.SELECTED) {
						                                // Example: the box already checked gives 4 | 1 = 5,
						                                // otherwise 4.
						                                gridSelection = geomPanelTS.isSelected() ? TSSTATIC_GRID | INLINE_GEO_DATA : TSSTATIC_GRID;
						                                controller.setProblem(null);
					                                } else {
						                                // Same fallback as when Point time series is
						                                // deselected.
						                                gridSelection = geomPanelGridButton1D.isSelected() ? D1_GRID : geomPanelGridButton2D.isSelected() ? D2_GRID : -1;
						                                controller.setProblem(gridSelection < 0 ? "Select a Geometry type to continue!" : null);
					                                }
				                                }
			                                });
			geomPanelTS
			                .addItemListener(new java.awt.event.ItemListener() {
				                                @Override
				                                public void itemStateChanged(
				                                        ItemEvent e) {
					                                if (e.getStateChange() == ItemEvent.SELECTED) {
						                                // While Varying is selected this moves gridSelection
						                                // between 4 and 5; the bit test keeps repeated
						                                // events from stepping twice.
						                                if (!ParserUtils.isTrue(
						                                                gridSelection, INLINE_GEO_DATA)) {
							                                gridSelection++;
						                                }
					                                } else {
						                                if (ParserUtils
						                                                .isTrue(gridSelection, INLINE_GEO_DATA)) {
							                                gridSelection--;
						                                }
					                                }
				                                }
			                                });
		}

		@Override
		public String getDescription() {
			return "Geometry Selection";
		}

		@Override
		public String getId() {
			return GeometryCSelectPanel_ID;
		}
	}

	/**
	 * Coordinate step for 1D grids: one single-column table of longitudes and one of latitudes,
	 * each limited to its degree range, with the matching CoordVarItemPanel shown above while that
	 * table has focus.
	 */
	protected class GeometryGridPanel1D
	        extends
	            WizardPanel
	        implements
	            FocusListener {

		String id = GeometryGridPanel1DFile_ID;

		CardLayout coordsVarLayout;

		JPanel varPanel;

		JLoggableTable tableY;

		JLoggableTable tableX;

		public GeometryGridPanel1D(String id) {
			this.id = id;
			init();
		}

		@Override
		public String getDescription() {
			return "Geometry Grid 1D";
		}

		@Override
		public String getId() {
			return id;
		}

		protected void init() {
			coordsVarLayout = new CardLayout();
			JPanel panel = new JPanel();
			varPanel = new JPanel();
			varPanel.setLayout(coordsVarLayout);
			varPanel.add(new CoordVarItemPanel(true), "lon");
			varPanel.add(new CoordVarItemPanel(false), "lat");
			varPanel.add(new JLabel(), "blank");
			this.setLayout(new BorderLayout());
			this.add(varPanel, BorderLayout.NORTH);
			this.add(panel, BorderLayout.CENTER);
			// Blank until one of the tables gains focus.
			coordsVarLayout.show(varPanel, "blank");
			tableY = new JLoggableTable(new OneDModel("Latitudes"));
			tableX = new JLoggableTable(new OneDModel("Longitudes"));
			TableClipboardAdaptor yadaptor = new TableClipboardAdaptor(tableY,
			                new Range(0.0, 1.0), DefaultTableMenu.ROW_MENU);
			TableClipboardAdaptor xadaptor = new TableClipboardAdaptor(tableX,
			                new Range(0.0, 1.0), DefaultTableMenu.ROW_MENU);
			panel.setLayout(new java.awt.GridLayout(0, 2, 10, 1));
			JScrollPane scroll = new JScrollPane();
			panel.add(scroll);
			scroll.getViewport().add(tableX);
			scroll.setVerticalScrollBarPolicy(
			                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scroll.setHorizontalScrollBarPolicy(
			                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scroll = new JScrollPane();
			scroll.setVerticalScrollBarPolicy(
			                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scroll.setHorizontalScrollBarPolicy(
			                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			panel.add(scroll);
			scroll.getViewport().add(tableY);
			// The -180..180 and -90..90 range checks are registered both on each clipboard adaptor
			// and on the table itself.
			MatrixVerificator xverificator = new MatrixVerificator(xadaptor.getTableParser());
			xverificator.addVetoableChangeListenerAt(
			                new NumberVerificator(new Range(-180.0, 180.0)), -1, 0);
			MatrixVerificator yverificator = new MatrixVerificator(
			                yadaptor.getTableParser());
			yverificator.addVetoableChangeListenerAt(
			                new NumberVerificator(new Range(-90.0, 90.0)), -1, 0);
			yadaptor.addVetoableChangeListener(yverificator);
			xadaptor.addVetoableChangeListener(xverificator);
			tableY.addVetoableChangeListener(yverificator);
			tableX.addVetoableChangeListener(xverificator);
			tableY.addFocusListener(this);
			tableX.addFocusListener(this);
		}

		/**
		 * One column headed by label, starting with a single empty (null) row.
		 */
		protected class OneDModel
		        extends
		            DefaultTableModel {

			protected OneDModel(String label) {
				super(new Object[][] {
					new Object[1]
				}, new String[] {label});
			}
		}

		/**
		 * Shows the latitude card for the Y table and the longitude card for the X table.
		 */
		@Override
		public void focusGained(FocusEvent e) {
			if (e.getSource() == tableY) {
				coordsVarLayout.show(varPanel, "lat");
			} else if (e.getSource() == tableX) {
				coordsVarLayout.show(varPanel, "lon");
			} else {
				coordsVarLayout.show(varPanel, "blank");
			}
		}

		@Override
		public void focusLost(FocusEvent e) {
		}
	}

	/**
	 * Coordinate step for 2D grids: stacked longitude and latitude tables of any size. Every model
	 * change re-checks that both tables have the same row and column counts and that every cell
	 * passes ParserUtils.valid, and sets the controller's problem to match.
	 */
	protected class GeometryGridPanel2D
	        extends
	            WizardPanel
	        implements
	            VetoableChangeListener,
	            TableModelListener,
	            FocusListener {

		String id = GeometryGridPanel2DFile_ID;

		WizardPanelNavResult gridDimsAcceted = WizardPanelNavResult.REMAIN_ON_PAGE;

		CardLayout coordsVarLayout;

		JPanel varPanel;

		JLoggableTable tableY;

		JLoggableTable tableX;

		public GeometryGridPanel2D(String id) {
			this.id = id;
			init();
		}

		@Override
		public String getDescription() {
			return "Geometry Grid 2D";
		}

		@Override
		public String getId() {
			return id;
		}

		protected void init() {
			coordsVarLayout = new CardLayout();
			JPanel panel = new JPanel();
			varPanel = new JPanel();
			varPanel.setLayout(coordsVarLayout);
			varPanel.add(new CoordVarItemPanel(true), "lon");
			varPanel.add(new CoordVarItemPanel(false), "lat");
			varPanel.add(new JLabel(), "blank");
			this.setLayout(new BorderLayout());
			this.add(varPanel, BorderLayout.NORTH);
			this.add(panel, BorderLayout.CENTER);
			tableY = new JLoggableTable(new TwoDModel("Latitudes"));
			tableX = new JLoggableTable(new TwoDModel("Longitudes"));
			TableClipboardAdaptor yadaptor = new TableClipboardAdaptor(tableY,
			                new Range(0.0, 1000.0), DefaultTableMenu.ROW_MENU | DefaultTableMenu.COLUMN_MENU);
			TableClipboardAdaptor xadaptor = new TableClipboardAdaptor(tableX,
			                new Range(0.0, 1000.0), DefaultTableMenu.ROW_MENU | DefaultTableMenu.COLUMN_MENU);
			panel.setLayout(new java.awt.GridLayout(0, 1, 1, 10));
			JScrollPane scroll = new JScrollPane();
			panel.add(scroll);
			scroll.getViewport().add(tableX);
			scroll.setVerticalScrollBarPolicy(
			                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scroll.setHorizontalScrollBarPolicy(
			                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scroll = new JScrollPane();
			panel.add(scroll);
			scroll.setVerticalScrollBarPolicy(
			                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scroll.setHorizontalScrollBarPolicy(
			                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scroll.getViewport().add(tableY);
			MatrixVerificator xverificator = new MatrixVerificator(xadaptor.getTableParser());
			xverificator.addVetoableChangeListenerAt(
			                new NumberVerificator(new Range(-180.0, 180.0)), -1, -100);
			MatrixVerificator yverificator = new MatrixVerificator(
			                yadaptor.getTableParser());
			yverificator.addVetoableChangeListenerAt(
			                new NumberVerificator(new Range(-90.0, 90.0)), -1, -100);
			yadaptor.addVetoableChangeListener(yverificator);
			xadaptor.addVetoableChangeListener(xverificator);
			tableY.addVetoableChangeListener(yverificator);
			tableX.addVetoableChangeListener(xverificator);
			tableY.getModel().addTableModelListener(this);
			tableX.getModel().addTableModelListener(this);
			tableY.addFocusListener(this);
			tableX.addFocusListener(this);
		}

		/**
		 * One column headed by label, starting with a single empty (null) row; columns are added
		 * through the clipboard menus.
		 */
		protected class TwoDModel
		        extends
		            DefaultTableModel {

			protected TwoDModel(String label) {
				super(new Object[][] {
					new Object[1]
				}, new String[] {label});
			}

			/**
			 * @return true if every cell holds a valid entry
			 */
			protected boolean valid() {
				for (int i = 0; i < dataVector.size(); i++) {
					Vector row = dataVector.elementAt(i);
					for (int j = 0; j < row.size(); j++) {
						if (!ParserUtils.valid(row.elementAt(j))) {
							return false;
						}
					}
				}
				return true;
			}
		}

		/**
		 * Only reports a dimension mismatch as the wizard problem; it never vetoes the change.
		 */
		@Override
		public void vetoableChange(PropertyChangeEvent evt)
		        throws PropertyVetoException {
			if (tableY.getRowCount() == tableX.getRowCount() && tableY.getColumnCount() == tableX
			                .getColumnCount()) {
				controller.setProblem(null);
			} else {
				controller.setProblem("Coordinates must have the same Diemensions.");
			}
		}

		/**
		 * Example: X 3x4 and Y 3x4 with every cell valid clears the problem; Y 3x3 sets the
		 * dimensions message whatever the cells hold, because dimensions are checked first.
		 */
		@Override
		public void tableChanged(TableModelEvent e) {
			if (tableY.getRowCount() == tableX.getRowCount() && tableY.getColumnCount() == tableX
			                .getColumnCount()) {
				if (((TwoDModel) tableY.getModel()).valid() &&
				                ((TwoDModel) tableX.getModel()).valid()) {
					controller.setProblem(null);
				} else {
					controller.setProblem("All cells must have valid entries");
				}
			} else {
				controller.setProblem("Coordinates must have the same Diemnsions.");
			}
		}

		@Override
		public void focusLost(FocusEvent e) {
		}

		@Override
		public void focusGained(FocusEvent e) {
			if (e.getSource() == tableY) {
				coordsVarLayout.show(varPanel, "lat");
			} else if (e.getSource() == tableX) {
				coordsVarLayout.show(varPanel, "lon");
			} else {
				coordsVarLayout.show(varPanel, "blank");
			}
		}
	}

	/**
	 * Locations step: one table of longitude/latitude pairs, one row per location, starting with a
	 * single blank row, with each column limited to its degree range.
	 */
	protected class GeometryConstantPanel
	        extends
	            WizardPanel {

		String id = GeometryConstantPanelFile_ID;

		String title = "Geometry Locations";

		public GeometryConstantPanel(String id) {
			this.id = id;
			init();
		}

		public GeometryConstantPanel(String id, String title) {
			this.id = id;
			this.title = title;
			init();
		}

		@Override
		public String getDescription() {
			return title;
		}

		@Override
		public String getId() {
			return id;
		}

		protected void init() {
			JPanel panel = new JPanel();
			this.setLayout(new BorderLayout());
			this.add(new JLabel("<html>Enter as many locations as data columns if every data column has a different location,"
			                +
			                " otherwise if columns reflect variables at one location enter a single location.</html>"), BorderLayout.NORTH);
			this.add(panel, BorderLayout.CENTER);
			JLoggableTable tableXY = new JLoggableTable(new DefaultTableModel(new Object[][] {
				{"", ""}}, new String[] {"Longitudes", "Latitudes"}));
			TableClipboardAdaptor xyadaptor = new TableClipboardAdaptor(tableXY,
			                new Range(0.0, 2.0), DefaultTableMenu.ROW_MENU);
			panel.setLayout(new BorderLayout());
			JScrollPane scroll = new JScrollPane();
			panel.add(scroll, BorderLayout.CENTER);
			scroll.getViewport().add(tableXY);
			MatrixVerificator xyverificator = new MatrixVerificator(
			                xyadaptor.getTableParser());
			xyverificator.addVetoableChangeListenerAt(
			                new NumberVerificator(new Range(-180.0, 180.0)), -1, 0);
			// The longitude range is registered with index 0 and the latitude range with index 1,
			// matching the Longitudes, Latitudes column order.
			xyverificator.addVetoableChangeListenerAt(
			                new NumberVerificator(new Range(-90.0, 90.0)), -1, 1);
			xyadaptor.addVetoableChangeListener(xyverificator);
			tableXY.addVetoableChangeListener(xyverificator);
		}
	}

	/**
	 * Wizard whose step lookup goes through testId, so the step after the geometry page depends on
	 * the geometry and source chosen there.
	 */
	protected class MainWizard
	        extends
	            GenericWizard {

		boolean inFire = false;

		WizardPanelProvider mainpp;

		protected MainWizard(WizardPanelProvider pprovider) {
			super(pprovider, (Object) null);
			mainpp = pprovider;
		}

		protected MainWizard(WizardPage[] pages) {
			super(pages);
		}

		protected MainWizard(WizardPage onlyPage) {
			super(onlyPage);
		}

		/**
		 * Asks the base class for the wizard of the mapped step; when that yields null, falls back
		 * to the wizard of the main geometry provider. While inFire is set it returns null at
		 * once.
		 */
		@SuppressWarnings("unchecked")
        @Override
		protected Wizard getWizardForStep(String step, Map settings) {
			if (inFire) {
				return null;
			}
			String id2 = testId(step);
			Wizard w = null;
			// step = id2 inside the call replaces the parameter with the mapped id before it is
			// passed on.
			w = step.equals(id2) ? super.getWizardForStep(step, settings) :
			                super.getWizardForStep(step = id2, settings);
			if (w == null) {
				w = super.getWizard(mainpp);
			}
			return w;
		}
	}

	/**
	 * Opens the wizard with no parent and a console listener, placed at (500, 500) because there
	 * is no parent to take a position from.
	 */
	public static void main(String[] args) {
		ImportWizard w = new ImportWizard(new TestListner(), null);
		w.centreLocation = new Point(500, 500);
		w.setVisible(true);
	}

	/**
	 * Prints each state event to standard output.
	 */
	private static class TestListner
	        implements
	            StateListener {

		protected TestListner() {
		}

		@Override
		public void stateChanged(StateEvent e) {
			System.out.println(e);
		}
	}
}
