/*
 * Builds a Swing panel of point-track options: check boxes for waypoints and for keeping the whole
 * track, a tail-length field with an apply button, and a label with the total point count. A user
 * action first updates the panel's own fields and then sends a DataChangeEvent, carrying this
 * panel as its object, to the registered DataPropertyChangeListeners. PointsPropertyModel.update
 * reads the new values back from the panel. In the other direction, refresh copies a
 * PointsPropertyModel into the fields and updateSettings pushes them onto the widgets. The getters
 * report the fields, which can differ from the widgets until updateSettings runs.
 */
package au.jalrara.dmpl.plot.layers;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.ui.GUIUtilities;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.ui.DataChangeEvent;
import au.jalrara.dmpl.ui.DataPropertyChangeListener;
import au.jalrara.dmpl.ui.PropertyChangeListenerHandler;
import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.PropertyUpdateListener;
import au.jalrara.dmpl.ui.UIProperties;
import au.jalrara.dmpl.ui.VariablePropertiesProvider;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PointsPropertyPanel extends PropertyChangeListenerHandler
		implements PropertyUpdateListener, ActionListener,
		VariablePropertiesProvider, FocusListener, ChangeListener,
		KeyListener, PropertyRefreshHandler {

	private JPanel parentPanel = new JPanel();
	private JPanel tracksPanel = new JPanel();
	private GridBagLayout gbLayout = new GridBagLayout();
	private GridBagConstraints gbc = new GridBagConstraints();
	private String variable = null;
	private DataHandler dataHandler = null;
	private UIProperties props = null;
	private CardLayout cardLayout = new CardLayout();
	private JPanel blankPanel = new JPanel();

	private JCheckBox keepTrackCheckBox = null;
	private JCheckBox displayWayPointsCheckBox = null;
	private JTextField tailLengthField = null;
	private JButton applyButton = null;
	private JLabel pointsCntLabel = null;

	private VariablePropertiesProvider propertiesPanel = null;

	/**
	 * Starting values used to build the widgets; with keep-track on, the tail-length field starts
	 * disabled.
	 */
	private boolean keepTrackChecked = true;
	private boolean displayWayPointsChecked = true;
	private int tailLength = 9;
	private int totalPoints = 10;

	/**
	 * The panel serves as its own provider of the selected variable, data handler and properties.
	 */
	public PointsPropertyPanel() {
		this.propertiesPanel = this;
		setupPane();
	}

	private void setupPane() {
		setPreferredSize(new Dimension(150, 300));
		this.setLayout(cardLayout);
		this.add(blankPanel, "blankPanel");

		this.setLayout(new BorderLayout());
		parentPanel.setLayout(gbLayout);

		tracksPanel.setBorder(BorderFactory
				.createTitledBorder("Point Visualisation"));

		tracksPanel.setLayout(gbLayout);

		keepTrackCheckBox = new JCheckBox("Keep Track", keepTrackChecked);
		keepTrackCheckBox.setActionCommand("keep_track");
		keepTrackCheckBox.addActionListener(this);
		keepTrackCheckBox.setToolTipText("Enable/disable display of track from origin");

		displayWayPointsCheckBox = new JCheckBox("Display Waypoints",
				displayWayPointsChecked);
		displayWayPointsCheckBox.setActionCommand("display_waypoints");
		displayWayPointsCheckBox.addActionListener(this);
		displayWayPointsCheckBox.setToolTipText("Enable/disable display of waypoints");
		
		// One GridBagConstraints object is reused for every add. GridBagLayout copies the
		// constraints when a component is added, so each change below affects only later
		// components, and settings such as fill and weightx carry forward until they are reset.
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		gbc.insets = new Insets(4, 2, 4, 2);

		// Rows: 0 holds waypoints, 1 keep track, 2 the label, field and count, and 3 the apply
		// button under the count in column 2.
		gbc.gridx = 0;
		gbc.gridy = 0;
		tracksPanel.add(displayWayPointsCheckBox, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		tracksPanel.add(keepTrackCheckBox, gbc);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.gridy = 2;
		tracksPanel.add(new JLabel("Points to show in tail"), gbc);

		// Enter in this field sends the command "colour_upper". The tail length itself is applied
		// by the "tail_length" command, which comes from the Apply button or from focusLost.
		tailLengthField = new JTextField(Formatting.convert(9.0), 10);
		tailLengthField.setActionCommand("colour_upper");
		tailLengthField.addActionListener(this);
		tailLengthField.addFocusListener(this);
		// The field is editable only while keep-track is off; setKeepTrackChecked keeps this rule
		// on every later change.
		tailLengthField.setEnabled(!keepTrackChecked);

		tailLengthField.setPreferredSize(new Dimension(40, 22));
		tailLengthField.setMinimumSize(new Dimension(40, 22));

		gbc.gridx = 1;
		gbc.weightx = 1;
		tracksPanel.add(tailLengthField, gbc);
		
		// Placeholder text that updateSettings replaces with the real count, for example "of 10
		// points".
		pointsCntLabel = new JLabel("of xxx points");
		
		gbc.weightx = 0;
		gbc.gridx = 2;
		tracksPanel.add(pointsCntLabel, gbc);
		
		applyButton = new JButton("Apply tail length");

		gbc.gridx = 2;
		gbc.gridy = 3;
		gbc.weightx = 0;
		tracksPanel.add(applyButton, gbc);
		applyButton.setActionCommand("tail_length");
		applyButton.addActionListener(this);

		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(1, 1, 1, 1);
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		gbc.gridx = 0;
		gbc.weightx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		parentPanel.add(tracksPanel, gbc);
		
		add(parentPanel, BorderLayout.NORTH);
	}

	/**
	 * Stores the selection and shows the options only when a data handler is present; with a null
	 * handler the content panel is hidden.
	 */
	public void setPropertyPanel(String variable, DataHandler dataHandler,
			UIProperties props) {
		this.dataHandler = dataHandler;
		this.variable = variable;
		this.props = props;

		try {
			if (dataHandler != null) {
				this.dataHandler = dataHandler;
				parentPanel.setVisible(true);
			} else {
				parentPanel.setVisible(false);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			parentPanel.setVisible(false);
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final String cmd = e.getActionCommand();
		actionPerformed(cmd);
	}

	/**
	 * Each command copies the widget state into the matching field before notifying, so listeners
	 * that read the panel see the new value. Integer.valueOf rejects text such as "abc" or "9.5"
	 * with a NumberFormatException. That exception, like any other one here, is shown as a message
	 * and no notification is sent. Unknown commands do nothing.
	 */
	public void actionPerformed(final String cmd) {
		try {
			if (cmd.equals("keep_track")) {
				this.setKeepTrackChecked(this.keepTrackCheckBox.isSelected());
				notifyPointsPropertyChanged(this, dataHandler);
			} else if (cmd.equals("display_waypoints")) {
				this.setDisplayWayPointsChecked(this.displayWayPointsCheckBox.isSelected());
				notifyPointsPropertyChanged(this, dataHandler);
			} else if (cmd.equals("tail_length")) {
				this.setTailLength(Integer.valueOf(this.tailLengthField.getText()));
				notifyPointsPropertyChanged(this, dataHandler);
			} 
		} catch (Exception ex) {
			GUIUtilities.displayMessage(ex.getMessage());
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		System.out.println("statechanged");
		e.getSource();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		System.out.println("property changed");
	}

	/**
	 * Returns at once when there is no listener list. The event is marked with NOTIME and NOHEIGHT
	 * and carries object, here the panel, as its payload. List entries that are not
	 * DataPropertyChangeListener are skipped.
	 */
	private void notifyPointsPropertyChanged(final Object object,
			final DataHandler dataHandler) {
		if (propChangeListeners == null) {
			return;
		}

		final DataChangeEvent changeEvent = new DataChangeEvent(this, variable,
				DataChangeEvent.NOTIME, DataChangeEvent.NOHEIGHT, dataHandler,
				props, object);

		for (int i = 0; i < propChangeListeners.size(); i++) {
			if (propChangeListeners.get(i) instanceof DataPropertyChangeListener) {
				final DataPropertyChangeListener listener = (DataPropertyChangeListener) propChangeListeners
						.elementAt(i);
				listener.propertyChanged(changeEvent);
			}
		}
	}

	@Override
	public void update(PropertyChangeEvent event) {
		updateSettings();
	}

	@Override
	public void refresh(final PropertyModel propertyModel) {
		if (propertyModel instanceof PointsPropertyModel) {
			final PointsPropertyModel pm = (PointsPropertyModel) propertyModel;
			this.setKeepTrackChecked(pm.isKeepTrack());
			this.setTailLength(pm.getTailLength());
			this.setTotalPoints(pm.getTotalPoints());
			this.setDisplayWayPointsChecked(pm.isShowWaypoints());
			updateSettings();
		}
	}

	@Override
	public void propertyChanged(final DataPropertyChangeListener listener,
			final DataChangeEvent changeEvent) {
		listener.propertyChanged(changeEvent);
	}

	/**
	 * setSelected and setText raise no ActionEvent, so refreshing from the model does not send a
	 * change back to the listeners.
	 */
	private void updateSettings() {
		keepTrackCheckBox.setSelected(this.isKeepTrackChecked());
		displayWayPointsCheckBox.setSelected(this.isDisplayWayPointsChecked());
		tailLengthField.setText(String.valueOf(this.getTailLength()));
		pointsCntLabel.setText("of "+String.valueOf(this.getTotalPoints())+" points");
	}

	@Override
	public void keyTyped(KeyEvent e) {
		System.out.println("key types");
		if ( e.getKeyChar ( ) == KeyEvent.VK_ENTER )
		{
			notifyPointsPropertyChanged(this, dataHandler);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		System.out.println("key pressed");
	}

	@Override
	public void keyReleased(KeyEvent e) {
		System.out.println("key released");
	}

	@Override
	public DataHandler getSelectedDataHandler() {
		System.out.println("PointsPropertyPanel getSelectedDataHandler");
		return this.dataHandler;
	}

	@Override
	public UIProperties getSelectedUIProperties() {
		System.out.println("PointsPropertyPanel getSelectedDataHandler");
		return this.props;
	}

	@Override
	public String getSelectedVariable() {
		System.out.println("PointsPropertyPanel getSelectedDataHandler");
		return this.variable;
	}

	public boolean isKeepTrackChecked() {
		return keepTrackChecked;
	}

	/**
	 * Sets the field and enforces the rule that the tail length is editable only while the whole
	 * track is not kept.
	 */
	public void setKeepTrackChecked(boolean keepTrackChecked) {
		this.keepTrackChecked = keepTrackChecked;
		tailLengthField.setEnabled(!keepTrackChecked);
	}

	public boolean isDisplayWayPointsChecked() {
		return displayWayPointsChecked;
	}

	public void setDisplayWayPointsChecked(boolean displayWayPointsChecked) {
		this.displayWayPointsChecked = displayWayPointsChecked;
	}

	public int getTailLength() {
		return tailLength;
	}

	/**
	 * Only stores the value; the text field changes on the next updateSettings.
	 */
	public void setTailLength(int tailLength) {
		this.tailLength = tailLength;
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(int totalPoints) {
		this.totalPoints = totalPoints;
	}

	@Override
	public void focusGained(FocusEvent fe) {

	}

	@Override
	public void focusLost(FocusEvent fe) {
		try {
			if ((fe.getSource() == tailLengthField)
					&& (tailLength != Integer.valueOf(tailLengthField.getText()))) {
				actionPerformed("tail_length");
			}
		} catch (NumberFormatException nfe) {
			GUIUtilities.displayMessage(nfe.getMessage());
		}

	}
}
