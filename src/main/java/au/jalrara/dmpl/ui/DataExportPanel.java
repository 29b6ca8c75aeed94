/*
 * Builds an abstract Swing task panel for choosing an export area, a time range, a vertical range
 * and an export writer, and then running the export. Each constructor stores the layout flag, the
 * input-state manager and the writer list before initGUI lays out the widgets. initGUI ends by
 * calling init, which registers the button listeners, so init depends on every widget already
 * existing. Subclasses supply collect, run by the Collect Datasources button to fill the provider
 * table, and extract, run by Export with the chosen file and the extent sheet's rectangle. The
 * writer descriptions shown in the combo box are cached until the writer list is replaced.
 */
package au.jalrara.dmpl.ui;

import au.jalrara.app.text.NumberVerificator;
import au.jalrara.app.ui.DateTimeSpinner;
import au.jalrara.app.ui.JXLoggableTaskPane;
import au.jalrara.app.ui.SimpleSelectTableModel;
import au.jalrara.app.ui.SwingWindowHandler;
import au.jalrara.app.ui.TextComponentVerificationSupport;
import au.jalrara.dmpl.data.writers.ExportWriterInterface;
import au.jalrara.dmpl.plot.InputStateManagable;
import au.jalrara.dmpl.plot.PlotConstants;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

