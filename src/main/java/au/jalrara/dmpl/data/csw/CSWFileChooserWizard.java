/*
 * Runs a three-page wizard that connects to a catalogue web service, lets the user pick one of its
 * on-line datasets, and shows that dataset's licence conditions before reporting the chosen file.
 * Page order is fixed by the order panels are added in init, and the page-building callbacks use
 * that index to decide which blocking "problem" message to set and whether the page may finish or
 * only continue. Each page clears the problem only when its step succeeds: the connection, then
 * the dataset download, then acceptance. The pages share the service provider, the selected
 * dataset and the lazily captured wizard controller held by the outer object. The result reaches
 * the caller as a FINISHED StateEvent carrying the download file, fired from the Accept button
 * rather than from finish.
 */
package au.jalrara.dmpl.data.csw;

import au.jalrara.app.Loggable;
import au.jalrara.app.ui.swing.GenericWizard;
import au.jalrara.app.ui.swing.LoggableWizardPanelProvider;
import au.jalrara.app.ui.swing.WizardPanel;
import au.jalrara.app.ui.swing.wizard.WizardController;
import au.jalrara.app.ui.swing.wizard.WizardException;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.app.util.event.BusyListener;
import au.jalrara.app.util.event.StateEvent;
import au.jalrara.app.util.event.StateListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CSWFileChooserWizard extends Loggable implements BusyListener {

	JComponent parent;
	/**
	 * Page id to page, in display order; the position of an id here is the page index that
	 * createPanel and recycleExistingPanel compare against 0, 1, 2 and size() - 1.
	 */
	IndexMap<String, WizardPanel> panels = new IndexMap<String, WizardPanel>();
	/**
	 * Null until the wizard first builds or recycles a page; every setBusy path checks for null,
	 * but the button and combo handlers dereference it directly, so they rely on a page having
	 * been shown first.
	 */
	WizardController controller = null;
	/**
	 * Set by setVisible and cleared by cancel.
	 */
	boolean visible = false;
	PanelProviderWrapper panelProvider;
	StateListener listener;
	JDialog wizardJDialog;
	CSWServiceProvider cswServiceProvider = null;
	/**
	 * Written by the dataset list's selection listener and read by the download button, the
	 * licence page and the Accept button, so the later pages see whatever was selected last.
	 */
	CSWDataset selectedDataSet = null;
	/**
	 * Copied from the download check box each time Select Data is pressed and passed to
	 * downloadDataSet.
	 */
	boolean downLoadDataToFile;
	boolean CSWConnected = false;

	/**
	 * The listener is stored before the null check, but the exception still stops construction, so
	 * a live wizard always has a listener for fireFinishedEvent.
	 */
	public CSWFileChooserWizard(StateListener stateListener, JComponent parent) {
		super();
		this.parent = parent;
		this.listener = stateListener;
		if (stateListener == null) {
			throw new IllegalArgumentException("StateListener cannot be null!");
		}
		CSWAccessFactory cswAccessFactory = CSWAccessFactory.getInstance();
		cswServiceProvider = cswAccessFactory.createServiceProvider();
		init();
	}

	/**
	 * Builds the pages and a parallel id-to-description map in the same order, so the ids and
	 * descriptions handed to the provider line up with the page indexes used later.
	 */
	protected void init() {
		WizardPanel cswp = new SetUpCSWPanel();
		IndexMap<String, String> idDes = new IndexMap<String, String>();
		panels.add(cswp.getId(), cswp);
		idDes.add(cswp.getId(), cswp.getDescription());
		WizardPanel sdp = new SelectDataPanel();
		panels.add(sdp.getId(), sdp);
		idDes.add(sdp.getId(), sdp.getDescription());
		WizardPanel lcp = new LicenceConditionsPanel();
		panels.add(lcp.getId(), lcp);
		idDes.add(lcp.getId(), lcp.getDescription());

		panelProvider = new PanelProviderWrapper("Data Select Wizard",
				idDes.keyArray(new String[0]),
				idDes.values().toArray(new String[0]));
	}

	protected class PanelProviderWrapper extends LoggableWizardPanelProvider {
		public PanelProviderWrapper(String title, String[] ids, String[] desc) {
			super(title, ids, desc);
		}

		@Override
		protected JComponent createPanel(WizardController controller, String id,
				Map settings) {
			// capture the wizard controller
			if (CSWFileChooserWizard.this.controller == null)
				CSWFileChooserWizard.this.controller = controller;
			// A fresh page starts blocked: the problem text disables forward navigation until the
			// page's own step clears it with setProblem(null); with three pages, index 2 is also
			// the last and so gets MODE_CAN_FINISH below.
			int index = CSWFileChooserWizard.this.panels.keyIndexOf(id);
			if (index == 0) {
				CSWFileChooserWizard.this.controller
						.setProblem("Connect to a MEST Server to continue!");
			} else if (index == 1) {
				CSWFileChooserWizard.this.controller
						.setProblem("Select a dataset");
			} else if (index == 2) {
				CSWFileChooserWizard.this.controller
						.setProblem("Chose how to download data");
			}
			JComponent panel = CSWFileChooserWizard.this.panels.get(id);
			// the last panel may finish, the others may only continue
			if (index == CSWFileChooserWizard.this.panels.size() - 1) {
				controller.setForwardNavigationMode(WizardController.MODE_CAN_FINISH);
			} else {
				controller.setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE);
			}
			if (panel instanceof WizardPanel)
				((WizardPanel) panel).refresh();
			return panel;
		}

		/**
		 * Unlike createPanel, a revisited page keeps the problem text currently set, so a step
		 * completed earlier stays complete when the user goes back and forward.
		 */
		@Override
		protected void recycleExistingPanel(String id,
				WizardController controller, Map wizardData, JComponent panel) {
			int index = CSWFileChooserWizard.this.panels.keyIndexOf(id);
			if (CSWFileChooserWizard.this.controller == null)
				CSWFileChooserWizard.this.controller = controller;
			if (index == CSWFileChooserWizard.this.panels.size() - 1) {
				controller.setForwardNavigationMode(WizardController.MODE_CAN_FINISH);
			} else {
				controller.setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE);
			}
			if (panel instanceof WizardPanel)
				((WizardPanel) panel).refresh();
		}

		/**
		 * Returns no result object; the chosen file is delivered through fireFinishedEvent when
		 * Accept is pressed.
		 */
		@Override
		protected Object finish(Map settings) throws WizardException {
			return null;
		}

		@Override
		public boolean cancel(Map settings) {
			CSWFileChooserWizard.this.visible = false;
			return super.cancel(settings);
		}
	}

	protected class SetUpCSWPanel extends WizardPanel implements ActionListener {

		JTextField serverAddressTField;
		JTextField serverPortTField;
		JTextField cswServiceTField;
		JTextField loginServiceTField;

		JLabel userNameLabel;
		JLabel passwordLabel;
		JTextField userNameTField;
		JTextField passwordTField;
		JCheckBox loginChoice;
		JComboBox serverComboBox;
		/**
		 * The first entry is the default shown and pre-filled in init; setMESTHostParams treats it
		 * specially by the substring it contains.
		 */
		String[] cswSites = { "iVEC MEST", "localhost (test)" };

		public SetUpCSWPanel() {
			super();
			init();
		}

		public String getDescription() {
			return ("Connect to a MEST Server");
		}

		public String getId() {
			return "CSWSERVER_ID";
		}

		/**
		 * Running on every refresh means the credential fields are never editable, and
		 * cswConnectButtonPressed reads only server, port and service.
		 */
		public void refresh() {
			// the login controls are always disabled
			loginChoice.setEnabled(false);
			userNameLabel.setEnabled(false);
			passwordLabel.setEnabled(false);
			userNameTField.setEnabled(false);
			passwordTField.setEnabled(false);
		}

		/**
		 * The first site takes host and port from the system properties named in the comment,
		 * falling back to the built-in values; any other name gets fixed local values such as port
		 * 8080. serverName must be non-null, since contains is called on it.
		 */
		public void setMESTHostParams(String serverName) {
			if (serverName.contains("iVEC")) {
				// the catalogue's host and port are settings (csw.mest.host, csw.mest.port)
				serverAddressTField.setText(System.getProperty("csw.mest.host", "mest.ivec.org"));
				serverPortTField.setText(System.getProperty("csw.mest.port", "80"));
				cswServiceTField.setText("/geonetwork/srv/en/csw");
				loginServiceTField
						.setText("/geonetwork/srv/en/xml.user.login");
				userNameTField.setText("username");
				passwordTField.setText("Password");
			} else {
				serverAddressTField.setText("localhost");
				serverPortTField.setText("8080");
				cswServiceTField.setText("/geonetwork/srv/en/csw");
				loginServiceTField
						.setText("/geonetwork/srv/en/xml.user.login");
				userNameTField.setText("username");
				passwordTField.setText("Password");
			}
		}

		protected void init() {

			JLabel serverLabel, serverAddressLabel, serverPortLabel, cswServiceLabel, loginServiceLabel;
			JButton connectJButton;

			{
				JPanel cswSetupPanel = new JPanel();
				GridBagConstraints cswgbc = new GridBagConstraints();
				cswSetupPanel.setLayout(new GridBagLayout());
				cswSetupPanel.setBorder(BorderFactory
						.createTitledBorder("Catalogue Web Service Setup"));

				// Login panel
				JPanel loginPanel = new JPanel();
				GridBagConstraints lgbc = new GridBagConstraints();
				loginPanel.setLayout(new GridBagLayout());
				loginPanel.setBorder(BorderFactory
						.createTitledBorder("Login (optional)"));

				serverLabel = new JLabel("Select Server");
				serverAddressLabel = new JLabel("Server");
				serverPortLabel = new JLabel("Port");
				cswServiceLabel = new JLabel("CSW Service");
				loginServiceLabel = new JLabel("Login Service");
				loginChoice = new JCheckBox("Login");
				userNameLabel = new JLabel("Username");
				passwordLabel = new JLabel("Password");

				serverAddressTField = new JTextField("", 30);
				serverPortTField = new JTextField("", 30);
				cswServiceTField = new JTextField("", 30);
				loginServiceTField = new JTextField("", 30);
				userNameTField = new JTextField("", 30);
				passwordTField = new JPasswordField("", 30);

				serverComboBox = new JComboBox(cswSites);
				// Pre-fills the fields before the combo's action listener is attached at the end
				// of init, so this call never reaches the controller, which is still null during
				// construction.
				setMESTHostParams(cswSites[0]);
				connectJButton = new JButton("Connect");

				// build panel layout
				cswgbc.insets = new Insets(5, 5, 5, 5);
				cswgbc.gridx = 0;
				cswgbc.gridy = 0;
				cswgbc.fill = GridBagConstraints.HORIZONTAL;
				cswSetupPanel.add(serverLabel, cswgbc);
				cswgbc.gridy++;
				cswSetupPanel.add(serverAddressLabel, cswgbc);
				cswgbc.gridy++;
				cswSetupPanel.add(serverPortLabel, cswgbc);
				cswgbc.gridy++;
				cswSetupPanel.add(cswServiceLabel, cswgbc);
				cswgbc.gridy++;
				cswSetupPanel.add(loginServiceLabel, cswgbc);

				cswgbc.gridx = 1;
				cswgbc.gridy = 0;
				cswSetupPanel.add(serverComboBox, cswgbc);
				cswgbc.gridy++;
				cswSetupPanel.add(serverAddressTField, cswgbc);
				cswgbc.gridy++;
				cswSetupPanel.add(serverPortTField, cswgbc);
				cswgbc.gridy++;
				cswSetupPanel.add(cswServiceTField, cswgbc);
				cswgbc.gridy++;
				cswSetupPanel.add(loginServiceTField, cswgbc);

				lgbc.insets = new Insets(5, 5, 5, 5);
				lgbc.gridx = 0;
				lgbc.gridy = 0;
				loginPanel.add(loginChoice, lgbc);
				lgbc.gridy++;
				loginPanel.add(userNameLabel, lgbc);
				lgbc.gridy++;
				loginPanel.add(passwordLabel, lgbc);

				lgbc.gridx = 1;
				lgbc.gridy = 1;
				loginPanel.add(userNameTField, lgbc);
				lgbc.gridy++;
				loginPanel.add(passwordTField, lgbc);

				setLayout(new GridBagLayout());
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.insets = new Insets(2, 2, 2, 2);
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.gridx = 0;
				gbc.gridy = 0;
				add(cswSetupPanel, gbc);
				gbc.gridy++;
				add(loginPanel, gbc);
				gbc.gridy++;
				gbc.anchor = GridBagConstraints.LINE_END;
				gbc.fill = GridBagConstraints.NONE;
				add(connectJButton, gbc);

				serverComboBox.addActionListener(this);
				// Marks the wizard busy around the whole connect attempt; the connect method
				// toggles busy again inside, so busy is off once it returns.
				connectJButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent e) {
						CSWFileChooserWizard.this.setBusy(true);
						cswConnectButtonPressed();
						CSWFileChooserWizard.this.setBusy(false);
					}
				});
			}
		}

		// put the values of the host entered in the text fields
		// into the csw server vars

		public void cswConnectButtonPressed() {

			// Copies the current text of the three fields into the provider on every press, so
			// edits made after choosing a site are what gets tested.
			cswServiceProvider.setCswServer(serverAddressTField.getText());
			cswServiceProvider.setCswPort(serverPortTField.getText());
			cswServiceProvider.setCswService(cswServiceTField.getText());

			// On success the problem is cleared, which enables Next, and the record list is
			// fetched; SelectDataPanel.refresh reads those records when the next page is built. On
			// failure an error dialog is shown and navigation stays blocked.
			if (cswServiceProvider.canConnectWithCswService()) {
				CSWFileChooserWizard.this.controller.setProblem(null);
				CSWFileChooserWizard.this.setBusy(true);

				cswServiceProvider.requestOnLineRecords();

				CSWFileChooserWizard.this.setBusy(false);
			} else {
				JOptionPane.showMessageDialog(null,
						"Can not connect to CSW Service", "CSW Connection",
						JOptionPane.ERROR_MESSAGE);
			}
		}

		/**
		 * Changing the server re-blocks navigation, so the user must press Connect again for the
		 * newly filled host before moving on.
		 */
		public void actionPerformed(ActionEvent e) {
			// fill in the host parameters of the selected server
			JComboBox cb = (JComboBox) e.getSource();

			setMESTHostParams((String) cb.getSelectedItem());

			CSWFileChooserWizard.this.controller.setProblem("Connect to a MEST Server to continue");
		}
	}

	protected class SelectDataPanel extends WizardPanel {

		// list data is put into the DefaultListModel backing the JList
		DefaultListModel listModel;
		JList dataSetJList;
		JEditorPane metaInfoPane;
		JButton selectDataButton;
		JCheckBox downloadChoice;
		/**
		 * Row of the last non-adjusting selection; -1 means no row is selected.
		 */
		int selectedIndex;

		public SelectDataPanel() {
			super();
			listModel = new DefaultListModel();
			dataSetJList = new JList(listModel);
			init();
		}

		public void setSelectDataButtonEnabled(boolean pos) {
			selectDataButton.setEnabled(pos);
		}

		public String getDescription() {
			return ("Select Dataset");
		}

		/**
		 * Rebuilds the list from the provider each time the page is shown, so a reconnect shows
		 * the new server's records, and disables Select Data until a row is picked.
		 */
		public void refresh() {

			// empty the model
			listModel.clear();

			// put cswDatasets description into listmodel which is container
			// for the JList
			Hashtable<Integer, CSWDataset> datasets = cswServiceProvider
					.getDatasets();
			int recordCount = datasets.size();
			String listItem;
			// Looks records up by Integer keys 0 to size-1, so the list row index equals the
			// dataset key; row 3 maps to datasets.get(3) and to getCSWDataset(3) in the selection
			// listener.
			for (int i = 0; i < recordCount; i++) {
				listItem = datasets.get(i).getDescription();
				listModel.addElement(listItem);
			}
			
			if (recordCount > 0)
				metaInfoPane.setText("<html>Select one of the datasets above to proceed.</html>");
			else
				metaInfoPane.setText("<html>There are no on-line records. Can't proceed.</html>");
			
			setSelectDataButtonEnabled(false);
		}

		public String getId() {
			return "SELECTDATASET_ID";
		}

		/**
		 * Builds one HTML line per metadata entry whose value ParserUtils.valid accepts, in the
		 * Hashtable's enumeration order, so the line order is not fixed.
		 */
		private void updateMetaPanel() {
			// iterate through a hashmap making string containing characteristics
			// of each dataset
			String str = "";
			Enumeration keys = selectedDataSet.getMetaDataHash().keys();

			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String value = selectedDataSet.getMetaDataHash().get(
						key);
				if (ParserUtils.valid(value)) {
					str = str + "<font size=\"3\" font face=\"serif\"><b>"
							+ key + ":&nbsp</b>" + value + "</font><br>";
				}
			}
			// finalise and set string for displaying contents of metadatahash
			str = "<html>" + str + "</html>";
			// place meta panel text

			metaInfoPane.setText(str);
		}

		/**
		 * A dataset with a disclaimer, or a name ending in ".nc" in any case (for example
		 * "Temp.NC" lowercases to "temp.nc"), forces the download box on and locks it; any other
		 * dataset leaves the choice to the user, unchecked.
		 */
		public void setDownLoadCheckBox() {
			String filename = selectedDataSet.getName();
			// activate download check box
			if (selectedDataSet.urlHasDislclaimer()) {
				downloadChoice.setSelected(true);
				downloadChoice.setEnabled(false);
			} else if (filename.toLowerCase().endsWith(".nc")) {
				downloadChoice.setSelected(true);
				downloadChoice.setEnabled(false);
			} else {
				downloadChoice.setSelected(false);
				downloadChoice.setEnabled(true);
			}
		}

		protected void init() {

			JPanel dataSelectPanel = new JPanel();
			dataSelectPanel.setLayout(new GridBagLayout());
			dataSelectPanel.setBorder(BorderFactory
					.createTitledBorder("Select Dataset"));
			// Only getSelectedIndex is read, so a multi-row interval still acts as a single
			// selection of its first row.
			dataSetJList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			dataSetJList.setLayoutOrientation(JList.VERTICAL);
			dataSetJList.setVisibleRowCount(10);
			JScrollPane listScroller = new JScrollPane(dataSetJList);
			listScroller.setPreferredSize(new Dimension(460, 100));

			metaInfoPane = new JEditorPane("text/html", "");
			metaInfoPane.setEditable(false);

			JScrollPane metaScroller = new JScrollPane(metaInfoPane);
			metaScroller.setPreferredSize(new Dimension(460, 170));

			GridBagConstraints gbc = new GridBagConstraints();

			dataSelectPanel.setLayout(new GridBagLayout());
			selectDataButton = new JButton("Select Data");
			downloadChoice = new JCheckBox("Download data");
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.insets = new Insets(5, 5, 5, 5);
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridwidth = 2;
			dataSelectPanel.add(listScroller, gbc);
			gbc.gridx = 0;
			gbc.gridy++;
			gbc.gridwidth = 2;
			dataSelectPanel.add(metaScroller, gbc);
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridx = 0;
			gbc.gridy++;
			gbc.gridwidth = 1;
			dataSelectPanel.add(downloadChoice, gbc);
			gbc.gridx++;
			dataSelectPanel.add(selectDataButton, gbc);
			add(dataSelectPanel);

			dataSetJList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent evt) {
					// Ignores intermediate events while the selection is still changing, so the
					// metadata pane and check box update once per final selection.
					if (evt.getValueIsAdjusting()) {
						return;
					}
					selectedIndex = dataSetJList.getSelectedIndex();

					// A cleared selection, for example from listModel.clear() in refresh, gives -1
					// and is ignored, leaving the previous selectedDataSet in place.
					if (selectedIndex >= 0) {
						selectedDataSet = cswServiceProvider
								.getCSWDataset(selectedIndex);
						// Picking a new row re-blocks navigation, so a different dataset must be
						// downloaded before the wizard can continue.
						CSWFileChooserWizard.this.controller
								.setProblem("Select a dataset");
						setSelectDataButtonEnabled(true);
						updateMetaPanel();
						setDownLoadCheckBox();
					}
				}
			});

			selectDataButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Mouse listeners still fire on a disabled button, so this check keeps a press
					// before any row is selected from downloading a null dataset.
					if (!selectDataButton.isEnabled()) {
						return;
					}
					CSWFileChooserWizard.this.setBusy(true);
					downLoadDataToFile = downloadChoice.isSelected();
					// Navigation is unblocked only when downloadDataSet reports success; a failed
					// download leaves the page blocked.
					if (cswServiceProvider.downloadDataSet(selectedDataSet,
							downLoadDataToFile)) {
						CSWFileChooserWizard.this.controller.setProblem(null);
					}
					CSWFileChooserWizard.this.setBusy(false);
				}
			});
		}

	}

	/**
	 * Reads the whole file in chunks of up to 1024 chars; a 2500-char file takes at least three
	 * reads, for example 1024 + 1024 + 452. An IOException propagates to the caller, which here
	 * shows an error page.
	 */
	private static String readFileAsString(String filePath)
			throws java.io.IOException {
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1) {
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
			buf = new char[1024];
		}
		reader.close();
		return fileData.toString();
	}

	protected class LicenceConditionsPanel extends WizardPanel {
		JEditorPane jep;

		public LicenceConditionsPanel() {
			super();
			init();
		}

		/**
		 * The head pattern is greedy, so everything from the first <head> to the last </head>
		 * collapses to an empty head; the script pattern is lazy, so each lowercase,
		 * attribute-free <script> block is removed separately. The last pass deletes only the
		 * tags, so "<legend>Terms</legend>" becomes "Terms".
		 */
		private String cleanDisclaimerHtml(String str) {
			// empty the head section
			String pattern_str = "<head>.*</head>";
			String replacement_str = "<head></head>";
			Pattern pattern = Pattern.compile(pattern_str, Pattern.DOTALL);
			Matcher matcher = pattern.matcher(str);
			str = matcher.replaceAll(replacement_str);
			// drop scripts
			pattern_str = "<script>.*?</script>";
			replacement_str = "";
			pattern = Pattern.compile(pattern_str, Pattern.DOTALL);
			matcher = pattern.matcher(str);
			str = matcher.replaceAll(replacement_str);
			// strip fieldset, legend and LegalConstraints tags
			pattern_str = "</?fieldset>|</?legend>|</?LegalConstraints>";
			replacement_str = "";
			pattern = Pattern.compile(pattern_str);
			matcher = pattern.matcher(str);
			str = matcher.replaceAll(replacement_str);

			return str;
		}

		/**
		 * Needs selectedDataSet to be set, which holds once the select page has let the wizard
		 * continue; a disclaimer file is read from disk and cleaned, and a read failure shows an
		 * error line instead of throwing.
		 */
		public void refresh() {
			String htmlstr;
			if (selectedDataSet.urlHasDislclaimer()) {
				try {
					htmlstr = readFileAsString(selectedDataSet.conditons_file);
					htmlstr = cleanDisclaimerHtml(htmlstr);
				} catch (IOException e) {
					htmlstr = "<html>Error reading conditions file</html>";
				}
			} else {
				htmlstr = "<html>There are no conditions associated with this file</html>";
			}
			jep.setText(htmlstr);
		}

		public String getDescription() {
			return ("Licence Conditions");
		}

		public String getId() {
			return "LICENCECOND_ID";
		}

		protected void init() {

			jep = new JEditorPane("text/html", "");

			JScrollPane scrollPane = new JScrollPane(jep);
			scrollPane.setPreferredSize(new Dimension(480, 300));

			setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.insets = new Insets(5, 5, 5, 5);
			add(scrollPane, gbc);

			JButton acceptButton = new JButton("Accept");

			// Accept reports the selected dataset's download file to the listener first, then
			// clears the problem so that Finish becomes available on this last page.
			acceptButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					CSWFileChooserWizard.this.setBusy(true);
					fireFinishedEvent(selectedDataSet.getDownloadFile());
					CSWFileChooserWizard.this.controller.setProblem(null);
					CSWFileChooserWizard.this.setBusy(false);
				}
			});

			gbc.gridy++;
			add(acceptButton, gbc);
		}
	}

	/**
	 * Sends the listener a FINISHED event whose payload is the file to view, with this wizard as
	 * source.
	 */
	protected void fireFinishedEvent(Object fileToView) {
		System.out.println("Finished");
		listener.stateChanged(new StateEvent(StateEvent.FINISHED, this, fileToView));
	}

	/**
	 * Sends an ERRORED event with no payload.
	 */
	protected void fireNoDataEvent() {
		System.out.println("No data");
		listener.stateChanged(new StateEvent(StateEvent.ERRORED, this));
	}

	/**
	 * Showing opens the wizard pages in a 750 by 480 rectangle; passing false only updates the
	 * flag and does not close an open wizard.
	 */
	public void setVisible(boolean b) {
		visible = b;
		if (visible) {
			GenericWizard.showPages(panelProvider, null,
					new Rectangle(750, 480), null, true);
		}
	}

	/**
	 * Events that arrive before a page has been built are dropped, because there is no controller
	 * to forward them to.
	 */
	public void busyStatus(BusyEvent e) {
		if (controller != null) {
			controller.setBusy(e.isBusy());
		}
	}

	/**
	 * The progress value and message are ignored; any increment just marks the wizard busy.
	 */
	public void busyStatusIncrement(Object source, int currentIncrement,
			String message) {
		if (controller != null) {
			controller.setBusy(true);
		}
	}

	public void setBusy(boolean b) {
		if (controller != null) {
			controller.setBusy(b);
		}
	}

	/**
	 * Opens the wizard standalone, with no parent component and a listener that prints each state
	 * event.
	 */
	public static void main(String[] args) {
		CSWFileChooserWizard w = new CSWFileChooserWizard(new TestListner(),
				null);
		w.setVisible(true);

	}

	private static class TestListner implements StateListener {
		protected TestListner() {
		}

		public void stateChanged(StateEvent e) {
			System.out.println(e);
		}
	}

}