public abstract class DataExportPanel extends JXLoggableTaskPane implements
		PropertyChangeListener {
	/**
	 * Two decimal places with at least one integer digit, so 3.14159 formats as 3.14 and 0.5 as
	 * 0.50.
	 */
	protected static final DecimalFormat DECIMAL_FORMAT 	= new DecimalFormat("#0.00");
	/**
	 * init registers the extent sheet with it, and the Select Area toggle starts and stops area
	 * input through it, so it must be non-null before initGUI runs.
	 */
	InputStateManagable inputStateManagable 				= null;

	GeoExtentPropetySheet extenSheet;
	JXTable dataProviders;
	JScrollPane tableScroll;
	JButton reset, save, collect;
	JToggleButton select;
	protected DateTimeSpinner startTime;
	protected DateTimeSpinner endTime;
	protected JTextField vertMin, vertMax;
	protected JComboBox dataTarget = null;

	SimpleSelectTableModel tableModel;

	/**
	 * Fixed in the constructor: true stacks each label above its field in two grid columns, false
	 * puts label and field side by side in a three-column grid.
	 */
	boolean layoutVertical = false;
	Vector<ExportWriterInterface> exporters;
	/**
	 * Lazily filled cache holding one description per exporter, in the same order; setExporters
	 * clears it.
	 */
	String descriptions[] = null;

	public DataExportPanel(InputStateManagable inputmanagable) {
		// The cast selects the Vector constructor, because a bare null would match both the Vector
		// and the array overloads.
		this(inputmanagable, false, (Vector<ExportWriterInterface>) null);
	}

	public DataExportPanel(InputStateManagable inputmanagable,
			boolean vertical, Vector<ExportWriterInterface> writers) {
		layoutVertical = vertical;
		setTitle("Export Selection");
		inputStateManagable = inputmanagable;
		// The combo box is filled from this list later, inside initGUI.
		setExporters(writers);
		initGUI();
	}

	public DataExportPanel(InputStateManagable inputmanagable, boolean vertical, ExportWriterInterface writers[]) {
		layoutVertical = vertical;
		setTitle("Export Selection");
		inputStateManagable = inputmanagable;
		// An empty vector rather than null lets the array elements be appended, and a null array
		// leaves the panel with no writers listed.
		setExporters(new Vector<ExportWriterInterface>());
		if (writers != null)
			Collections.addAll(exporters, writers);
		initGUI();
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		if ("GEO-SELECTION".equals(e
				.getPropertyName())) {
		} else {
			if (e.getNewValue() instanceof Rectangle) {

			}
		}
	}

	/**
	 * Builds an Extent box holding the extent sheet above the time and vertical fields. Below it
	 * come the provider table with its Collect and Select Area buttons, then the writer combo box,
	 * then the Reset and Export buttons, each row advancing constr.gridy.
	 */
	protected void initGUI() {
		setLayout(new GridBagLayout());

		GridBagConstraints constr = new GridBagConstraints();
		constr.gridx = 0;
		constr.gridy = 0;
		constr.gridheight = 1;

		// Initialize the Container Panel for the current extent
		constr.anchor = GridBagConstraints.NORTH;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.weightx = 1;
		constr.weighty = 0;
		constr.gridwidth = (layoutVertical) ? 2 : 1;

		extenSheet = new GeoExtentPropetySheet("", null, layoutVertical);
		JPanel extents = new JPanel();
		JPanel extents2 = new JPanel();

		extents.setLayout(new GridBagLayout());
		extents.setBorder(BorderFactory.createTitledBorder("Extent"));
		extents2.setLayout(new GridBagLayout());

		GridBagConstraints econstr = new GridBagConstraints();
		startTime = new DateTimeSpinner(layoutVertical);

		endTime = new DateTimeSpinner(layoutVertical);
		endTime.setSecondsVisible(false);
		startTime.setSecondsVisible(false);
		// The default vertical range is 0 and -1 metres, and each field gets an input verifier
		// backed by a NumberVerificator.
		vertMin = new JTextField("0");
		vertMax = new JTextField("-1");
		vertMax
				.setToolTipText("Vertical extents always positive up and negative down");
		vertMin
				.setToolTipText("Vertical extents always positive up and negative down");
		vertMin.setInputVerifier(new TextComponentVerificationSupport(vertMin,
				new NumberVerificator()));
		vertMax.setInputVerifier(new TextComponentVerificationSupport(vertMax,
				new NumberVerificator()));

		econstr.gridheight = 1;
		econstr.gridwidth = 1;
		econstr.gridx = 0;
		econstr.gridy = 0;
		econstr.fill = GridBagConstraints.HORIZONTAL;
		econstr.anchor = GridBagConstraints.NORTHWEST;
		extents2.add(new JLabel("Start Time"), econstr);
		// In vertical layout the spinner goes on the row below its label with fill NONE so it
		// keeps its own width; otherwise it takes the next column of the same row.
		if (layoutVertical) {
			econstr.fill = GridBagConstraints.NONE;
			econstr.gridy++;
		} else {
			econstr.gridx++;
		}
		extents2.add(startTime, econstr);
		econstr.gridy++;

		// Each label restarts in column 0 with horizontal fill, undoing the NONE fill set for the
		// vertical layout.
		econstr.gridx = 0;
		econstr.fill = GridBagConstraints.HORIZONTAL;
		extents2.add(new JLabel("End Time"), econstr);
		if (layoutVertical) {
			econstr.fill = GridBagConstraints.NONE;
			econstr.gridy++;
		} else {
			econstr.gridx++;
		}
		extents2.add(endTime, econstr);
		econstr.gridy++;

		econstr.gridx = 0;
		econstr.fill = GridBagConstraints.HORIZONTAL;
		extents2.add(new JLabel("Vertical minimum (m)"), econstr);
		if (layoutVertical) {
			econstr.gridy++;
		} else {
			econstr.gridx++;
		}
		extents2.add(vertMin, econstr);
		econstr.gridy++;

		econstr.gridx = 0;
		econstr.fill = GridBagConstraints.HORIZONTAL;
		extents2.add(new JLabel("Vertical maximum (m)"), econstr);
		if (layoutVertical) {
			econstr.gridy++;
		} else {
			econstr.gridx++;
		}
		extents2.add(vertMax, econstr);

		econstr = new GridBagConstraints();
		econstr.fill = GridBagConstraints.BOTH;
		econstr.gridx = 0;
		econstr.gridy = 0;
		econstr.gridheight = 1;
		econstr.gridwidth = 1;
		econstr.anchor = GridBagConstraints.NORTHWEST;
		extents.add(extenSheet, econstr);
		econstr.gridy++;
		extents.add(extents2, econstr);

		constr.anchor = GridBagConstraints.NORTH;
		// The extent box spans every column: three in horizontal layout, two in vertical.
		if (!layoutVertical)
			constr.gridwidth = 3;
		else
			constr.gridwidth = 2;

		add(extents, constr);
		constr.gridy++;
		constr.gridwidth = (layoutVertical) ? 2 : 1;

		// Built from the descriptions as they stand now; an empty or null writer list gives an
		// empty combo box.
		dataTarget = new JComboBox(getExporterDescriptions());

		// Horizontal layout puts the label, Collect and Select Area on one row, with the table
		// spanning three columns beneath. Vertical layout stacks Collect, Select Area, the label
		// and the table each on its own row.
		if (!layoutVertical) {
			add(new JLabel("DataSources Available"), constr);
			constr.gridx = 1;
			constr.anchor = GridBagConstraints.NORTHEAST;
			collect = new JButton("Collect Datasources");
			add(collect, constr);
			constr.gridx = 2;
			constr.anchor = GridBagConstraints.NORTHEAST;
			select = new JToggleButton("Select Area");
			select
					.setToolTipText("Toggle to select the area of data extraction!");
			add(select, constr);
			constr.gridy++;
			constr.gridwidth = 3;
			// Only the table row has weighty 1, so it takes all spare vertical space; weighty is
			// set back to 0 for the rows after it.
			constr.weighty = 1;
			constr.gridx = 0;
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.BOTH;
			tableScroll = new JScrollPane();
			add(tableScroll, constr);
		} else {
			constr.gridwidth = 2;
			constr.fill = GridBagConstraints.NONE;
			constr.anchor = GridBagConstraints.NORTH;
			collect = new JButton("Collect Datasources");
			add(collect, constr);
			constr.gridy++;
			constr.anchor = GridBagConstraints.NORTH;
			select = new JToggleButton("Select Area");
			select
					.setToolTipText("Toggle to select the area of data extraction!");
			add(select, constr);
			constr.gridy++;
			constr.fill = GridBagConstraints.HORIZONTAL;
			add(new JLabel("DataSources Available"), constr);
			constr.gridy++;
			constr.weighty = 1;
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.BOTH;
			tableScroll = new JScrollPane();
			add(tableScroll, constr);
		}

		constr.weighty = 0;
		constr.gridx = 0;
		constr.gridwidth = (layoutVertical) ? 2 : 3;
		constr.gridy++;
		constr.anchor = GridBagConstraints.NORTH;
		constr.fill = GridBagConstraints.NONE;
		add(dataTarget, constr);
		constr.gridy++;

		constr.gridwidth = 1;
		reset = new JButton("Reset");
		add(reset, constr);
		constr.gridx = 1;
		// In horizontal layout an empty label fills the middle column, so Export lands in column 2
		// under Select Area.
		if (!layoutVertical) {
			add(new JLabel(" "), constr);
			constr.gridx = 2;
		}
		save = new JButton("Export");
		add(save, constr);

		dataProviders = new JXTable();
		// Both branches above create tableScroll, so the table can always be placed in its
		// viewport here.
		tableScroll.getViewport().add(dataProviders);

		tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		tableScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		init();

	}

	protected abstract void collect();

	protected abstract void extract(File file, Rectangle2D extent);

	/**
	 * Requires inputStateManagable and every button to be non-null, which holds only after initGUI
	 * has created them.
	 */
	protected void init() {
		inputStateManagable.addStateListener(extenSheet);
		reset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reset swaps in an empty DefaultTableModel, so the row count drops to zero and
				// Export refuses to run until Collect is used again.
				extenSheet.restoreSettings();
				dataProviders.removeAll();
				dataProviders.setModel(new DefaultTableModel());
				dataProviders.revalidate();
			}
		});

		collect.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				collect();
			}

		});

		save.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// These checks run before the file chooser, so no file is asked for unless there
				// is at least one provider row and a selected extent.
				if (dataProviders.getRowCount() < 1) {
					SwingWindowHandler.showInfo(
							"Collect the current data selection first!",
							DataExportPanel.this);
					return;
				}
				Rectangle2D.Double extent = extenSheet.getExtent();
				if (extent == null) {
					SwingWindowHandler.showInfo(
							"An area needs to selected first!",
							DataExportPanel.this);
					return;
				}

				File f = SwingWindowHandler.openFileChooser(DataExportPanel.this);
				// A null file counts as a cancelled chooser, and nothing is exported.
				if (f == null)
					return;
				extract(f, extent);

			}

		});

		select.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Pressing the toggle starts area input and turns notification off on the extent
				// sheet. Releasing it turns notification back on before stopping input, the
				// reverse order.
				if (select.isSelected()) {
					// start drawing the selection area
					inputStateManagable.startInput(PlotConstants.SELECT_AREA);
					extenSheet.setInNotify(false);
				} else {
					extenSheet.setInNotify(true);
					inputStateManagable.stopInput();
				}
			}
		});
	}

	public Vector<ExportWriterInterface> getExporters() {
		return exporters;
	}

	/**
	 * Replacing the list clears the description cache so the next getExporterDescriptions call
	 * rebuilds it; when the combo box already exists, its model is swapped for the new
	 * descriptions.
	 */
	public void setExporters(Vector<ExportWriterInterface> exporters) {
		this.exporters = exporters;
		descriptions = null;
		// the combo box does not exist yet while the constructors run
		if (exporters != null && dataTarget != null) {
			dataTarget.setModel(new DefaultComboBoxModel(getExporterDescriptions()));
			dataTarget.repaint();
		}
	}

	/**
	 * Returns a fresh empty array for a null list. Otherwise it builds the cache on the first
	 * call; for example, three writers give a three-element array of their getDescription values.
	 * Changes made to the vector after that show only once setExporters is called again.
	 */
	public String[] getExporterDescriptions() {
		if (exporters == null)
			return new String[0];
		if (descriptions == null) {
			descriptions = new String[exporters.size()];
			for (int i = 0; i < exporters.size(); i++)
				descriptions[i] = exporters.elementAt(i).getDescription();
		}
		return descriptions;
	}

}
